/*
 * Lists one wei shop's products by category. initViews reads the shop from the intent's JSON extra
 * and sets up the device-keyed local cart, plus the user cart when a ticket exists. It also turns
 * the action bar into a category drop-down, which loadData fills from a fixed entry and a server
 * request. Picking an entry calls showCategory, which creates a ProductListFragment once and
 * afterwards only hands it the new category. The cart badge shows the local cart's count when
 * there is no ticket and the user cart's otherwise, and it is refreshed when the GOODS_CHANGE
 * broadcast arrives.
 */
package com.ixnotia.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;
import com.ixnotia.mobile.adapter.BaseListAdapter;
import com.ixnotia.mobile.adapter.CategoryAdapter;
import com.ixnotia.mobile.cart.CartCountManager;
import com.ixnotia.mobile.cart.CartStore;
import com.ixnotia.mobile.fragment.ProductListFragment;
import com.ixnotia.mobile.model.Result;
import com.ixnotia.mobile.model.SupplyProductCate;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.util.DisplayUtils;
import com.ixnotia.mobile.utils.FragmentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnNavigationListener so the action bar's list navigation can report the chosen
 * category position.
 */
public class MySmallStoreActivity extends BaseActivity implements ActionBar.OnNavigationListener {
    private static final String FRAGMENT_TAG = "my_smallstore_fragment";

    /**
     * Cart for the logged-in user, keyed by DisplayUtils.getUserId(). It is created in initViews
     * only when a ticket exists, so the badge code reads it only after a ticket check.
     */
    private CartCountManager userCartHelper;
    /**
     * Cart keyed by the device's ANDROID_ID. It is always created, since it backs the badge
     * whenever no ticket is present.
     */
    private CartStore localCartHelper;

    private WeiShop weiShop;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shop, menu);
        final MenuItem shopingCart = menu.findItem(R.id.action_shopping_cart);
        // Taps on a custom action view do not reach onOptionsItemSelected by themselves, so this
        // listener forwards them.
        View view = MenuItemCompat.getActionView(shopingCart);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onOptionsItemSelected(shopingCart);

            }
        });
        // Kept in a field so onPrepareOptionsMenu can update the same badge on later menu
        // refreshes.
        cartBadge = (TextView) view.findViewById(R.id.tv_tip_goods_count);

        if (cartBadge != null) {
            // A zero count hides the badge instead of showing "0": a local count of 2 shows "2",
            // while a count of 0 leaves it invisible.
            if (AppContext.getInstance().getTicket() == null) {
                cartBadge.setText("" + localCartHelper.getGoodsCount());
                if (localCartHelper.getGoodsCount() == 0) {
                    cartBadge.setVisibility(View.INVISIBLE);
                }
            } else {
                cartBadge.setText("" + userCartHelper.getGoodsCount());
                if (userCartHelper.getGoodsCount() == 0) {
                    cartBadge.setVisibility(View.INVISIBLE);
                }

            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The cart item opens the cart screen; other items fall through to the base class.
        if (itemId == R.id.action_shopping_cart) {
            Intent intent = new Intent(this, ShoppingCartActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (cartBadge != null) {
            // Made visible first because an earlier pass may have hidden it at zero; it is hidden
            // again below only if the count is still zero.
            cartBadge.setVisibility(View.VISIBLE);
            if (AppContext.getInstance().getTicket() == null) {
                cartBadge.setText("" + localCartHelper.getGoodsCount());
                if (localCartHelper.getGoodsCount() == 0) {
                    cartBadge.setVisibility(View.INVISIBLE);
                }
            } else {
                cartBadge.setText("" + userCartHelper.getGoodsCount());
                if (userCartHelper.getGoodsCount() == 0) {
                    cartBadge.setVisibility(View.INVISIBLE);
                }

            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onGoodsChanged(Context context, Intent intent) {
        // Rebuilds the user cart helper and invalidates the menu, which runs onPrepareOptionsMenu
        // again to redraw the badge with the new count.
        if ("com.ixnotia.mobile.action.GOODS_CHANGE".equals(intent.getAction())) {
            userCartHelper = new CartCountManager(this, DisplayUtils.getUserId());
            supportInvalidateOptionsMenu();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        setShowMode(5);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_mysmallstore);
    }


    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        showCategory(itemPosition);
        return true;
    }


    private AQuery aq;
    private TextView cartBadge;

    private LayoutInflater inflater;

    @Override
    public void initViews() {
        Log.e("MySmallStoreActivity", "MySmallStoreActivity");
        inflater = LayoutInflater.from(this);
        // Subscribes to the cart-change action that onGoodsChanged reacts to.
        registerAction("com.ixnotia.mobile.action.GOODS_CHANGE");
        if (AppContext.getInstance().getTicket() != null) {
            userCartHelper = new CartCountManager(this, DisplayUtils.getUserId());
        }
        // 不论是否登录都要初始化本地
        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        localCartHelper = new CartStore(this, androidId);

        aq = new AQuery(this);
        // The caller must supply the shop as JSON under WEISHOP_KEY; the title and the category
        // request both read from it.
        weiShop = JSON.parseObject(getIntent().getStringExtra(WEISHOP_KEY), WeiShop.class);

        setTitle(weiShop.getCompanyName());
        ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle(weiShop.getCompanyName());

        // The adapter wraps the categories list itself, so later additions show up after
        // notifyDataSetChanged.
        categoryAdapter = new CategoryAdapter(actionBar.getThemedContext(), categories);

        // List navigation turns the title area into the category drop-down, and selections arrive
        // in onNavigationItemSelected.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(categoryAdapter, this);
    }

    @Override
    public void loadData() {
        loadCategories();
        // The request is started first, but its callback runs only when the response arrives, so
        // this fixed entry with type number "0" goes into the list ahead of the server's
        // categories.
        selectedCategory = new SupplyProductCate();

        selectedCategory.setMinTypeNo("0");
        selectedCategory.setCateName("全部");
        categories.add(selectedCategory);
        categoryAdapter.notifyDataSetChanged();
    }

    CategoryAdapter categoryAdapter;
    List<SupplyProductCate> categories = new ArrayList<SupplyProductCate>();

    SupplyProductCate selectedCategory;


    private void loadCategories() {
        Map<String, Object> params = new HashMap<String, Object>();

        // An empty ticket counts as missing here, so the request sends "from"=1 instead of the
        // ticket.
        if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
            params.put("from", 1);
        } else {
            params.put("tiket", AppContext.getInstance().getTicket());
        }

        params.put("weino", weiShop.getUserId());

        aq.ajax("http://app.shop.example/api/v2/Products/SupplyProductCates.aspx", params, String.class,
                new AjaxCallback<String>() {

                    @Override
                    public void callback(String url, String object, AjaxStatus status) {

                        Result<List<SupplyProductCate>> result = JSON.parseObject(object,
                                new TypeReference<Result<List<SupplyProductCate>>>() {
                                });

                        // A null result (no response body) or a failure flag shows a toast and
                        // leaves the list as it already is.
                        if (result == null || !result.getIsSuc()) {
                            Toast.makeText(MySmallStoreActivity.this, R.string.no_connect_server, Toast.LENGTH_SHORT)
                                    .show();

                            return;
                        }

                        // Server categories are appended after the existing entries, and the
                        // drop-down then redraws.
                        categories.addAll(result.getValue());
                        categoryAdapter.notifyDataSetChanged();
                    }
                });
    }

    class CategoryViewHolder extends BaseListAdapter.BaseViewHolder {
        TextView label;
    }

    private void showCategory(int index) {
        // Positions outside the current list are ignored.
        if (index >= 0 && index < categories.size()) {
            SupplyProductCate category = categories.get(index);

            // After the first selection the existing fragment is reused and is only told the new
            // category.
            if (productFragment != null) {
                productFragment.setCategory(category);
            } else {
                // The first fragment gets the activity's extras, including the shop JSON, plus the
                // chosen category as JSON under "category".
                Bundle bundle = (Bundle) getIntent().getExtras().clone();
                bundle.putString("category", JSON.toJSONString(category));
                productFragment = (ProductListFragment) FragmentUtil.showFragmentByClass(this,
                        getSupportFragmentManager(), R.id.main, ProductListFragment.class, bundle, FRAGMENT_TAG);
            }
        }
    }

    public static final String WEISHOP_KEY = "weishop";
    private ProductListFragment productFragment;
}
