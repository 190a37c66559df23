/*
 * Shows hot-word suggestions for a search string and opens the store search result screen when one
 * is tapped. searchHotWords sends the content and the ticket to the hot-word API through AQuery.
 * On a status of 1 it replaces hotWords and notifies the adapter, which reads hotWords through
 * getItems. Type 0 rows show only a title; other rows show a logo loaded from the item URL, with
 * category and info text. aQuery is created in initFindView and defaultDrawable in initData, so
 * both must run before a search or a logo row binds.
 */
package com.ixnotia.mobile.ui.store.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.SearchHotWordModel;
import com.ixnotia.mobile.ui.store.StoreSearchResultActivity;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHotWordFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Fallback logo bitmap set in initData; bindView calls getBitmap on it for every non-zero type
	 * row.
	 */
	private BitmapDrawable defaultDrawable;

	private AQuery aQuery;
	
	private LoadingDialog loadingDialog;

	private ListView listView;
	
	/**
	 * Last string passed to searchHotWords, forwarded on item click; null until the first search.
	 */
	private String searchContent;

	/**
	 * Replaced with a new list on a successful response, so the adapter must reach it through
	 * getItems rather than keep its own reference.
	 */
	private List<SearchHotWordModel> hotWords = new ArrayList<SearchHotWordModel>();
	
	/**
	 * Holds the four row views looked up in createHolder so bindView can reach them directly.
	 */
	class HotWordViewHolder extends ItemListAdapter.Holder {
		ImageView logoImage;
		TextView titleText;
		TextView categoryText;
		TextView infoText;
	}
	
	/**
	 * getItems returns the current hotWords field, so after a reassignment notifyDataSetChanged
	 * shows the new list.
	 */
	private ItemListAdapter<SearchHotWordModel> hotWordAdapter = new ItemListAdapter<SearchHotWordModel>() {

		@Override
		protected List<SearchHotWordModel> getItems() {
			return hotWords;
		}

		@Override
		protected View createView(int position, ViewGroup parent) {
			return getActivity().getLayoutInflater().inflate(R.layout.item_search_hot_word, null);
		}

		@Override
		protected Holder createHolder(View view) {
			HotWordViewHolder holder = new HotWordViewHolder();
			holder.logoImage = (ImageView) view.findViewById(R.id.iv_logo);
			holder.titleText = (TextView) view.findViewById(R.id.tv_hot_word_title);
			holder.categoryText = (TextView) view.findViewById(R.id.tv_category_title);
			holder.infoText  = (TextView) view.findViewById(R.id.tv_info);
			return holder;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void bindView(View view, Holder holder,
				SearchHotWordModel item) {
			HotWordViewHolder viewHolder = (HotWordViewHolder)holder;
			// Type 0 is a plain keyword row: the logo is gone and takes no space, while category
			// and info are invisible and keep theirs.
			if (item.type == 0) {
				aQuery.id(viewHolder.logoImage).gone();
				aQuery.id(viewHolder.categoryText).invisible();
				aQuery.id(viewHolder.infoText).invisible();
				aQuery.id(viewHolder.titleText).visible();
				aQuery.id(viewHolder.titleText).text(item.title);
			} else {
				// AQuery loads the logo with memory and file cache on, scaled to avatar_size
				// pixels wide, with ic_product as fallback and the default bitmap as preset,
				// fading in only when fetched over the network.
				aQuery.id(viewHolder.logoImage)
						.image(item.url,
								true,
								true,
								getResources().getDimensionPixelSize(
										R.dimen.avatar_size), R.drawable.ic_product,
								defaultDrawable.getBitmap(), AQuery.FADE_IN_NETWORK);
				
				aQuery.id(viewHolder.logoImage).visible();
				aQuery.id(viewHolder.categoryText).visible();
				aQuery.id(viewHolder.infoText).visible();
				aQuery.id(viewHolder.titleText).invisible();
				aQuery.id(viewHolder.categoryText).text(item.title);
			}
			// Runs for every type, so type 0 rows still carry category and info text in their
			// hidden views.
			viewHolder.categoryText.setText(item.title);
			viewHolder.infoText.setText(item.info);
		}

	};

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_search_hot_word, null);
	}

	@Override
	protected void initFindView(View view) {
		super.initFindView(view);

		aQuery = new AQuery(getActivity());
		loadingDialog = new LoadingDialog(getActivity());

		listView = (ListView) view.findViewById(R.id.listview);
		// The list starts empty and stays blank until a search succeeds.
		listView.setAdapter(hotWordAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();

		// The cast needs ic_product to be a bitmap drawable; any other drawable type throws
		// ClassCastException here.
		defaultDrawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_product);
	}

	/**
	 * Asynchronous: returns at once, and the list changes only when the AQuery callback runs.
	 */
	public void searchHotWords(String content) {
		searchContent = content;
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("tiket", AppContext.getInstance().getTicket());
		params.put("content", content);

		aQuery.ajax(ApiUrls.SEARCH_HOT_WORD, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String json,
							AjaxStatus status) {
						CallResponse callResponse = ResponseHandler
								.parseResponse(url, json, status);

						// A null parse result leaves the current list and view unchanged.
						if (callResponse != null) {
							try {
								// Any status other than 1 keeps the previous hot words on screen.
								if (callResponse.getStatus() == 1) {
									hotWords.clear();
									hotWords = callResponse.getResultList(SearchHotWordModel.class);
									// A missing result list becomes an empty list, so getItems and
									// onItemClick never see null.
									if (hotWords == null) {
										hotWords = new ArrayList<SearchHotWordModel>();
									}
									
									hotWordAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
								hotWordAdapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes hotWords directly, and the chosen title goes out as "data".
		SearchHotWordModel hotWord = hotWords.get(position);
		Intent intent = new Intent(getActivity(), StoreSearchResultActivity.class);
		// type_select defaults to 0 when the arguments lack it.
		intent.putExtra("type_select", getArguments().getInt("type_select", 0));
		intent.putExtra("data", hotWord.title);
		intent.putExtra("weishop", getArguments().getString("weishop"));
		intent.putExtra("search_content", searchContent);
		startActivity(intent);
	}

}
