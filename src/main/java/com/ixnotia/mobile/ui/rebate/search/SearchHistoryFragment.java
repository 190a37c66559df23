/*
 * Shows the saved customer-search keywords, newest first, below the search box of
 * SearchMyCustomerActivity. The list is read from JsonPreferences under HISTORY_KEY when the view
 * is created. Tapping an entry moves it to the top, saves the list and returns it through the
 * host's returnKeyword. The clear button empties and saves the list and hides both views.
 * HistoryAdapter reads the same historyKeywords list that these handlers edit.
 */
package com.ixnotia.mobile.ui.rebate.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.rebate.SearchMyCustomerActivity;
import com.ixnotia.mobile.utils.JsonPreferences;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryFragment extends Fragment {
    public static final String HISTORY_KEY = "data_search_customer_history";

    private View rootView;
    private ListView historyList;
    private TextView clearButton;
    /**
     * Kept from onCreateView so the adapter can inflate rows.
     */
    private LayoutInflater inflater;

    /**
     * Replaced by whatever loadHistory reads, which may be null.
     */
    private List<String> historyKeywords = new ArrayList<>();

    private HistoryAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_search_history, container, false);
        historyList = (ListView) rootView.findViewById(R.id.lv_list);
        clearButton = (TextView) rootView.findViewById(R.id.tv_clear);
        loadHistory();
        return rootView;
    }

    private void loadHistory() {
        historyKeywords = JsonPreferences.getList(getActivity(), HISTORY_KEY, String.class);
        // With no saved history, the list and clear button are hidden and no adapter or listeners
        // are set.
        if (historyKeywords == null || historyKeywords.size() == 0) {
            historyList.setVisibility(View.GONE);
            clearButton.setVisibility(View.GONE);
        } else {
            adapter = new HistoryAdapter();
            historyList.setAdapter(adapter);
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Acts only when hosted by the search screen, since returnKeyword belongs to
                    // it.
                    if (getActivity() instanceof  SearchMyCustomerActivity) {
                        // move the chosen keyword to the top of the history
                        historyKeywords.add(0, historyKeywords.get(position));
                        // After the insert, the tapped entry has moved one place down: with [a, b,
                        // c] and c tapped, the list becomes [c, a, b, c], and removing index 3
                        // leaves [c, a, b].
                        historyKeywords.remove(position + 1);
                        JsonPreferences.putObject(getActivity(), HISTORY_KEY, historyKeywords);
                        ((SearchMyCustomerActivity) getActivity()).returnKeyword(historyKeywords.get(0));
                    }
                }
            });
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyKeywords.clear();
                    JsonPreferences.putObject(getActivity(), HISTORY_KEY, historyKeywords);
                    // The adapter reads the same list object that was just cleared, so the refresh
                    // shows no rows.
                    adapter.notifyDataSetChanged();
                    historyList.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                }
            });
        }
    }

    class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Guards against a null list read from preferences.
            return historyKeywords == null ? 0 : historyKeywords.size();
        }

        @Override
        public Object getItem(int position) {
            return historyKeywords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryHolder holder;
            // Rows are reused: a view is inflated only when none is offered, and its holder is
            // kept as the view's tag.
            if (convertView == null) {
                holder = new HistoryHolder();
                convertView = inflater.inflate(R.layout.item_search_customer_history, null);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (HistoryHolder) convertView.getTag();
            }
            holder.textView.setText(historyKeywords.get(position));
            return convertView;
        }
    }

    class HistoryHolder {
        TextView textView;
    }
}
