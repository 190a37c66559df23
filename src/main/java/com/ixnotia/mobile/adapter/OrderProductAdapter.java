package com.ixnotia.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.GoodsOrderDetail;
import com.ixnotia.mobile.ui.order.model.OrderListDetailModel;

import java.util.List;

/**
 * 订单中的商品：图片、名称、规格、单价和数量。
 */
public class OrderProductAdapter extends ItemListAdapter<GoodsOrderDetail> {
    private final OrderListDetailModel orderDetail;
    private final LayoutInflater inflater;
    private final AQuery aQuery;

    public OrderProductAdapter(OrderListDetailModel orderDetail, Context context) {
        this.orderDetail = orderDetail;
        this.inflater = LayoutInflater.from(context);
        this.aQuery = new AQuery(context);
    }

    @Override
    protected List<GoodsOrderDetail> getItems() {
        return orderDetail != null ? orderDetail.productList : null;
    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_supply_drawback_proudctlist, parent, false);
        view.findViewById(R.id.iv_goods_check).setVisibility(View.GONE);
        return view;
    }

    @Override
    protected Holder createHolder(View v) {
        ProductHolder holder = new ProductHolder();
        holder.photo = (ImageView) v.findViewById(R.id.iv_photo);
        holder.nameText = (TextView) v.findViewById(R.id.tv_goods_name);
        holder.priceText = (TextView) v.findViewById(R.id.tv_price);
        holder.propertyText = (TextView) v.findViewById(R.id.tv_property);
        holder.countText = (TextView) v.findViewById(R.id.tv_count);
        return holder;
    }

    @Override
    protected void bindView(View view, Holder h, GoodsOrderDetail data) {
        ProductHolder holder = (ProductHolder) h;
        aQuery.id(holder.photo).image(data.getProductImg());
        aQuery.id(holder.nameText).text(data.getProdcutTitle());
        aQuery.id(holder.countText).text("×" + data.getCount());
        // "-1" 和 "-1:-1" 表示没有规格
        if (data.styleDes != null && !data.styleDes.equals("-1") && !data.styleDes.equals("-1:-1")) {
            aQuery.id(holder.propertyText).text(data.styleDes);
        } else {
            aQuery.id(holder.propertyText).text("");
        }
        aQuery.id(holder.priceText).text("¥" + String.format("%.2f", data.price));
    }

    static class ProductHolder extends Holder {
        ImageView photo;
        TextView nameText;
        TextView priceText;
        TextView propertyText;
        TextView countText;
    }
}
