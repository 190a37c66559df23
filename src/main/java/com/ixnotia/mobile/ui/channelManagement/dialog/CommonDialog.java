/*
 * Builds and shows alert dialogs from two layouts: a text-input dialog and a title/content confirm
 * dialog with either one or two buttons. Callers set the title, the content and the button style
 * through a constructor, then set the optional confirm and cancel callbacks and call one of the
 * show methods. Each button handler reads the callback field when it is clicked, so a listener set
 * after show is still used. Every button closes the dialog after the callback runs.
 */
package com.ixnotia.mobile.ui.channelManagement.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotia.mobile.R;

public class CommonDialog {
	private Context context;
	private LayoutInflater inflater;
	private String title;
	private String content;
	private ConfirmCallback confirmListener;
	private CancelCallback cancelListener;
	/**
	 * Read only by showConfirmDialog; the two-argument constructor sets it to TWOBUTTON, and the
	 * input dialog ignores it.
	 */
	private DialogButtonStyle buttonStyle;
	public enum DialogButtonStyle{ONEBUTTON,TWOBUTTON}

	
	public interface ConfirmCallback{
		public void onConfirm(Object result);
	}
	
	public interface CancelCallback{
		public void onCancel();
	}

	public void setConfirmListener(ConfirmCallback confirm){
		this.confirmListener=confirm;
	}
	

	
	public void setCancelListener(CancelCallback cancel){
		this.cancelListener=cancel;
	}
	
	public CommonDialog(Context context,String title,String content){
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		this.title=title;
		this.content=content;
		this.buttonStyle=CommonDialog.DialogButtonStyle.TWOBUTTON;
	}
	
	public CommonDialog(Context context,String title,String content,DialogButtonStyle buttonStyle){
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		this.title=title;
		this.content=content;
		this.buttonStyle=buttonStyle;
	}
	
	/**
	 * Uses the content string as the input field's hint rather than as body text. On confirm, the
	 * callback receives the typed text as a String, which is empty if nothing was typed, and the
	 * dialog is then cancelled.
	 */
	public void showInputDialog(){
		final AlertDialog dialog=new AlertDialog.Builder(context).create();
		View view=inflater.inflate(R.layout.dialog_common_has_edittext, null);
        dialog.setView(view,10,10,10,10);
        TextView titleView=(TextView) view.findViewById(R.id.tv_title);
        titleView.setText(title);
        final EditText inputView=(EditText) view.findViewById(R.id.et_input_new_comments);
        inputView.setHint(content);
        dialog.show();
        
		TextView confirmButton=(TextView) view.findViewById(R.id.tv_sure);
		confirmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback is optional: when none is set, the button only closes the dialog.
				if(confirmListener!=null){
					confirmListener.onConfirm(inputView.getText().toString());
				}
				dialog.cancel();
			}
		});
		
		TextView cancelButton=(TextView) view.findViewById(R.id.tv_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cancelListener!=null){
					cancelListener.onCancel();
				}
				dialog.cancel();
			}
		});
	}
	
	
    /**
     * Unlike showInputDialog, the confirm callback here always receives null, because there is no
     * input to return.
     */
    public void showConfirmDialog(){
    	final AlertDialog dialog=new AlertDialog.Builder(context).create();
		View view=inflater.inflate(R.layout.dialog_common, null);
        TextView textView=(TextView)view.findViewById(R.id.tv_title);        
        textView.setText(title);
        TextView contentView=(TextView)view.findViewById(R.id.tv_content);
        contentView.setText(content);
        // A null or empty content hides the body text view, so a title-only dialog has no blank
        // gap.
        if (TextUtils.isEmpty(content)) {
        	contentView.setVisibility(View.GONE);
		}
        LinearLayout twoButtonLayout=(LinearLayout)view.findViewById(R.id.ll_two_button);
        LinearLayout oneButtonLayout=(LinearLayout)view.findViewById(R.id.ll_one_button);
        // Only one of the two button rows is shown, so the confirm action comes from either
        // tv_sure in the two-button row or tv_on_button in the one-button row.
        if(buttonStyle==DialogButtonStyle.TWOBUTTON){
        	twoButtonLayout.setVisibility(View.VISIBLE);
        	oneButtonLayout.setVisibility(View.GONE);
        }else if(buttonStyle==DialogButtonStyle.ONEBUTTON){
        	twoButtonLayout.setVisibility(View.GONE);
        	oneButtonLayout.setVisibility(View.VISIBLE);
        }
        
        TextView confirmButton=(TextView) view.findViewById(R.id.tv_sure);
        confirmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(confirmListener!=null){
					confirmListener.onConfirm(null);
				}
				dialog.cancel();
			}
		});
        
        TextView cancelButton=(TextView) view.findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cancelListener!=null){
					cancelListener.onCancel();
				}
				dialog.cancel();
			}
		});
        
        // The single button of the ONEBUTTON layout acts as confirm: it calls the confirm callback
        // with null, just as tv_sure does.
        TextView OKButton=(TextView) view.findViewById(R.id.tv_on_button);
        OKButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(confirmListener!=null){
					confirmListener.onConfirm(null);
				}
				dialog.cancel();
			}
		});
        
          
        dialog.setView(view,10,10,10,10);        
        dialog.show();
    }

}
