/*
 * Shows one level of an address hierarchy (provinces, cities or districts) as a single-column
 * list. initData reads a level number and a JSON array from the fragment arguments. It parses the
 * array into the list for that level's model type and attaches the matching adapter. The three
 * adapters share one row layout and one holder class, and differ only in which list they read and
 * which name getter they bind. No item-click listener is set on the list, and onClick has an empty
 * body.
 */
package com.ixnotia.mobile.ui.flow.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.model.AddressModel;

import java.util.ArrayList;
import java.util.List;

public class MarketAreaSpinnerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Found in initFindView. initData dereferences it to set the adapter, so the view lookup must
     * happen first.
     */
    private ListView listView;
    /**
     * Each list backs exactly one adapter. initData replaces the list reference instead of filling
     * it, and the adapters read the field on every getItems call, so they see the replacement.
     */
    private List<AddressModel> provinces = new ArrayList<>();
    private List<AddressModel.City> cities = new ArrayList<>();
    private List<AddressModel.City.District> districts = new ArrayList<>();

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.widget_supplier_market_area_spinner, null);
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        listView = (ListView) view.findViewById(R.id.lv_content);
    }

    @Override
    protected void initData() {
        super.initData();

        Bundle bundle = getArguments();

        if (bundle != null) {
            // With no "case_" key the level defaults to 1 (provinces). Any value other than 1, 2
            // or 3 matches no case, so no adapter is attached.
            int level = bundle.getInt("case_", 1);
            String listJson = bundle.getString("list");
            if (!TextUtils.isEmpty(listJson)) provinces = JSON.parseArray(listJson, AddressModel.class);
            // The level picks both the element type used for parsing and the adapter. For example,
            // level 2 parses the same JSON string as AddressModel.City objects and shows
            // cityAdapter.
            switch (level) {
                case 1:
                    provinces = JSON.parseArray(listJson, AddressModel.class);
                    listView.setAdapter(provinceAdapter);
                    break;
                case 2:
                    cities = JSON.parseArray(listJson, AddressModel.City.class);
                    listView.setAdapter(cityAdapter);
                    break;
                case 3:
                    districts = JSON.parseArray(listJson, AddressModel.City.District.class);
                    listView.setAdapter(districtAdapter);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Holder shared by all three adapters. It keeps the row's single name TextView, looked up once
     * in createHolder.
     */
    class MarketAreaViewHolder extends ItemListAdapter.Holder {
        TextView nameText;               // 名称
    }

    /**
     * Province list; each row shows AddressModel.getProvince().
     */
    private ItemListAdapter<AddressModel> provinceAdapter = new ItemListAdapter<AddressModel>() {

        @Override
        protected View createView(int position, ViewGroup parent) {
            // Inflating with a null parent means the inflater applies none of the row root's
            // layout params. getActivity() must be non-null here, so rows can only be created
            // while the fragment is attached.
            return getActivity().getLayoutInflater().inflate(R.layout.item_supplier_market_area_spinner, null);
        }

        @Override
        protected List<AddressModel> getItems() {
            return provinces;
        }

        @Override
        protected Holder createHolder(View view) {
            MarketAreaViewHolder holder = new MarketAreaViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.tv_content);
            return holder;
        }

        @Override
        protected void bindView(View view, Holder holder, AddressModel model) {
            MarketAreaViewHolder rowHolder = (MarketAreaViewHolder) holder;
            rowHolder.nameText.setText(model.getProvince());
        }
    };

    /**
     * City list; each row shows City.getCity(), reading whatever list initData last stored in
     * cities.
     */
    private ItemListAdapter<AddressModel.City> cityAdapter = new ItemListAdapter<AddressModel.City>() {

        @Override
        protected View createView(int position, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_supplier_market_area_spinner, null);
        }

        @Override
        protected List<AddressModel.City> getItems() {
            return cities;
        }

        @Override
        protected Holder createHolder(View view) {
            MarketAreaViewHolder holder = new MarketAreaViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.tv_content);
            return holder;
        }

        @Override
        protected void bindView(View view, Holder holder, AddressModel.City city) {
            MarketAreaViewHolder rowHolder = (MarketAreaViewHolder) holder;
            rowHolder.nameText.setText(city.getCity());
        }
    };

    /**
     * District list; each row shows District.getDistrict().
     */
    private ItemListAdapter<AddressModel.City.District> districtAdapter = new ItemListAdapter<AddressModel.City.District>() {

        @Override
        protected View createView(int position, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.item_supplier_market_area_spinner, null);
        }

        @Override
        protected List<AddressModel.City.District> getItems() {
            return districts;
        }

        @Override
        protected Holder createHolder(View view) {
            MarketAreaViewHolder holder = new MarketAreaViewHolder();
            holder.nameText = (TextView) view.findViewById(R.id.tv_content);
            return holder;
        }

        @Override
        protected void bindView(View view, Holder holder, AddressModel.City.District district) {
            MarketAreaViewHolder rowHolder = (MarketAreaViewHolder) holder;
            rowHolder.nameText.setText(district.getDistrict());
        }
    };

}
