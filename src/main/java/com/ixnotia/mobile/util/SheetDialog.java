package com.ixnotia.mobile.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 从屏幕底部弹出的提示：显示给定的信息（旧主页启动时显示本机和版本信息），点“确定”关闭
 */
public class SheetDialog extends Dialog {

    public SheetDialog(Context context, String info) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setPadding(padding, padding, padding, padding);
        TextView infoView = new TextView(context);
        infoView.setText(info);
        sheet.addView(infoView);
        Button okButton = new Button(context);
        okButton.setText("确定");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sheet.addView(okButton);
        setContentView(sheet);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
