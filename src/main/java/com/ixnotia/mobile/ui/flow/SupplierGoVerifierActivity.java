/*
 * Single-button screen where a user who is already a supplier applies for verifier status. The
 * click posts APPLY_VERIFIER with limit 0. Status 1 opens the submit-success screen, broadcasts
 * "action_refresh_user_statu" and finishes with RESULT_OK. Status 2 shows the server's reason in a
 * dialog, and choosing to continue resends the request with limit 1, which succeeds the same way.
 * Other statuses and errors leave the screen as it is.
 */
package com.ixnotia.mobile.ui.flow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;

//已是供应商申请认证
public class SupplierGoVerifierActivity extends BaseAQActivity {

    /**
     * Created in setupLayout, so it already exists when the base class asks getProgressView for
     * it.
     */
    private LoadingDialog progressDialog;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_supplier_go_verifier);
        progressDialog = new LoadingDialog(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.btn_go_verifier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,Object> params = new HashMap<>();
                params.put("tiket", AppContext.getInstance().getTicket());
                // The first attempt sends limit 0; only the confirmed retry in the dialog sends
                // limit 1.
                params.put("limit",0);
                // facepic is sent as null on both attempts.
                params.put("facepic",null);
                AQUtil.RequestModel model = new AQUtil.RequestModel(ApiUrls.APPLY_VERIFIER,params);
                request(model, new AQUtil.ResponseCallback() {
                    @Override
                    public void onSuccess(CallResponse response) {
                        // Status 1 means the application was accepted. The server result is
                        // forwarded as "extra_super_verifier".
                        if (response != null && response.getStatus() == 1){
                            //提示提交成功
                            Intent intent = new Intent(SupplierGoVerifierActivity.this,VerifierApplicationSubmitSuccessActivity.class);
                            intent.putExtra("extra_super_verifier", response.getResult());
                            // The broadcast lets other screens refresh the user's state before
                            // this one finishes.
                            sendBroadcast(new Intent("action_refresh_user_statu"));
                            startActivity(intent);
                            // RESULT_OK tells the caller that the application went through.
                            setResult(RESULT_OK);
                            finish();
                        }else if (response != null && response.getStatus() == 2){
                            //去进行申请，并提示
                            new AlertDialog.Builder(SupplierGoVerifierActivity.this).setMessage(response.getStatusReson())
                                    .setPositiveButton("继续申请", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // These params are built fresh; they differ from the
                                            // first request only in limit.
                                            HashMap<String,Object> params = new HashMap<>();
                                            params.put("tiket", AppContext.getInstance().getTicket());
                                            params.put("limit",1);
                                            params.put("facepic",null);
                                            AQUtil.RequestModel model = new AQUtil.RequestModel(ApiUrls.APPLY_VERIFIER,params);
                                            request(model, new AQUtil.ResponseCallback() {
                                                @Override
                                                public void onSuccess(CallResponse response) {
                                                    // Only status 1 is acted on in the retry. Any other
                                                    // status leaves the dialog closed and the screen
                                                    // open.
                                                    if (response != null && response.getStatus() == 1){
                                                    Intent intent = new Intent(SupplierGoVerifierActivity.this,VerifierApplicationSubmitSuccessActivity.class);
                                                    intent.putExtra("extra_super_verifier", response.getResult());
                                                    sendBroadcast(new Intent("action_refresh_user_statu"));
                                                    startActivity(intent);
                                                    setResult(RESULT_OK);
                                                    finish();
                                                    }
                                                }

                                                @Override
                                                public void onError(int code, String errMsg) {
                                                }
                                            });
                                        }
                                    }).setNegativeButton("取消申请", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancelling only closes the dialog; no request is sent.
                                    dialog.dismiss();
                                }
                            }).create().show();
                        }
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                    }
                });
            }
        });
        super.initViews();
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // Returns null, so no request model is given; a request is sent only when the button is
        // clicked.
        return null;
    }

    @Override
    protected Object getProgressView() {
        return progressDialog;
    }

}
