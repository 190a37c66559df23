/*
 * Shows the signed-in user's bank cards in a pull-to-refresh list and lets them bind new cards or
 * unbind existing ones through popup forms. Every server call goes through the inherited request
 * helper with the session ticket under the key "tiket", and the results update the shared cardList
 * that the adapter reads. loadCards is the single path that rebuilds the list from the server: it
 * runs on start, on a swipe and after a successful bind. Unbinding edits cardList in place
 * instead. Both bind and unbind end by broadcasting ACTION_CARD_LIST_CHANGED with the current list
 * as JSON, so other screens can refresh.
 */
package com.ixnotia.mobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.BankCard;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.WalletInfo;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.window.BaseClickPopupWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 银行卡管理
 */
public class MyCardActivity extends BaseAQActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Extra key for the card list serialized as JSON with fastjson. sendCardListChangedBroadcast
     * writes it, and initData3 reads the same literal from the launching intent.
     */
    public static final String BANK_CARD_LIST_EXTRA = "bankCardList";
    /**
     * Action of the broadcast sent after a card is bound or unbound. Receivers take the updated
     * list from BANK_CARD_LIST_EXTRA.
     */
    public static final String ACTION_CARD_LIST_CHANGED = "card_list_changed";

    private Toolbar toolbar2;
    private View placeholderView, anchorView;
    private ListView listView;
    private TextView noCardTips;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BaseClickPopupWindow dialog;
    private LoadingDialog progressDialog;
    private int selectedIndex;
    /**
     * Placeholder bitmap taken from the launcher icon in initData3. Rows show it while a bank logo
     * loads from the network.
     */
    private Bitmap defaultBitmap;
    /**
     * Set when a bind succeeds and cleared by the next successful loadCards. The broadcast is
     * delayed until the reloaded list is in place, so it carries the new card.
     */
    private boolean cardListChangedPending = false;

    /**
     * The rows the adapter shows. getItems reads this field on each call, so assigning a new list
     * in initData3 takes effect without handing anything to the adapter again.
     */
    private List<BankCard> cardList = new ArrayList<>();

    /**
     * Binds each BankCard to a row. Views are found once per row in createHolder and filled again
     * in bindView whenever the row is reused.
     */
    private ItemListAdapter<BankCard> cardAdapter = new ItemListAdapter<BankCard>() {
        @Override
        protected List<BankCard> getItems() {
            return cardList;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.activity_mycard_item, null);
        }

        @Override
        protected Holder createHolder(View v) {
            CardViewHolder holder = new CardViewHolder();
            holder.tvBankName = (TextView) v.findViewById(R.id.bank_name);
            holder.tvCardInfo = (TextView) v.findViewById(R.id.bank_card_info);
            holder.ivBank = (ImageView) v.findViewById(R.id.iv_bank);
            holder.ivUnbind = (ImageView) v.findViewById(R.id.unbind_bank_card);
            // The listener is made once per row view. It reads the card from the view's tag, which
            // bindView resets on each rebind, so a reused row unbinds the card it currently shows.
            holder.ivUnbind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unbindCard((BankCard) v.getTag());
                }
            });

            return holder;
        }

        @Override
        protected void bindView(View v, Holder abstractHolder, final BankCard item) {
            final CardViewHolder holder = (CardViewHolder) abstractHolder;
            holder.ivUnbind.setTag(item);
            holder.tvBankName.setText(item.getBankName());
            // Builds the card label from the card_last_str prefix, the last four digits and the
            // bank type name. For example, a card id ending in 2233 gives the prefix, then "2233",
            // a space and the type name.
            holder.tvCardInfo.setText(getResources().getString(R.string.card_last_str) + getLastFourDigits(item.getCardId()) + " " + item.getBankTypeName());
            // If the logo is already in AQuery's memory cache, it is set right away with no fade.
            // Otherwise it loads with memory and file caching and a fade-in for network fetches,
            // shows defaultBitmap as the placeholder and falls back to ic_shop on failure.
            Bitmap bitmap = aQuery.getCachedImage(item.getBankImg(), 0);
            if (bitmap != null) {
                aQuery.id(holder.ivBank).image(bitmap, 1);
            } else {
                aQuery.id(holder.ivBank).image(item.getBankImg(), true, true, 0, R.drawable.ic_shop, defaultBitmap, AQuery.FADE_IN_NETWORK, 1);
            }
        }
    };

    /**
     * Holds the four row views looked up in createHolder, so bindView does no view lookups.
     */
    class CardViewHolder extends ItemListAdapter.Holder {
        TextView tvBankName;
        TextView tvCardInfo;
        ImageView ivBank;
        ImageView ivUnbind;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mycard_menu, menu);
        // The add button sits inside the menu item's custom action view, so the click is wired on
        // that inner view. This path opens the add form directly, with no verification check as in
        // callBack.
        View llAddBtn = MenuItemCompat.getActionView(menu.findItem(R.id.action_add_card)).findViewById(R.id.ll_add_btn);
        llAddBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAddCardDialog();
            }
        });


        return true;
    }

    /**
     * Opens a popup that asks for the pay password before unbinding the given card. The popup is
     * kept in the shared dialog field, and showing it replaces whatever popup was held there
     * before.
     */
    private void unbindCard(final BankCard card) {
        dialog = new BaseClickPopupWindow() {

            EditText pwdEdit;
            Button okBtn, cancelBtn;
            TextView tipsView;

            @Override
            protected View createView() {
                return getLayoutInflater().inflate(R.layout.dialog_unbind_bank_card, null);
            }

            @Override
            protected void bindViews(View view) {
                pwdEdit = (EditText) view.findViewById(R.id.edt_card_number);
                okBtn = (Button) view.findViewById(R.id.btn_ok);
                okBtn.setOnClickListener(this);
                cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
                cancelBtn.setOnClickListener(this);
                tipsView = (TextView) view.findViewById(R.id.tv_unbhind_tips);
                // Fills unbind_card_tips with the card's last four digits, so the user can see
                // which card will be removed.
                tipsView.setText(String.format(getResources().getString(R.string.unbind_card_tips), getLastFourDigits(card.getCardId())));
            }

            @Override
            protected void handleClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_ok:
                        // The password is trimmed before it is checked and before it is encrypted,
                        // so leading and trailing spaces never reach the server.
                        String pwd = pwdEdit.getText().toString().trim();
                        if (validatePassword(pwd)) {
                            HashMap<String, Object> map = new HashMap<>();
                            try {
                                map.put("tiket", AppContext.getInstance().getTicket());
                                map.put("Cardid", card.getCardId());
                                // The password is sent DES-encrypted through EncryptUtil, keyed by
                                // ApiKeys.loginSecret. An exception thrown here or while building
                                // the request is caught below and shows unbind_card_fail.
                                map.put("pwd", EncryptUtil.encryptDes(pwd, ApiKeys.loginSecret));
                                AQUtil.RequestInfo request = new AQUtil.RequestInfo(ApiUrls.unbindCard, map);
                                request(request, new AQUtil.ResponseCallback() {
                                    @Override
                                    public void onSuccess(CallResponse response) {
                                        Toast.makeText(MyCardActivity.this, R.string.unbind_card_success, Toast.LENGTH_SHORT).show();
                                        // The card is removed from the local list rather than
                                        // reloaded from the server. This relies on BankCard
                                        // equality matching the instance that was bound to the
                                        // row.
                                        cardList.remove(card);
                                        updateEmptyView();
                                        cardAdapter.notifyDataSetChanged();
                                        // The broadcast is sent after the removal, so its JSON no
                                        // longer contains the unbound card.
                                        sendCardListChangedBroadcast();
                                        dismiss();
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(MyCardActivity.this, R.string.unbind_card_fail, Toast.LENGTH_SHORT).show();
                            }

                        }


                        break;
                    case R.id.btn_cancel:
                        dismiss();
                        // Cancel dismisses the popup and clears the shared reference. A successful
                        // unbind only dismisses, so the field keeps the closed popup until the
                        // next dialog replaces it.
                        dialog = null;
                        break;
                }
            }

            // Accepts a trimmed password of 6 to 20 characters. On failure it focuses the field
            // and shows a toast: an empty value gives pay_pwd_null, and a 5-character value gives
            // pay_pwd_size_incorrect.
            private boolean validatePassword(String pwd) {
                boolean ret = false;
                if (TextUtils.isEmpty(pwd)) {
                    pwdEdit.requestFocus();
                    Toast.makeText(MyCardActivity.this, R.string.pay_pwd_null, Toast.LENGTH_SHORT).show();
                } else if (pwd.length() < 6 || pwd.length() > 20) {
                    pwdEdit.requestFocus();
                    Toast.makeText(MyCardActivity.this, R.string.pay_pwd_size_incorrect, Toast.LENGTH_SHORT).show();
                } else {
                    ret = true;
                }
                return ret;
            }
        };
        // Both popups are placed at the top-left corner of the content view with zero offset.
        dialog.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    private void showAddCardDialog() {
        // The add-card form has four fields. When the card-number field loses focus, the form
        // looks up the card's bank, and submit is blocked until that lookup returns.
        dialog = new BaseClickPopupWindow() {

            EditText cardNumberEdit, idCardEdit, nameEdit, payPwdEdit;
            Button okBtn, cancelBtn;
            TextView bankNameView;
            // True while a card-type query is in flight. OK refuses to submit until the query's
            // success or error callback clears it.
            boolean checking = false;

            @Override
            protected View createView() {
                return getLayoutInflater().inflate(R.layout.dialog_add_card, null);
            }

            @Override
            protected void bindViews(View view) {
                cardNumberEdit = (EditText) view.findViewById(R.id.edt_card_number);
                cardNumberEdit.setOnFocusChangeListener(createFocusListener());

                nameEdit = (EditText) view.findViewById(R.id.edt_name);
                idCardEdit = (EditText) view.findViewById(R.id.edt_id_card);
                payPwdEdit = (EditText) view.findViewById(R.id.edt_pay_pwd);
                bankNameView = (TextView) view.findViewById(R.id.tv_bank_name);
                okBtn = (Button) view.findViewById(R.id.btn_ok);
                okBtn.setOnClickListener(this);
                cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
                cancelBtn.setOnClickListener(this);
            }

            private View.OnFocusChangeListener createFocusListener() {
                return new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        EditText editText = (EditText) v;
                        // The lookup runs only when focus leaves the field. An empty number shows
                        // a toast and sends no query.
                        if (!hasFocus) {
                            String cardId = editText.getText().toString().trim();
                            if (TextUtils.isEmpty(cardId)) {
                                Toast.makeText(MyCardActivity.this, getResources().getString(R.string.card_num_size_in_null), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            queryCardType(cardId);
                        }
                    }
                };
            }

            private void queryCardType(String cardId) {
                // Each blur starts a new query and sets the flag again. If two queries overlap,
                // the first reply to arrive clears it.
                checking = true;
                HashMap<String, Object> map = new HashMap<>();
                map.put("tiket", AppContext.getInstance().getTicket());
                map.put("Cardid", cardId);
                AQUtil.RequestInfo request = new AQUtil.RequestInfo(ApiUrls.queryCardType, map);
                request(request, new AQUtil.ResponseCallback() {

                    @Override
                    public void onSuccess(CallResponse response) {
                        checking = false;
                        // On success the label shows bank name and card type joined by a hyphen. A
                        // null result leaves the label unchanged, while an error blanks it.
                        BankCard card = response.getResult(BankCard.class);
                        if (card != null) {
                            bankNameView.setText(card.getBankName() + "-" + card.getBankTypeName());
                        }

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        checking = false;
                        bankNameView.setText("");
                    }
                });
            }

            @Override
            protected void handleClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_ok:
                        if (validateInput()) {
                            // The flag is checked only after input passes validation, so a form
                            // with invalid input shows the validation toast, not the checking
                            // message.
                            if (checking) {
                                Toast.makeText(MyCardActivity.this, R.string.is_checking_card_type, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            submit();

                        }

                        break;
                    case R.id.btn_cancel:
                        dismiss();
                        dialog = null;
                        break;
                }
            }

            private void submit() {
                try {
                    String cardId = cardNumberEdit.getText().toString().trim();
                    // The name and password are read here without trimming, while validateInput
                    // checked trimmed copies. The card number and id number are trimmed in both
                    // places.
                    String name = nameEdit.getText().toString();
                    String idCard = idCardEdit.getText().toString().trim();
                    String payPwd = EncryptUtil.encryptDes(payPwdEdit.getText().toString(), ApiKeys.loginSecret);
                    Map<String, Object> map = new HashMap<>();
                    map.put("tiket", AppContext.getInstance().getTicket());
                    map.put("idcard", idCard);
                    map.put("realname", name);
                    map.put("cardid", cardId);
                    map.put("pwd", payPwd);
                    // This sets the message on the same LoadingDialog that getProgressView
                    // returns, just before the bind request is sent.
                    progressDialog.setMessage(getString(R.string.is_binding_card));
                    AQUtil.RequestInfo request = new AQUtil.RequestInfo(ApiUrls.bindCard, map);
                    request(request, new AQUtil.ResponseCallback() {
                        @Override
                        public void onSuccess(CallResponse response) {

                            // The flag is set before the reload starts, so the loadCards success
                            // handler sends the broadcast once the list contains the new card.
                            cardListChangedPending = true;
                            Toast.makeText(MyCardActivity.this, response.getStatusReson(), Toast.LENGTH_SHORT).show();
                            dismiss();
                            // The list is reloaded from the server because the new card's details
                            // come from there and are not built locally.
                            loadCards();
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MyCardActivity.this, R.string.unbind_card_fail, Toast.LENGTH_SHORT).show();
                }
            }

            // Checks fields in a fixed order and stops at the first failure, focusing that field.
            // The order is: card number not empty, id number exactly 15 or 18 characters, name not
            // empty, then password not empty and 6 to 20 characters. For example, a 16-character
            // id gives identity_length_error even when the name is blank.
            private boolean validateInput() {
                boolean ret = false;
                String cardId = cardNumberEdit.getText().toString().trim();
                String name = nameEdit.getText().toString().trim();
                String idCard = idCardEdit.getText().toString().trim();
                String payPwd = payPwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(cardId)) {
                    cardNumberEdit.requestFocus();
                    Toast.makeText(MyCardActivity.this, R.string.card_num_size_in_null, Toast.LENGTH_SHORT).show();
                } else if (idCard.length() != 15 && idCard.length() != 18) {
                    idCardEdit.requestFocus();
                    Toast.makeText(MyCardActivity.this, R.string.identity_length_error, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(name)) {
                    nameEdit.requestFocus();
                    Toast.makeText(MyCardActivity.this, R.string.real_name_null, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(payPwd)) {
                    payPwdEdit.requestFocus();
                    Toast.makeText(MyCardActivity.this, R.string.password_not_null, Toast.LENGTH_SHORT).show();
                } else if (payPwd.length() < 6 || payPwd.length() > 20) {
                    payPwdEdit.requestFocus();
                    Toast.makeText(MyCardActivity.this, R.string.pay_pwd_size_incorrect, Toast.LENGTH_SHORT).show();
                } else {
                    ret = true;
                }
                return ret;
            }
        };
        dialog.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_mycard);
    }


    /**
     * Shows the no-card tip when the list is empty. Callers use it after changing cardList by
     * hand.
     */
    private void updateEmptyView() {
        if (cardList == null || cardList.size() == 0) {
            noCardTips.setVisibility(View.VISIBLE);
        } else {
            noCardTips.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        progressDialog = new LoadingDialog(this);
        // This content view is the anchor that both popups are shown against.
        anchorView = findViewById(R.id.content);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorScheme(R.color.orangered, R.color.lightgreen,
                R.color.lightskyblue, R.color.yellow);
        try {

            Class<?> aClass = SwipeRefreshLayout.class;

            // Uses reflection to set SwipeRefreshLayout's private trigger distance to 700, which
            // changes how far the user must pull to refresh. If the field is missing, the
            // exception is printed and the default distance stays.
            Field field = aClass.getDeclaredField("mDistanceToTriggerSync");

            field.setAccessible(true);

            field.setFloat(swipeRefreshLayout, 700);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        noCardTips = (TextView) findViewById(R.id.tv_no_card_tips);
        noCardTips.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.listView);

        // The adapter is attached while cardList may still be empty. Later changes show up through
        // notifyDataSetChanged.
        listView.setAdapter(cardAdapter);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // Returns no request here, and the card list is fetched by loadCards instead.
        return null;
    }

    @Override
    protected Object getProgressView() {
        // The bind flow sets this dialog's message before sending its request.
        return progressDialog;
    }

    @Override
    protected void initData3() {
        super.initData3();
        // The cast needs the launcher icon resource to resolve to a BitmapDrawable.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_launcher);
        BitmapDrawable bd = (BitmapDrawable) drawable;
        defaultBitmap = bd.getBitmap();
        if (getIntent() != null) {
            // 如果参数不为空，从参数中获取cardList数据
            String cardListStr = getIntent().getStringExtra("bankCardList");
            if (!TextUtils.isEmpty(cardListStr)){
                // A list passed in by the caller fills the screen straight away. loadCards below
                // then clears it and fetches the server's copy.
                cardList = JSON.parseArray(cardListStr, BankCard.class);
                if (cardList != null && cardList.size() != 0) {
                    cardAdapter.notifyDataSetChanged();
                }
            }
        }
        // Always refetches, even when a list arrived in the intent.
        loadCards();
    }

    /**
     * 从请求获取银行卡数据
     */
    private void loadCards() {
        // The list is cleared before the request goes out, so it stays empty while loading and
        // also if the request fails.
        swipeRefreshLayout.setRefreshing(true);
        HashMap<String, Object> map = new HashMap<>();
        map.put("tiket", AppContext.getInstance().getTicket());
        cardList.clear();
        cardAdapter.notifyDataSetChanged();
        AQUtil.RequestInfo request = new AQUtil.RequestInfo(ApiUrls.cardList, map);
        request(request, new AQUtil.ResponseCallback() {

            @Override
            public void onSuccess(CallResponse response) {
                // A null response only stops the spinner. The list stays empty and the no-card tip
                // is left as it was.
                if (response == null) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                List<BankCard> cards = response.getResultList("Cardlist", BankCard.class);

                if (cards != null && !cards.isEmpty()) {
                    // Cards are appended only when status is 1. Any other status with a non-empty
                    // list shows error_network and leaves the list empty without showing the
                    // no-card tip.
                    if (response.getStatus() == 1) {
                        for (BankCard card : cards) {
                            cardList.add(card);
                        }

                        noCardTips.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(MyCardActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
                    }

                } else {
                    // A null or empty Cardlist means the user has no cards, so the tip is shown.
                    cardList.clear();
                    noCardTips.setVisibility(View.VISIBLE);
                }
                cardAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                // The broadcast is sent only after a bind. A plain refresh or the initial load
                // does not send it.
                if (cardListChangedPending) {
                    cardListChangedPending = false;
                    sendCardListChangedBroadcast();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // On failure the list is emptied and a network error is shown. The no-card tip
                // visibility is not changed here.
                swipeRefreshLayout.setRefreshing(false);
                cardList.clear();
                cardAdapter.notifyDataSetChanged();
                Toast.makeText(MyCardActivity.this, R.string.error_network, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void sendCardListChangedBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_CARD_LIST_CHANGED);
        // The extra holds the whole current list as a JSON array, not only the card that changed.
        intent.putExtra(BANK_CARD_LIST_EXTRA, JSON.toJSONString(cardList));
        sendBroadcast(intent);
    }

    public String getLastFourDigits(String cardId) {
        // Returns the last four characters of the card id. The id must have at least four
        // characters, or substring throws StringIndexOutOfBoundsException.
        return cardId.substring(cardId.length() - 4, cardId.length());
    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        // A swipe goes through the same path as the initial load, including clearing the list
        // first.
        loadCards();

    }

    /**
     * Each click fetches the user's wallet verification state and opens the add-card form only
     * when it allows binding. Calling this again on the same view replaces the listener and fires
     * it again.
     */
    public void callBack(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = new HashMap<>();
                map.put("tiket", AppContext.getInstance().getTicket());
                AQUtil.RequestInfo request = new AQUtil.RequestInfo(ApiUrls.authenticationInfo, map);
                request(request, WalletInfo.class, new AQUtil.ObjectCallback<WalletInfo>() {
                    @Override
                    public void onSuccess(WalletInfo object) {
                        // An authenticate value of 0 or 2 each shows a prompt whose positive
                        // button opens WalletActivity. Any other value opens the add form.
                        if (object.getAuthenticate() == 0) {
                            new AlertDialog.Builder(MyCardActivity.this).setMessage("请先进行实名认证").
                                    setPositiveButton("现在就去",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(MyCardActivity.this, WalletActivity.class);
                                                    startActivity(intent);
                                                }
                                            })
                                    .setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        } else if (object.getAuthenticate() == 2) {
                            new AlertDialog.Builder(MyCardActivity.this).setMessage("请先设置支付密码").
                                    setPositiveButton("现在就去",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(MyCardActivity.this, WalletActivity.class);
                                                    startActivity(intent);
                                                }
                                            })
                                    .setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        } else {
                            // This is reached for every authenticate value other than 0 and 2.
                            showAddCardDialog();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                    }
                });
            }
        });
        // The XML onClick only installs the listener above; this first tap runs it too.
        v.performClick();
    }
}
