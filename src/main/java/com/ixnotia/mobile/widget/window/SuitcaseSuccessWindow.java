/*
 * Full-screen success popup showing the given order key in tv_order; its only handled click, on
 * the close icon, dismisses it.
 */
package com.ixnotia.mobile.widget.window;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnotia.mobile.R;

public class SuitcaseSuccessWindow extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private ImageView closeButton;
    private String orderNo;
    private TextView orderText;

    public SuitcaseSuccessWindow(Context ctx, String key) {

        // The context is cast to Activity, so passing any other Context throws ClassCastException.
        activity = (Activity) ctx;
        // orderNo must be set before bindViews, which copies it into the text view; later changes
        // are not shown.
        orderNo = key;
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_suitcase_success, null);
        bindViews(view);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    private void bindViews(View view) {

        orderText = (TextView)view.findViewById(R.id.tv_order);
        orderText.setText(orderNo);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the close icon uses this listener, so it dismisses without checking the view id.
        dismiss();
    }
}
