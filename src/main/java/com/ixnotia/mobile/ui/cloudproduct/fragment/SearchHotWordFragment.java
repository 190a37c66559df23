/*
 * Shows hot-word suggestions for a search keyword in a list and opens a result screen when one is
 * tapped. A caller passes text to search, which posts it with the user's ticket to the hot-word
 * endpoint. On a success status the returned list replaces hotWords and the adapter is told to
 * redraw, reading that field through getItems. Each row is drawn either as plain text (type 0) or
 * as an image with category and info text. Arguments supply smallType, the origin in EXTRA_FROM
 * and, for the result screen, type_select.
 */
package com.ixnotia.mobile.ui.cloudproduct.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import com.ixnotia.mobile.ui.NewSearchMarketActivity;
import com.ixnotia.mobile.ui.cloudproduct.SearchResultActivity;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHotWordFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener
{
	private AQuery aQuery;

	private LoadingDialog loadingDialog;

	private ListView listView;

	/**
	 * Replaced, not refilled, by each successful search; a null result is swapped for an empty
	 * list so it stays non-null.
	 */
	private List<SearchHotWordModel> hotWords = new ArrayList<SearchHotWordModel>();

	/**
	 * Bitmap shown in the logo while a remote image loads; bindView relies on initData having
	 * assigned it.
	 */
	private BitmapDrawable placeholderDrawable;

	private String keyword;

	private String smallType;

	private String extraFrom;

	/**
	 * Argument key whose value "market" sends taps to the market search screen instead of the
	 * result screen.
	 */
	public static final String EXTRA_FROM = "extra_from";


	/**
	 * Reads hotWords fresh through getItems, so reassigning the field in search still reaches the
	 * list.
	 */
	private ItemListAdapter<SearchHotWordModel> adapter = new ItemListAdapter<SearchHotWordModel>()
	{
		@Override
		protected List<SearchHotWordModel> getItems()
		{
			return hotWords;
		}

		@Override
		protected View createView(final int position, ViewGroup parent)
		{
			return getActivity().getLayoutInflater().inflate(
					R.layout.item_search_hot_word, null);
		}

		@Override
		protected Holder createHolder(View view)
		{
			HotWordHolder holder = new HotWordHolder();
			holder.logo = (ImageView) view.findViewById(R.id.iv_logo);
			holder.titleText = (TextView) view.findViewById(R.id.tv_hot_word_title);
			holder.categoryText = (TextView) view.findViewById(R.id.tv_category_title);
			holder.infoText = (TextView) view.findViewById(R.id.tv_info);
			return holder;
		}

		@Override
		protected void bindView(View convertView, Holder viewHolder,
							final SearchHotWordModel model)
		{
			HotWordHolder holder = (HotWordHolder) viewHolder;
			// Type 0 rows show only the title text; any other type shows the logo, with the title
			// in the category slot plus the info line.
			if (model.type == 0) {//文字
				aQuery.id(holder.logo).gone();
				aQuery.id(holder.categoryText).invisible();
				aQuery.id(holder.infoText).invisible();
				aQuery.id(holder.titleText).visible();
				aQuery.id(holder.titleText).text(model.title);

			} else {
				// Loads model.url into the logo with memory and file caching, scaled to the avatar
				// size, showing the placeholder bitmap meanwhile, ic_product if loading fails, and
				// fading in.
				aQuery.id(holder.logo).image(model.url,
						true, true, getResources().getDimensionPixelSize(
								R.dimen.avatar_size), R.drawable.ic_product,
						placeholderDrawable.getBitmap(), AQuery.FADE_IN);
				aQuery.id(holder.logo).visible();
				aQuery.id(holder.categoryText).visible();
				aQuery.id(holder.infoText).visible();
				aQuery.id(holder.titleText).invisible();
				aQuery.id(holder.categoryText).text(model.title);
				//图片
			}

			// These texts are set for every row, but for type 0 they stay invisible.
			holder.categoryText.setText(model.title);
			holder.infoText.setText(model.info);

		}
	};

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_search_hot_word, null);
	}

	@Override
	protected void initFindView(View rootView) {
		super.initFindView(rootView);
		aQuery = new AQuery(getActivity());
		loadingDialog = new LoadingDialog(getActivity());
		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// The cast holds only while ic_product is a bitmap drawable.
		placeholderDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
		Bundle args = getArguments();
		// Needs non-null arguments; a missing smallType becomes an empty string, while a missing
		// EXTRA_FROM stays null.
		smallType = args.getString("smallType", "");
		extraFrom = args.getString(EXTRA_FROM);
	}

	public void search(String keyWord) {
		// Kept so a tap can pass the query that produced the list on to the result screen.
		this.keyword = keyWord;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tiket", AppContext.getInstance().getTicket());
		params.put("content", keyword);
		aQuery.ajax(ApiUrls.SEARCH_HOT_WORD, params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String content,
							AjaxStatus status) {
						CallResponse response = ResponseHandler.parseResponse(
								url, content, status);
						try {
							if (response != null) {
								// Only status 1 updates the list; a null response, any other
								// status or a thrown exception leaves the shown words as they
								// were, and exceptions are only printed.
								if (response.getStatus() == 1) {//success
									List<SearchHotWordModel> result = response.getResultList(SearchHotWordModel.class);
									hotWords.clear();
									hotWords = result;
									if (hotWords == null) {
										hotWords = new ArrayList<SearchHotWordModel>();
									}
									adapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefresh()
	{

	}

	@Override
	protected void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes straight into hotWords, the same list the adapter draws.
		SearchHotWordModel model = hotWords.get(position);
		// Literal first, so a null extraFrom falls to the else branch.
		if ("market".equals(extraFrom)) {
			Intent newSearchMarket = new Intent(getActivity(), NewSearchMarketActivity.class);
			newSearchMarket.putExtra("data", model.title);
			startActivity(newSearchMarket);
		} else {
			Intent intent = new Intent(getActivity(), SearchResultActivity.class);
			// type_select is read from the arguments at tap time, 0 when absent.
			intent.putExtra("type_select", getArguments().getInt("type_select", 0));
			intent.putExtra("data", model.title);
			intent.putExtra("search_content", keyword);
			startActivity(intent);
		}
	}

	class HotWordHolder extends ItemListAdapter.Holder
	{
		ImageView logo;
		TextView titleText;
		TextView categoryText;
		TextView infoText;
	}


}
