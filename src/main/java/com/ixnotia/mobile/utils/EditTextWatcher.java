/*
 * Adapts TextWatcher so subclasses implement only onEditTextChanged, which receives the EditText
 * given at construction after each change. The before and during callbacks do nothing, and with a
 * null EditText every change is ignored.
 */
package com.ixnotia.mobile.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class EditTextWatcher implements TextWatcher {

	private EditText editText;

	public EditTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (editText != null) {
			onEditTextChanged(editText );
		}
	}

	protected abstract void onEditTextChanged(EditText editText) ;
}
