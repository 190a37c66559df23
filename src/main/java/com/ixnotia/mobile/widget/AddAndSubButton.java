/*
 * Combines an inflated minus button, count field and plus button into one view that callers drive
 * from outside. Callers set the count, read it back with getCount, attach click listeners and
 * toggle each control. Enabled state is shown by swapping background drawables.
 * setEditTextInputListener reports each non-empty edit and disables the minus button when the
 * field is cleared.
 */
package com.ixnotia.mobile.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ixnotia.mobile.R;

public class AddAndSubButton extends FrameLayout {
    private Button subButton, addButton;
    private EditText countEdit;
    private int minCount = 1;


    public AddAndSubButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_add_and_sub, this);
        subButton = (Button) findViewById(R.id.btn_sub);
        addButton = (Button) findViewById(R.id.btn_add);
        countEdit = (EditText) findViewById(R.id.edit_count);
        // Puts the cursor after any initial text so typing appends.
        countEdit.setSelection(countEdit.getText().length());

    }

    /**
     * Moving the cursor to the end after setText keeps it after the new digits, e.g. going from 9
     * to 10.
     */
    public void setTextCount(int count) {
        countEdit.setText("" + count);
        countEdit.setSelection(countEdit.getText().length());
    }

    public void setTextColor(int color) {
        countEdit.setTextColor(color);
    }

    public void setEditable(boolean editable) {
        countEdit.setEnabled(editable);
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }


    /**
     * Returns -1 when the trimmed text is empty or not an int. For example, "12 " gives 12, while
     * "" or "1a" gives -1, so callers must treat -1 as no valid count.
     */
    public int getCount() {
        int c = -1;
        String s = countEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(s)) {
            try {
                c = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return c;
    }


    /**
     * Toggles clickability and focusability rather than setEnabled, and switches to an error
     * drawable when off. The button keeps its enabled state but ignores taps.
     */
    public void setSubBtnEnable(boolean enable) {
        subButton.setFocusable(enable);
        subButton.setClickable(enable);
        if (enable) {
            subButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_sub_btn));
        } else {
            subButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_sub_btn_error));
        }
    }

    public void setAddBtnEnable(boolean enable) {
        addButton.setFocusable(enable);
        addButton.setClickable(enable);
        if (enable) {
            addButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_add_btn));
        } else {
            addButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_add_btn_error));
        }
    }

    /**
     * Enables or disables both buttons and the text field together.
     */
    public void setAddAndSubBtnEnable(boolean enable) {
        setAddBtnEnable(enable);
        setSubBtnEnable(enable);
        setEditable(enable);
    }

    public void setSubBtnClickListener(OnClickListener onClickListener) {
        subButton.setOnClickListener(onClickListener);
    }

    public void setAddBtnClickListener(OnClickListener onClickListener) {
        addButton.setOnClickListener(onClickListener);
    }

    /**
     * Sends taps on both buttons and the field to one listener. The field stays enabled but cannot
     * take focus, so a tap reaches the listener without placing a cursor in it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        addButton.setOnClickListener(l);
        subButton.setOnClickListener(l);
        countEdit.setEnabled(true);
        countEdit.setFocusable(false);
        countEdit.setOnClickListener(l);
    }

    //设置输入框监听  输入框为空时禁用减少按钮，否则回调输入内容
    public void setEditTextInputListener(final TextChangeListener textChangeListener) {
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing here re-enables the minus button when text comes back; that is left to
                // textChangeListener.
                if (s.length() < 1){
                    setSubBtnEnable(false);
                }else{
                    textChangeListener.onTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public Button getAddButton() {
        return addButton;
    }

    public Button getSubButton() {
        return subButton;
    }

    public static interface TextChangeListener{
        public void onTextChange(String s);
    }
}
