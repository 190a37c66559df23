/*
 * One layout that serves either as a message prompt or as a short text input, with OK and cancel
 * actions. onCreate inflates the layout, finds the views and attaches the click and length
 * listeners. The setters write straight to those views, so they only work once the dialog has been
 * created, for example after show(). Each button press can notify the ConfirmListener, and then
 * the dialog always dismisses.
 */
package com.ixnotia.mobile.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.TextWatchers;

/**
 * 确认 弹窗
 *
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView titleView, bodyView;

    /**
     * Public so callers can read the typed text after OK; it is visible only in input mode.
     */
    public EditText contentEdit;

    private TextView okView, cancelView;

    private View headerLayout;

    /**
     * When false, button presses just dismiss the dialog and the listener is never touched.
     */
    private boolean callbackEnabled = true;
    /**
     * Read once, when bindListeners builds the length watcher in onCreate; the default is six
     * characters.
     */
    private int maxLength = 6;
    private ConfirmListener confirmListener;

    public ConfirmDialog(final Context context) {
        super(context);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_confirm_or_not);

        bindViews();

        bindListeners();
    }

    private void bindListeners() {
        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // The watcher takes the current maxLength, so setMaxLength must be called before the
        // dialog is first created for its value to apply.
        contentEdit.addTextChangedListener(TextWatchers.createMaxLengthWatcher(contentEdit, maxLength, null));
    }

    private void bindViews() {
        headerLayout = findViewById(R.id.ll_title);
        titleView = (TextView) findViewById(R.id.title);
        bodyView = (TextView) findViewById(R.id.content);
        contentEdit = (EditText) findViewById(R.id.et_content);
        okView = (TextView) findViewById(R.id.ok);
        cancelView = (TextView) findViewById(R.id.cancle);
    }

    @Override
    public void onClick(final View v) {
        // Any click that reaches here dismisses the dialog, and the listener is called only for
        // the two known ids. With callbacks enabled, a ConfirmListener must be set first, because
        // it is called without a null check.
        switch (v.getId()) {
            case R.id.ok:
                if (callbackEnabled) {
                    confirmListener.onConfirm();
                }

                break;
            case R.id.cancle:
                if (callbackEnabled) {
                    confirmListener.onCancel();

                }
                break;
        }
        dismiss();
    }

    public void setConfirmListener(final ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setVerticalMargin(final int margin) {
        // The cast requires the body view's parent to give it FrameLayout params. The margin value
        // goes through DensityUtils.dipToPx and the result is used for both the top and bottom
        // margins.
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bodyView.getLayoutParams();
        lp.topMargin = DensityUtils.dipToPx(getContext(), margin);
        lp.bottomMargin = DensityUtils.dipToPx(getContext(), margin);
        bodyView.setLayoutParams(lp);
    }

    public void setBodyGravity(final int gravity) {
        bodyView.setGravity(gravity);
    }

    public void setMaxLength(final int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Shows exactly one of the edit field and the body text, so the dialog is either an input or a
     * message.
     */
    public void setInputMode(final boolean isInput) {
        if (isInput) {
            contentEdit.setVisibility(View.VISIBLE);
            bodyView.setVisibility(View.GONE);
        } else {
            contentEdit.setVisibility(View.GONE);
            bodyView.setVisibility(View.VISIBLE);
        }
    }

    public void setButtonColor(final int color) {
        okView.setTextColor(color);
        cancelView.setTextColor(color);
    }

    public void setCallbackEnabled(final boolean enabled) {
        callbackEnabled = enabled;
    }

    public void setHeaderText(final String text) {
        titleView.setText(text);
    }

    public void setHeaderColor(final int color) {
        titleView.setTextColor(color);
    }

    public void setBodyText(final String text) {
        bodyView.setText(text);
    }

    public void setInputHint(final String hint) {
        contentEdit.setHint(hint);
    }

    public void setBodyColor(final int color) {
        bodyView.setTextColor(color);
    }

    public void setOkText(final String text) {
        okView.setText(text);
    }

    public void setCancelText(final String text) {
        cancelView.setText(text);
    }

    public void setOkVisible(final boolean visible) {
        okView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCancelVisible(final boolean visible) {
        cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHeaderVisible(final boolean visible) {
        headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Fired by onClick just before the dialog dismisses; neither method is called while callbacks
     * are disabled.
     */
    public interface ConfirmListener {

        void onConfirm();

        void onCancel();
    }
}
