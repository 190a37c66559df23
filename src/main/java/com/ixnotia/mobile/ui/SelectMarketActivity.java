/*
 * Lists the markets of one area and returns the one picked. initData3 reads the area path
 * (province, city, optional district) from EXTRA_MARKET and requests the market list as a single
 * page; the request callback fills markets, which the adapter shows. A row tap returns the
 * MarketModel under "data". The toolbar search opens SearchMarketActivity with the list as JSON
 * and passes its OK result straight back, and the footer opens AddNewMarketActivity. Broadcasts
 * either close the screen or rerun initData3 to reload.
 */
package com.ixnotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.model.MarketModel;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.ui.myinformation.AddNewMarketActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectMarketActivity extends BaseAQActivity implements ListView.OnItemClickListener {
    // Datas ---------------------------------------------------------------------------------------

    private LayoutInflater inflater;
    /**
     * Backing list of the adapter; it is replaced in place on a non-empty response so the adapter
     * keeps the same object.
     */
    private List<MarketModel> markets = new ArrayList<>();
    /**
     * Area path from the caller: index 0 is the province, 1 the city, and 2 the district when
     * present.
     */
    private ArrayList<AllAddressModel> areaCodes;

    public static final String EXTRA_MARKET = "extra_market";
    /**
     * Request code for SearchMarketActivity, matched in onActivityResult.
     */
    private static final int REQUEST_SELECT_MARKET = 1;
    // Views ---------------------------------------------------------------------------------------

    private ListView listView;
    private LoadingDialog loadingDialog;

    private class MarketNameHolder extends ItemListAdapter.Holder {
        TextView nameView;
    }

    private ItemListAdapter<MarketModel> adapter = new ItemListAdapter<MarketModel>() {
        @Override
        protected List<MarketModel> getItems() {
            return markets;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            return inflater.inflate(R.layout.item_my_address, null);
        }

        @Override
        protected Holder createHolder(View convertView) {
            MarketNameHolder holder = new MarketNameHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_add_name);
            return holder;
        }

        @Override
        protected void bindView(View convertView, Holder holder, MarketModel item) {
            MarketNameHolder mHolder = (MarketNameHolder) holder;
            mHolder.nameView.setText(item.getMarketName());
        }
    };

    // Override ------------------------------------------------------------------------------------

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_select_market);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The two action strings that onBroadcastReceived compares against.
        registerAction("action_select_new_market");
        registerAction("action_select_market_list");

        inflater = getLayoutInflater();
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        // Footer holding the add-market entry; the area path is forwarded with it.
        View allMarketView = inflater.inflate(R.layout.item_select_market_footer, null);
        ((TextView) allMarketView.findViewById(R.id.tv_add_market)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectMarketActivity.this, AddNewMarketActivity.class);
                intent.putExtra("data", areaCodes);
                startActivity(intent);
            }
        });
        // Added as not selectable, so only market rows reach onItemClick and position stays inside
        // markets.
        listView.addFooterView(allMarketView, null, false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.menu_select_market);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menu) {
                    int id = menu.getItemId();
                    if (id == R.id.action_search_market) {
                        Intent intent = new Intent(SelectMarketActivity.this, SearchMarketActivity.class);
                        // The current markets are passed as JSON under the key that
                        // SearchMarketActivity reads as EXTRA_DATA.
                        String data = JSON.toJSONString(markets);
                        intent.putExtra("extra_data", data);
                        startActivityForResult(intent, REQUEST_SELECT_MARKET);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        // Null until initData3 creates the dialog.
        return loadingDialog;
    }

    @Override
    protected void initData3() {
        super.initData3();
        // Created before the request below so that it exists as the progress view.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在获取地区市场数据...请稍候...");

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(SelectMarketActivity.EXTRA_MARKET)) {
                areaCodes = (ArrayList<AllAddressModel>) intent.getSerializableExtra(EXTRA_MARKET);
            }
        }

        if (areaCodes != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("tiket", AppContext.getInstance().getTicket());
            // At least two area entries are needed here. A third entry sets district; otherwise
            // district is sent as 0.
            params.put("province", areaCodes.get(0).getCode());
            params.put("city", areaCodes.get(1).getCode());
            if (areaCodes.size() >= 3) {
                params.put("district", areaCodes.get(2).getCode());
            } else {
                params.put("district", 0);
            }
            // One page of up to 1000 markets, so the area's list is requested in a single
            // response.
            params.put("pageindex", 1);
            params.put("pagesize", 1000);
            AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.MARKET_LIST, params);
            AQUtil.requestList(aQuery, requestModel, MarketModel.class, new AQUtil.ListCallback<MarketModel>() {
                @Override
                public void onSuccess(List<MarketModel> models, PagingInfo pagingInfo) {
                    // A null or empty response leaves the current list and view unchanged.
                    if (models != null && models.size() != 0) {
                        markets.clear();
                        markets.addAll(models);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    Toast.makeText(SelectMarketActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
            // Set right after the request is started; the callback may run later and then notifies
            // this adapter. Without area data, no adapter is attached.
            listView.setAdapter(adapter);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pick made in SearchMarketActivity is forwarded unchanged as this screen's result, so
        // the caller gets the same "data" extra either way.
        if (requestCode == REQUEST_SELECT_MARKET && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MarketModel item = markets.get(position);
        Intent intent = new Intent();
        intent.putExtra("data", item);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        // Reloading reruns all of initData3, which creates a new dialog, sends a new request and
        // sets the adapter again.
        if (intent.getAction().equals("action_select_new_market")) {//选择新的市场
            finish();
        } else if (intent.getAction().equals("action_select_market_list")) {//刷新可选市场列表
            initData3();
        }
    }
}
