/*
 * Factory for two TextWatchers that rewrite an EditText's content after each edit. One cuts the
 * text to a maximum length and can show a toast. The other limits a decimal number's total length
 * and its digits after the point. Both implement only afterTextChanged through BaseTextWatcher.
 * Both call setText on the field they watch, which runs afterTextChanged again with the rewritten
 * text.
 */
package com.ixnotia.mobile.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.ixnotia.mobile.utils.ToastUtils;

public class TextWatchers{

	public static TextWatcher createDecimalWatcher(EditText edit, int maxInt,int decimalDigits){
		return new DecimalWatcher(edit,maxInt,decimalDigits);
	}
	
	public static TextWatcher createMaxLengthWatcher(EditText edit,int maxLength,String msg){
		return new MaxLengthWatcher(edit,maxLength,msg);
	}
	
	abstract static  class BaseTextWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {}
		@Override
		public  abstract  void afterTextChanged(Editable s);
	}
	
	/*最大输入长度监听类**/
	static class MaxLengthWatcher extends BaseTextWatcher {
		private int maxLength = 0;
		private String msg = null;
		private EditText mEditText = null;

		public MaxLengthWatcher(EditText view,int maxLength,String msg) {
			this.mEditText = view;
			this.maxLength = maxLength;
			this.msg=msg;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The cursor is clamped to maxLength before the text is cut, so setSelection stays
			// inside the shortened text. For example, with maxLength 5 a cursor at 7 becomes 5.
			int editStart = mEditText.getSelectionEnd();
			if (mEditText.getSelectionEnd() > maxLength) {
				editStart = maxLength;
			}
			String editable = s.toString();
			if (editable.length() > maxLength){
				// A null or blank msg skips the toast, but the text is still cut.
				if(msg!=null && !msg.trim().equals("")){
					ToastUtils.show(mEditText.getContext(), msg+"不能超过"+maxLength+"个字");
				}
				String str = editable.substring(0, maxLength);
				mEditText.setText(str);
				mEditText.setSelection(editStart);
			}
		}
	}
	
	/*小数输入长度监听类**/
	static class DecimalWatcher extends BaseTextWatcher{

		/**
		 * Last accepted text. "0" also marks that nothing has been accepted yet, and the
		 * over-length branch uses that marker to take its fallback from the current text instead.
		 */
		private String lastTxt = "0";
		private EditText mEditText = null;
		private int maxInt = 0;
		private int decimalDigits = 0;
		
		public DecimalWatcher(EditText view, int maxInt,int decimalDigits) {
			this.mEditText = view;
			this.maxInt = maxInt;
			this.decimalDigits = decimalDigits;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String txt = s.toString().trim();
			if(txt.contains(".")) {
				// When a point is present, maxInt caps the whole length, including the point and
				// the decimals.
				if(txt.length() > maxInt) {
					if(lastTxt.equals("0")) {
						lastTxt = txt.substring(0, maxInt);
					}
					mEditText.setText(lastTxt);
					mEditText.setSelection(lastTxt.length());
					return;
				}
			}else{
				// 不含小数点时整数部分允许的最大长度
				int dotTime = maxInt-decimalDigits-1;
				if(txt.length() > dotTime) {
					if(lastTxt.length() > dotTime) {
						lastTxt = lastTxt.substring(0, dotTime);
					}
					mEditText.setText(lastTxt);
					mEditText.setSelection(lastTxt.length());
					return;
				}
			}
			if(txt.equals("") || txt.equals(".")) {
				lastTxt = "0";
			}else{
				
				if(txt.contains(".")) {
					// Counts the characters after the first point. For example, "3.145" gives 3,
					// and with 2 decimals it is cut to "3.14".
					int dotIndex = txt.length()-1 - txt.indexOf(".");
					if(dotIndex > decimalDigits) {
						txt = txt.substring(0, txt.indexOf(".")+(decimalDigits+1));
						mEditText.setText(txt);
						mEditText.setSelection(txt.length());
					}
				}
				// Strips leading zeros unless the zero comes before the point: "007" becomes "7",
				// while "0.5" stays. The result goes into lastTxt only.
				while(txt.startsWith("0") && txt.length() > 1 && !txt.substring(1, 2).equals(".")) {
					txt = txt.substring(1, txt.length());
				}
				// Text that does not parse as a double is replaced by the last accepted value.
				try{
					Double.parseDouble(txt);
					lastTxt = txt;
				}catch(Exception e){
					mEditText.setText(lastTxt);
				}
				
			}
		}

	}
}
