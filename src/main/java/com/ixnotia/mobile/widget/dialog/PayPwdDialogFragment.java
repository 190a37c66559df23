/*
 * DialogFragment that lets the user set a payment password by typing it twice. onCreateView
 * requests a titleless window and inflates the layout. initViews then binds the fields and buttons
 * and builds a loading dialog and an AQuery instance for the activity. On OK, onClick checks the
 * password locally, encrypts both copies with DES and posts them with the session ticket, with the
 * loading dialog shown during the request. The callback then notifies the host activity, shows a
 * toast and dismisses.
 */
package com.ixnotia.mobile.widget.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiKeys;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.utils.EncryptUtil;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置支付密码的 DialogFragment
 *
 */
public class PayPwdDialogFragment extends DialogFragment implements View.OnClickListener {
    private Activity activity;
    private EditText pwdEdit;
    private EditText confirmPwdEdit;
    private Button okButton;
    private Button cancelButton;
    private LoadingDialog loadingDialog;
    private AQuery aQuery;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Requested here because DialogFragment sets the dialog's content only after onCreateView
        // returns, and window features must be requested before that.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = inflater.inflate(R.layout.dialog_setting_pay_pwd, null);
        this.initViews(view);
        return view;
    }

    private void initViews(final View view) {
        // This activity is kept for strings and toasts, including inside the network callback
        // below.
        activity = getActivity();
        aQuery = new AQuery(activity);

        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage(activity.getString(R.string.up_ing));
        pwdEdit = (EditText) view.findViewById(R.id.edt_pwd);
        confirmPwdEdit = (EditText) view.findViewById(R.id.edt_submit_pwd);
        okButton = (Button) view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // Read on every click, including cancel, although only the OK branch uses them.
        final String pwd = pwdEdit.getText().toString();
        final String confirmPwd = confirmPwdEdit.getText().toString();

        switch (v.getId()) {
            // The checks run in order and stop at the first failure, which focuses the field to
            // fix and sets an error on it: empty, fewer than six characters, digits only, then a
            // mismatch with the confirmation. For example, "abc12" fails on length, while "123456"
            // passes the length check but fails as digits only.
            case R.id.btn_ok:
                // 设置支付密码
                if (TextUtils.isEmpty(pwd)) {
                    pwdEdit.requestFocus();
                    pwdEdit.setError(activity.getString(R.string.password_not_null));
                } else if (pwd.length() < 6) {
                    pwdEdit.requestFocus();
                    pwdEdit.setError(activity.getString(R.string.password_too_short));
                } else if (pwd.matches("[0-9]+")) {
                    pwdEdit.requestFocus();
                    pwdEdit.setError(activity.getString(R.string.password_is_number));
                } else if (!pwd.equals(confirmPwd)) {
                    confirmPwdEdit.requestFocus();
                    confirmPwdEdit.setError(activity.getString(R.string.different_password));
                } else {

                    try {
                        // Both copies use the same key. Any exception here or while the request is
                        // built is caught below, and then no request is sent.
                        final String encryptPwd = EncryptUtil.encryptDes(pwd, ApiKeys.LOGIN_SECRET_KEY);
                        final String encryptConfirmPwd = EncryptUtil.encryptDes(confirmPwd, ApiKeys.LOGIN_SECRET_KEY);
                        final Map<String, Object> params = new HashMap<String, Object>();
                        params.put("tiket", AppContext.getInstance().getTicket());
                        params.put("pwd", encryptPwd);
                        params.put("pwd2", encryptConfirmPwd);

                        // progress() ties the loading dialog to this request, and the response is
                        // delivered as a plain String to the callback.
                        aQuery.progress(loadingDialog).ajax(ApiUrls.SET_PAY_PWD, params, String.class, new AjaxCallback<String>() {
                            @Override
                            public void callback(final String url, final String responseContent, final AjaxStatus status) {
                                // Only a parsed status of 1 counts as success; any other status
                                // shows the failure toast.
                                if (ResponseHandler.parseResponse(url, responseContent, status).getStatus() == 1) {
                                    // The activity is fetched again because the fragment may have
                                    // been detached before the response arrived. When present, it
                                    // must implement OnPasswordSetListener or the cast throws.
                                    final Activity host = getActivity();
                                    if (host != null) {
                                        ((OnPasswordSetListener) host).onPayPwdSet();
                                    }
                                    Toast.makeText(PayPwdDialogFragment.this.activity,
                                            PayPwdDialogFragment.this.activity.getString(R.string.set_pay_pwd_success),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(PayPwdDialogFragment.this.activity,
                                        PayPwdDialogFragment.this.activity.getString(R.string.set_pay_pwd_defealt), Toast.LENGTH_SHORT).show();
                                }
                                // Dismisses only while the fragment is still added, so a response
                                // that arrives after removal goes no further here.
                                if (PayPwdDialogFragment.this.isAdded()) {
                                    PayPwdDialogFragment.this.dismiss();
                                }
                            }
                        });
                    } catch (final Exception e) {
                        // The error is only printed; the dialog stays open and the user sees no
                        // message.
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Host activities implement this to learn that the password was stored; it is called only on
     * success.
     */
    public interface OnPasswordSetListener {
        void onPayPwdSet();
    }

}
