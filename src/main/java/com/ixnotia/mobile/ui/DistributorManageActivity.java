/*
 * Lists the distributors below the current shop and lets the user call one. loadData posts the
 * ticket with cate "lower" and an empty content to DOWNSTREAM_LIST; on status 1 the spList array
 * inside the result JSON replaces the contents of the distributors list and the adapter is
 * refreshed. DistributorAdapter reads that list and the activity's inflater, and
 * DistributorItemClickListener maps a tapped row back to the list to open the dialer.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.BaseListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.Distributor;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DistributorManageActivity extends BaseActivity {

    protected ListView listView;
    protected LayoutInflater inflater;

    /**
     * Shared with the adapter, which reads it through getItems; its contents are replaced in
     * place, never the list itself.
     */
    protected List<Distributor> distributors = new ArrayList<Distributor>();
    /**
     * Built during field initialisation; it only keeps the activity and reads the list and
     * inflater later, when rows are drawn.
     */
    protected BaseListAdapter<Distributor> adapter = new DistributorAdapter(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for the adapter's createItemView.
        inflater = getLayoutInflater();
        listView = (ListView) findViewById(R.id.lv_distributor);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DistributorItemClickListener(this));
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_distributor_manage);
    }

    @Override
    protected void loadData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("cate", "lower");
        params.put("content", "");
        new AQuery(this).ajax(ApiUrls.DOWNSTREAM_LIST, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                CallResponse response = ResponseHandler.parseResponse(url, object, status);
                // Any other status or a null response leaves the current list as it is.
                if (response != null && response.getStatus() == 1) {
                    distributors.clear();
                    // The result string is parsed as an object, then its spList field as an array
                    // of Distributor.
                    distributors.addAll(JSON.parseArray(JSON.parseObject(response.getResult()).getString("spList"), Distributor.class));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    static class DistributorViewHolder extends BaseListAdapter.BaseViewHolder {
        ImageView logoImage;
        TextView nameText;
        TextView phoneText;
        TextView addressText;
        TextView countText;
    }



    /**
     * 分销商列表：头像、名称、电话、地址、分销数量
     */
    static class DistributorAdapter extends BaseListAdapter<Distributor> {
        private final DistributorManageActivity activity;

        DistributorAdapter(DistributorManageActivity activity) {
            this.activity = activity;
        }

        @Override
        protected List<Distributor> getItems() {
            return activity.distributors;
        }

        @Override
        protected View createItemView(int position, ViewGroup parent) {
            return activity.inflater.inflate(R.layout.item_distributor, parent, false);
        }

        @Override
        protected BaseViewHolder createViewHolder(View view) {
            DistributorViewHolder holder = new DistributorViewHolder();
            holder.logoImage = (ImageView) view.findViewById(R.id.iv_logo);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.phoneText = (TextView) view.findViewById(R.id.tv_phone);
            holder.addressText = (TextView) view.findViewById(R.id.tv_address);
            holder.countText = (TextView) view.findViewById(R.id.tv_count);
            return holder;
        }

        @Override
        protected void bindView(View view, BaseViewHolder viewHolder, Distributor item, int position) {
            DistributorViewHolder holder = (DistributorViewHolder) viewHolder;
            // Loads the logo with memory and file caching, no target width and ic_shop as
            // fallback.
            new AQuery(activity).id(holder.logoImage).image(item.getLogo(), true, true, 0, R.drawable.ic_shop);
            holder.nameText.setText(item.getName());
            holder.phoneText.setText(item.getPhone());
            holder.addressText.setText(item.getAddress());
            // Converted to a string so setText does not treat the count as a resource id.
            holder.countText.setText(String.valueOf(item.getCount()));
        }
    }

    /**
     * 点击分销商拨打其电话
     */
    static class DistributorItemClickListener implements AdapterView.OnItemClickListener {
        private final DistributorManageActivity activity;

        DistributorItemClickListener(DistributorManageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows shift positions, e.g. with one header a tap at position 3 maps to index
            // 2.
            int index = position - activity.listView.getHeaderViewsCount();
            // Taps on headers or footers fall outside the list and are ignored.
            if (index < 0 || index >= activity.distributors.size()) {
                return;
            }
            String phone = activity.distributors.get(index).getPhone();
            if (!TextUtils.isEmpty(phone)) {
                // ACTION_DIAL opens the dialer with the number filled in without placing the call;
                // an empty phone does nothing.
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        }
    }
}
