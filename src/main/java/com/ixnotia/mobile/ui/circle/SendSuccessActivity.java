/*
 * Confirms a sent circle post and offers two ways on. Back finishes with RESULT_OK, while starting
 * a new post opens AddWeiCircleActivity and closes this screen. initViews parses the result extra
 * as JSON, and showResultMessage turns its three counts into one sentence.
 */
package com.ixnotia.mobile.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.utils.AQUtil;

/**
 * 微店圈发送成功页
 */
public class SendSuccessActivity extends BaseAQActivity {

    private CardView backCard, addCard;
    private TextView messageView;

    private int scope;

    private JSONObject result;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_send_circle_success, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        result = JSON.parseObject(getIntent().getStringExtra("result"));
        scope = getIntent().getIntExtra(SelectSharePageActivity.EXTRA_SCOPE, 0);

        backCard = (CardView) findViewById(R.id.cv_back);
        addCard = (CardView) findViewById(R.id.cv_go_add);
        messageView = (TextView) findViewById(R.id.tv_msg);

        backCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK goes to whichever screen started this one.
                SendSuccessActivity.this.setResult(Activity.RESULT_OK);
                SendSuccessActivity.this.finish();
            }
        });
        addCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SendSuccessActivity.this, AddWeiCircleActivity.class);
                startActivity(intent);
                SendSuccessActivity.this.finish();
            }
        });

        showResultMessage();
    }

    private void showResultMessage() {
        // getIntValue gives 0 for a missing key, so an absent count is treated as no recipients.
        int manageNum = result.getIntValue("resellerNum");
        int friendNum = result.getIntValue("friendNum");
        int fansNum = result.getIntValue("fanNum");

        StringBuilder builder = new StringBuilder();
        // When all three counts are zero, only the bare success text is shown. Otherwise the
        // non-zero counts are joined in distributor, fan, friend order, with a comma before each
        // one that follows another. Example: 0 distributors, 3 fans and 2 friends give
        // 已成功发送给3位粉丝，2位好友！
        if (manageNum == 0 && friendNum == 0 && fansNum == 0) {
            builder.append("已成功发送");
        } else {
            builder.append("已成功发送给");
            if (manageNum > 0) {
                builder.append(manageNum + "位分销商");
            }

            if (fansNum > 0) {
                if (manageNum > 0) {
                    builder.append("，" + fansNum + "位粉丝");
                } else {
                    builder.append(fansNum + "位粉丝");
                }
            }

            if (friendNum > 0) {
                if (fansNum >0 || manageNum > 0) {
                    builder.append("，" + friendNum + "位好友");
                } else {
                    builder.append(friendNum + "位好友");
                }
            }
        }
        // The exclamation mark ends both forms of the sentence.
        builder.append("！");
        messageView.setText(builder);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }
}
