/*
 * Lets the user narrow a market list passed in as JSON and pick one. initData3 parses the list
 * into allMarkets and copies it into shownMarkets. Each accepted edit of the search box runs
 * filterMarkets, which rebuilds shownMarkets and notifies the adapter, whose notifyDataSetChanged
 * switches between the list and the no-data view. Tapping a row returns that MarketModel as the
 * result under "data" and closes the screen.
 */
package com.ixnotia.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.MarketModel;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMarketActivity extends BaseAQActivity implements ListView.OnItemClickListener {
    // Views ---------------------------------------------------------------------------------------

    private EditText searchEdit;
    private TextView cancelView;
    private ListView listView;
    // Datas ---------------------------------------------------------------------------------------

    private LayoutInflater inflater;
    /**
     * Text of the search box as it was just before the current edit; afterTextChanged writes it
     * back when the edit is rejected.
     */
    private String lastText;
    /**
     * Rows the adapter shows, a filtered subset of allMarkets; it is cleared and refilled in place
     * because the adapter reads this same list object through getItems.
     */
    private List<MarketModel> shownMarkets = new ArrayList<>();
    /**
     * Full list parsed from EXTRA_DATA; it stays empty when no data arrives, so the no-data view
     * is shown.
     */
    private List<MarketModel> allMarkets = new ArrayList<>();

    /**
     * Key of the JSON array of MarketModel that this screen reads; SelectMarketActivity writes it
     * under the same literal "extra_data".
     */
    public static final String EXTRA_DATA = "extra_data";

    private class MarketViewHolder extends ItemListAdapter.Holder {
        TextView nameView;
        ImageView photoView;
    }

    private TextView noDataView;
    private ItemListAdapter<MarketModel> adapter = new ItemListAdapter<MarketModel>() {
        @Override
        protected List<MarketModel> getItems() {
            return shownMarkets;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            return inflater.inflate(R.layout.item_search_market, null);
        }

        @Override
        protected Holder createHolder(View convertView) {
            MarketViewHolder holder = new MarketViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_market_name);
            holder.photoView = (ImageView) convertView.findViewById(R.id.iv_market_photo);
            return holder;
        }

        @Override
        protected void bindView(View convertView, Holder holder, MarketModel item) {
            MarketViewHolder viewHolder = (MarketViewHolder) holder;
            viewHolder.nameView.setText(item.getMarketName());
            // A bitmap already in AQuery's memory cache is set at once. Otherwise the photo URL is
            // loaded with memory and file caching, with the placeholder bitmap shown meanwhile, a
            // fade-in only for network loads, and ic_product as fallback. placeholderDrawable must
            // be set by initData3 before the first bind.
            Bitmap cachedImage = aQuery.getCachedImage(item.getMarketPhoto());
            if (cachedImage != null) {
                aQuery.id(viewHolder.photoView).image(cachedImage, 1.0f);
            } else {
                aQuery.id(viewHolder.photoView).image(item.getMarketPhoto(), true, true, 0, R.drawable.ic_product,
                        placeholderDrawable.getBitmap(), AQuery.FADE_IN_NETWORK, 1.0f);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Runs before the base notify so that an empty result hides the list and shows
            // noDataView; both views must be assigned in initViews before the first call.
            if (shownMarkets == null || shownMarkets.size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            super.notifyDataSetChanged();
        }
    };

    private BitmapDrawable placeholderDrawable;
    // Override ------------------------------------------------------------------------------------

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_search_market);
    }

    @Override
    protected void initViews() {
        super.initViews();
        inflater = getLayoutInflater();

        // 监听输入的文本内容变化，如果符合正则表达式，则允许，否则恢复之前的合法的文本内容
        searchEdit = (EditText) findViewById(R.id.edit_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Stored as a String copy because s is the live buffer that is about to change.
                lastText = "" + s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Allows only empty text, or 1 to 18 characters that are CJK ideographs, ASCII
                // letters or digits. For example "abc1" passes, "ab c" is rejected because of the
                // space, and a 19th character is also rejected.
                String regex = "^([\u4e00-\u9fa5a-zA-Z0-9]{1,18})?";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(s.toString());
                boolean matches = matcher.matches();
                if (!matches) {
                    // Restoring the text re-enters this watcher. The restored text matches, so
                    // that nested pass does the filtering, and the caret is then moved to the end.
                    searchEdit.setText(lastText);
                    searchEdit.setSelection(searchEdit.getText().length());
                } else {
                    String realText = searchEdit.getText().toString();
                    // Empty text passes the regex, so clearing the box runs the filter with "" and
                    // shows every market.
                    filterMarkets(realText);
                }
            }
        });

        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        noDataView = (TextView) findViewById(R.id.tv_no_data);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected void initData3() {
        super.initData3();
        placeholderDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);

        Intent intent = getIntent();
        if (intent != null) {
            String data = intent.getStringExtra(EXTRA_DATA);
            if (!TextUtils.isEmpty(data)) {
                // Replaces allMarkets with the parsed list; shownMarkets keeps its own list object
                // and receives a copy of the entries.
                allMarkets = JSON.parseArray(data, MarketModel.class);
                shownMarkets.clear();
                shownMarkets.addAll(allMarkets);
            }
        }
        // The adapter is attached only here, after the data and the placeholder exist.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps each market whose name contains name as a case-sensitive substring, in the original
     * order. For example, "Fruit" keeps "East Fruit Market" but not "fruit hall".
     */
    private void filterMarkets(String name) {
        shownMarkets.clear();
        for (int i = 0; i < allMarkets.size(); i++) {
            if (allMarkets.get(i).getMarketName().contains(name)) {
                shownMarkets.add(allMarkets.get(i));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes shownMarkets, which holds exactly the rows on screen after the last
        // filter.
        MarketModel item = shownMarkets.get(position);
        Intent intent = new Intent();
        intent.putExtra("data", item);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
