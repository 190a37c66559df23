/*
 * Shows one product using only the values carried in the launching Intent. The name fills both the
 * screen title and a text view. AQuery loads the product and QR code images from their URLs, and
 * the price is formatted to two decimals. For example, a Price of 12.5 shows as "￥12.50", and a
 * missing Price falls back to 0 and shows "￥0.00".
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;

/**
 * 商品详情
 *
 * Opened from SearchGoodsActivity with the product's Name, Price, ImgUrl, Qrcode (the product's
 * QR code image) and Evaluate (its description); shows them.
 */
public class ProductDetailsActivity extends BaseActivity {

    /**
     * Extra keys the caller must use exactly. Each one is looked up by this string in initViews,
     * so a mismatched key yields null text or a zero price.
     */
    public static final String EXTRA_NAME = "Name";
    public static final String EXTRA_PRICE = "Price";
    public static final String EXTRA_IMG_URL = "ImgUrl";
    public static final String EXTRA_QRCODE = "Qrcode";
    public static final String EXTRA_EVALUATE = "Evaluate";

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_product_details);
    }

    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        String name = intent.getStringExtra(EXTRA_NAME);
        setTitle(name);
        AQuery aq = new AQuery(this);
        // AQuery caches the image in memory and on file, loads it at its own width (target width
        // 0), and shows ic_product when the URL is missing or the load fails.
        aq.id(R.id.iv_product).image(intent.getStringExtra(EXTRA_IMG_URL), true, true, 0, R.drawable.ic_product);
        aq.id(R.id.iv_qrcode).image(intent.getStringExtra(EXTRA_QRCODE), true, true, 0, R.drawable.ic_product);
        ((TextView) findViewById(R.id.tv_name)).setText(name);
        ((TextView) findViewById(R.id.tv_price)).setText(String.format("￥%.2f", intent.getDoubleExtra(EXTRA_PRICE, 0)));
        ((TextView) findViewById(R.id.tv_evaluate)).setText(intent.getStringExtra(EXTRA_EVALUATE));
    }
}
