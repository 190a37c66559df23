/*
 * Shows the amount due for a verifier application and hands the payment off to PayActivity. The
 * arguments supply the order code, price, description, display name and an apply-all switch.
 * initData copies these into fields and views, and the pay button forwards the non-empty ones as
 * extras. A successful result broadcasts a refresh, opens VerifierPaySuccessCallback and closes
 * the host activity with RESULT_OK. initData writes into the TextViews that initFindView looks up,
 * so it relies on them being found first.
 */
package com.ixnotia.mobile.ui.flow.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.flow.VerifierPaySuccessCallback;

/**
 * 支付申请费用
 */
public class VerifierPayFragment extends BaseFragment{
    private TextView tvMoney;
    private TextView tvExtra;
    private TextView tvName;

    /**
     * Read from the "isApplyAll" argument and false when absent. When true, the amount and the
     * deposit note are shown only if a price was given.
     */
    private boolean applyAll;
    private String orderCode;
    /**
     * Kept as the string from the arguments. It is parsed to a double only when the pay button is
     * pressed.
     */
    private String totalPrice;
    private String orderDescription;

    public static final String EXTRA_NAME = "extra_name";
    /**
     * Lets onActivityResult recognise the result that comes back from PayActivity.
     */
    private static final int REQUEST_CODE_PAY = 0x01;

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_verifier_application_pay, null);
    }

    @Override
    protected void initFindView(View convertView) {
        super.initFindView(convertView);
        tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
        tvExtra = (TextView) convertView.findViewById(R.id.tv_extra);
        tvName = (TextView) convertView.findViewById(R.id.tv_name);

        convertView.findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PayActivity.class);
                if(!TextUtils.isEmpty(orderCode)) intent.putExtra("order_code", orderCode);
                // The price is sent as a Double, so any non-empty value must be numeric.
                // Double.valueOf throws NumberFormatException on text such as "abc".
                if(!TextUtils.isEmpty(totalPrice)) intent.putExtra("total_price", Double.valueOf(totalPrice));
                if(!TextUtils.isEmpty(orderDescription)) intent.putExtra("order_description", orderDescription);
                startActivityForResult(intent, REQUEST_CODE_PAY);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments.
        Bundle bundle = getArguments();

        applyAll = bundle.getBoolean("isApplyAll",false);
        orderCode = bundle.getString("order_code");
        totalPrice = bundle.getString("total_price");
        orderDescription = bundle.getString("order_description");
        if(bundle.containsKey(EXTRA_NAME)) tvName.setText(bundle.getString(EXTRA_NAME));
        if (applyAll) {
            if (!TextUtils.isEmpty(totalPrice)) {
                tvMoney.setText(totalPrice);
                tvExtra.setText("(含1000元保证金)");
            }
        } else {
            // Without apply-all the price is shown as it is, even when it is null.
            tvMoney.setText(totalPrice);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAY && resultCode == Activity.RESULT_OK) {
            sendBroadcast(new Intent("action_refresh_user_statu"));
            startActivity(new Intent(getActivity(), VerifierPaySuccessCallback.class));
            // The result is set before finish so that the activity which launched the host
            // receives RESULT_OK.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
