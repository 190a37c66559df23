/*
 * Shows one downstream agent's application, passed in as JSON, and lets a follow-up verifier read
 * and add follow-up records for it. initViews parses the "model" extra into downstreamAgent, finds
 * every view, fills them through bindAgent, then wires the click handlers and requests the
 * existing records. The records list is filled asynchronously: the adapter reads followUpRecords,
 * which the list request's success callback sets just before it attaches the adapter. Saving posts
 * a record built from the text box; on success the screen closes and one thread waiting on the
 * DevelopMyAgentActivity class monitor is woken.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.FollowUpRecord;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.ui.verifier.DevelopMyAgentActivity;
import com.ixnotia.mobile.ui.verifier.model.DownstreamAgent;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.ListViewHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyDevelopMessageActivity extends BaseAQActivity {

    /**
     * Set once from the intent extra and read by bindAgent and by every click handler, so it must
     * be non-null before any view can be clicked.
     */
    private DownstreamAgent downstreamAgent;
    private TextView waitTimeView,statusView,moneyView,brandView,demandView,applyTimeView,shopView,nameView,phoneView,areaView,addressView;
    private ImageView statusImage,licenseImage,shopImage,shopImage2;
    private EditText advantageEdit,recordEdit;
    private Button saveButton;
    private View agentAddressLayout,agentAddressView,followUpLayout;
    private ListView followUpList;
    /**
     * Holds a single entry, the large license image, which the image viewer opens at index 0.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Stays null until the records request succeeds; the adapter is only created after this is
     * assigned, so getCount never sees null.
     */
    private List<FollowUpRecord> followUpRecords;

    @Override
    protected void initViews() {
        super.initViews();
        // Every later step dereferences the parsed agent, so the "model" extra must hold
        // DownstreamAgent JSON.
        downstreamAgent = JSON.parseObject(getIntent().getStringExtra("model"), DownstreamAgent.class);
        waitTimeView = (TextView)findViewById(R.id.develop_message_textviewwaittime);
        statusView = (TextView)findViewById(R.id.develop_yesorno_textview);
        moneyView = (TextView)findViewById(R.id.develop_money_textview);
        brandView = (TextView)findViewById(R.id.develop_message_textviewbrand);
        demandView = (TextView)findViewById(R.id.develop_message_textviewdemand);
        applyTimeView = (TextView)findViewById(R.id.develop_message_textviewtime);
        shopView = (TextView)findViewById(R.id.develop_message_textviewshop);
        nameView = (TextView)findViewById(R.id.develop_message_textviewname);
        phoneView = (TextView)findViewById(R.id.develop_message_textviewphone);
        areaView = (TextView)findViewById(R.id.develop_message_textviewarea);
        addressView = (TextView)findViewById(R.id.develop_message_textviewaddress);
        statusImage = (ImageView)findViewById(R.id.develop_yesorno_image);
        licenseImage = (ImageView)findViewById(R.id.develop_message_textviewlicense);
        shopImage = (ImageView)findViewById(R.id.develop_message_im);
        shopImage2 = (ImageView)findViewById(R.id.develop_message_im2);
        advantageEdit = (EditText)findViewById(R.id.develop_message_textviewmyadvantage);
        recordEdit = (EditText)findViewById(R.id.develop_message_edittextrecord);
        agentAddressLayout = findViewById(R.id.agent_address);
        agentAddressView = findViewById(R.id.agent_address_view);
        followUpList = (ListView)findViewById(R.id.follow_up_record);
        followUpLayout = findViewById(R.id.follow_up_record_layout);
        saveButton = (Button)findViewById(R.id.btn_save);
        // Must run after all the findViewById calls above, because bindAgent writes into those
        // fields.
        bindAgent(downstreamAgent);
        // The thumbnail shown in licenseImage comes from getImgs, while the full-size viewer gets
        // getImgsBig.
        imageUrls.add(downstreamAgent.getImgsBig());
        licenseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyDevelopMessageActivity.this,ImageDetailsActivity.class);
                intent.putStringArrayListExtra("extra_images",imageUrls);
                intent.putExtra("extra_position",0);
                startActivity(intent);
            }
        });
        shopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop name opens the agent's own store; the weiId is turned into a String by
                // concatenation because the extra is read as text.
                startActivity(new Intent(MyDevelopMessageActivity.this, StoreActivity.class)
                        .putExtra("extra_weino", downstreamAgent.getWeiId() + ""));
            }
        });
        brandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The brand name opens the merchant's store instead, keyed by the merchant's
                // weiId.
                startActivity(new Intent(MyDevelopMessageActivity.this, StoreActivity.class)
                        .putExtra("extra_weino", downstreamAgent.getMerchantWeiId() + ""));
            }
        });
        shopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first icon chats with the merchant, the second (below) with the agent.
                ImManager.getInstance().openChat(MyDevelopMessageActivity.this,String.valueOf(downstreamAgent.getMerchantWeiId()));
            }
        });
        shopImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImManager.getInstance().openChat(MyDevelopMessageActivity.this,String.valueOf(downstreamAgent.getWeiId()));
            }
        });
        //保存跟进记录
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follow date is the device's local time at the moment of saving, to the
                // second.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = format.format(new Date());
                StringBuilder sb = new StringBuilder();
                // Keys and the date are written with single quotes, while the content comes from
                // toJSONString as a double-quoted string. For agentId 12 and text hi the result is
                // {'agentId':12,'followDate':'<time>','content':"hi"}.
                sb.append("{");
                // The apply ID is appended without quotes.
                sb.append("'agentId':").append(downstreamAgent.getApplyID());
                sb.append(",'followDate':");
                sb.append("'").append(date).append("'");
                sb.append(",'content':");
                // 对用户输入做转义，避免破坏JSON结构
                sb.append(JSON.toJSONString(recordEdit.getText().toString()));
                sb.append("}");
                HashMap<String,Object> params = new HashMap<>();
                params.put("tiket", AppContext.getInstance().getTicket());
                params.put("follow",sb.toString());
                AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.SAVE_FOLLOW_RECORD,params);
                request(requestModel, new AQUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(CallResponse callResponse) {
                        // The order after success is toast, close the screen, then wake a waiter
                        // on the list screen's class.
                        Toast.makeText(MyDevelopMessageActivity.this,"保存成功",Toast.LENGTH_LONG).show();
                        finish();
                        // Object.notify must be called while holding that object's monitor,
                        // otherwise it throws IllegalMonitorStateException; notify wakes at most
                        // one waiting thread.
                        synchronized (DevelopMyAgentActivity.class) {
                            DevelopMyAgentActivity.class.notify();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // On failure the screen stays open, so the typed record is kept for
                        // another try.
                        Toast.makeText(MyDevelopMessageActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // The records for this agent are fetched each time initViews runs; the reply arrives
        // later, after the visibility check below has already run.
        HashMap<String,Object> params = new HashMap<>();
        params.put("tiket",AppContext.getInstance().getTicket());
        params.put("agentId",downstreamAgent.getApplyID());
        AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.FOLLOW_RECORD_LIST,params);
        AQUtil.requestList(aQuery, requestModel, FollowUpRecord.class, new AQUtil.ListCallback<FollowUpRecord>() {
            @Override
            public void onSuccess(List<FollowUpRecord> data, PagingInfo pagingInfo) {
                followUpRecords = data;
                // A new adapter is attached on every successful reply, replacing any earlier one.
                followUpList.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return followUpRecords.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return followUpRecords.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        FollowUpRecord record = followUpRecords.get(position);
                        // A fresh holder is made on each call but is swapped for the tagged one
                        // when a row is recycled, so the holder always matches convertView.
                        FollowUpViewHolder holder = new FollowUpViewHolder();
                        if(convertView == null) {
                            // A new row is inflated only when there is no recycled view; the
                            // holder is stored as its tag for later reuse.
                            convertView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE))
                                    .inflate(R.layout.item_follow_up_record,null);
                            holder.remarkView = (TextView) convertView.findViewById(R.id.develop_message_textviewrecord);
                            holder.createTimeView = (TextView) convertView.findViewById(R.id.develop_message_textviewrecordtime);
                            convertView.setTag(holder);
                        } else {
                            holder = (FollowUpViewHolder)convertView.getTag();
                        }
                        // A null remark is shown as empty text, so a recycled row does not keep
                        // the previous record's remark.
                        if(record.getRemaks() != null) {
                            holder.remarkView.setText(record.getRemaks());
                        } else {
                            holder.remarkView.setText("");
                        }
                        holder.createTimeView.setText(record.getCreateTime());
                        return convertView;
                    }
                });
                // Called only after the adapter is set, with the loaded rows.
                ListViewHelper.setListViewHeight(followUpList);
            }

            @Override
            public void onError(int errorCode, String message) {
                // On failure no adapter is set and the list stays empty.
                Toast.makeText(MyDevelopMessageActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
            }
        });
        // Only a value of 0 hides the follow-up list and the save button; any other value shows
        // both.
        if(downstreamAgent.getIsFollowVerifier() == 0) {
            followUpLayout.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        } else {
            followUpLayout.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.activity_mydevelop_message,parent,false);
    }

    /**
     * Fills the read-only fields from the agent. Besides the status handling, it requires
     * getDemands to be non-null, and getAgentAreas to hold at least one entry whenever agentId is
     * positive.
     */
    public void bindAgent(DownstreamAgent downstreamAgent) {

        // These defaults stay in effect when the status is not 0, 1 or 2.
        int statusIconRes = 0;
        String text = "";
        int color = R.color.red;

        // A null or empty audit time hides the row; otherwise it is shown after the "审核时间：" label.
        if(downstreamAgent.getAuditTime() != null && !downstreamAgent.getAuditTime().equals("")) {
            waitTimeView.setText("审核时间：" + downstreamAgent.getAuditTime());
        } else {
            waitTimeView.setVisibility(View.GONE);
        }

        // Status 0 is pending (red), 1 is passed (green3) and 2 is rejected (red). For any other
        // value (3 is cancelled) the locals keep their defaults: empty text, no image and red.
        int authStatus = downstreamAgent.getStatus();
        //审核状态
        if (authStatus == 0) {
            text = "待审核中";
            statusIconRes = R.drawable.ic_my_store_nodata;
            color = R.color.red;
        } else if (authStatus == 1) {
            text = "审核已通过";
            statusIconRes = R.drawable.ic_ok;
            color = R.color.green3;
        } else if (authStatus == 2) {
            text = "审核未通过";
            statusIconRes = R.drawable.ic_product_add_close;
            color = R.color.red;
        }

        statusView.setText(text);

        statusImage.setImageResource(statusIconRes);
        // getColor turns the color resource ID chosen above into the actual color value.
        statusView.setTextColor(getResources().getColor(color));

        //分成价额
        moneyView.setText("￥" + downstreamAgent.getRewardAmount());

        brandView.setText(downstreamAgent.getMerchantWeiName());
        demandView.setText(downstreamAgent.getDemands().getInvestmentDemandName());
        applyTimeView.setText(downstreamAgent.getApplyTime());
        shopView.setText(downstreamAgent.getShopName());
        nameView.setText(downstreamAgent.getLinkname());
        phoneView.setText(downstreamAgent.getPhone());
        // A zero or negative agentId hides both address rows; otherwise only the first area's name
        // is shown.
        if(downstreamAgent.getAgentId() <= 0) {
            agentAddressLayout.setVisibility(View.GONE);
            agentAddressView.setVisibility(View.GONE);
        } else {
            areaView.setText(downstreamAgent.getAgentAreas().get(0).getArea().getArea().getAreaName());
        }
        addressView.setText(downstreamAgent.getAddress());

        // aQuery loads the thumbnail into licenseImage asynchronously from getImgs.
        aQuery.id(licenseImage).image(downstreamAgent.getImgs());
        advantageEdit.setText(downstreamAgent.getIntro());
    }

    /**
     * Caches a row's two TextViews so that recycled rows skip findViewById.
     */
    final class FollowUpViewHolder {
        TextView remarkView, createTimeView;
    }

}
