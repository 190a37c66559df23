/*
 * Lists downstream stores of one status, taken from the fragment argument TYPE_KEY, with two
 * action buttons per row that depend on each store's own status. A store with status 1 offers
 * pay-reward and cancel; one with status 2 offers restore and delete. Cancel, restore and delete
 * each post the shop id and a new status code to STORE_STATUS_URL. A successful post sends a
 * REFRESH_DATA broadcast tagged with that URL, and onReceive refreshes the list when it sees the
 * tag. Returning from the pay-reward screen also refreshes, and the chat icon opens a conversation
 * with the store.
 */
package com.ixnotia.mobile.ui.channelManagement.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.channelManagement.PayRewardForDownstreamStoreActivity;
import com.ixnotia.mobile.ui.channelManagement.dialog.CommonDialog;
import com.ixnotia.mobile.ui.channelManagement.model.DownstreamStoreListModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class DownstreamStoreListFragment extends BaseListFragment<DownstreamStoreListModel> {

    /**
     * Argument key for the status filter. Its value is read once in initFindView.
     */
    public static final String TYPE_KEY = "type";
    /**
     * Request code for the pay-reward screen. onActivityResult refreshes on any result under it.
     */
    private final static int REQUEST_CODE_PAY_REWARD = 3;

    /**
     * Status sent with every list request. It is 0 when the argument is absent.
     */
    private int statusFilter;

    @Override
    protected void initFindView(View rootView) {
        super.initFindView(rootView);
        // Arguments must be set on the fragment before its view is built, or getArguments()
        // returns null here.
        statusFilter = getArguments().getInt(TYPE_KEY, 0);
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, DownstreamStoreListModel o) {
        // Same layout for every row; the model is not used.
        return inflater.inflate(R.layout.item_my_store_fragment, parent, false);
    }

    @Override
    protected ItemListAdapter.Holder setView(View normalView) {
        // Looks up each row widget once. bindViewHolder reads the holder back from the row's tag.
        StoreViewHolder storeViewHolder = new StoreViewHolder();
        storeViewHolder.shopPic = (ImageView) normalView.findViewById(R.id.iv_shop_pic);
        storeViewHolder.shopName = (TextView) normalView.findViewById(R.id.txt_shop_name);
        storeViewHolder.parentName = (TextView) normalView.findViewById(R.id.txt_parent_name);
        storeViewHolder.linkName = (TextView) normalView.findViewById(R.id.txt_link_name);
        storeViewHolder.linkPhone = (TextView) normalView.findViewById(R.id.txt_link_phone);
        storeViewHolder.areaText = (TextView) normalView.findViewById(R.id.txt_area_str);
        storeViewHolder.shopImage = (ImageView) normalView.findViewById(R.id.iv_shop_im);

        storeViewHolder.optionLayout = (LinearLayout) normalView.findViewById(R.id.ll_option);
        storeViewHolder.button1Layout = (LinearLayout) normalView.findViewById(R.id.ll_button1);
        storeViewHolder.button2Layout = (LinearLayout) normalView.findViewById(R.id.ll_button2);
        storeViewHolder.button1Text = (TextView) normalView.findViewById(R.id.tv_button1);
        storeViewHolder.button2Text = (TextView) normalView.findViewById(R.id.tv_button2);
        return storeViewHolder;
    }

    @Override
    protected void bindViewHolder(View root, ItemListAdapter.Holder h, DownstreamStoreListModel o) {

        // Captured for the listeners and dialogs created below for this row.
        final int shopId = o.getShopId();
        final String weiId = o.getWeiId();

        StoreViewHolder holder = (StoreViewHolder) root.getTag();
        // The action bar is shown for every row, whatever the status.
        holder.optionLayout.setVisibility(View.VISIBLE);
        // AQuery loads the store picture with memory and file caching and no target width, and
        // falls back to ic_product.
        aQuery.id(holder.shopPic).image(o.getWeiPicture(), true, true, 0, R.drawable.ic_product);
        aQuery.id(holder.shopName).text(o.getShopName());
        aQuery.id(holder.linkName).text("姓名：" + o.getLinkName());
        aQuery.id(holder.linkPhone).text("联系电话：" + o.getPhone());
        aQuery.id(holder.areaText).text("地址：" + o.getAddress());
        aQuery.id(holder.parentName).text("上级：" + o.getParentAgentName());

        // For status 1, button 1 depends on whether the reward is paid, and button 2 cancels the
        // store.
        if (o.getStatus() == 1) {

            // isPayReward 0 makes button 1 a live pay-reward link. Any other value grays it out
            // and clears clickable, so taps on a reused row are ignored.
            if (o.getIsPayReward() == 0) {
                holder.button1Text.setText("支付悬赏");
                holder.button1Text.setTextColor(getResources().getColor(R.color.ixnotia_text_button_gray_blue));
                holder.button1Layout.setClickable(true);
                holder.button1Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PayRewardForDownstreamStoreActivity.class);
                        // The shop id goes as an int extra. The result returns under
                        // REQUEST_CODE_PAY_REWARD.
                        intent.putExtra("shopId", shopId);
                        startActivityForResult(intent, REQUEST_CODE_PAY_REWARD);
                    }
                });
            } else {
                holder.button1Text.setText("已支付");
                holder.button1Text.setTextColor(getResources().getColor(R.color.ixnotia_text_light_gray));
                holder.button1Layout.setClickable(false);
            }

            holder.button2Text.setText("取消落地店");
            holder.button2Text.setTextColor(getResources().getColor(R.color.ixnotia_text_button_gray_blue));
            holder.button2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancelling asks for a reason in an input dialog. The confirmed text becomes
                    // statusReson through String.valueOf, so a null word is sent as "null".
                    CommonDialog commonDialog = new CommonDialog(getActivity(), "取消原因", "请输入取消原因");
                    commonDialog.showInputDialog();
                    commonDialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm(Object word) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("tiket", AppContext.getInstance().getTicket());
                            // Status 2 is the code whose rows show restore and delete in the
                            // branch below.
                            params.put("status", 2);
                            params.put("statusReson", String.valueOf(word));
                            params.put("shopId", shopId);
                            aQuery.ajax(ApiUrls.STORE_STATUS_URL, params, String.class, new AjaxCallback<String>() {
                                @Override
                                public void callback(String url, String object, AjaxStatus status) {
                                    CallResponse callResponse = ResponseHandler.parseResponse(url, object, status);
                                    if (callResponse != null && callResponse.getStatus() == 1) {
                                        // Success is reported as a broadcast tagged with
                                        // STORE_STATUS_URL, and onReceive reloads when it sees
                                        // that tag. A failed or unparsed response changes nothing.
                                        Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
                                        intent.putExtra("call_url", ApiUrls.STORE_STATUS_URL);
                                        sendBroadcast(intent);
                                    }
                                }
                            });
                        }
                    });
                }
            });

        } else if (o.getStatus() == 2) {
            // For status 2, button 1 restores by sending status 1 with an empty reason, and button
            // 2 deletes by sending status 3. setOnClickListener makes the layout clickable again
            // even if an earlier bind of this view cleared it.
            holder.button1Text.setText("恢复");
            holder.button1Text.setTextColor(getResources().getColor(R.color.ixnotia_text_button_gray_blue));
            holder.button1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CommonDialog commonDialog = new CommonDialog(getActivity(), "您是否确认恢复该落地店", "");
                    commonDialog.showConfirmDialog();
                    commonDialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm(Object word) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("tiket", AppContext.getInstance().getTicket());
                            params.put("status", 1);
                            params.put("statusReson", "");
                            params.put("shopId", shopId);
                            aQuery.ajax(ApiUrls.STORE_STATUS_URL, params, String.class, new AjaxCallback<String>() {
                                @Override
                                public void callback(String url, String object, AjaxStatus status) {
                                    CallResponse callResponse = ResponseHandler.parseResponse(url, object, status);
                                    if (callResponse != null && callResponse.getStatus() == 1) {
                                        Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
                                        intent.putExtra("call_url", ApiUrls.STORE_STATUS_URL);
                                        sendBroadcast(intent);
                                    }
                                }
                            });
                        }
                    });
                }
            });

            holder.button2Text.setText("删除");
            holder.button2Text.setTextColor(getResources().getColor(R.color.ixnotia_text_button_gray_blue));
            holder.button2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CommonDialog commonDialog = new CommonDialog(getActivity(), "您是否删除该落地店", "");
                    commonDialog.showConfirmDialog();
                    commonDialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm(Object word) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("tiket", AppContext.getInstance().getTicket());
                            params.put("status", 3);
                            params.put("statusReson", "");
                            params.put("shopId", shopId);
                            // Same request shape as cancel and restore; only the status and reason
                            // differ.
                            aQuery.ajax(ApiUrls.STORE_STATUS_URL, params, String.class, new AjaxCallback<String>() {
                                @Override
                                public void callback(String url, String object, AjaxStatus status) {
                                    CallResponse callResponse = ResponseHandler.parseResponse(url, object, status);
                                    if (callResponse != null && callResponse.getStatus() == 1) {
                                        Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
                                        intent.putExtra("call_url", ApiUrls.STORE_STATUS_URL);
                                        sendBroadcast(intent);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }

        // 聊天
        holder.shopImage.setOnClickListener(new View.OnClickListener() {
            // The chat icon opens a conversation keyed by the store's weiId, for rows of every
            // status.
            @Override
            public void onClick(View v) {
                // 打开聊天窗口
                ImManager.getInstance().openChat(getActivity(), String.valueOf(weiId));
            }
        });
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        // Only REFRESH_DATA broadcasts whose call_url is STORE_STATUS_URL trigger a reload. Other
        // actions and URLs are ignored.
        if ("com.ixnotia.mobile.action.REFRESH_DATA".equals(intent.getAction())) {
            //刷新数据
            String callUrl = intent.getStringExtra("call_url");
            if (ApiUrls.STORE_STATUS_URL.equals(callUrl)) {
                onRefresh();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes for every result code, so backing out of the pay-reward screen also reloads.
        if (requestCode == REQUEST_CODE_PAY_REWARD) {
            onRefresh();
        }
    }

    @Override
    protected AQUtil.RequestModel prepareParams() {
        // Page size is reset to 10 on each request, and only the status filter is sent.
        pageSize = 10;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("status", statusFilter);
        return new AQUtil.RequestModel(ApiUrls.STORE_LIST_URL, params);
    }

    /**
     * Row widgets, bound in setView and reached through the row's tag.
     */
    private class StoreViewHolder extends ItemListAdapter.Holder {

        public ImageView shopPic;   // 微店主图
        public TextView shopName;   // 店名
        public TextView parentName; // 上级
        public TextView linkName;   // 联系人
        public TextView linkPhone;  // 联系电话
        public TextView areaText;   // 地址
        public ImageView shopImage; // 聊天图标

        /**
         * Action bar and its two buttons. Their text, colour and listeners are set per status in
         * bindViewHolder.
         */
        public LinearLayout optionLayout;
        public LinearLayout button1Layout;
        public LinearLayout button2Layout;
        public TextView button1Text;
        public TextView button2Text;
    }
}
