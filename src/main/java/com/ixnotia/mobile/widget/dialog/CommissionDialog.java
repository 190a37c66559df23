/*
 * Shows a fixed commission prompt whose two buttons both only dismiss it. No result or callback is
 * kept, so the two buttons cannot be told apart, and callers learn of the close only through the
 * Dialog's own dismiss listener.
 */
package com.ixnotia.mobile.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixnotia.mobile.R;

public class CommissionDialog extends Dialog {

    private Button confirmButton, cancelButton;

    public CommissionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after the superclass setup; both button ids looked up below must exist in this
        // layout or the listener calls fail.
        setContentView(R.layout.dialog_postandedit_commission);
        confirmButton = (Button) findViewById(R.id.tv_dialog_register_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelButton = (Button) findViewById(R.id.tv_dialog_register_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
