/*
 * A menu of three table rows for the buying side. Each row opens one screen: the orders list, the
 * shopping cart or the collections. setupView installs the layout that bindViews searches for the
 * rows. onClick then chooses the target by the clicked view's id.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TableRow;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.collect.NewCollectActivity;
import com.ixnotia.mobile.ui.order.OrdersListActivity;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;

/**
 * @des 我在买的
 *
 * The buying side of the legacy "my" page, next to V2MySellActivity: my orders, the shopping
 * cart and my collections.
 */
public class V2MyShoppingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The rows are kept as fields only so this activity can register itself as their click
     * listener.
     */
    private TableRow ordersTab;
    private TableRow cartTab;
    private TableRow collectTab;

    @Override
    protected void setupView() {
        setContentView(R.layout.activity_v2_myshopping);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        ordersTab = (TableRow) findViewById(R.id.v2_myshopping_tab1);
        ordersTab.setOnClickListener(this);
        cartTab = (TableRow) findViewById(R.id.v2_myshopping_tab2);
        cartTab.setOnClickListener(this);
        collectTab = (TableRow) findViewById(R.id.v2_myshopping_tab3);
        collectTab.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the three rows match no case and do nothing.
        switch (v.getId()) {
            case R.id.v2_myshopping_tab1:
                startActivity(new Intent(this, OrdersListActivity.class));
                break;
            case R.id.v2_myshopping_tab2:
                startActivity(new Intent(this, ShoppingCartActivity.class));
                break;
            case R.id.v2_myshopping_tab3:
                startActivity(new Intent(this, NewCollectActivity.class));
                break;
        }
    }
}
