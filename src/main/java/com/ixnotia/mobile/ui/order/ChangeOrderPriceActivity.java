/*
 * Lets the user change the unit prices, postage or whole total of one order and submit them to the
 * server. The order detail comes either as JSON in the intent extra "data" or from a network load
 * keyed by "supplierOrderId". In both cases a message to the handler then binds the views and
 * copies each item's price into prices and the postage into postage. In per-item mode the list
 * rows write edited prices into prices, and refreshTotal shows the sum of price times count plus
 * postage. In whole-order mode the user types the total directly. The confirm button packs prices,
 * postage, postage state and the total into one JSON string for the change-price request.
 */
package com.ixnotia.mobile.ui.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.GoodsOrderDetail;
import com.ixnotia.mobile.net.NetApi;
import com.ixnotia.mobile.ui.order.api.OrderApi;
import com.ixnotia.mobile.ui.order.model.OrderListDetailModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeOrderPriceActivity extends BaseAQActivity implements View.OnClickListener {

    /**
     * An orderType of this value marks a price-limited order. Each item may then carry a min/max
     * range, the whole-order tab is hidden and the postage dialog is not opened.
     */
    public static final int ORDER_TYPE_PRICE_LIMIT = 27;
    //状态数据
    private double postage = 0;//邮费
    /**
     * Submitted as pState. The postage dialog sets it to 0 when free postage is checked and to 1
     * otherwise.
     */
    private int postageState = 1;//运费，1表示用户设置后的价格，0表示分销商免邮
    private boolean[] priceChecked;//选择需要修改的按钮
    /**
     * false means per-item editing with a computed total; true means the item price fields are
     * hidden and the total is typed into totalMoneyEdit. Submitted as usestate "1" or "2".
     */
    private boolean customPriceMode = false;//自定义价格
    /**
     * Parallel to orderDetail.productList, one unit price per item. It starts at each item's
     * original price and is reset to those prices whenever the user switches mode.
     */
    private double[] prices;//每个商品的单价
    //邮费dialog
    private Dialog postageDialog = null;
    private LoadingDialog loader;
    private TextView dialogPostageView;
    private EditText postageEdit;
    private CheckBox freePostageBox;
    private ImageView arrowIcon;
    private EditText totalMoneyEdit;
    private TextView yuanLabel;
    /**
     * header数据
     */
    private TextView singlePriceView;
    private TextView allPriceView;
    private TextView totalMoneyView;//总金额数
    private TextView deliveryPriceView;//运费
    /**
     * 默认图片
     **/
    private BitmapDrawable defaultProductImage;
    /**
     * 列表数据
     **/
    private PriceAdapter adapter;
    private OrderListDetailModel orderDetail;
    /**
     * The text a field held just before its latest edit. The item, total and postage watchers all
     * write it in beforeTextChanged and restore it when the new text fails their number pattern.
     */
    private String lastText;
    /**
     * Keeps a second watcher from being stacked on totalMoneyEdit each time the whole-order tab is
     * tapped.
     */
    private boolean totalMoneyWatcherAdded = false;
    /**
     * 数据加载完成后初始化界面
     */
    Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(android.os.Message msg) {
            singlePriceView = (TextView) findViewById(R.id.tv_change_single_price);
            singlePriceView.setOnClickListener(ChangeOrderPriceActivity.this);
            allPriceView = (TextView) findViewById(R.id.tv_change_all_price);
            allPriceView.setOnClickListener(ChangeOrderPriceActivity.this);
            ListView listView = (ListView) findViewById(R.id.lv_content);
            adapter = new PriceAdapter();
            listView.setAdapter(adapter);
            findViewById(R.id.rl_postage_price).setOnClickListener(ChangeOrderPriceActivity.this);
            ((Button) findViewById(R.id.btn_sure_for_change)).setOnClickListener(ChangeOrderPriceActivity.this);
            totalMoneyView = (TextView) findViewById(R.id.tv_total_money);
            deliveryPriceView = (TextView) findViewById(R.id.tv_delivery_price);
            // Shows the order's original postage with two decimals, e.g. 8 becomes "8.00".
            deliveryPriceView.setText(getResources().getString(R.string.txt_delivery_) + String.format("%.2f", orderDetail.postage));
            arrowIcon = (ImageView) findViewById(R.id.lv_arrow_right);
            totalMoneyEdit = (EditText) findViewById(R.id.et_total_money);
            yuanLabel = (TextView) findViewById(R.id.tv_yuan);

            // Both arrays are sized from productList, and every later loop and adapter position
            // indexes them in the same order as that list.
            prices = new double[orderDetail.productList.size()];
            for (int i = 0; i < orderDetail.productList.size(); i++) {
                prices[i] = orderDetail.productList.get(i).price;
            }
            postage = orderDetail.postage;
            priceChecked = new boolean[orderDetail.productList.size()];
            for (int i = 0; i < orderDetail.productList.size(); i++) {
                priceChecked[i] = false;
            }
            // Price-limited orders only allow per-item editing, so the whole-order tab is removed.
            if (orderDetail.orderType == ORDER_TYPE_PRICE_LIMIT) {
                allPriceView.setVisibility(View.GONE);
            }
        }

    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(R.layout.activity_change_order_price, root, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // This bitmap is passed to AQuery as the preset image while a product photo loads.
        defaultProductImage = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
        postageDialog = new Dialog(ChangeOrderPriceActivity.this);
        loader = new LoadingDialog(this);
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        // No request parameters here: the order is loaded in initData3, and the change request is
        // built in onClick.
        return null;
    }

    @Override
    protected Object getProgressView() {
        // The LoadingDialog made in initViews serves as the progress view.
        return loader;
    }

    /**
     * 第一个页面传值
     * 判断进入此页面的逻辑
     * 需要展示的数据
     */
    @Override
    protected void initData3() {
        super.initData3();
        // Two entry paths: by supplier order id the detail is fetched, otherwise the full detail
        // is expected as JSON in "data".
        if (getIntent().hasExtra("supplierOrderId")) {
            String goodsOrderNo = getIntent().getStringExtra("supplierOrderId");
            orderDetail = new OrderListDetailModel();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("tiket", AppContext.getInstance().getTicket());
            params.put("supplyOrderid", goodsOrderNo + "");
            params.put("userType", "2");
            OrderApi orderApi = new OrderApi(this);
            orderApi.loadSupplierOrderDetail(params, new NetApi.TypedCallback<OrderListDetailModel>() {

                @Override
                public void onResult(CallResponse resp, OrderListDetailModel data) {
                    orderDetail = data;
                    orderDetail.isSell = 2;
                    // The view setup is posted only after the response is stored, so the handler
                    // never reads an unloaded order.
                    handler.sendMessage(Message.obtain());
                }
            });
        } else {
            // Parsed with fastjson straight into the model, then the same setup message is sent.
            orderDetail = JSON.parseObject(getIntent().getStringExtra("data"), OrderListDetailModel.class);
            handler.sendMessage(Message.obtain());
        }
    }

    private class PriceItem {
        public String title;
        public double price;
    }

    /**
     * Shows one row per order item. Each row's price field feeds prices, and refreshTotal runs
     * after each bind and each accepted edit.
     */
    private class PriceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return orderDetail.productList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderDetail.productList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row is inflated and given a watcher only once. Recycled rows keep their holder, so
            // holder.position is reassigned on every bind so the watcher writes to the right
            // prices slot.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(ChangeOrderPriceActivity.this).inflate(R.layout.item_listview_change_price, null);
                final ItemViewHolder holder = new ItemViewHolder();
                holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
                holder.productName = (TextView) convertView.findViewById(R.id.tv_pro_name);
                holder.styleView = (TextView) convertView.findViewById(R.id.tv_property);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
                holder.priceEdit = (EditText) convertView.findViewById(R.id.et_input_price);
                holder.yuanLabel = (TextView) convertView.findViewById(R.id.tv_yuan);
                holder.position = position;
                holder.priceRangeView = (TextView) convertView.findViewById(R.id.tv_price_range);

                holder.priceEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Saves the pre-edit text so afterTextChanged can roll back an invalid
                        // keystroke.
                        lastText = "" + s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable text) {
                        // Accepts up to nine integer digits and an optional dot with up to two
                        // decimals. "", "12.", ".5" and "123.45" match; "1.234" and "1a" do not.
                        Pattern regex = Pattern.compile("^[0-9]{0,9}(\\.[0-9]{0,2})?$");
                        Matcher matchTemp = regex.matcher(text.toString());
                        if (!matchTemp.matches()) {
                            // For a rejected edit on a price-limited item, the previous text is
                            // restored if it lies in range, otherwise the range minimum is
                            // written. With range 10–20, going from "15.5" to "15.555" restores
                            // "15.5". Going from "25" to "25a" writes "10.0".
                            if (orderDetail.orderType == ORDER_TYPE_PRICE_LIMIT && orderDetail.productList.get(holder.position).getPriceLimit() != null) {
                                double newPrice = Double.parseDouble(lastText);
                                if (orderDetail.productList.get(holder.position).getPriceLimit().getPriceMin() <= newPrice && orderDetail.productList.get(holder.position).getPriceLimit().getPriceMax() >= newPrice) {
                                    holder.priceEdit.setText(lastText);
                                } else {
                                    holder.priceEdit.setText(String.valueOf(orderDetail.productList.get(holder.position).getPriceLimit().getPriceMin()));
                                }
                                // setText moves the cursor, so it is put back at the end. The
                                // restored text matches the pattern, so the re-triggered watcher
                                // does not loop.
                                holder.priceEdit.setSelection(holder.priceEdit.getText().length());
                            } else {
                                holder.priceEdit.setText(lastText);
                                holder.priceEdit.setSelection(holder.priceEdit.getText().length());
                            }
                        } else {
                            try {
                                // Clearing the field makes the item fall back to its original
                                // price rather than zero.
                                if (text == null || text.toString().equals("")) {
                                    prices[holder.position] = orderDetail.productList.get(holder.position).price;
                                } else {
                                    double price = Double.parseDouble(text.toString());
                                    // Only price-limited orders apply a range; for other orders
                                    // limit stays null and any matching price is accepted.
                                    GoodsOrderDetail.PriceLimit limit = orderDetail.orderType == ORDER_TYPE_PRICE_LIMIT ? orderDetail.productList.get(holder.position).getPriceLimit() : null;
                                    if (limit != null && (price < limit.getPriceMin() || price > limit.getPriceMax())) {
                                        // A price outside a price-limited item's min–max range is not
                                        // taken: the item keeps its original price.
                                        prices[holder.position] = orderDetail.productList.get(holder.position).price;
                                    } else if (price == 0) {
                                        prices[holder.position] = 0;
                                    } else {
                                        prices[holder.position] = Double.parseDouble(text.toString());
                                    }
                                }
                            } catch (Exception e) {
                                // Reached for text such as "." which passes the pattern but not
                                // parseDouble; the item keeps its original price.
                                prices[holder.position] = orderDetail.productList.get(holder.position).price;
                            }

                            // The displayed total follows every accepted keystroke.
                            refreshTotal();
                        }
                    }
                });

                convertView.setTag(holder);
            }
            GoodsOrderDetail item = orderDetail.productList.get(position);
            ItemViewHolder holder = (ItemViewHolder) convertView.getTag();

            //图片
            Bitmap cacheImage = aQuery.getCachedImage(item.productImg);
            holder.position = position;
            // A cached bitmap is shown at once. Otherwise the image is fetched with memory and
            // file caching, with the default product bitmap as preset and ic_product as fallback.
            if (cacheImage != null) {
                //此时这张图片是缓存中的图片
                aQuery.id(holder.photo).image(cacheImage, 1.0f);
            } else {
                //网络请求图片
                AQuery aQuery = ChangeOrderPriceActivity.this.aQuery.id(holder.photo);
                aQuery.image(item.productImg, true, true, 0, R.drawable.ic_product, defaultProductImage.getBitmap(), AQuery.FADE_IN_NETWORK,
                        1.0f);
            }
            // Quantity shown as e.g. "×3".
            holder.countView.setText("×" + item.count);
            holder.productName.setText(item.prodcutTitle);
            holder.styleView.setText(item.styleDes);

            // Locale.US keeps a dot as the decimal separator, so the text matches the watcher's
            // pattern and parses back. This setText also fires the watcher, which stores the same
            // value in prices and refreshes the total.
            if (customPriceMode == false) {
                holder.priceEdit.setVisibility(View.VISIBLE);
                holder.priceEdit.setText(String.format(Locale.US, "%.2f", prices[position]));
                holder.yuanLabel.setVisibility(View.VISIBLE);
            } else {
                holder.priceEdit.setVisibility(View.GONE);
                holder.yuanLabel.setVisibility(View.GONE);
            }

            // Price-limited rows show their allowed range, e.g. "修改范围：10.0~20.0", built from the
            // raw double values.
            if (orderDetail.orderType == ORDER_TYPE_PRICE_LIMIT) {
                holder.priceRangeView.setVisibility(View.VISIBLE);
                if (orderDetail.productList.get(position).getPriceLimit() != null) {
                    holder.priceRangeView.setText("修改范围：" + orderDetail.productList.get(position).getPriceLimit().getPriceMin() + "~" + orderDetail.productList.get(position).getPriceLimit().getPriceMax());
                }
            }

            //刷新总价
            refreshTotal();
            return convertView;
        }
    }

    /**
     * Holds a row's views and the list position it currently shows. The row's text watcher reads
     * that position.
     */
    private class ItemViewHolder {
        public ImageView photo;
        public TextView productName;
        public TextView styleView;
        public EditText priceEdit;
        public TextView countView;
        public TextView yuanLabel;
        public int position;
        public TextView priceRangeView;
    }

    /**
     * Totals prices[i] times count over all items, plus postage. Unit prices 12.5 ×2 and 3 ×1 with
     * postage 8 give 25 + 3 + 8 = 36, shown as "¥36.00". In whole-order mode only visibility
     * changes, and the typed total is left as it is.
     */
    public void refreshTotal() {
        double totalMoney = 0;
        for (int i = 0; i < orderDetail.productList.size(); i++) {
            totalMoney += prices[i] * orderDetail.productList.get(i).count;
        }
        double total = postage + totalMoney;
        if (customPriceMode == false) {
            totalMoneyView.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.VISIBLE);
            totalMoneyEdit.setVisibility(View.GONE);
            yuanLabel.setVisibility(View.GONE);
            totalMoneyView.setText("¥" + String.format("%.2f", total));
        } else {
            totalMoneyView.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.GONE);
            totalMoneyEdit.setVisibility(View.VISIBLE);
            yuanLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the two mode tabs, the postage row and the confirm button; each tab change ends
        // with notifyDataSetChanged so rows show or hide their price fields.
        switch (v.getId()) {
            case R.id.tv_change_single_price:
                singlePriceView.setTextColor(getResources().getColor(R.color.green));
                allPriceView.setTextColor(getResources().getColor(R.color.black));
                // Switching to per-item mode drops all edits and restores every original unit
                // price.
                for (int i = 0; i < orderDetail.productList.size(); i++) {
                    prices[i] = orderDetail.productList.get(i).price;
                }
                customPriceMode = false;

                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_change_all_price:
                singlePriceView.setTextColor(getResources().getColor(R.color.black));
                allPriceView.setTextColor(getResources().getColor(R.color.green));

                // Whole-order mode also resets unit prices, so items are submitted at their
                // original prices alongside the typed total. The total field is prefilled with the
                // order's totalPrice.
                for (int i = 0; i < orderDetail.productList.size(); i++) {
                    prices[i] = orderDetail.productList.get(i).price;
                }
                totalMoneyEdit.setText("" + String.format("%.2f", orderDetail.totalPrice));
                if (!totalMoneyWatcherAdded) {
                    totalMoneyWatcherAdded = true;
                totalMoneyEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        lastText = "" + s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Same pattern as the item prices. An invalid keystroke in the total field
                        // is undone by restoring lastText.
                        Pattern regex = Pattern.compile("^[0-9]{0,9}(\\.[0-9]{0,2})?$");
                        Matcher matchTemp = regex.matcher(s.toString());
                        if (!matchTemp.matches()) {
                            totalMoneyEdit.setText(lastText);
                            totalMoneyEdit.setSelection(totalMoneyEdit.getText().length());
                        }
                    }
                });
                }
                customPriceMode = true;

                adapter.notifyDataSetChanged();
                break;
            case R.id.rl_postage_price:
                // The postage dialog opens only in per-item mode and only for orders that are not
                // price-limited.
                if (customPriceMode != true && orderDetail.orderType != ORDER_TYPE_PRICE_LIMIT) {
                    postageDialog.show();
                    postageDialog.setTitle(getResources().getString(R.string.txt_change_delivert));
                    // The content view is set on every open, so each open finds fresh views and
                    // attaches fresh listeners to them.
                    postageDialog.setContentView(R.layout.dialog_change_postage_price);
                    dialogPostageView = (TextView) postageDialog.findViewById(R.id.tv_postage);
                    postageEdit = (EditText) postageDialog.findViewById(R.id.et_input_new_postage);
                    postageEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            lastText = "" + s.toString();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Postage allows at most six integer digits plus up to two decimals,
                            // e.g. "999999.99".
                            Pattern regex = Pattern.compile("^[0-9]{0,6}(\\.[0-9]{0,2})?$");
                            Matcher matchTemp = regex.matcher(s.toString());
                            if (!matchTemp.matches()) {
                                postageEdit.setText(lastText);
                                postageEdit.setSelection(postageEdit.getText().length());
                            }
                        }
                    });
                    freePostageBox = (CheckBox) postageDialog.findViewById(R.id.cb_free_postage);
                    dialogPostageView.setText(getResources().getString(R.string.txt_delivery_) + String.format("%.2f", orderDetail.postage));
                    postageDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //取消的点击事件
                            postageDialog.dismiss();
                            // Hides the keyboard opened for the postage field when the dialog is
                            // cancelled.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(postageEdit.getWindowToken(), 0);
                        }
                    });
                    postageDialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //确定的点击事件
                            if (freePostageBox.isChecked() == true) {
                                // Free postage sets postage to 0 and state 0, so both the total
                                // and the request reflect it.
                                deliveryPriceView.setText(getResources().getString(R.string.txt_free_postage));
                                postage = 0;
                                postageState = 0;
                            } else {
                                postageState = 1;
                                // An empty field keeps the order's original postage.
                                if (postageEdit.getText().toString().equals("")) {
                                    postage = orderDetail.postage;
                                } else {
                                    try {
                                        postage = Double.parseDouble(postageEdit.getText().toString());
                                        // On a negative value the method returns before dismiss,
                                        // so the dialog stays open after the toast.
                                        if (postage < 0) {
                                            Toast.makeText(ChangeOrderPriceActivity.this, getResources().getString(R.string.txt_delivery_must_positive), Toast.LENGTH_SHORT).show();
                                            postage = orderDetail.postage;
                                            return;
                                        }
                                    } catch (Exception e) {
                                        // Text such as "." fails to parse: postage reverts to the
                                        // original and the dialog still closes.
                                        Toast.makeText(ChangeOrderPriceActivity.this, getResources().getString(R.string.txt_delivery_not_correct), Toast.LENGTH_SHORT).show();
                                        postage = orderDetail.postage;
                                    }

                                }
                                // The label shows only the number with two decimals, e.g. 5
                                // becomes "5.00".
                                deliveryPriceView.setText(String.format("%.2f", postage));
                            }
                            postageDialog.dismiss();
                            // Recomputes the total with the new postage.
                            refreshTotal();
                        }
                    });
                }
                break;
            case R.id.btn_sure_for_change:
                //遍历所有商品，然后传送价格、postage、pState（运费状态）、usestate（采购单价修改方式）、总金额
                if (orderDetail.productList.size() != 0) {
                    // Only sent when the order has items. The ticket and usestate go as plain
                    // parameters, and the rest goes as one JSON string under "param".
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("tiket", AppContext.getInstance().getTicket());
                    // "2" for whole-order mode and "1" for per-item mode.
                    params.put("usestate", (customPriceMode == true ? "2" : "1") + "");

                    JSONObject paramJson = new JSONObject();
                    JSONArray productList = new JSONArray();
                    try {
                        for (int i = 0; i < orderDetail.productList.size(); i++) {
                            JSONObject product = new JSONObject();
                            product.put("price", prices[i]);
                            product.put("productOrderId", orderDetail.productList.get(i).productOrderId);
                            productList.put(product);
                        }

                        // Produces
                        // {"PList":[{"price":…,"productOrderId":…}],"pState":…,"postage":…,"supplierOrderId":…,"totalPrice":…}.
                        paramJson.put("PList", productList);
                        paramJson.put("pState", postageState);
                        paramJson.put("postage", postage);
                        paramJson.put("supplierOrderId", orderDetail.supplierOrderId);
                        double totalPriceCount = 0;
                        // In per-item mode the total is recomputed just as refreshTotal does. In
                        // whole-order mode the typed value is used, and an empty or "." entry
                        // falls back to the order's totalPrice.
                        if (customPriceMode == false) {
                            for (int i = 0; i < orderDetail.productList.size(); i++) {
                                totalPriceCount += prices[i] * orderDetail.productList.get(i).count;
                            }
                            totalPriceCount += postage;
                        } else {
                            try {
                                totalPriceCount = Double.parseDouble(totalMoneyEdit.getText().toString());
                            } catch (NumberFormatException e) {
                                totalPriceCount = orderDetail.totalPrice;
                            }
                        }
                        paramJson.put("totalPrice", totalPriceCount);
                    } catch (JSONException e) {
                        // A JSONException leaves paramJson holding only the fields put before it,
                        // and the request is still sent.
                        e.printStackTrace();
                    }
                    params.put("param", paramJson.toString());
                    AQUtil.RequestModel model = new AQUtil.RequestModel(ApiUrls.CHANGE_ORDER_PRICE, params);
                    request(model, new AQUtil.ResponseCallback() {

                        @Override
                        public void onSuccess(CallResponse resp) {
                            // On success the caller gets RESULT_OK and this screen closes.
                            Toast.makeText(ChangeOrderPriceActivity.this, getResources().getString(R.string.txt_price_change_success), Toast.LENGTH_SHORT).show();
                            ChangeOrderPriceActivity.this.setResult(Activity.RESULT_OK);
                            ChangeOrderPriceActivity.this.finish();
                        }

                        @Override
                        public void onError(int retCode, String error) {
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

}
