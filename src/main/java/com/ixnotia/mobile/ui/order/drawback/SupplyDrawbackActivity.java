/*
 * Builds the screen where a supplier order gets a refund-only or refund-and-return request.
 * initViews reads the intent extras and binds the views, and initData3 fetches the order detail.
 * When that response arrives, setupViews fills in the amounts, the product list and both spinners.
 * The user checks products, picks or types a reason and attaches up to three images, which are
 * compressed and uploaded one after another into picture slots. Submitting checks the input, posts
 * one JSON parameter string and finishes. checkedList runs parallel to orderDetail.productList,
 * picSlots runs parallel to the children of imageContainer, and currentPicSlot is the slot the
 * next upload fills.
 */
package com.ixnotia.mobile.ui.order.drawback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.Constants;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.GoodsOrderDetail;
import com.ixnotia.mobile.ui.ImageDetailsActivity;
import com.ixnotia.mobile.ui.PickOrTakeImageActivity;
import com.ixnotia.mobile.ui.order.model.OrderListDetailModel;
import com.ixnotia.mobile.utils.ImageCompressor;
import com.ixnotia.mobile.utils.FileCacheUtil;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.utils.NetworkUtils;
import com.ixnotia.mobile.utils.ResponseHandler;
import com.ixnotia.mobile.utils.ToastUtils;
import com.ixnotia.mobile.widget.AutomaticNewlineLinearLayout;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 供应商退款退货
 */
public class SupplyDrawbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys. EXTRA_TYPE defaults to 1, which selects refund-only mode; any other value
     * means refund and return. EXTRA_ISSELL is forwarded to the server as userType.
     */
    public static final String EXTRA_SUPPLY_ORDER_ID = "extra_supply_order_id";
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_ISSELL = "extra_issell";
    private AQuery aQuery;
    private LayoutInflater inflater;
    private LoadingDialog progressDialog;

    private String supplyOrderId;
    /**
     * Fixed for the activity's life: 1 means refund only, and anything else shows the product list
     * so the user can choose items to return.
     */
    private int refundType;
    private int userType;
    private OrderListDetailModel orderDetail;
    private LinearLayout productListLayout;
    private ListView listView;
    private ImageView selectAllImage;
    private Button submitButton;
    public TextView cashCouponText;

    /**
     * One flag per entry of orderDetail.productList, filled with false in setupViews; every
     * index-based read assumes both lists have the same length.
     */
    private List<Boolean> checkedList = new ArrayList<>();

    private EditText minMoneyEdit;
    private TextView totalMoneyText;
    private TextView minMoneyLabel;
    private Spinner typeSpinner;
    private EditText reasonEdit;
    private TextView reasonTitleText;
    private final int MAX_PICS = 3;
    private ArrayList<PicSlot> picSlots = new ArrayList<>();
    private ArrayList<String> pendingImagePaths = new ArrayList<>();
    private PicSlot currentPicSlot;
    private AutomaticNewlineLinearLayout imageContainer;
    private LinearLayout.LayoutParams imageLayoutParams;
    private Spinner reasonSpinner;
    /**
     * Index 1 is the refund-only entry, matching refundTypeCode 1 in the type spinner listener.
     */
    private String[] typeNames = new String[] { "退款退货", "仅退款" };
    /**
     * The trailing blank entry only lets the reason spinner start with nothing visible; the first
     * selection callback removes it from reasonItems.
     */
    private String[] reasonTexts = new String[] {
            "退运费",
            "收到商品有破损",
            "收到商品与描述不符",
            "未收到货",
            "其它",
            ""
    };
    private ArrayList<String> uploadedImageUrls = new ArrayList<>();
    private List<String> reasonItems = new ArrayList<>();
    private ArrayAdapter<String> reasonAdapter;
    /**
     * Holds the marker "退款理由" while no reason has been chosen and is empty when "其它" is picked, in
     * which case the typed text in reasonEdit becomes the reason.
     */
    private String selectedReason = "";
    /**
     * Sent to the server as tkType; it follows the type spinner, whereas refundType only decides
     * the layout.
     */
    private int refundTypeCode = 2; //退款类型（1仅退款2退款退货）

    @Override protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_drawback_supply, container, false);
    }

    @Override protected void initViews() {
        super.initViews();
        aQuery = new AQuery(this);
        inflater = LayoutInflater.from(this);
        progressDialog = new LoadingDialog(this);
        supplyOrderId = getIntent().getStringExtra(EXTRA_SUPPLY_ORDER_ID);
        refundType = getIntent().getIntExtra(EXTRA_TYPE, 1);
        userType = getIntent().getIntExtra(EXTRA_ISSELL, 1);

        productListLayout = (LinearLayout) findViewById(R.id.ll_product_list);
        minMoneyEdit = (EditText) findViewById(R.id.edt_min_money);
        reasonEdit = (EditText) findViewById(R.id.et_reason);
        totalMoneyText = (TextView) findViewById(R.id.tv_min_money);
        minMoneyLabel = (TextView) findViewById(R.id.tv_min_money_text);
        cashCouponText = (TextView) findViewById(R.id.tv_cash_coupon);
        // In refund-and-return mode the total stays hidden until updateMoneyDisplay finds a
        // checked product with a nonzero amount.
        if (refundType != 1) {
            totalMoneyText.setVisibility(View.INVISIBLE);
            minMoneyLabel.setVisibility(View.INVISIBLE);
        }
        listView = (ListView) findViewById(R.id.listView);
        selectAllImage = (ImageView) findViewById(R.id.iv_all_select);
        // The tag holds the select-all state as a Boolean, and onClick casts it back to decide
        // which way to toggle.
        selectAllImage.setTag(false);
        selectAllImage.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        reasonTitleText = (TextView) findViewById(R.id.tv_textView);
        reasonTitleText.setText("退款理由");

        imageContainer = (AutomaticNewlineLinearLayout) findViewById(R.id.ll_image_add);
        // The first picture slot comes from the layout; later slots are inflated by addPicSlot and
        // appended to imageContainer.
        PicSlot firstPic = new PicSlot();
        firstPic.container = (RelativeLayout) findViewById(R.id.rl_pic);
        firstPic.addButton = (ImageView) findViewById(R.id.iv_add_img);
        firstPic.addButton.setOnClickListener(new PicClickListener(firstPic));
        firstPic.deleteButton = (ImageView) findViewById(R.id.iv_delete_pic);
        firstPic.deleteButton.setOnClickListener(new PicClickListener(firstPic));
        firstPic.position = 0;
        picSlots.add(firstPic);
        // Layout params of the first child are reused for each added slot, so new slots get the
        // same size and margins.
        imageLayoutParams = (LinearLayout.LayoutParams) imageContainer.getChildAt(0).getLayoutParams();

        typeSpinner = (Spinner) findViewById(R.id.spinner_type);
        reasonSpinner = (Spinner) findViewById(R.id.spinner_reason);
        // Starts as the not-chosen marker that submitRefund rejects.
        selectedReason = "退款理由";
        for (int i = 0; i < reasonTexts.length; i++) {
            reasonItems.add(reasonTexts[i]);
        }
        // Spinner entries come from typeNames; the position reported by its listener picks
        // refundTypeCode.
        ArrayAdapter<String> typeNamesadapter = new ArrayAdapter<>(this, R.layout.bg_homepage_spinner, typeNames);
        typeSpinner.setAdapter(typeNamesadapter);

        reasonAdapter = new ArrayAdapter<>(this, R.layout.bg_homepage_spinner, reasonItems);
        reasonSpinner.setAdapter(reasonAdapter);
    }

    @Override protected void initData3() {
        super.initData3();
        loadOrderDetail();
        // Camera output goes to this file, which is emptied or created fresh each time the
        // activity loads its data; finish deletes it again.
        File tempSrcPath = FileCacheUtil.createTempFile(FileCacheUtil.TEMP_DIR, "supply_drawback", ".temp");
        try {
            if (!tempSrcPath.exists()) {
                tempSrcPath.createNewFile();
            } else {
                tempSrcPath.delete();
                tempSrcPath.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // tempImageUri is the EXTRA_OUTPUT given to the camera and is read back in
        // onActivityResult.
        tempImageUri = Uri.fromFile(tempSrcPath);
    }

    /**
     * 加载订单详情信息
     */
    private void loadOrderDetail() {
        // The ticket is sent under the key "tiket", the same spelling used by the submit request
        // and by the wapUrl placeholder.
        Map<String, String> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("supplyOrderid", supplyOrderId + "");
        // Until the response arrives, orderDetail is an empty model, so readers such as the chat
        // menu item see its default fields rather than null.
        orderDetail = new OrderListDetailModel();
        String url = ApiUrls.GET_SUPPLY_ORDER_DETAIL;
        params.put("userType", userType + "");
        // The loading dialog is shown while the request runs; setupViews runs only on a status-1
        // response, so a failed request leaves the form unfilled.
        aQuery.progress(progressDialog).ajax(url, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                CallResponse response = ResponseHandler.parseResponse(url, object, status);
                if (response != null && response.getStatus() == 1) {
                    orderDetail = response.getResult(OrderListDetailModel.class);
                    setupViews();
                }
            }
        });
    }

    private void setupViews() {
        // Refund-only mode forces the type spinner to the refund-only entry and locks it, so
        // refundTypeCode stays 1.
        if (refundType == 1) {
            typeSpinner.setSelection(1, true);
            typeSpinner.setEnabled(false);
            refundTypeCode = 1;
            //只退款隐藏listview
            productListLayout.setVisibility(View.GONE);
            //供应商要退款时金额可以直接更改
            if (orderDetail != null && orderDetail.productList != null) {
                // Locale.US keeps a decimal point in the editable amount whatever the device
                // locale, because this text is later sent as tkMoney.
                minMoneyEdit.setText(String.format(Locale.US, "%.2f", orderDetail.getTotalPrice()));
                totalMoneyText.setText(String.format("%.2f", orderDetail.getTotalPrice()));
                // When both cashCoupon and ixnotiaCoin are zero or more, the coin text below
                // overwrites the coupon text, so only one message shows.
                if (orderDetail.cashCoupon >= 0) {
                    cashCouponText.setText(String.format(getString(R.string.drawback_my_cash_coupon),
                            orderDetail.getTotalPrice(), orderDetail.cashCoupon));
                }
                if (orderDetail.ixnotiaCoin >= 0) {
                    cashCouponText.setText(String.format(getString(R.string.drawback_my_ixnotia_coin),
                            orderDetail.getTotalPrice(), orderDetail.ixnotiaCoin));
                }
            }
        } else {
            productListLayout.setVisibility(View.VISIBLE);
            // Adds one unchecked flag per product, so calcRefundTotal starts by subtracting every
            // product's commission.
            for (int i = 0; i < orderDetail.productList.size(); i++) {
                checkedList.add(false);
            }
            if (orderDetail != null && orderDetail.productList != null) {
                // With nothing checked yet, the shown total is the order total minus all
                // commissions; for example, a total of 100 with commissions 5 and 3 shows 92.00.
                totalMoneyText.setText(String.format("%.2f", calcRefundTotal()));
                cashCouponText.setText(String.format(getString(R.string.drawback_my_cash_coupon),
                        calcRefundTotal(), orderDetail.cashCoupon));
                if (orderDetail.ixnotiaCoin >= 0) {
                    cashCouponText.setText(String.format(getString(R.string.drawback_my_ixnotia_coin),
                            calcRefundTotal(), orderDetail.ixnotiaCoin));
                }
            }
            // The adapter is attached only after checkedList is filled, because bindView reads
            // checkedList by row position.
            listView.setAdapter(productAdapter);
        }
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    refundTypeCode = 1;
                } else {
                    refundTypeCode = 2;
                }
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Hides the reason title on any selection; "其它" (or "其他") shows reasonEdit and clears
        // selectedReason so the typed text is used instead.
        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reasonTitleText.setVisibility(View.GONE);
                if (reasonSpinner.getSelectedItem().equals("其它") || reasonSpinner.getSelectedItem().equals("其他")) {
                    reasonEdit.setVisibility(View.VISIBLE);
                    selectedReason = "";
                } else {
                    // reasonTexts can be indexed by the spinner position, because only the
                    // trailing entry is ever removed from reasonItems. The blank entry is no
                    // reason, so the not-yet-chosen marker stays.
                    if (!TextUtils.isEmpty(reasonTexts[position])) selectedReason = reasonTexts[position];
                    reasonEdit.setVisibility(View.GONE);
                }
                // Drops the blank sixth entry once, after the first selection has been handled;
                // afterwards the list has five items and this branch is skipped.
                if (reasonItems.size() >= 6) {
                    reasonItems.remove(5);
                    reasonAdapter.notifyDataSetChanged();
                }
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {
                reasonTitleText.setVisibility(View.GONE);
            }
        });
        // Selecting the blank entry triggers the listener once, which keeps the marker reason and
        // removes the blank item.
        reasonSpinner.setSelection(5, true);
    }

    /**
     * Starts from the order total and subtracts the commission of each unchecked product. With a
     * total of 100, commissions 5 and 3, and only the first product checked, the result is 100 - 3
     * = 97.
     */
    private double calcRefundTotal() {
        double money = orderDetail.getTotalPrice();
        for (int i = 0; i < orderDetail.productList.size(); i++) {
            if (!checkedList.get(i)) {
                money -= orderDetail.productList.get(i).getCommission();
            }
        }
        return money;
    }

    /**
     * Sums price times count over the checked products; for example, a checked product at 12.5
     * with count 2 adds 25. The size check covers calls made before setupViews has filled
     * checkedList.
     */
    private double getSelectedAmount() {
        double price = 0.00d;
        if (orderDetail.productList != null) {
            for (int i = 0; i < orderDetail.productList.size(); i++) {
                if (checkedList.size() > 0 && checkedList.get(i)) {
                    price = price + orderDetail.productList.get(i).price * orderDetail.productList.get(i).count;
                }
            }
        }
        return price;
    }

    /**
     * Shows the total only in refund-and-return mode with a nonzero selected amount, but always
     * refreshes its text so the value is current when shown.
     */
    private void updateMoneyDisplay() {
        if (refundType != 1 && getSelectedAmount() != 0.00d) {
            totalMoneyText.setVisibility(View.VISIBLE);
            minMoneyLabel.setVisibility(View.VISIBLE);
        } else {
            totalMoneyText.setVisibility(View.INVISIBLE);
            minMoneyLabel.setVisibility(View.INVISIBLE);
        }
        totalMoneyText.setText(String.format("%.2f", calcRefundTotal()));
    }

    /**
     * Returns at the first unchecked product; only when every product is checked does the
     * select-all icon and tag switch to checked. Unchecking is handled by the row click listener.
     */
    private void updateSelectAllState() {
        for (int i = 0; i < orderDetail.productList.size(); i++) {
            if (!checkedList.get(i)) {
                return;
            }
        }
        selectAllImage.setImageDrawable(getResources().getDrawable(R.drawable.list_item_checked));
        selectAllImage.setTag(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_all_select:
                // Toggles every flag to the opposite of the current select-all state, then
                // refreshes the total and redraws the rows so their icons follow the flags.
                if (!(boolean) selectAllImage.getTag()) {
                    selectAllImage.setImageDrawable(getResources().getDrawable(R.drawable.list_item_checked));
                    selectAllImage.setTag(true);
                    for (int i = 0; i < orderDetail.productList.size(); i++) {
                        checkedList.set(i, true);
                    }
                } else {
                    selectAllImage.setImageDrawable(getResources().getDrawable(R.drawable.list_item_default));
                    selectAllImage.setTag(false);
                    for (int i = 0; i < orderDetail.productList.size(); i++) {
                        checkedList.set(i, false);
                    }
                }
                updateMoneyDisplay();
                productAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_submit:
                submitRefund();
                break;
        }
    }

    /**
     * Checks run in order: in refund-and-return mode at least one product with a nonzero amount
     * must be checked, then the amount field must be non-empty and not "0.00", then a reason must
     * be chosen or typed.
     */
    private void submitRefund() {
        if (refundType != 1 && getSelectedAmount() <= 0.00d) {
            ToastUtils.show(this, "请选择退款退货产品");
        } else if (!TextUtils.isEmpty(minMoneyEdit.getText().toString())
                && !minMoneyEdit.getText().toString().equals("0.00")) {
            // "其它" clears selectedReason for the typed text: left empty, no reason is chosen either.
            if (selectedReason.equals("退款理由") || TextUtils.isEmpty(selectedReason) && TextUtils.isEmpty(reasonEdit.getText().toString().trim())) {
                ToastUtils.show(this, "请选择退款理由");
            } else {
                String param = buildRefundParam();
                Map<String, String> params = new HashMap<>();
                params.put("tiket", AppContext.getInstance()
                        .getTicket());
                params.put("param", param);
                aQuery.progress(progressDialog).ajax(ApiUrls.APPLY_SUPPLY_REFUND, params, String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        CallResponse response = ResponseHandler.parseResponse(url, object, status);
                        if (response != null && response.getStatus() == 1) {
                            // The result is parsed as a JSON object whose optional wapUrl has its
                            // "{tiket}" placeholder replaced with the current ticket before the
                            // details screen opens.
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response.getResult());
                            String wapUrl = jsonObject.getString("wapUrl");
                            if (wapUrl != null) {
                                Intent intent = new Intent(SupplyDrawbackActivity.this, RefundDetailsActivity.class);
                                intent.putExtra("extra_linkman", orderDetail.linkWeiID);
                                wapUrl = wapUrl.replaceAll("\\{tiket\\}", AppContext.getInstance().getTicket());
                                intent.putExtra("url", wapUrl);
                                startActivity(intent);
                            }
                            // Any status-1 response sets RESULT_OK and closes the screen, whether
                            // or not a wapUrl came back.
                            SupplyDrawbackActivity.this.setResult(RESULT_OK);
                            SupplyDrawbackActivity.this.finish();
                        }
                    }
                });
            }
        } else {
            ToastUtils.show(this, "请输入退款金额");
        }
    }

    /**
     * 订单商品列表
     */
    private ItemListAdapter<GoodsOrderDetail> productAdapter = new ItemListAdapter<GoodsOrderDetail>() {
        @Override
        protected List<GoodsOrderDetail> getItems() {
            // Returns null until an order with a product list is loaded.
            if (orderDetail == null || orderDetail.productList == null) {
                return null;
            }
            return orderDetail.productList;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            return inflater.inflate(R.layout.item_supply_drawback_proudctlist, parent, false);
        }

        @Override
        protected Holder createHolder(View v) {
            ProductHolder holder = new ProductHolder();
            holder.checkBox = (ImageView) v.findViewById(R.id.iv_goods_check);
            holder.checkBox.setTag(false);
            holder.photo = (ImageView) v.findViewById(R.id.iv_photo);
            holder.nameText = (TextView) v.findViewById(R.id.tv_goods_name);
            holder.priceText = (TextView) v.findViewById(R.id.tv_price);
            holder.propertyText = (TextView) v.findViewById(R.id.tv_property);
            holder.countText = (TextView) v.findViewById(R.id.tv_count);
            holder.contentLayout = (LinearLayout) v.findViewById(R.id.ll_content_all);
            return holder;
        }

        @Override
        protected void bindView(final View v, Holder h, GoodsOrderDetail data) {
            final ProductHolder holder = (ProductHolder) h;
            // The row's icon comes from checkedList at the holder's position, so redraws after
            // select-all pick up the new flags.
            if (checkedList.get(holder.getPosition())) {
                holder.checkBox.setImageDrawable(getResources().getDrawable(R.drawable.list_item_checked));
            } else {
                holder.checkBox.setImageDrawable(getResources().getDrawable(R.drawable.list_item_default));
            }
            aQuery.id(holder.photo).image(data.getProductImg());
            aQuery.id(holder.nameText).text(data.getProdcutTitle());
            aQuery.id(holder.countText).text("×" + data.getCount());
            // The style values "-1" and "-1:-1" are skipped, and the property text is left as it
            // is.
            if (data.styleDes != null && !data.styleDes.equals("-1") && !data.styleDes.equals("-1:-1")) {
                aQuery.id(holder.propertyText).text(data.styleDes);
            }
            aQuery.id(holder.priceText).text("¥" + String.format("%.2f", data.price));
            // Tapping a row flips its flag and icon. Checking may turn select-all on through
            // updateSelectAllState, and unchecking always turns it off; either way the total
            // display is refreshed.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (!checkedList.get(holder.getPosition())) {
                        holder.checkBox.setImageDrawable(getResources().getDrawable(R.drawable.list_item_checked));
                        checkedList.set(holder.getPosition(), true);
                        updateSelectAllState();
                    } else {
                        holder.checkBox.setImageDrawable(getResources().getDrawable(R.drawable.list_item_default));
                        checkedList.set(holder.getPosition(), false);
                        selectAllImage.setImageDrawable(getResources().getDrawable(R.drawable.list_item_default));
                        selectAllImage.setTag(false);
                    }
                    updateMoneyDisplay();
                }
            });
        }
    };

    private class ProductHolder extends ItemListAdapter.Holder {
        private ImageView checkBox;
        private ImageView photo;
        private TextView nameText;
        private TextView propertyText;
        private TextView countText;
        private TextView priceText;
        private LinearLayout contentLayout;
    }

    /**
     * One picture position in imageContainer; position is its index in both picSlots and the
     * container's children and is renumbered after a delete.
     */
    private class PicSlot {
        public RelativeLayout container;
        public ImageView addButton;
        public ImageView deleteButton;
        public int state = 0; // 0初始状态1正在上传2上传完成
        public String imageUrl;
        public String uploadedUrl;
        public int position;
    }

    /**
     * Handles both buttons of a slot, dispatching on the clicked view's id; taps while a slot is
     * uploading (state 1) do nothing.
     */
    private class PicClickListener implements View.OnClickListener {
        PicSlot pic;

        PicClickListener(PicSlot pic) {
            this.pic = pic;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_add_img:
                    if (pic.state == 0) {
                        currentPicSlot = pic;
                        showPicSourceDialog();
                    } else if (pic.state == 2) {
                        // Collects the uploaded URLs of all slots, in slot order, and opens the
                        // image viewer at this slot's position.
                        ArrayList<String> currentImages = new ArrayList<>();
                        for (PicSlot slot : picSlots) {
                            if (slot.uploadedUrl != null) {
                                currentImages.add(slot.uploadedUrl);
                            }
                        }
                        Intent intent = new Intent(SupplyDrawbackActivity.this, ImageDetailsActivity.class);
                        intent.putExtra("extra_images", currentImages);
                        intent.putExtra("extra_position", pic.position);
                        startActivity(intent);
                    }
                    break;
                case R.id.iv_delete_pic:
                    if (pic.state == 2) {
                        new AlertDialog.Builder(SupplyDrawbackActivity.this).setTitle(getString(R.string.sure_delete_))
                                .setMessage(getString(R.string.sure_delete_))
                                .setPositiveButton(getString(R.string.sure_delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Removes the slot's view, its entry in picSlots and the
                                        // URL at the same index, then renumbers the remaining
                                        // slots so positions match their indexes again.
                                        imageContainer.removeViewAt(pic.position);
                                        picSlots.remove(pic.position);
                                        uploadedImageUrls.remove(pic.position);
                                        for (int i = 0; i < picSlots.size(); i++) {
                                            picSlots.get(i).position = i;
                                        }
                                        // An empty slot is added only if the last remaining slot
                                        // is already filled. For example, deleting one of three
                                        // filled slots leaves two filled slots and adds an empty
                                        // third one, while with two filled slots plus an empty one
                                        // nothing is added.
                                        if (picSlots.get(picSlots.size() - 1).state == 2) {
                                            addPicSlot();
                                        }
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(getString(R.string.cancel_delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                    break;
            }
        }
    }

    private Uri tempImageUri;
    /**
     * Request codes that onActivityResult uses to tell camera results from gallery picks.
     */
    public static final int REQUEST_CAPTURE = 103;
    public static final int REQUEST_PICK = 104;

    private void showPicSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pic_source));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setItems(new String[] {
                getResources().getString(R.string.take_photo),
                getResources().getString(R.string.photo_album) }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                    {
                        dialog.dismiss();
                        // The camera writes its full-size image to tempImageUri rather than
                        // returning a thumbnail.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
                        startActivityForResult(intent, REQUEST_CAPTURE);
                        break;
                    }
                    case 1:
                    {
                        dialog.dismiss();
                        Intent intent = new Intent(SupplyDrawbackActivity.this, PickOrTakeImageActivity.class);
                        // Lets the picker return as many images as there are free places, counting
                        // the current empty slot. One empty slot gives 3 - 1 + 1 = 3, and two
                        // slots (one filled) give 2.
                        intent.putExtra("extra_nums", MAX_PICS - picSlots.size() + 1);
                        startActivityForResult(intent, REQUEST_PICK);
                        break;
                    }
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAPTURE:
                {
                    // The captured photo is queued like a picked image, so both sources go through
                    // the same compress-and-upload path.
                    String path = NetworkUtils.getPath(tempImageUri);
                    pendingImagePaths.add(path);
                    processNextImage();
                    break;
                }
                case REQUEST_PICK:
                {
                    // The picker returns its paths as a JSON array in the "data" extra, and this
                    // list replaces the pending queue.
                    ArrayList<String> paths = (ArrayList<String>) JSON.parseArray(data.getStringExtra(
                            "data"), String.class);
                    pendingImagePaths = paths;
                    processNextImage();
                }
            }
        }
    }

    /**
     * Does nothing once MAX_PICS slots exist. Otherwise the new slot becomes currentPicSlot, so
     * the next queued image fills it.
     */
    private void addPicSlot() {
        if (picSlots.size() < MAX_PICS) {
            PicSlot pic = new PicSlot();
            pic.container = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_add_pictrue, null);
            pic.addButton = (ImageView) pic.container.findViewById(R.id.iv_add_img);
            pic.addButton.setOnClickListener(new PicClickListener(pic));
            pic.deleteButton = (ImageView) pic.container.findViewById(R.id.iv_delete_pic);
            pic.deleteButton.setOnClickListener(new PicClickListener(pic));
            pic.state = 0;
            pic.position = picSlots.size();
            currentPicSlot = pic;
            picSlots.add(currentPicSlot);
            imageContainer.addView(pic.container, imageLayoutParams);
        }
    }

    /**
     * Takes the first pending path, compresses it into the shared temp file, decodes a scaled
     * bitmap, marks the current slot as uploading and uploads it. The upload callback calls back
     * here to drain the rest of the queue one image at a time.
     */
    private void processNextImage() {
        if (pendingImagePaths.size() > 0) {
            String path = pendingImagePaths.get(0);
            pendingImagePaths.remove(0);
            String tempFile = FileCacheUtil.TEMP_DIR + "temp.temp";
            ImageCompressor compressor = new ImageCompressor(this);
            String compressedPath = compressor.compressPath(path, tempFile);


            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode reads the image size without loading pixels, so the sample size
            // can be chosen before the real decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(compressedPath, opts);
            int scale = calcInSampleSize(opts, AppContext.getInstance().getScreenWidth(),
                    AppContext.getInstance().getScreenWidth());

            opts.inSampleSize = scale;
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(compressedPath, opts);
            if (bitmap != null) {
                currentPicSlot.addButton.setBackgroundResource(R.drawable.ic_add_img_defalut_upload);
                currentPicSlot.state = 1;
                uploadImage(bitmap, 100);
            }
        }
    }

    /**
     * Takes the larger of the truncated width and height ratios. For a 3000x4000 image and a
     * required 1080x1080 the ratios are 2 and 3, giving 3. An 800x600 image gives 0 and 0, so the
     * value stays at 1.
     */
    private int calcInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        if (options != null) {
            int reqScaleW = (int) ((float) options.outWidth / reqWidth);
            int reqScaleH = (int) ((float) options.outHeight / reqHeight);
            int reqScale = reqScaleW > reqScaleH ? reqScaleW : reqScaleH;

            if (reqScale >= 1) {
                inSampleSize = reqScale;
            }
        }

        return inSampleSize;
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the camera output file and the compressed temp file when the screen closes.
        File tempFIle = new File(NetworkUtils.getPath(tempImageUri));
        if (tempFIle.exists()) {
            tempFIle.delete();
        }
        tempFIle = new File(FileCacheUtil.TEMP_DIR + "temp.temp");
        if (tempFIle.exists()) {
            tempFIle.delete();
        }
        super.finish();
    }

    /**
     * Encodes the bitmap as JPEG at the given quality and sends it Base64 with NO_WRAP, so the
     * form field contains no line breaks, in a POST request.
     */
    public void uploadImage(final Bitmap bitmap, int quality) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byte[] appicon = baos.toByteArray();
            String binImage = Base64.encodeToString(appicon, Base64.NO_WRAP);
            Map<String, String> params = new HashMap<String, String>();
            params.put("file", binImage);
            aQuery.ajax(ApiUrls.UPLOAD_IMAGE, params, String.class, new AjaxCallback<String>() {
                        @Override
                        public void callback(String url, String object, AjaxStatus status) {
                            CallResponse response = ResponseHandler.parseResponse(url, object, status);
                            if (response != null && response.getStatus() == 1) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.getResult());
                                    // The uploaded bitmap becomes the slot's background, and the
                                    // slot stores the returned productImg URL.
                                    BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
                                    currentPicSlot.addButton.setBackgroundDrawable(background);
                                    currentPicSlot.deleteButton.setVisibility(View.VISIBLE);
                                    currentPicSlot.imageUrl = jsonObject.getString("productImg");
                                    currentPicSlot.uploadedUrl = jsonObject.getString("productImg");
                                    // Each URL is stored with a trailing comma, so
                                    // buildRefundParam can concatenate the list directly into a
                                    // comma-terminated tkImage value.
                                    uploadedImageUrls.add(jsonObject.getString("productImg") + ",");
                                    currentPicSlot.state = 2;
                                    File temp = new File(FileCacheUtil.TEMP_DIR + "temp.temp");
                                    if (temp.exists()) {
                                        temp.delete();
                                    }
                                    // A new empty slot is added first so that the next queued
                                    // image, if any, goes into it rather than the slot just
                                    // filled.
                                    addPicSlot();
                                    processNextImage();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(SupplyDrawbackActivity.this, getString(R.string.upload_img_fail), Toast.LENGTH_SHORT).show();
                                // On failure the slot goes back to empty, and the next queued
                                // image is uploaded into this same slot.
                                currentPicSlot.state = 0;
                                currentPicSlot.addButton.setBackgroundResource(R.drawable.ic_add_img_defalut);
                                processNextImage();
                            }
                        }

                        @Override
                        public void failure(int code, String message) {
                            Toast.makeText(SupplyDrawbackActivity.this, getString(R.string.upload_img_fail), Toast.LENGTH_SHORT).show();
                            currentPicSlot.state = 0;
                            currentPicSlot.addButton.setBackgroundResource(R.drawable.ic_add_img_defalut);
                            processNextImage();
                        }
            }.method(Constants.METHOD_POST));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the JSON string sent as "param" with the keys supOrderID, proOrderID, tkType,
     * tkImage, tkMoney and tkReason.
     */
    private String buildRefundParam() {
        StringBuilder productOrderIdBuilder = new StringBuilder();
        String reason = selectedReason;
        // An empty selectedReason means "其它" was chosen, so the typed text is the reason.
        if (TextUtils.isEmpty(selectedReason)) {
            reason = reasonEdit.getText().toString();
        }
        // Refund-and-return mode sends only the checked products' order ids and refund-only mode
        // sends all of them, each followed by a comma, for example "11,12,".
        if (refundType != 1) {
            for (int i = 0; i < orderDetail.productList.size(); i++) {
                if (checkedList.get(i)) {
                    productOrderIdBuilder.append(orderDetail.productList.get(i).getProductOrderId() + ",");
                }
            }
        } else {
            for (int i = 0; i < orderDetail.productList.size(); i++) {
                productOrderIdBuilder.append(orderDetail.productList.get(i).getProductOrderId() + ",");
            }
        }
        String images = "";
        for (int i = 0; i < uploadedImageUrls.size(); i++) {
            images += uploadedImageUrls.get(i);
        }
        Map<String, String>  params = new HashMap<>();
        params.put("supOrderID", supplyOrderId);
        params.put("proOrderID", productOrderIdBuilder.toString());
        params.put("tkType", refundTypeCode + "");
        params.put("tkImage", images);
        // The typed amount is used when present and not "0.00"; otherwise the displayed total text
        // is sent.
        if (!TextUtils.isEmpty(minMoneyEdit.getText().toString()) && !minMoneyEdit.getText().toString().equals("0.00")) {
            params.put("tkMoney", minMoneyEdit.getText().toString());
        } else {
            params.put("tkMoney", totalMoneyText.getText().toString());
        }
        params.put("tkReason", reason);
        return JSON.toJSONString(params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_order_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isMatched = true;
        switch (item.getItemId()) {
            case R.id.action_chat:
                // Opens a chat with the order's linked contact id; other menu items go to the
                // superclass, whose return value is passed on.
                ImManager.getInstance().openChat(this, orderDetail.linkWeiID);
                break;
            default:
                isMatched = super.onOptionsItemSelected(item);
        }
        return isMatched;
    }
}
