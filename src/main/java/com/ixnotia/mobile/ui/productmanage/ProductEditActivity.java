/*
 * Hosts the product post and edit form fragment and guards against leaving it by accident.
 * initViews sets the title from the product id extra, where -1 means a new product, and shows
 * ProductEditFragment with a copy of the launch extras. Toolbar navigation and the hardware back
 * key share the exitPending flag. The first press shows a toast and arms the flag for 2 seconds,
 * and only a second press inside that window leaves the screen.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.utils.FragmentUtil;

public class ProductEditActivity extends BaseActivity implements View.OnClickListener {
    public static final String PRODUCT_ID_EXTRA = "product_id";

    /**
     * Set by the first exit attempt and cleared by a delayed runnable 2000 ms later.
     */
    public boolean exitPending;

    private static final String EDIT_FRAGMENT_TAG = "edit_product_fragment";
    private ProductEditFragment editFragment;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_post_and_edit_product, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (toolbar != null){
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!exitPending){
                        exitPending = true;
                        Toast.makeText(getApplicationContext(), R.string.repeat_backKey_to_exit_post_pro, Toast.LENGTH_LONG).show();
                        // The Handler is created on the UI thread, so the reset also runs there,
                        // in sequence with the click and key handlers.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                exitPending = false;
                            }
                        }, 2000);
                    }else{
                        finish();
                    }
                }
            });
        }
        // -1 marks a new product; any other id means an existing product is being edited.
        int productId = getIntent().getIntExtra(PRODUCT_ID_EXTRA, -1);
        // The intent's bundle is copied rather than reused. The id is then set explicitly, so the
        // fragment sees -1 even when the extra was absent, and extra_category is carried over.
        Bundle bundle = (Bundle) getIntent().getExtras().clone();
        bundle.putInt(PRODUCT_ID_EXTRA, productId);
        bundle.putString("extra_category", getIntent().getStringExtra("extra_category"));
        if (productId == -1){
            setTitle("发布产品");
        }else{
            setTitle("编辑产品");
        }
        editFragment = (ProductEditFragment) FragmentUtil.showFragmentByClass(this, getSupportFragmentManager(),
                    R.id.ll_content, ProductEditFragment.class, bundle, EDIT_FRAGMENT_TAG);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (!exitPending){
                exitPending = true;
                Toast.makeText(getApplicationContext(), R.string.repeat_backKey_to_exit_post_pro, Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
                // Returning without calling super keeps the default back handling from running for
                // this first press, so the activity stays open. A second press within 2 seconds
                // reaches super.
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
