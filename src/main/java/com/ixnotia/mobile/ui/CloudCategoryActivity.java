/*
 * Hosts CloudCategoryFragment for a single category passed as a JSON string extra. The title is
 * built from the category name and an optional parent-category name. The raw JSON is forwarded
 * unchanged to the fragment as an argument. A toolbar search action opens NewSearchActivity.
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
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.fragment.CloudCategoryFragment;
import com.ixnotia.mobile.ui.cloudproduct.NewSearchActivity;
import com.ixnotia.mobile.utils.FragmentUtil;

public class CloudCategoryActivity extends BaseActivity {
    public static final String EXTRA_CLASS = "class";
    public static final String EXTRA_PARENT_CLASS = "parent_class";
    private String categoryName;
    private ImageView backIcon;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_cloud_goods, container, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (toolbar != null)
            toolbar.setNavigationIcon(R.drawable.ic_back_ixnotia);
        // Either extra may be absent, which gives null here.
        String parentClass = getIntent().getStringExtra(EXTRA_PARENT_CLASS);
        String classStr = getIntent().getStringExtra(EXTRA_CLASS);
        // classObj can be null for a missing or empty extra; the check below handles that case.
        JSONObject classObj = JSON.parseObject(classStr);
        if (classObj != null && !TextUtils.isEmpty(classObj.getString("name"))) {
            // Example: parent "Food" and name "Tea" give the title "Food > Tea"; with no parent
            // the title is just "Tea".
            setTitle(TextUtils.isEmpty(parentClass) ? classObj.getString("name") : (parentClass + " > " + classObj.getString("name")));
            categoryName = classObj.getString("name");
        } else if (!TextUtils.isEmpty(parentClass)) {
            setTitle(parentClass);
            categoryName = parentClass;
        }
        Bundle args = new Bundle();
        // The fragment receives the original string, not the parsed object, under the same
        // EXTRA_CLASS key.
        args.putString(EXTRA_CLASS, classStr);
        FragmentUtil.showFragmentByClass(this, getSupportFragmentManager(), R.id.main, CloudCategoryFragment.class, args, "fragment_cloud_category");
    }

    @Override
    protected void initData3() {
        super.initData3();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cloud_goods, menu);
        // The menu layout must give this item an action view containing R.id.iv; both are
        // dereferenced without null checks.
        final MenuItem item = menu.findItem(R.id.action_cloud_item);
        View actionView = MenuItemCompat.getActionView(item);
        View search_iv = actionView.findViewById(R.id.iv);
        search_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CloudCategoryActivity.this, NewSearchActivity.class);
                startActivity(intent);
            }
        });
        // Returning true makes the inflated menu show.
        return true;
    }
}
