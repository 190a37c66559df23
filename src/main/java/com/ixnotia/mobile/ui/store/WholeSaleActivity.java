/*
 * Wholesale ordering screen for one goods item, which is passed in as GoodsDetailModel JSON. Its
 * batch price tiers are sorted by count, and the smallest count becomes the minimum quantity of
 * the plus/minus control. A PropertySelectFragment reports the chosen property through
 * onPriceChanged, which stores it in the goods model. Adding to the cart sends one item built from
 * that model and the quantity; on success it merges the item into a local list, refreshes the cart
 * badge and plays an animation. initViews wires views and listeners from the intent data, and
 * initData3 fills the views, creates the loading dialog and first loads the cart count.
 */
package com.ixnotia.mobile.ui.store;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.DynamicPrice;
import com.ixnotia.mobile.model.ShoppingGoodsModel;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;
import com.ixnotia.mobile.ui.store.fragment.PropertySelectFragment;
import com.ixnotia.mobile.ui.store.model.BatchModel;
import com.ixnotia.mobile.ui.store.model.GoodsDetailModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.widget.AddAndSubButton;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批发页面
 */
public class WholeSaleActivity extends BaseAQActivity implements PropertySelectFragment.OnPriceChangeListener {

    private LayoutInflater batchInflater;
    private ListView batchList;
    /**
     * Replaced in initViews by the sorted batch list. The adapter reads this field on every call,
     * so it sees the new list.
     */
    private List<BatchModel> batchPrices = new ArrayList<BatchModel>();
    private ItemListAdapter<BatchModel> batchAdapter = new ItemListAdapter<BatchModel>() {

        @Override
        protected List<BatchModel> getItems() {
            return batchPrices;
        }

        @Override
        protected View createView(int position, ViewGroup parent) {
            return batchInflater.inflate(R.layout.item_goods_detail_wholesale, null);
        }

        @Override
        protected Holder createHolder(View view) {
            BatchViewHolder holder = new BatchViewHolder();
            holder.countView = (TextView) view.findViewById(R.id.tv_num);
            holder.priceView = (TextView) view.findViewById(R.id.tv_price);
            return holder;
        }

        @Override
        protected void bindView(View view, Holder holder, BatchModel item) {
            BatchViewHolder h = (BatchViewHolder) holder;
            // After sorting, row 0 holds the smallest count, so only that row gets the "start"
            // suffix. For example, counts 5, 10 and 20 show 5 with that suffix and 10 and 20 with
            // the plain piece text.
            if(h.getPosition() == 0){//拿货起批量
                h.countView.setText(item.getCount() + getResources().getString(R.string.txt_piece_start));
            }else{
                h.countView.setText(item.getCount() + getResources().getString(R.string.txt_piece));
            }
            // Prices are formatted with two decimals, so 12.5 shows as ￥12.50.
            h.priceView.setText("￥" + String.format("%.2f", item.getPrice()));
        }
    };

    class BatchViewHolder extends ItemListAdapter.Holder {
        TextView countView;
        TextView priceView;
    }

    private PropertySelectFragment propertyFragment;

    private AddAndSubButton addSubButton;

    private GoodsDetailModel goodsDetail;
    private ImageView photoView;
    private TextView goodsTitleView, lowPriceView, highPriceView;
    private ImageView showMoreButton;
    private Button addCartButton;
    private TextView cartCountView;
    private RelativeLayout cartLayout;
    private ImageView cartAnimView;

    private LoadingDialog loadingDialog;

    private BitmapDrawable placeholderDrawable;
    /**
     * Whether the batch list is shown at full length; showMoreButton toggles it.
     */
    private boolean expanded = false;

    public static final String EXTRA_PROPERTY = "extra_property"; //属性

    /**
     * The smallest batch count, or 1 when there are no batches. It is the floor for the quantity
     * control and for addToCart.
     */
    private int minCount = 1;
    /**
     * Items added during this screen's life, merged by property in mergeCartItem. The list is
     * filled only locally and is not read back from the server.
     */
    private List<ShoppingGoodsModel> cartItems = new ArrayList<ShoppingGoodsModel>();

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_whole_sale);
    }

    @Override
    protected void initViews() {
        super.initViews();
        batchInflater = getLayoutInflater();
        if (getIntent() != null) {
            goodsDetail = JSON.parseObject(getIntent().getStringExtra(EXTRA_PROPERTY), GoodsDetailModel.class);
            // sortBatchPrices sorts the model's own list in place and returns it, so
            // goodsDetail.getBatchPrice() is sorted as well.
            if (goodsDetail.getBatchPrice() != null) {
                batchPrices = sortBatchPrices(goodsDetail.getBatchPrice());
            }
        }
        if (batchPrices != null && batchPrices.size() > 0) {
            // Example: counts 20, 5 and 10 sort to 5, 10, 20, so minCount is 5 and the quantity
            // starts at 5.
            minCount = batchPrices.get(0).getCount();
        }
        if (propertyFragment == null) {
            propertyFragment = new PropertySelectFragment();
            Bundle b = new Bundle();
            b.putString(EXTRA_PROPERTY, goodsDetail.getSellAttr());
            // The fragment receives the goods' sell attribute string under the same EXTRA_PROPERTY
            // key that this screen's intent uses.
            propertyFragment.setArguments(b);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.ll_purchase_property, propertyFragment).commit();
        // commit only schedules the add, so the listener is attached before the transaction runs;
        // it routes the fragment's price changes to onPriceChanged.
        propertyFragment.setOnPriceChangeListener(WholeSaleActivity.this);
        addSubButton = (AddAndSubButton) findViewById(R.id.addAndSubBtn);
        addSubButton.setMinCount(minCount);
        addSubButton.setTextCount(minCount);
        addSubButton.setSubBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = addSubButton.getCount() - 1;
                addSubButton.setTextCount(count);
                // Example: with minCount 5 and a count of 6, minus makes 5 and disables itself, so
                // this button cannot go below the floor.
                if (count <= minCount)
                    addSubButton.setSubBtnEnable(false);
                else
                    addSubButton.setSubBtnEnable(true);
            }
        });
        addSubButton.setAddBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = addSubButton.getCount() + 1;
                addSubButton.setTextCount(count);
                // Any count above minCount re-enables the minus button.
                if (count > minCount)
                    addSubButton.setSubBtnEnable(true);
                else
                    addSubButton.setSubBtnEnable(false);
            }
        });
        addSubButton.setEditTextInputListener(new AddAndSubButton.TextChangeListener() {
            @Override
            public void onTextChange(String text) {
                // The typed text is parsed as an int. A value under 1 is reset to 1 with minus
                // disabled, and any other value enables minus. A count below minCount is raised
                // later in addToCart.
                if (Integer.parseInt(text) < 1) {
                    addSubButton.setTextCount(1);
                    addSubButton.setSubBtnEnable(false);
                } else
                    addSubButton.setSubBtnEnable(true);
            }
        });
        // The quantity starts at minCount, so minus starts disabled.
        addSubButton.setSubBtnEnable(false);

        cartCountView = (TextView) findViewById(R.id.tv_tip_goods_count);
        photoView = (ImageView) findViewById(R.id.iv_goods_photo);
        goodsTitleView = (TextView) findViewById(R.id.tv_title);
        lowPriceView = (TextView) findViewById(R.id.tv_low_price);
        highPriceView = (TextView) findViewById(R.id.tv_high_price);
        batchList = (ListView) findViewById(R.id.listView);
        batchList.setAdapter(batchAdapter);
        showMoreButton = (ImageView) findViewById(R.id.iv_show_more);
        showMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Collapsing passes 3 to DensityUtils.setListHeight and expanding passes 0, and
                // the icon switches to match.
                if (expanded) {
                    expanded = false;
                    DensityUtils.setListHeight(batchList, 3);
                    showMoreButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_goods_detail_show_more));
                } else {
                    expanded = true;
                    DensityUtils.setListHeight(batchList, 0);
                    showMoreButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_goods_detail_show_less));
                }
            }
        });
        cartAnimView = (ImageView) findViewById(R.id.iv_shopping_anim);
        cartLayout = (RelativeLayout) findViewById(R.id.rl_go_cart);
        cartLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(WholeSaleActivity.this, ShoppingCartActivity.class);
                startActivity(i);
            }
        });
        addCartButton = (Button) findViewById(R.id.btn_add_cart);
        addCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToCart();
            }
        });
    }

    @Override
    protected AQUtil.RequestModel getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        // loadingDialog stays null until initData3 assigns it.
        return loadingDialog;
    }

    @Override
    protected void initData3() {
        super.initData3();//批次数据初始化
        // With more than three tiers, the list starts collapsed at 3 with the toggle shown.
        // Otherwise it gets 0 and the toggle is hidden.
        if (goodsDetail.getBatchPrice() != null && goodsDetail.getBatchPrice().size() > 3) {
            DensityUtils.setListHeight(batchList, 3);
            showMoreButton.setVisibility(View.VISIBLE);
        } else {
            DensityUtils.setListHeight(batchList, 0);
            showMoreButton.setVisibility(View.GONE);
        }
        batchAdapter.notifyDataSetChanged();
        placeholderDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
        if (goodsDetail.getImgList() != null && goodsDetail.getImgList().size() > 0) {
            // Only the first image is shown. AQuery caches it in memory and on file, uses
            // ic_product as the fallback and its bitmap as the preset, and fades it in at ratio
            // 1.0.
            aQuery.id(photoView).image(goodsDetail.getImgList().get(0), true, true, 0, R.drawable.ic_product, placeholderDrawable.getBitmap(), AQuery.FADE_IN, 1.0f);
        }
        goodsTitleView.setText(goodsDetail.getTitle());
        lowPriceView.setText("" + goodsDetail.getStartBatchPrice());
        highPriceView.setText("" + goodsDetail.getEndBatchPrice());
        // addToCart calls setMessage on this dialog, so it depends on initData3 having run first.
        loadingDialog = new LoadingDialog(WholeSaleActivity.this);
        loadCartCount();
    }

    private void loadCartCount() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        // The request uses type 3, the same value buildCartItem sets as buyType.
        params.put("type", 3);
        request(new AQUtil.RequestModel(ApiUrls.CART_COUNT, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                // The result is a count string. Above 0, it is shown as-is in the badge, and 0
                // hides the badge. Errors are ignored and leave the badge as it was.
                if (Integer.parseInt(response.getResult()) > 0) {
                    cartCountView.setVisibility(View.VISIBLE);
                    cartCountView.setText(response.getResult());
                } else {
                    cartCountView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int responseCode, String ex) {

            }
        });
    }

    @Override
    public void onPriceChanged(DynamicPrice price) {
        // Stores the chosen price in the model. addToCart and mergeCartItem read it back through
        // goodsDetail.getModel() as DynamicPrice JSON.
        goodsDetail.updateModel(price);
    }

    private void addToCart() {
        loadingDialog.setMessage("正在提交商品到购物车...请稍候...");
        // Example: with minCount 5 and 2 in the field, the field is raised to 5 before the item is
        // built. The request therefore never carries fewer than minCount.
        if (addSubButton.getCount() < minCount) {
            addSubButton.setTextCount(minCount);
        }
        DynamicPrice dynamicPrice = JSON.parseObject(goodsDetail.getModel(), DynamicPrice.class);
        // When no price was chosen, the property is the empty string.
        String property = dynamicPrice != null ? dynamicPrice.getChoiceProperty() : "";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        // The single item goes to the server as a JSON string under "shopCar".
        params.put("shopCar", JSON.toJSONString(buildCartItem(property)));
        request(new AQUtil.RequestModel(ApiUrls.ADD_TO_CART, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                cartAnimView.setVisibility(View.VISIBLE);
                // The local list is merged first, then the badge count is reloaded. The animation
                // view is shown for the animation and hidden again when it ends, and errors
                // produce no feedback.
                mergeCartItem();
                loadCartCount();

                Animation anim = AnimationUtils.loadAnimation(WholeSaleActivity.this, R.anim.shopping_show_anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        cartAnimView.setVisibility(View.GONE);
                    }
                });
                cartAnimView.startAnimation(anim);
            }

            @Override
            public void onError(int responseCode, String ex) {

            }
        });
    }

    private void mergeCartItem() {
        DynamicPrice dynamicPrice = JSON.parseObject(goodsDetail.getModel(), DynamicPrice.class);
        String property = dynamicPrice != null ? dynamicPrice.getChoiceProperty() : "";
        // cartItems starts as an empty list, so the first successful add appends a new item.
        if (cartItems == null || cartItems.size() == 0) {
            cartItems.add(buildCartItem(property));
        } else {
            for (int i = 0; i < cartItems.size(); i++) {
                ShoppingGoodsModel item = cartItems.get(i);
                // An item with the same property string gets the current quantity added and the
                // loop stops; for example, 5 plus 10 gives 15. If no item matches, a new one is
                // appended.
                if (property.equals(item.getProperty())) {
                    item.setCount(item.getCount() + addSubButton.getCount());
                    return;
                }
            }
            cartItems.add(buildCartItem(property));
        }
    }

    private ShoppingGoodsModel buildCartItem(String property) {
        ShoppingGoodsModel cartItem = new ShoppingGoodsModel();
        cartItem.setBuyType(3);
        cartItem.setCount(addSubButton.getCount());
        if (goodsDetail.getImgList() != null && goodsDetail.getImgList().size() > 0) {
            cartItem.setImage(goodsDetail.getImgList().get(0));
        }
        cartItem.setPrice(goodsDetail.getSellPrice());
        cartItem.setProNum(goodsDetail.getProductId() + "");
        cartItem.setProperty(property);
        cartItem.setStyleId(goodsDetail.getStyleId());
        cartItem.setProTitle(goodsDetail.getTitle());
        cartItem.setSupplierID(goodsDetail.getWeiNo());
        cartItem.setSellerWeiId(goodsDetail.getCurrentWeiId());
        // The buyer id comes from the shop held by AppContext, while the supplier and seller ids
        // come from the goods detail.
        cartItem.setWeiID(AppContext.getInstance().getRandomWeiShop().getId());
        cartItem.source = "0";
        return cartItem;
    }

    // 按起批数量升序排序
    public List<BatchModel> sortBatchPrices(List<BatchModel> batchPrices) {
        // Sorts in place by ascending count and returns the same list. Collections.sort is stable,
        // so equal counts keep their order.
        Collections.sort(batchPrices, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                int flag = 0;
                BatchModel model1 = ((BatchModel) o1);
                BatchModel model2 = ((BatchModel) o2);
                if (model1.getCount() < model2.getCount()) {
                    flag = -1;
                } else if (model1.getCount() == model2.getCount()) {
                    flag = 0;
                } else if (model1.getCount() > model2.getCount()) {
                    flag = 1;
                }
                return flag;
            }
        });
        return batchPrices;
    }
}
