/*
 * Lists the user's child accounts with their review status, supports deleting several at once, and
 * opens the creation and detail screens. A long press enters select mode. Taps then add or remove
 * the row's account id in selectedAccountIds, and emptying that list ends select mode. The delete
 * button acts only when ids are selected: it asks for confirmation, posts the ids as a JSON array,
 * then clears the selection and refreshes. A new account goes through the new-account screen and
 * then its detail screen, and coming back from that detail screen refreshes the list.
 */
package com.ixnotia.mobile.ui.channelManagement;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListActivity;
import com.ixnotia.mobile.ui.channelManagement.dialog.CommonDialog;
import com.ixnotia.mobile.ui.channelManagement.model.ChildAccountListModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyRecommandMerchantActivity extends BaseListActivity<ChildAccountListModel>{

    /**
     * Request codes that let onActivityResult tell the creation screen's result from the detail
     * screen's.
     */
    private final static int REQUEST_NEW = 1;
    private final static int REQUEST_DETAIL = 2;

    private TextView deleteButton;
    private TextView newButton;

    /**
     * Ids of checked rows. bindView reads it to set each checkbox and the delete button colour, so
     * this list, not the checkboxes, is the record of the selection.
     */
    private List<String> selectedAccountIds = new ArrayList<>();
    /**
     * When true, rows show checkboxes instead of avatars, and taps toggle selection instead of
     * opening details.
     */
    private boolean selectMode = false;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        this.inflater = inflater;
        return inflater.inflate(R.layout.activity_ch_my_recommand_merchant, parent, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        deleteButton = (TextView)findViewById(R.id.txt_delete);
        newButton = (TextView)findViewById(R.id.txt_new);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the tap is ignored; bindView greys the button in that
                // state.
                if (selectedAccountIds.size() > 0){
                    CommonDialog dialog = new CommonDialog(MyRecommandMerchantActivity.this, "删除供应商后，平台号将不能审核该供应商，确认是否要删除？", "");
                    dialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm(Object obj) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("tiket", AppContext.getInstance().getTicket());
                            // All selected ids go as one JSON string under accountIdList, for
                            // example ["a1","b2"].
                            params.put("accountIdList", JSON.toJSONString(selectedAccountIds));

                            aQuery.ajax(ApiUrls.DELETE_CHILD_ACCOUNT,  params, String.class, new AjaxCallback<String>(){
                                @Override
                                public void callback(String url, String object, AjaxStatus status) {
                                    // Select mode and the selection are reset and the list
                                    // refreshed whatever parseResponse returns.
                                    ResponseHandler.parseResponse(url, object, status);
                                    selectMode = false;
                                    selectedAccountIds.clear();
                                    onRefresh();
                                }
                            });
                        }
                    });
                    dialog.showConfirmDialog();
                }
            }
        });

        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(MyRecommandMerchantActivity.this, MyRecommandMerchantNewActivity.class);
                startActivityForResult(newIntent, REQUEST_NEW);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the creation screen continues. Its account id and merchant
        // id open the detail screen for a result, so returning from it triggers the refresh branch
        // below with any result code.
        if (requestCode == REQUEST_NEW && resultCode == RESULT_OK){
            String accountId = data.getExtras().getString("account_id");
            long merchantId = data.getExtras().getLong("merchant_id");

            Intent detailIntent = new Intent(MyRecommandMerchantActivity.this, MyRecommandMerchantDetailAcitity.class);
            detailIntent.putExtra("account_id", accountId);
            detailIntent.putExtra("merchant_id", merchantId);
            startActivityForResult(detailIntent, REQUEST_DETAIL);
        }
        else if (requestCode == REQUEST_DETAIL){
            onRefresh();
        }

    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, ChildAccountListModel model) {
        return inflater.inflate(R.layout.item_child_account_fragment, parent, false);
    }

    private class AccountViewHolder extends ItemListAdapter.Holder{
        ImageView avatar;
        TextView accountIdText;
        TextView accountNameText;
        CheckBox checkBox;
        TextView statusText;
    }

    @Override
    protected ItemListAdapter.Holder createViewHolder(View view) {
        ItemListAdapter.Holder holder = new AccountViewHolder();
        ((AccountViewHolder)holder).avatar = (ImageView)view.findViewById(R.id.imageView);
        ((AccountViewHolder)holder).accountIdText = (TextView)view.findViewById(R.id.txt_account_id);
        ((AccountViewHolder)holder).accountNameText = (TextView)view.findViewById(R.id.txt_account_name);
        ((AccountViewHolder)holder).checkBox = (CheckBox)view.findViewById(R.id.chkSelected);
        ((AccountViewHolder)holder).statusText = (TextView)view.findViewById(R.id.txt_status);
        return holder;
    }

    @Override
    protected void bindView(View view, ItemListAdapter.Holder holder, ChildAccountListModel model) {
        final String accountId = model.getAccountId();

        // Reads the holder from the view's tag, as the click listener does with v.getTag(), so
        // each row view's tag must hold an AccountViewHolder.
        AccountViewHolder viewHolder = (AccountViewHolder)view.getTag();

        aQuery.id(viewHolder.accountNameText).text(model.getAccountName());
        aQuery.id(viewHolder.accountIdText).text("账号" + model.getAccountId());

        // Codes 2, 3 and 4 get a label and a colour; any other code gets empty text.
        switch (model.getStatus()){
            case 2:
                aQuery.id(viewHolder.statusText).text("待审核");
                viewHolder.statusText.setTextColor(getResources().getColor(R.color.red));
                break;
            case 3:
                aQuery.id(viewHolder.statusText).text("已通过");
                viewHolder.statusText.setTextColor(getResources().getColor(R.color.green));
                break;
            case 4:
                aQuery.id(viewHolder.statusText).text("未通过");
                viewHolder.statusText.setTextColor(getResources().getColor(R.color.red));
                break;
            default:
                aQuery.id(viewHolder.statusText).text("");
                break;
        }

        // The checkbox is recomputed from selectedAccountIds on every bind, so rebinding restores
        // the right ticks.
        viewHolder.checkBox.setChecked(selectedAccountIds.contains(accountId));
        if (selectMode){
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.avatar.setVisibility(View.GONE);
        }
        else{
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.avatar.setVisibility(View.VISIBLE);
        }

        // Recomputed on every row bind: the delete button is coloured as active only while at
        // least one id is selected.
        if (selectedAccountIds.size() > 0) {
            deleteButton.setTextColor(getResources().getColor(R.color.ixnotia_text_button_gray_blue));
        }
        else{
            deleteButton.setTextColor(getResources().getColor(R.color.ixnotia_text_light_gray));
        }


        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press always starts a fresh, empty selection, then calls bindAdapter so
                // the rows can be bound again in select mode.
                selectMode = true;
                selectedAccountIds.clear();
                bindAdapter();
                return true;
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountViewHolder viewHolder = (AccountViewHolder)v.getTag();
                if (selectMode){
                    // Toggles this row. For example: select a, select b, untick b, untick a; the
                    // last untick empties the list and turns select mode off.
                    if (viewHolder.checkBox.isChecked()){
                        viewHolder.checkBox.setChecked(false);
                        selectedAccountIds.remove(accountId);
                    }
                    else{
                        viewHolder.checkBox.setChecked(true);
                        selectedAccountIds.add(accountId);
                    }

                    if (selectedAccountIds.size() == 0){
                        selectMode = false;
                    }
                }
                else{
                    // Opens details with only the account id, through plain startActivity, so
                    // returning from it does not pass through onActivityResult.
                    Intent detailIntent = new Intent(MyRecommandMerchantActivity.this, MyRecommandMerchantDetailAcitity.class);
                    detailIntent.putExtra("account_id", accountId);
                    startActivity(detailIntent);
                }

                // Runs after either branch so checkboxes, avatars and the delete button colour
                // follow the new state.
                bindAdapter();
            }
        });
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // The list request carries only the URL, with no filter or paging parameters set here.
        return new AQUtil.RequestModel(ApiUrls.CHILD_ACCOUNT_LIST);
    }
}
