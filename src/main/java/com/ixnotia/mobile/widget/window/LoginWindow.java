/*
 * Full-screen login popup built in the constructor from dialog_login. It prefills the last login
 * name, offers account login plus two other options, and links to registration and password
 * recovery. The window does not log in itself: onClick validates the fields and passes an option
 * code to the listener, which reads the credentials back through getUserName and getPassword. The
 * extra register link and the btn_weichat option appear only when the activity title is "微店".
 * Tapping above the inner ll_pop_layout area closes the window.
 */
package com.ixnotia.mobile.widget.window;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.FindPasswordActivity;
import com.ixnotia.mobile.ui.NewRegisterActivity;
import com.ixnotia.mobile.ui.RegisterActivity;
import com.ixnotia.mobile.utils.JsonPreferences;

/**
 * 显示登录窗口
 */
public class LoginWindow extends PopupWindow implements View.OnClickListener {

    /**
     * 布局的根布局视图
     */
    private View contentView;
    /**
     * Host activity, used for inflating, toasts and starting the register and password activities.
     */
    private Activity activity;
    private ImageView qqButton;
    private LinearLayout wechatButton;
    private EditText nameInput, passwordInput;
    private Button loginButton;
    private TextView registerButton;
    private ImageView cancelButton;
    private ImageView logoImage;
    private TextView registerLinkButton;
    private TextView findPasswordButton;
    private OnLoginOptionListener listener;

    public LoginWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_login, null);
        qqButton = (ImageView) contentView.findViewById(R.id.btn_qq);
        wechatButton = (LinearLayout) contentView.findViewById(R.id.btn_weichat);
        qqButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        nameInput = (EditText) contentView.findViewById(R.id.btn_name);
        passwordInput = (EditText) contentView.findViewById(R.id.btn_password);
        loginButton = (Button) contentView.findViewById(R.id.btn_login);
        registerButton = (TextView) contentView.findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);
        cancelButton = (ImageView) contentView.findViewById(R.id.iv_btn_cancle);
        findPasswordButton = (TextView) contentView.findViewById(R.id.tv_find_pwd);
        // Opens FindPasswordActivity on top of the host and leaves the login window open.
        findPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginWindow.this.activity, FindPasswordActivity.class);
                LoginWindow.this.activity.startActivity(intent);
            }
        });
        // The title check runs once here, so the title must already be set when the window is
        // created. registerLinkButton is looked up only in this branch and stays null otherwise.
        if (activity.getTitle().toString().equals("微店")) {
            registerLinkButton = (TextView) contentView.findViewById(R.id.tv_login_pup_register);
            registerLinkButton.setVisibility(View.VISIBLE);
            registerLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LoginWindow.this.activity, RegisterActivity.class);
                    LoginWindow.this.activity.startActivity(intent);
                }
            });
            wechatButton.setVisibility(View.VISIBLE);
        }

        // Reads the saved login name; when one is present the cursor moves to the password field
        // so the user only has to type the password.
        String loginName = JsonPreferences.getObject(activity, "login_name", String.class);
        if (!TextUtils.isEmpty(loginName)) {
            nameInput.setText(loginName);
            passwordInput.requestFocus();
        }
        // The password field is cleared in every case, so a new window shows no password unless
        // fillAccount sets one.
        passwordInput.setText(null);
        cancelButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        setContentView(contentView);
        setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        setHeight(LinearLayout.LayoutParams.FILL_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(activity.getResources().getDrawable(R.color.ixnotia_dark_gray1));
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Compares the touch's y in the root view with the top of ll_pop_layout. For
                // example, with that top at 600, releasing at y = 400 dismisses, while y = 700
                // does nothing.
                int height = contentView.findViewById(R.id.ll_pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch the root receives, including ones that do
                // not dismiss.
                return true;
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // Both checks only test for empty input, so spaces count as content.
                if (nameInput.length() <= 0) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.username_not_null), Toast.LENGTH_SHORT).show();
                } else if (passwordInput.length() <= 0) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.password_not_null), Toast.LENGTH_SHORT).show();
                } else {
                    if (listener != null) {
                        // Option 0 is the account login; 1 comes from btn_qq and 2 from
                        // btn_weichat. The window dismisses after each of these even without a
                        // listener.
                        listener.onLoginOption(this, 0);
                    }
                    dismiss();
                }
                break;
            case R.id.btn_register:
                // Opens NewRegisterActivity and leaves the popup showing, unlike the title-gated
                // link, which opens RegisterActivity.
                Intent intent = new Intent();
                intent.setClass(activity, NewRegisterActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.iv_btn_cancle:
                dismiss();
                break;
            case R.id.btn_weichat:
                if (listener != null) {
                    listener.onLoginOption(this, 2);
                }
                dismiss();
                break;
            case R.id.btn_qq:
                if (listener != null) {
                    listener.onLoginOption(this, 1);
                }
                dismiss();
                break;
        }
    }

    /**
     * Replaces both the prefilled name and the cleared password.
     */
    public void fillAccount(String name, String password) {
        nameInput.setText(name);
        passwordInput.setText(password);
    }

    /**
     * Returns the current field text, which can be empty; onClick guarantees non-empty values only
     * before option 0.
     */
    public String getUserName() {
        return nameInput.getText().toString();
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public void setListener(OnLoginOptionListener listener) {
        this.listener = listener;
    }


    /**
     * optionType values come only from onClick: 0, 1 or 2.
     */
    public interface OnLoginOptionListener {
        void onLoginOption(LoginWindow loginWindow, int optionType);
    }

}
