/*
 * Shows one brand supplier's goods in a BrandItemFragment and lets the user reload them through
 * three tabs. The supplier arrives as JSON in EXTRA_BRAND_SUPPLIER and the type number in
 * EXTRA_MAX_TYPE_NO; both are kept in fields and passed to every setBrandAndLoad call. The first
 * two tabs reload with fixed first arguments "1" and "5", while the third opens a price popup
 * whose selection reloads with a null first argument and the chosen price range. A mask view is
 * shown while the popup is open and hidden again by its dismiss listener.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.fragment.BrandItemFragment;
import com.ixnotia.mobile.model.BrandSupplier;
import com.ixnotia.mobile.widget.PricePopupWindow;

public class BrandGoodsActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_MAX_TYPE_NO = "weishop_maxtype_no";
    public static final String EXTRA_MIN_TYPE_NO = "weishop_mintype_no";
    public static final String EXTRA_BRAND_NAME = "weishop_brand_name";
    public static final String EXTRA_BRAND_SUPPLIER = "brand_supplier";

    private LinearLayout goods3Layout;
    private LinearLayout goods4Layout;
    private LinearLayout goods5Layout;

    private ImageView threeIcon;
    private ImageView fourIcon;
    private ImageView fiveIcon;

    String maxTypeNo;

    BrandSupplier supplier;
    BrandItemFragment itemFragment;
    View maskView;

    private PricePopupWindow categoryPopup = null;


    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_brand_goods);
    }

    @Override
    protected void initViews() {
        goods3Layout = (LinearLayout) findViewById(R.id.ll_goods3);
        goods4Layout = (LinearLayout) findViewById(R.id.ll_goods4);
        goods5Layout = (LinearLayout) findViewById(R.id.ll_goods5);


        goods3Layout.setOnClickListener(this);
        goods4Layout.setOnClickListener(this);
        goods5Layout.setOnClickListener(this);
        maskView = findViewById(R.id.ll_mask);
        threeIcon = (ImageView) findViewById(R.id.iv_three);
        fourIcon = (ImageView) findViewById(R.id.iv_four);
        fiveIcon = (ImageView) findViewById(R.id.iv_five);
        // Assumes the fragment helper already holds a BrandItemFragment at index 0; the cast fails
        // otherwise, and loadData and both listeners rely on this reference.
        itemFragment = (BrandItemFragment) getFragmentHelper().getFragments().get(0);
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        maxTypeNo = intent.getStringExtra(EXTRA_MAX_TYPE_NO);
        String jsonString = intent.getStringExtra(EXTRA_BRAND_SUPPLIER);
        supplier = JSON.parseObject(jsonString, BrandSupplier.class);
        // The first load passes null as the first argument and no price bounds.
        itemFragment.setBrandAndLoad(null, supplier, maxTypeNo, null, null);
        updateTitle(maxTypeNo, supplier );
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_goods3:

                // Each tab click colours its own icon red and the other two gray, so exactly one
                // tab looks selected.
                threeIcon.setBackgroundResource(R.color.ixnotia_red);
                fourIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                fiveIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                itemFragment.setBrandAndLoad("1", supplier, maxTypeNo, null, null);

                break;
            case R.id.ll_goods4:

                fourIcon.setBackgroundResource(R.color.ixnotia_red);
                threeIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                fiveIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                itemFragment.setBrandAndLoad("5", supplier, maxTypeNo, null, null);

                break;
            case R.id.ll_goods5:
                // The popup and its listeners are created on first use and reused on later clicks.
                if (categoryPopup == null) {
                    categoryPopup = new PricePopupWindow(this);
                    categoryPopup.setOnSelectListener(new CategorySelectedListener(this));
                    categoryPopup.setOnDismissListener(new PopupDismissListener(this));
                }
                // Anchored below the first tab's layout.
                categoryPopup.showAsDropDown(goods3Layout);
                // Hidden again only by PopupDismissListener when the popup closes.
                maskView.setVisibility(View.VISIBLE);
                fiveIcon.setBackgroundResource(R.color.ixnotia_red);
                threeIcon.setBackgroundResource(R.color.ixnotia_bg_gray);
                fourIcon.setBackgroundResource(R.color.ixnotia_bg_gray);

                break;
        }
    }

    /**
     * null picks the "all" title prefix; a typeNo of "a" to "f" picks the matching prefix; any
     * other non-empty value leaves the title empty. The brand name is appended, e.g. typeNo "b"
     * gives the b prefix followed by the brand name.
     */
    private void updateTitle(String typeNo, BrandSupplier supplier){
        String title ="";
        if(typeNo == null){
            title = getString(R.string.title_fenlei_all)+supplier.getBrandName();
        }else if("a".endsWith(typeNo)) {
            title = getString(R.string.title_fenlei_a)+supplier.getBrandName();
        }else if("b".endsWith(typeNo)){
            title = getString(R.string.title_fenlei_b)+supplier.getBrandName();
        }else if("c".endsWith(typeNo)){
            title = getString(R.string.title_fenlei_c)+supplier.getBrandName();
        }else if("d".endsWith(typeNo)){
            title = getString(R.string.title_fenlei_d)+supplier.getBrandName();
        }else if("e".endsWith(typeNo)){
            title = getString(R.string.title_fenlei_e)+supplier.getBrandName();
        }else if("f".endsWith(typeNo)){
            title = getString(R.string.title_fenlei_f)+supplier.getBrandName();
        }

        setTitle(title);
        // The same title is set on both the activity and the toolbar helper.
        getToolbarHelper().setTitle(title);
    }

    /**
     * 价格区间选中后按区间重新加载（排序同“价格”页签，即不指定排序）
     */
    static class CategorySelectedListener implements PricePopupWindow.OnSelectListener {
        private final BrandGoodsActivity activity;

        CategorySelectedListener(BrandGoodsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSelect(String minPrice, String maxPrice) {
            // The price bounds are forwarded as the strings the popup supplies, along with the
            // stored supplier and type number.
            activity.itemFragment.setBrandAndLoad(null, activity.supplier, activity.maxTypeNo, minPrice, maxPrice);
        }
    }

    /**
     * 价格弹窗关闭时去掉遮罩
     */
    static class PopupDismissListener implements PopupWindow.OnDismissListener {
        private final BrandGoodsActivity activity;

        PopupDismissListener(BrandGoodsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss() {
            activity.maskView.setVisibility(View.GONE);
        }
    }
}
