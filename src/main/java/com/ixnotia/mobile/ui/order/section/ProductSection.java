/*
 * Lists each product in the order as a clickable block with its title, unit price times count, and
 * an optional grey style line. A click opens that product's detail page with the product id and
 * store id. Hidden when the product list is null or empty.
 */
package com.ixnotia.mobile.ui.order.section;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotia.mobile.model.GoodsOrderDetail;
import com.ixnotia.mobile.ui.order.OrderListDetailActivity;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;

/**
 * 订单中的产品：标题、规格、单价 × 数量；点一行打开产品详情。
 */
public class ProductSection extends SectionView {

    public ProductSection(Activity activity, OrderListDetailActivity.ActionListener listener) {
        super(activity, listener);
    }

    @Override
    public int getOrder() {
        return 3;
    }

    @Override
    protected boolean isShown() {
        return order.productList != null && order.productList.size() > 0;
    }

    @Override
    protected View createView() {
        LinearLayout container = newContainer();
        for (final GoodsOrderDetail product : order.productList) {
            // One vertical block per product, so the click area covers both the price row and the
            // style line.
            LinearLayout item = new LinearLayout(activity);
            item.setOrientation(LinearLayout.VERTICAL);
            // The title is the row label and money(price) × count is the value, for example ¥12.50
            // × 3.
            addRow(item, product.getProdcutTitle(), money(product.getPrice()) + " × " + product.getCount());
            if (!isEmpty(product.getStyleDes())) {
                TextView styleView = addText(item, product.getStyleDes());
                styleView.setTextColor(TEXT_GRAY);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loop variable is final, so each block's listener opens its own product,
                    // not the last one in the list.
                    Intent intent = new Intent(activity, GoodsDetailActivity.class);
                    intent.putExtra("extra_proid", product.getProductId());
                    intent.putExtra("extra_pro_weino", product.getStoreIdForProduct());
                    activity.startActivity(intent);
                }
            });
            container.addView(item);
        }
        return container;
    }
}
