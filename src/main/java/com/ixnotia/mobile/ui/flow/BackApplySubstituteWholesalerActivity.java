/*
 * Shows why a 代批 request was refused and who the verifier is, and opens a chat with that verifier.
 * initData parses the EXTRA_VERIFIER string as ExamineUserInfo JSON with fastjson. It fills the
 * reason, name, wei number and phone views, and loads the face picture through aQuery when one is
 * given. The contact button reuses that parsed object, so both paths show the same toast when the
 * extra was missing or empty.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.ToastUtils;

/**
 * 被拒代批
 */
public class BackApplySubstituteWholesalerActivity extends BaseAQActivity implements View.OnClickListener {
    /**
     * Carries JSON text rather than a Serializable, so senders must put a string.
     */
    public static final String EXTRA_VERIFIER = "extra_verifier";
    /**
     * Null when the extra is absent or empty; both initData and onClick check for this before use.
     */
    public ExamineUserInfo verifierInfo;
    private TextView reasonText;
    private ImageView photoView;
    private TextView nameText;
    private TextView weinoText;
    private TextView phoneText;
    private Button contactButton;
    private BitmapDrawable defaultPhoto;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_back_apply_substitute_wholesaler);
    }

    @Override
    protected void initViews() {
        super.initViews();
        reasonText = (TextView) findViewById(R.id.tv_reason);
        photoView = (ImageView) findViewById(R.id.iv_verifier_photo);
        nameText = (TextView) findViewById(R.id.tv_verifier_name);
        weinoText = (TextView) findViewById(R.id.tv_verifier_weinum);
        phoneText = (TextView) findViewById(R.id.tv_verifier_phone);
        contactButton = (Button) findViewById(R.id.btn_contact);
        contactButton.setOnClickListener(this);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected void initData() {
        super.initData();
        defaultPhoto = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_verifier_default);
        Intent intent = getIntent();
        if (intent != null) {
            String supplierStr = intent.getStringExtra(EXTRA_VERIFIER);
            if (!TextUtils.isEmpty(supplierStr)) {
                verifierInfo = JSON.parseObject(supplierStr, ExamineUserInfo.class);
            }
        }
        if (verifierInfo != null) {
            if (!TextUtils.isEmpty(verifierInfo.getFacePic())) {
                // AQuery's image(url, memCache, fileCache) form, caching the picture in memory and
                // on file; it is skipped for an empty URL, so the layout's own image stays.
                aQuery.id(photoView).image(verifierInfo.getFacePic(), true, true);
            }
            // Only null gets "无"; an empty message prints "原因：" with nothing after it.
            if(verifierInfo.getMsg() == null){
                reasonText.setText("原因：无");
            }else{
                reasonText.setText("原因：" + verifierInfo.getMsg());
            }
            nameText.setText(verifierInfo.getName());
            // Appending "" turns getWeino's value into a string for setText, the same text later
            // used as the chat target.
            weinoText.setText(verifierInfo.getWeino() + "");
            phoneText.setText(verifierInfo.getPhone());
        } else {
            ToastUtils.show(this, "认证员数据异常...");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == contactButton) {
            if (verifierInfo == null) {
                ToastUtils.show(this, "认证员数据异常...");
                return;
            }
            // The chat target is the verifier's wei number as a string.
            ImManager.getInstance().openChat(this, verifierInfo.getWeino() + "");
        }
    }
}
