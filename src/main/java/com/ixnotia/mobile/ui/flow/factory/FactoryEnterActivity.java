/*
 * Loads the logged-in user's factory application details from the server, with a loading dialog
 * during the request, and then shows FactoryEnterFragment in fl_container. The fragment is shown
 * on every status 1 reply, but gets the details as JSON under extra_data only when they carry a
 * phone or company name; otherwise it starts with an empty Bundle. A failed or non-1 reply leaves
 * the container empty.
 */
package com.ixnotia.mobile.ui.flow.factory;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.FactoryDetailInformationModel;
import com.ixnotia.mobile.ui.flow.fragment.FactoryEnterFragment;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;

public class FactoryEnterActivity extends BaseActivity {
    private AQuery query;
    private FactoryDetailInformationModel detailInfo;
    private LoadingDialog progressDialog;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_factary_enter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        query = new AQuery(this);
        progressDialog = new LoadingDialog(this);
    }

    @Override
    protected void initData3() {
        super.initData3();
        loadDetail();
    }

    private void loadDetail() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Appending "" sends the user id as text.
        params.put("weiId", AppContext.getInstance().getLoginUser().getUserId()+"");
        params.put("tiket", AppContext.getInstance().getTicket());
        query.progress(progressDialog).ajax(ApiUrls.FACTORY_DETAIL_URL, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                CallResponse response = ResponseHandler.parseResponse( url, json, status);
                if(response != null && response.getStatus() == 1) {
                    detailInfo=JSON.parseObject(response.getResult(), FactoryDetailInformationModel.class);
                    Bundle args = new Bundle();
                            // A model whose phone and companyName are both null is not passed on,
                            // so the fragment sees the same empty Bundle as when parsing returned
                            // null.
                            if (detailInfo!=null && (detailInfo.phone!=null || detailInfo.companyName!=null)){
                                args.putString("extra_data", JSON.toJSONString(detailInfo));
                            }
                    FragmentUtil.showFragmentByClass(FactoryEnterActivity.this, getSupportFragmentManager(),
                            R.id.fl_container, FactoryEnterFragment.class, args,
                            "factaryenterfragment");
                }
            }
        });
    }

}
