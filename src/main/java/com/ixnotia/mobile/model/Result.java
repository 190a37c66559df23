/*
 * Wraps an older response as a success flag plus a typed value, and offers a static helper that
 * shows the outcome of a Result<String> as a toast.
 */
package com.ixnotia.mobile.model;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixnotia.mobile.R;

/**
 * 旧接口的返回：IsSuc 是否成功，Value 为内容
 */
public class Result<T> {

    private boolean isSuc;
    private T value;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public boolean getIsSuc() {
        return isSuc;
    }

    public void setIsSuc(boolean isSuc) {
        this.isSuc = isSuc;
    }

    /**
     * 操作结果的提示：失败时提示 Value（为空时 failText，无回应时连不上服务器）并返回 false，成功时提示 okText
     */
    public static boolean toast(Context context, Result<String> result, String failText, String okText) {
        // Example: null gives the no_connect_server text; a failure with value "" gives failText;
        // a failure with "out of stock" shows that text; a success shows okText and returns true.
        if (result == null || !result.getIsSuc()) {
            Toast.makeText(context, result == null ? context.getString(R.string.no_connect_server)
                    : (TextUtils.isEmpty(result.getValue()) ? failText : result.getValue()), Toast.LENGTH_SHORT).show();
            return false;
        }
        Toast.makeText(context, okText, Toast.LENGTH_SHORT).show();
        return true;
    }
}
