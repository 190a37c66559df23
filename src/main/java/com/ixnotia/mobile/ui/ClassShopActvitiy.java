/*
 * Shows a shared classification's page with its counts and offers one-tap shelving of the
 * classification. initViews reads the type under "type" and the classification JSON under "data",
 * fills the name, sharer and counts, and embeds a ClassProductFragment given the same JSON and
 * type. The click handler and ClassShelfCallback mirror BrandShopActvitiy, but send the class id
 * with IType 1002 and broadcast CLASS_UP_SUCCESS_ACTION.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import android.text.TextUtils;
import android.widget.Toast;
import com.ixnotia.mobile.model.Result;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.utils.LoginRedirect;
import com.ixnotia.mobile.fragment.ClassProductFragment;
import com.ixnotia.mobile.model.ClassifictionEx;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class ClassShopActvitiy extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_ITYPE = "itype";
    public static final String EXTRA_MAX_TYPE_NO = "weishop_maxtype_no";

    public static final String CLASS_UP_SUCCESS_ACTION = "com.ixnotia.mobile.action.CLASS_UP_SUCCESS";

    private AQuery query;

    private TextView companyNameText;

    private TextView nameText;

    private TextView upCountText;

    private TextView productCountText;

    Button upButton;

    private String typeNo;

    ClassifictionEx classification;
    private LoadingDialog loadingDialog;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_class_shop);
    }

    @Override
    protected void initViews() {

        query = new AQuery(this);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.brand_up_now));
        companyNameText = (TextView) findViewById(R.id.tv_company_name);
        nameText = (TextView) findViewById(R.id.tv_name);
        upCountText = (TextView) findViewById(R.id.tv_up_count);
        productCountText = (TextView) findViewById(R.id.tv_production_count);
        upButton = (Button) findViewById(R.id.btn_one_key_up);
        upButton.setOnClickListener(this);
        Intent intent = getIntent();

        // Read with the literal keys "type" and "data", not with the EXTRA_ constants declared
        // above.
        typeNo = intent.getStringExtra("type");
        String jsonString = intent.getStringExtra("data");
        classification = JSON.parseObject(jsonString, ClassifictionEx.class);

        // A null parse result leaves the header views as laid out, but the fragment below is still
        // shown.
        if(classification != null){
            // IsOts 1 gives the unclickable shelved look that ClassShelfCallback applies after a
            // success.
            if(classification.getIsOts() == 1){
                upButton.setBackgroundResource(R.drawable.bg_published_production);
                upButton.setTextColor(Color.BLACK);
                upButton.setClickable(false);
                upButton.setText(getBaseContext().getResources().getString(R.string.search_putaway_down));
            }

            setTitle(classification.getName());
            getToolbarHelper().setTitle(classification.getName());
            nameText.setText(classification.getName());
            setTitle(classification.getName());
            // The sharing shop's name followed by " 共享".
            companyNameText.setText(classification.getWeiName()+" 共享");
            nameText.setText(classification.getName());
            // Concatenating with "" turns the counts into text, so the setText overload that
            // treats an int as a resource id is not used.
            upCountText.setText(""+classification.getOtsCount());
            productCountText.setText(""+classification.getProductCount());
        }
        // Passes the raw JSON under "item", whether or not it parsed.
        Bundle bundle = new Bundle();
        bundle.putString("item", jsonString);
        bundle.putString("type", typeNo);
        FragmentUtil.showFragmentByClass(this, getFragmentHelper(), R.id.ll_fragment_container, ClassProductFragment.class, bundle, "fragment");
    }

    @Override
    public void onClick(View view) {
        // Without a current shop the user is sent to login; with a null classification the click
        // does nothing.
        if(AppContext.getInstance().getCurrentShop() == null){
            LoginRedirect.redirect(this);

        }else if(classification != null){
            Map<String,Object> params = new HashMap<String, Object>();
            params.put("tiket",AppContext.getInstance().getTicket());
            params.put("maxTypeNo",typeNo);
            // classification is only read here once it has been parsed; otherwise the click does nothing.
            params.put("BrandOrClassId",classification.getClassId());
            // 1002 marks a classification, versus 1001 for a brand in BrandShopActvitiy.
            params.put("IType",1002);
            query.progress(loadingDialog).ajax("https://api.mall.example/api/v2/Cloud2.0/Add_BcShelves.ashx",params,String.class,new ClassShelfCallback(this));
        }
    }



    /**
     * 一键上架结果（旧接口 {IsSuc, Value}）：成功后按钮变为“已上架”，并通知列表刷新
     */
    static class ClassShelfCallback extends AjaxCallback<String> {
        private final ClassShopActvitiy activity;

        ClassShelfCallback(ClassShopActvitiy activity) {
            this.activity = activity;
        }

        @Override
        public void callback(String url, String object, AjaxStatus status) {
            // As in the brand callback, the button changes and the broadcast goes out only when
            // Result.toast returns true.
            if (!Result.toast(activity, BindPhoneActivity.parseResult(object), "上架失败", "上架成功")) {
                return;
            }
            activity.upButton.setBackgroundResource(R.drawable.bg_published_production);
            activity.upButton.setTextColor(Color.BLACK);
            activity.upButton.setClickable(false);
            activity.upButton.setText(activity.getResources().getString(R.string.search_putaway_down));
            Intent intent = new Intent(CLASS_UP_SUCCESS_ACTION);
            // The class id is sent as a string under "id".
            intent.putExtra("id", String.valueOf(activity.classification.getClassId()));
            activity.sendBroadcast(intent);
        }
    }
}
