/*
 * Popup listing market names inflated from widgit_listview; tapping a row hands the matching
 * MarketModel to the listener passed to the constructor.
 */
package com.ixnotia.mobile.widget.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.MarketModel;

import java.util.ArrayList;

public class MarketPickerWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private Context context;
    private OnMarketSelectListener listener;
    private ArrayList<MarketModel> markets;

    public MarketPickerWindow(Context ctx, ArrayList<MarketModel> markets, OnMarketSelectListener listener) {
        context = ctx;
        this.markets = markets;
        this.listener = listener;
        // Builds the content right away, so markets must be non-null at construction.
        populateList();
    }


    public void populateList() {
        View view = LayoutInflater.from(context).inflate(R.layout.widgit_listview, null);
        setContentView(view);
        ListView listView = (ListView) view.findViewById(R.id.ll_content);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_expandable_list_item_1);
        // Names go into the adapter in list order, so a row's position is also its index in
        // markets.
        for (MarketModel market : markets) {
            adapter.add(market.getMarketName());
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The listener is called without a null check, so it is required. The window stays open
        // after a pick unless the listener dismisses it.
        listener.onMarketSelected(markets.get(position));
    }

    public interface OnMarketSelectListener {
        void onMarketSelected(MarketModel market);
    }
}
