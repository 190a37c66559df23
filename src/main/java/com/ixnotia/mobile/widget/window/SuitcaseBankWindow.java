/*
 * Full-screen popup built from a dialog layout that holds a bank-name spinner with OK and Cancel
 * buttons. The constructor inflates the layout, wires both buttons to this window's click handler,
 * then sizes and configures the popup. In the click handler only Cancel has a case, and it
 * dismisses the popup.
 */
package com.ixnotia.mobile.widget.window;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.ixnotia.mobile.R;

public class SuitcaseBankWindow extends PopupWindow implements View.OnClickListener{

    private Spinner spinnerBankName;

    private Button btnOk;
    private Button btnCancel;

    private Activity activity;

    public SuitcaseBankWindow(Context context){
        // The context is cast to Activity so that its layout inflater can be used, so a context
        // that is not an Activity throws ClassCastException here.
        activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_suitcase,null);
        // Views are looked up before setContentView, so they come from the freshly inflated view
        // rather than from the popup.
        initViews(view);
        init();
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initViews(View view){
        spinnerBankName = (Spinner) view.findViewById(R.id.spinner_bank_name);

        btnOk = (Button) view.findViewById(R.id.btn_ok);
        // Both buttons report to onClick, which tells them apart by view id.
        btnOk.setOnClickListener(this);

        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
    }

    private void init(){
        afterInit();
    }


    private void afterInit(){
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }
}
