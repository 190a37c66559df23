/*
 * Builds a popup holding a single tappable text row for one product. A tap closes the popup and
 * then passes the popup and the product captured at construction to the listener. The popup sizes
 * itself to its content, takes focus and closes when touched outside.
 */
package com.ixnotia.mobile.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnotia.mobile.model.ProductDetail;

/**
 * 商品的“上架并分享”菜单；点击后交给 OnShareListener 处理。
 */
public class ShareMenuPopup extends PopupWindow {

    public interface OnShareListener {
        void onShareProduct(ShareMenuPopup menu, ProductDetail product);
    }

    /**
     * listener must be non-null, because the click handler calls it without a check.
     */
    public ShareMenuPopup(Activity activity, final ProductDetail product, final OnShareListener listener) {
        super(activity);
        TextView item = new TextView(activity);
        item.setText("上架并分享");
        item.setPadding(32, 24, 32, 24);
        item.setBackgroundColor(0xFFFFFFFF);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the callback runs, so whatever the listener shows
                // does not open under a still-visible menu.
                dismiss();
                listener.onShareProduct(ShareMenuPopup.this, product);
            }
        });
        setContentView(item);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent drawable is set because PopupWindow honours outside touches only when it
        // has a background drawable.
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
