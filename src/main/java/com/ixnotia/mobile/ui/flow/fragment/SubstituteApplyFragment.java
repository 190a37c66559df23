/*
 * Shows the screen for an application made on the user's behalf by a verifier: the verifier's name
 * comes from the EXTRA_VERIFIER argument, and the supplier's market, shop and contact are loaded
 * from SUPPLIER_DETAIL. initFindView binds the views and registers for BROADCAST_CLOSE. initData
 * parses the verifier, then posts the ticket behind a loading dialog and, on status 1, parses the
 * result into supplier and binds it. The detail row passes both objects as JSON to
 * SubstituteApplicationDetailActivity, the contact button opens a chat with the verifier, and
 * receiving BROADCAST_CLOSE finishes the host activity.
 */
package com.ixnotia.mobile.ui.flow.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ExamineUserInfo;
import com.ixnotia.mobile.model.SupplierDetailModel;
import com.ixnotia.mobile.ui.flow.SubstituteApplicationDetailActivity;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class SubstituteApplyFragment  extends BaseFragment implements View.OnClickListener{
    /** 认证员信息*/
    public static final String EXTRA_VERIFIER="extra_verifier";

    /** 关闭页面*/
    public final static String BROADCAST_CLOSE="broad_close";
    /**
     * Null when the argument is missing or empty; onClick checks it before opening a chat, since
     * the contact button is never disabled here.
     */
    private ExamineUserInfo verifier;
    /**
     * Stays null until the SUPPLIER_DETAIL call returns status 1 and its result is parsed.
     */
    private SupplierDetailModel supplier;
    private AQuery aQuery;
    private LoadingDialog loadingDialog;
    private LinearLayout detailLayout;
    private TextView marketText;
    private TextView companyText;
    private TextView chargerText;
    private TextView substituteNameText;
    private Button contactButton;
    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {

        return inflater.inflate(R.layout.fragment_apply_substitute_wholesaler, null);
    }

    @Override
    protected void initFindView(View view) {
        super.initFindView(view);
        this.aQuery=new AQuery(getActivity());
        this.detailLayout=(LinearLayout)view.findViewById(R.id.ll_show_detail);
        this.marketText=(TextView)view.findViewById(R.id.tv_market);
        this.companyText=(TextView)view.findViewById(R.id.tv_company);
        this.chargerText=(TextView)view.findViewById(R.id.tv_charger);
        this.substituteNameText=(TextView)view.findViewById(R.id.tv_substitute_name);
        this.contactButton=(Button)view.findViewById(R.id.btn_contact);
        this.contactButton.setOnClickListener(this);
        this.detailLayout.setOnClickListener(this);

        // Subscribes through the base class so that onReceive is called for BROADCAST_CLOSE.
        registerReceiver(BROADCAST_CLOSE);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle=getArguments();
        if(bundle!=null){
            String verifierJsonString=bundle.getString(EXTRA_VERIFIER);
            if(!TextUtils.isEmpty(verifierJsonString))verifier= JSON.parseObject(verifierJsonString,ExamineUserInfo.class);
        }
        if(verifier!=null){
            substituteNameText.setText("你已授权认证员  "+verifier.getName() + "  代为申请");
        }else{
            ToastUtils.show(getActivity(),"认证员数据异常...");
        }

        // The request is sent even when verifier is null, because it carries only the ticket.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("tiket", AppContext.getInstance().getTicket());
        loadingDialog=new LoadingDialog(getActivity());
        loadingDialog.setMessage("正在加载服务器数据...请稍候...");
        // progress(loadingDialog) makes AQuery show the dialog while the request runs and dismiss
        // it when the request completes.
        aQuery.progress(loadingDialog).ajax(ApiUrls.SUPPLIER_DETAIL, paramsMap, String.class,
                new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object,
                                         AjaxStatus status) {
                        CallResponse callResponse = ResponseHandler
                                .parseResponse(url, object, status);
                        if (callResponse != null) {
                            if(callResponse.getStatus()==1) {
                                // The result payload is parsed separately from the response
                                // envelope; a null response or another status leaves supplier null
                                // and the three labels unset.
                                supplier=JSON.parseObject(callResponse.getResult(),SupplierDetailModel.class);
                                bindSupplierInfo();
                            }
                        }
                    }
                });
    }

    /**
     * Runs only after status 1; the null branch covers a result that parsed to nothing.
     */
    private void bindSupplierInfo(){
        if(supplier!=null){
            marketText.setText(supplier.getMarketname());
            companyText.setText(supplier.getShopname());
            chargerText.setText(supplier.getLinkman());
        }else{
            Toast.makeText(getActivity(),"数据异常...",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        if(view==detailLayout){
            Intent intent=new Intent(getActivity(), SubstituteApplicationDetailActivity.class);
            // If the supplier request has not succeeded yet, supplier is still null and is
            // serialized as it stands, and verifier is handled the same way.
            intent.putExtra(EXTRA_VERIFIER,JSON.toJSONString(verifier));
            intent.putExtra("extra_supplier",JSON.toJSONString(supplier));
            startActivity(intent);
        }else if(view==contactButton && verifier!=null){
            ImManager.getInstance().openChat(getActivity(), verifier.getWeino()+"");
        }
    }

    @Override
    protected void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Finishing the host activity closes this fragment along with it.
        if(BROADCAST_CLOSE.equals(intent.getAction())){
            getActivity().finish();
        }
    }
}
