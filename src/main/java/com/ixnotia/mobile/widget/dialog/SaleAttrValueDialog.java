/*
 * Edits the name of a SaleAttrValueModel in a one-field dialog. The empty-name check happens here,
 * and saving is left to subclasses through onSubmit. showWithValue stores the model and shows the
 * dialog: on the first show onCreate fills the field, and on later shows the existing field is
 * updated directly. OK writes the text into the model, and only a non-empty name is submitted and
 * closes the dialog.
 */
package com.ixnotia.mobile.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.SaleAttrValueModel;
import com.ixnotia.mobile.utils.ToastUtils;

public abstract class SaleAttrValueDialog extends Dialog {

    EditText editText;
    Button confirmButton, cancelButton;

    SaleAttrValueModel attrValue;

    private Context context;

    public SaleAttrValueDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Use this rather than plain show(), because the OK handler writes into attrValue and needs it
     * set.
     */
    public void showWithValue(SaleAttrValueModel attrValue) {
        this.attrValue = attrValue;
        if (editText != null) {
            editText.setText(attrValue.getName());
        }
        show();
    }

    public abstract void bindValue(EditText editText, SaleAttrValueModel attrValue);

    public abstract void onSubmit(SaleAttrValueModel attrValue);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_new_cate);

        editText = (EditText) findViewById(R.id.et_new_cate);

        if (attrValue != null) {
            bindValue(editText, attrValue);
            // Runs after bindValue, so any text bindValue puts in the field is replaced by the
            // model's name.
            editText.setText(attrValue.getName());
        }

        cancelButton = (Button) findViewById(R.id.tv_cancel);
        confirmButton = (Button) findViewById(R.id.tv_ok);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is updated before the check, so an empty name is still written into it
                // even though it is not submitted.
                attrValue.setName(editText.getText().toString());

                if (TextUtils.isEmpty(attrValue.getName())) {
                    // The dialog stays open so the user can correct the name.
                    ToastUtils.show(context, "类别名称不能为空");
                } else {
                    onSubmit(attrValue);
                    dismiss();
                }

            }
        });
    }

}
