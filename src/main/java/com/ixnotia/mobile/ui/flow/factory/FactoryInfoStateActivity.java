/*
 * Shows the outcome of a factory application: either a submitted confirmation or a rejection with
 * its reason and a button to edit and resubmit. The caller passes the state as an int under
 * extra_type (1 or missing means submitted, any other value means rejected) and the application as
 * ApplyStatus JSON under extra_data. The parsed applyStatus is kept in a field and read both to
 * fill the applicant and advisor cards and, on tap, to open a chat with either person through
 * ImManager. Every read of its nested parts is null-checked, so missing parts leave the matching
 * views unfilled and their contact taps do nothing.
 */
package com.ixnotia.mobile.ui.flow.factory;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.model.ApplyStatus;
import com.ixnotia.mobile.utils.ImManager;

public class FactoryInfoStateActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_TYPE_KEY = "extra_type";
    public static final String EXTRA_DATA_KEY = "extra_data";
    private AQuery query;
    private ImageView passIcon;
    private TextView passText;
    private TextView reasonText;
    private Button changeInfoButton;
    private ImageView mainPicView;
    private TextView mainNameView;
    private TextView mainWeiView;
    private TextView mainPhoneView;
    private TextView mainContactView;
    private ImageView secondaryPicView;
    private TextView secondaryNameView;
    private TextView secondaryWeiView;
    private TextView secondaryPhoneView;
    private TextView secondaryContactView;
    /**
     * Parsed once in initData3 and read by showApplyInfo and onClick; may be null.
     */
    private ApplyStatus applyStatus;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_send_factory_info_success);
    }

    @Override
    protected void initViews() {
        query=new AQuery(this);
        passIcon = (ImageView) findViewById(R.id.iv_pass);
        passText = (TextView) findViewById(R.id.tv_pass);
        reasonText = (TextView) findViewById(R.id.tv_reason);
        changeInfoButton = (Button) findViewById(R.id.btn_change_info);
        changeInfoButton.setOnClickListener(this);

        mainPicView = (ImageView) findViewById(R.id.iv_main_pic);
        mainNameView = (TextView) findViewById(R.id.tv_main_name);
        mainWeiView = (TextView) findViewById(R.id.tv_main_wei);
        mainPhoneView = (TextView) findViewById(R.id.tv_main_phone);
        mainContactView = (TextView) findViewById(R.id.tv_contact_main);
        mainContactView.setOnClickListener(this);

        secondaryPicView = (ImageView) findViewById(R.id.iv_secondary_pic);
        secondaryNameView = (TextView) findViewById(R.id.tv_secondary_name);
        secondaryWeiView = (TextView) findViewById(R.id.tv_secondary_wei);
        secondaryPhoneView = (TextView) findViewById(R.id.tv_secondary_phone);
        secondaryContactView = (TextView) findViewById(R.id.tv_contact_secondary);
        secondaryContactView.setOnClickListener(this);
    }

    @Override
    protected void initData3() {
        // Defaults to 1, so a caller that omits the extra gets the submitted view.
        int state = getIntent().getIntExtra(EXTRA_TYPE_KEY, 1);
        applyStatus= JSON.parseObject(getIntent().getStringExtra(EXTRA_DATA_KEY),ApplyStatus.class);
        if (state == 1) {
            setTitle("提交成功");
        } else {
            // Any state other than 1 switches to the rejected view and reveals the reason text and
            // the change button; the reason comes from userinfo's msg and stays unset if any link
            // in that chain is null.
            setTitle("审核未通过");
            passIcon.setBackgroundResource(R.drawable.ic_defeated);
            passText.setText("审核未通过");
            reasonText.setVisibility(View.VISIBLE);
            changeInfoButton.setVisibility(View.VISIBLE);
            if (applyStatus != null && applyStatus.getYunSupFlow() != null && applyStatus.getYunSupFlow().getUserinfo() != null) {
                reasonText.setText(applyStatus.getYunSupFlow().getUserinfo().getMsg());
            }

        }
        // Runs for both states, so the applicant and advisor cards are filled whether the
        // application was submitted or rejected.
        showApplyInfo();
    }

    private void showApplyInfo() {
        if(applyStatus!= null && applyStatus.getYunSupFlow() != null) {
            if(applyStatus.getYunSupFlow().getUserinfo() != null) {
                mainNameView.setText(applyStatus.getYunSupFlow().getUserinfo().getName());
                // Appending "" hands setText a string whatever type getWeino returns, so a number
                // is shown as text rather than taken as a resource id.
                mainWeiView.setText(applyStatus.getYunSupFlow().getUserinfo().getWeino()+"");
                mainPhoneView.setText(applyStatus.getYunSupFlow().getUserinfo().getPhone());
                query.id(mainPicView).image(applyStatus.getYunSupFlow().getUserinfo().getFacePic());
            }

            // The advisor card is filled independently of userinfo, so either card can show
            // without the other.
            if (applyStatus.getYunSupFlow().getAdvisorUserInfo()!=null){
            secondaryNameView.setText(applyStatus.getYunSupFlow().getAdvisorUserInfo().getName());
            secondaryWeiView.setText(applyStatus.getYunSupFlow().getAdvisorUserInfo().getWeino()+"");
            secondaryPhoneView.setText(applyStatus.getYunSupFlow().getAdvisorUserInfo().getPhone());
            query.id(secondaryPicView).image(applyStatus.getYunSupFlow().getAdvisorUserInfo().getFacePic());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_contact_main) {
            if (applyStatus != null && applyStatus.getYunSupFlow() != null && applyStatus.getYunSupFlow().getUserinfo() != null) {
            // Opens a chat with the applicant using the same weino, name and face picture shown in
            // the main card.
            ImManager.getInstance().openChat(this, applyStatus.getYunSupFlow().getUserinfo().getWeino()+"", applyStatus.getYunSupFlow().getUserinfo().getName(), applyStatus.getYunSupFlow().getUserinfo().getFacePic()
            );
            }
        } else if (v.getId() == R.id.tv_contact_secondary) {
            if (applyStatus != null && applyStatus.getYunSupFlow() != null && applyStatus.getYunSupFlow().getAdvisorUserInfo()!=null){
            ImManager.getInstance().openChat(this, applyStatus.getYunSupFlow().getAdvisorUserInfo().getWeino()+"", applyStatus.getYunSupFlow().getAdvisorUserInfo().getName(), applyStatus.getYunSupFlow().getAdvisorUserInfo().getFacePic()
            );
            }

        } else if (v.getId() == R.id.btn_change_info) {
            //跳转申请
            startActivity(new Intent(this,FactoryEnterActivity.class));
            // After a fresh FactoryEnterActivity is started, action_apply_end goes to any receiver
            // registered for it, and this screen finishes so Back does not return to the
            // rejection.
            sendBroadcast(new Intent("action_apply_end"));
            finish();
        }
    }
}
