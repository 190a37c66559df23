/*
 * Base for full-screen click-handling popups: the no-argument constructor asks the subclass for
 * its root view, lets it wire listeners, then applies the window settings, and each click sent to
 * this listener goes on to handleClick.
 */
package com.ixnotia.mobile.widget.window;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * 功能/用途：包含点击功能的PopupWindow的基类。
 * 使用时，继承此类，并根据需求重载protected方法。
 */
public abstract class BaseClickPopupWindow extends PopupWindow implements View.OnClickListener {

    public View contentView = null;

    public BaseClickPopupWindow() {
        super();
        // createView and bindViews run inside the superclass constructor, before any subclass
        // field initializers, so they may only use their argument and state that is already set.
        contentView = createView();
        bindViews(contentView);

        setupWindow();
    }

    public BaseClickPopupWindow(Context contentView) {
        super(contentView);
    }

    protected void setupWindow() {
        setContentView(contentView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onClick(View v) {
        handleClick(v);
    }

    protected abstract View createView();

    protected abstract void bindViews(View view);

    protected abstract void handleClick(View view);
}
