/*
 * Date picker dialog that hands the chosen date to its listener only when the positive button is
 * pressed. Clicks on any other button never reach DatePickerDialog's own handling, and onStop is
 * overridden with an empty body.
 */
package com.ixnotia.mobile.widget.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ConfirmDatePickerDialog extends DatePickerDialog {

    public ConfirmDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
            int dayOfMonth) {
        // Month is zero-based, as DatePickerDialog expects.
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    public ConfirmDatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear,
            int dayOfMonth) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
    }

    /**
     * 拦截掉在取消或者未选择时的返回事件
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DatePickerDialog.BUTTON_POSITIVE) {
            super.onClick(dialog, which);
        }
    }

    @Override
    protected void onStop() {
        // 不调用 super.onStop()
    }

}
