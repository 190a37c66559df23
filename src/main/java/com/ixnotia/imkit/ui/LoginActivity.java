/*
 * Runs the login flow: the form is validated, then a worker thread binds ImControlService with the
 * chosen host and port, and once connected the activity either calls loginWithPassword or
 * broadcasts a session-token login. The result comes back as the LOGIN, LOGOUT or ERROR broadcasts
 * registered in initViews, and onBroadcastReceived hides the progress view and, on LOGIN, opens
 * MainActivity. The bound flag and controlService are shared by the worker thread, the service
 * callbacks and onDestroy, which unbinds only when bound is true. The protocol radio buttons set
 * the static ClientFactory.currentType and refresh the port field from
 * ClientFactory.currentPort().
 */
package com.ixnotia.imkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnotia.imkit.R;
import com.ixnotia.imlib.ClientFactory;
import com.ixnotia.imlib.service.ImControlService;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.utils.JsonPreferences;

/**
 * A login screen that offers login via user id/password.
 */
public class LoginActivity extends BaseActivity implements ServiceConnection {

    /**
     * Used both as the intent extra that pre-fills the user id and as the preference key the id is
     * saved under after a successful login.
     */
    public static final String USER_ID_KEY = "userid";
    public static final String PASSWORD_KEY = "password";
    @SuppressWarnings("unused")
    private static final String UNUSED_KEY = null;

    private EditText hostInput;
    private RadioGroup rgProtocolType;
    protected ImControlService controlService;
    /**
     * Volatile because the worker thread in attemptLogin writes it while onDestroy reads it on the
     * main thread; it records whether bindService succeeded.
     */
    private volatile boolean bound;

    @Override
    protected void onDestroy() {
        // unbindService throws for a connection that is not bound, so the flag guards the call.
        if (bound) {
            unbindService(this);
            bound = false;
        }
        controlService = null;
        super.onDestroy();

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_login, container, false);
    }

    // UI references.

    private EditText userIdInput;
    private EditText portInput;
    private String userId;
    private String password;
    private EditText passwordInput;
    private CheckBox skipLoginCheckBox;
    private View progressView;
    private View loginFormView;
    private TextView progressMessageView;

    @Override
    protected void initViews() {
        super.initViews();
        rgProtocolType = (RadioGroup) findViewById(R.id.rgProtocolType);
        rgProtocolType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Two separate checks: an id matching neither button leaves the type unchanged,
                // but the port field is still refreshed.
                if (checkedId == R.id.rbXMPP) {
                    ClientFactory.currentType = ClientFactory.ClientType.XMPP;
                }
                if (checkedId == R.id.rbOKWP) {
                    ClientFactory.currentType = ClientFactory.ClientType.OKWP;
                }
                portInput.setText( String.valueOf(ClientFactory.currentPort()));
            }
        });

        hostInput = (EditText) findViewById(R.id.host);
        portInput = (EditText) findViewById(R.id.port);
        portInput.setText( String.valueOf(ClientFactory.currentPort()));
        // An explicit user id in the launching intent wins; otherwise the one saved by the last
        // successful login is used.
        userId = getIntent().getStringExtra(USER_ID_KEY);
        if (TextUtils.isEmpty(userId)) {
            userId = JsonPreferences.getObject(this, USER_ID_KEY, String.class);
        }
        userIdInput = (EditText) findViewById(R.id.userId);
        userIdInput.setText(userId);

        passwordInput = (EditText) findViewById(R.id.password);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers a hardware Enter key; returning true marks the action as
                // handled.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        skipLoginCheckBox = (CheckBox) findViewById(R.id.skip_login_checkbox);
        loginFormView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_status);
        progressMessageView = (TextView) findViewById(R.id.login_status_message);
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        // With the user id already filled in, focus goes straight to the password.
        if (!TextUtils.isEmpty(userId)) {
            passwordInput.requestFocus();
        }

        // Subscribes to the login outcomes handled in onBroadcastReceived, which is where the
        // progress view is hidden again.
        registerAction("com.ixnotia.imlib.action.LOGIN");
        registerAction("com.ixnotia.imlib.action.LOGOUT");
        registerAction("com.ixnotia.mobile.action.ERROR");
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        if ("com.ixnotia.imlib.action.LOGIN".equals(intent.getAction())) {
            // the user id fills the form next time; the password is kept nowhere
            JsonPreferences.putObject(this,USER_ID_KEY, userId);
            showProgress(false);
            startActivity(new Intent(this, MainActivity.class));
            // finish removes the login screen from the back stack, so Back from MainActivity does
            // not return here.
            finish();
        } else if ("com.ixnotia.imlib.action.LOGOUT".equals(intent.getAction())) {
            // Logout and error only restore the form so the user can try again.
            showProgress(false);
        } else if ("com.ixnotia.mobile.action.ERROR".equals(intent.getAction())) {
            showProgress(false);
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid password, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {

        // Reset errors.
        userIdInput.setError(null);
        passwordInput.setError(null);

        // Store values at the time of the login attempt.
        userId = userIdInput.getText().toString();
        password = passwordInput.getText().toString();


        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.error_field_required));
            focusView = passwordInput;
            cancel = true;
        } else if (password.length() < 4) {
            passwordInput.setError(getString(R.string.error_invalid_password));
            focusView = passwordInput;
            cancel = true;
        }

        // Check for a valid user id.
        if (TextUtils.isEmpty(userId)) {
            userIdInput.setError(getString(R.string.error_field_required));
            focusView = userIdInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            progressMessageView.setText(R.string.login_progress_signing_in);
            // The progress view stays up until one of the registered broadcasts arrives.
            showProgress(true);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String host = hostInput.getText().toString();
                    // Port example: "8080" parses to 8080, while "" or "80a" keeps the value of
                    // ClientFactory.currentPort().
                    int port = ClientFactory.currentPort();
                    String text =  portInput.getText().toString();
                    // Use the entered port only when it is a number; otherwise keep the default.
                    if (!TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text)) {
                        port = Integer.parseInt(text);
                    }
                    Intent intent = new Intent(LoginActivity.this, ImControlService.class);
                    intent.putExtra("server_host", host);
                    intent.putExtra("server_port", port);
                    // A previous binding is dropped first, so each attempt starts from a fresh
                    // bind whose onServiceConnected carries on the login.
                    if (bound) {
                        unbindService(LoginActivity.this);
                        bound = false;
                        controlService = null;
                    }
                    // bindService returns false when the service cannot be bound, and then no
                    // onServiceConnected follows.
                    bound = bindService(intent, LoginActivity.this, Context.BIND_AUTO_CREATE);
                }
            }).start();
        }
    }



    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Both views are made visible before animating so the cross-fade can be seen; each
            // onAnimationEnd then hides whichever one faded to 0.
            progressView.setVisibility(View.VISIBLE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            loginFormView.setVisibility(View.VISIBLE);
            loginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast needs the local binder, so the service must run in this process.
        controlService = ((ImControlService.LocalBinder) binder).getService();
        // With skip login checked, the password field is sent as the session token in a broadcast
        // limited by setPackage to this app, and no password login is made.
        if(skipLoginCheckBox.isChecked()) {
            Intent intent = new Intent("com.ixnotia.mobile.action.LOGIN");
            intent.putExtra("user_id", userId);
            intent.putExtra("user_session_token", password);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else {
            // userId and password were stored by attemptLogin on the main thread before the bind
            // started.
            controlService.loginWithPassword(userId, password);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        // bound is left true: the binding still exists after a disconnect, so onDestroy must still
        // unbind.
        controlService = null;
    }
}
