/*
 * Lets the user pick a freight template from a server list and returns it to the caller as JSON.
 * The list comes from the freight template endpoint with no extra parameters. Each row uses the
 * platform's single-line list layout, whose text view is cached in DomesticFeeViewHolder and
 * filled with the template's freight name. initViews also shows a hint banner about setting
 * templates on the desktop site. A row tap sets RESULT_OK with DOMESTIC_FEE_EXTRA and finishes.
 */
package com.ixnotia.mobile.ui.productmanage;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListActivity;
import com.ixnotia.mobile.model.DomesticFeeTemplateModel;
import com.ixnotia.mobile.utils.AQUtil;

public class ProductChoiceDomesticFeeActivity extends BaseListActivity<DomesticFeeTemplateModel> {
    public static final String DOMESTIC_FEE_EXTRA = "domesticfee";

    @Override
    protected void initViews() {
        super.initViews();
        // Unlike the demand picker, no close handler is attached here, so the banner stays
        // visible.
        ViewGroup hintView=(ViewGroup) findViewById(R.id.vg_hint);
        TextView tv_hint=(TextView)findViewById(R.id.tv_hint);
        tv_hint.setText(Html.fromHtml("设置<b>运费模板</b>请到电脑端操作:www.shop.example" +
                "电脑操作更强大！"));
        hintView.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup container, DomesticFeeTemplateModel item) {
        return inflater.inflate(android.R.layout.simple_list_item_1, container, false);
    }

    @Override
    protected ItemListAdapter.Holder createViewHolder(View itemView) {
        DomesticFeeViewHolder holder = new DomesticFeeViewHolder();
        holder.nameView = (TextView) itemView.findViewById(android.R.id.text1);
        return holder;
    }

    @Override
    protected void bindItem(View itemView, ItemListAdapter.Holder viewHolder, DomesticFeeTemplateModel item) {
        DomesticFeeViewHolder holder = (DomesticFeeViewHolder) viewHolder;
        holder.nameView.setText(item.getFreightName());
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return new AQUtil.RequestInfo(ApiUrls.FREIGHT_TEMPLATE_LIST_URL);
    }

    @Override
    public void onItemClicked(AdapterView<?> parent, View view, DomesticFeeTemplateModel data) {
        Intent intent = new Intent();
        // The receiver must parse this JSON back into DomesticFeeTemplateModel.
        intent.putExtra(DOMESTIC_FEE_EXTRA, JSON.toJSONString(data));
        setResult(RESULT_OK, intent);
        finish();
    }

    class DomesticFeeViewHolder extends ItemListAdapter.Holder {
        TextView nameView;
    }
}
