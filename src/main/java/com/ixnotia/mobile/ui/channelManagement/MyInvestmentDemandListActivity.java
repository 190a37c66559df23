/*
 * Lists the user's investment demands filtered by a status picked in a spinner, and gives each row
 * actions that depend on that demand's status. BaseListActivity calls the overridden hooks:
 * createHeaderView and createContentView inflate the screen, initViews wires the widgets,
 * getRequestParams builds each list request, and createItemView, createViewHolder and bindView
 * fill each row. The statusFilter field links the spinner to the request. A selection stores a
 * status code and calls onRefresh, and getRequestParams sends that code as "status". Row actions
 * post a new status through updateDemandStatus, and the list is refreshed only when the server
 * answers with status 1.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.ui.channelManagement.dialog.CommonDialog;
import com.ixnotia.mobile.ui.channelManagement.model.StatusSpinnerModel;
import com.ixnotia.mobile.ui.productmanage.model.MerchantInvestmentDemandModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyInvestmentDemandListActivity
        extends BaseListActivity<MerchantInvestmentDemandModel> {

    /**
     * Backs the spinner over statusList; the spinner position indexes both, so list order decides
     * which code each position yields.
     */
    private ArrayAdapter<StatusSpinnerModel> statusAdapter;
    private List<StatusSpinnerModel> statusList;

    /**
     * Status code sent with each list request. It starts at 1, the code of the first spinner
     * entry, so the first request matches what the spinner shows.
     */
    private int statusFilter = 1;
    private Spinner statusSpinner;
    private Button closeButton;
    /**
     * Hint panel that the close button hides; nothing records the choice.
     */
    private LinearLayout hintLayout;

    @Override
    protected View createHeaderView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.activity_ch_my_demand_list_header, parent, false);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.activity_ch_my_demand_list, parent, false);
    }

    /**
     * Builds the five filter entries. The codes are not in list order (1, 2, 0, 4, 5), so position
     * and code differ: position 2 maps to code 0. Code 3 is never listed and is only sent by the
     * delete actions in bindView.
     */
    private void initStatusList(){
        statusList = new ArrayList<>();
        StatusSpinnerModel recruiting = new StatusSpinnerModel();

        recruiting.setStatus(1);
        recruiting.setStatusName("正在招商");
        statusList.add(recruiting);

        StatusSpinnerModel stopped = new StatusSpinnerModel();
        stopped.setStatus(2);
        stopped.setStatusName("停止招商");
        statusList.add(stopped);

        StatusSpinnerModel draft = new StatusSpinnerModel();
        draft.setStatus(0);
        draft.setStatusName("草稿箱");
        statusList.add(draft);

        StatusSpinnerModel pendingAudit = new StatusSpinnerModel();
        pendingAudit.setStatus(4);
        pendingAudit.setStatusName("申请审核");
        statusList.add(pendingAudit);

        StatusSpinnerModel rejected = new StatusSpinnerModel();
        rejected.setStatus(5);
        rejected.setStatusName("审核不通过");
        statusList.add(rejected);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // statusList must exist before the adapter on the next lines wraps it.
        initStatusList();

        statusSpinner = (Spinner)findViewById(R.id.sp_merchant_type);
        statusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, statusList);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);
        // The listener is attached after the adapter, so selections always resolve against the
        // filled statusList.
        statusSpinner.setOnItemSelectedListener(new StatusSelectedListener());

        closeButton = (Button)findViewById(R.id.btn_close);
        hintLayout = (LinearLayout)findViewById(R.id.ll_hint);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, MerchantInvestmentDemandModel model) {
        return inflater.inflate(R.layout.item_my_demand_list, parent, false);
    }

    /**
     * Caches one row's views. button1 and button2 are two action slots whose label and click
     * handler bindView sets from the demand's status.
     */
    private class DemandViewHolder extends ItemListAdapter.Holder {
        ImageView demandImage;
        TextView demandName;
        TextView demandArea;
        TextView agentCount;
        TextView storeCount;
        LinearLayout contentLayout;
        LinearLayout button1Layout;
        TextView button1Text;
        LinearLayout button2Layout;
        TextView button2Text;
    }

    @Override
    protected ItemListAdapter.Holder createViewHolder(View view) {
        // Looks each child up once per inflated row. bindView casts the holder back to
        // DemandViewHolder, so this must stay the type created here.
        ItemListAdapter.Holder holder = new DemandViewHolder();
        ((DemandViewHolder)holder).demandImage = (ImageView) view.findViewById(R.id.iv_demand_img);
        ((DemandViewHolder)holder).demandName = (TextView) view.findViewById(R.id.tv_demand_name);
        ((DemandViewHolder)holder).demandArea = (TextView) view.findViewById(R.id.tv_demand_area);
        ((DemandViewHolder)holder).agentCount = (TextView) view.findViewById(R.id.tv_agent_count);
        ((DemandViewHolder)holder).storeCount = (TextView) view.findViewById(R.id.tv_store_count);
        ((DemandViewHolder)holder).contentLayout = (LinearLayout) view.findViewById(R.id.ll_context);
        ((DemandViewHolder)holder).button1Layout = (LinearLayout) view.findViewById(R.id.ll_button1);
        ((DemandViewHolder)holder).button1Text = (TextView) view.findViewById(R.id.tv_button1);
        ((DemandViewHolder)holder).button2Layout = (LinearLayout) view.findViewById(R.id.ll_button2);
        ((DemandViewHolder)holder).button2Text = (TextView) view.findViewById(R.id.tv_button2);
        return holder;
    }

    @Override
    protected void bindView(View view, ItemListAdapter.Holder holder, final MerchantInvestmentDemandModel model) {
        DemandViewHolder demandViewHolder = (DemandViewHolder)holder;

        // Copied into a final local so every click handler below captures this row's demand id.
        final int demandId = model.getDemandId();

        demandViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the {parid}, {tiket} and {needreword} placeholders of the configured
                // detail template. For demand 42, {parid} becomes 42, and {needreword} is always
                // 0.
                String url = UrlConfig.getUrl(MyInvestmentDemandListActivity.this, "OKWWAPURL_DEMAND_DETAIL");
                url =  url.replaceAll("\\{parid\\}",Integer.toString(demandId));
                url =  url.replaceAll("\\{tiket\\}", AppContext.getInstance().getTicket());
                url = url.replaceAll("\\{needreword\\}","0");
                Intent intent = new Intent(MyInvestmentDemandListActivity.this, WebExActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });

        // Picks the two action slots by status. Codes 0 and 5 offer only delete, which sends 3.
        // Code 1 offers share and stop, which sends 2. Code 2 offers delete and resume, which
        // sends 1. Code 4 clears both slots. Each listed case sets both labels and both listeners,
        // so a reused row view does not keep another row's actions. Any other code hits default
        // and leaves both slots as they were.
        switch (model.getStatus()){
            case 0:
                demandViewHolder.button1Text.setText("删除");
                demandViewHolder.button1Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog only asks for confirmation; the request is sent from
                        // onConfirm, so cancelling changes nothing.
                        CommonDialog commonDialog = new CommonDialog(MyInvestmentDemandListActivity.this, "确认是否删除需求？", "");
                        commonDialog.showConfirmDialog();
                        commonDialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm(Object obj) {
                                updateDemandStatus(demandId, 3);
                            }
                        });
                    }
                });
                demandViewHolder.button2Text.setText("");
                demandViewHolder.button2Layout.setOnClickListener(null);
                break;
            case 1:
                demandViewHolder.button1Text.setText("分享");
                demandViewHolder.button1Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a share for this demand, passing its id as a string, the current
                        // ticket and the demand share type; the LoadingDialog is handed to share.
                        SocialShare shareControl = new SocialShare(MyInvestmentDemandListActivity.this, "" + demandId, AppContext.getInstance().getTicket(), SocialShare.TYPE_DEMAND, null);
                        shareControl.share(new LoadingDialog(MyInvestmentDemandListActivity.this));
                    }
                });
                // Stopping sends status 2, which moves the demand under the second spinner entry.
                demandViewHolder.button2Text.setText("停止招商");
                demandViewHolder.button2Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog commonDialog = new CommonDialog(MyInvestmentDemandListActivity.this, "确认是否停止招商？", "");
                        commonDialog.showConfirmDialog();
                        commonDialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm(Object obj) {
                                updateDemandStatus(demandId, 2);
                            }
                        });
                    }
                });
                break;
            case 2:
                demandViewHolder.button1Text.setText("删除");
                demandViewHolder.button1Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog commonDialog = new CommonDialog(MyInvestmentDemandListActivity.this, "确认是否删除需求？", "");
                        commonDialog.showConfirmDialog();
                        commonDialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm(Object obj) {
                                updateDemandStatus(demandId, 3);
                            }
                        });
                    }
                });
                // Resuming sends status 1, which puts the demand back under the first spinner
                // entry.
                demandViewHolder.button2Text.setText("恢复招商");
                demandViewHolder.button2Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog commonDialog = new CommonDialog(MyInvestmentDemandListActivity.this, "确认是否恢复招商？", "");
                        commonDialog.showConfirmDialog();
                        commonDialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm(Object obj) {
                                updateDemandStatus(demandId, 1);
                            }
                        });
                    }
                });
                break;
            case 4:
                // Code 4 clears both labels and removes both listeners, so the row shows no
                // actions.
                demandViewHolder.button1Text.setText("");
                demandViewHolder.button1Layout.setOnClickListener(null);
                demandViewHolder.button2Text.setText("");
                demandViewHolder.button2Layout.setOnClickListener(null);
                break;
            case 5:
                demandViewHolder.button1Text.setText("删除");
                demandViewHolder.button1Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonDialog commonDialog = new CommonDialog(MyInvestmentDemandListActivity.this, "确认是否删除需求？", "");
                        commonDialog.showConfirmDialog();
                        commonDialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm(Object obj) {
                                updateDemandStatus(demandId, 3);
                            }
                        });
                    }
                });
                demandViewHolder.button2Text.setText("");
                demandViewHolder.button2Layout.setOnClickListener(null);
                break;
            default:
                break;
        }

        // Row content is filled after the switch, for every status, including codes the switch
        // does not list.
        aQuery.id(demandViewHolder.demandImage).image(model.getImg());
        aQuery.id(demandViewHolder.demandName).text(model.getDemandName());
        aQuery.id(demandViewHolder.demandArea).text("招商地区：" + model.getAreaStr());
        aQuery.id(demandViewHolder.agentCount).text("已加盟代理商：" + model.getAgentCount() + "个");
        aQuery.id(demandViewHolder.storeCount).text("已加盟落地店：" + model.getStoreCount() + "个");
    }

    // status: 1 resume, 2 stop, 3 delete; refreshes the list on success
    private void updateDemandStatus(int demandId, int status){
        // Sends the ticket under the key "tiket", the target status and the demand id.
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("status", status);
        params.put("demandId", demandId);

        // The request is asynchronous; the callback runs after this method has returned.
        aQuery.ajax(ApiUrls.DEMAND_UPDATE_STATUS, params, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object,
                                         AjaxStatus status) {
                        CallResponse response = ResponseHandler.parseResponse(url, object, status);
                        if (response != null) {
                            // A null response, or any status other than 1, skips the refresh, so
                            // the row keeps its old state on screen.
                            if (response.getStatus() == 1){
                                onRefresh();
                            }
                        }
                    }
                });
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // Sets the inherited pageSize to 10 every time a request is built.
        pageSize = 10;
        String requestUrl = ApiUrls.DEMAND_LIST;

        Map<String, Object> params = new HashMap<>();
        // Only the filter is sent. For example, after choosing the third spinner entry this is 0.
        params.put("status", statusFilter);

        return new AQUtil.RequestModel(requestUrl, params);
    }

    class StatusSelectedListener implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // Uses the item id as the index into statusList. ArrayAdapter's item id is the
            // position, so it equals position. Selecting position 2 sets the filter to 0.
            statusFilter = statusList.get((int)id).getStatus();
            // Calls onRefresh so the next load is built by getRequestParams with the new filter.
            onRefresh();
        }

        /**
         * Nothing to do here; the last chosen filter stays in effect.
         */
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }
}
