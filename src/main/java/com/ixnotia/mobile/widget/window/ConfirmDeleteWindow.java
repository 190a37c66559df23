/*
 * Full-screen confirmation popup over a dark background. Tapping the outer layout or cancel only
 * closes it, while OK first notifies the optional listener and then closes. The listener is read
 * on each click, so it may be set any time before OK is tapped.
 */
package com.ixnotia.mobile.widget.window;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnotia.mobile.R;

public class ConfirmDeleteWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private TextView cancelButton;
    private TextView okButton;
    private LinearLayout outsideLayout;
    private OnConfirmDeleteListener listener;

    public ConfirmDeleteWindow(Activity ctx) {
        context = ctx;
        View view = ctx.getLayoutInflater().inflate(R.layout.dialog_confirm_delete_goods, null);
        bindViews(view);
        initialize();
        setContentView(view);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.ixnotia_dark_gray1));
    }

    private void initialize() {

    }

    private void bindViews(View view) {
        outsideLayout = (LinearLayout) view.findViewById(R.id.ll_out);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        okButton = (TextView) view.findViewById(R.id.tv_ok);
        // The window handles all three clicks itself, and onClick tells them apart by view id.
        outsideLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
            // A tap on ll_out reaches here only when no child view inside it handles the tap.
            case R.id.ll_out:
                dismiss();
                break;
            case R.id.tv_ok:
                if (listener != null) {
                    // The listener runs while the window is still showing; dismiss follows whether
                    // or not a listener is set.
                    listener.onConfirm();
                }
                dismiss();
                break;
        }
    }

    public void setListener(OnConfirmDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmDeleteListener {
        void onConfirm();
    }
}
