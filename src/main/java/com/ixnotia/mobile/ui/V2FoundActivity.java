/*
 * Shows a discovery screen with three fixed action rows and a list of entries read from a local
 * cache. loadData reads the cached InterfaceModel list under a key that includes the user id when
 * a user is logged in. It copies that list into interfaceList and notifies interfaceAdapter, which
 * draws each entry's name and icon. Tapping an entry opens WebActivity on the entry's url. The
 * three rows launch a QR scan action, AddActionIxnoTiaActivity or WeiShopCompanyListActivity.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebActivity;
import com.ixnotia.mobile.adapter.BaseListAdapter;
import com.ixnotia.mobile.adapter.BaseListAdapter.BaseViewHolder;
import com.ixnotia.mobile.model.InterfaceModel;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.util.CacheUtils;
import com.ixnotia.mobile.widget.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @des 卖场发现
 */
public class V2FoundActivity extends BaseActivity implements View.OnClickListener{

    public static final String NEW_FUNCTION_CHANGED = "newFunctionDataChanged";

    /**
     * Base cache key; getCacheKey appends "_" and the user id to it for logged-in users.
     */
    public final static String INTERFACE_LIST_KEY = "InterfacrList";


    protected LayoutInflater inflater;
    private MyListView listView;

    /**
     * Created in loadData with a 12-hour (hh) pattern.
     */
    SimpleDateFormat dateFormat;

    private AQuery aQuery;
    /**
     * Backing list for interfaceAdapter, refilled in place so the adapter keeps the same
     * reference.
     */
    List<InterfaceModel> interfaceList = new ArrayList<InterfaceModel>();

    BaseListAdapter<InterfaceModel> interfaceAdapter = new BaseListAdapter<InterfaceModel>() {

        @Override
        protected void bindView(View convertView, BaseViewHolder holder,
                                InterfaceModel item) {
            FoundViewHolder h = (FoundViewHolder) holder;
            h.titleView.setText(item.getName());
            // Entries with photos load the photo URL with memory and file caching and the default
            // icon as fallback; other entries show the default icon.
            if (item.getPhotoes() != null && item.getPhotoes().size() > 0) {
                aQuery.id(h.iconView).image(item.getPhoto(), true, true, 0, R.drawable.ic_list_item_default);
            } else {
                aQuery.id(h.iconView).image(R.drawable.ic_list_item_default);
            }
        }

        @Override
        public List<InterfaceModel> getItems() {
            return interfaceList;
        }

        @Override
        protected View newItemView(int position, ViewGroup parent) {
            return inflater.inflate(R.layout.item_found, null);
        }

        @Override
        protected BaseViewHolder createHolder(View convertView) {
            FoundViewHolder holder = new FoundViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.found_title);
            holder.iconView = (ImageView) convertView.findViewById(R.id.found_icon);
            return holder;
        }
    };

    private TableRow foundTab1;
    private TableRow foundTab3;
    private TableRow foundTab4;


    @Override
    protected void setupView() {
        setContentView(R.layout.activity_v2_found);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        this.listView = (MyListView) this.findViewById(R.id.list);

        // inflater has to be set before the adapter builds any row, because newItemView uses it.
        inflater = getLayoutInflater();
        listView.setAdapter(interfaceAdapter);

        // position indexes interfaceList directly, which matches only while the list has no header
        // views.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(V2FoundActivity.this, WebActivity.class);
                intent.putExtra("url", interfaceList.get(position).getUrl());
                startActivity(intent);
            }
        });

        foundTab1 = (TableRow) findViewById(R.id.v2_found_tab1);
        foundTab3 = (TableRow) findViewById(R.id.v2_found_tab3);
        foundTab4 = (TableRow) findViewById(R.id.v2_found_tab4);
        foundTab1.setOnClickListener(this);
        foundTab3.setOnClickListener(this);
        foundTab4.setOnClickListener(this);

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void loadData() {
        super.loadData();
        // Created here; the adapter's rows use it to load icons.
        aQuery = new AQuery(V2FoundActivity.this);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        // Read with getCacheKey, so each logged-in user and guests get separate lists; for
        // example, user 42 reads InterfacrList_42.
        List<InterfaceModel> list = (List<InterfaceModel>) CacheUtils.readList(this, getCacheKey(), InterfaceModel.class);
        if (list != null) {// 有缓存先显示缓存
            interfaceList.clear();
            interfaceList.addAll(list);
            // The list is made visible only when the cache holds entries; a missing cache leaves
            // the list and its visibility unchanged.
            if (interfaceList.size() != 0) {
                listView.setVisibility(View.VISIBLE);

            }
            interfaceAdapter.notifyDataSetChanged();
        }
    }

    class FoundViewHolder extends BaseViewHolder {
        TextView titleView;
        ImageView iconView;
    }
    /**
     * Implicit action that starts a QR scan for a result under request code 3.
     */
    public final static String ACTION_SCAN_QRCODE = "com.ixnotia.mobile.action.SCAN_QRCODE";

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.v2_found_tab1:
                startActivityForResult(new Intent(ACTION_SCAN_QRCODE), 3);
                break;
            case R.id.v2_found_tab3:
                startActivity(new Intent(this,AddActionIxnoTiaActivity.class));
                break;
            case R.id.v2_found_tab4:
                startActivity(new Intent(this,WeiShopCompanyListActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Returns the per-user key when a login user exists, otherwise the shared base key.
     */
    public static String getCacheKey() {
        LoginUser user = AppContext.getInstance().getLoginUser();
        if (user != null) {
            return INTERFACE_LIST_KEY + "_" + String.valueOf(user.getUserId());
        } else {
            return INTERFACE_LIST_KEY;
        }
    }
}
