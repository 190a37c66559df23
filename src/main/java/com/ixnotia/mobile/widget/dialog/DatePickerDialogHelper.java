/*
 * Adds nothing to ConfirmDatePickerDialog. Its constructor passes the context, listener and
 * initial year, month and day straight through unchanged.
 */
package com.ixnotia.mobile.widget.dialog;

import android.content.Context;

/**
 * 日期选择对话框，同 {@link ConfirmDatePickerDialog}：只有点确定才回调所选日期
 */
public class DatePickerDialogHelper extends ConfirmDatePickerDialog {

    public DatePickerDialogHelper(Context context, OnDateSetListener callBack, int year, int monthOfYear,
            int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }
}
