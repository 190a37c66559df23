/*
 * Collects a courier company and tracking number for an order and posts them to the server, either
 * as a seller's shipment or as a refund return. initViews picks the mode from EXTRA_TYPE and gets
 * the receiver's name, phone and address, either from the intent or from an order-detail request.
 * Each path then queues one message, and the handler uses it to fill the receiver views and wire
 * the form. The company comes back from the chooser page and the number comes from typing or from
 * the scanner, both through onActivityResult. submitDelivery checks both, sends them, and on
 * success closes the page with RESULT_OK.
 */
package com.ixnotia.mobile.ui.order;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.net.NetApi;
import com.ixnotia.mobile.ui.ChooseLogisticsCompanyActivity;
import com.ixnotia.mobile.ui.order.api.OrderApi;
import com.ixnotia.mobile.ui.order.model.OrderListDetailModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendDeliveryActivity extends BaseAQActivity implements View.OnClickListener {
    private OrderListDetailModel orderDetail;
    private String supplierOrderId;
    private EditText logisticsNumberEdit;
    private View qrCodeView;
    private View companyView;
    private Button sendButton;
    private LoadingDialog pageState;
    /**
     * Set from the chooser's result. logisticsTypeNo is sent only for seller shipments, while
     * logisticsTypeName is sent in both modes.
     */
    public String logisticsTypeNo;
    public String logisticsTypeName;
    public boolean logisticsChanged = false;
    /**
     * Becomes true only after the chooser returns RESULT_OK, and submitDelivery refuses to send
     * until then.
     */
    private boolean hasLogisticsCompany = false;
    public static final String EXTRA_RECEIVER = "extra_receiver";
    public static final String EXTRA_MOBILEPHONE = "extra_mobilephone";
    public static final String EXTRA_ADDRESS = "extra_address";
    public static final String EXTRA_BACKORDER = "extra_backorder";
    public static final String EXTRA_TYPE = "extra_type";
    String receiverName = null;
    String mobilePhone = null;
    String address = null;
    /**
     * Stays "seller" unless EXTRA_TYPE replaces it. Any other value selects the refund-return
     * mode, which reads the EXTRA_ receiver keys and sends backOrder.
     */
    private String orderType = "seller";
    private String backOrder = null;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_send_delivery);
    }

    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        pageState = new LoadingDialog(this);
        if (intent.hasExtra(EXTRA_TYPE)) {
            orderType = intent.getStringExtra(EXTRA_TYPE);
        }
        if (orderType.equals("seller")) {
            // With no receiver extras, the seller mode asks the server for the order detail.
            // userType comes from isSell and is 1 when that extra is absent.
            if (!getIntent().hasExtra("receiverName")) {
                supplierOrderId = intent.getStringExtra("supplierOrderId");
                HashMap<String, Object> params = new HashMap<>();
                params.put("tiket", AppContext.getInstance().getTicket());
                params.put("supplyOrderid", "" + supplierOrderId);
                params.put("userType", "" + getIntent().getIntExtra("isSell", 1));
                // In this branch the handler is messaged only from the callback, so the tracking
                // field and buttons stay unwired until this request answers.
                new OrderApi(this).loadBuyerOrderDetail(params, new NetApi.TypedCallback<OrderListDetailModel>() {
                    @Override
                    public void onResult(CallResponse response, OrderListDetailModel model) {
                        orderDetail = model;
                        // Details that did not load (no network, an error answer) leave the
                        // receiver blank; the form is set up all the same.
                        if (orderDetail != null) {
                            receiverName = orderDetail.receiverName;
                            mobilePhone = orderDetail.mobilePhone;
                            address = orderDetail.address;
                        }
                        handler.sendMessage(Message.obtain());
                    }
                });
            } else {
                supplierOrderId = intent.getStringExtra("supplierOrderId");
                // sendMessage only queues the message, and handleMessage runs later from the
                // looper, after the receiver fields below are set, so they still reach the views.
                handler.sendMessage(Message.obtain());
                receiverName = intent.getStringExtra("receiverName");
                mobilePhone = intent.getStringExtra("mobilePhone");
                address = intent.getStringExtra("address");
            }
        } else {
            // Refund-return mode reads the receiver from the EXTRA_ keys and keeps backOrder for
            // submitDelivery; supplierOrderId stays null here.
            handler.sendMessage(Message.obtain());
            receiverName = intent.getStringExtra(EXTRA_RECEIVER);
            mobilePhone = intent.getStringExtra(EXTRA_MOBILEPHONE);
            address = intent.getStringExtra(EXTRA_ADDRESS);
            backOrder = intent.getStringExtra(EXTRA_BACKORDER);
        }
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        return pageState;
    }

    /**
     * Runs once the receiver data is known: it fills the three receiver views, finds the form
     * views and attaches the listeners. Each call adds another text watcher, and each path in
     * initViews queues one message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            //收货人姓名
            ((TextView) findViewById(R.id.tv_person_info_name)).setText(receiverName);
            //收货人手机号码
            ((TextView) findViewById(R.id.tv_person_info_phone_number)).setText(mobilePhone);
            //收货人地址
            ((TextView) findViewById(R.id.tv_person_info_address)).setText(address);
            //物流单号
            logisticsNumberEdit = (EditText) findViewById(R.id.et_logistics_number);

            //二维码照片
            qrCodeView = findViewById(R.id.rl_QR_Code);
            qrCodeView.setOnClickListener(SendDeliveryActivity.this);
            //物流公司
            companyView = findViewById(R.id.tv_choose_logistics_company);
            companyView.setOnClickListener(SendDeliveryActivity.this);
            //确认发货
            sendButton = (Button) findViewById(R.id.btn_sure_send_package);
            sendButton.setOnClickListener(SendDeliveryActivity.this);
            logisticsNumberEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Snapshot taken before every edit, including the watcher's own setText below,
                    // so a rejected change can be undone.
                    lastText = "" + s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Allow at most 18 letters and digits; otherwise restore the previous text
                    Pattern p = Pattern.compile("^[a-zA-Z0-9]{0,18}");
                    Matcher m = p.matcher(s.toString());
                    // matches() needs the whole text to fit. "AB12" passes, but "AB12-" or a
                    // 19-character number fails and is swapped back to the text before the edit.
                    // That setText runs this watcher again with the restored text, which passes if
                    // the earlier text did, so it stops there.
                    if (!m.matches()) {
                        logisticsNumberEdit.setText(lastText);
                        logisticsNumberEdit.setSelection(logisticsNumberEdit.getText().length());
                    }
                }
            });

        }

    };
    /**
     * Read only inside the watcher, whose beforeTextChanged fills it before afterTextChanged reads
     * it.
     */
    private String lastText = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the company chooser started in onClick. Its typeNo and typeName extras
        // are shown on the company view and kept for submitDelivery.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            logisticsChanged = true;
            logisticsTypeNo = data.getStringExtra("typeNo");
            logisticsTypeName = data.getStringExtra("typeName");
            ((TextView) companyView).setText(logisticsTypeName);
            hasLogisticsCompany = true;
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // The scanner returns the code it read under "result" (see onBroadcastReceived); a
            // courier's barcode is the tracking number. The watcher keeps it only if it passes.
            logisticsNumberEdit.setText(data.getStringExtra("result"));
        }
    }

    /**
     * The scanner's code, taken here before the app's parser opens a page for it, goes back to the
     * scanner as its "result".
     */
    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        // setPackage limits the close broadcast to receivers in this app's own package.
        sendBroadcast(new Intent("com.ixnotia.mobile.action.CLOSE_SCAN").setPackage(getPackageName())
                .putExtra("result", intent.getStringExtra("barcode")));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_QR_Code:
                // The parse action is registered before the scanner starts, and the scanner's
                // reply arrives in onActivityResult under request code 2.
                registerAction("com.ixnotia.mobile.action.PARSE_QRCODE");
                intent = new Intent("com.ixnotia.mobile.action.SCAN_QRCODE");
                startActivityForResult(intent, 2);
                break;
            case R.id.tv_choose_logistics_company:
                intent.setClass(this, ChooseLogisticsCompanyActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_sure_send_package:
                submitDelivery();
                break;

            default:
                break;

        }

    }

    private void submitDelivery() {
        // Rejects a null or empty number and any number containing '.'. The number is checked
        // before the company, so if both are missing only the number prompt shows.
        if (logisticsNumberEdit.getText() == null || logisticsNumberEdit.getText().toString().equals("") || logisticsNumberEdit.getText().toString().contains(".")) {
            Toast.makeText(this, this.getResources().getString(R.string.txt_please_input_correct_number), Toast.LENGTH_SHORT).show();
        } else if (!hasLogisticsCompany) {
            Toast.makeText(this, this.getResources().getString(R.string.txt_please_input_company), Toast.LENGTH_SHORT).show();
        } else {
            // Seller mode posts to the shipment URL with supplierOrderId and the company's number
            // and name. Refund mode posts to the refund URL with backOrder and only the company
            // name. Both modes send the typed number, e.g. "AB12" as DeliveryOrder or danhao.
            HashMap<String, Object> params = new HashMap<String, Object>();
            String url;
            if (orderType.equals("seller")) {
                url = ApiUrls.SEND_DELIVERY_URL;
                params.put("tiket", AppContext.getInstance().getTicket());
                params.put("supplierOrderId", supplierOrderId);
                params.put("DComanpyNo", logisticsTypeNo);
                params.put("DeliveryCompany", logisticsTypeName);
                params.put("DeliveryOrder", logisticsNumberEdit.getText().toString());
            } else {
                url = ApiUrls.REFUND_DELIVERY_URL;
                params.put("tiket", AppContext.getInstance().getTicket());
                params.put("type", "refunddelivery");
                params.put("backOrder", backOrder);
                params.put("kuaidi", logisticsTypeName);
                params.put("danhao", logisticsNumberEdit.getText().toString());
            }
            request(new AQUtil.RequestInfo(url,
                    params), new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse res) {
                    // The starting page gets RESULT_OK only here. An error leaves this page open
                    // with the entries still in place.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(int code, String message) {

                }
            });
        }
    }
}
