/*
 * Shows a fixed registration prompt from a layout whose single button only dismisses it.
 */
package com.ixnotia.mobile.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnotia.mobile.R;

public class RegisterPromptDialog extends Dialog {
    Button confirmButton;
    private Context context;

    public RegisterPromptDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_register_prompt);

        // The layout must contain tv_dialog_register_ok. No result is recorded, so callers learn
        // of the close only through the Dialog's own dismiss or cancel listeners.
        confirmButton = (Button) findViewById(R.id.tv_dialog_register_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
