/*
 * Lists past search keywords for the host's current search type, and reruns a search when one is
 * tapped. The store depends on login: with no ticket, a CartStore keyed by the device ANDROID_ID
 * is used; with a ticket, a CartCountManager keyed by DisplayUtils.getUserKey() is used. Item taps
 * need SearchActivity as the host, because they write into its search box and call submitSearch.
 * The delete row clears both the store and the shown list.
 */
package com.ixnotia.mobile.fragment;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.BaseListAdapter;
import com.ixnotia.mobile.cart.CartCountManager;
import com.ixnotia.mobile.cart.CartStore;
import com.ixnotia.mobile.util.DisplayUtils;
import com.ixnotia.mobile.model.SearchHistory;
import com.ixnotia.mobile.ui.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class RecentlySearchFragment extends Fragment
        implements View.OnClickListener {
	private ListView historyList;
	private View footerView;
	protected static final int SEARCH_TYPE_1 = 1;
	protected static final int SEARCH_TYPE_2 = 2;
	LayoutInflater inflater;
	/**
	 * Only one of the two stores is created per load, depending on the ticket. Neither is reset to
	 * null afterward, so after a login change both can be set, and delete then clears both.
	 */
	CartStore deviceHistoryDao;
	CartCountManager userHistoryDao;
	/**
	 * loadHistory swaps this field for a new list. The adapter reads the field on each call, so
	 * the swap takes effect after notifyDataSetChanged.
	 */
	List<SearchHistory> historyItems = new ArrayList<SearchHistory>();
	BaseListAdapter<SearchHistory> historyAdapter = new BaseListAdapter<SearchHistory>() {
		@Override
		public int getCount() {
			return historyItems.size();
		}

		@Override
		public SearchHistory getItem(int position) {
			return historyItems.get(position);
		}

		@Override
		protected boolean useConvertView(ViewGroup parent) {
			return false;
		}

		@Override
		protected View newView(LayoutInflater inflater, int position,
				ViewGroup parent) {
			return inflater.inflate(R.layout.item_search_history, parent, false);
		}

		@Override
		protected BaseListAdapter.BaseViewHolder newView() {
			return new SearchHistoryViewHolder();
		}

		@Override
		protected void bindView(View view, BaseListAdapter.BaseViewHolder holder,
				SearchHistory item, int position) {
			SearchHistoryViewHolder vh = (SearchHistoryViewHolder) holder;

			// The text view is looked up again on every bind.
			vh.checkedTextView = (CheckedTextView) view
					.findViewById(R.id.txt_item_name);
			vh.checkedTextView.setBackgroundResource(R.drawable.bg_search_button);
			vh.checkedTextView.setText(item.getKeyword());

		}

	};

	TextView hintText;
	static class SearchHistoryViewHolder extends BaseListAdapter.BaseViewHolder {
		CheckedTextView checkedTextView;
	}
	/**
	 * Stores the type under "type" in the arguments. The list itself is filtered by the host's
	 * searchType.
	 */
	public static RecentlySearchFragment newInstance(int type) {
		RecentlySearchFragment fragment = new RecentlySearchFragment();

		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recently, container,
				false);
		this.inflater = LayoutInflater.from(getActivity());

		// An empty ticket means logged out, so device-keyed history is used.
		if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
			String userName = Settings.Secure.getString(getActivity()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			deviceHistoryDao = new CartStore(getActivity(), userName);
		} else {
			userHistoryDao = new CartCountManager(getActivity(),
					DisplayUtils.getUserKey());
		}

		historyList = (ListView) view.findViewById(R.id.list_myListView);
		footerView = View.inflate(getActivity(), R.layout.item_search_footer,
				null);
		// The footer is added before setAdapter, which older ListView versions require for
		// footers.
		historyList.addFooterView(footerView);
		hintText = (TextView) view.findViewById(R.id.tv10);
		
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_del);
		historyList.setAdapter(historyAdapter);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer sits at position getCount(). With 3 keywords at positions 0 to 2, a
				// tap on position 3 is ignored.
				if (position >= historyAdapter.getCount())
					return;
				SearchHistory history = historyAdapter.getItem(position);

				// 搜索框和搜索都在 SearchActivity 上
				SearchActivity activity = (SearchActivity)getActivity();
	
				String keyword = history.getKeyword();
				// The tapped keyword replaces the search box text and is selected before the
				// search is submitted.
				activity.searchInput.setText(keyword);
				activity.searchInput.selectAll();
				
				activity.submitSearch();				
			}
		});
		
		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Device history is deleted for every search type, while user history is deleted
				// only for the current one.
				if (deviceHistoryDao != null)
					deviceHistoryDao.deleteAll();
				if (userHistoryDao != null)
					userHistoryDao.deleteSearchHistoryByType(currentSearchType());
				historyItems.clear();
				historyAdapter.notifyDataSetChanged();
			}
		});
		loadHistory(currentSearchType(), null);
		return view;
	}

	@Override
	public void onClick(View v) {
	}

	public void loadHistory(int searchType, String scope) {
		// The store is rebuilt on every call, so a login or logout between loads switches to the
		// other store.
		if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
			String userName = Settings.Secure.getString(getActivity()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			deviceHistoryDao = new CartStore(getActivity(), userName);
			historyItems = deviceHistoryDao.query("search_type = ?",
					new String[] { searchType + "" });
		} else {
			userHistoryDao = new CartCountManager(getActivity(),
					DisplayUtils.getUserKey());
			historyItems = userHistoryDao.query("search_type = ?",
					new String[] { searchType + "" });
		}
		
		historyAdapter.notifyDataSetChanged();
	}

	private int currentSearchType() {
    	
		// Returns 0 when the host is not a SearchActivity.
		if (getActivity() instanceof SearchActivity) {
			return ((SearchActivity)(getActivity())).searchType;		
		}
		
		return 0;
	}
}
