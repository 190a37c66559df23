/*
 * Shows the outcome of a review, with the icon, title and message chosen by the boolean extra
 * EXTRA_HAS_PASS (missing means not passed). Applicant fields are filled from a Verifier sent as
 * JSON under EXTRA_VERIFIER. Three buttons chat with the applicant, return to reviewing, or open
 * the applicant's store built from the same Verifier.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.Verifier;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;

/**
 * 审核认证员结果
 */
public class ExamineVerifierResultActivity extends BaseAQActivity implements View.OnClickListener {
    public static final String EXTRA_VERIFIER = "verifier";

    public static final String EXTRA_HAS_PASS = "has_pass";

    /**
     * The first six ids are text fields filled by index from the content array in initData3. Index
     * 6 is contact, 7 is continue reviewing and 8 is open store, and onClick uses these indices.
     */
    private int[] viewIds;

    private Verifier verifier;

    private boolean hasPass = false;//true-通过 false-不通过

    private ImageView iconView;

    private TextView infoView;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_examine_verifier_refuse_reason);
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewIds = new int[]{R.id.tv_shop_name, R.id.tv_name, R.id.tv_phone, R.id.tv_area, R.id.tv_market_name,
                R.id.tv_shop_position, R.id.tv_contact, R.id.btn_go_examine, R.id.tv_go_shop};
        aQuery.id(viewIds[6]).clicked(this);
        aQuery.id(viewIds[7]).clicked(this);
        aQuery.id(viewIds[8]).clicked(this);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        infoView = (TextView) findViewById(R.id.tv_info);

        // When the extra is missing the value defaults to false, giving the "not passed" icon and
        // message.
        hasPass = getIntent().getBooleanExtra(EXTRA_HAS_PASS, false);
        if(hasPass){
            setTitle("审核通过");
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_do_success));
            infoView.setText("审核通过！请联系申请人缴纳资料费和保证金");
        }else{
            setTitle("审核不通过");
            iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_defeated));
            infoView.setText("审核不通过！请跟进认证员完善资料");
        }
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected void initData3() {
        super.initData3();
        Intent intent = getIntent();
        if (intent != null) {
            String jsonStr = intent.getStringExtra(EXTRA_VERIFIER);
            // A missing or empty extra leaves verifier null. The fields then stay blank, and the
            // contact and store buttons do nothing.
            if (!TextUtils.isEmpty(jsonStr)) {
                verifier = JSON.parseObject(jsonStr, Verifier.class);
            }
        }

        if (verifier != null) {
            String[] content = {verifier.getShopName(),
                    verifier.getLinkMan(), verifier.getPhone(),
                    verifier.getArea(), verifier.getMarket(),
                    verifier.getShopPosition()};

            // The six content values map to viewIds[0] through viewIds[5]; the button ids are
            // never given text.
            for (int i = 0; i < content.length; i++) {
                aQuery.id(viewIds[i]).text(content[i]);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == viewIds[6] && verifier != null) {
            //联系他
            ImManager.getInstance().openChat(this, verifier.getWeino() + "");

        } else if (v.getId() == viewIds[7]) {
            //继续审核

            finish();

        } else if (v.getId() == viewIds[8] && verifier != null) {
            //进入店铺
            String name = verifier.getShopName();
            int userId = verifier.getWeino();
            openShop(name, userId);
        }
    }

    /**
     * The one name is used as company, user and shop name, and the weino is used as the user id.
     * The result is passed to StoreActivity as JSON under "weishop".
     */
    private void openShop(String name, int userId) {
        Intent intent = new Intent(this, StoreActivity.class);
        WeiShop info = new WeiShop();
        info.setCompanyName(name);
        info.setUserId(userId);
        info.setUserName(name);
        info.setShopName(name);
        intent.putExtra("weishop", JSON.toJSONString(info));
        startActivity(intent);
    }
}
