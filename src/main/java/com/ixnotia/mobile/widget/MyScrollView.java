/*
 * ScrollView that reports two things to optional listeners: every scroll change, passed on with
 * its new and old offsets, and reaching the exact bottom of its content. It also declines to run
 * the usual focus handling when the view gaining focus is a WebView.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    /**
     * Both listeners are optional; while one is null its callback is skipped.
     */
    private OnScrollBottomListener bottomListener;
    private OnScrollChangedListener scrollListener;

    public void setScrollListener(OnScrollChangedListener listener){
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 获取ScrollView滚动到底部的Y轴的位置
        int disY = getChildAt(getChildCount() - 1).getBottom()
                - (getHeight() + getScrollY());

        // The remaining distance is the last child's bottom minus the visible bottom edge (height
        // + scrollY). For example, a child bottom of 2000 with height 800 and scrollY 1200 gives 0
        // and fires the listener. Only an exact 0 counts, and at least one child must be present.
        if (disY == 0 && bottomListener != null) {
            bottomListener.onScrolledToBottom();
        }

         // Called on every change, after the bottom check and before the superclass handling.
         if (scrollListener != null){
             scrollListener.onScrolled(l,t,oldl,oldt);
         }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * The test uses the view actually gaining focus, so a WebView nested anywhere inside the child
     * also skips the superclass call.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        // WebView获取焦点时不让ScrollView自动滚动
        if (!(focused instanceof WebView)) {
            super.requestChildFocus(child, focused);
        }
    }

    /**
     * 监听滚动到底部的接口
     */
    public interface OnScrollBottomListener {
        void onScrolledToBottom();
    }

    /**
     * 监听滚动变化
     */
    public interface OnScrollChangedListener{
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    /**
     * 设置监听
     */
    public void setScrollBottomListener(OnScrollBottomListener bottomListener) {
        this.bottomListener = bottomListener;
    }

}
