/*
 * Entry screen where a user chooses to apply as a wholesale supplier or as a factory supplier, and
 * is routed to the screen that fits their current application state. initData3 reads the launching
 * intent: an optional wei_id with two flags, and a JSON "status" parsed into applyStatus. onClick
 * relies on that state. It branches on flow ids, types and status codes, either opening a
 * follow-up screen or showing a toast. A first wholesale application goes through loadApplyInfo,
 * which fetches earlier supplier details before opening the form. The screen closes itself on the
 * "action_apply_end" broadcast or when the pay screen started with request code 2 returns
 * RESULT_OK.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.ApplyStatus;
import com.ixnotia.mobile.model.ApplyWholesalerModel;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.FlowStatus;
import com.ixnotia.mobile.model.SupplierDetailModel;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.flow.factory.FactoryApplySuccessActivity;
import com.ixnotia.mobile.ui.flow.factory.FactoryEnterActivity;
import com.ixnotia.mobile.ui.flow.factory.FactoryInfoStateActivity;
import com.ixnotia.mobile.ui.flow.factory.FactorySupplyInSuccessActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SupplierEnterActivity extends BaseAQActivity implements View.OnClickListener{

    private TextView explainText;
    private Button supplierButton;
    private TextView wholesaleAbilityText;
    private TextView explainFactoryText;
    private Button supplierFactoryButton;
    private TextView wholesaleAbilityFactoryText;

    /**
     * Key for the mode string ("successed" or "defeated") given to SupplierInWholesaleActivity.
     */
    public static final String EXTRA_FLAG = "flag";

    /**
     * Shown while loadApplyInfo runs through aQuery.progress, and also handed to the base class by
     * getProgressView.
     */
    private LoadingDialog progressDialog;
    /**
     * -1 means no wei_id extra was given; loadApplyInfo uses this to choose "type_verifier" or
     * "type_self".
     */
    private long weiId = -1;
    private boolean certifyPerson = false;
    private boolean batchVerifierPort = false;
    /**
     * Parsed from the "status" extra in initData3; onClick shows a toast and routes nowhere when
     * it is null.
     */
    private ApplyStatus applyStatus;
    private boolean needDirectApply = false;
    /**
     * When true, initData3 triggers the factory button itself and onClick finishes this screen
     * after routing.
     */
    private boolean directGoFactory = false;
    /**
     * Filled by the loadApplyInfo callback and passed as "last_info"; it stays null if that
     * response never has Statu 1.
     */
    private ApplyWholesalerModel applyWholesalerModel;

    @Override
    protected void setupLayout() {

        setContentView(R.layout.activity_supplier_enter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // onBroadcastReceived below reacts to this action by finishing with RESULT_OK.
        registerAction("action_apply_end");
        this.explainText = (TextView)findViewById(R.id.tv_explain);
        this.supplierButton = (Button)findViewById(R.id.btn_supplier);
        this.wholesaleAbilityText = (TextView)findViewById(R.id.tv_wholesale_ability);
        this.wholesaleAbilityText.setOnClickListener(this);
        this.supplierButton.setOnClickListener(this);

        this.explainFactoryText = (TextView)findViewById(R.id.tv_explain_factory);
        this.supplierFactoryButton = (Button)findViewById(R.id.btn_supplier_factory);
        this.wholesaleAbilityFactoryText = (TextView)findViewById(R.id.tv_wholesale_ability_factory);
        this.wholesaleAbilityFactoryText.setOnClickListener(this);
        this.supplierFactoryButton.setOnClickListener(this);

        // A single builder serves both notices; clear() empties it before the factory text is
        // appended.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("批发号仅针对在实体批发市场有店铺的商户，如果您不是批发市场内的商家，申请不会通过，请勿提交资料");
        // SPAN_EXCLUSIVE_EXCLUSIVE over 7..16 colours the characters at indices 7 through 15,
        // which is nine characters.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),7,16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.explainText.setText(spannableStringBuilder);
        //提示文字规则
        spannableStringBuilder.clear();
        spannableStringBuilder.append("工厂号针对有实体工厂和产品，非实体批发市场的商家");
        // Indices 5 through 12 are coloured red here, which is eight characters.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),5,13,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.explainFactoryText.setText(spannableStringBuilder);

        progressDialog = new LoadingDialog(this);
        // Taps outside the dialog do not dismiss it while a request runs.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // No request model is given; everything this screen needs comes from the intent in
        // initData3.
        return null;
    }

    @Override
    protected Object getProgressView() {
        return progressDialog;
    }

    @Override
    protected void initData3() {
        super.initData3();
        // wei_id arrives as a string, and Long.parseLong throws NumberFormatException if it is not
        // numeric. The two flags are read only when wei_id is present.
        if (getIntent().hasExtra("wei_id")){
            weiId = Long.parseLong(getIntent().getStringExtra("wei_id"));
            certifyPerson=  getIntent().getBooleanExtra("isCertifyPerson",false);
            batchVerifierPort = getIntent().getBooleanExtra("isBatchVerifierport",false);
        }
        String status = getIntent().getStringExtra("status");
        // The "status" extra holds ApplyStatus as a JSON string.
        applyStatus = JSON.parseObject(status,ApplyStatus.class);
        needDirectApply = getIntent().getBooleanExtra("isNeedDirectAppy",false);
        directGoFactory = getIntent().getBooleanExtra("isDirectGoFactory",false);
        // This must come after applyStatus is parsed, because the factory branch of onClick reads
        // it.
        if (directGoFactory){
            onClick(this.supplierFactoryButton);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the wholesale introduction page, whose URL is looked up under a config key.
            case R.id.tv_wholesale_ability: {
                Intent intent = new Intent(this, WebExActivity.class);
                intent.putExtra("url", UrlConfig.getUrl(this, "OKWWAPURL_WHOLESALE_INTRODUCE"));
                intent.putExtra("change_href",true);
                startActivity(intent);
                break;
            }
            case R.id.btn_supplier: {
                // This checks the logged-in user, not the batchVerifierPort field from the intent.
                // A break inside a case leaves the whole switch, so onClick ends here.
                if (AppContext.getInstance().getLoginUser().isBatchVerifierPort()){
                    Toast.makeText(this,"认证服务点无法申请批发号",Toast.LENGTH_SHORT).show();
                    break;
                }
                if (applyStatus == null){
                    Toast.makeText(this,"数据异常",Toast.LENGTH_SHORT).show();
                }else{
                    // Verifier rules come first. flowid 2 with state 1 blocks the application.
                    // flowid 2 with state 0 and a flowStatu other than 2 counts as pending.
                    // Anything else falls through to the supplier checks. Example: flowid 2, state
                    // 0, flowStatu 2 makes both conditions false, so supplier routing continues.
                    if (applyStatus.getVerfier() != null){
                        //已获得服务点资质，无法申请批发号
                        if (applyStatus.getVerfier() != null && applyStatus.getVerfier().getFlowid() == 2
                                && applyStatus.getVerfier().getState() == 1){
                            Toast.makeText(this,"您已通过认证服务点申请",Toast.LENGTH_SHORT).show();
                            break;
                        //已申请，且未通过
                        }else if (applyStatus.getVerfier() != null&& applyStatus.getVerfier().getFlowid() == 2
                                && applyStatus.getVerfier().getState() == 0&&!(applyStatus.getVerfier() != null && applyStatus.getVerfier().getFlowid() == 2
                                && applyStatus.getVerfier().getFlowStatu() == 2)){
                            // A pending verifier with flowStatu 99 goes to payment with request
                            // code 2. onActivityResult finishes this screen when that payment
                            // returns RESULT_OK.
                            if (applyStatus.getVerfier() != null && applyStatus.getVerfier().getFlowStatu() == 99){
                                Intent intent = new Intent(this,WholeSalePayActivity.class);
                                intent.putExtra("data",applyStatus);
                                startActivityForResult(intent,2);
                                break;
                            }
                            Toast.makeText(this,"您已提交认证服务点申请，请等待审核结果",Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    // A missing supplier flow means no wholesale application exists yet, so the
                    // form opens after loadApplyInfo fetches the earlier details.
                    if (applyStatus.getSupplier() == null){
                        //没申请过批发号，跳转到申请
                        loadApplyInfo();
                        break;
                    }else{
                        final FlowStatus supplierFlow = applyStatus.getSupplier();
                        // Type 1 is the user's own application and type 2 goes to the
                        // ApplySubstituteWholesaler screens. For any other type, or an unlisted
                        // flowStatu, nothing happens.
                        if (supplierFlow.getType() == 1){
                            //提交申请
                            switch (supplierFlow.getFlowStatu()){
                                case -1:{//未申请
                                    loadApplyInfo();
                                    break;
                                }
                                // This case has no braces, so "intent" is scoped to the whole
                                // inner switch. While under review the status screen opens in
                                // "successed" mode with type 1.
                                case 0://审核中
                                    Intent intent = new Intent(this,SupplierInWholesaleActivity.class);
                                    intent.putExtra("extra_verifier",applyStatus);
                                    intent.putExtra("verifier",supplierFlow.getUserinfo());
                                    intent.putExtra(EXTRA_FLAG,"successed");
                                    intent.putExtra("type",1);//supplier apply model
                                    startActivity(intent);
                                    break;
                                // A rejected application opens the same status screen in
                                // "defeated" mode, without the type extra.
                                case 2://未通过
                                    Intent defeatedIntent = new Intent(this,SupplierInWholesaleActivity.class);
                                    defeatedIntent.putExtra(EXTRA_FLAG,"defeated");
                                    defeatedIntent.putExtra("verifier",supplierFlow.getUserinfo());
                                    defeatedIntent.putExtra("extra_verifier",applyStatus);
                                    startActivity(defeatedIntent);
                                    break;
                                // Codes 3 and 99 both open the wholesale pay screen without a
                                // request code. Its result therefore never reaches
                                // onActivityResult, unlike the verifier path with code 2.
                                case 3://待付款
                                    Intent wholeIntent = new Intent(this,WholeSalePayActivity.class);
                                    wholeIntent.putExtra("data",applyStatus);
                                    startActivity(wholeIntent);
                                    break;
                                case 4:{//已付款
                                    Toast.makeText(this, "您已成功进驻批发号", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                case 99:
                                    Intent wholeIntent99 = new Intent(this,WholeSalePayActivity.class);
                                    wholeIntent99.putExtra("data",applyStatus);
                                    startActivity(wholeIntent99);
                                    break;
                                default:break;
                            }
                        }else if (supplierFlow.getType() == 2){
                            switch (supplierFlow.getFlowStatu()){
                                case -1:{//未申请  跳转到原始申请
                                    loadApplyInfo();
                                    break;
                                }
                                // For type 2, the userinfo goes as a JSON string, and flag 0 opens
                                // the substitute screen read-only.
                                case 0://审核中
                                    Intent intent = new Intent(this,ApplySubstituteWholesalerActivity.class);
                                    intent.putExtra("flag",0);//已申请进去,只能查看
                                    intent.putExtra("extra_verifier", JSON.toJSONString(supplierFlow.getUserinfo()));
                                    startActivity(intent);
                                    break;
                                case 1://通过
                                    Intent approvedIntent = new Intent(this,ApplySubstituteWholesalerActivity.class);
                                    approvedIntent.putExtra("flag",1);//已批准进去
                                    approvedIntent.putExtra("extra_verifier", JSON.toJSONString(supplierFlow.getUserinfo()));
                                    startActivity(approvedIntent);
                                    break;
                                case 2://未通过
                                    // A rejected substitute application opens its own rejected
                                    // screen instead of the substitute form.
                                    Intent rejectedIntent = new Intent(this,BackApplySubstituteWholesalerActivity.class);
                                    rejectedIntent.putExtra("extra_verifier", JSON.toJSONString(supplierFlow.getUserinfo()));
                                    startActivity(rejectedIntent);
                                    break;
                                case 3://待付款
                                    Intent wholeIntent = new Intent(this,WholeSalePayActivity.class);
                                    wholeIntent.putExtra("data",applyStatus);
                                    startActivity(wholeIntent);
                                    break;
                                case 4:{//已付款
                                    Toast.makeText(this, "您已成功进驻批发号", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                default:break;
                            }
                        }

                    }
                }



                break;
            }
            case R.id.btn_supplier_factory: {
                //显示工厂申请入口
                if (applyStatus == null){
                    Toast.makeText(this,"数据异常",Toast.LENGTH_SHORT).show();
                }else{
                    // The factory route depends only on yunSupFlow. With no flow at all, the
                    // factory application entry opens.
                    FlowStatus yunFlowStatus = applyStatus.getYunSupFlow();
                    if (yunFlowStatus == null){
                        //进入工厂申请界面
                        startActivity(new Intent(this,FactoryEnterActivity.class));
                        break;
                    }else{
                        // Routing happens only for flowid 4 with type 1. Any other combination
                        // opens nothing, though the directGoFactory finish below still runs.
                        if (yunFlowStatus.getFlowid() == 4 && yunFlowStatus.getType() == 1){
                            // One Intent is reused, and each case sets the target class before
                            // starting it.
                            Intent intentTemp = new Intent();
                            switch (yunFlowStatus.getFlowStatu()){
                                // Codes 0 and 2 open the same info-state screen, told apart by
                                // extra_type 1 or 2, with the whole ApplyStatus as JSON.
                                case 0:
                                    intentTemp.setClass(this,FactoryInfoStateActivity.class);
                                    intentTemp.putExtra("extra_type",1);
                                    intentTemp.putExtra("extra_data",JSON.toJSONString(applyStatus));
                                    startActivity(intentTemp);
                                    break;
                                case 2:
                                    intentTemp.setClass(this,FactoryInfoStateActivity.class);
                                    intentTemp.putExtra("extra_type",2);
                                    intentTemp.putExtra("extra_data",JSON.toJSONString(applyStatus));
                                    startActivity(intentTemp);
                                    break;
                                case 3:
                                    intentTemp.setClass(this,FactoryApplySuccessActivity.class);
                                    startActivity(intentTemp);
                                    break;
                                case 4:
                                    intentTemp.setClass(this,FactorySupplyInSuccessActivity.class);
                                    startActivity(intentTemp);
                                    break;
                                case 99:{
                                    //获取订单后跳转到支付页面
                                    HashMap<String,Object> params = new HashMap<>();
                                    params.put("tiket",AppContext.getInstance().getTicket());
                                    params.put("type","1");
                                    params.put("serviceType","");
                                    AQUtil.RequestModel model = new AQUtil.RequestModel(ApiUrls.GET_PAY_ORDER,params);
                                    request(model, new AQUtil.ResponseCallback() {
                                        @Override
                                        public void onSuccess(CallResponse response) {
                                            // The result string is parsed for each field. "money"
                                            // must be a numeric string, because Double.valueOf is
                                            // applied to it.
                                            String orderNo = JSON.parseObject(response.getResult()).getString("orderNo");
                                            String money = JSON.parseObject(response.getResult()).getString("money");
                                            String description = JSON.parseObject(response.getResult()).getString("description");
                                            Intent payIntent = new Intent(SupplierEnterActivity.this,PayActivity.class);
                                            payIntent.putExtra("order_code", orderNo);
                                            payIntent.putExtra("total_price",Double.valueOf(money));
                                            // The description extra is added only when it is
                                            // non-empty, so PayActivity sees no extra at all
                                            // otherwise.
                                            if(!TextUtils.isEmpty(description)){
                                                payIntent.putExtra("order_description",description);
                                            }
                                            payIntent.putExtra("order_offline_transfer",true);
                                            payIntent.putExtra("extra_year_type","0");
                                            // Request code 0 is not handled in onActivityResult,
                                            // so this payment's outcome does not close this
                                            // screen.
                                            startActivityForResult(payIntent,0);
                                        }

                                        @Override
                                        public void onError(int code, String errMsg) {
                                        }
                                    });
                                }
                                    break;
                            }
                        }
                    }
                    // This is reached only when yunSupFlow is non-null, because the null branch
                    // breaks out of the switch first. It makes the screen a pass-through when it
                    // was opened with isDirectGoFactory.
                    if (directGoFactory){
                        finish();
                    }
                }
                break;
            }
            case R.id.tv_wholesale_ability_factory: {
                // Opens the factory introduction page, whose URL is looked up under a config key.
                Intent intent = new Intent(this, WebExActivity.class);
                intent.putExtra("url", UrlConfig.getUrl(this, "OKWWAPURL_FACTORY_INTRODUCE"));
                intent.putExtra("change_href",true);
                startActivity(intent);
                break;
            }
            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the verifier-payment launch uses request code 2. Any other code or result leaves
        // the screen open.
        if (requestCode ==2){
            if (resultCode ==RESULT_OK){
                finish();
            }
        }
    }

    /**
     * Fetches earlier supplier details for the logged-in ticket, converts them into an
     * ApplyWholesalerModel, and opens the wholesale application form with them.
     */
    private void loadApplyInfo() {
        HashMap<String,Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        aQuery.progress(progressDialog).ajax(ApiUrls.GET_SUPPLIER_INFO,params,String.class,new AjaxCallback<String>(){
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                try {
                    JSONObject jsonObject = new JSONObject(object);
                    // The details are used only when Statu is 1; the supplier data is read from
                    // the "BaseModle" field.
                    if (jsonObject != null && jsonObject.getInt("Statu") == 1){
                        SupplierDetailModel model = JSON.parseObject(jsonObject.getString("BaseModle"),SupplierDetailModel.class);
                        applyWholesalerModel = new ApplyWholesalerModel();
                        applyWholesalerModel.transferSupplierModelToApplyModel(model);
                    }
                } catch (JSONException e) {
                    // A JSONException only logs. The finally block still opens the form, with
                    // last_info holding whatever applyWholesalerModel holds.
                    e.printStackTrace();
                }finally {
                    // The form opens in finally, so the user reaches it even when parsing fails.
                    Intent intent = new Intent(SupplierEnterActivity.this,ApplyWholesalerActivity.class);
                    if (applyWholesalerModel != null){
                        // intype 1 is set only when a model exists; with a null model there is
                        // nothing to mark.
                        applyWholesalerModel.intype = 1;
                    }
                    // With a wei_id, the form opens in "type_verifier" mode and carries the wei_id
                    // and both flags. Otherwise it opens as "type_self".
                    if (weiId != -1){
                        intent.putExtra("wei_id",weiId);
                        intent.putExtra("isVerifyPerson",certifyPerson);
                        intent.putExtra("isBatchVerifierport",batchVerifierPort);
                        intent.putExtra("extra_apply_type","type_verifier");
                    }else{
                        intent.putExtra("extra_apply_type","type_self");
                    }
                    intent.putExtra("last_info", applyWholesalerModel);
                    startActivity(intent);
                }

            }

        });
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        // Sets RESULT_OK before finishing so the caller learns that the apply flow ended.
        if (intent != null && "action_apply_end".equals(intent.getAction())){
            setResult(RESULT_OK);
            finish();
        }
    }
}
