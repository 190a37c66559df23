/*
 * A global layout listener on the activity's content child compares the visible window height with
 * the root view height. When more than a quarter of the root is hidden, the child's height is set
 * to the visible height; otherwise it is restored to the full root height.
 */
package com.ixnotia.mobile.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 监听全局布局变化，在软键盘弹出时把内容视图的高度调整为窗口可见区域的高度，
 * 软键盘收起时恢复为根视图高度。
 */
public class SoftKeyboardResizer {

    private View contentView;
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int previousHeight;

    private FrameLayout.LayoutParams contentParams;

    /**
     * No reference is kept; the layout listener keeps the object alive. Call this after
     * setContentView, because the constructor reads the content frame's first child.
     */
    public static void attach(Activity activity) {
        new SoftKeyboardResizer(activity);
    }

    private SoftKeyboardResizer(Activity activity) {
        FrameLayout rootView = (FrameLayout) activity.findViewById(android.R.id.content);

        contentView = rootView.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustForKeyboard();
            }
        });

        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustForKeyboard() {

        int visibleHeight = getVisibleHeight();

        if (visibleHeight != previousHeight) {

            int rootViewHeight = contentView.getRootView().getHeight();

            int keyboardHeight = rootViewHeight - visibleHeight;

            // With root 1920 and visible 1100, the hidden part is 820, which is over 480, so the
            // height becomes 1100. With visible 1800, the hidden 120 is treated as bars, not a
            // keyboard, and the height stays 1920.
            if (keyboardHeight > rootViewHeight / 4) {
                contentParams.height = rootViewHeight - keyboardHeight;
            } else {
                contentParams.height = rootViewHeight;
            }

            // requestLayout is needed for the changed height in contentParams to take effect.
            contentView.requestLayout();

            previousHeight = visibleHeight;
        }

    }

    private int getVisibleHeight() {
        Rect visibleRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleRect);
        return visibleRect.bottom - visibleRect.top;
    }
}
