/*
 * Shows one order in a fragment hosted by OrderDetailActivity and offers the actions that can be
 * taken on it. onCreate parses the order from a JSON argument into orderDetail before any view
 * exists, and initFindView then fills the order number, time, products, prices, remark and
 * receiver from that model. Subclasses can replace the default body with getHeaderView, add
 * buttons through getFooterView and createOperateButton, and handle taps in onClick. Each action
 * either opens another activity for a result or posts a request after a confirmation dialog. On
 * success, or on RESULT_OK from the delivery, price or payment screens, refreshOrder asks the host
 * activity to reload the order.
 */
package com.ixnotia.mobile.ui.order.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.NameFilter;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.adapter.OrderProductAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQFragment;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.GoodsOrderDetail;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.WalletActivity;
import com.ixnotia.mobile.ui.order.ChangeOrderPriceActivity;
import com.ixnotia.mobile.ui.order.OrderDetailActivity;
import com.ixnotia.mobile.ui.order.SendDeliveryActivity;
import com.ixnotia.mobile.ui.order.drawback.SupplyDrawbackActivity;
import com.ixnotia.mobile.ui.order.model.OperateEnum;
import com.ixnotia.mobile.ui.order.model.OrderListDetailModel;
import com.ixnotia.mobile.ui.store.GoodsDetailActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/*
 * 订单的详情
 */
public class OrderDetailFragment extends BaseAQFragment implements View.OnClickListener {

    /**
     * Argument key for the order, passed as a JSON string and parsed with fastjson into
     * OrderListDetailModel.
     */
    public static final String ARG_ORDER_DETAIL_DATA = "order_detail_data_string";
    public static final int REQUEST_NONE = 0x000;
    /**
     * Request codes for startActivityForResult are offsets from REQUEST_NONE; for example,
     * REQUEST_PAY is 0 + 3 = 3. onActivityResult reloads the order only for the send-delivery,
     * change-price and pay codes.
     */
    public static int REQUEST_SEND_DELIVERY = REQUEST_NONE + 0x001;
    public static int REQUEST_CHANGE_PRICE = REQUEST_NONE + 0x002;
    public static int REQUEST_PAY = REQUEST_NONE + 0x003;
    public static int REQUEST_DRAWBACK = REQUEST_NONE + 0x004;


    /**
     * Filled from the "supplierOrderId" argument in onCreate when that key is present.
     */
    private String supplierOrderId;
    /**
     * Maps an order type code to the label shown before the order number. It is filled in
     * initFindView, so it stays empty until the view is built.
     */
    public Map<Integer,String> orderTypeNames=new HashMap<Integer,String>();

    /**
     * The order being shown. It is parsed in onCreate and read by almost every method. It stays
     * null when the argument is missing, which is why the action methods check it first.
     */
    protected OrderListDetailModel orderDetail;
    protected LinearLayout contentLayout;
    protected LinearLayout otherContentLayout;
    protected LinearLayout operateLayout;
    protected LoadingDialog loadingDialog;

    /**
     * Kept from getContentView so that createOperateButton and createMessageButton can inflate
     * later. Those methods must only be called after the view has been created.
     */
    protected LayoutInflater inflater;
    /**
     * orderColors and orderStyleStates are both indexed by orderDetail.state, so each resource
     * array needs an entry for every state value the server can send.
     */
    public int[] orderColors;
    public String[] orderStyleStates;
    /**
     * Taken from the "isSell" argument and passed on unchanged as "extra_issell" to the drawback
     * screen. It is 0 when the argument is absent.
     */
    private int sellMode;

    @Override
    protected AQUtil.RequestModel getPageRequest() {
        // Returns null because this page gets its order from the fragment arguments.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be set before onCreate runs, since containsKey is called on them
        // without a null check.
        Bundle bundle = getArguments();
        if (bundle.containsKey(ARG_ORDER_DETAIL_DATA)) {
            orderDetail = JSON.parseObject(bundle.getString(ARG_ORDER_DETAIL_DATA), OrderListDetailModel.class);
        }
        if (bundle.containsKey("isSell")) {
            sellMode = bundle.getInt("isSell");
        }
        if (bundle.containsKey("supplierOrderId")) {
            supplierOrderId = bundle.getString("supplierOrderId");
        }

        // Runs after the argument fields are set but before any view exists, so an override may
        // read orderDetail but must not touch views.
        onDataLoaded();
    }

    protected  void onDataLoaded(){

    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        this.inflater = inflater;
        // attachToRoot is false, so the caller attaches the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_base_order_detail, container, false);
        return view;
    }


    @Override
    protected void initFindView(View root) {
        // Runs after getContentView has stored the inflater, and reads orderDetail throughout, so
        // the order argument must have been present.
        super.initFindView(root);
        contentLayout = (LinearLayout) root.findViewById(R.id.ll_content);
        otherContentLayout =(LinearLayout) root.findViewById(R.id.ll_other_content);
        loadingDialog = new LoadingDialog(getActivity());
        // The loading dialog cannot be dismissed by tapping outside it.
        loadingDialog.setCanceledOnTouchOutside(false);
        operateLayout = (LinearLayout) root.findViewById(R.id.ll_operate_view);
        orderTypeNames.put(8,"零售订单");
        orderTypeNames.put(9,"批发订单");
        orderTypeNames.put(12,"预定订单");
        orderTypeNames.put(13,"铺货订单");
        orderTypeNames.put(14,"进货订单");
        orderTypeNames.put(27,"代理订单");
        orderTypeNames.put(28,"兑换订单");
        orderColors = getResources().getIntArray(R.array.order_color);
        orderStyleStates = getResources().getStringArray(R.array.order_style_state);

        // The default prefix is used when the type has no mapped label or maps to an empty string.
        // For example, type 9 gives "批发订单" followed by the id, while an unmapped type such as 5
        // gives "订单号：" followed by the id.
        String orderTypeName="订单号：";
        if(orderTypeNames.get(orderDetail.orderType) !=null && !orderTypeNames.get(orderDetail.orderType).equals(""))
        {
            orderTypeName=orderTypeNames.get(orderDetail.orderType);
        }
       TextView tvOrderId=((TextView) root.findViewById(R.id.tv_order_id));
        tvOrderId.setText(orderTypeName + orderDetail.supplierOrderId);

        // The server time is read in yyyy-MM-dd'T'HH:mm:ss form and shown as yyyy-MM-dd HH:mm,
        // dropping the seconds. A null or unparsable time is caught here, and the time view keeps
        // its layout text.
        try {
            SimpleDateFormat sd1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat sd2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            final Date utiDate = sd1.parse(orderDetail.orderTime);
            TextView tvOrderTime = ((TextView) root.findViewById(R.id.tv_order_time));
            tvOrderTime.setText(sd2.format(utiDate));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A subclass header replaces the whole default body, which hides contentLayout.
        // getHeaderView is called twice here, once for the check and once for the view that gets
        // added.
        if (getHeaderView() !=null)
        {
            contentLayout.setVisibility(View.GONE);
            otherContentLayout.setVisibility(View.VISIBLE);
            otherContentLayout.addView(getHeaderView());
        }
        else{
            // Default body. It uses orderDetail.state directly as an index into the state text and
            // colour arrays.
            otherContentLayout.setVisibility(View.GONE);
            ((TextView) root.findViewById(R.id.tv_order_wei_name)).setText(orderDetail.weiName);
            ((TextView) root.findViewById(R.id.tv_order_style)).setText(orderStyleStates[orderDetail.state]);
            ((TextView) root.findViewById(R.id.tv_order_style)).setTextColor(orderColors[orderDetail.state]);


            ListView lvContent = ((ListView) root.findViewById(R.id.lv_content));
            // The adapter receives the whole order and builds its rows from it.
            lvContent.setAdapter(new OrderProductAdapter(orderDetail, getActivity()));
            ((ListView) root.findViewById(R.id.lv_content)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position is used directly as an index into productList, so
                    // adapter rows must match productList order. A null list, an empty list or a
                    // null entry does nothing.
                    if(orderDetail.productList !=null && orderDetail.productList.size()>0)
                    {
                        GoodsOrderDetail goodsOrderDetail = orderDetail.productList.get(position);
                        if (goodsOrderDetail != null) {
                            Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                            // The product id and its store id are what GoodsDetailActivity
                            // receives for the tapped row.
                            intent.putExtra("extra_proid", goodsOrderDetail.getProductId());
                            intent.putExtra("extra_pro_weino", goodsOrderDetail.getStoreIdForProduct());
                            getActivity().startActivity(intent);
                        }
                    }
                }
            });
            ((TextView) root.findViewById(R.id.tv_need_pay)).setText("¥" + String.format("%.2f", orderDetail.totalPrice));
            ((TextView) root.findViewById(R.id.tv_total_price_)).setText(getActivity().getResources().getString(R.string.txt_total_include_postage));

            // When state is 0 both discount rows are hidden. For any other state, each row is
            // shown only when its amount is above zero, and the raw number is printed after "-￥".
            if(orderDetail.state ==0)
            {
                root.findViewById(R.id.rl_cash_coupon).setVisibility(View.GONE);
                root.findViewById(R.id.rl_ixnotia_coin).setVisibility(View.GONE);
            }
            else{
                if (orderDetail.cashCoupon > 0) {
                    ((TextView) root.findViewById(R.id.tv_cash_coupon)).setText("-￥" + orderDetail.cashCoupon);
                } else {
                    root.findViewById(R.id.rl_cash_coupon).setVisibility(View.GONE);
                }

                if (orderDetail.ixnotiaCoin > 0) {
                    ((TextView) root.findViewById(R.id.tv_ixnotia_coin)).setText("-￥" + orderDetail.ixnotiaCoin);
                } else {
                    root.findViewById(R.id.rl_ixnotia_coin).setVisibility(View.GONE);
                }
            }

            // Zero postage shows "包邮". Any other value is formatted to two decimals, so 12.5 shows
            // as "12.50".
            if (orderDetail.postage != 0) {
                ((TextView) root.findViewById(R.id.tv_delivery_price)).setText("" + String.format("%.2f", orderDetail.postage));
            } else {
                ((TextView) root.findViewById(R.id.tv_delivery_price)).setText("包邮");
            }
        }

        // The footer goes into the operate area whether or not a header replaced the default body.
        if(getFooterView() !=null)
        {
            operateLayout.addView(getFooterView());
        }


        // The remark row is hidden when the message is null or an empty string.
        if (orderDetail.message != null && !orderDetail.message.equals("")) {
            ((TextView) root.findViewById(R.id.txt_ps_info)).setText(orderDetail.message);
        } else {
            root.findViewById(R.id.ll_ps_info).setVisibility(View.GONE);
        }
        // Subclasses override isPersonInfoHidden to hide the receiver's name, phone and address
        // block.
        if(isPersonInfoHidden())
        {
            root.findViewById(R.id.ll_person_info).setVisibility(View.GONE);
        }
        else {
            ((TextView) root.findViewById(R.id.tv_person_info_name)).setText(orderDetail.receiverName);
            ((TextView) root.findViewById(R.id.tv_person_info_phone_number)).setText(orderDetail.mobilePhone);
            ((TextView) root.findViewById(R.id.tv_person_info_address)).setText(orderDetail.address);
        }
    }


    /**
     * Hook for subclasses; the base returns false.
     */
    protected boolean isSellerView(){
        return  false;
    }


    protected boolean isPersonInfoHidden(){
        return false;
    }


    /**
     * Builds one action button. Its colours and label come from the enum, and the enum is stored
     * as the tag under key R.id.cv_btn with this fragment as the click listener, so an onClick
     * override reads that tag to know which operation was tapped. It is inflated without a parent,
     * so the container that adds it decides its layout.
     */
    protected View createOperateButton(OperateEnum operateEnum) {

        View view = inflater.inflate(R.layout.order_detail_operate_button, null);
        CardView cvBtn = (CardView) view.findViewById(R.id.cv_btn);
        cvBtn.setCardBackgroundColor(getResources().getColor(operateEnum.getBgColor()));
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(operateEnum.getValue());
        tvTitle.setTextColor(getResources().getColor(operateEnum.getTxtColor()));
        cvBtn.setOnClickListener(this);
        cvBtn.setTag(R.id.cv_btn, operateEnum);
        return view;
    }

    /**
     * Builds a text-only button showing the message. It has no click listener.
     */
    protected View createMessageButton(String message) {
        View view = inflater.inflate(R.layout.order_detail_message_button, null);
        ((TextView) view.findViewById(R.id.tv_message)).setText(message);
        return view;
    }

    /**
     * Empty by default; subclasses read the OperateEnum tag set in createOperateButton.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * Casts the host to OrderDetailActivity, so the fragment must only be hosted there or a
     * ClassCastException is thrown.
     */
    protected void setActivityLoading(boolean isLoading) {
        ((OrderDetailActivity) getActivity()).setChanged(isLoading);
    }

    /**
     * Reloading goes through the host activity; this fragment does not redraw its own views.
     */
    public void refreshOrder() {
        ((OrderDetailActivity) getActivity()).reloadOrderDetail();
    }

    /**
     * Returning a view here replaces the default order body in initFindView.
     */
    public View getHeaderView(){
        return null;
    }

    /**
     * Returning a view here adds it to the operate area in initFindView.
     */
    public  View getFooterView(){
        return  null;
    }








    /*取消退款*/
    public void cancelRefund() {
        // Posts a "cancelrefund" request for the order's backOrder id together with the session
        // ticket. On success it shows a toast and reloads the order; onError does nothing, so the
        // page stays as it is.
        if (orderDetail != null) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("tiket", AppContext.getInstance().getTicket());
            params.put("type", "cancelrefund");
            params.put("backOrder", orderDetail.backOrder);
            loadingDialog.setMessage("正在取消申请退款");
            AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.REFUND_OPERATE, params);
            request(requestModel, new AQUtil.ResponseCallback() {
                @Override
                public void onSuccess(CallResponse result) {
                    Toast.makeText(getActivity(), "取消申请退款成功", Toast.LENGTH_SHORT).show();
                    //取消申请退款成功，刷新订单
                    refreshOrder();
                }

                @Override
                public void onError(int errCode, String errMsg) {

                }
            });

        }
    }


    /*
    * 拒绝订单*/
    public void rejectOrder() {

        // Action 2 means reject. showConfirmDialog treats every value other than 1 as a rejection.
        showConfirmDialog(2);

    }
    /*
   * 显示是否同意拒绝弹窗*/
    public void showConfirmDialog(final int action) {
        // Nothing is shown when no order is loaded. The built dialog is stored in the shared
        // dialog field.
        if (orderDetail != null) {
            dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("")
                    .setPositiveButton(getResources().getString(R.string.txt_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirm and reject paths both first copy each product price into
                            // priceList at the same index. They then copy the booking fields out
                            // of bookAssistContent onto the order itself, so bookAssistContent
                            // must be non-null and priceList at least as long as productList.
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("tiket", AppContext.getInstance().getTicket());
                            for(int i=0;i<orderDetail.productList.size();i++)
                            {
                                orderDetail.priceList.get(i).price=orderDetail.productList.get(i).price;
                            }
                            orderDetail.amount=orderDetail.bookAssistContent.amount;
                            orderDetail.bookPayType=orderDetail.bookAssistContent.bookPayType;
                            orderDetail.percent=orderDetail.bookAssistContent.percent;
                            // A null or empty percent becomes "0" before any validation.
                            if(orderDetail.percent == null ||orderDetail.percent.equals("")){
                                orderDetail.percent="0";
                            }
                            orderDetail.tailPayType=orderDetail.bookAssistContent.tailPayType;
                            // Only a confirmation is validated; a rejection sends the model as it
                            // stands.
                            if(action ==1)
                            {
                                try
                                {
                                    // For bookPayType 1 the percent must lie strictly between 0
                                    // and 100. For example, "30" passes while "0" and "100" are
                                    // refused. A non-numeric percent throws inside parseDouble and
                                    // reaches the catch below.
                                    if (orderDetail.bookPayType == 1) {
                                        if (Double.parseDouble(orderDetail.percent) >= 100 || Double.parseDouble(orderDetail.percent) <= 0) {
                                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.txt_please_input_correct_percent), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    // For bookPayType 2 the deposit must lie strictly between 0
                                    // and the total. With a total of 200, an amount of 50 passes
                                    // while 200 is refused.
                                    if (orderDetail.bookPayType == 2) {
                                        if (orderDetail.amount >= orderDetail.totalPrice || orderDetail.amount <= 0) {
                                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.txt_please_input_correct_amount), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }

                                    // A total below 1, such as 0.5, is refused.
                                    if(orderDetail.totalPrice <1){
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.txt_total_price_error), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // A confirmation needs a planned send time.
                                    if (orderDetail.preSendTime == null) {
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.txt_please_input_send_time), Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    if(orderDetail.totalPrice < 0)
                                    {
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.txt_please_input_correct_total_price), Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                }
                                catch (Exception ex){
                                    // Any exception during validation shows a generic message, and
                                    // nothing is sent.
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.txt_please_input_correct), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            // Renames three properties to the server's names during serialization:
                            // message becomes remark, postage becomes postfee, and totalPrice
                            // becomes totalAmout.
                            NameFilter nameFilter = new NameFilter() {
                                @Override
                                public String process(Object o, String name, Object o2) {
                                    if ("message".equals(name)) {
                                        name = "remark";
                                    } else if ("postage".equals(name)) {
                                        name = "postfee";
                                    } else if ("totalPrice".equals(name)) {
                                        name = "totalAmout";
                                    }
                                    return name;
                                }
                            };

                            // Leaves the listed display-only properties out of the request JSON.
                            // Every other property of the model is written.
                            PropertyFilter filter = new PropertyFilter() {
                                @Override
                                public boolean apply(Object o, String name, Object o2) {
                                    if ("address".equals(name) || "bookAssistContent".equals(name)|| "mobilePhone".equals(name) || "orderTime".equals(name) || "productList".equals(name) || "receiverName".equals(name)
                                            || "weiName".equals(name) || "isSell".equals(name)|| "orderType".equals(name)|| "linkImg".equals(name)|| "linkName".equals(name) || "linkWeiID".equals(name)) {
                                        return false;
                                    }
                                    return true;
                                }
                            };

                            // The action is written onto the model itself, so it appears in the
                            // serialized JSON and stays set on orderDetail afterwards.
                            if(action ==1) {
                                 orderDetail.action="confirm";
                            }
                            else{
                                orderDetail.action="reject";
                            }


                            // The filters are attached only to this serializer, so other JSON
                            // calls on the model, such as changePrice, are unaffected. The
                            // resulting JSON is sent as "param".
                            JSONSerializer outSerializer = new JSONSerializer();
                            outSerializer.getPropertyFilters().add(filter);
                            outSerializer.getNameFilters().add(nameFilter);
                            outSerializer.write(orderDetail);
                            params.put("param", outSerializer.toString());
                            AQUtil.RequestModel requestModel = new AQUtil.RequestModel(ApiUrls.CONFIRM_ORDER, params);
                            // Both outcomes show a toast that depends on the action, but only
                            // success reloads the order.
                            request(requestModel, new AQUtil.ResponseCallback() {
                                @Override
                                public void onSuccess(CallResponse result) {
                                    if(action ==1) {
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.txt_sure_order_success), Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.txt_reject_order_success), Toast.LENGTH_SHORT).show();
                                    }
                                    refreshOrder();
                                }

                                @Override
                                public void onError(int errCode, String errMsg) {
                                    if(action ==1) {
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.txt_sure_order_fail), Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.txt_reject_order_fail), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            // The message is set after create(), choosing the confirm text from resources or the
            // fixed rejection text.
            if (action == 1) {
                dialog.setMessage(getResources().getString(R.string.txt_sure_order_));
            } else {
                dialog.setMessage("您确定拒绝订单？");
            }

            dialog.show();
        }
    }

    /**
     * Hands the receiver details and order id to the delivery screen. A RESULT_OK return reloads
     * the order.
     */
    public void sendDelivery() {
        if (orderDetail != null) {
            Intent intent = new Intent(getActivity(), SendDeliveryActivity.class);
            intent.putExtra("receiverName", orderDetail.receiverName);
            intent.putExtra("mobilePhone", orderDetail.mobilePhone);
            intent.putExtra("address", orderDetail.address);
            intent.putExtra("supplierOrderId", orderDetail.supplierOrderId);
            startActivityForResult(intent, REQUEST_SEND_DELIVERY);
        }
    }

    public void changePrice() {
        if (orderDetail != null) {
            Intent intent = new Intent(getActivity(), ChangeOrderPriceActivity.class);
            // Sends the whole model as unfiltered JSON under "data", unlike the filtered payload
            // built in showConfirmDialog.
            intent.putExtra("data", JSON.toJSONString(orderDetail));
            startActivityForResult(intent, REQUEST_CHANGE_PRICE);
        }
    }

    public void confirmReceipt(int operate, int index, int otherIndex) {
        // Posts to the receipt endpoint with the order id under "supplierOrderId", after the user
        // confirms.
        showActionDialog(ApiUrls.CONFIRM_RECEIPT, getResources().getString(R.string.txt_sure_for_receive), getActivity().getResources().getString(R.string.txt_receive_success), getActivity().getResources().getString(R.string.txt_receive_fail), "supplierOrderId");
    }


    /**
     * Pays the whole order using payOrderID and totalPrice, with the full-payment hint.
     */
    public void payAll() {
        if (orderDetail != null) {
            Intent intent = new Intent(getActivity(), PayActivity.class);
            intent.putExtra("order_code", orderDetail.payOrderID);
            intent.putExtra("total_price", orderDetail.totalPrice);
            intent.putExtra("order_hint",getResources().getString(R.string.txt_pay_all));
            startActivityForResult(intent, REQUEST_PAY);
        }
    }

    /**
     * Pays the deposit with the booking's hOrder and amount, so bookAssistContent must be
     * non-null.
     */
    public void payFrontMoney() {
        if (orderDetail != null) {
            Intent intent = new Intent(getActivity(), PayActivity.class);
            intent.putExtra("order_code", orderDetail.bookAssistContent.hOrder);
            intent.putExtra("total_price", orderDetail.bookAssistContent.amount);
            intent.putExtra("order_hint", getResources().getString(R.string.txt_pay_front_money));
            startActivityForResult(intent, REQUEST_PAY);
        }
    }

    /**
     * Pays the balance with the booking's tOrder and balancepayment, and passes no hint.
     */
    public void payBalance() {
        if (orderDetail != null) {
            Intent intent = new Intent(getActivity(), PayActivity.class);
            intent.putExtra("order_code", orderDetail.bookAssistContent.tOrder);
            intent.putExtra("total_price", orderDetail.bookAssistContent.balancepayment);
            startActivityForResult(intent, REQUEST_PAY);
        }
    }

    /**
     * Same order code and total as payAll, but without a hint. Every pay method uses REQUEST_PAY,
     * so any of them triggers a reload on RESULT_OK.
     */
    public void payOrder() {
        if (orderDetail != null) {
            Intent intent = new Intent(getActivity(), PayActivity.class);
            intent.putExtra("order_code", orderDetail.payOrderID);
            intent.putExtra("total_price", orderDetail.totalPrice);
            startActivityForResult(intent, REQUEST_PAY);
        }
    }

    public void cancelOrder() {
        // Posts to the cancel endpoint with the order id under "supplierOrderId", after the user
        // confirms.
        showActionDialog(ApiUrls.CANCEL_ORDER, getResources().getString(R.string.txt_sure_for_cancel),
                getActivity().getResources().getString(R.string.txt_cancel_success),
                getActivity().getResources().getString(R.string.txt_cancel_order_fail), "supplierOrderId");
    }

    /**
     * Opens the drawback screen with the order state, the sell mode and the order id.
     */
    public void startDrawback() {
        if (orderDetail != null) {
            Intent intent = new Intent(getActivity(), SupplyDrawbackActivity.class);
            intent.putExtra("extra_type", orderDetail.state);
            intent.putExtra("extra_issell", sellMode);
            intent.putExtra("extra_supply_order_id", orderDetail.supplierOrderId);
            startActivityForResult(intent, REQUEST_DRAWBACK);
        }
    }

    public void openWallet() {
        // Opens the wallet without expecting a result.
        startActivity(new Intent(getActivity(), WalletActivity.class));
    }


    public void viewLogistics() {
        if (orderDetail != null) {
            // Every "{orderno}" in the configured URL is replaced by the order id. The braces are
            // escaped because replaceAll takes a regular expression and { has meaning there.
            String clearUrl = UrlConfig.getUrl(getActivity(), "OKWWAPURL_ORDERLOGISTICS").replaceAll("\\{orderno\\}", orderDetail.supplierOrderId);
            Intent intent = new Intent(getActivity(), WebExActivity.class);
            intent.putExtra("change_href",true);
            intent.putExtra("url", clearUrl);
            startActivity(intent);
        }
    }

    /*
    * 确认尾款支付*/
    public void confirmTailPayment() {
        // Uses the same confirm-then-post flow as the other order actions, but with fixed Chinese
        // prompt and result texts.
        showActionDialog(ApiUrls.CONFIRM_TAIL_PAYMENT, "确定采购商已支付尾款?", "确认成功", "确认失败", "supplierOrderId");
    }


    /**
     * Shared confirm-then-post flow for confirmReceipt, cancelOrder and confirmTailPayment.
     * requestUrl picks the endpoint and keyString names the parameter that carries the order id.
     * On success it shows successHint and reloads the order; on failure it shows failHint only.
     */
    public void showActionDialog(final String requestUrl, String actionHint, final String successHint, final String failHint, final String keyString) {

        dialog = new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setMessage(actionHint)
                .setPositiveButton(getResources().getString(R.string.txt_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("tiket", AppContext.getInstance().getTicket());
                        // The order id is read into params here. After a successful request the
                        // field holds a fresh empty model until the activity reloads the order.
                        params.put(keyString, orderDetail.supplierOrderId + "");
                        AQUtil.RequestModel requestModel = new AQUtil.RequestModel(requestUrl, params);
                        request(requestModel, new AQUtil.ResponseCallback() {
                            @Override
                            public void onSuccess(CallResponse result) {
                                orderDetail = new OrderListDetailModel();
                                Toast.makeText(getActivity(), successHint, Toast.LENGTH_SHORT).show();
                                refreshOrder();
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                Toast.makeText(getActivity(), failHint, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                })
                .setNegativeButton(getResources().getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        dialog.show();
    }

    /**
     * Returns the dialog built most recently by showConfirmDialog or showActionDialog, or null if
     * neither has run.
     */
    @Override
    protected Object getPosition() {
        return dialog;
    }

    /**
     * Shared by both dialog builders; each call replaces the previous dialog.
     */
    private AlertDialog dialog;

    /**
     * The delivery, price and pay codes reload the order only on RESULT_OK. Every path, including
     * other codes and cancelled results, reaches super exactly once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == REQUEST_SEND_DELIVERY && resultCode == getActivity().RESULT_OK){
            refreshOrder();
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if(requestCode == REQUEST_CHANGE_PRICE && resultCode == getActivity().RESULT_OK){
            refreshOrder();
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Unlike the two branches above, this one falls through to the single super call below.
        if(requestCode == REQUEST_PAY && resultCode == getActivity().RESULT_OK){
            refreshOrder();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
