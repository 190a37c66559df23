/*
 * Shows one supplier order as a stack of section views and routes their buttons to payment,
 * delivery, refund, logistics, price-change and confirm or reject actions. initData builds twelve
 * sections into one list and calls loadDetail. loadDetail fetches the order, derives a price list,
 * hands the model to every section, then posts message 1 so the main-thread handler lays the
 * sections out by their getOrder value. Actions either open another screen or send a request
 * directly; success paths post message 2, which records a change and reloads, while onResume and
 * some error paths post message 3, a plain reload. finish reports RESULT_OK to the caller only
 * when a change was recorded.
 */
package com.ixnotia.mobile.ui.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.NameFilter;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.api.ApiConstants;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.net.callback.ModelCallback;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.WalletActivity;
import com.ixnotia.mobile.ui.order.api.OrderApi;
import com.ixnotia.mobile.ui.order.section.ActionSection;
import com.ixnotia.mobile.ui.order.section.AddressSection;
import com.ixnotia.mobile.ui.order.section.BookAssistSection;
import com.ixnotia.mobile.ui.order.section.BookSection;
import com.ixnotia.mobile.ui.order.section.BuyerSection;
import com.ixnotia.mobile.ui.order.section.LogisticsSection;
import com.ixnotia.mobile.ui.order.section.OrderInfoSection;
import com.ixnotia.mobile.ui.order.section.PayInfoSection;
import com.ixnotia.mobile.ui.order.section.PriceSection;
import com.ixnotia.mobile.ui.order.section.ProductSection;
import com.ixnotia.mobile.ui.order.section.RemarkSection;
import com.ixnotia.mobile.ui.order.section.SectionView;
import com.ixnotia.mobile.ui.order.section.StatusSection;
import com.ixnotia.mobile.ui.order.drawback.SupplyDrawbackActivity;
import com.ixnotia.mobile.ui.order.model.OrderListDetailModel;
import com.ixnotia.mobile.ui.order.model.PriceList;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.dialog.DatePickerDialogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

//订单详情
public class OrderListDetailActivity extends BaseAQActivity {
    /**
     * Every section, in creation order; loadDetail feeds each one the same model and showSections
     * picks from this list by each section's getOrder value.
     */
    private ArrayList<SectionView> sections;
    private OrderInfoSection orderInfoSection;
    private AddressSection addressSection;
    private ProductSection productSection;
    private PayInfoSection payInfoSection;
    private BookSection bookSection;
    private LogisticsSection logisticsSection;
    private RemarkSection remarkSection;
    private PriceSection priceSection;
    private BuyerSection buyerSection;
    private BookAssistSection bookAssistSection;
    private StatusSection statusSection;
    private ActionSection actionSection;

    /**
     * Container that showSections clears and refills on every successful load.
     */
    private ViewGroup contentLayout;
    /**
     * Read from the "isSell" extra, defaulting to 1; sent as userType, copied into detail.isSell
     * and passed to the drawback screen.
     */
    private int sellMode;
    /**
     * Order id from the launching intent; loadDetail and showActionDialog use this value, while
     * the other actions use detail.supplierOrderId from the loaded model.
     */
    private String supplierOrderId;
    /**
     * Current order model; loadDetail and showActionDialog replace it with a fresh instance before
     * their requests, so it is only fully filled after a successful load.
     */
    private OrderListDetailModel detail;
    /**
     * Filled from array resources in initData; being static, other classes can read them without a
     * reference to this activity, and they hold what the most recently initialised instance
     * loaded.
     */
    public static String[] orderStyles;
    public static int[] orderColors;
    public static String[] orderStyleStates;
    public static String[] payTypes;
    public static final int STATE_RECEIVE = 8;
    public static final int STATE_SHIP_FEE = 9;
    /**
     * Order types compared with the third action parameter; either value sends a button press down
     * the booking branch of each section case.
     */
    public static final int TYPE_BOOK_FIRST = 12;
    public static final int TYPE_BOOK_SECOND = 13;
    public static final int STATE_SEND = 14;
    public static final int STATE_OTHER = 28;
    /**
     * Receives dates picked in datePickerDialog; null until a caller registers one, in which case
     * picked dates are dropped.
     */
    private OrderListDetailActivity.DateSetListener dateSetListener = null;
    /**
     * The last confirmation dialog built by showConfirmDialog or showActionDialog, handed to the
     * base class through getAlertDialog.
     */
    private AlertDialog dialog;
    LoadingDialog loadingDialog;
    public interface ActionListener {
        void onAction(View v, Object... params);
    }

    /**
     * Set only by handler message 2; finish turns it into RESULT_OK.
     */
    private boolean changed = false;

    /**
     * Request codes for startActivityForResult, checked again in onActivityResult.
     */
    public static int REQUEST_SEND_DELIVERY = 1;//请求发货
    public static int REQUEST_CHANGE_PRICE = 2;//请求修改价格
    public static int REQUEST_PAY = 3;//请求支付
    public static int REQUEST_DRAWBACK = 4;//申请退款
    /**
     * Built in initDatePicker with today's year, month and day as its starting date; month is the
     * zero-based Calendar value.
     */
    public DatePickerDialogHelper datePickerDialog;
    public Calendar calendar;
    public int year, month, day;
    /**
     * Becomes true only after the first showSections, so onResume calls before the first response
     * arrives start no extra load.
     */
    private boolean dataLoaded = false;
    /**
     * Handler bound to the thread that creates the activity, so network callbacks hand work back
     * to it through message codes 1, 2 and 3.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Lay out sections after a load; dataLoaded flips here, after the views are in
                // place.
                case 1:
                    showSections();
                    dataLoaded = true;
                    break;
                // Used after an action has succeeded, so finish will report RESULT_OK to the
                // caller.
                case 2:
                    changed = true;
                    loadDetail();
                    break;
                // A reload through this path leaves changed as it is.
                case 3:
                    loadDetail();
                    break;
            }
        }
    };

    /**
     * Layout that must contain R.id.ll_content and R.id.toolbar, both looked up in initViews.
     */
    @Override
    protected View inflateContent(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_orderlist_detail, container, false);
    }

    /**
     * Reads the current date in the China locale and opens the picker on it; the picker forwards
     * the chosen date to dateSetListener.
     */
    private void initDatePicker() {
        calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(System.currentTimeMillis());
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialogHelper(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // A listener registered later is still picked up, because the field is read at the
                // moment a date is set.
                if (dateSetListener != null) {
                    dateSetListener.onDateSet2(year, monthOfYear, dayOfMonth);
                }
            }
        }, year, month, day);

    }

    /**
     * Sets up the content container, a loading dialog that ignores taps outside it, the toolbar
     * whose back arrow finishes the activity (and so reports the result), and the date picker.
     */
    @Override
    protected void initViews() {
        super.initViews();
        contentLayout = (ViewGroup) findViewById(R.id.ll_content);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_ixnotia);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initDatePicker();
    }

    /**
     * No request of its own for the base class; the order is fetched through loadDetail instead.
     */
    @Override
    protected AQUtil.Request createRequest() {
        return null;
    }

    @Override
    protected Object getAlertDialog() {
        return dialog;
    }

    /**
     * Reads the intent extras and resource arrays, then builds every section before loadDetail, so
     * sections exist when the response calls setData on them.
     */
    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        sellMode = intent.getIntExtra("isSell", 1);
        supplierOrderId = intent.getStringExtra("supplierOrderId");
        orderStyles = getResources().getStringArray(R.array.order_style);
        orderColors = getResources().getIntArray(R.array.order_color);
        orderStyleStates = getResources().getStringArray(R.array.order_style_state);
        payTypes = getResources().getStringArray(R.array.order_pay_type);

        // List order here only breaks ties: showSections adds sections sharing a getOrder value in
        // the order they were added.
        sections = new ArrayList<>();
        orderInfoSection = new OrderInfoSection(this, actionListener);
        sections.add(orderInfoSection);

        addressSection = new AddressSection(this, actionListener);
        sections.add(addressSection);

        productSection = new ProductSection(this, actionListener);
        sections.add(productSection);

        payInfoSection = new PayInfoSection(this, actionListener);
        sections.add(payInfoSection);

        bookSection = new BookSection(this, actionListener);
        sections.add(bookSection);

        logisticsSection = new LogisticsSection(this, actionListener);
        sections.add(logisticsSection);

        remarkSection = new RemarkSection(this, actionListener);
        sections.add(remarkSection);

        priceSection = new PriceSection(this, actionListener);
        sections.add(priceSection);

        buyerSection = new BuyerSection(this, actionListener);
        sections.add(buyerSection);

        bookAssistSection = new BookAssistSection(this, actionListener);
        sections.add(bookAssistSection);

        statusSection = new StatusSection(this, actionListener);
        sections.add(statusSection);

        actionSection = new ActionSection(this, actionListener);
        sections.add(actionSection);
        // The first load; later loads come from handler messages 2 and 3.
        loadDetail();
    }

    /**
     * This replaces detail with an empty model before the request, so until the response arrives
     * every field is at its default. The loading dialog is dismissed when the answer comes, loaded or
     * not; a failed load (its error shown by ResponseHandler) puts back the detail held before it.
     */
    public void loadDetail() {
        // Request fields sent under the keys the server expects, including "tiket" and
        // "supplyOrderid" spelled as shown.
        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("supplyOrderid", supplierOrderId + "");
        params.put("userType", sellMode);

        // Keeps the model on screen so a null response can put it back.
        final OrderListDetailModel shown = detail;
        detail = new OrderListDetailModel();
        // Shown for every load, including reloads from onResume.
        loadingDialog.show();
        OrderApi action = new OrderApi(this);
        action.getOrderDetail(params, new ModelCallback<OrderListDetailModel>() {
            @Override
            public void onSuccess(CallResponse response, OrderListDetailModel content) {
                loadingDialog.dismiss();
                // A null content restores the previous model and leaves sections and layout
                // untouched.
                if (content == null) {
                    detail = shown;
                    return;
                }
                detail = content;
                // Rebuilt on each load with one entry per product at the same index;
                // showConfirmDialog later relies on that index match when copying prices back.
                detail.priceList = new ArrayList<>();
                for (int i = 0; i < detail.productList.size(); i++) {
                    PriceList model = new PriceList();
                    model.count = detail.productList.get(i).count;
                    model.price = detail.productList.get(i).price;
                    model.ProdcutTitle = detail.productList.get(i).prodcutTitle;
                    model.ProductImg = detail.productList.get(i).productImg;
                    model.productOrderId = detail.productList.get(i).productOrderId;
                    model.StyleDes = detail.productList.get(i).styleDes;
                    detail.priceList.add(model);
                }
                // Records the viewer's mode in the model so sections can read it from the data
                // they receive.
                detail.isSell = sellMode;
                // Every section gets the data before layout, so getView in showSections can
                // reflect the new order.
                for (SectionView section : sections) {
                    section.setData(detail);
                }
                // Layout runs later through the handler rather than inside this callback.
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Rebuilds the content area from scratch, adding each visible section view followed by a 10 dp
     * blank TextView as a spacer.
     */
    public void showSections() {
        contentLayout.removeAllViews();
        ArrayList<View> list = new ArrayList<>();
        TextView v;
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dipToPx(this, 10));
        // Only getOrder values 1 to 6 are laid out; a section returning 0, 7 or more, or a null
        // view, is left off the screen. For example, sections with orders 3, 1 and 1 appear as the
        // two order-1 sections in list order, then the order-3 one.
        for (int index = 1; index < 7; index++) {
            for (SectionView sectionView : sections) {
                if (sectionView.getOrder() == index && sectionView.getView() != null) {
                    list.add(sectionView.getView());
                }
            }
        }
        // The spacer params object is shared by every spacer; each one gets its own TextView.
        for (View view : list) {
            v = new TextView(this);
            v.setLayoutParams(params);
            contentLayout.addView(view);
            contentLayout.addView(v);
        }
    }

    /**
     * Callback for dates picked in the activity's date picker; monthOfYear follows the picker's
     * zero-based month.
     */
    public interface DateSetListener {
        void onDateSet2(int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setDateSetListener(OrderListDetailActivity.DateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    /**
     * Opens the refund screen with the order's state, the sell mode and the order id; a RESULT_OK
     * return reloads the order.
     */
    public void openDrawback() {
        Intent intent = new Intent(this, SupplyDrawbackActivity.class);
        intent.putExtra("extra_type", detail.state);
        intent.putExtra("extra_issell", sellMode);
        intent.putExtra("extra_supply_order_id", detail.supplierOrderId);
        startActivityForResult(intent, REQUEST_DRAWBACK);
    }

    /**
     * Asks for receipt confirmation through showActionDialog with the intent's order id under
     * "supplierOrderId"; the three int arguments are not read.
     */
    public void confirmReceive(int isSupply, int type, int state) {
        showActionDialog(ApiConstants.CONFIRM_RECEIVE, getResources().getString(R.string.txt_sure_for_receive), getResources().getString(R.string.txt_receive_success), getResources().getString(R.string.txt_receive_fail), "supplierOrderId");
    }

    /**
     * The logistics page URL comes from UrlConfig, with every literal "{orderno}" replaced by the
     * loaded order id; the braces are escaped because replaceAll takes a regular expression.
     */
    public void openLogistics() {
        String url = UrlConfig.getUrl(this, "OKWWAPURL_ORDERLOGISTICS").replaceAll("\\{orderno\\}", detail.supplierOrderId);
        Intent intent = new Intent(this, WebExActivity.class);
        intent.putExtra("change_href", true);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Opened without a request code, so coming back from the wallet reloads only through onResume.
     */
    public void openWallet() {
        Intent intent = new Intent(this, WalletActivity.class);
        startActivity(intent);
    }

    /**
     * Pays the order's payOrderID for its full totalPrice, the same pair payAll sends but without
     * a hint line.
     */
    public void openDepositPay() {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("order_code", detail.payOrderID);
        intent.putExtra("total_price", detail.totalPrice);
        startActivityForResult(intent, REQUEST_PAY);
    }

    /**
     * Cancels via showActionDialog; on failure the order is reloaded, on success it is reloaded
     * and marked changed.
     */
    public void confirmCancel() {
        showActionDialog(ApiConstants.CANCEL_ORDER, getResources().getString(R.string.txt_sure_for_cancel), getResources().getString(R.string.txt_cancel_success), getResources().getString(R.string.txt_cancel_order_fail), "supplierOrderId");
    }

    //支付尾款
    public void payBalance() {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("order_code", detail.bookAssistContent.tOrder);
        intent.putExtra("total_price", detail.bookAssistContent.balancepayment);
        startActivityForResult(intent, REQUEST_PAY);
    }

    public void payAll() {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("order_code", detail.payOrderID);
        intent.putExtra("total_price", detail.totalPrice);
        intent.putExtra("order_hint", getResources().getString(R.string.txt_pay_all));
        startActivityForResult(intent, REQUEST_PAY);
    }

    /**
     * The deposit uses the booking's hOrder number and its amount field.
     */
    public void payFrontMoney() {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("order_code", detail.bookAssistContent.hOrder);
        intent.putExtra("total_price", detail.bookAssistContent.amount);
        intent.putExtra("order_hint", getResources().getString(R.string.txt_pay_front_money));
        startActivityForResult(intent, REQUEST_PAY);
    }

    /**
     * Passes the receiver details from the loaded model so the delivery screen can show them.
     */
    public void sendDelivery() {
        Intent intent = new Intent(this, SendDeliveryActivity.class);
        intent.putExtra("receiverName", detail.receiverName);
        intent.putExtra("mobilePhone", detail.mobilePhone);
        intent.putExtra("address", detail.address);
        intent.putExtra("supplierOrderId", detail.supplierOrderId);
        startActivityForResult(intent, REQUEST_SEND_DELIVERY);
    }

    /**
     * The whole model, derived priceList included, goes to the price screen as one JSON string
     * under "data".
     */
    public void changePrice() {
        Intent intent = new Intent(this, ChangeOrderPriceActivity.class);
        intent.putExtra("data", JSON.toJSONString(detail));
        startActivityForResult(intent, REQUEST_CHANGE_PRICE);
    }

    /**
     * type 1 confirms a booking order after local checks; any other value rejects it with no
     * checks. Both send the filtered model to CONFIRM_ORDER with action set to "confirm" or
     * "reject".
     */
    public void showConfirmDialog(final int type) {
        dialog = new AlertDialog.Builder(this).setTitle("").setPositiveButton(getResources().getString(
                R.string.txt_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final HashMap<String, Object> params = new HashMap<>();
                params.put("tiket", AppContext.getInstance().getTicket());
                // Copies each product's price into the priceList entry at the same index; this
                // assumes priceList is at least as long as productList, as loadDetail builds it.
                for (int i = 0; i < detail.productList.size(); i++) {
                    detail.priceList.get(i).price = detail.productList.get(i).price;
                }

                // Booking fields are lifted from bookAssistContent onto the model itself, because
                // bookAssistContent is filtered out of the JSON sent below.
                detail.amount = detail.bookAssistContent.amount;
                detail.bookPayType = detail.bookAssistContent.bookPayType;
                detail.percent = detail.bookAssistContent.percent;
                //期货类型（百分比，金额）
                if (detail.percent == null || detail.percent.equals(""))
                    detail.percent = "0";
                detail.tailPayType = detail.bookAssistContent.tailPayType;
                // Checks run in order and the first failure shows a toast and sends nothing.
                if (type == 1) {
                    try {
                        // With bookPayType 1 the percent must lie strictly between 0 and 100: "30"
                        // passes, while "0" or "100" is refused.
                        if (detail.bookPayType == 1 && (Double.parseDouble(detail.percent) >= 100 || Double.parseDouble(detail.percent) <= 0)) {
                            Toast.makeText(OrderListDetailActivity.this, getResources().getString(R.string.txt_please_input_correct_percent), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //期货类型（百分比，金额）
                        else if (detail.bookPayType == 2 && (detail.amount >= detail.totalPrice || detail.amount <= 0)) {
                            Toast.makeText(OrderListDetailActivity.this, getResources().getString(R.string.txt_please_input_correct_amount), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        //判断总金额
                        else if (detail.totalPrice < 1) {
                            Toast.makeText(OrderListDetailActivity.this, getResources().getString(R.string.txt_total_price_error), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (detail.preSendTime == null) {
                            Toast.makeText(OrderListDetailActivity.this, getResources().getString(R.string.txt_please_input_send_time), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (detail.totalPrice < 0) {
                            Toast.makeText(OrderListDetailActivity.this, getResources().getString(R.string.txt_please_input_correct_total_price), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception ignored) {
                        Toast.makeText(OrderListDetailActivity.this, getResources().getString(R.string.txt_please_input_correct), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Renames keys in the JSON: message becomes remark, postage becomes postfee and
                // totalPrice becomes totalAmout, as the request expects.
                NameFilter nameFilter = new NameFilter() {
                    @Override
                    public String process(Object object, String name, Object o2) {
                        if ("message".equals(name))
                            name = "remark";
                        else if ("postage".equals(name))
                            name = "postfee";
                        else if ("totalPrice".equals(name))
                            name = "totalAmout";
                        return name;
                    }
                };
                // Returning false leaves a field out of the JSON; the listed display and contact
                // fields, productList and the nested booking block are dropped, and every other
                // field is written.
                PropertyFilter filter = new PropertyFilter() {
                    @Override
                    public boolean apply(Object o, String name, Object value) {
                        if ("address".equals(name) || "bookAssistContent".equals(name) || "mobilePhone".equals(name)
                                || "orderTime".equals(name) || "productList".equals(name) || "receiverName".equals(name)
                                || "weiName".equals(name) || "isSell".equals(name) || "orderType".equals(name) || "linkImg".equals(name) || "linkName".equals(name) || "linkWeiID".equals(name))
                            return false;
                        return true;
                    }
                };
                // The only difference between confirming and rejecting in the request body.
                if (type == 1)
                    detail.action = "confirm";
                else
                    detail.action = "reject";
                //把对象中的信息转为json。
                JSONSerializer jsonSerializer = new JSONSerializer();
                jsonSerializer.getPropertyFilters().add(filter);
                jsonSerializer.getNameFilters().add(nameFilter);
                jsonSerializer.write(detail);
                params.put("param", jsonSerializer.toString());
                // Confirm and reject share this endpoint; the action field in param tells them
                // apart.
                AQUtil.Request request = new AQUtil.Request(ApiConstants.CONFIRM_ORDER, params);
                sendRequest(request, new AQUtil.Callback() {
                    @Override
                    public void onSuccess(CallResponse response) {
                        if (type == 1)
                            Toast.makeText(OrderListDetailActivity.this, getResources().getString(R.string.txt_sure_order_success), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(OrderListDetailActivity.this, getResources().getString(R.string.txt_reject_order_success), Toast.LENGTH_SHORT).show();
                        // Either outcome of a successful request marks the order changed and
                        // reloads it.
                        Message msg = Message.obtain();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (type == 1)
                            Toast.makeText(OrderListDetailActivity.this, getResources().getString(R.string.txt_sure_order_fail), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(OrderListDetailActivity.this, getResources().getString(R.string.txt_reject_order_fail), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).setNegativeButton(getResources().getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
            // No action; the dialog closes on its own when a button is pressed.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        // The message is set after create, before show.
        if (type == 1)
            dialog.setMessage(getResources().getString(R.string.txt_sure_order_));
        else
            dialog.setMessage("您确定拒绝订单？");
        dialog.show();
    }

    /**
     * Same path as confirming, without the local checks.
     */
    public void rejectOrder() {
        showConfirmDialog(2);
    }

    /**
     * Seller side of a booking order: confirms that the balance was paid, through
     * showActionDialog.
     */
    public void confirmTailPaid() {
        showActionDialog(ApiConstants.CONFIRM_TAIL_PAID, "确定采购商已支付尾款?", "确认成功", "确认失败", "supplierOrderId");
    }

    //取消申请退款
    public void cancelRefund() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("type", "cancelrefund");
        params.put("backOrder", detail.backOrder);
        // The loading dialog shown here is dismissed by the reload that follows the request.
        loadingDialog.setMessage("正在取消申请退款");
        sendRequest(new AQUtil.Request(ApiConstants.REFUND, params), new AQUtil.Callback() {
            @Override
            public void onSuccess(CallResponse response) {
                Toast.makeText(OrderListDetailActivity.this, "取消申请退款成功", Toast.LENGTH_SHORT).show();
                Message msg = Message.obtain();
                msg.what = 2;
                handler.sendMessage(msg);
            }

            @Override
            public void onError(int code, String msg) {
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Every return to this screen after the first load reloads the order, without marking it
     * changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (dataLoaded) {
            Message msg = Message.obtain();
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    /**
     * Only RESULT_OK from delivery, price change, payment or refund triggers a reload here. Cancelled
     * screens change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SEND_DELIVERY && resultCode == RESULT_OK) {
            Message msg = Message.obtain();
            msg.what = 2;
            handler.sendMessage(msg);
        }
        else if (requestCode == REQUEST_CHANGE_PRICE && resultCode == RESULT_OK) {
            Message msg = Message.obtain();
            msg.what = 2;
            handler.sendMessage(msg);
        }
        else if ((requestCode == REQUEST_PAY || requestCode == REQUEST_DRAWBACK) && resultCode == RESULT_OK) {
            Message msg = Message.obtain();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    /**
     * idKey names the request field that carries the order id, and the id used is the one from the
     * intent. On success the screen reloads; on failure failMsg is shown and the order is reloaded.
     */
    public void showActionDialog(final String url, String message, final String successMsg, final String failMsg, final String idKey) {
        dialog = new AlertDialog.Builder(this).setTitle("").setMessage(message).setPositiveButton(getResources().getString(R.string.txt_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("tiket", AppContext.getInstance().getTicket());
                // The id is sent as a string built from the intent's supplierOrderId.
                params.put(idKey, supplierOrderId + "");
                // detail is emptied here, before the request completes. It is filled again by the
                // reload that follows the request.
                detail = new OrderListDetailModel();
                AQUtil.Request request = new AQUtil.Request(url, params);
                sendRequest(request, new AQUtil.Callback() {
                    @Override
                    public void onSuccess(CallResponse response) {
                        Toast.makeText(OrderListDetailActivity.this, successMsg, Toast.LENGTH_SHORT).show();
                        Message msg = Message.obtain();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Toast.makeText(OrderListDetailActivity.this, failMsg, Toast.LENGTH_SHORT).show();
                        // A reload after failure restores the model that was emptied before the
                        // request.
                        handler.sendEmptyMessage(3);
                    }
                });
            }
        }).setNegativeButton(getResources().getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        dialog.show();
    }

    /**
     * Adds the order-detail menu on top of anything the base class inflates.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_order_detail, menu);
        return true;
    }

    /**
     * The chat item opens a conversation with the model's linkWeiID; other items go to the base
     * class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_chat) {
            ImManager.getInstance().openChat(this, detail.linkWeiID);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs for the toolbar back arrow as well as any other finish call, so the caller sees
     * RESULT_OK whenever an action succeeded during this visit.
     */
    @Override
    public void finish() {
        if (changed) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    // params: section, sell mode, order type, button
    ActionListener actionListener = new ActionListener() {
        @Override
        public void onAction(View v, Object... params) {
            StringBuilder sb = new StringBuilder();
            for (Object param : params) {
                sb.append(param + "\n");
            }
            // Unlisted section codes such as 7, 9 or 11 fall through with no action.
            switch ((Integer) params[0]) {
                // Section 0: for mode 1, button 1 opens deposit payment and button 2 cancels;
                // otherwise button 3 changes the price. Booking orders do nothing here. Example:
                // (0, 1, 5, 2) calls confirmCancel.
                case 0:
                    if ((Integer) params[1] == 1) {
                        if ((Integer) params[2] == TYPE_BOOK_FIRST || ((Integer) params[2] == TYPE_BOOK_SECOND))
                            return;
                        if ((Integer) params[3] == 1) {//线上支付
                            openDepositPay();
                        } else if ((Integer) params[3] == 2) {
                            confirmCancel();
                        }
                    } else {
                        if ((Integer) params[2] == TYPE_BOOK_FIRST || ((Integer) params[2] == TYPE_BOOK_SECOND))
                            return;
                        if ((Integer) params[3] == 3)
                            changePrice();
                    }
                    break;
                // Section 1: mode 1 button 1 opens refund. Otherwise booking orders send delivery
                // on button 3, other orders on button 2.
                case 1:
                    if ((Integer) params[1] == 1) {
                        if ((Integer) params[2] == TYPE_BOOK_FIRST || (Integer) params[2] == TYPE_BOOK_SECOND)
                            return;
                        if ((Integer) params[3] == 1)
                            openDrawback();
                    } else {
                        if ((Integer) params[2] == TYPE_BOOK_FIRST || (Integer) params[2] == TYPE_BOOK_SECOND) {
                            if ((Integer) params[3] == 3)
                                sendDelivery();
                            return;
                        }
                        if ((Integer) params[3] == 2)
                            sendDelivery();
                    }
                    break;
                // Section 2: mode 1 booking orders confirm receipt on 3 and show logistics on 4;
                // other orders use 1 and 2. Otherwise logistics is on 6 for bookings and 5 for
                // others.
                case 2:
                    if ((Integer) params[1] == 1) {
                        if ((Integer) params[2] == TYPE_BOOK_FIRST || (Integer) params[2] == TYPE_BOOK_SECOND) {
                            if ((Integer) params[3] == 3) {
                                confirmReceive(1, TYPE_BOOK_FIRST, 2);
                            } else if ((Integer) params[3] == 4) {
                                openLogistics();
                            }
                            return;
                        }
                        if ((Integer) params[3] == 1) {
                            confirmReceive(1, STATE_RECEIVE, 2);
                        } else if ((Integer) params[3] == 2) {
                            openLogistics();
                        }
                    } else {
                        if ((Integer) params[2] == TYPE_BOOK_FIRST || (Integer) params[2] == TYPE_BOOK_SECOND) {
                            if ((Integer) params[3] == 6)
                                openLogistics();
                            return;
                        }
                        if ((Integer) params[3] == 5)
                            openLogistics();
                    }
                    break;
                // Section 3: mode 1 booking orders pay the balance on 1 and show logistics on 2;
                // other orders show logistics on 5 and refund on 7. Otherwise bookings show
                // logistics on 3 and confirm the balance on 4, other orders show logistics on 6.
                case 3:
                    if ((Integer) params[1] == 1) {
                        if ((Integer) params[2] == TYPE_BOOK_FIRST || (Integer) params[2] == TYPE_BOOK_SECOND) {
                            if ((Integer) params[3] == 1) {
                                payBalance();//支付尾款
                            }
                            if ((Integer) params[3] == 2) {
                                openLogistics();
                            }
                            return;
                        }

                        if ((Integer) params[3] == 5) {
                            openLogistics();//物流信息
                        } else if ((Integer) params[3] == 7) {//申请退款
                            openDrawback();
                        }
                    } else {
                        if ((Integer) params[2] == TYPE_BOOK_FIRST || (Integer) params[2] == TYPE_BOOK_SECOND) {
                            if ((Integer) params[3] == 3) {
                                openLogistics();
                            } else if ((Integer) params[3] == 4) {
                                confirmTailPaid();
                            }
                            return;
                        }
                        if ((Integer) params[3] == 6)
                            openLogistics();
                    }
                    break;
                // Section 4: logistics only, on button 2 for mode 1 bookings, 1 for other mode 1
                // orders, and 3 for bookings in the other mode.
                case 4:
                    if ((Integer) params[1] == 1) {
                        if ((Integer) params[2] == TYPE_BOOK_FIRST || (Integer) params[2] == TYPE_BOOK_SECOND) {
                            if ((Integer) params[3] == 2)
                                openLogistics();
                            return;
                        }
                        if ((Integer) params[3] == 1)
                            openLogistics();
                    } else {
                        if (((Integer) params[2] == TYPE_BOOK_FIRST || (Integer) params[2] == TYPE_BOOK_SECOND)
                                && (Integer) params[3] == 3)
                            openLogistics();
                    }
                    break;
                // Section 5: non-booking orders only; mode 1 button 3 cancels the refund request,
                // otherwise button 4 sends delivery.
                case 5:
                    if ((Integer) params[1] == 1) {
                        if ((Integer) params[2] == TYPE_BOOK_FIRST || (Integer) params[2] == TYPE_BOOK_SECOND)
                            return;
                        if ((Integer) params[3] == 3)
                            cancelRefund();
                    } else {
                        if ((Integer) params[2] == TYPE_BOOK_FIRST || (Integer) params[2] == TYPE_BOOK_SECOND)
                            return;
                        if ((Integer) params[3] == 4)
                            sendDelivery();
                    }
                    break;
                // Section 6: mode 1 non-booking orders open the wallet on button 1; the other mode
                // does nothing.
                case 6:
                    if ((Integer) params[1] == 1) {
                        if ((Integer) params[2] == TYPE_BOOK_FIRST || (Integer) params[2] == TYPE_BOOK_SECOND)
                            return;
                        if ((Integer) params[3] == 1)
                            openWallet();
                    }
                    break;
                // Section 8: booking orders only; mode 1 button 3 cancels, otherwise button 1
                // confirms and button 2 rejects through showConfirmDialog.
                case 8:
                    if ((Integer) params[1] == 1) {
                        if (((Integer) params[2] == TYPE_BOOK_FIRST || (Integer) params[2] == TYPE_BOOK_SECOND)
                                && (Integer) params[3] == 3)
                            confirmCancel();
                    } else {
                        if ((Integer) params[2] == TYPE_BOOK_FIRST || (Integer) params[2] == TYPE_BOOK_SECOND) {
                            if ((Integer) params[3] == 1) {
                                showConfirmDialog(1);
                            } else if ((Integer) params[3] == 2) {//拒绝订单
                                rejectOrder();
                            }
                        }
                    }
                    break;
                // Section 10: mode 1 booking orders pay in full on button 1 or pay the deposit on
                // button 2.
                case 10:
                    if ((Integer) params[1] == 1) {
                        if ((Integer) params[2] == TYPE_BOOK_FIRST || (Integer) params[2] == TYPE_BOOK_SECOND) {
                            if ((Integer) params[3] == 1) {
                                payAll();//立即付款
                            } else if ((Integer) params[3] == 2) {
                                payFrontMoney();
                            }
                        }
                    }
                    break;
                // Section 12: booking orders only; mode 1 button 1 pays the balance, otherwise
                // button 2 sends delivery.
                case 12:
                    if ((Integer) params[1] == 1) {
                        if (((Integer) params[2] == TYPE_BOOK_FIRST || (Integer) params[2] == TYPE_BOOK_SECOND)
                                && (Integer) params[3] == 1)
                            payBalance();
                    } else {
                        if (((Integer) params[2] == TYPE_BOOK_FIRST || (Integer) params[2] == TYPE_BOOK_SECOND)
                                && (Integer) params[3] == 2)
                            sendDelivery();
                    }
                    break;
            }
        }
    };
}
