/*
 * Full-screen popup telling the user that a wallet transfer succeeded, with the amount formatted
 * into a string resource. The constructor inflates the layout, fills in the message, wires the
 * close icon and configures the popup. Any click routed to onClick dismisses it.
 */
package com.ixnotia.mobile.widget.window;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnotia.mobile.R;

public class TransferSuccessWindow extends PopupWindow implements View.OnClickListener{

    private TextView tvMessage;

    private ImageView ivClose;


    private Activity activity;

    private double amount;


    public TransferSuccessWindow(Context context,double amount){
        // The context is cast to Activity, so any other kind of context throws ClassCastException
        // here.
        this.activity = (Activity) context;
        this.amount = amount;
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_wallet_transfer_success, null);
        initViews(view);
        setContentView(view);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initViews(View view){
        tvMessage = (TextView) view.findViewById(R.id.tv_message);

        // The amount is boxed as a Double for the format arguments, so the resource's placeholder
        // has to be a floating-point conversion such as %f.
        tvMessage.setText(activity.getString(R.string.fmt_wallet_transfer_success,amount));

        ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
