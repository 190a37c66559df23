/*
 * Connects the generic delete-confirmation dialog to a CommonWordEditFragment: confirming removes
 * the row at the stored position through the fragment, and editing does nothing.
 */
package com.ixnotia.imkit.fragment;

import android.content.Context;
import android.widget.EditText;

class CommonWordDeleteDialog extends CommonWordEditFragment.DeleteWordDialog<String> {
    final CommonWordEditFragment fragment;

    CommonWordDeleteDialog(CommonWordEditFragment fragment, Context context) {
        // A qualified super call is required because DeleteWordDialog is an inner class that needs
        // an enclosing fragment instance.
        fragment.super(context);
        this.fragment = fragment;
    }

    @Override
    public void onEdit(EditText editText, String item) {

    }

    @Override
    public void onDelete(String item, int position) {
        this.fragment.deleteWord(position);
    }

}
