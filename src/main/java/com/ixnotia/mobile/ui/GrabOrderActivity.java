/*
 * Shows one supplier's company, area and market name, read from a JSON intent extra, and lets the
 * user grab the order with a single request. The request callbacks never touch views themselves.
 * Each posts a Message to the handler: what 1 means success, and what -1 carries the error text.
 * On success the handler reveals the success layout and starts a timer that shows the time left in
 * a 24 hour window, counted from the grab. The success button opens the detail screen for a
 * result, and a RESULT_OK from it is passed back to this screen's caller. Every finish() sends the
 * actionUpdateData broadcast.
 */
package com.ixnotia.mobile.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ExamineSupplierModel;
import com.ixnotia.mobile.ui.flow.ExamineSupplierDetailActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GrabOrderActivity extends BaseAQActivity implements View.OnClickListener {
    private TextView companyNameView, companyAreaView, marketNameView,
            timeView;
    /**
     * Parsed in initData3 and stays null when the extra is missing or empty; grabOrder and the
     * success button both read it.
     */
    private ExamineSupplierModel examineModel;
    private Button grabButton, successButton;
    private TextView failureView;
    private LinearLayout successLayout;
    /**
     * Created only after a successful grab; onDestroy cancels and clears it so ticks stop updating
     * views of a destroyed activity.
     */
    private CountDownTimer countDownTimer;
    /**
     * Key of the intent extra that holds the ExamineSupplierModel as a JSON string, parsed with
     * fastjson.
     */
    public static final String extraExamineSupplierModel = "extra_examine_supplier_model";
    /**
     * Action of the broadcast sent from finish() on every close of this screen.
     */
    public static final String actionUpdateData = "action_update_data";
    /**
     * Null until grabOrder runs; getProgressView hands this instance to the base class.
     */
    private LoadingDialog loadingDialog;
    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_grab_order);
    }

    @Override
    protected void initViews() {
        super.initViews();
        companyNameView = (TextView) findViewById(R.id.tv_company_name);
        companyAreaView = (TextView) findViewById(R.id.tv_company_area);
        marketNameView = (TextView) findViewById(R.id.tv_market_name);
        grabButton = (Button) findViewById(R.id.btn_grab_order);
        failureView = (TextView) findViewById(R.id.tv_show_failure);
        successLayout = (LinearLayout) findViewById(R.id.ll_grab_success);
        successButton = (Button) findViewById(R.id.btn_grab_success);
        timeView = (TextView) findViewById(R.id.tv_time);
        grabButton.setOnClickListener(this);
        successButton.setOnClickListener(this);
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {

        // No request parameters are given here; the only network call on this screen is made by
        // grabOrder.
        return null;
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }

    @Override
    protected void initData3() {
        super.initData3();
        Intent intent = getIntent();
        if (intent != null) {
            String models = intent.getStringExtra(extraExamineSupplierModel);
            if (!TextUtils.isEmpty(models)) {
                examineModel = JSON.parseObject(models, ExamineSupplierModel.class);
            }
        }
        // A model with status 7 is grabbed at once when the screen opens, and the button is hidden
        // so it cannot be pressed again. The result comes back later through the handler, after
        // the labels below have been filled.
        if (examineModel != null && examineModel.getStatu() == 7) {
            grabOrder();
            grabButton.setVisibility(View.GONE);
        }
        if(examineModel!=null){
            companyNameView.setText(examineModel.getCompanyName());
            companyAreaView.setText(examineModel.getArea());
            marketNameView.setText(examineModel.getMarketName());
        }else{
            ToastUtils.show(this,"供应商数据异常！");
        }
    }

    @Override
    public void finish() {
        // Sent before super.finish(), so it goes out on every way of leaving, including the
        // RESULT_OK path in onActivityResult.
        Intent intent = new Intent();
        intent.setAction(actionUpdateData);
        sendBroadcast(intent);
        super.finish();
    }

    @Override
    public void onClick(View view) {
        if (view == grabButton) {
            grabOrder();
        } else if (view == successButton) {
            Intent intent = new Intent(this, ExamineSupplierDetailActivity.class);
            // The supplier's weino is passed under the key "weiid". onActivityResult does not
            // check request code 1.
            intent.putExtra("weiid", examineModel.getWeino());
            intent.putExtra("extra_type", -1);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    private void grabOrder() {
        if (examineModel == null) {
            ToastUtils.show(this,"供应商数据异常！");
            return;
        }
        // The ticket is sent under the key "tiket", spelled as the server request expects here.
        // The id is the supplier's weino.
        final Map<String, Object> map = new HashMap<>();
        map.put("tiket", AppContext.getInstance().getTicket());
        map.put("id", examineModel.getWeino());
        // A new dialog is built before request() so that getProgressView returns it for this call.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在抢单...请稍候...");
        request(new AQUtil.RequestInfo(ApiUrls.GRAB_ORDER, map), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // Success sends what 1 with an empty obj, so handleMessage can cast obj to String
                // in both cases.
                Message message = Message.obtain();
                message.what = 1;
                message.obj = "";
                handler.sendMessage(message);
            }

            @Override
            public void onError(int code, String msg) {
                Message message = Message.obtain();
                message.what = -1;
                message.obj = msg;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so
     * handleMessage runs there and can change views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            String results = (String) msg.obj;
            // The button is hidden on either outcome, so each screen makes only one grab attempt.
            grabButton.setVisibility(View.GONE);
            switch (type) {
                case -1:
                    failureView.setVisibility(View.VISIBLE);
                    failureView.setText(results);
                    break;
                case 1:
                    final long grabTime;
                    // Formatting and then parsing cuts the current time down to whole seconds,
                    // e.g. 12:00:05.730 becomes 12:00:05.000.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date curDate = null;
                    try {
                        curDate = df.parse(df.format(new Date()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    grabTime = curDate.getTime();
                    // the grabbed order stays valid for 24 hours
                    final long deadline = grabTime + 24 * 60 * 60 * 1000;
                    // Example: a grab at 10:00:00 gives a deadline of 10:00:00 on the next day.
                    successLayout.setVisibility(View.VISIBLE);
                    // A Long.MAX_VALUE duration keeps ticking every second without end. Each tick
                    // works out the time left from the clock rather than from l, so delayed ticks
                    // do not make the display drift.
                    countDownTimer = new CountDownTimer(Long.MAX_VALUE, 1000) {
                        @Override
                        public void onTick(long l) {
                            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            Date curDate = null;
                            try {
                                curDate = df.parse(df.format(new Date()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            long nowTime = curDate.getTime();
                            long surplusTime = deadline - nowTime;
                            // Once the deadline is reached, e.g. 30 s past it, surplusTime is
                            // -30000. The success button is disabled and the expiry text is set,
                            // and later ticks set the same values again.
                            if (surplusTime <= 0) {
                                successButton.setText("抢单有效期已过");
                                successButton.setEnabled(false);
                                timeView.setText("抢单已经过期");
                            } else {
                                timeView.setText(DensityUtils.formatDuration(surplusTime));
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                    countDownTimer.start();
                    break;
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the detail screen is passed back to this screen's caller and closes
        // this screen; other results leave it open.
        if (resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
