/*
 * Adds nothing beyond MyGridView: each of the three constructors passes its arguments to the
 * matching super constructor.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 发布/编辑商品页的图片网格：同 {@link MyGridView}，显示全部行、不自行滚动
 */
public class EditPostProductGridView extends MyGridView {

    public EditPostProductGridView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public EditPostProductGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public EditPostProductGridView(Context context) {
        super(context);
    }
}
