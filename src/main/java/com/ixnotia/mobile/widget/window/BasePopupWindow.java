/*
 * Popup base that inflates a layout, hands the root to initViews, and can place itself next to an
 * anchor view. Two constructors inflate at once. The Context-only one leaves contentView null, so
 * its content must come from replaceContent, and getContentSize and showNearView need an inflated
 * root. Sizes come from measuring the root without limits, and showNearView uses them to choose
 * between dropping below the anchor and a position above it.
 */
package com.ixnotia.mobile.widget.window;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ixnotia.mobile.AppContext;

/**
 * 弹出框基类
 */
public abstract class BasePopupWindow extends PopupWindow {

    private Context context;
    private LayoutInflater inflater;

    private int layoutResId;
    public Object tag;  //弹出窗口可能会使用的自定义标记
    private View contentView;

    public BasePopupWindow(Context context, int layoutResId) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.layoutResId = layoutResId;
        // initViews runs during construction, so subclass fields are not yet initialized when it
        // is called.
        inflateLayout(layoutResId);
    }

    public BasePopupWindow(Context context, int width, int height, boolean focusable, int layoutResId) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        setWidth(width);
        setHeight(height);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(focusable);
        this.layoutResId = layoutResId;
        inflateLayout(layoutResId);
    }

    public BasePopupWindow(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void inflateLayout(int layoutResId) {
        // Inflating with a null parent means layout params on the layout's root element are not
        // applied; the window's own width and height settings size it.
        contentView = inflater.inflate(layoutResId, null);
        setContentView(contentView);
        initViews(contentView);
    }

    /**
     * 获取弹框尺寸
     */
    public int[] getContentSize() {
        // measure(0, 0) passes UNSPECIFIED with size 0 on both axes, so the sizes are the
        // content's natural size. The result is {width, height}.
        contentView.measure(0, 0);
        int[] sizes = new int[2];
        sizes[0] = contentView.getMeasuredWidth();
        sizes[1] = contentView.getMeasuredHeight();
        return sizes;
    }

    /**
     * 代替布局
     */
    public void replaceContent(View newContent) {
        setContentView(newContent);
        initViews(newContent);
    }

    public abstract void initViews(View view);

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * 在目标View附近显示弹框。为避免在显示时弹框跑出屏幕范围，在显示之前首先对弹框的位置进行计算。
     * @param nearView
     */
    public void showNearView(View nearView){
        int width;
        int height;
        int[] nearViewLoc;  //nearViewLoc[0] x-axis distance from the left; nearViewLoc[1] y-axis distance from the top
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        width = contentView.getMeasuredWidth();
        height = contentView.getMeasuredHeight();
        nearViewLoc = new int[2];
        nearView.getLocationOnScreen(nearViewLoc);

        int contentHeight = AppContext.getInstance().getContentHeight();
        // The check uses the anchor's bottom plus the popup height. For example, top 1500, anchor
        // height 0, height 400 and content height 1800 give 1900 > 1800, so the popup goes above
        // the anchor at y = 1100.
        if(nearViewLoc[1]+nearView.getHeight()+height>contentHeight){    //空间不足以完整显示弹框时
            // Centers the popup horizontally over the anchor: anchor left 100, anchor width 200
            // and popup width 300 give x = 100 + 100 - 150 = 50.
            int x = nearViewLoc[0] + nearView.getWidth()/2 - width/2;
            int y = nearViewLoc[1] - height;
            super.showAtLocation(nearView, Gravity.NO_GRAVITY, x, y);
        }else{
            // There is enough room below, so showAsDropDown places the popup under the anchor's
            // bottom-left corner.
            super.showAsDropDown(nearView);
        }
    }
}
