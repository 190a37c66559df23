/*
 * Runs a withdrawal screen where the user enters an amount, password and SMS code, picks a bound
 * card from a spinner, and on confirm has the fields checked in order and a withdrawal request
 * sent. At start, initData3 requests the card list and the first-withdrawal status. A failed card
 * or status request closes the screen, and an empty card list after filtering offers to bind a
 * card. The amount watcher recomputes the displayed fee on every text change and reads
 * isFirstTime, which the status request sets. The send button starts a 120-second countdown that
 * keeps the button unclickable until the countdown finishes or the SMS request fails.
 */
package com.ixnotia.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.BankCard;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.Procedure;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.EncryptUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuitcaseActivity extends BaseAQActivity implements View.OnClickListener{

    public static final String bankCardListKey = "bankCardList";
    /**
     * Extra key under which submitWithdraw returns the server's order number in the result intent.
     */
    public static final String orderNumberKey = "order_number";
    private TextView poundageText;              // 手续费
    private EditText moneyEdit;                 // 提现金额
    private EditText passwordEdit;              // 密码
    private EditText codeEdit;                  // 验证码
    private Spinner bankSpinner;
    private BankCardAdapter bankCardAdapter;    // 下拉列表适配器
    private Button sendButton;                  // 发送验证码按钮
    private SendCodeTimer sendCodeTimer;        // 验证码倒计时
    private Button okButton;                    // 确定按钮
    private Button cancelButton;                // 取消按钮
    private LayoutInflater inflater;
    /**
     * Spinner position written by the item-selected listener; submitWithdraw sends the card at
     * this index of bankCards.
     */
    private int selectedBankIndex = 0;          // 下拉选择的位置
    /**
     * Becomes true only when the status response reports 1; while true the fee shows 0, but only
     * from the next amount change onward.
     */
    private boolean isFirstTime = false;
    /**
     * The same list object is handed to the adapter, so loadBankCards clears and refills it in
     * place and then notifies the adapter instead of replacing the reference.
     */
    private List<BankCard> bankCards = new ArrayList<BankCard>();

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_suitcase);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected void initViews() {
        super.initViews();
        inflater = LayoutInflater.from(this);
        // 120000 ms total with 1000 ms ticks gives a countdown shown in whole seconds on the send
        // button.
        sendCodeTimer = new SendCodeTimer(120000, 1000);
        poundageText = (TextView) findViewById(R.id.tv_poundage);
        moneyEdit = (EditText) findViewById(R.id.edt_money);
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text leaves money at 0, so the fee shown is 0.
                double money = 0;
                if (s.length() > 0) {
                    String str = s.toString();
                    // Example: "12.345" has the dot at index 2 and 6-2-1=3 decimals, so it is cut
                    // to substring(0,5)="12.34"; setText re-enters this watcher with the shorter
                    // text, and the cursor is moved to the end.
                    int index = str.indexOf(".");
                    // 最多保留两位小数
                    if (index != -1 && str.length() - index - 1 > 2) {
                        s = str.substring(0, index + 3);
                        moneyEdit.setText(s);
                        moneyEdit.setSelection(s.length());
                    }
                    // Text that does not parse, such as a lone ".", counts as 0.
                    try {
                        money = Double.parseDouble(s.toString().trim());
                    } catch (NumberFormatException e) {
                        money = 0;
                    }
                }
                // Amounts above 50000 are clamped; setText fires this watcher again with
                // "50000.0", and focus moves to the code field.
                if (money > 50000) {
                    money = 50000;
                    moneyEdit.setText(50000.0 + "");
                    codeEdit.requestFocus();
                }
                if (money < 0) {
                    money = 0;
                    moneyEdit.setText(0.0 + "");
                }
                // Fee rule: a flat 2 for amounts under 200, otherwise one percent rounded to two
                // places, capped at 50 (reached at 5000). Example: 350 gives 3.5, and 8000 gives
                // 80, which is capped to 50.
                double poundage = 0;
                if (money > 0 && money < 200) {
                    poundage = 2;
                } else if (money >= 200) {
                    poundage = money / 100;
                    poundage = DensityUtils.round(poundage, 2);
                }
                if (poundage > 50) poundage = 50;
                if (isFirstTime) poundage = 0;
                poundageText.setText(poundage + "元");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEdit = (EditText) findViewById(R.id.edt_pwd);
        codeEdit = (EditText) findViewById(R.id.edt_code);
        bankSpinner = (Spinner) findViewById(R.id.spinner_bank_name);
        bankCardAdapter = new BankCardAdapter(bankCards);
        bankSpinner.setAdapter(bankCardAdapter);
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedBankIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void initData3() {
        super.initData3();
        // Both requests are started here and nothing orders their responses, so the fee can be
        // shown before isFirstTime is known.
        loadBankCards();
        loadFirstTimeStatus();
    }

    /**
     * 网络请求是否首次提现
     */
    private void loadFirstTimeStatus() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("Itype", 1001);
        request(new AQUtil.RequestInfo(ApiUrls.getProcedure, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                Procedure procedure = response.getResult(Procedure.class);
                // Any value other than 1 leaves the flag at false.
                if (procedure.getIsFirstTime() == 1) isFirstTime = true;
            }

            @Override
            public void onError(int errorId, String errorMsg) {
                // Without the status the fee can't be shown correctly, so an error closes the
                // screen.
                finish();
            }
        });
    }

    /**
     * 网络请求绑定的银行卡
     */
    private void loadBankCards() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        request(new AQUtil.RequestInfo(ApiUrls.getBankCardList, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // The list is only replaced when status is 1 and the list is non-null; cards whose
                // bank type is "3" are skipped.
                List<BankCard> tempList = response.getResultList("Cardlist", BankCard.class);
                if (response.getStatus() == 1 && tempList != null) {
                    bankCards.clear();
                    for (int x = 0; x < tempList.size(); x++) {// 排除类型为3的卡
                        if (!"3".equals(tempList.get(x).getBankType())) {
                            bankCards.add(tempList.get(x));
                        }
                    }
                    bankCardAdapter.notifyDataSetChanged();
                    // If no card is left after filtering, a dialog offers to leave or to open
                    // MyCardActivity; both buttons finish this screen.
                    if (bankCards.size() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SuitcaseActivity.this);
                        builder.setTitle(R.string.tourist_address);
                        builder.setMessage(getResources().getString(R.string.no_card_for_suitcase));
                        builder.setNegativeButton(R.string.tourist_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.setPositiveButton(R.string.bind_card_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(SuitcaseActivity.this, MyCardActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.create().show();
                    }
                }
            }

            @Override
            public void onError(int errorId, String errorMsg) {
                // A failed card request shows a network error and closes the screen, since there
                // is nothing to withdraw to.
                Toast.makeText(SuitcaseActivity.this, getString(R.string.error_network), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // The countdown starts before the request so the button is locked at once; onError below
        // undoes this.
        sendCodeTimer.start();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("itype", 4);
        if (AppContext.getInstance().getLoginUser() != null) {
            params.put("mobile", AppContext.getInstance().getLoginUser().getPhone());
        }
        // The sign is computed over every parameter already in the map, including the timestamp,
        // so all fields must be put before this step; the signed content is DES-encrypted with
        // appSecret. If signing throws, the request goes out without a sign.
        params.put("appkey", "YOUR_APP_KEY");
        params.put("timestamp", System.currentTimeMillis());
        try {
            String sign = EncryptUtil.buildSignContent(params);
            sign = EncryptUtil.encryptDes(sign, ApiKeys.appSecret);
            params.put("sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        request(new AQUtil.RequestInfo(ApiUrls.sendSmsCode, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // Shows the server's status text whatever the outcome code is.
                Toast.makeText(SuitcaseActivity.this, response.getStatusReson(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(int errorId, String errorMsg) {
                // cancel() does not call onFinish, so the button label and clickability are
                // restored here by hand.
                sendCodeTimer.cancel();
                sendButton.setText(getString(R.string.getNumber));
                sendButton.setClickable(true);
            }
        });
    }

    /**
     * 提交提现申请
     */
    private void submitWithdraw() {
        // Checks run in order and stop at the first failure, which gets focus and an inline error.
        // The amount must be at least 100, the password at least 6 characters and not all digits,
        // and the code non-empty.
        if (TextUtils.isEmpty(moneyEdit.getText().toString().trim())) {
            moneyEdit.requestFocus();
            moneyEdit.setError(getString(R.string.money_is_null));
        } else if (Double.parseDouble(moneyEdit.getText().toString().trim()) < 100) {
            moneyEdit.requestFocus();
            moneyEdit.setError(getString(R.string.money_is_not_available));
        } else if (TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
            passwordEdit.requestFocus();
            passwordEdit.setError(getString(R.string.password_not_null));
        } else if (passwordEdit.getText().toString().trim().length() < 6) {
            passwordEdit.requestFocus();
            passwordEdit.setError(getString(R.string.password_too_short));
        } else if(passwordEdit.getText().toString().trim().matches("[0-9]+")){
            passwordEdit.requestFocus();
            passwordEdit.setError(getString(R.string.password_is_number));
        } else if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
            codeEdit.requestFocus();
            codeEdit.setError(getString(R.string.code_not_null));
        } else {
            String pwd_temp = passwordEdit.getText().toString().trim();
            try {
                // The password is DES-encrypted with loginSecret before sending; if encryption
                // throws, the request is not sent and nothing is shown.
                pwd_temp = EncryptUtil.encryptDes(pwd_temp, ApiKeys.loginSecret);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("tiket", AppContext.getInstance().getTicket());
                params.put("Cardid", bankCards.get(selectedBankIndex).getCardId());
                params.put("Amount", moneyEdit.getText().toString().trim());
                params.put("pwd", pwd_temp);
                params.put("vcode", codeEdit.getText().toString().trim());
                request(new AQUtil.RequestInfo(ApiUrls.applyWithdraw, params), new AQUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(CallResponse response) {
                        // The server returns the order number in the status text; it is passed
                        // back with RESULT_OK to the activity that started this one.
                        String orderNumber = response.getStatusReson();
                        Intent intent = new Intent(SuitcaseActivity.this, WalletActivity.class);
                        intent.putExtra(orderNumberKey, orderNumber);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(int errorId, String errorMsg) {
                        // On failure the screen stays open with the entered values so the user can
                        // retry.
                        Toast.makeText(SuitcaseActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendVerifyCode();
                break;
            case R.id.btn_ok:
                submitWithdraw();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer keeps onTick and onFinish from changing the send button after the
        // activity is destroyed.
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
        }
        super.onDestroy();
    }


    /**
     * Spinner adapter over the activity's bankCards list, which it shares instead of copying; each
     * row shows one card as text.
     */
    class BankCardAdapter extends BaseAdapter{

        List<BankCard> cards = new ArrayList<BankCard>();

        public BankCardAdapter(List<BankCard> cards) {
            this.cards = cards;
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions, matching selectedBankIndex.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view; the ViewHolder kept in
            // the tag saves the findViewById lookup on reuse.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_my_spinner,null);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            BankCard card = cards.get(position);
            // Without a real name, the bank name and full card id are shown; otherwise the row
            // shows "name-bank" followed by the masked card id.
            if (TextUtils.isEmpty(card.getRealName())) {
                viewHolder.textView.setText(card.getBankName() + card.getCardId());
            } else {
                // 卡号除后四位外用*遮挡
                String cardId = card.getCardId();
                // The card id needs at least four characters here. Each loop pass replaces every
                // occurrence of one prefix character with "*", and the length stays the same, so
                // by the end the whole prefix is stars. Example: "62220212345678" becomes
                // "**********5678".
                String prefix = cardId.substring(0, cardId.length() - 4);
                for (int i = 0; i < prefix.length(); i++) {
                    prefix = prefix.replace(prefix.substring(i, i + 1), "*");
                }
                cardId = prefix + cardId.substring(cardId.length() - 4, cardId.length());
                viewHolder.textView.setText(card.getRealName() + "-" + card.getBankName() + cardId);
            }
            return convertView;
        }

        class ViewHolder{
            TextView textView;
        }
    }

    /**
     * Countdown that drives the send button's label and clickability between a code request and
     * the next allowed one.
     */
    class SendCodeTimer extends CountDownTimer{


        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When time runs out, the original label comes back and a new code can be requested.
            sendButton.setText(getString(R.string.getNumber));
            sendButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick locks the button and shows the whole seconds left; for example, 45300 ms
            // shows "45 秒 ".
            sendButton.setClickable(false);
            sendButton.setText(millisUntilFinished / 1000 + " 秒 ");
        }
    }
}
