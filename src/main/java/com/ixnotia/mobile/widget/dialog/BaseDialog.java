/*
 * Template for titleless dialogs whose subclasses supply the layout, view setup and the confirm
 * and cancel actions. onCreate inflates the subclass layout and lets the subclass wire its views
 * through initView. It then sizes the window to 90 percent of the screen width. Last, it binds the
 * tv_ok and tv_cancel buttons so each runs its callback before the dialog dismisses.
 */
package com.ixnotia.mobile.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ixnotia.mobile.R;

public abstract class BaseDialog extends Dialog {
    private Activity activity;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public abstract int getLayoutId();

    public abstract void initView(View contentView);

    public abstract void onConfirm();

    public abstract void onCancel();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater localInflater = getLayoutInflater();
        View localView = localInflater.inflate(getLayoutId(), null);
        setContentView(localView);

        // The layout from getLayoutId must contain both tv_cancel and tv_ok buttons, because both
        // get listeners below.
        Button cancel = (Button) findViewById(R.id.tv_cancel);

        Window window = getWindow();


        // Called before the window is sized, so the subclass works on views that are already
        // inflated but not yet laid out at the final width.
        initView(localView);
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // For example, a 1080 px wide display gives a 972 px wide dialog, and the height follows
        // the content.
        p.width = (int) (d.getWidth() * 0.9);

        window.setAttributes(p);

        Button confirm = (Button) findViewById(R.id.tv_ok);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
                BaseDialog.this.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
                BaseDialog.this.dismiss();
            }
        });
    }


}
