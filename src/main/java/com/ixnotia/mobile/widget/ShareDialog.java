/*
 * A Dialog subclass whose one constructor only forwards the context to Dialog.
 */
package com.ixnotia.mobile.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 分享时显示的对话框（页面关闭时一并关闭）。
 */
public class ShareDialog extends Dialog {

    public ShareDialog(Context context) {
        super(context);
    }
}
