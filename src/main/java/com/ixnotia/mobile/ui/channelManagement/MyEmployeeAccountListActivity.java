/*
 * Lists the merchant's employee sub-accounts in a paged list and lets the user create, open and
 * delete them. Tapping a row opens the detail screen, and "new" opens the create form. When the
 * form returns, the result screen is opened with the new credentials, and the list is refreshed
 * once the user comes back from it. A long press enters edit mode, where rows show checkboxes and
 * taps add or remove account ids in selectedAccountIds. Every state change calls bindAdapter, so
 * bindItemView redraws each row, its checkbox and the delete button's colour from editMode and
 * that list.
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

/**
 * 我的员工帐号
 */
public class MyEmployeeAccountListActivity extends BaseListActivity<ChildAccountListModel> {
    /**
     * The request codes tell onActivityResult which child screen returned, so that the create,
     * result and detail screens can each be handled differently.
     */
    private static final int REQUEST_CREATE_ACCOUNT = 1;
    private static final int REQUEST_ACCOUNT_RESULT = 2;

    private static final int REQUEST_ACCOUNT_DETAIL = 3;

    private TextView txtDelete, txtNew;

    /**
     * Holds the account ids checked in edit mode. Rows read it on every bind, and the delete
     * request sends it as a JSON array.
     */
    private List<String> selectedAccountIds = new ArrayList<>();

    @Override
    protected void initViews() {
        super.initViews();

        txtDelete = (TextView) findViewById(R.id.txt_delete);
        txtNew = (TextView) findViewById(R.id.txt_new);
        txtNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyEmployeeAccountListActivity.this, MyEmployeeAccountNewActivity.class);
                startActivityForResult(intent, REQUEST_CREATE_ACCOUNT);
            }
        });

        txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the delete tap does nothing; bindItemView greys the
                // button out to show this.
                if (selectedAccountIds.size() > 0) {
                    CommonDialog cd = new CommonDialog(MyEmployeeAccountListActivity.this, "删除账号后，该员工将不能通过账号登录系统，确认是否要删除账号？", "");
                    cd.setConfirmListener(new CommonDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm(Object obj) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("tiket", AppContext.getInstance().getTicket());
                            // The ticket goes under the key "tiket", and the ids are sent as one
                            // JSON string, for example ["a1","a2"].
                            params.put("accountIdList", JSON.toJSONString(selectedAccountIds));

                            aQuery.ajax(ApiUrls.deleteChildAccounts, params, String.class, new AjaxCallback<String>() {
                                @Override
                                public void callback(String url, String object, AjaxStatus status) {
                                    // The status is not checked before the reset below: after any
                                    // response, edit mode is left, the selection is cleared and
                                    // the list is reloaded.
                                    ResponseHandler.parseResponse(url, object, status);
                                    editMode = false;
                                    selectedAccountIds.clear();
                                    onRefresh();
                                }
                            });
                        }
                    });

                    cd.showConfirmDialog();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The create form returns RESULT_OK with password, accountId and phone extras, and these
        // are forwarded unchanged to the result screen.
        if (requestCode == REQUEST_CREATE_ACCOUNT && resultCode == RESULT_OK) {
            String pwd = data.getExtras().getString("password");
            String accountId = data.getExtras().getString("accountId");
            String phone = data.getExtras().getString("phone");
            Intent intent = new Intent(MyEmployeeAccountListActivity.this, MyEmployeeAccountNewResultActivity.class);
            intent.putExtra("password", pwd);
            intent.putExtra("accountId", accountId);
            intent.putExtra("phone", phone);
            startActivityForResult(intent, REQUEST_ACCOUNT_RESULT);
        } else if ((requestCode == REQUEST_ACCOUNT_DETAIL && resultCode == RESULT_OK) || requestCode == REQUEST_ACCOUNT_RESULT) {
            onRefresh();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Keeps the inflater on the inherited field before inflating the page layout.
        this.inflater = inflater;
        return inflater.inflate(R.layout.activity_ch_my_recommand_merchant, container, false);
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup container, ChildAccountListModel d) {
        return inflater.inflate(R.layout.item_child_account_fragment, container, false);
    }

    @Override
    protected ItemListAdapter.Holder createViewHolder(View v) {
        ItemHolder holder = new ItemHolder();

        holder.imageView = (ImageView) v.findViewById(R.id.imageView);
        holder.accountIdText = (TextView) v.findViewById(R.id.txt_account_id);
        holder.accountNameText = (TextView) v.findViewById(R.id.txt_account_name);
        holder.checkBox = (CheckBox) v.findViewById(R.id.chkSelected);
        holder.statusText = (TextView) v.findViewById(R.id.txt_status);

        return holder;
    }

    /**
     * Switches rows between checkbox and image. A long press turns it on; deselecting the last row
     * or finishing a delete turns it off.
     */
    private boolean editMode = false;

    @Override
    protected void bindItemView(final View v, ItemListAdapter.Holder dataHolder, final ChildAccountListModel d) {
        final String accountId = d.getAccountId();
        ItemHolder holder = (ItemHolder) v.getTag();
        aQuery.id(holder.accountNameText).text(d.getDepartment() + "：" + d.getAccountName());
        aQuery.id(holder.accountIdText).text("账号" + d.getAccountId());
        aQuery.id(holder.statusText).text("");

        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
        }

        // Row views can be reused, so the checkbox is reset first and then ticked only if this
        // row's id is in the selection. For example, with selection ["a2"], row a1 is unticked and
        // row a2 is ticked.
        holder.checkBox.setChecked(false);
        for (String id : selectedAccountIds) {
            if (id.equals(accountId)) {
                holder.checkBox.setChecked(true);
            }
        }

        // Because every bind sets the delete button's colour, it follows the selection size after
        // each bindAdapter call.
        if (selectedAccountIds.size() > 0) {
            txtDelete.setTextColor(getResources().getColor(R.color.ixnotia_text_button_gray_blue));
        } else {
            txtDelete.setTextColor(getResources().getColor(R.color.ixnotia_text_light_gray));
        }

        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Starting edit mode drops any earlier selection and redraws all rows so that
                // every checkbox appears unticked.
                editMode = true;
                selectedAccountIds.clear();
                bindAdapter();
                return true;
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemHolder itemHolder = (ItemHolder) v.getTag();
                if (editMode) {
                    // The checkbox state decides whether the id is removed or added. remove takes
                    // out one matching id.
                    if (itemHolder.checkBox.isChecked()) {
                        itemHolder.checkBox.setChecked(false);
                        selectedAccountIds.remove(accountId);
                    } else {
                        itemHolder.checkBox.setChecked(true);
                        selectedAccountIds.add(accountId);
                    }
                    // Unticking the last row leaves edit mode. For example, tick a1 and a2, then
                    // untick both: the size reaches 0 and the rows go back to images.
                    if (selectedAccountIds.size() == 0) {
                        selectedAccountIds.clear();
                        editMode = false;
                    }
                } else {
                    // Outside edit mode, a tap opens the detail screen for this account. Its
                    // RESULT_OK return refreshes the list.
                    Intent intent = new Intent(MyEmployeeAccountListActivity.this, MyEmployeeAccountDetailActivity.class);
                    intent.putExtra("accountId", accountId);
                    startActivityForResult(intent, REQUEST_ACCOUNT_DETAIL);
                }
                // Redraws every row so the checkboxes, image visibility and delete colour match
                // the new state.
                bindAdapter();
            }
        });
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // Sets the page size to 10 before handing the base class the list endpoint.
        pageSize = 10;
        return new AQUtil.RequestInfo(ApiUrls.childAccountList);
    }

    /**
     * Caches a row's views. bindItemView and the click handler read it back from the row's tag.
     */
    private class ItemHolder extends ItemListAdapter.Holder {
        ImageView imageView;
        TextView accountIdText;
        TextView accountNameText;
        CheckBox checkBox;
        TextView statusText;
    }
}
