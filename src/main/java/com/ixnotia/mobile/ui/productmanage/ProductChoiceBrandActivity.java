/*
 * Lists product brands fetched from the brand list endpoint and returns the one the user picks.
 * The base list activity supplies loading and row handling. This class supplies the request, a
 * one-text row layout, and the selection result: the brand as JSON under EXTRA_BRAND with
 * RESULT_OK, after which the screen finishes. It also replaces the empty view with a warning
 * layout and shows a closable hint banner.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListActivity;
import com.ixnotia.mobile.ui.productmanage.model.ProductBrand;
import com.ixnotia.mobile.utils.AQUtil;

public class ProductChoiceBrandActivity extends BaseListActivity<ProductBrand> {
    public static final String EXTRA_BRAND = "brand";

    private ViewGroup emptyHintView; //品牌认证提示层

    @Override
    protected void initViews() {
        super.initViews();

        ViewGroup emptyContainer = (ViewGroup) findViewById(android.R.id.empty);
        // The empty container is rebuilt only if the layout has one: it is centered horizontally,
        // cleared, and filled with the warning layout and a fixed message. The cast requires the
        // container to sit in a FrameLayout.
        if (emptyContainer != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyContainer.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            emptyContainer.removeAllViews();
            getLayoutInflater().inflate(R.layout.widget_list_empty_warning, emptyContainer, true);
            TextView emptyTextView = (TextView) emptyContainer.findViewById(R.id.emptyTextView1);
            emptyTextView.setText("你还未提交相关品牌认证!");
        }

        emptyHintView = (ViewGroup) findViewById(R.id.vg_hint);
        TextView textView = (TextView) findViewById(R.id.tv_hint);
        // The hint text is parsed as HTML so its lead-in shows in bold.
        textView.setText(Html.fromHtml("<b>品牌认证</b>请到电脑端操作:www.vendor.example电脑操作更强大！"));
        // The banner is shown on every start, and closing it hides it for this screen instance
        // only.
        emptyHintView.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyHintView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return new AQUtil.RequestInfo(ApiUrls.PRODUCT_BRAND_LIST);
    }

    @Override
    protected View createItemView(LayoutInflater layoutInflater, ViewGroup viewGroup, ProductBrand brand) {
        return layoutInflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
    }

    @Override
    protected ItemListAdapter.Holder createViewHolder(View view) {
        BrandHolder brandHolder = new BrandHolder();
        brandHolder.nameText = (TextView) view.findViewById(android.R.id.text1);
        return brandHolder;
    }

    @Override
    protected void bindItemView(View view, ItemListAdapter.Holder holder, ProductBrand brand) {
        BrandHolder brandHolder = (BrandHolder) holder;
        // A missing brand name shows as an empty row instead of null text.
        brandHolder.nameText.setText(brand.getBrandName() == null ? "" : brand.getBrandName());
    }

    @Override
    public void onBrandSelected(AdapterView<?> adapterView, View view, ProductBrand productBrand) {
        Intent intent = new Intent();
        // The caller reads the chosen brand back from this JSON extra.
        intent.putExtra(EXTRA_BRAND, JSON.toJSONString(productBrand));

        setResult(RESULT_OK, intent);
        finish();
    }

    class BrandHolder extends ItemListAdapter.Holder {
        TextView nameText;
    }
}
