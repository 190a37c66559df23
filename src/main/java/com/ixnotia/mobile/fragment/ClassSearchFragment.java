/*
 * Shows a list of class entries parsed from a JSON array passed in the fragment arguments, and
 * reports the tapped entry's id to a registered listener. initFindView parses the EXTRA_DATA
 * argument into productList and attaches the anonymous adapter only when parsing produced a list.
 * The adapter reads productList directly, so refreshAdapter redraws whatever that field currently
 * holds. setClassSelectListener must be called before any row is tapped, because onItemClick calls
 * the listener unconditionally.
 */
package com.ixnotia.mobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.model.ItemProductModel;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ClassSearchFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Argument key under which the caller passes the JSON array text that initFindView turns into
	 * rows.
	 */
	public static final String EXTRA_DATA = "extra_data";

	private AQuery aQuery;
	private LoadingDialog progressDialog;

	private String dataJson;
	private ClassSelectListener listener;
	
	private ListView listView;

	/**
	 * Replaced in initFindView by the parsed array; the adapter's getItems returns this field, so
	 * it follows the current reference rather than a copy.
	 */
	private List<ItemProductModel> productList = new ArrayList<ItemProductModel>();

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_cloud_product_search_class_list, null);
	}

	@Override
	protected void initFindView(View view) {
		super.initFindView(view);
		aQuery = new AQuery(getActivity());
		progressDialog = new LoadingDialog(getActivity());
		
		dataJson = getArguments().getString(EXTRA_DATA);
		
		// The argument text is parsed as an array of ItemProductModel; when this yields null, the
		// list view gets no adapter and no click listener.
		productList = JSON.parseArray(dataJson, ItemProductModel.class);
		
		if(productList != null){
			listView = (ListView) view.findViewById(R.id.listview);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}

	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh() {
	}

	@Override
	protected void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	// 适配器
	private ItemListAdapter<ItemProductModel> adapter = new ItemListAdapter<ItemProductModel>() {
		@Override
		protected List<ItemProductModel> getItems() {
			// Rows come straight from productList, so the row count and order match that list.
			return productList;
		}

		@Override
		protected View createView(int position, ViewGroup parent) {
			// Inflates a fresh row layout; createHolder then looks up the name TextView once so
			// bindView can fill it without another lookup.
			return getActivity().getLayoutInflater().inflate(R.layout.item_cloud_search_result_class_listview, null);
		}

		@Override
		protected ItemListAdapter.Holder createHolder(View view) {
			ClassViewHolder holder = new ClassViewHolder();
			
			holder.classNameText = (TextView) view.findViewById(R.id.tv_className);
			
			return holder;
		}

		@Override
		protected void bindView(View view, ItemListAdapter.Holder holder, ItemProductModel data) {
			ClassViewHolder viewHolder = (ClassViewHolder) holder;
			
			viewHolder.classNameText.setText(data.cName);
		}

	};
	
	class ClassViewHolder extends ItemListAdapter.Holder{
		
		TextView classNameText;

	}

	/**
	 * The position indexes productList directly because the adapter shows that list in order; cId
	 * is turned into text by concatenating it with an empty string.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 点击事件
		listener.onClassSelected(productList.get(position).cId + "");
	}

	/**
	 * Only notifies the list view; call it after productList changes so the rows are redrawn from
	 * it.
	 */
	public void refreshAdapter(){
		adapter.notifyDataSetChanged();
	}
	
	public void setClassSelectListener(ClassSelectListener listener){
		this.listener = listener;
	}
	
	/**
	 * Implemented by the host to receive the chosen class id as a string.
	 */
	public static interface ClassSelectListener{
		public void onClassSelected(String classId);
	}

}
