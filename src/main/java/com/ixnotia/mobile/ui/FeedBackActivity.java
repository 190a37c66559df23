/*
 * Feedback form that requires both message content and contact text, then posts them to the
 * feedback endpoint. The logged-in user's id and the ticket are added when present. On success,
 * the server's status text is shown in a toast. The loading dialog built in initViews is handed
 * out as this screen's progress view, and the content box is sized to a quarter of the screen
 * height.
 */
package com.ixnotia.mobile.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseAQActivity {

    private EditText contentInput;
    private EditText contactInput;
    private Button commitButton;
    private LoadingDialog loadingDialog;
    private WeiShop shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // May be null when no user is logged in; the submit handler checks for that.
        shop = AppContext.getInstance().getLoginUser();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.commitfeedback));
        contentInput = (EditText) findViewById(R.id.edit_feedback);
        ViewGroup.LayoutParams params = contentInput.getLayoutParams();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Example: a 1920-pixel-tall display gives a 480-pixel-tall content box.
        params.height = outMetrics.heightPixels * 1 / 4;
        contentInput.setLayoutParams(params);
        contactInput = (EditText) findViewById(R.id.edit_contact);
        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of whitespace counts as empty.
                final String content = contentInput.getText().toString().trim();
                String contact = contactInput.getText().toString().trim();

                // Content is checked before contact, so only the first missing field shows an
                // error.
                if (content.length() <= 0) {
                    contentInput.requestFocus();
                    contentInput.setError(getResources().getString(R.string.feedback_not_null));
                } else if (contact.length() <= 0) {
                    contactInput.requestFocus();
                    contactInput.setError(getResources().getString(R.string.contact_not_null));
                } else {

                    Map<String, Object> params = new HashMap<>();
                    if (shop != null) {
                        // The user id is sent only when a logged-in user was found at startup.
                        params.put("weino", shop.getUserId());
                    }
                    params.put("content", content);
                    params.put("contact", contact);
                    // The ticket is added only when one exists.
                    if (AppContext.getInstance().getTicket() != null) {
                        params.put("tiket", AppContext.getInstance().getTicket());
                    }
                    AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.FEEDBACK, params);
                    request(requestInfo, new AQUtil.ResponseCallback() {
                        @Override
                        public void onSuccess(CallResponse result) {
                            // Shows the server's reason text. The form is neither cleared nor
                            // closed, so pressing the button again sends the feedback again.
                            Toast.makeText(FeedBackActivity.this, result.getStatusReson(), Toast.LENGTH_SHORT).show();
                        }

                        // Errors produce nothing from this callback.
                        @Override
                        public void onError(int code, String reason) {

                        }
                    });
                }
            }
        });
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }
}
