/*
 * Shows a paged list of child accounts that can be filtered by review status, opened for audit or
 * editing, multi-selected by long press and deleted in bulk. A spinner picks the status code that
 * prepareParams sends, and each pick triggers onRefresh. bindViewHolder draws every row from the
 * shared selectionMode flag and selectedAccountIds list. Row clicks and long clicks change that
 * state and then call bindAdapter to redraw. The add, audit and edit screens report back through
 * onActivityResult, which either opens a result screen or refreshes.
 */
package com.ixnotia.mobile.ui.channelManagement.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.channelManagement.MyChildMerchantActivity;
import com.ixnotia.mobile.ui.channelManagement.MyChildMerchantAuditActivity;
import com.ixnotia.mobile.ui.channelManagement.MyChildMerchantEditDetailActivity;
import com.ixnotia.mobile.ui.channelManagement.MyChildMerchantNewActivity;
import com.ixnotia.mobile.ui.channelManagement.MyChildMerchantNewResultActivity;
import com.ixnotia.mobile.ui.channelManagement.dialog.CommonDialog;
import com.ixnotia.mobile.ui.channelManagement.model.ChildAccountListModel;
import com.ixnotia.mobile.ui.channelManagement.model.StatusSpinnerModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 子账号列表
 */
public class ChildMerchantListFragment extends BaseListFragment<ChildAccountListModel> {


    /**
     * Filter spinner. Its entries come from statusList in the same order, which
     * StatusSelectListener relies on when it indexes that list.
     */
    private Spinner statusSpinner;
    private List<StatusSpinnerModel> statusList;
    private ArrayAdapter<StatusSpinnerModel> statusAdapter;
    private TextView deleteButton;
    private TextView newButton;

    /**
     * Account ids ticked in selection mode. bindViewHolder reads it to restore check marks and the
     * delete button colour, and deleteSelectedAccounts sends it as JSON.
     */
    private List<String> selectedAccountIds = new ArrayList<String>();
    /**
     * Status code sent with each list request. -1 matches the first spinner entry, so the first
     * load is unfiltered.
     */
    private int selectedStatus = -1;
    /**
     * When true, rows show a check box instead of the avatar, and taps toggle selection instead of
     * opening a screen.
     */
    private boolean selectionMode = false;

    // 添加子账号
    private final static int REQUEST_NEW_MERCHANT = 1;
    // 添加子账号结果
    private final static int REQUEST_NEW_RESULT = 2;
    // 详情-编辑子账号
    private final static int REQUEST_EDIT_DETAIL = 3;
    //审核
    private final static int REQUEST_AUDIT = 4;
    //审核结果
    private final static int REQUEST_AUDIT_RESULT = 5;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // Stored in the inherited inflater field before the layout is inflated.
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_ch_recommendmerchant, null, false);
    }

    //初始化状态列表
    private void initStatusList() {
        // Entries go in spinner order: index 0 is -1 (all), then codes 2, 3 and 4, the same codes
        // bindViewHolder turns into labels and colours. Index and code differ, so the listener
        // maps position to code through this list; for example, index 2 gives 3.
        statusList = new ArrayList<StatusSpinnerModel>();
        StatusSpinnerModel status = new StatusSpinnerModel();
        status.setStatus(-1);
        status.setStatusName("全部");
        statusList.add(status);
        StatusSpinnerModel status1 = new StatusSpinnerModel();
        status1.setStatus(2);
        status1.setStatusName("待审核");
        statusList.add(status1);
        StatusSpinnerModel status2 = new StatusSpinnerModel();
        status2.setStatus(3);
        status2.setStatusName("已通过");
        statusList.add(status2);
        StatusSpinnerModel status3 = new StatusSpinnerModel();
        status3.setStatus(4);
        status3.setStatusName("未通过");
        statusList.add(status3);

    }

    @Override
    protected void initFindView(View rootView) {
        super.initFindView(rootView);

        // 初始化按钮
        deleteButton = (TextView) rootView.findViewById(R.id.txt_delete);
        newButton = (TextView) rootView.findViewById(R.id.txt_new);

        // 初始化状态数据
        initStatusList();

        // 初始化状态下拉框
        statusSpinner = (Spinner) rootView.findViewById(R.id.sp_merchant_type);
        // ArrayAdapter labels each entry with its toString(), so the spinner text depends on
        // StatusSpinnerModel's toString().
        statusAdapter = new ArrayAdapter<StatusSpinnerModel>(getActivity(), android.R.layout.simple_spinner_item, statusList);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(statusAdapter);
        // A Spinner usually reports its initial selection once laid out, so the listener also
        // fires for index 0 and requests the unfiltered list.
        statusSpinner.setOnItemSelectedListener(new StatusSelectListener());

        // 删除按钮
        deleteButton = (TextView) rootView.findViewById(R.id.txt_delete);
        // 新增按钮
        newButton = (TextView) rootView.findViewById(R.id.txt_new);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With nothing selected the button does nothing, which matches the light-gray
                // colour bindViewHolder gives it.
                if (selectedAccountIds.size() > 0) {
                    CommonDialog commonDialog = new CommonDialog(getActivity(), "删除后，您将无法查看到该数据，确认是否要删除？", "");
                    commonDialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm(Object word) {
                            // Deletion only starts after the user confirms in the dialog; without
                            // confirmation no request is sent.
                            deleteSelectedAccounts();
                        }
                    });
                    commonDialog.showConfirmDialog();
                }

            }
        });
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 打开新增商家
                Intent intent = new Intent(getActivity(), MyChildMerchantNewActivity.class);
                // The add screen's result comes back under REQUEST_NEW_MERCHANT in
                // onActivityResult.
                startActivityForResult(intent, REQUEST_NEW_MERCHANT);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);

        // 添加子账号
        if (requestCode == REQUEST_NEW_MERCHANT && resultCode == Activity.RESULT_OK) {

            // 获取数据
            String pwd = data.getExtras().getString("password");
            String accountid = data.getExtras().getString("accountId");
            String phone = data.getExtras().getString("phone");

            // 跳转视图
            Intent intent = new Intent(getActivity(), MyChildMerchantNewResultActivity.class);
            // The new account's password, id and phone are passed unchanged to the result screen,
            // which reports back under REQUEST_NEW_RESULT. On RESULT_OK the add screen must return
            // data with these extras, because data.getExtras() is read without a check.
            intent.putExtra("password", pwd);
            intent.putExtra("accountId", accountid);
            intent.putExtra("phone", phone);
            startActivityForResult(intent, REQUEST_NEW_RESULT);

        } else if (requestCode == REQUEST_EDIT_DETAIL && resultCode == Activity.RESULT_OK) {

            // A successful edit shows a toast and reloads the list. Other result codes from the
            // edit screen do nothing.
            Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
            onRefresh();
            //审核返回
        } else if (requestCode == REQUEST_AUDIT) {

            // A cancelled audit screen still triggers a refresh.
            if (resultCode == Activity.RESULT_CANCELED) {
                onRefresh();

            } else if (resultCode == Activity.RESULT_OK) {

                // On RESULT_OK the audit screen's password, id and phone extras are forwarded the
                // same way as for a new account, under REQUEST_AUDIT_RESULT. Any other result code
                // is ignored.
                String pwd = data.getExtras().getString("password");
                String accountid = data.getExtras().getString("accountId");
                String phone = data.getExtras().getString("phone");
                Intent intent = new Intent(getActivity(), MyChildMerchantNewResultActivity.class);
                intent.putExtra("password", pwd);
                intent.putExtra("accountId", accountid);
                intent.putExtra("phone", phone);
                startActivityForResult(intent, REQUEST_AUDIT_RESULT);
            }
            // 完成
        } else if (requestCode == REQUEST_NEW_RESULT) {
            // This branch runs for any result code. The host must be a MyChildMerchantActivity or
            // the cast throws. The host is finished and a fresh instance is started, which
            // rebuilds the whole screen instead of only refreshing this list.
            MyChildMerchantActivity myChildMerchantActivity = (MyChildMerchantActivity) getActivity();
            myChildMerchantActivity.finish();
            Intent intent = new Intent(getActivity(), MyChildMerchantActivity.class);
            startActivity(intent);
            //审核结果完成
        } else if (requestCode == REQUEST_AUDIT_RESULT) {

            // Any result from the audit result screen reloads the list.
            onRefresh();
        }
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup parent, ChildAccountListModel o) {
        // The model is ignored; every row uses the same layout.
        return inflater.inflate(R.layout.item_child_account_fragment, parent, false);
    }

    @Override
    protected ItemListAdapter.Holder setView(View normalView) {
        // Looks up each row widget once. bindViewHolder later reads this holder back from the
        // row's tag.
        ChildAccountViewHolder childAccountViewHolder = new ChildAccountViewHolder();
        childAccountViewHolder.avatarView = (ImageView) normalView.findViewById(R.id.imageView);
        childAccountViewHolder.accountIdText = (TextView) normalView.findViewById(R.id.txt_account_id);
        childAccountViewHolder.accountNameText = (TextView) normalView.findViewById(R.id.txt_account_name);
        childAccountViewHolder.checkBox = (CheckBox) normalView.findViewById(R.id.chkSelected);
        childAccountViewHolder.statusText = (TextView) normalView.findViewById(R.id.txt_status);
        return childAccountViewHolder;
    }

    @Override
    protected void bindViewHolder(View root, ItemListAdapter.Holder h, ChildAccountListModel o) {

        // Captured for the click listeners created below for this row.
        final int status = o.getStatus();
        final String accountId = o.getAccountId();


        // Reads the holder from the row's tag rather than from the h parameter, so the tag must
        // hold a ChildAccountViewHolder.
        ChildAccountViewHolder holder = (ChildAccountViewHolder) root.getTag();

        aQuery.id(holder.accountNameText).text(o.getAccountName());
        aQuery.id(holder.accountIdText).text("账号" + o.getAccountId());

        // 获取相应状态
        switch (o.getStatus()) {
            // Codes match the spinner's: 2 is pending in red, 3 is passed in green, 4 is rejected
            // in red. Any other code clears the text and leaves the previous colour.
            case 2:
                aQuery.id(holder.statusText).text("待审核");
                holder.statusText.setTextColor(getResources().getColor(R.color.red));
                break;
            case 3:
                aQuery.id(holder.statusText).text("已通过");
                holder.statusText.setTextColor(getResources().getColor(R.color.green));
                break;
            case 4:
                aQuery.id(holder.statusText).text("未通过");
                holder.statusText.setTextColor(getResources().getColor(R.color.red));
                break;
            default:
                aQuery.id(holder.statusText).text("");
                break;
        }

        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.avatarView.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.avatarView.setVisibility(View.VISIBLE);
        }

        // Rows are reused, so the box is cleared first and then ticked only if this id is in
        // selectedAccountIds. For example, with ["a1"] only row a1 is ticked.
        holder.checkBox.setChecked(false);

        for (String selectedAccountId : selectedAccountIds) {
            if (selectedAccountId.equals(accountId)) {
                holder.checkBox.setChecked(true);
            }
        }

        // Every row bind recolours the shared delete button: gray-blue when at least one id is
        // selected, light gray otherwise.
        if (selectedAccountIds.size() > 0) {
            deleteButton.setTextColor(getResources().getColor(R.color.ixnotia_text_button_gray_blue));
        } else {
            deleteButton.setTextColor(getResources().getColor(R.color.ixnotia_text_light_gray));
        }

        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press enters selection mode with an empty list and redraws all rows with
                // check boxes. Returning true consumes the event, so no click follows.
                selectionMode = true;
                selectedAccountIds.clear();
                bindAdapter();
                return true;
            }
        });

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the clicked view's tag, which is this row's holder.
                ChildAccountViewHolder selectedChildAccountViewHolder = (ChildAccountViewHolder) v.getTag();

                if (selectionMode) {
                    if (selectedChildAccountViewHolder.checkBox.isChecked()) {
                        selectedChildAccountViewHolder.checkBox.setChecked(false);
                        // The current check box state decides whether this id is removed from the
                        // list or added to it.
                        selectedAccountIds.remove(accountId);
                    } else {
                        selectedChildAccountViewHolder.checkBox.setChecked(true);
                        selectedAccountIds.add(accountId);
                    }

                    // Unticking the last row leaves selection mode. For example, tick a1 then
                    // untick it: the list is empty, the mode is off, and the avatars return after
                    // bindAdapter.
                    if (selectedAccountIds.size() == 0) {
                        selectionMode = false;
                    }
                } else {

                    // 打开详情
                    switch (status) {
                        // Pending accounts (code 2) open the audit screen. Any other status opens
                        // the edit-detail screen. Both pass the id under "account".
                        case 2:
                            Intent intent = new Intent(getActivity(), MyChildMerchantAuditActivity.class);
                            intent.putExtra("account", accountId);
                            startActivityForResult(intent, REQUEST_AUDIT);
                            break;
                        default:
                            Intent editIntent = new Intent(getActivity(), MyChildMerchantEditDetailActivity.class);
                            editIntent.putExtra("account", accountId);
                            startActivityForResult(editIntent, REQUEST_EDIT_DETAIL);
                            break;
                    }
                }

                // Redraws after every tap so check boxes, avatars and the delete button colour
                // follow the new state.
                bindAdapter();
            }
        });
    }

    /**
     * 列表请求的地址和参数
     */
    @Override
    protected AQUtil.RequestModel prepareParams() {
        // Page size is reset to 10 on every request. The status comes from the spinner, and from
        // is always 1.
        pageSize = 10;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("status", selectedStatus);
        params.put("from", 1);
        return new AQUtil.RequestModel(ApiUrls.CHILD_ACCOUNT_LIST_URL, params);
    }

    /**
     * 删除选中的子账号
     */
    public void deleteSelectedAccounts() {
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("tiket", AppContext.getInstance().getTicket());
        // The ids go as one JSON array string, for example ["a1","a2"].
        params.put("accountIdList", JSON.toJSONString(selectedAccountIds));

        aQuery.ajax(ApiUrls.CHILD_ACCOUNT_DELETE_URL, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                CallResponse callResponse = ResponseHandler.parseResponse(url, object, status);
                // Only a non-null parsed response with status 1 clears the selection, leaves
                // selection mode and refreshes. Otherwise the selection is kept.
                if (callResponse != null && callResponse.getStatus() == 1) {
                    selectionMode = false;
                    selectedAccountIds.clear();
                    onRefresh();
                }
            }
        });

    }

    /**
     * Maps the spinner pick to a status code and reloads the list.
     */
    class StatusSelectListener implements AdapterView.OnItemSelectedListener {


        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // ArrayAdapter returns the position as the item id, so id indexes statusList. Picking
            // "已通过" at position 2 sets selectedStatus to 3 and reloads.
            selectedStatus = statusList.get((int) id).getStatus();

            onRefresh();
        }

        /**
         * Keeps the previous filter when nothing is selected.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Row widgets found once in setView and reached later through the row's tag.
     */
    private class ChildAccountViewHolder extends ItemListAdapter.Holder {

        ImageView avatarView;
        TextView accountIdText;
        TextView accountNameText;
        CheckBox checkBox;
        TextView statusText;
    }
}
