/*
 * Loads the user's shopping cart from the server, reshapes it into one row per style, and shows it
 * in an expandable list whose groups are all expanded and cannot be collapsed. The
 * ShoppingCartAdapter owns selection and reports the running total back through updatePrice, which
 * caches it for the pay button. Paying first checks the adapter's rules, then hands the total and
 * the adapter's submit JSON to SubmitOrderActivity. When that screen broadcasts
 * ACTION_CART_DATA_CHANGED the cart is fetched again and the totals reset.
 */
package com.ixnotia.mobile.ui.shoppingcart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.shoppingcart.listener.PriceListener;
import com.ixnotia.mobile.ui.shoppingcart.adapter.ShoppingCartAdapter;
import com.ixnotia.mobile.ui.shoppingcart.model.ShoppingCartGoodsDetailModel;
import com.ixnotia.mobile.ui.shoppingcart.model.ShoppingCartGoodsModel;
import com.ixnotia.mobile.ui.shoppingcart.model.ShoppingCartGoodsSingleStyleModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购物车
 */
public class ShoppingCartActivity extends BaseAQActivity implements PriceListener {
    private LoadingDialog progressDialog;
    private ExpandableListView listView;
    private LinearLayout linearLayout;
    private TextView totalPriceView;
    private TextView totalCountView;
    private Button payButton;//支付按钮
    private ShoppingCartAdapter cartAdapter;
    private ArrayList<ShoppingCartGoodsModel> goodsList = new ArrayList<>();//获取的购物车数据
    private View contentView;
    /**
     * Null until the adapter first calls updatePrice; forwarded as a boxed Double extra when
     * paying.
     */
    private Double totalPrice;//购物车合计的数值
    private TextView noDataView;
    private int sharePageProducer = 0;
    private int shareOne = 0;
    private int sharePageId = 0;


    @Override
    protected void initViews() {
        super.initViews();
        progressDialog = new LoadingDialog(this);
        if (getIntent() != null) {
            // Each share value defaults to 0 when its extra is absent.
            sharePageProducer = getIntent().getIntExtra("extra_sharepageproducer", 0);
            shareOne = getIntent().getIntExtra("extra_shareone", 0);
            sharePageId = getIntent().getIntExtra("extra_sharepageid", 0);
        }

        totalPriceView = (TextView) findViewById(R.id.tv_goods_totle_price);
        totalCountView = (TextView) findViewById(R.id.tv_goods_totle_count);
        payButton = (Button) findViewById(R.id.btn_goto_pay);
        noDataView = (TextView) findViewById(R.id.tv_no_data);
        /**
         * 支付按钮
         */
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cartAdapter stays null until the first cart response arrives, so a tap before
                // then shows the toast.
                if (cartAdapter != null && cartAdapter.hasAnyGoodsSelected()) {
                    // canSubmitOrder shows its own dialog when it fails, so nothing more is shown
                    // here.
                    if (canSubmitOrder()) {
                        Intent intent = new Intent(ShoppingCartActivity.this, SubmitOrderActivity.class);
                        // These keys match SubmitOrderActivity's EXTRA_TOTAL_PRICE_KEY and
                        // EXTRA_DATA_KEY; a non-empty extra_data makes that screen request
                        // settlement data.
                        intent.putExtra("extra_totle_price", totalPrice);
                        intent.putExtra("extra_data", cartAdapter.buildSubmitJson());
                        ShoppingCartActivity.this.startActivity(intent);
                    }
                } else {
                    ToastUtils.show(ShoppingCartActivity.this, "请选择需要支付的商品");
                }
            }
        });

        contentView = findViewById(R.id.ll_content);
        listView = (ExpandableListView) findViewById(R.id.listView);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so groups expanded after loading stay open.
                return true;
            }
        });
        // SubmitOrderActivity sends this action after an order goes to payment;
        // onBroadcastReceived then reloads the cart.
        registerAction(SubmitOrderActivity.ACTION_CART_DATA_CHANGED);//购物车商品数据发生变化
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // No request model is supplied; the cart is fetched by initShoppingCardData from
        // initData3.
        return null;
    }

    @Override
    protected Object getProgressView() {
        return progressDialog;
    }

    /**
     * 铺货订单不能和其他类型的订单合并提交，进货订单须满足采购标准
     */
    private boolean canSubmitOrder() {
        // Rules are checked in order and each failure shows a dialog and returns at once, so only
        // the first broken rule is reported.
        if (cartAdapter.hasBothTypesSelected()) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("铺货订单不能和其他类型的订单合并结算，请单独结算")
                    .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
            return false;
        }
        //检查购物车中的是否都未达到进货标准
        if (!cartAdapter.canSubmitFirstOrders()) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("您的进货订单不满足落地店的采购标准，请补货后再提交订单！")
                    .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
            return false;
        }

        return true;
    }

    @Override
    protected void initData3() {
        super.initData3();
        initShoppingCardData();
    }

    private void initShoppingCardData() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        request(new AQUtil.RequestModel(ApiUrls.SHOPPING_CART_LIST, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // handleCartData must run first because it replaces the goodsList reference the
                // new adapter is built on.
                handleCartData(response.getResult());
                // Each load builds a new adapter instead of updating the old one, so any selection
                // held by the previous adapter is dropped.
                cartAdapter = new ShoppingCartAdapter(ShoppingCartActivity.this, goodsList, contentView);
                listView.setAdapter(cartAdapter);
                for (int i = 0; i < cartAdapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
                cartAdapter.notifyDataSetChanged();
            }

            // Errors are ignored: the list keeps whatever it showed before.
            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_shopping_cart, container, false);
    }

    @Override
    public void updatePrice(Double totalPrice, String totalCount, boolean isFlash) {
        this.totalPrice = totalPrice;
        // Two decimals, e.g. 12.5 becomes "12.50".
        totalPriceView.setText(String.format("%.2f", totalPrice));
        totalCountView.setText(totalCount);
    }

    /**
     * Parses the cart JSON array and rewrites each goods model in place. A null or empty result
     * shows the no-data view and continues with an empty list, so the loop below runs zero times.
     */
    public void handleCartData(String json) {
        goodsList = (ArrayList<ShoppingCartGoodsModel>) JSON.parseArray(json, ShoppingCartGoodsModel.class);
        if (goodsList == null || goodsList.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            goodsList = new ArrayList<>();
        }
        // Flattening: a detail whose style list holds 3 entries with proNum 2 and wholesalePrice
        // 10 yields 3 single-style rows, each carrying proNum 2 and price 10. After the loop
        // shoppingCarList is set to null, so only singleShoppingCarList remains for the adapter.
        for (ShoppingCartGoodsModel goodsModel : goodsList) {
            goodsModel.singleShoppingCarList = new ArrayList<>();
            for (ShoppingCartGoodsDetailModel detailModel : goodsModel.shoppingCarList) {
                for (int i = 0; i < detailModel.style.size(); i++) {
                    ShoppingCartGoodsSingleStyleModel singleStyleModel = new ShoppingCartGoodsSingleStyleModel();
                    singleStyleModel.singleStyle = detailModel.style.get(i);
                    singleStyleModel.proNum = detailModel.proNum;
                    singleStyleModel.wholesalePrice = detailModel.wholesalePrice;
                    goodsModel.singleShoppingCarList.add(singleStyleModel);
                }
            }
            goodsModel.shoppingCarList = null;
        }
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        // The displayed totals are zeroed right away, while the new cart request is still in
        // flight.
        if (intent.getAction().equals(SubmitOrderActivity.ACTION_CART_DATA_CHANGED)) {
            initShoppingCardData();
            totalCountView.setText("0");
            totalPriceView.setText("0.00");
        }
    }
}
