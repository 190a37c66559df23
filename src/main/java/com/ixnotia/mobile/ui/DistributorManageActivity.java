package com.ixnotia.mobile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.a.BaseListAdapter;
import com.ixnotia.mobile.model.Distributor;

import java.util.ArrayList;
import java.util.List;

public class DistributorManageActivity extends BaseActivity {

    protected ListView listView;
    protected LayoutInflater inflater;

    protected List<Distributor> distributors = new ArrayList<Distributor>();
    /**
     * Created at field initialisation, before onCreate. The distributors list starts empty.
     */
    protected BaseListAdapter<Distributor> adapter = new DistributorAdapter(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        // Must follow super.onCreate; findViewById returns null until a content view is set.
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


    }

    /**
     * Holds one distributor row's views so rows need no repeated lookups.
     */
    static class DistributorViewHolder extends BaseListAdapter.BaseViewHolder {
        ImageView logoImage;
        TextView nameText;
        TextView phoneText;
        TextView addressText;
        TextView countText;
    }



}
