/*
 * Shows a two-button prompt from a fixed layout and records which button closed it. Each button
 * sets the package-visible confirmed flag first and then dismisses, so code that reads the flag
 * after dismissal, such as a dismiss listener, sees the choice.
 */
package com.ixnotia.mobile.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnotia.mobile.R;

public class AccessLoginDialog extends Dialog {
    Button confirmButton, cancelButton;
    /**
     * Starts false. Each button press sets it before dismiss(), so a close by other means, such as
     * back, leaves the last value in place.
     */
    boolean confirmed;
    private Context context;

    public AccessLoginDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_accesslogin_isbandmobile);

        confirmButton = (Button) findViewById(R.id.tv_dialog_accesslogin_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed = true;
                dismiss();
            }
        });
        cancelButton = (Button) findViewById(R.id.tv_dialog_accesslogin_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed = false;
                dismiss();
            }
        });

    }
}
