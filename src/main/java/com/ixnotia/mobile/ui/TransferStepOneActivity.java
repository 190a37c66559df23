/*
 * Collects a recipient number typed twice, a transfer amount and a description, checks them
 * against the balance passed in by the launching intent, and starts TransferStepTwoActivity for a
 * result with those values as extras. When step two comes back with RESULT_OK for
 * REQUEST_TRANSFER, its data intent is handed unchanged to this activity's own caller and the
 * screen closes, so the two-step flow reports one result.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;

public class TransferStepOneActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code used to recognise the step-two launch in onActivityResult.
	 */
	public static final int REQUEST_TRANSFER = 1;
	/**
	 * Intent extra holding the wallet balance as a double; if it is missing, 0 is shown.
	 */
	public static final String WALLET_INFO_KEY = "wallet_info";
	private TextView balanceText;
	private EditText weiNoInput, weiNoRepeatInput, amountInput, descInput;
	private Button transferButton;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup body) {
		return inflater.inflate(R.layout.activity_wallet_transfer_step1, body, false);
	}

	@Override
	protected void initViews() {
		super.initViews();
		balanceText = (TextView) findViewById(R.id.tv_wallet_balance);
		// goToStepTwo parses this displayed text back with Double.valueOf, so the over-limit check
		// relies on money_fmt producing a plain number; otherwise the parse throws and its message
		// appears on the amount field.
		balanceText.setText(getString(R.string.money_fmt,getIntent().getDoubleExtra(WALLET_INFO_KEY, 0)));
		weiNoInput = (EditText) findViewById(R.id.edt_wei_no);
		weiNoRepeatInput = (EditText) findViewById(R.id.edt_wei_no_2);
		amountInput = (EditText) findViewById(R.id.edt_transfer_amount);
		descInput = (EditText) findViewById(R.id.edt_transfer_desc);
		transferButton = (Button) findViewById(R.id.btn_wallet_transfer);
		transferButton.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK go to the base class, while an OK result with an unknown
		// request code is dropped.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TRANSFER:
				setResult(RESULT_OK, data);
				finish();
				break;

			default:
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_wallet_transfer:
			goToStepTwo();
			break;
		default:
			break;
		}
	}
	
	private void goToStepTwo(){
		// Checks run in order and stop at the first failure, which focuses that field and shows an
		// error; values are trimmed, so whitespace-only input counts as empty.
		if (TextUtils.isEmpty(weiNoInput.getText().toString().trim())) {
			weiNoInput.requestFocus();
			weiNoInput.setError(getString(R.string.weinum_not_null));
		} else if (TextUtils.isEmpty(weiNoRepeatInput.getText().toString().trim())) {
			weiNoRepeatInput.requestFocus();
			weiNoRepeatInput.setError(getString(R.string.weinum_require_repeat));
		} else if (!weiNoInput.getText().toString().trim().equals(weiNoRepeatInput.getText().toString().trim())) {
			weiNoRepeatInput.requestFocus();
			weiNoRepeatInput.setError(getString(R.string.weinum_require_repeat));
		} else if (TextUtils.isEmpty(amountInput.getText().toString().trim())) {
			amountInput.requestFocus();
			amountInput.setError(getString(R.string.wallet_transfer_is_null));
		} else{
			double transferAmount = 0;
			try {
				transferAmount = Double.valueOf(amountInput.getText().toString().trim());
				// For example, amount "150" against balance text "100.00" gives 150 > 100 and is
				// rejected, while an amount equal to the balance passes.
				if (transferAmount > Double.valueOf(balanceText.getText().toString().trim())) {
					amountInput.requestFocus();
					amountInput.setError(getString(R.string.wallet_transfer_over_limit));
					return;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				amountInput.requestFocus();
				amountInput.setError(e.getLocalizedMessage());
				return;
			}
			try {
				Intent intent = new Intent(TransferStepOneActivity.this, TransferStepTwoActivity.class);
				intent.putExtra(TransferStepTwoActivity.EXTRA_WEI_NO, weiNoInput.getText().toString().trim());
				// The amount is parsed again from the field and sent as a double extra.
				intent.putExtra(TransferStepTwoActivity.EXTRA_MONEY_AMOUNT, Double.valueOf(amountInput.getText().toString().trim()));
				intent.putExtra(TransferStepTwoActivity.EXTRA_TRANSFER_DESC, descInput.getText().toString().trim());
				startActivityForResult(intent, REQUEST_TRANSFER);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				amountInput.requestFocus();
				amountInput.setError(e.getLocalizedMessage());
			}
		}
	}

}
