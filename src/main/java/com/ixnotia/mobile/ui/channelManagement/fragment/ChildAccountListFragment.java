/*
 * Paged list of child accounts, with a multi-select mode used for bulk deletion and screens for
 * creating and editing accounts. Each row's bind step reads the shared selection state (selectMode
 * and selectedIds) and installs fresh click handlers, which change that state and rebind every row
 * through notifyDataChanged. Deleting asks for confirmation first, then posts the selected IDs and
 * refreshes the list when the call succeeds. Creating an account is a two-step chain: the create
 * screen returns the new credentials, and those are passed on to a result screen.
 */
package com.ixnotia.mobile.ui.channelManagement.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter.Holder;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.channelManagement.MyChildMerchantEditDetailActivity;
import com.ixnotia.mobile.ui.channelManagement.MyChildMerchantNewActivity;
import com.ixnotia.mobile.ui.channelManagement.MyChildMerchantNewResultActivity;
import com.ixnotia.mobile.ui.channelManagement.dialog.CommonDialog;
import com.ixnotia.mobile.ui.channelManagement.model.ChildAccountListModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildAccountListFragment extends BaseListFragment<ChildAccountListModel> {
	private TextView deleteView;
	private TextView newView;
	/**
	 * Account IDs ticked in select mode; this list is what gets sent for deletion and what
	 * restores the checkbox state each time a row is rebound.
	 */
	private List<String> selectedIds=new ArrayList<String>();
	/**
	 * When true, rows show a checkbox in place of the avatar, and a tap toggles selection instead
	 * of opening the edit screen.
	 */
	private boolean selectMode=false;
	private static final int REQUEST_ADD=1;
	private static final int REQUEST_RESULT=2;
	private static final int REQUEST_EDIT=3;
	
	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup parent) {
		this.inflater=inflater;
		View view=inflater.inflate(R.layout.activity_ch_my_recommand_merchant, null, false);
		return view;
	}
	

	@Override
	protected void initFindView(View view) {
		super.initFindView(view);
		deleteView=(TextView) view.findViewById(R.id.txt_delete);
		newView=(TextView) view.findViewById(R.id.txt_new);
		deleteView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delete action does nothing unless at least one account is selected.
				if(selectedIds.size()>0){
					CommonDialog cDialog = new CommonDialog(getActivity(), "删除账号后，该员工将不能通过账号登录系统，确认是否要删除账号？", "");
					cDialog.setConfirmListener(new CommonDialog.ConfirmCallback() {
						
						@Override
						public void onConfirm(Object result) {
							Map<String, Object> request = new HashMap<String, Object>();
							request.put("tiket", AppContext.getInstance().getTicket());
							// The selected IDs are sent as a single JSON array string; for
							// example, selecting "a1" and "a2" gives ["a1","a2"].
							request.put("accountIdList", JSON.toJSONString(selectedIds));
							
							aQuery.ajax(ApiUrls.DELETE_CHILD_ACCOUNTS, request, String.class, new AjaxCallback<String>(){

								@Override
								public void callback(String url, String object,
										AjaxStatus status) {
									CallResponse response=ResponseHandler.parseResponse(url, object, status);
									// Only a status of 1 ends select mode and reloads; on any
									// other response, the selection and mode stay as they were, so
									// the user can try again.
									if(response!=null && response.getStatus()==1){
										selectMode=false;
										selectedIds.clear();
										onRefresh();
									}
								}
								
							});
						}
					});
					cDialog.showConfirmDialog();
				}
			}
		});
		
		newView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),MyChildMerchantNewActivity.class);
				startActivityForResult(intent, REQUEST_ADD);
			}
		});
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful create, the password, account ID and phone returned by the create
		// screen are forwarded to the result screen. The list itself is refreshed only when that
		// result screen returns.
		if(requestCode==REQUEST_ADD && resultCode==Activity.RESULT_OK){
			String password=data.getExtras().getString("password");
			String account=data.getExtras().getString("accountId");
			String phone=data.getExtras().getString("phone");
			Intent intent=new Intent(getActivity(), MyChildMerchantNewResultActivity.class);
			intent.putExtra("password", password);
			intent.putExtra("accountId", account);
			intent.putExtra("phone", phone);
			startActivityForResult(intent, REQUEST_RESULT);
		}else if(requestCode==REQUEST_EDIT && resultCode==Activity.RESULT_OK){
			Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
			this.onRefresh();
		}else if(requestCode==REQUEST_RESULT){
			this.onRefresh();
		}
	}


	@Override
	protected View getItemView(LayoutInflater inflater, ViewGroup parent,
			ChildAccountListModel t) {
		return inflater.inflate(R.layout.item_child_account_fragment, parent, false);
	}

	@Override
	protected Holder setView(View view) {
		ChildAccountViewHolder holder=new ChildAccountViewHolder();
		holder.avatar=(ImageView) view.findViewById(R.id.imageView);
		holder.accountIdView=(TextView) view.findViewById(R.id.txt_account_id);
		holder.accountNameView=(TextView) view.findViewById(R.id.txt_account_name);
		holder.checkBox=(CheckBox) view.findViewById(R.id.chkSelected);
		holder.statusView=(TextView) view.findViewById(R.id.txt_status);
		
		return holder;
	}

	@Override
	protected void fillItem(View view, final Holder holder, ChildAccountListModel t) {
		t.getStatus();
		final String accountId=t.getAccountId();
		// The holder is taken from the row's tag rather than from the holder parameter.
		ChildAccountViewHolder childAccountViewHolder=(ChildAccountViewHolder) view.getTag();
		
		aQuery.id(childAccountViewHolder.accountNameView).text(t.getAccountName());
		aQuery.id(childAccountViewHolder.accountIdView).text("账号"+t.getAccountId());
		aQuery.id(childAccountViewHolder.statusView).text("");
		

		
		if(selectMode){
			childAccountViewHolder.checkBox.setVisibility(View.VISIBLE);
			childAccountViewHolder.avatar.setVisibility(View.GONE);
		}else{
			childAccountViewHolder.checkBox.setVisibility(View.GONE);
			childAccountViewHolder.avatar.setVisibility(View.VISIBLE);
		}

		// Recycled rows may still carry an old tick, so the box is cleared first and then set
		// again only if this row's ID is in selectedIds.
		childAccountViewHolder.checkBox.setChecked(false);
		for(String selectId:selectedIds){
			if(selectId.equals(accountId)){
				childAccountViewHolder.checkBox.setChecked(true);
			}
		}
		
		// The delete text colour shows whether a deletion would do anything; it is reset on every
		// row bind, so it follows the current selection count.
		if(selectedIds.size()>0){
			deleteView.setTextColor(getResources().getColor(R.color.ixnotia_text_button_gray_blue));
		}else{
			deleteView.setTextColor(getResources().getColor(R.color.ixnotia_text_light_gray));
		}
		
		// a long press switches the list into multi-select mode
		view.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Entering select mode drops any earlier selection, so the list starts with
				// nothing ticked, and the delete text turns gray on the rebind.
				selectMode=true;
				selectedIds.clear();
				notifyDataChanged();
				return true;
			}
		});
		
		// A new listener is installed on every bind so that the captured accountId matches the
		// item this recycled row now shows.
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChildAccountViewHolder holder=(ChildAccountViewHolder) v.getTag();
				if(selectMode){
					if(holder.checkBox.isChecked()){
						holder.checkBox.setChecked(false);
						// List.remove(Object) removes the matching ID; an ID is only added when
						// its box was unchecked, so each ID appears at most once.
						selectedIds.remove(accountId);
					}else{
						holder.checkBox.setChecked(true);
						selectedIds.add(accountId);
					}
					// Unticking the last selected row leaves select mode on its own, so checkboxes
					// give way to avatars again.
					if(selectedIds.size()==0){
						selectMode=false;
					}
				}else{
					Intent intent=new Intent(getActivity(),MyChildMerchantEditDetailActivity.class);
					intent.putExtra("account", accountId);
					startActivityForResult(intent, REQUEST_EDIT);
				}
				// Rebinding every row applies the changed mode and the delete text colour across
				// the whole list.
				notifyDataChanged();
			}
		});
	}
	
	private class ChildAccountViewHolder extends Holder{
		ImageView avatar;
		TextView accountIdView;
		TextView statusView;
		TextView accountNameView;
		CheckBox checkBox;
	}
	
	@Override
	protected AQUtil.RequestModel getRequestModel() {
		// Requests ten items per page, starting from offset 0 with status -1.
		this.pageSize = 10;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("status",-1);
		map.put("from",0);
		String url = ApiUrls.CHILD_ACCOUNT_LIST;
		return new AQUtil.RequestModel(url, map);
	}

}
