/*
 * Hosts CloudGoodsFragment for a single category given as a JSON string extra. The title is built
 * from the category name and an optional parent-category name. The same JSON string is passed on
 * to the fragment as an argument. A toolbar search action opens NewSearchActivity.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.fragment.CloudGoodsFragment;
import com.ixnotia.mobile.ui.cloudproduct.NewSearchActivity;
import com.ixnotia.mobile.utils.FragmentUtil;

public class CloudGoodsActivity extends BaseActivity {

    public static final String EXTRA_CLASS = "class";
    public static final String EXTRA_PARENT_CLASS = "parent_class";
    private CloudGoodsFragment goodsFragment;
    private String categoryName;
    private String classJson;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_cloud_goods, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setBackNavigation();
        String parentClass = getIntent().getStringExtra(EXTRA_PARENT_CLASS);
        // Kept in a field as well as passed to the fragment; may be null when the extra is
        // missing.
        classJson = getIntent().getStringExtra(EXTRA_CLASS);
        JSONObject classObj = JSON.parseObject(classJson);
        if (classObj != null && !TextUtils.isEmpty(classObj.getString("name"))) {
            // Example: parent "Food" and name "Tea" give the title "Food > Tea"; a missing parent
            // leaves just "Tea".
            setTitle(TextUtils.isEmpty(parentClass) ? classObj.getString("name") : (parentClass + " > " + classObj.getString("name")));
            categoryName = classObj.getString("name");
        } else if (!TextUtils.isEmpty(parentClass)) {
            setTitle(parentClass);
            categoryName = parentClass;
        }


        Bundle args = new Bundle();
        args.putString(EXTRA_CLASS, classJson);
        // The fragment is tagged "fragment_cloud_goods" and placed in R.id.main.
        FragmentUtil.showFragmentByClass(this, getSupportFragmentManager(), R.id.main, CloudGoodsFragment.class, args, "fragment_cloud_goods");
    }

    private void setBackNavigation() {
        // The toolbar may be absent, in which case no back icon is set.
        if (toolbar != null)
            toolbar.setNavigationIcon(R.drawable.ic_back_ixnotia);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cloud_goods, menu);
        final MenuItem item = menu.findItem(R.id.action_cloud_item);
        // The action view and its R.id.iv child must exist in the menu layout; neither is
        // null-checked.
        View actionView = MenuItemCompat.getActionView(item);
        View search_iv = actionView.findViewById(R.id.iv);
        search_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CloudGoodsActivity.this, NewSearchActivity.class);
                startActivity(intent);
            }
        });
        return true;
    }
}
