/*
 * Edits the sname of a MyStoreCateModel in a one-field dialog and leaves saving to subclasses
 * through onSubmit. showWithCategory stores the category and shows the dialog: on the first show
 * onCreate fills the field, and on later shows the existing field is updated directly. OK copies
 * the text into the category, and only a non-empty name is submitted and closes the dialog.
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
import com.ixnotia.mobile.model.MyStoreCateModel;
import com.ixnotia.mobile.utils.ToastUtils;

public abstract class StoreCategoryDialog extends Dialog {

    EditText editText;
    Button confirmButton, cancelButton;

    MyStoreCateModel category;

    private Context context;

    public StoreCategoryDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Use this rather than plain show(), since the OK handler writes into category.
     */
    public void showWithCategory(MyStoreCateModel category) {
        this.category = category;
        if (editText != null) {
            editText.setText(category.getSname());
        }
        show();
    }

    public abstract void bindCategory(EditText editText, MyStoreCateModel category);

    public abstract void onSubmit(MyStoreCateModel category);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_new_cate);

        editText = (EditText) findViewById(R.id.et_new_cate);

        if (category != null) {
            editText.setText(category.getSname());
        }
        // Runs after the name is placed, so bindCategory may change the field text. It is called
        // even when no category is set, and then it receives null.
        bindCategory(editText, category);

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
                // The name is written into the category before the emptiness check, so a rejected
                // empty name still replaces the old one.
                category.setSname(editText.getText().toString());

                if (TextUtils.isEmpty(category.getSname())) {
                    // An empty name leaves the dialog open for correction.
                    ToastUtils.show(context, "类别名称不能为空");
                } else {
                    onSubmit(category);
                    dismiss();
                }

            }
        });
    }

}
