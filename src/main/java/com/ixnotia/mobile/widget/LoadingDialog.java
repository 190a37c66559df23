/*
 * Builds a loading dialog from the dialog_loading layout with the R.style.UCDialog style, centred
 * in its window with no background dimming and a fully opaque window. The layout's tv_loading_text
 * view is kept so setMessage can change its text before or after the dialog is shown.
 */
package com.ixnotia.mobile.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixnotia.mobile.R;

public class LoadingDialog extends Dialog {


    private Context context = null;
    private LayoutInflater inflater;

    private TextView messageView;
    private WindowManager.LayoutParams params;

    public LoadingDialog(Context context) {

        // 指定dialog使用的style
        super(context, R.style.UCDialog);
        this.context = context;
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View alertView = inflater.inflate(R.layout.dialog_loading, null);
        messageView = (TextView)alertView.findViewById(R.id.tv_loading_text);
        this.setContentView(alertView);

        // 指定显示的dialog的位置和透明度
        params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;

        // 指定背景透明度，取值范围是0~1，0表示完全透明，1表示不透明
        params.dimAmount = 0;
        params.alpha = 1.0f;
        // The attributes object is edited in place, and setAttributes then pushes the changed
        // gravity, dim and alpha to the window.
        this.getWindow().setAttributes(params);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
