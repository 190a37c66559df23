/*
 * Loads one product's details, lets the user enter a retail price and optionally pick a shop
 * category, then publishes the product. initData fetches the details by product id and owner id.
 * showProduct fills the views and only then enables the publish button, so publish cannot run
 * before a successful load. publish checks the price and sends it with the ids and any chosen
 * category. On success it broadcasts a refresh, returns a result with the on-shelves flag and
 * closes the screen.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.productmanage.model.ShopCategory;
import com.ixnotia.mobile.ui.store.fragment.StoreGoodsDetailFragment;
import com.ixnotia.mobile.ui.store.model.GoodsDetailModel;
import com.ixnotia.mobile.utils.AQUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * 上架别人的（云货源）产品到我的店铺，或重新上架：显示产品，填写我的零售价，可选店铺分类后发布。
 * 入参 productID、productOwnerId（供应商微店号）。成功后广播 REFRESH_DATA（call_url=PRODUCT_PUBLISH），
 * 返回 RESULT_PRODUCT_CHANGED，数据中 IsOnShevles=1。
 */
public class ProductPublishActivity extends BaseAQActivity implements View.OnClickListener {

    /**
     * Intent extra keys; both values are read as ints and default to 0 when absent.
     */
    public static final String EXTRA_PRODUCT_ID = "productID";
    public static final String EXTRA_PRODUCT_OWNER_ID = "productOwnerId";
    /** 已上架 */
    public static final int RESULT_PRODUCT_CHANGED = 0x1001;
    /**
     * Request code that onActivityResult matches to recognise the category picker's reply.
     */
    private static final int REQUEST_SHOP_CATEGORY = 1;

    private ImageView productImage;
    private TextView titleText;
    private TextView supplyPriceText;
    private TextView retailPriceText;
    private EditText priceEdit;
    private TextView categoryText;
    private Button publishButton;

    /**
     * Read from the intent in initData and reused for the publish request.
     */
    private int productId;
    private int productOwnerId;
    /**
     * Null until the detail request succeeds with a result.
     */
    private GoodsDetailModel goodsDetail;
    /**
     * Null until a category pick returns; while it is null, no classId is sent.
     */
    private ShopCategory shopCategory;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_product_publish);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("上架产品");
        productImage = (ImageView) findViewById(R.id.iv_product_image);
        titleText = (TextView) findViewById(R.id.tv_product_title);
        supplyPriceText = (TextView) findViewById(R.id.tv_supply_price);
        retailPriceText = (TextView) findViewById(R.id.tv_retail_price);
        priceEdit = (EditText) findViewById(R.id.et_my_price);
        categoryText = (TextView) findViewById(R.id.tv_shop_category);
        publishButton = (Button) findViewById(R.id.btn_publish);
        categoryText.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        // Disabled until showProduct runs, so a failed or empty detail load leaves publishing
        // impossible.
        publishButton.setEnabled(false);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected void initData() {
        super.initData();
        productId = getIntent().getIntExtra(EXTRA_PRODUCT_ID, 0);
        productOwnerId = getIntent().getIntExtra(EXTRA_PRODUCT_OWNER_ID, 0);
        HashMap<String, Object> params = new HashMap<>();
        // The ticket is sent under the key tiket, the same key publish uses.
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("from", 0);
        // The owner id is sent here as weiNo, but in publish it goes as supplierWeiId.
        params.put("weiNo", productOwnerId);
        params.put("productId", productId);
        params.put("source", 0);
        request(new AQUtil.RequestInfo(ApiUrls.GOODS_DETAIL, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                goodsDetail = response.getResult(GoodsDetailModel.class);
                // A null result leaves the screen blank with the button disabled; errors, handled
                // by the empty onError, have the same effect.
                if (goodsDetail != null) {
                    showProduct();
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    private void showProduct() {
        if (goodsDetail.getImgList() != null && goodsDetail.getImgList().size() > 0) {
            // Only the first image is shown, cached in memory and on file, with ic_product as the
            // fallback.
            aQuery.id(productImage).image(goodsDetail.getImgList().get(0), true, true, 0, R.drawable.ic_product);
        }
        titleText.setText(goodsDetail.getTitle());
        // The labels use the default locale, but the edit field below uses Locale.US so that its
        // text parses back with Double.parseDouble.
        supplyPriceText.setText("供货价：￥" + String.format("%.2f", goodsDetail.getDisplayPrice()));
        retailPriceText.setText("建议零售价：￥" + String.format("%.2f", goodsDetail.getSellPrice()));
        // A suggested price of 0 or less leaves the field empty for the user to fill.
        if (goodsDetail.getSellPrice() > 0) {
            priceEdit.setText(String.format(Locale.US, "%.2f", goodsDetail.getSellPrice()));
        }
        publishButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (v == categoryText) {
            Intent intent = new Intent(this, ProductChoiceCategoryActivity.class);
            intent.putExtra(ProductChoiceCategoryActivity.EXTRA_CATEGORY,
                    JSON.toJSONString(shopCategory != null ? shopCategory : new ShopCategory()));
            startActivityForResult(intent, REQUEST_SHOP_CATEGORY);
        } else if (v == publishButton) {
            publish();
        }
    }

    private void publish() {
        String priceText = priceEdit.getText().toString().trim();
        double price;
        try {
            // Empty or malformed text becomes 0 and is rejected below, as are negative values:
            // "19.9" passes, while "abc" and "-5" show the toast.
            price = Double.parseDouble(priceText);
        } catch (NumberFormatException e) {
            price = 0;
        }
        if (price <= 0) {
            Toast.makeText(this, "请输入正确的零售价", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("productId", productId);
        params.put("supplierWeiId", productOwnerId);
        params.put("price", price);
        // classId is sent only when the picked category has a non-null id.
        if (shopCategory != null && shopCategory.getClassId() != null) {
            params.put("classId", shopCategory.getClassId());
        }
        request(new AQUtil.RequestInfo(ApiUrls.PRODUCT_PUBLISH, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                Toast.makeText(ProductPublishActivity.this, "上架成功", Toast.LENGTH_SHORT).show();
                // The broadcast carries PRODUCT_PUBLISH as its call URL, so receivers can see
                // which call changed the data.
                Intent refresh = new Intent(BaseFragment.ACTION_REFRESH_DATA);
                refresh.putExtra(BaseFragment.EXTRA_CALL_URL, ApiUrls.PRODUCT_PUBLISH);
                sendBroadcast(refresh);
                Intent data = new Intent();
                data.putExtra(StoreGoodsDetailFragment.IS_ON_SHELVES_KEY, 1);
                // The result code is the custom RESULT_PRODUCT_CHANGED rather than RESULT_OK, with
                // IS_ON_SHELVES_KEY set to 1.
                setResult(RESULT_PRODUCT_CHANGED, data);
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                // Shows the server message when present, or a generic failure text otherwise; the
                // screen stays open so the user can retry.
                Toast.makeText(ProductPublishActivity.this, TextUtils.isEmpty(msg) ? "上架失败" : msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the previous category in place.
        if (requestCode == REQUEST_SHOP_CATEGORY && resultCode == RESULT_OK && data != null) {
            ShopCategory category = JSON.parseObject(data.getStringExtra(ProductChoiceCategoryActivity.EXTRA_CATEGORY), ShopCategory.class);
            if (category != null) {
                shopCategory = category;
                // The display text comes from the separate full-name extra, not from the parsed
                // category.
                categoryText.setText(data.getStringExtra(ProductChoiceCategoryActivity.EXTRA_CATEGORY_FULL_NAME));
            }
        }
    }
}
