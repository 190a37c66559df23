/*
 * Lets the user authorize a verifier passed in as a Serializable ExamineUserInfo under EXTRA_DATA.
 * initData3 shows the verifier's photo, name, number and phone, or a toast if the data is missing.
 * Submit posts the session ticket and the verifier's weino to SUBMIT_AUTHORIZATION through the
 * base class's request, with loadingDialog as the progress view. On success it opens
 * ApplySubstituteWholesalerActivity with the verifier, broadcasts a user-status refresh, finishes
 * and toasts the server's reason. On error it toasts the message. Contact opens a chat by weino,
 * and cancel closes the screen.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;

/**
 * 提交授权页面
 */
public class SubmitAuthorizationActivity extends BaseAQActivity implements View.OnClickListener {
    public static final String EXTRA_DATA = "extra_data";
    private ImageView photoView;           //头像
    private TextView nameView;             //姓名
    private TextView weinoView;            //微小店号
    private TextView phoneView;            //联系电话
    private Button contactButton;          //联系
    private Button submitButton;           //提交
    private Button cancelButton;           //取消
    private LoadingDialog loadingDialog;
    private BitmapDrawable placeholderPhoto;            //占位图
    /**
     * Stays null when the extra is missing; the contact and submit cases check for that before
     * use, while cancel works regardless.
     */
    public ExamineUserInfo verifierInfo;                //认证员数据

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_submit_authorization);
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingDialog = new LoadingDialog(this);
        photoView = (ImageView) this.findViewById(R.id.iv_verifier_photo);
        nameView = (TextView) this.findViewById(R.id.tv_verifier_name);
        weinoView = (TextView) this.findViewById(R.id.tv_verifier_weinum);
        phoneView = (TextView) this.findViewById(R.id.tv_verifier_phone);
        contactButton = (Button) this.findViewById(R.id.btn_contact);
        submitButton = (Button) this.findViewById(R.id.btn_submit);
        cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }

    @Override
    protected void initData3() {
        super.initData3();
        placeholderPhoto = (BitmapDrawable) getResources()
                .getDrawable(R.drawable.ic_verifier_default);
        Intent intent = getIntent();
        if (intent != null) {//获取外部传来的认证员数据；没有则给提示
            // A null Intent or a missing extra leaves verifierInfo null, which the block below
            // reports with a toast while the screen stays open.
            if (intent.hasExtra(EXTRA_DATA)) {
                verifierInfo = (ExamineUserInfo) intent.getSerializableExtra(EXTRA_DATA);
            }
        }
        if (verifierInfo != null) {
            // Skips loading for an empty URL so the layout's default image stays; the two true
            // flags are AQuery's memory and file cache options.
            if (!TextUtils.isEmpty(verifierInfo.getFacePic())) {
                aQuery.id(photoView).image(verifierInfo.getFacePic(), true, true);
            }
            nameView.setText(verifierInfo.getName());
            // Prefixing "" makes the int weino a String; a bare int would be taken as a string
            // resource ID by setText.
            weinoView.setText("" + verifierInfo.getWeino());
            phoneView.setText(verifierInfo.getPhone());
        } else {
            ToastUtils.show(this, "认证员数据异常...");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_contact://联系
                if (verifierInfo == null) break;
                ImManager.getInstance().openChat(this, "" + verifierInfo.getWeino());
                break;
            case R.id.btn_submit://提交
                if (verifierInfo == null) break;
                HashMap<String, Object> params = new HashMap<>();
                // The request body holds the session ticket from AppContext and the verifier's
                // weino under VerifyID.
                params.put("tiket", AppContext.getInstance().getTicket());
                params.put("VerifyID", verifierInfo.getWeino());
                // Set before request so the dialog from getProgressView shows this text while the
                // call runs.
                loadingDialog.setMessage("正在进行授权...请稍候...");
                request(new AQUtil.RequestModel(ApiUrls
                        .SUBMIT_AUTHORIZATION, params), new AQUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(CallResponse response) {
                        Intent intent = new Intent(SubmitAuthorizationActivity.this,
                                ApplySubstituteWholesalerActivity.class);
                        // The next screen gets flag 0 and the verifier serialized as JSON under
                        // extra_verifier, not as a Serializable.
                        intent.putExtra("flag", 0);
                        intent.putExtra("extra_verifier",
                                JSON.toJSONString(verifierInfo));
                        startActivity(intent);

                        Intent refreshUserIntent = new Intent();
                        // Any receiver registered for this action string is told to reload the
                        // user's status.
                        refreshUserIntent.setAction("action_refresh_user_statu");
                        sendBroadcast(refreshUserIntent);

                        // Finishing after starting the next screen takes this one off the back
                        // stack, so going back skips it.
                        finish();
                        Toast.makeText(SubmitAuthorizationActivity.this, response.getStatusReson(),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(int statusCode, String msg) {
                        Toast.makeText(SubmitAuthorizationActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.btn_cancel://取消
                finish();
                break;
        }
    }
}
