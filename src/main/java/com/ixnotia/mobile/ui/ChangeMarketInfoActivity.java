/*
 * Edits one market or merchant text field, chosen by the ChangeField name passed in
 * EXTRA_CHANGE_TYPE, and saves it to the server. initData resolves the field and sets the title.
 * It prefills the box with EXTRA_LAST_DATA or shows the field's hint, and switches some fields to
 * numeric input. Save checks the text with the field's isValid and sends it as a one-key JSON
 * object under the field's server key; on success it returns the text as "last_data" and finishes.
 * ChangeField holds each field's title, hint, server key, check and error message.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class ChangeMarketInfoActivity extends BaseAQActivity implements
        View.OnClickListener {
    //extras
    public static final String EXTRA_CHANGE_TYPE = "extra_change_type";
    public static final String EXTRA_LAST_DATA = "extra_last_data";
    //field type
    public static final String PHONE_NUMBER_KEY = ChangeField.PHONE_NUMBER.name();
    /**
     * Each key is the enum constant's own name, which is the value callers put in
     * EXTRA_CHANGE_TYPE so ChangeField.valueOf can resolve it; PHONE_KEY, for example, is "PHONE".
     */
    public static final String PHONE_KEY = ChangeField.PHONE.name();
    public static final String MERCHANT_QQ_KEY = ChangeField.MERCHANT_QQ.name();
    public static final String MERCHANT_OBJECT_KEY = ChangeField.MERCHANT_OBJECT.name();
    public static final String MERCHANT_EXPLANATION_KEY = ChangeField.MERCHANT_EXPLANATION.name();
    public static final String MARKET_EXPLANATION_KEY = ChangeField.MARKET_EXPLANATION.name();
    public static final String MARKET_NUMBER_KEY = ChangeField.MARKET_NUMBER.name();
    public static final String MARKET_MAJOR_KEY = ChangeField.MARKET_MAJOR.name();
    //variable
    private LoadingDialog loadingDialog;
    private EditText contentEdit;
    private Button saveButton;
    /**
     * Enum constant name from the intent; once initData gets past the title lookup it always names
     * a valid ChangeField.
     */
    private String changeType;
    /**
     * The field's current value, or null when the caller supplied none.
     */
    private String lastData;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_change_market_info);
    }

    @Override
    protected void initViews() {
        super.initViews();
        contentEdit = (EditText) findViewById(R.id.et_content);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.changing_process));
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // No initial request is built; the current value arrives through EXTRA_LAST_DATA instead.
        return null;
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }

    @Override
    protected void initData() {
        super.initData();
        changeType = getIntent().getStringExtra(EXTRA_CHANGE_TYPE);
        lastData = getIntent().getStringExtra(EXTRA_LAST_DATA);
        try {
            // valueOf throws on an unknown name and on a null extra, so a missing or bad change
            // type closes the screen before changeType is used again.
            setTitle(getString(ChangeField.valueOf(changeType).getTitleRes()));
        } catch (Exception e) {
            finish();
            return;
        }
        // Existing text is shown for editing and the hint appears only when there is none; an
        // empty string counts as existing data, so it gets no hint.
        if (lastData == null) {
            contentEdit.setHint(getString(ChangeField.valueOf(changeType).getHintRes()));
        } else {
            contentEdit.setText(lastData);
        }
        // The enum already matched exactly, so the case-insensitive compare gives the same result;
        // PHONE stays free text while PHONE_NUMBER gets a number keypad.
        if (changeType.equalsIgnoreCase(ChangeField.MARKET_NUMBER.name())
                || changeType.equalsIgnoreCase(ChangeField.MERCHANT_QQ.name())
                || changeType.equalsIgnoreCase(ChangeField.PHONE_NUMBER.name())) {
            contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    @Override
    public void onClick(View v) {
        // The check and the error message both come from the selected constant; MERCHANT_OBJECT,
        // for example, rejects empty text or anything over 20 characters.
        if (!ChangeField.valueOf(changeType).isValid(contentEdit.getText().toString())) {
            Toast.makeText(this, getString(ChangeField.valueOf(changeType).getErrorRes()),
                    Toast.LENGTH_SHORT).show();
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("tiket", AppContext.getInstance().getLoginUser().getTiket());
            // fastjson builds a single-pair object; for MERCHANT_QQ with text 12345 it serialises
            // to {"qq":"12345"}, which is posted as the jsonObj parameter.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(ChangeField.valueOf(changeType).getKey(), contentEdit.getText().toString());
            params.put("jsonObj", JSON.toJSONString(jsonObj));
            AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.UPDATE_MARKET_INFO, params);
            // The callback is typed to fastjson's JSONObject, the one imported in this file.
            AQUtil.requestObject(aQuery, requestInfo, null, new AQUtil.ObjectCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject responseObject) {
                    Toast.makeText(ChangeMarketInfoActivity.this, getString(R.string.change_success), Toast.LENGTH_SHORT).show();
                    Intent it = new Intent();
                    it.putExtra("last_data", contentEdit.getText().toString());
                    setResult(RESULT_OK, it);
                    finish();
                }

                @Override
                public void onError(int errCode, String errString) {
                    // On failure the screen stays open with the typed text intact.
                    Toast.makeText(ChangeMarketInfoActivity.this, getString(R.string.change_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Each constant binds a title, a hint and the server JSON key, and overrides the check and
     * error message for its own field.
     */
    public enum ChangeField {
        PHONE_NUMBER(R.string.change_phone, R.string.change_phone_content, "phoneNumber") {
            @Override
            public boolean isValid(String content) {
                return !TextUtils.isEmpty(content);
            }

            @Override
            public int getErrorRes() {
                return R.string.input_number_error;
            }
        },
        PHONE(R.string.change_phone_number, R.string.change_phone_number_content, "telePhone") {
            @Override
            public boolean isValid(String content) {
                return !TextUtils.isEmpty(content);
            }

            @Override
            public int getErrorRes() {
                return R.string.input_phone_error;
            }
        },
        MERCHANT_QQ(R.string.change_merchant_QQ, R.string.change_merchant_QQ_content, "qq") {
            @Override
            public boolean isValid(String content) {
                return !TextUtils.isEmpty(content);
            }

            @Override
            public int getErrorRes() {
                return R.string.input_correct_QQ;
            }
        },
        MERCHANT_OBJECT(R.string.change_merchant_object, R.string.change_merchant_object_content, "merchantsObject") {
            @Override
            public boolean isValid(String content) {
                // Length 1 to 20 inclusive, so a 21-character text fails.
                return content.length() <= 20 && content.length() >= 1;
            }

            @Override
            public int getErrorRes() {
                return R.string.input_merchant_object;
            }
        },
        MERCHANT_EXPLANATION(R.string.change_merchant_explanation, R.string.change_merchant_explanation_content, "merchantsExplain") {
            @Override
            public boolean isValid(String content) {
                // Length 1 to 80 inclusive.
                return content.length() <= 80 && content.length() >= 1;
            }

            @Override
            public int getErrorRes() {
                return R.string.input_merchant_description;
            }
        },
        MARKET_EXPLANATION(R.string.change_market_explanation, R.string.change_market_explanation_content, "marketSynopsis") {
            @Override
            public boolean isValid(String content) {
                return !TextUtils.isEmpty(content);
            }

            @Override
            public int getErrorRes() {
                return R.string.input_market_description;
            }
        },
        MARKET_NUMBER(R.string.change_market_number, R.string.change_market_number_content, "count") {
            @Override
            public boolean isValid(String content) {
                try {
                    // Only non-emptiness is checked and no number is parsed, so the numeric keypad
                    // set in initData is what steers input toward digits.
                    return !TextUtils.isEmpty(content);
                } catch (NumberFormatException e) {
                    return false;
                }
            }

            @Override
            public int getErrorRes() {
                return R.string.input_market_number;
            }
        },
        MARKET_MAJOR(R.string.change_market_major, R.string.change_market_major_content, "buscontent") {
            @Override
            public boolean isValid(String content) {
                // Length 1 to 16 inclusive, counted as Java string length.
                return content.length() <= 16 && content.length() >= 1;
            }

            @Override
            public int getErrorRes() {
                return R.string.input_major;
            }
        };

        private int hintRes;
        private int titleRes;
        private String key;

        /**
         * Arguments arrive as title, hint, key while the fields are declared hint first; each
         * getter returns its value by name.
         */
        ChangeField(int titleRes, int hintRes, String key) {
            this.hintRes = hintRes;
            this.titleRes = titleRes;
            this.key = key;
        }

        public int getHintRes() {
            return hintRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public String getKey() {
            return key;
        }

        /**
         * Base behaviour for a constant that does not override it: every text passes and a generic
         * error message is used.
         */
        public boolean isValid(String content) {
            return true;
        }

        public int getErrorRes() {
            return R.string.input_error;
        }
    }
}
