/*
 * Hosts a customer list fragment for one of three kinds (distributor, supplier or client), chosen
 * by an intent extra that also sets the title. initViews places the first fragment. The search
 * menu item opens a search screen for a result, onActivityResult stores the returned keyword, and
 * onResume then swaps in a new fragment filtered by that keyword. Each fragment receives the type
 * in its arguments under the same extra key.
 */
package com.ixnotia.mobile.ui.rebate;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.ui.rebate.search.CustomerListFragment;
import com.ixnotia.mobile.utils.AQUtil;

/**
 * 我的分销商 / 供应商 / 客户列表
 */

public class MyCustomerActivity extends BaseAQActivity {

    public static final String EXTRA_TYPE = "extra_type";
    public static final int DISTRIBUTOR_TYPE = 1;//分销商

    public static final int SUPPLIER_TYPE = 2;//供应商

    public static final int CLIENT_TYPE = 4;//客户

    /**
     * Used both as the request code and as the result code the search screen must return;
     * onActivityResult accepts a keyword only when both match.
     */
    public static final int REQUEST_SEARCH = 291;
    private String searchKeyword;
    private CustomerListFragment listFragment;
    private int customerType;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parentViewGroup) {
        return inflater.inflate(R.layout.activity_my_customer, parentViewGroup, false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void initViews() {
        super.initViews();
        initTypeAndTitle();
        listFragment = new CustomerListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, customerType);
        listFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.ll_root, listFragment).commit();
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    private void initTypeAndTitle() {
        // Type values 1, 2 and 4 set a title. Any other value, including the default -1, leaves
        // the title unchanged but is still passed to the fragment.
        customerType = getIntent().getIntExtra(EXTRA_TYPE, -1);
        if (customerType == DISTRIBUTOR_TYPE) {
            setTitle(getString(R.string.rebate_my_distributor));
        } else if (customerType == SUPPLIER_TYPE) {
            setTitle(getString(R.string.rebate_my_supplier));
        } else if (customerType == CLIENT_TYPE) {
            setTitle(getString(R.string.rebate_my_client));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult, which sets the keyword, comes after onRestart and onStart, before onResume.
        // The list is rebuilt with the keyword, which is appended to the current title. Repeated
        // searches stack up, e.g. "Title——a——b". The keyword is then cleared so the next resume
        // does not rebuild again.
        if (!TextUtils.isEmpty(searchKeyword)) {
            // 以搜索关键字重建列表
            setTitle(getTitle() + "——" + searchKeyword);
            getSupportFragmentManager().beginTransaction().remove(listFragment).commit();
            listFragment = null;
            listFragment = new CustomerListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_TYPE, customerType);
            bundle.putString("extra_keyword", searchKeyword);
            listFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_root, listFragment).commit();
            searchKeyword = "";
        } else if (SUPPLIER_TYPE == customerType) {
            listFragment.onRefresh();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_customer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case R.id.action_my_customer_search:
                openSearch();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private void openSearch() {
        // The keyword is read back from the result under extra_keyword, the same key used for the
        // fragment argument.
        Intent intent = new Intent(this, SearchMyCustomerActivity.class);
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resutCode, Intent data) {
        if (REQUEST_SEARCH == requestCode && REQUEST_SEARCH == resutCode) {
            // data is read without a null check, so a matching result must carry an intent. The
            // keyword waits in the field until onResume applies it.
            searchKeyword = data.getStringExtra("extra_keyword");
        }

        super.onActivityResult(requestCode, resutCode, data);
    }
}
