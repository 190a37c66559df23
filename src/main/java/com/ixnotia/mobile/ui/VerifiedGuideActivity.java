/*
 * Shows one of four ID-verification screens, chosen by the int extra EXTRA_VERIFIED.
 * createContentView stores that state and inflates the matching layout, then initViews fills that
 * layout's views for the same state. The guide screen opens an empty VerifiedActivity form; the
 * fail screen reopens the form prefilled with the VerifiedInfomModel extra and shows the rejection
 * reason. In both cases this screen closes after starting the form.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.VerifiedInfomModel;
import com.ixnotia.mobile.utils.AQUtil;

/**
 * 类描述：实名认证向导
 */
public class VerifiedGuideActivity extends BaseAQActivity implements View.OnClickListener {

    public static final String EXTRA_VERIFIED = "verified"; //Intent携带的状态，STATE_GUIDE、STATE_VERIFYING、STATE_SUCCESS、STATE_FAIL
    public static final String EXTRA_VERIFIED_REFRESH = "verified_refresh";
    public static final int STATE_GUIDE = 4097;//向导界面
    public static final int STATE_VERIFYING = 4098;//认证中界面
    public static final int STATE_SUCCESS = 4099;//认证成功界面
    public static final int STATE_FAIL = 4100;//认证失败界面

    private int verifyState = STATE_GUIDE; //记录当前的认证状态值

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        //获取当前状态
        verifyState = getIntent().getIntExtra(EXTRA_VERIFIED, -1);

        int layoutResId = 0;
        switch (verifyState) {
            case STATE_GUIDE:
                layoutResId = R.layout.activity_verified_guide;
                break;
            case STATE_VERIFYING:
                layoutResId = R.layout.activity_verifing;
                break;
            case STATE_SUCCESS:
                layoutResId = R.layout.activity_verified_success;
                break;
            case STATE_FAIL:
                layoutResId = R.layout.activity_verified_fail;
                break;
            default:
                //不存在的状态,非法调用,结束这个 Activity
                finish();
                return null;
        }
        return inflater.inflate(layoutResId, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // STATE_VERIFYING has no case; its layout is shown as inflated.
        switch (verifyState) {
            case STATE_GUIDE:
                //填充头文字封装的功能介绍
                aQuery.id(R.id.verified_item).text(Html.fromHtml(getResources().getString(R.string.verified_guide_item)));
                //填充时间说明
                aQuery.id(R.id.verified_time).text(Html.fromHtml(getResources().getString(R.string.verified_time_tip)));
                aQuery.id(R.id.enter_verified).clicked(this);
                break;
            case STATE_SUCCESS:
                VerifiedInfomModel verifiedInfomModel = (VerifiedInfomModel) getIntent().
                        getSerializableExtra(VerifiedActivity.VERIFIED_INFO_KEY);
                // The success and fail states need the VERIFIED_INFO_KEY extra to be present.
                aQuery.id(R.id.my_card_name).text(verifiedInfomModel.getCardName());
                String cardNum = verifiedInfomModel.getCardId();
                if (cardNum == null) {
                    cardNum = "";
                }
                StringBuffer sBuffer = new StringBuffer(cardNum);
                // Keeps the first 6 and last 4 characters and masks the rest: 18 characters become
                // 6, then 8 stars, then 4; 15 characters get 5 stars; 10 or fewer characters are
                // left as they are.
                for (int i = 6; i < sBuffer.length() - 4; i++) {
                    sBuffer.replace(i, i + 1, "*");
                }
                aQuery.id(R.id.my_card_num).text(sBuffer.toString());
                break;
            case STATE_FAIL:
                VerifiedInfomModel verifiedInfom = (VerifiedInfomModel) getIntent().
                        getSerializableExtra(VerifiedActivity.VERIFIED_INFO_KEY);
                aQuery.id(R.id.verified_info_modify).clicked(this);
                // The reason is shown after a fixed Chinese label.
                aQuery.id(R.id.tv_reason).text("原因：" + verifiedInfom.getReason());
                break;
        }
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_verified:
                // Opens the form with no prefill.
                startActivity(new Intent(this, VerifiedActivity.class));
                finish();
                break;
            case R.id.verified_info_modify:
                Intent intent = new Intent(this, VerifiedActivity.class);
                // Passes this screen's model on, so the form opens filled with the rejected data.
                intent.putExtra(VerifiedActivity.VERIFIED_INFO_KEY, getIntent()
                        .getSerializableExtra(VerifiedActivity.VERIFIED_INFO_KEY));
                startActivity(intent);
                finish();
                break;
        }
    }
}// end of class
