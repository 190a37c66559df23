/*
 * Paged list of downstream agents for one status tab, where the fragment's status argument picks
 * both the server filter and the action buttons shown on each row. Rows load a rounded avatar,
 * show the agent details and wire per-status actions: review, pay reward, cancel, restore or
 * delete. The cancel, restore and delete actions post an update with a new status code, and on
 * success they send a REFRESH_DATA broadcast tagged with the update URL. onReceive turns that
 * broadcast into onRefresh, so any list listening for the action reloads, not only the one that
 * made the change.
 */
package com.ixnotia.mobile.ui.channelManagement.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter.Holder;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.channelManagement.MyDownstreamAgentAuditResultActivity;
import com.ixnotia.mobile.ui.channelManagement.MyDownstreamAgentDetailActivity;
import com.ixnotia.mobile.ui.channelManagement.dialog.CommonDialog;
import com.ixnotia.mobile.ui.channelManagement.model.DownstreamAgentListModel;
import com.ixnotia.mobile.ui.channelManagement.model.JsonResultModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class DownstreamAgentListFragment extends BaseListFragment<DownstreamAgentListModel>{

    public static final String STATUS_EXTRA = "status";
    public static final int STATUS_APPROVED = 1;//已审批
    public static final int STATUS_REJECTED = 2;//已驳回
    public static final int STATUS_CANCELLED = 3;//已解除合作

    /**
     * Set from the fragment arguments, not from each item, so every row in one list gets the same
     * button layout whatever each model's own status field holds.
     */
    private int status;//0待审批  1已通过 2已驳回  3已解除合作

    @Override
    protected void initFindView(View rootView) {
        super.initFindView(rootView);
        // A missing argument gives 0, which is the pending-review tab; getRequestModel sends this
        // same value as the list filter.
        this.status = getArguments().getInt(STATUS_EXTRA,0);
    }

    private static final int REQUEST_DETAIL = 1;
    private static final int REQUEST_ITEM_DETAIL = 2;
    private static final int REQUEST_AUDIT_RESULT = 3;

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, DownstreamAgentListModel item) {
        View view = inflater.inflate(R.layout.item_my_agent_fragment,parent,false);
        return view;
    }

    @Override
    protected Holder setView(View view) {
        AgentViewHolder holder = new AgentViewHolder();
        holder.shopPic = (ImageView) view.findViewById(R.id.iv_shop_pic);
        holder.merchantName = (TextView) view.findViewById(R.id.txt_merchant_name);
        holder.linkName = (TextView) view.findViewById(R.id.txt_link_name);
        holder.linkPhone = (TextView) view.findViewById(R.id.txt_link_phone);
        holder.areaStr = (TextView) view.findViewById(R.id.txt_area_str);
        holder.applyTime = (TextView) view.findViewById(R.id.txt_apply_time);
        holder.agentImage = (ImageView) view.findViewById(R.id.iv_agent_im);
        holder.remarks = (TextView) view.findViewById(R.id.tv_remarks);
        holder.button1Layout = (LinearLayout) view.findViewById(R.id.ll_button1);
        holder.button2Layout = (LinearLayout) view.findViewById(R.id.ll_button2);
        holder.button1Text = (TextView) view.findViewById(R.id.tv_button1);
        holder.button2Text = (TextView) view.findViewById(R.id.tv_button2);
        return holder;
    }

    @Override
    protected void bindView(View view, Holder _h, final DownstreamAgentListModel model) {
        // These are copied into final locals so that the click listeners created below capture
        // this item's values and not those of a later item bound into the same recycled row.
        final int agentId = model.agentId;
        final String weiId = model.weiId;
        final int agentStatus = model.status;
        AgentViewHolder holder = (AgentViewHolder)view.getTag();
        // Post-processes each downloaded avatar before AQuery sets it: the image is made square,
        // capped at 100dp and rounded, with the bundled avatar used if processing fails.
        BitmapAjaxCallback callback = new BitmapAjaxCallback(){
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                Bitmap bitmap = null;
                if (bm != null) {
                    // The shorter side is passed as the target size; for example, a 300×200
                    // picture is scaled with 200.
                    bitmap = DensityUtils.scaleBitmap(bm, Math.min(bm.getWidth(), bm.getHeight()));
                    if (bitmap != null) {
                        int maxLength = DensityUtils.dip2px(getActivity(), 100f);
                        // The second pass caps the size at 100dp in pixels; if that is 150px, the
                        // 200px square from the earlier example is scaled again with min(200, 150)
                        // = 150.
                        Bitmap roundBitmap = DensityUtils.scaleBitmap(bitmap, Math.min(Math.min(bitmap.getHeight(), bitmap.getWidth()), maxLength));
                        // If the capping pass gives nothing, the uncapped square is rounded
                        // instead, so the result never rests on a null bitmap.
                        roundBitmap = roundBitmap == null ? bitmap : roundBitmap;
                        bitmap = DensityUtils.toRoundBitmap(roundBitmap, roundBitmap.getWidth());
                    }
                    // This only runs when a download gave a bitmap but scaling failed; a null
                    // download skips it and passes null on, leaving the configured fallback to
                    // AQuery.
                    if (bitmap == null) {
                        Drawable defaultDrawable = getResources().getDrawable(R.drawable.ic_avatar);
                        bitmap = ((BitmapDrawable) defaultDrawable).getBitmap();
                        if (bitmap != null) {
                            bitmap = DensityUtils.toRoundBitmap(bitmap,bitmap.getWidth());
                        }
                    }
                }
                // The processed bitmap, or null, goes to the base callback, which shows it in the
                // target ImageView.
                super.callback(url, iv, bitmap, status);
            }
        };
        // The file and memory caches let recycled rows and reloads reuse downloads; ratio 1 keeps
        // the view square, to match the square image.
        callback.url(model.weiPicture).fileCache(true).memCache(true).ratio(1f).fallback(R.drawable.ic_avatar);
        aQuery.id(holder.shopPic).image(callback);
        aQuery.id(holder.merchantName).text(model.shopName);
        aQuery.id(holder.linkName).text("姓名：" + model.linkname);
        aQuery.id(holder.linkPhone).text("联系电话：" + model.phone);
        aQuery.id(holder.areaStr).text("代理地区：" + model.areaStr);
        aQuery.id(holder.applyTime).text("申请时间：" + model.applyTime);

        // Each case sets the text, colour and listener for both buttons. Rows are recycled, so a
        // case that leaves a value unset keeps whatever an earlier bind put there.
        switch (status) {
            case 0:{
                holder.remarks.setVisibility(View.GONE);
                aQuery.id(holder.button1Text).text("审核");
                holder.button1Text.setTextColor(getResources().getColor(R.color.ixnotia_text_button_gray_blue));
                aQuery.id(holder.button2Text).text("");
                // In the pending tab, the review button opens the detail screen with
                // REQUEST_DETAIL, and onActivityResult decides what follows from that screen's
                // result code.
                holder.button1Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(),MyDownstreamAgentDetailActivity.class);
                        i.putExtra("agentId",agentId);
                        i.putExtra("status",agentStatus);
                        startActivityForResult(i,REQUEST_DETAIL);
                    }
                });
            }break;

            case STATUS_APPROVED:{
                holder.remarks.setVisibility(View.GONE);
                // An isPayReward of 1 marks the reward as paid: the button turns gray and not
                // clickable. Any other value offers payment through the audit-result screen,
                // opened with extra_type pay_reward.
                if (model.isPayReward == 1) {
                    aQuery.id(holder.button1Text).text("已支付");
                    holder.button1Text.setTextColor(getResources().getColor(R.color.ixnotia_text_light_gray));
                    holder.button1Layout.setClickable(false);
                }else {
                    aQuery.id(holder.button1Text).text("支付悬赏");
                    holder.button1Text.setTextColor(getResources().getColor(R.color.ixnotia_text_button_gray_blue));
                    holder.button1Layout.setClickable(true);
                    holder.button1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(getActivity(),MyDownstreamAgentAuditResultActivity.class);
                            i.putExtra("extra_type", "pay_reward");
                            i.putExtra("agentId",agentId);
                            startActivityForResult(i,REQUEST_AUDIT_RESULT);
                        }
                    });
                }

                aQuery.id(holder.button2Text).text("取消代理");
                holder.button2Text.setTextColor(getResources().getColor(R.color.ixnotia_text_button_gray_blue));
                // Cancelling an agent goes through rejectAgent, which asks for a reason before
                // posting status 2.
                holder.button2Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rejectAgent(agentId);
                    }
                });
            }break;

            case STATUS_REJECTED:{
                //未通过理由：XXX
                holder.remarks.setVisibility(View.VISIBLE);
                aQuery.id(holder.remarks).text("不通过理由：" + model.remarks);
                aQuery.id(holder.button1Text).text("等待重新提交资料");
                holder.button1Text.setTextColor(getResources().getColor(R.color.ixnotia_text_light_gray));
                aQuery.id(holder.button2Text).text("删除");
                holder.button2Text.setTextColor(getResources().getColor(R.color.ixnotia_text_button_gray_blue));
                holder.button2Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteAgent(agentId);
                    }
                });
            }break;

            case STATUS_CANCELLED:{
                // 取消原因:XXX
                holder.remarks.setVisibility(View.VISIBLE);
                aQuery.id(holder.remarks).text("取消原因：" + model.remarks);
                aQuery.id(holder.button1Text).text("恢复");
                holder.button1Text.setTextColor(getResources().getColor(R.color.ixnotia_text_button_gray_blue));
                // Cancelled agents can be restored (status 1) or deleted (status 3); both ask for
                // confirmation first.
                holder.button1Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        restoreAgent(agentId);
                    }
                });
                aQuery.id(holder.button2Text).text("删除");
                holder.button2Text.setTextColor(getResources().getColor(R.color.ixnotia_text_button_gray_blue));
                holder.button2Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteAgent(agentId);
                    }
                });
            }break;

            default:{
            }break;
        }

        // Opens a chat with the agent's weiId through the shared ImManager.
        holder.agentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImManager.getInstance().openChat(getActivity(), String.valueOf(weiId));
            }
        });

        // Tapping anywhere else on the row opens the detail screen with REQUEST_ITEM_DETAIL, and
        // that request's result leads to no further action.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(),MyDownstreamAgentDetailActivity.class);
                i.putExtra("agentId",agentId);
                i.putExtra("status",agentStatus);
                startActivityForResult(i,REQUEST_ITEM_DETAIL);
            }
        });
    }

    @Override
    protected AQUtil.RequestModel getRequestModel() {
        // Pages are ten items each, and status is the only filter sent.
        this.pageSize = 10;
        String url = ApiUrls.DOWNSTREAM_AGENT_LIST;
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", status);
        return new AQUtil.RequestModel(url,map);
    }

    private class AgentViewHolder extends Holder{
        public ImageView shopPic;
        public TextView merchantName;
        public TextView linkName;
        public TextView linkPhone;
        public TextView areaStr;
        public TextView applyTime;
        public ImageView agentImage;
        public TextView remarks;

        public LinearLayout button1Layout;
        public LinearLayout button2Layout;

        public TextView button1Text;
        public TextView button2Text;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both cancel and OK from the detail screen send the refresh broadcast, so the list
            // reloads even if the user backs out. On OK, the agent ID from the result extras is
            // also passed to the audit-result screen as an audit_success entry.
            case REQUEST_DETAIL: {
                if (resultCode == Activity.RESULT_CANCELED) {
                    Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
                    intent.putExtra("call_url",ApiUrls.UPDATE_AGENT_STATUS);
                    sendBroadcast(intent);
                }else if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
                    intent.putExtra("call_url", ApiUrls.UPDATE_AGENT_STATUS);
                    sendBroadcast(intent);
                    int jumpToAgentId = data.getExtras().getInt("agentId");
                    Intent i = new Intent(getActivity(), MyDownstreamAgentAuditResultActivity.class);
                    i.putExtra("extra_type", "audit_success");
                    i.putExtra("agentId", jumpToAgentId);
                    startActivityForResult(i, REQUEST_AUDIT_RESULT);
                }
            }break;
            case REQUEST_ITEM_DETAIL: {

            } break;
            case REQUEST_AUDIT_RESULT: {
                // Only a result code of 2 from the audit-result screen reloads this list directly.
                if (resultCode == 2) {
                    onRefresh();
                }
            }
        }
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both the action and the call_url extra must match, so REFRESH_DATA broadcasts tagged
        // with other URLs are ignored here.
        if ("com.ixnotia.mobile.action.REFRESH_DATA".equals(action)) {
            if (ApiUrls.UPDATE_AGENT_STATUS.equals(intent.getStringExtra("call_url"))) {
                onRefresh();
            }
        }
    }

    //取消代理
    public void rejectAgent(final int agentId) {
        // The warning text is passed as content, which showInputDialog uses as the hint of the
        // reason field.
        final CommonDialog dialog = new CommonDialog(getActivity(),"取消原因", "取消代理商后，该用户所在市的所有落地店将自动分配给本平台");
        // The listener is set after the dialog is shown; this still works because the confirm
        // button reads the listener field only when it is clicked.
        dialog.showInputDialog();
        dialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
            @Override
            public void onConfirm(Object result) {
                // The input dialog's confirm always passes the typed text, so String.valueOf gives
                // that text, or an empty string if nothing was typed.
                String reason = String.valueOf(result);
                Map map = new HashMap();
                map.put("tiket", AppContext.getInstance().getTicket());
                map.put("agentId", agentId);
                // Cancelling sends status 2 along with the typed reason as statusReson.
                map.put("status", 2);
                map.put("statusReson", reason);
                aQuery.ajax(ApiUrls.UPDATE_AGENT_STATUS, map, String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        CallResponse response = ResponseHandler.parseResponse(url, object, status);
                        if (response != null) {
                            // Only a response status of 1 sends the refresh broadcast; failures
                            // leave the list as it was.
                            if (response.getStatus() == 1) {
                                Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
                                intent.putExtra("call_url", ApiUrls.UPDATE_AGENT_STATUS);
                                sendBroadcast(intent);
                            }
                        }
                    }
                });

            }
        });

    }

    //恢复
    public void restoreAgent(final int agentId) {
        // A confirm-only dialog; its callback ignores the null result and sends status 1 with an
        // empty reason.
        final CommonDialog dialog = new CommonDialog(getActivity(),"您是否确认恢复该代理商？", "");
        dialog.showConfirmDialog();
        dialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
            @Override
            public void onConfirm(Object result) {
                Map map = new HashMap();
                map.put("tiket", AppContext.getInstance().getTicket());
                map.put("agentId", agentId);
                map.put("status", 1);
                map.put("statusReson", "");
                aQuery.ajax(ApiUrls.UPDATE_AGENT_STATUS, map, String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        CallResponse response = ResponseHandler.parseResponse(url, object, status);
                        if (response != null) {
                            if (response.getStatus() == 1) {
                                JsonResultModel model = response.getResult(JsonResultModel.class);
                                // After a successful call, the result code in the body picks what
                                // follows: 11 sends the refresh broadcast, 12 shows a one-button
                                // notice that the region already has an agent, and any other value
                                // does nothing.
                                if (model.getResult() == 11) {
                                    Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
                                    intent.putExtra("call_url", ApiUrls.UPDATE_AGENT_STATUS);
                                    sendBroadcast(intent);
                                }else if (model.getResult() == 12){
                                    new CommonDialog(getActivity(),"该代理地区已有代理商，无法恢复身份","", CommonDialog.DialogButtonStyle.ONEBUTTON)
                                            .showConfirmDialog();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    //删除、清理已经不通过、已经取消的信息
    public void deleteAgent(final int agentId) {
        // Used for both rejected and cancelled rows; after confirmation, it posts status 3 with an
        // empty reason.
        final CommonDialog dialog = new CommonDialog(getActivity(), "您是否确认删除该代理商？", "");
        dialog.showConfirmDialog();
        dialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
            @Override
            public void onConfirm(Object result) {
                Map map = new HashMap();
                map.put("tiket", AppContext.getInstance().getTicket());
                map.put("agentId", agentId);
                map.put("status", 3);
                map.put("statusReson", "");
                aQuery.ajax(ApiUrls.UPDATE_AGENT_STATUS, map, String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        CallResponse response = ResponseHandler.parseResponse(url, object, status);
                        if (response != null) {
                            // As in the other updates, only a response status of 1 sends the
                            // refresh broadcast.
                            if (response.getStatus() == 1) {
                                Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
                                intent.putExtra("call_url", ApiUrls.UPDATE_AGENT_STATUS);
                                sendBroadcast(intent);
                            }
                        }
                    }
                });

            }
        });
    }
}
