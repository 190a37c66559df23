/*
 * Lets the logged-in user bind a WeChat account to their account or remove an existing binding,
 * using the bind flag cached on the AppContext login user to choose between the two. initData3
 * reads the account name and password flag from the Intent, renders the current state, and builds
 * the LoginManager that runs WeChat authorization with this activity as its callback. Unbinding
 * first asks for confirmation and is only sent to the server when the user has a login password;
 * otherwise the user is sent to set a password. Every successful bind, unbind or password setup
 * ends the screen with RESULT_OK and a "result" message extra.
 */
package com.ixnotia.mobile.ui.myinformation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.OAuthToken;
import com.ixnotia.mobile.oauth.LoginCallback;
import com.ixnotia.mobile.oauth.LoginManager;
import com.ixnotia.mobile.oauth.OAuthSession;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class BindOrUnBindWeixinActivity extends BaseAQActivity implements View.OnClickListener,LoginCallback {


    public static final String EXTRA_WEIXIN_NUM = "extra_weixin_num";
    public static final String EXTRA_HAS_PASSWORD = "extra_has_password";                //是否有登录密码           0为无  1为有

    private String weixinNum;                                              //微信号
    /**
     * Defaults to 0 when the caller passes no extra, so a missing flag leads unbinding to the
     * set-password prompt instead of the server call.
     */
    private int hasPassword = 0;

    private TextView bindWeixinText;                         //已绑定的微信号的文本框
    private TextView notBindText;                             //"未绑定"文本框

    private TextView bindedText;                                               //"已绑定"文本框

    private Button bindOrUnbindButton;                               //绑定/解绑按钮

    /**
     * Created in initData3 with this activity as its LoginCallback, so the WeChat authorization
     * result comes back through onSuccess, onCancel or onFailure below.
     */
    private LoginManager authorizer;                                           //微信授权操作类

    private LoadingDialog loadingDialog;                                        //进度框
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(R.layout.activity_bind_or_unbind_weixin, parent, false);
        return contentView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        bindWeixinText = (TextView)findViewById(R.id.tv_bind_weixin);
        notBindText = (TextView)findViewById(R.id.tv_not_bind);
        bindedText = (TextView)findViewById(R.id.tv_binded);
        bindOrUnbindButton = (Button)findViewById(R.id.btn_bind_or_unbind);
        bindOrUnbindButton.setOnClickListener(this);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // No request info is supplied here; each request on this screen is built in the click and
        // login callbacks and sent through request().
        return null;
    }

    @Override
    protected Object getProgressView() {
        // Gives the base class loadingDialog as its progress view; the field stays null until
        // initData3 creates it.
        return loadingDialog;
    }

    @Override
    protected void initData3() {
        super.initData3();
        // Reading the extras and calling refreshBindState here relies on initViews having already
        // looked up the views that refreshBindState writes to.
        weixinNum = getIntent().getStringExtra(EXTRA_WEIXIN_NUM);
        hasPassword = getIntent().getIntExtra(EXTRA_HAS_PASSWORD,0);
        refreshBindState();

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.logining_auto));
        // The same dialog is passed both wrapped as the AQuery progress view and on its own, so
        // the authorization step and the later bind request share one progress indicator.
        authorizer = new LoginManager(this, aQuery.progress(loadingDialog), loadingDialog, this);

    }

    @Override
    protected void onResume() {
        // Closes a progress dialog left open while the authorization flow had the screen in the
        // background; this relies on initData3 having created loadingDialog before the first
        // resume.
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        super.onResume();
    }

    /**
     * 刷新微信绑定状态
     */
    private void refreshBindState(){
        //已绑定微信号
        if(AppContext.getInstance().getLoginUser().getIsBindWx() == 1){
            // Only the account name is bold: start is taken after the label is appended, so a
            // label of 6 characters plus 6 spaces and an 8-character name gives a bold span from
            // 12 to 20.
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
            spanBuilder.append("已绑定微信号      ");
            int start = spanBuilder.length();
            spanBuilder.append(weixinNum);
            spanBuilder.setSpan(new StyleSpan(Typeface.BOLD),start,spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bindWeixinText.setVisibility(View.VISIBLE);
            bindWeixinText.setText(spanBuilder);
            bindedText.setVisibility(View.VISIBLE);
            bindOrUnbindButton.setText("解除绑定微信");
            setTitle("解除绑定微信");
        }else{              //未绑定微信号
            // Each branch only makes its own views visible and changes the button and title text;
            // it does not hide the views used by the other branch.
            notBindText.setVisibility(View.VISIBLE);
            bindOrUnbindButton.setText("绑定微信");
            setTitle("绑定微信");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind_or_unbind:
                // The branch is chosen from the cached login user at click time, not from the
                // state drawn when the screen opened.
                if (AppContext.getInstance().getLoginUser().getIsBindWx() == 1) {
                    AlertDialog.Builder builder =new AlertDialog.Builder(this).setMessage("解绑后将无法使用该微信号登录此微店号，确定解绑微信？").setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The unbind request is sent only when the caller reported
                                    // that a login password exists; with no password the user is
                                    // offered the password screen instead.
                                    if (hasPassword == 1) {            //设置过密码
                                        final HashMap<String,Object> param = new HashMap<String,Object>();
                                        param.put("itype",2);
                                        param.put("tiket", AppContext.getInstance().getTicket());
                                        AQUtil.RequestInfo r = new AQUtil.RequestInfo(ApiUrls.UNBIND_WEIXIN,param);
                                        request(r, new AQUtil.ResponseCallback() {
                                            @Override
                                            public void onSuccess(CallResponse response) {
                                                // Clears the cached flag so later checks of
                                                // getIsBindWx on the shared login user see the
                                                // account as unbound.
                                                AppContext.getInstance().getLoginUser().setIsBindWx(0);
                                                Intent intent = new Intent();
                                                intent.putExtra("result","解绑微信成功");
                                                // An empty modifyValue goes back with the unbind
                                                // result, where a successful bind sends the WeChat
                                                // nickname in this extra.
                                                intent.putExtra("modifyValue","");
                                                setResult(RESULT_OK,intent);
                                                finish();
                                            }

                                            @Override
                                            public void onError(int errorType, String errorContent) {
                                                Toast.makeText(BindOrUnBindWeixinActivity.this,"解绑微信失败",Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }else{              //没有设置过密码
                                        SpannableStringBuilder builder = new SpannableStringBuilder();
                                        builder.append("微店号" + AppContext.getInstance().getLoginUser().getUserId());
                                        // The red span starts at index 3, the length of the "微店号"
                                        // prefix, so only the user id is coloured: for user id
                                        // 12345 the span covers 3 to 8, and the sentence appended
                                        // next stays uncoloured because the span is exclusive at
                                        // its end.
                                        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),3,builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        builder.append("未设置登录密码，为了您的账户安全，请设置登录密码");
                                        new AlertDialog.Builder(BindOrUnBindWeixinActivity.this).setMessage(builder).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(BindOrUnBindWeixinActivity.this, MyInformationChangePwdActivity.class);
                                                intent.putExtra("has_password", 0);
                                                // Request code 5 is the one onActivityResult checks;
                                                // has_password 0 tells the password screen that no
                                                // password exists yet.
                                                startActivityForResult(intent, 5);
                                            }
                                        }).create().show();
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    // Not bound: starts WeChat authorization, and its outcome arrives
                    // asynchronously in the LoginCallback methods below.
                    authorizer.startLogin(LoginManager.LOGIN_TYPE_WECHAT);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful password setup from request code 5 ends this screen, with a "设置密码成功"
        // result; the WeChat binding is left in place, and any other result keeps the screen open.
        if(requestCode == 5 && resultCode == RESULT_OK){
            Intent intent = new Intent();
            intent.putExtra("result","设置密码成功");
            setResult(RESULT_OK,intent);
            finish();
        }
    }


    @Override
    public void onSuccess(OAuthSession session, final OAuthToken token) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("LoginType", 2);
        // The token's union id is sent under the OpenId key, together with the avatar, nickname
        // and the session ticket.
        params.put("OpenId", token.getUnionId());
        params.put("HeadImg", token.getAvatarUrl());
        params.put("NikeName", token.getNickName());
        params.put("tiket", AppContext.getInstance().getTicket());
        // Reuses the authorization progress dialog and changes its text for the upload step.
        loadingDialog.setMessage("正在上传信息");
        AQUtil.RequestInfo r = new AQUtil.RequestInfo(ApiUrls.BIND_WEIXIN,params);
        request(r, new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                //绑定成功
                AppContext.getInstance().getLoginUser().setIsBindWx(1);
                Intent intent = new Intent();
                intent.putExtra("modifyValue",token.getNickName());
                intent.putExtra("result","微信绑定成功");
                setResult(RESULT_OK, intent);
                BindOrUnBindWeixinActivity.this.finish();
            }

            @Override
            public void onError(int errorType, String errorContent) {
            }
        });
    }

    @Override
    public void onCancel(OAuthSession session) {
        Toast.makeText(this, "授权已取消", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(OAuthSession session, String message) {
        // TextUtils.isEmpty covers both null and "", so any failure without a message shows the
        // generic "授权失败" text.
        Toast.makeText(this, TextUtils.isEmpty(message) ? "授权失败" : message, Toast.LENGTH_SHORT).show();
    }
}
