/*
 * Hosts a ProductSelectFragment with class id 0 that leaves out the products already on the page,
 * and collects the products it reports as ticked or unticked. The fragment calls addProduct and
 * removeProduct, which keep selectedProducts and the count on the save button in step. The save
 * button, or the first tick in single-product mode, returns the picks as JSON. selectedShelveIds
 * is only handed to the fragment; this activity never writes to it.
 */
package com.ixnotia.mobile.ui.shareprefecture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.ui.shareprefecture.fragment.ProductSelectFragment;
import com.ixnotia.mobile.ui.shareprefecture.model.ProductListModel;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择分享商品
 *
 * In: "shelveIds" = comma list of the products already on the page (they are left out of the
 * list), "type_id" = 1 for the grid template (many products) or 2 for the single-product template
 * (one product, returned as soon as it is ticked).
 * Out: RESULT_OK with "products" = JSON array of the ticked ProductListModel.
 */
public class ShareProductSelectListActivity extends BaseAQActivity {

    public static final String EXTRA_SHELVE_IDS = "shelveIds";
    public static final String EXTRA_TYPE_ID = "type_id";
    public static final String EXTRA_PRODUCTS = "products";

    /**
     * Kept in tick order, and the returned JSON array keeps that order.
     */
    private final List<ProductListModel> selectedProducts = new ArrayList<>();
    private final List<Long> selectedShelveIds = new ArrayList<>();
    /**
     * Stays 1, the grid mode, when the caller passes no type.
     */
    private int typeId = 1;
    private TextView saveText;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_share_product_select, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("选择商品");
        typeId = getIntent().getIntExtra(EXTRA_TYPE_ID, 1);
        String shelveIds = getIntent().getStringExtra(EXTRA_SHELVE_IDS);

        ProductSelectFragment fragment = new ProductSelectFragment();
        Bundle args = new Bundle();
        args.putInt(ProductSelectFragment.CLASS_ID_KEY, 0);
        // A missing extra becomes "", so the fragment always receives a string.
        args.putString(ProductSelectFragment.EXCLUDE_PRODUCTS_KEY, shelveIds == null ? "" : shelveIds);
        fragment.setArguments(args);
        fragment.setSelectedShelveIds(selectedShelveIds);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // This screen sends no request of its own.
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_add_share_page, menu);
        View actionMenu = MenuItemCompat.getActionView(menu.findItem(R.id.action_save_share_page));
        saveText = (TextView) actionMenu.findViewById(R.id.tv_save);
        // The fragment may report ticks before the menu exists; updateSaveText skips while
        // saveText is null, so this call brings the label up to date.
        updateSaveText();
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedProducts.isEmpty()) {
                    Toast.makeText(ShareProductSelectListActivity.this, "请选择商品", Toast.LENGTH_SHORT).show();
                } else {
                    finishWithProducts();
                }
            }
        });
        return true;
    }

    private void updateSaveText() {
        if (saveText != null) {
            // For example, three picked products show "确定(3)" and none show "确定".
            saveText.setText(selectedProducts.isEmpty() ? "确定" : "确定(" + selectedProducts.size() + ")");
        }
    }

    /**
     * Called by ProductSelectFragment when a product is ticked.
     */
    public void addProduct(ProductListModel product) {
        selectedProducts.add(product);
        updateSaveText();
        // The list starts empty and this finishes on the first tick, so the result holds exactly
        // the one product just added.
        if (typeId == 2) {
            // The single-product template takes exactly one product.
            finishWithProducts();
        }
    }

    /**
     * Called by ProductSelectFragment when a product is unticked.
     */
    public void removeProduct(ProductListModel product) {
        // Removes the first entry with the same shelveId, compared as long values, so a different
        // instance of the same product still matches. A product not in the list leaves it
        // unchanged.
        for (int i = 0; i < selectedProducts.size(); i++) {
            if (selectedProducts.get(i).getShelveId() == product.getShelveId()) {
                selectedProducts.remove(i);
                break;
            }
        }
        updateSaveText();
    }

    private void finishWithProducts() {
        Intent data = new Intent();
        // The products are sent back as a fastjson string, which the caller parses back into a
        // list.
        data.putExtra(EXTRA_PRODUCTS, JSON.toJSONString(selectedProducts));
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
