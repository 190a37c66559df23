/*
 * Builds an order confirmation screen from cart items passed in as JSON, lets the user choose a
 * delivery address and one postage option per shop, and submits the order. loadData parses the
 * items and calls loadUserAddress. That method either fetches the user's saved addresses when a
 * ticket exists or reads a tourist address from CartStore. applyAddress then stores the address,
 * and showAddress requests freight options for it. The freight reply fills freightItems, which
 * headerAdapter draws as one row per shop with that shop's goods and radio buttons, and
 * refreshTotals recomputes the prices whenever an option is chosen. The submit button posts the
 * choices to a logged-in or a tourist endpoint; on success it removes the items from the local
 * cart and opens OrderCompleteActivity.
 */
package com.ixnotia.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.BaseListAdapter;
import com.ixnotia.mobile.adapter.BaseListAdapter.BaseViewHolder;
import com.ixnotia.mobile.cart.CartCountManager;
import com.ixnotia.mobile.cart.CartStore;
import com.ixnotia.mobile.helper.LoginHelper;
import com.ixnotia.mobile.model.AddressResult;
import com.ixnotia.mobile.model.KeyValue;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.MsgCartPostAge;
import com.ixnotia.mobile.model.PostGoodsItem;
import com.ixnotia.mobile.model.PurchasedItem;
import com.ixnotia.mobile.model.TouristAddress;
import com.ixnotia.mobile.util.DisplayUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpStatus;

public class ShoppingOrderActivity extends BaseActivity implements
        OnClickListener, OnItemClickListener {
    public final static String WEISHOP_NAME = "weishop";

    /**
     * Intent extra key whose value is the JSON array of PurchasedItem objects that loadData parses
     * into orderItems.
     */
    public final static String SHOPPING_CART_EXTRA = "ShoppingCartActivity";
    /**
     * Broadcast action sent after the server accepts an order, on both the logged-in and the
     * tourist path.
     */
    public static final String ACTION_GOODS_ORDERED = "com.ixnotia.mobile.action.GOODS_ORDERED";

    protected LayoutInflater inflater;
    protected ListView listView;
    private TextView tvAllPrice;
    private TextView tranPrice;
    private TextView tvModifyAddr;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvAddress;
    private Button btn;

    CartStore cartStore;
    OrderItemAdapter adapter;
    /**
     * Filled by loadUserAddress from the server reply and cleared before each fill.
     */
    List<AddressResult> addresses = new ArrayList<AddressResult>();
    List<PurchasedItem> items = new ArrayList<PurchasedItem>();
    /**
     * The PostGoodsItem of each order item, built once in loadData and sent as the cart parameter
     * of every freight request.
     */
    List<PostGoodsItem> itemsList = new ArrayList<PostGoodsItem>();
    /**
     * Items being ordered. loadData replaces this list with the parsed extra, so the empty initial
     * list only matters before that runs.
     */
    List<PurchasedItem> orderItems = new ArrayList<PurchasedItem>();
    /**
     * One postage entry per shop from the last freight reply. headerAdapter, refreshTotals and the
     * submit handler all read this list.
     */
    List<MsgCartPostAge> freightItems = new ArrayList<MsgCartPostAge>();

    /**
     * Address the order ships to. It stays null until loadUserAddress or the address picker
     * supplies one, and submitting is refused while it is null.
     */
    AddressResult selectedAddress;
    /**
     * Holds only the PostGoodsItem read last in the loadData loop.
     */
    private PostGoodsItem currentGoods;
    /**
     * Placeholder bitmap that AQuery shows while an uncached goods photo loads; set in bindViews.
     */
    private BitmapDrawable defaultPhoto;
    AQuery aQuery;

    /**
     * Built in loadData with the address-loading message.
     */
    private LoadingDialog addrDialog;
    /**
     * Display width in pixels, read in setupView.
     */
    int screenWidth = 0;
    /**
     * Goods subtotal (price times quantity, summed), computed by refreshTotals.
     */
    double OrderCount = 0;
    /**
     * Sum of the values of the selected postage options, computed by refreshTotals.
     */
    double freightTotal = 0d;
    /**
     * Raw JSON extra that orderItems is parsed from.
     */
    private String orderJson;

    private View headView;
    /**
     * Progress dialog that AQuery shows during the address, freight and order requests.
     */
    private LoadingDialog loadingDialog;

    /**
     * 订单列表适配器
     *
     */
    class OrderItemAdapter extends BaseListAdapter<PurchasedItem> {

        /**
         * Keeps the list it was given rather than a copy, so headerAdapter can hand each shop row
         * just that shop's goods.
         */
        private List<PurchasedItem> items;

        public OrderItemAdapter(List<PurchasedItem> items) {
            this.items = items;
        }

        @Override
        protected List<PurchasedItem> getItems() {
            return items;
        }

        @Override
        protected View newItemView(int position, ViewGroup parent) {
            // Returns null while inflater is still unset, which is the case until bindViews
            // assigns it.
            return inflater == null ? null : inflater.inflate(
                    R.layout.item_shoping_order, null);
        }

        @Override
        protected BaseViewHolder createHolder(View convertView) {
            // Looks up each child view once so that bindView can refill a recycled row without
            // further searches.
            GoodsViewHolder holder = new GoodsViewHolder();
            holder.photoView = (ImageView) convertView
                    .findViewById(R.id.iv_goods_Photo);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_goods_Name);
            holder.infoView = (TextView) convertView
                    .findViewById(R.id.tv_goods_Info);
            holder.priceView = (TextView) convertView
                    .findViewById(R.id.tv_goods_Single_Price);
            holder.amountView = (TextView) convertView
                    .findViewById(R.id.tv_goods_Amount);
            return holder;
        }

        @Override
        protected void bindView(View convertView, BaseViewHolder h,
                                final PurchasedItem item) {
            GoodsViewHolder holder = (GoodsViewHolder) h;
            // Tells AQuery this row view is being reused, so lookups and image loads apply to the
            // item now bound to it.
            aQuery.recycle(convertView);
            if (item.getPhotoes().size() > 0) {
                // A bitmap already in AQuery's memory cache is shown at once. Otherwise the URL is
                // loaded with memory and file caching, no target width, ic_product as fallback,
                // defaultPhoto as preset, a fade-in, and an aspect ratio of 1.0.
                Bitmap image = aQuery.getCachedImage(item.getPhoto());
                if (image != null) {
                    aQuery.id(holder.photoView).image(image, 1.0f);
                } else {
                    aQuery.id(holder.photoView).image(item.getPhoto(), true,
                            true, 0, R.drawable.ic_product,
                            defaultPhoto.getBitmap(), AQuery.FADE_IN, 1.0f);
                }
            } else {
                // Items with no photos get the product placeholder directly, with no AQuery
                // request.
                holder.photoView.setImageResource(R.drawable.ic_product);
            }
            aQuery.id(holder.nameView).text(item.getName());
            // Unit price with two decimals after the yuan sign; for example, 12.5 shows as ￥12.50.
            aQuery.id(holder.priceView).text(
                    String.format("￥%.2f", item.getPrice()));
            aQuery.id(holder.infoView).text(item.getModelText());
            aQuery.id(holder.amountView).text(
                    String.valueOf(item.getQuantity()));
        }
    }

    /**
     * Views of one goods row, filled once by createHolder and reused by bindView.
     */
    class GoodsViewHolder extends BaseViewHolder {
        ImageView photoView;
        TextView nameView;
        TextView infoView;
        TextView priceView;
        TextView amountView;
    }

    /**
     * 刷新商品总价，运费和总价格
     *
     */
    void refreshTotals() {
        // Both sums restart at zero on each call, so the method can run after any change without
        // adding totals twice.
        freightTotal = 0;
        OrderCount = 0;
        for (PurchasedItem item : orderItems) {
            // For example, two items at 10.00 and one at 5.50 give a subtotal of 25.50.
            OrderCount += item.getPrice() * item.getQuantity();
        }

        for (MsgCartPostAge item : freightItems) {
            // A shop with no selected option adds nothing. A selected option's value is parsed as
            // a double, so a non-numeric value throws NumberFormatException.
            KeyValue selectedItem = item.getSelectedPostItem();
            if (selectedItem != null) {
                freightTotal += Double.valueOf(selectedItem.getValue());
            }
        }

        // The grand total is the subtotal plus freight, passed through DisplayUtils.roundTo with
        // 3.
        tvAllPrice.setText("￥"
                + DisplayUtils.roundTo(OrderCount + freightTotal, 3));
        tranPrice.setText(getResources().getString(
                R.string.include_mail_money)
                + DisplayUtils.roundTo(freightTotal, 3)
                + getResources().getString(R.string.money_end));
        // The freight line is hidden when the rounded freight is zero, for example when no option
        // is chosen or every chosen option costs 0.
        if (DisplayUtils.roundTo(freightTotal, 3) == 0) {
            tranPrice.setVisibility(View.GONE);
        } else {
            tranPrice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void startLoading() {
        super.startLoading();
        setViewState(5);
    }

    @Override
    protected void setupView() {
        setContentView(R.layout.activity_shopping_order);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is kept in pixels, not density-independent units.
        screenWidth = dm.widthPixels;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The cast expects the ic_product drawable to be a BitmapDrawable; its bitmap becomes the
        // preset image for goods photos.
        defaultPhoto = (BitmapDrawable) getResources().getDrawable(
                R.drawable.ic_product);
        loadingDialog = new LoadingDialog(this);
        aQuery = new AQuery(this);
        inflater = getLayoutInflater();
        // The header holds the address section and the link that changes the address.
        headView = inflater.inflate(R.layout.item_shopping_order_list_header,
                null);
        tvModifyAddr = (TextView) headView.findViewById(R.id.tv_modifyAdd);
        // Opens AddressActivity for a result under request code 6, passing the current address id
        // when one exists; onActivityResult applies the returned address.
        tvModifyAddr.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShoppingOrderActivity.this,
                        AddressActivity.class);
                if (selectedAddress != null) {
                    intent.putExtra(AddressActivity.INITIAL_ADDRESS_ID_KEY,
                            selectedAddress.getAddrID());
                }
                intent.putExtra(AddressActivity.NEED_FREIGHT_KEY, false);
                intent.putExtra(AddressActivity.FOR_RESULT_KEY, true);

                startActivityForResult(intent, 6);
            }
        });

        tvName = (TextView) headView.findViewById(R.id.tv_name);
        tvPhone = (TextView) headView.findViewById(R.id.tv_phone);
        tvAddress = (TextView) headView.findViewById(R.id.tv_address);

        tvAllPrice = (TextView) findViewById(R.id.tv_all_price);
        tranPrice = (TextView) findViewById(R.id.tran_price);
        listView = (ListView) findViewById(R.id.listView1);
        // The header is added before setAdapter, because on older Android versions adding a header
        // after an adapter is set throws.
        listView.addHeaderView(headView);
        // headerAdapter supplies one row per shop in freightItems; the goods themselves appear
        // inside those rows.
        listView.setAdapter(headerAdapter);

        btn = (Button) findViewById(R.id.btn1);
        btn.setOnClickListener(this);

        // Subscribes to the login broadcast that onBroadcastReceived handles.
        registerAction("com.ixnotia.mobile.action.Login");
    }

    @Override
    public void loadData() {
        // The device's ANDROID_ID keys the local CartStore, which is loaded here before the submit
        // callbacks delete items from it.
        String uuid = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        cartStore = new CartStore(this, uuid);
        cartStore.load();

        orderJson = getIntent().getStringExtra(SHOPPING_CART_EXTRA);
        // fastjson returns null for a null string, so the loop below needs this extra to be
        // present.
        orderItems = JSON.parseArray(orderJson, PurchasedItem.class);

        for (int i = 0; i < orderItems.size(); i++) {
            PurchasedItem orderItem = orderItems.get(i);
            currentGoods = orderItem.getPostGoodsItem();
            itemsList.add(currentGoods);
        }

        // Starts address loading; once an address is applied, freight options are fetched for it.
        loadUserAddress();

        addrDialog = new LoadingDialog(this);
        addrDialog.setMessage(getResources().getString(R.string.getAddress));
    }

    @Override
    public void onClick(View v) {
        if (v == btn) {
            // Submitting needs an address; without one, only a toast is shown.
            if (selectedAddress == null) {
                Toast.makeText(this,
                        getResources().getString(R.string.address_null),
                        Toast.LENGTH_SHORT).show();
            } else {
                int addressId = selectedAddress.getAddrID();

                // Builds one KeyValue per shop that has a chosen option: the key is the shop's
                // WeiID and the value is the option's key. Shops with no choice are left out.
                List<KeyValue> options = new ArrayList<KeyValue>();
                for (MsgCartPostAge item : freightItems) {
                    KeyValue selectedItem = item.getSelectedPostItem();
                    if (selectedItem != null) {
                        KeyValue option = new KeyValue();
                        option.setKey(item.getWeiID());
                        option.setValue(selectedItem.getKey());
                        options.add(option);
                    }
                }
                List<PostGoodsItem> goodsItems = new ArrayList<PostGoodsItem>();

                // The goods payload is the PostGoodsItem of every order item; both payloads are
                // sent as JSON strings.
                for (PurchasedItem purchasedItem : orderItems)
                    goodsItems.add(purchasedItem.getPostGoodsItem());
                Map<String, Object> requestParams = new HashMap<String, Object>();
                Log.e("Ysfskv", "Ysfskv = " + JSON.toJSONString(options));
                requestParams.put("Ysfskv", JSON.toJSONString(options));
                requestParams.put("Cart", JSON.toJSONString(goodsItems));

                // A logged-in user is sent to the v1 add endpoint with the address id, ticket and
                // user id. Otherwise the tourist branch sends the full address.
                LoginUser user = AppContext.getInstance().getLoginUser();
                if (user != null) {// 登录用户调用接口
                    int userId = user.getUserId();
                    requestParams.put("Cadderid", addressId);
                    requestParams.put("tiket", AppContext.getInstance().getTicket());
                    requestParams.put("Shopid", userId);
                    aQuery.progress(loadingDialog).ajax(
                            "http://app.shop.example/api/v1/Order/OrderMsg.aspx?op=add",
                            requestParams, String.class,
                            new AjaxCallback<String>() {

                                @Override
                                public void callback(String url,
                                                     String response, AjaxStatus status) {
                                    // Only HTTP 200 is parsed; any other status shows the
                                    // communication error toast.
                                    if (status.getCode() == HttpStatus.SC_OK) {// 正常返回
                                        try {
                                            JSONObject json = JSON
                                                    .parseObject(response);
                                            // A positive SingleSuggID means success and becomes
                                            // the order id passed to OrderCompleteActivity.
                                            // fastjson's getIntValue gives 0 for a missing field,
                                            // which counts as failure.
                                            int singleSuggID = json
                                                    .getIntValue("SingleSuggID");
                                            if (singleSuggID > 0) {// 添加成功
                                                Toast.makeText(
                                                        ShoppingOrderActivity.this,
                                                        getResources()
                                                                .getString(
                                                                        R.string.addOrder_success),
                                                        Toast.LENGTH_SHORT)
                                                        .show();

                                                // updateCount is called with -1 for each ordered
                                                // item, under the user key from
                                                // DisplayUtils.getUserKey.
                                                CartCountManager countManager = new CartCountManager(
                                                        ShoppingOrderActivity.this,
                                                        DisplayUtils
                                                                .getUserKey());

                                                for (PurchasedItem item : orderItems) {
                                                    countManager.updateCount(item, -1);
                                                }

                                                // Each ordered item is removed from the local cart
                                                // by id and model, and the cart is written once
                                                // afterwards with save.
                                                for (PurchasedItem item : orderItems) {
                                                    cartStore.deletePurchasedItem(item.getId(), item.getModel());
                                                }

                                                cartStore.save();

                                                // Other screens listening for ACTION_GOODS_ORDERED
                                                // can react to the changed cart.
                                                Intent intent = new Intent(ACTION_GOODS_ORDERED);
                                                sendBroadcast(intent);

                                                intent = new Intent(ShoppingOrderActivity.this, OrderCompleteActivity.class);
                                                intent.putExtra("OrderWeiID", singleSuggID);
                                                // Request code 7: when OrderCompleteActivity returns
                                                // RESULT_OK, this screen also finishes with
                                                // RESULT_OK.
                                                startActivityForResult(intent, 7);
                                            } else {// 添加失败
                                                Toast.makeText(
                                                        ShoppingOrderActivity.this,
                                                        getResources()
                                                                .getString(
                                                                        R.string.invalid_order),
                                                        3000).show();
                                            }
                                        } catch (Exception e) {
                                            // 解析不了Json意味着账号有可能在别处登陆
                                            Toast
                                                    .makeText(
                                                            ShoppingOrderActivity.this,
                                                            ShoppingOrderActivity.this
                                                                    .getResources()
                                                                    .getString(
                                                                            R.string.login_on_other_device_msg),
                                                            Toast.LENGTH_SHORT).show();
                                        }
                                    } else {// 调用返回错误
                                        // Any non-200 status ends here with a long toast; the cart
                                        // is left unchanged.
                                        Toast.makeText(
                                                ShoppingOrderActivity.this,
                                                getResources().getString(
                                                        R.string.httpcommerror),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                } else {// 游客调用游客接口
                    // Tourists send the whole address as JSON instead of an address id.
                    TouristAddress address = new TouristAddress().addrToTouristAddr(selectedAddress);
                    requestParams.put("addressJson", JSON.toJSONString(address));
                    // Without a shop owner, the user is sent to log in and no order is posted.
                    if (AppContext.getInstance().getShopOwner() == null) {
                        LoginHelper.login(this);
                    } else {
                        requestParams.put("shopid", AppContext.getInstance().getShopOwner().getUserId());
                        aQuery.progress(loadingDialog).ajax(
                                "http://app.shop.example/api/v2/Order/AddOrder.ashx",
                                requestParams, String.class,
                                new AjaxCallback<String>() {

                                    @Override
                                    public void callback(String url,
                                                         String result, AjaxStatus status) {
                                        // On this path, a non-200 status shows nothing.
                                        if (status.getCode() == HttpStatus.SC_OK) {
                                            // A reply containing "AddOrder error" is shown
                                            // verbatim; any other 200 reply counts as success.
                                            if (result.contains("AddOrder error")) {
                                                Toast.makeText(ShoppingOrderActivity.this, result, 3000).show();
                                            } else {
                                                Toast.makeText(
                                                        ShoppingOrderActivity.this,
                                                        getResources().getString(
                                                                R.string.addOrder_success),
                                                        Toast.LENGTH_SHORT).show();

                                                // Unlike the logged-in path, no cart count is
                                                // updated here; the items are only removed from the
                                                // local cart.
                                                for (PurchasedItem item : orderItems) {
                                                    cartStore.deletePurchasedItem(item.getId(), item.getModel());
                                                }

                                                cartStore.save();

                                                Intent intent = new Intent(ACTION_GOODS_ORDERED);
                                                sendBroadcast(intent);

                                                // The first run of digits in the reply is taken as
                                                // the order id; for example, a reply of ok:1024
                                                // yields 1024. A digit run beyond int range makes
                                                // Integer.valueOf throw.
                                                Matcher matcher = Pattern.compile("[0-9]+").matcher(result);
                                                String numericString = "";
                                                if (matcher.find()) {
                                                    numericString = matcher.group();
                                                }
                                                // With no digits in the reply, the screen finishes
                                                // with RESULT_OK instead of opening
                                                // OrderCompleteActivity.
                                                if (TextUtils.isEmpty(numericString)) {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                    return;
                                                }
                                                intent = new Intent(ShoppingOrderActivity.this, OrderCompleteActivity.class);
                                                intent.putExtra("OrderWeiID", Integer.valueOf(numericString));
                                                startActivityForResult(intent, 7);
                                            }
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        // After a login, this refreshes the login state and reloads addresses. It then calls
        // updateCount with 1 for each order item under the new user key, saves the cart and
        // broadcasts GOODS_CHANGE.
        if ("com.ixnotia.mobile.action.Login".equals(intent.getAction())) {
            refreshLoginState();
            loadUserAddress();
            CartCountManager cartCountHelper = new CartCountManager(this,
                    DisplayUtils.getUserKey());
            PurchasedItem item;
            for (int i = 0; i < orderItems.size(); i++) {
                item = orderItems.get(i);
                cartCountHelper.updateCount(item, 1);
            }
            cartStore.save();
            intent = new Intent();
            intent.setAction("com.ixnotia.mobile.action.GOODS_CHANGE");
            this.sendBroadcast(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 6 is the address picker. Its "address" extra holds AddressResult JSON, which is
        // applied as the new address and triggers a new freight request.
        if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                AddressResult address = JSON.parseObject(
                        data.getStringExtra("address"), AddressResult.class);
                applyAddress(address);
            }
        } else if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * 更新选择地址UI
     *
     */
    private void showAddress(AddressResult selectedAddress) {
        // The address line joins province, city, area and detail with no separators.
        tvName.setText(selectedAddress.getReceiverName());
        tvPhone.setText(selectedAddress.getPhone());
        tvAddress.setText(selectedAddress.getProvince()
                + selectedAddress.getCity() + selectedAddress.getArea()
                + selectedAddress.getAddrDetail());
        // A separate AQuery sends the freight request; the cart parameter carries itemsList as
        // JSON.
        AQuery aq = new AQuery(this);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cart", JSON.toJSONString(itemsList));
        // With a ticket, the address goes by id to the v1 freight endpoint. Without one, the whole
        // address goes to the v2 tourist endpoint. Both replies fill freightItems the same way.
        if (AppContext.getInstance().getTicket() != null) {
            params.put("addrid", selectedAddress.getAddrID());
            params.put("tiket", AppContext.getInstance().getTicket());
            aq.progress(loadingDialog).ajax(
                    "http://app.shop.example/api/v1/Order/OrderMsg.aspx?op=feright",
                    params, String.class, new AjaxCallback<String>() {
                        @Override
                        public void callback(String url, String json,
                                             AjaxStatus status) {
                            // Here an empty body counts as an error; the tourist branch below
                            // checks only the status.
                            if (status.getCode() == HttpStatus.SC_OK && !TextUtils.isEmpty(json)) {// 成功返回
                                try {
                                    List<MsgCartPostAge> items = JSON
                                            .parseArray(json,
                                                    MsgCartPostAge.class);

                                    // An empty list keeps the previous freight entries and shows
                                    // the not_good_op message.
                                    if (items == null || items.size() == 0) {
                                        Toast.makeText(
                                                ShoppingOrderActivity.this,
                                                getResources().getString(
                                                        R.string.not_good_op),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        // freightItems is refilled in place because headerAdapter
                                        // reads this same list; the totals are recomputed
                                        // afterwards.
                                        freightItems.clear();
                                        freightItems.addAll(items);
                                        headerAdapter.notifyDataSetChanged();
                                        refreshTotals();
                                    }
                                } catch (Exception e) {
                                    // 解析不了Json意味着账号有可能在别处登陆
                                    Toast
                                            .makeText(
                                                    ShoppingOrderActivity.this,
                                                    getResources()
                                                            .getString(
                                                                    R.string.login_on_other_device_msg),
                                                    Toast.LENGTH_SHORT).show();
                                }
                            } else {// 调用返回错误
                                Toast.makeText(
                                        ShoppingOrderActivity.this,
                                        getResources().getString(
                                                R.string.httpcommerror),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            // TouristAddress.addrToTouristAddr converts the address for the tourist endpoint.
            params.put("addressJson", JSON.toJSONString(new TouristAddress().addrToTouristAddr(selectedAddress)));
            aq.progress(loadingDialog).ajax(
                    "http://app.shop.example/api/v2/Order/GetOrderFreight.ashx",
                    params, String.class, new AjaxCallback<String>() {
                        @Override
                        public void callback(String url, String json,
                                             AjaxStatus status) {
                            // Only the status is checked, so an empty body goes to the parser.
                            if (status.getCode() == HttpStatus.SC_OK) {// 成功返回
                                try {
                                    List<MsgCartPostAge> items = JSON
                                            .parseArray(json,
                                                    MsgCartPostAge.class);

                                    if (items == null || items.size() == 0) {
                                        Toast.makeText(
                                                ShoppingOrderActivity.this,
                                                getResources().getString(
                                                        R.string.not_good_op),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        freightItems.clear();
                                        freightItems.addAll(items);
                                        headerAdapter.notifyDataSetChanged();
                                        refreshTotals();
                                    }
                                } catch (Exception e) {
                                    // 解析不了Json意味着账号有可能在别处登陆
                                    Toast
                                            .makeText(
                                                    ShoppingOrderActivity.this,
                                                    getResources()
                                                            .getString(
                                                                    R.string.login_on_other_device_msg),
                                                    Toast.LENGTH_SHORT).show();
                                }
                            } else {// 调用返回错误
                                Toast.makeText(
                                        ShoppingOrderActivity.this,
                                        getResources().getString(
                                                R.string.httpcommerror),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    /**
     * Every address change goes through here: it stores the address and shows it, which also
     * fetches freight for it.
     */
    private void applyAddress(final AddressResult address) {
        this.selectedAddress = address;
        showAddress(selectedAddress);
    }

    // 运费
    class ShippingViewHolder extends BaseViewHolder {
        /**
         * Shop name; bindView also reads its text back to pick which goods belong to the row.
         */
        TextView nameText;
        /**
         * Nested list showing this shop's goods through an OrderItemAdapter.
         */
        ListView addressList;
        /**
         * Holds one radio button per postage option; the buttons are rebuilt on every bind.
         */
        RadioGroup shippingGroup;
    }

    private void loadUserAddress() {
        // With a ticket, saved addresses are fetched from the server; without one, the tourist
        // address kept in CartStore is used.
        if (AppContext.getInstance().getTicket() != null) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("tiket", AppContext.getInstance().getTicket());
            aQuery.progress(loadingDialog).ajax(
                    "http://app.shop.example/api/v1/userinfo/GetUserAddr.aspx",
                    params, String.class, new AjaxCallback<String>() {
                        @Override
                        public void callback(String url, String json,
                                             AjaxStatus status) {
                            if (status.getCode() == HttpStatus.SC_OK) {// 成功返回
                                try {
                                    List<AddressResult> ls = JSON.parseArray(json,
                                            AddressResult.class);
                                    // The list is cleared before it is filled, so a null parse
                                    // result leaves it empty.
                                    addresses.clear();
                                    if (ls != null) {
                                        addresses.addAll(ls);

                                        for (AddressResult address : addresses) {
                                            // The first address whose isDefault is "1" or "true"
                                            // (in any case) is applied. If none is the default, no
                                            // address is chosen until the user picks one.
                                            if ("1".equals(address.getIsDefault()) || "true".equalsIgnoreCase(address.getIsDefault())) {
                                                applyAddress(address);
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // 解析不了Json意味着账号有可能在别处登陆
                                    Toast
                                            .makeText(
                                                    ShoppingOrderActivity.this,
                                                    ShoppingOrderActivity.this
                                                            .getResources()
                                                            .getString(
                                                                    R.string.login_on_other_device_msg),
                                                    Toast.LENGTH_SHORT).show();
                                    // After a parse failure, the screen closes once the toast is
                                    // shown.
                                    finish();
                                }
                            } else {// 调用返回错误
                                Toast.makeText(
                                        ShoppingOrderActivity.this,
                                        ShoppingOrderActivity.this
                                                .getResources().getString(
                                                R.string.httpcommerror),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } else {
            // An address with non-empty detail is shown, which fetches freight. Otherwise a dialog
            // offers to enter an address (negative button) or to log in (positive button).
            selectedAddress = cartStore.getAddress();
            if (!TextUtils.isEmpty(selectedAddress.getAddrDetail())) {
                showAddress(selectedAddress);
            } else {
                AlertDialog.Builder addressDialog = new AlertDialog.Builder(this);
                addressDialog.setTitle(R.string.tourist_address);
                addressDialog.setMessage(getResources().getString(R.string.tourist_address_content));
                addressDialog.setNegativeButton(R.string.tourist_address_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ShoppingOrderActivity.this, AddressActivity.class);
                        intent.putExtra(AddressActivity.NEED_FREIGHT_KEY, false);
                        intent.putExtra(AddressActivity.FOR_RESULT_KEY, true);

                        // Uses the same request code 6 as the header link, so onActivityResult
                        // applies the result in the same way.
                        startActivityForResult(intent, 6);
                    }
                });
                addressDialog.setPositiveButton(R.string.tourist_address_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginHelper.login(ShoppingOrderActivity.this);
                    }
                });
                addressDialog.create().show();
            }
        }
    }

    /**
     * Draws one row per shop in freightItems, with the shop name, its goods and its postage
     * options.
     */
    BaseListAdapter<MsgCartPostAge> headerAdapter = new BaseListAdapter<MsgCartPostAge>() {
        @Override
        protected void bindView(View convertView, BaseViewHolder holder,
                                final MsgCartPostAge item) {
            ShippingViewHolder h = (ShippingViewHolder) holder;

            // Old radio buttons are removed first, because a recycled row still holds those from
            // its previous bind.
            h.shippingGroup.removeAllViews();
            // the shop this postage entry is for; its goods are matched by this name below
            h.nameText.setText(item.getShopName());

            // Goods are matched to the row by exact shop name. An item whose shop name matches no
            // freight entry appears in no row.
            List<PurchasedItem> shopItems = new ArrayList<PurchasedItem>();
            for (PurchasedItem p : orderItems) {
                if (h.nameText.getText().toString().equals(p.getShopName())) {
                    shopItems.add(p);
                }
            }
            OrderItemAdapter goodsAdapter = new OrderItemAdapter(shopItems);
            h.addressList.setAdapter(goodsAdapter);

            // A tap stores the button's tag as the selection on the MsgCartPostAge item, so it
            // survives later rebinds, and then recomputes the totals.
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String optionValue = (String) v.getTag();
                    item.setSelectedPostItem(optionValue);
                    refreshTotals();
                }
            };
            // Each option's key is the button label and its value is the tag.
            for (KeyValue address : item.getOptionList()) {
                RadioButton button = new RadioButton(ShoppingOrderActivity.this);
                button.setText(address.getKey());
                button.setTag(address.getValue());
                button.setOnClickListener(listener);

                // The button whose key equals the stored selection's key is checked, which
                // restores the choice after a rebind.
                KeyValue selectedAddress = item.getSelectedPostItem();
                if (selectedAddress != null
                        && selectedAddress.getKey().equals(address.getKey())) {
                    button.setChecked(true);
                }
                h.shippingGroup.addView(button);
            }
            h.shippingGroup.setOrientation(LinearLayout.VERTICAL);
            h.shippingGroup.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<MsgCartPostAge> getItems() {
            // The same list that the freight callbacks refill in place.
            return freightItems;
        }

        @Override
        protected View newItemView(int position, ViewGroup parent) {
            return inflater
                    .inflate(R.layout.item_shopping_order_list, null);
        }

        @Override
        protected BaseViewHolder createHolder(View convertView) {
            ShippingViewHolder holder = new ShippingViewHolder();
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_shop_name);
            holder.shippingGroup = (RadioGroup) convertView
                    .findViewById(R.id.shipping);
            // Nested goods list of this shop row.
            holder.addressList = (ListView) convertView.findViewById(R.id.lists);

            return holder;
        }
    };
}
