/*
 * Drives the supplier application flow: each entry point fetches the current apply status from the
 * server with the user's ticket, stores it in applyStatus and in the static supplier fields, and
 * then chooses which screen to open. startAction and startWithWeiId refresh status and route by
 * action string through handleActionClick, while openByStatusType fetches again and dispatches by
 * a numeric type. dispatchByType and openByStatus turn the verifier or supplier state into an
 * activity launch or a toast. directApply, verifierWeiId and pendingWeiId are set before a launch
 * and carried as intent extras, and the two id values are cleared once they are sent.
 * refreshStatus only updates the stored state and notifies the StatusListener.
 */
package com.ixnotia.mobile.ui.flow;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.model.ApplyStatus;
import com.ixnotia.mobile.model.ApplyWholesalerModel;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.FlowStatus;
import com.ixnotia.mobile.model.SupplierDetailModel;
import com.ixnotia.mobile.net.callback.ResponseCallback;
import com.ixnotia.mobile.net.TypedCallback;
import com.ixnotia.mobile.ui.mainpage.loader.HomeDataLoader;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;

/**
 * 统一的供应商申请流程状态流转
 */
public class SupplierApplyFlow {


    /**
     * Host activity; every intent, toast and HomeDataLoader in this class is built from it.
     */
    private Activity activity;
    private LoadingDialog loadingDialog;
    /**
     * Last successfully loaded status, replaced by each response whose status is 1; the dispatch
     * methods read it, and ACTION_FACTORY_APPLY reuses it without another fetch.
     */
    private ApplyStatus applyStatus;
    
    // Action常量
    public static final String ACTION_CLICK_SELF = "com.ixnotia.mobile.action.CLICK_SELF";
    public static final String ACTION_CLICK_INSTEAD = "com.ixnotia.mobile.action.CLICK_INSTEAD";
    public static final String ACTION_CLICK_APPLY = "com.ixnotia.mobile.action.CLICK_APPLY";
    /**
     * handleActionClick reacts only to CLICK_SELF, CLICK_INSTEAD, CLICK_APPLY, TRANSFER_DOT_APPLY
     * and FACTORY_APPLY; for any other action string startAction only refreshes status and
     * notifies the listener.
     */
    public static final String ACTION_SELF = "com.wap.ixnotia.mobile.action.SELF";
    public static final String ACTION_INSTEAD = "com.wap.ixnotia.mobile.action.INSTEAD";
    public static final String ACTION_DOT_APPLY = "com.wap.ixnotia.mobile.action.DOT_APPLY";
    public static final String ACTION_FACTORY_APPLY = "com.wap.ixnotia.mobile.action.FACTORY_APPLY";
    public static final String ACTION_TRANSFER_DOT_APPLY = "com.transfer.page.ixnotia.mobile.action.DOT_APPLY";
    
    // 常量定义
    public static final int REQUEST_CODE_VERIFIER = 6; //审核申请人
    /**
     * Broadcast by WholeSalePayActivity after a successful payment so that receivers reload the
     * user's status.
     */
    public static final String ACTION_REFRESH_USER_STATUS = "action_refresh_user_statu";
    /**
     * Static copies of the supplier's flow id, state and flow status, overwritten by every
     * successful status load and shared by all instances. When a response has no supplier they
     * become state 0, flow id -1 and flow status -1, so flow id starts at 0 but reads -1 after
     * such a load.
     */
    public static int supplierFlowId = 0;
    public static int supplierState = -1;
    public static int supplierFlowStatu = -1;

    /**
     * Forwarded to SupplierEnterActivity only together with pendingWeiId.
     */
    public boolean certifyPerson;
    public boolean batchVerifier;
    
    // 状态变化监听器
    private StatusListener statusListener;
    
    // 标记是否需要直接申请
    private boolean directApply = false;
    
    // 审核人的weiId
    private long verifierWeiId = 0L;
    
    // 待传递的weiId
    public String pendingWeiId = null;
    
    /**
     * Notified after refreshStatus or startAction stores a successful status; in startAction this
     * happens before the action is routed.
     */
    public interface StatusListener {
        void onStatusRefreshed();
    }

    public SupplierApplyFlow(Activity activity) {
        this.activity = activity;
        this.loadingDialog = new LoadingDialog(activity);
        loadingDialog.setCanceledOnTouchOutside(false);
    }
    
    /**
     * 处理点击事件
     */
    private void handleActionClick(String action) {
        // The self and on-behalf clicks both open the entry page (type 1), while the apply and
        // transfer clicks go through verifier and supplier routing (type 2), which triggers a
        // second status fetch.
        if (ACTION_CLICK_SELF.equals(action) || ACTION_CLICK_INSTEAD.equals(action)) {
            openByStatusType(1);
        } else if (action.equals(ACTION_CLICK_APPLY)) {
            openByStatusType(2);
        } else if (action.equals(ACTION_TRANSFER_DOT_APPLY)) {
            openByStatusType(2);
        } else if (action.equals(ACTION_FACTORY_APPLY)) {
            // 使用已获取的申请状态
            openSupplierEnterPage(applyStatus);
        }
    }

    /**
     * 统一入口：按类型分发到对应处理流程，失败统一提示
     * @param type 1：打开供应商入驻页面；2：按审核人及供应商状态处理
     */
    public void openByStatusType(final int type) {
        // Fetches status again instead of using the cached applyStatus, so dispatch works on the
        // server's current state.
        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        new HomeDataLoader(activity).loadApplyStatus(params, new TypedCallback<ApplyStatus>() {

            @Override
            public void onResult(CallResponse response, ApplyStatus result) {
                // 保存状态信息到变量中供后续使用
                if(response!=null && response.getStatus()==1){
                    applyStatus = result;
                    
                    if (applyStatus.getSupplier() != null) {
                        supplierState = applyStatus.getSupplier().getState();
                        supplierFlowId = applyStatus.getSupplier().getFlowid();
                        supplierFlowStatu = applyStatus.getSupplier().getFlowStatu();
                    } else {
                        supplierState = 0;
                        supplierFlowId = -1;
                        supplierFlowStatu = -1;
                    }

                }
                // ok is false, and the toast shows, when the request failed, no status is stored,
                // or dispatchByType returns false; for example, type 3 or a verifier flow status
                // of 5 both end here.
                boolean ok = response != null && response.getStatus() == 1
                        && (applyStatus != null) && dispatchByType(type, applyStatus);
                if (!ok) {
                    Toast.makeText(activity, "获取申请状态失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns whether a known type was handled; type 2 always returns true once it has opened a
     * page or shown the waiting toast. When called from openByStatusType, the parameter and the
     * applyStatus field are the same object.
     */
    private boolean dispatchByType(int type, ApplyStatus status) {
        switch (type) {
            case 1: // 打开供应商入驻页面
                return openEnterPage(status);
            case 2: // 有审核人状态时按其处理，否则按供应商状态处理
                if (status.getVerfier() != null) {
                    return openByStatus(status.getVerfier());
                }
                // With no supplier, or with flow id 3 and flow status -1, the wholesaler form
                // opens directly. Otherwise flow id 3 with state 0 means an application is in
                // progress: flow status 2 (for type 1 or 2) reopens the form for direct apply, and
                // any other flow status only shows the waiting toast. Every other supplier state
                // asks for a verifier through SupplierGoVerifierActivity.
                if (applyStatus.getSupplier() != null && !(applyStatus.getSupplier().getFlowid() == 3 && applyStatus.getSupplier().getFlowStatu() == -1)) {
                    if (applyStatus.getSupplier() != null && applyStatus.getSupplier().getFlowid() == 3 &&
                            applyStatus.getSupplier().getState() == 0) {
                        if ((applyStatus.getSupplier().getType() == 1
                                && applyStatus.getSupplier().getFlowStatu() == 2)
                                || (applyStatus.getSupplier().getType() == 2
                                && applyStatus.getSupplier().getFlowStatu() == 2)) {
                            directApply = true;
                            openApplyWholesaler();
                        } else {
                            Toast.makeText(activity, "您已提交批发号申请，请等待审核结果", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(activity, SupplierGoVerifierActivity.class);
                        // Started for result with REQUEST_CODE_VERIFIER, so the outcome arrives in
                        // the host activity's own onActivityResult.
                        activity.startActivityForResult(intent, REQUEST_CODE_VERIFIER);
                    }
                } else {
                    directApply = true;
                    openApplyWholesaler();
                }
                return true;
            default:
                return false;
        }
    }
    /**
     * 打开供应商入驻页面
     */
    public boolean openSupplierEnterPage(ApplyStatus status){
        // Sends the same extras as openEnterPage plus isDirectGoFactory set to true; the status is
        // serialized to a JSON string for the target activity.
        Intent intent = new Intent(activity, SupplierEnterActivity.class);
        intent.putExtra("status", JSON.toJSONString(status));
        intent.putExtra("isNeedDirectAppy", directApply);
        
        intent.putExtra("isDirectGoFactory",true);
        // The wei id and both flags are sent only when pendingWeiId was set, and it is cleared
        // after the launch so a later entry starts without them.
        if (pendingWeiId != null) {
            intent.putExtra("wei_id", pendingWeiId);
            intent.putExtra("isCertifyPerson",certifyPerson);
            intent.putExtra("isBatchVerifierport",batchVerifier);
        }

        activity.startActivity(intent);
        
        pendingWeiId = null;
        return true;
    }
    /**
     * Used for type 1 dispatch; unlike openSupplierEnterPage it leaves isDirectGoFactory unset.
     */
    private boolean openEnterPage(ApplyStatus status){
        Intent intent = new Intent(activity, SupplierEnterActivity.class);
        intent.putExtra("status", JSON.toJSONString(status));
        intent.putExtra("isNeedDirectAppy", directApply);
        if (pendingWeiId != null) {
            intent.putExtra("wei_id", pendingWeiId);
            intent.putExtra("isCertifyPerson",certifyPerson);
            intent.putExtra("isBatchVerifierport",batchVerifier);
        }
        activity.startActivity(intent);
        
        pendingWeiId = null;
        return true;
    }

    /**
     * 根据审核人状态打开对应页面
     */
    private boolean openByStatus(FlowStatus status) {
        boolean openFlag = true;
        // Switches on the verifier's flow status; any value not listed returns false, so
        // openByStatusType shows the failure toast.
        switch (status.getFlowStatu()) {
            case -1:
                // Same supplier routing as dispatchByType, except that type 1 needs flow status 1
                // (not 2) to reopen the form, and the fallback opens the verifier application web
                // page instead of SupplierGoVerifierActivity.
                if (applyStatus.getSupplier() != null && !(applyStatus.getSupplier().getFlowid() == 3 && applyStatus.getSupplier().getFlowStatu() == -1)) {
                    if (applyStatus.getSupplier() != null && applyStatus.getSupplier().getFlowid() == 3 &&
                            applyStatus.getSupplier().getState() == 0) {
                        if ((applyStatus.getSupplier().getType() == 1
                                && applyStatus.getSupplier().getFlowStatu() == 1)
                                || (applyStatus.getSupplier().getType() == 2
                                && applyStatus.getSupplier().getFlowStatu() == 2)) {

                            directApply = true;
                            openApplyWholesaler();
                        } else {
                            Toast.makeText(activity, "您已提交批发号申请，请等待审核结果", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(activity, WebExActivity.class);
                        intent.putExtra("change_href", true);
                        intent.putExtra("url", UrlConfig.getUrl(activity, "URL_APPLY_VERIFIER"));
                        activity.startActivity(intent);
                    }
                } else {
                    directApply = true;
                    openApplyWholesaler();
                }
                break;
            case 0:
                // Submitted state: the verifier's user info is passed along as a JSON string.
                Intent submittedIntent = new Intent(activity, VerifierApplicationSubmitSuccessActivity.class);
                submittedIntent.putExtra("state", 0);
                submittedIntent.putExtra("extra_super_verifier",
                        JSON.toJSONString(status.getUserinfo()));
                activity.startActivity(submittedIntent);
                break;

            case 1:
                Intent appliedIntent = new Intent(activity, VerifierApplicationSubmitSuccessActivity.class);
                appliedIntent.putExtra("state", 1);
                // Verifier type 3 adds isApplyAll, and the whole status object is passed as data.
                if (applyStatus.getVerfier().getType() == 3) {
                    appliedIntent.putExtra("isApplyAll", true);
                }
                appliedIntent.putExtra("data",applyStatus);
                activity.startActivity(appliedIntent);
                break;
            case 99:
                // 99：特殊状态，额外带上标记
                Intent applyIntent = new Intent(activity, VerifierApplicationSubmitSuccessActivity.class);
                // Opens the same screen as flow status 1 and differs only by the special-state
                // extra.
                applyIntent.putExtra(VerifierApplicationSubmitSuccessActivity.EXTRA_SPECIAL_STATE, 1);
                applyIntent.putExtra("state", 1);
                if (applyStatus.getVerfier().getType() == 3) {
                    applyIntent.putExtra("isApplyAll", true);
                }
                applyIntent.putExtra("data",applyStatus);
                activity.startActivity(applyIntent);
                break;
            case 2:
                Intent failIntent = new Intent(activity, VerifierApplicationSubmitFailureActivity.class);
                // Direct apply is turned off only when the supplier already has flow id 3 with
                // state 1.
                if (applyStatus.getSupplier() != null && applyStatus.getSupplier().getFlowid() == 3 && applyStatus.getSupplier().getState() == 1) {
                    failIntent.putExtra("isNeedDirectApply", false);
                } else {
                    failIntent.putExtra("isNeedDirectApply", true);
                }
                // The verifier wei id is sent once and then reset to 0, which also keeps
                // openApplyWholesaler from sending it again.
                if (verifierWeiId != 0){
                    failIntent.putExtra("extra_wei_id",verifierWeiId);
                    verifierWeiId = 0;
                }
                // 将审核人信息转换为JSON字符串传递
               failIntent.putExtra("extra_verifier",JSON.toJSONString(status.getUserinfo()));
                activity.startActivity(failIntent);
                break;
            case 3:
                activity.startActivity(new Intent(activity, VerifierPaySuccessCallback.class));

                break;
            default:
                openFlag = false;
                break;
        }
        return openFlag;
    }
    
    /**
     * 更新申请状态
     */
    public void refreshStatus() {
        // Unlike startAction, a failed response is ignored without any message and no screen
        // opens; the listener fires only on success.
        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());

        new HomeDataLoader(activity).loadApplyStatus(params, new TypedCallback<ApplyStatus>() {

            @Override
            public void onResult(CallResponse response, ApplyStatus result) {
                if(response!=null && response.getStatus()==1){
                    applyStatus = result;
                    if (applyStatus.getSupplier() != null) {
                        supplierState = applyStatus.getSupplier().getState();
                        supplierFlowId = applyStatus.getSupplier().getFlowid();
                        supplierFlowStatu = applyStatus.getSupplier().getFlowStatu();
                    } else {
                        supplierState = 0;
                        supplierFlowId = -1;
                        supplierFlowStatu = -1;
                    }
                    if (statusListener != null) {
                        statusListener.onStatusRefreshed();
                    }
                }
            }
        });
    }
    
    /**
     * 设置状态监听器
     */
    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }
    
    /**
     * 带weiId启动流程
     */
    public void startWithWeiId(String action, int weiId) {
        // The int id widens to long; 0 means no verifier id, so passing 0 behaves like a plain
        // startAction.
        verifierWeiId = weiId;
        // 直接开始对应流程
        startAction(action);
    }
    
    /**
     * 开始Action对应的流程
     */
    public void startAction(final String action) {
        // 判断是否需要直接申请
        directApply = action.equals(ACTION_CLICK_APPLY) || action.equals(ACTION_TRANSFER_DOT_APPLY);

        // 刷新状态，然后处理点击事件
        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());

        // directApply was set before this fetch, so it starts true only for the apply and
        // transfer-dot actions; later branches may still set it to true.
        new HomeDataLoader(activity).loadApplyStatus(params, new TypedCallback<ApplyStatus>() {

            @Override
            public void onResult(CallResponse response, ApplyStatus result) {
                // 保存状态信息到变量中供后续使用
                if(response!=null && response.getStatus()==1){
                    // Parses the raw result string rather than using the typed result argument;
                    // nothing is routed when the request fails.
                    applyStatus = JSON.parseObject(response.getResult(), ApplyStatus.class);
                    
                    if (applyStatus.getSupplier() != null) {
                        supplierState = applyStatus.getSupplier().getState();
                        supplierFlowId = applyStatus.getSupplier().getFlowid();
                        supplierFlowStatu = applyStatus.getSupplier().getFlowStatu();
                    } else {
                        supplierState = 0;
                        supplierFlowId = -1;
                        supplierFlowStatu = -1;
                    }
                    
                    if (statusListener != null) {
                        statusListener.onStatusRefreshed();
                    }
                    
                    handleActionClick(action);
                }
            }
        });
    }

    /**
     * Opens ApplyWholesalerActivity, pre-filled with the supplier's last details when they load
     * and convert, and opens it without them otherwise.
     */
    public void openApplyWholesaler() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("tiket", AppContext.getInstance().getTicket());

        new HomeDataLoader(activity).loadSupplierDetail(param, new ResponseCallback() {

            @Override
            public void onResponse(CallResponse response) {

                ApplyWholesalerModel lastModel = null;
                if (response != null) {
                    if (response.getStatus() == 1) {
                        // If parsing throws, lastModel stays null and the form opens without last
                        // details; the return after finally keeps the fallback launch below from
                        // running a second time.
                        try {
                            SupplierDetailModel detailModel = JSON.parseObject(response.getResult(),
                                    SupplierDetailModel.class);

                            lastModel = new ApplyWholesalerModel();
                            lastModel.transferSupplierModelToApplyModel(detailModel);

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            Intent intent = new Intent(activity,ApplyWholesalerActivity.class);
                            intent.putExtra("extra_apply_type", "type_self");
                            if(lastModel != null)
                                intent.putExtra("last_info", lastModel);
                            intent.putExtra("isNeedDirectApply",directApply);
                            // A pending verifier id switches the form from type_self to
                            // type_verifier and is cleared once sent.
                            if (verifierWeiId != 0){
                                intent.putExtra("wei_id", verifierWeiId);
                                intent.putExtra("extra_apply_type", "type_verifier");
                                verifierWeiId = 0;
                            }
                            activity.startActivity(intent);
                        }
                        return;
                    }
                }

                // Reached when the response is null or its status is not 1; opens the same form
                // without last details.
                Intent intent = new Intent(activity,ApplyWholesalerActivity.class);
                intent.putExtra("extra_apply_type", "type_self");
                if(lastModel != null)
                    intent.putExtra("last_info", lastModel);
                intent.putExtra("isNeedDirectApply",directApply);
                if (verifierWeiId != 0){
                    intent.putExtra("wei_id", verifierWeiId);
                    intent.putExtra("extra_apply_type", "type_verifier");
                    verifierWeiId = 0;
                }
                activity.startActivity(intent);
            }
        });
    }



}
