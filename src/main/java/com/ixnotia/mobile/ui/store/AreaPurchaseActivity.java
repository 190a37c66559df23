/*
 * Shows a purchase screen for one product passed in as JSON. The user picks sell attributes in an
 * embedded PropertySelectFragment and a quantity in an AddAndSubButton, then the chosen item is
 * posted to the server cart. initViews parses the intent extras and wires the views; initData3
 * fills in the image, title and prices, then fetches the server-side cart count. Each purchase or
 * distribution click sets buyType before calling submitToCart, which builds a ShoppingGoodsModel
 * from goodsDetail and the current quantity. The fragment's price callbacks update goodsDetail, so
 * every later cart item carries the last chosen model.
 */
package com.ixnotia.mobile.ui.store;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.DynamicPrice;
import com.ixnotia.mobile.model.ShoppingGoodsModel;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;
import com.ixnotia.mobile.ui.store.fragment.PropertySelectFragment;
import com.ixnotia.mobile.ui.store.model.GoodsDetailModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.AddAndSubButton;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the fragment's OnPriceChangeListener in initViews, so attribute choices flow back
 * into goodsDetail.
 */
public class AreaPurchaseActivity extends BaseAQActivity implements PropertySelectFragment.OnPriceChangeListener {

    /**
     * Intent extra key for the GoodsDetailModel JSON; the same key is reused in the fragment's
     * argument bundle, which carries only the sell-attribute string.
     */
    public static final String EXTRA_PROPERTY = "extra_property";
    /**
     * Items added while this screen is open, merged by property in addToCartList; only its size
     * feeds the badge, and the server count is not fetched again.
     */
    private List<ShoppingGoodsModel> cartGoods = new ArrayList<>();
    /**
     * Created anew by each submitToCart and returned by getProgressView; null before the first
     * submit.
     */
    private LoadingDialog loadingDialog;
    private PropertySelectFragment propertyFragment;


    private TextView cartCountView;
    private ImageView goodsPhotoView;
    private TextView goodsTitleView;
    private TextView retailPriceView;
    private TextView areaPriceView;
    private TextView stockCountView;
    private GoodsDetailModel goodsDetail;
    private AddAndSubButton goodsCountButton;
    private TextView couponView;
    private ImageView cartAnimView;
    private RelativeLayout cartEntryLayout;
    private Button purchaseButton;
    private Button distributionButton;
    private BitmapDrawable placeholderDrawable;
    /**
     * Set as buyType by the purchase button (4) or the distribution button (5) and sent with each
     * cart item.
     */
    private static final int BUY_TYPE_PURCHASE = 4;
    private static final int BUY_TYPE_DISTRIBUTION = 5;
    /**
     * Stays 0 until a button is clicked; buildCartItem reads it when building the item.
     */
    private int buyType; //购买方式

    //购物车已有商品数量，需要从服务器端获取
    private int cartProductCount;
    /**
     * Read from "extra_source_from" with default 0 and sent as a string in each cart item's source
     * field.
     */
    private int sourceFrom = 0;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activtiy_area_purchase);
    }

    /**
     * Read from "extra_purchase_or_schedule"; 1 hides the distribution button, 2 hides the
     * purchase button, and any other value hides neither here.
     */
    private int purchaseOrSchedule;//0=都显示，1=采购，2=进货

    @Override
    protected void initViews() {
        super.initViews();
        if (getIntent() != null) {
            //解析产品详情的json
            goodsDetail = JSON.parseObject(getIntent().getStringExtra(EXTRA_PROPERTY), GoodsDetailModel.class);
            purchaseOrSchedule = getIntent().getIntExtra("extra_purchase_or_schedule", 0);
            sourceFrom = getIntent().getIntExtra("extra_source_from", 0);
        }

        // The fragment is created only once; goodsDetail is dereferenced here, so the
        // EXTRA_PROPERTY extra must parse to a model or this throws.
        if (propertyFragment == null) {
            propertyFragment = new PropertySelectFragment();
            Bundle bund = new Bundle();
            bund.putString(EXTRA_PROPERTY, goodsDetail.getSellAttr());
            propertyFragment.setArguments(bund);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.ll_purchase_property, propertyFragment).commit();

        // Lets onPriceChanged receive each attribute choice made in the fragment.
        propertyFragment.setOnPriceChangeListener(this);
        // Must run before any click, since buildCartItem and addToCartList read goodsCountButton.
        setupAddAndSubBtn();
        couponView = (TextView) findViewById(R.id.tv_coupon);
        cartCountView = (TextView) findViewById(R.id.tv_tip_goods_count);
        goodsPhotoView = (ImageView) findViewById(R.id.iv_goods_photo);
        goodsTitleView = (TextView) findViewById(R.id.tv_title);
        retailPriceView = (TextView) findViewById(R.id.tv_retail_price);
        areaPriceView = (TextView) findViewById(R.id.tv_area_price);
        stockCountView = (TextView) findViewById(R.id.tv_stock_count);
        cartAnimView = (ImageView) findViewById(R.id.iv_shopping_anim);
        cartEntryLayout = (RelativeLayout) findViewById(R.id.rl_go_cart);
        cartEntryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AreaPurchaseActivity.this, ShoppingCartActivity.class);
                startActivity(intent);
            }
        });
        purchaseButton = (Button) findViewById(R.id.btn_purchase);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyType = BUY_TYPE_PURCHASE;
                submitToCart();
            }
        });
        distributionButton = (Button) findViewById(R.id.btn_distribution);
        // Non-store goods hide distribution; the purchaseOrSchedule check below can also hide
        // purchase, so isStore false with value 2 leaves neither button visible.
        if (goodsDetail != null && !goodsDetail.isStore)
            distributionButton.setVisibility(View.GONE);
        distributionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyType = BUY_TYPE_DISTRIBUTION;
                submitToCart();
            }
        });
        if (purchaseOrSchedule == 1) {
            distributionButton.setVisibility(View.GONE);
        } else if (purchaseOrSchedule == 2) {
            purchaseButton.setVisibility(View.GONE);//进货
        }
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        // Returns null; this screen's calls are issued directly through request() in
        // loadCartProductCount and submitToCart.
        return null;
    }

    @Override
    protected Object getProgressView() {
        // Returns the dialog from the latest submitToCart, or null before any submit.
        return loadingDialog;
    }


    @Override
    protected void initData3() {
        super.initData3();
        placeholderDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_product);
        // getImgList is dereferenced, so it must be non-null; an empty list leaves the layout's
        // own image.
        if (goodsDetail.getImgList().size() != 0) {
            // Loads the first image with memory and file caching and no width limit. The decoded
            // placeholder bitmap is shown while it loads, with a fade-in for network loads and an
            // aspect ratio of 1.0.
            aQuery.id(goodsPhotoView).image(goodsDetail.getImgList().get(0), true, true, 0, R.drawable.ic_product, placeholderDrawable.getBitmap(), AQuery.FADE_IN_NETWORK, 1.0f);
        }
        goodsTitleView.setText(goodsDetail.getTitle());
        // Two-decimal formatting, e.g. a sell price of 12.5 shows ￥12.50.
        retailPriceView.setText("￥" + String.format("%.2f", goodsDetail.getSellPrice()));//零售价
        // The area price is shown only when isHasStorePrice is set; otherwise a fixed notice in
        // blue takes its place.
        if (goodsDetail.isHasStorePrice) {
            if (TextUtils.isEmpty(String.valueOf(goodsDetail.storePrice))) {
                areaPriceView.setText(String.format(getString(R.string.added_pro_price), 0.00));//仓地价
            } else {
                areaPriceView.setText(String.format(getString(R.string.added_pro_price), goodsDetail.storePrice));
            }
        } else {
            areaPriceView.setText("落地店可见");
            areaPriceView.setTextColor(getResources().getColor(R.color.textcolor_blue));
        }
        loadCartProductCount();
    }

    /**
     * Posts the ticket under key "tiket" and reads "productCount" from the result JSON. A positive
     * count is stored and shown on the badge; zero or less hides it. Errors are ignored, leaving
     * cartProductCount at 0.
     */
    private void loadCartProductCount() {
        String cartCountUrl = ApiUrls.CART_PRODUCT_COUNT;
        Map<String, Object> map = new HashMap<>();

        AppContext instance = AppContext.getInstance();
        String ticket = instance.getTicket();
        map.put("tiket", ticket);

        request(new AQUtil.RequestInfo(cartCountUrl, map), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                JSONObject jsonObject = JSON.parseObject(response.getResult());
                int count = jsonObject.getInteger("productCount");
                if (count > 0) {
                    cartProductCount = count;
                    cartCountView.setVisibility(View.VISIBLE);
                    cartCountView.setText(cartProductCount + "");
                } else {
                    cartCountView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * The loading dialog is created before the request so that getProgressView can return it. On
     * success the local list is merged and the badge shows the server count plus local entries,
     * then the cart animation plays.
     */
    private void submitToCart() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在提交商品到购物车...请稍候...");
        //提交到购物车后设置动画显示结果
        String addToCartUrl = ApiUrls.ADD_SHOP_CAR;
        String chooseProperty;
        // goodsDetail.getModel reflects the last onPriceChanged through updateModel, so this is
        // the latest selection; a model that parses to null gives an empty property.
        DynamicPrice dynamicPrice = JSON.parseObject(goodsDetail.getModel(), DynamicPrice.class);
        if (dynamicPrice != null) {
            chooseProperty = dynamicPrice.getChoiceProperty();
        } else {
            chooseProperty = "";
        }

        Map<String, Object> map = new HashMap<>();

        map.put("tiket", AppContext.getInstance().getTicket());
        ShoppingGoodsModel shoppingGoodsModel = buildCartItem(chooseProperty);
        // The cart item travels as a JSON string under "shopCar", next to the ticket.
        map.put("shopCar", JSON.toJSONString(shoppingGoodsModel));

        request(new AQUtil.RequestInfo(addToCartUrl, map), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                cartAnimView.setVisibility(View.VISIBLE);
                // Merges into the local list before the badge is set, so the new item counts, e.g.
                // server count 3 plus two distinct properties added shows 5.
                addToCartList();
                cartCountView.setText(String.valueOf(cartGoods.size() + cartProductCount));
                // Depends only on the local list, which holds at least one entry after
                // addToCartList, so the badge is shown.
                if (cartGoods != null && cartGoods.size() != 0) {
                    cartCountView.setVisibility(View.VISIBLE);
                } else {
                    cartCountView.setVisibility(View.GONE);
                }
                Animation animation = AnimationUtils.loadAnimation(AreaPurchaseActivity.this, R.anim.shopping_show_anim);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hides the overlay again so it is visible only while the animation runs.
                        cartAnimView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                cartAnimView.startAnimation(animation);
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * 模拟添加物品到购物车清单
     */
    private void addToCartList() {
        // Derives the property the same way submitToCart does, so a local entry matches what was
        // sent.
        DynamicPrice dynamicPrice = JSON.parseObject(goodsDetail.getModel(), DynamicPrice.class);
        String property = dynamicPrice != null ? dynamicPrice.getChoiceProperty() : "";

        // Entries merge by property string: adding 2 and then 3 of one property gives one entry of
        // 5, while a new property appends a fresh entry.
        if (cartGoods == null || cartGoods.size() == 0) {
            cartGoods.add(buildCartItem(property));
        } else {
            boolean find = false;
            for (int i = 0; i < cartGoods.size(); i++) {
                ShoppingGoodsModel model = cartGoods.get(i);
                if (property.equals(model.getProperty())) {
                    find = true;
                    model.setCount(model.getCount() + goodsCountButton.getCount());
                    break;
                }
            }
            if (!find) {
                cartGoods.add(buildCartItem(property));
            }
        }
    }

    /**
     * Snapshots goodsDetail together with the current quantity and buyType; the price is always
     * goodsDetail's sell price.
     */
    private ShoppingGoodsModel buildCartItem(String property){
        ShoppingGoodsModel cartItem = new ShoppingGoodsModel();
        cartItem.setBuyType(buyType);
        cartItem.setCount(goodsCountButton.getCount());
        cartItem.setSellerWeiId(goodsDetail.getCurrentWeiId());
        if (goodsDetail.getImgList() != null && goodsDetail.getImgList().size() > 0) {
            cartItem.setImage(goodsDetail.getImgList().get(0));
        }
        cartItem.setPrice(goodsDetail.getSellPrice());
        cartItem.setProNum(goodsDetail.getProductId() + "");
        cartItem.setProperty(property);
        cartItem.setProTitle(goodsDetail.getTitle());
        cartItem.setStyleId(goodsDetail.getStyleId());
        // Integer.valueOf throws NumberFormatException if supplierWeiId is not numeric, and that
        // aborts the submit.
        cartItem.setSupplierID(Integer.valueOf(goodsDetail.supplierWeiId));
        cartItem.setWeiID(AppContext.getInstance().getRandomWeiShop().getUserId());
        cartItem.source = "" +sourceFrom;
        return cartItem;
    }

    /**
     * The add and subtract buttons change the quantity by one, and subtract stays enabled only
     * while the result is above 1.
     */
    private void setupAddAndSubBtn() {
        goodsCountButton = (AddAndSubButton) findViewById(R.id.addAndSubBtn);
        goodsCountButton.setSubBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // E.g. going from 2 to 1 disables subtract; going from 3 to 2 keeps it enabled.
                int count = goodsCountButton.getCount() - 1;
                goodsCountButton.setTextCount(count);
                if (count > 1) {
                    goodsCountButton.setSubBtnEnable(true);
                } else {
                    goodsCountButton.setSubBtnEnable(false);
                }
            }
        });

        goodsCountButton.setAddBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = goodsCountButton.getCount() + 1;
                goodsCountButton.setTextCount(count);
                if (count > 1) {
                    goodsCountButton.setSubBtnEnable(true);
                } else {
                    goodsCountButton.setSubBtnEnable(false);
                }
            }
        });

        goodsCountButton.setEditTextInputListener(new AddAndSubButton.TextChangeListener() {
            @Override
            public void onTextChange(String count) {
                // parseInt throws on empty or non-numeric text. A typed 0 is reset to 1, and 1 or
                // a negative value only disables subtract, leaving the typed number in place.
                int typedCount = Integer.parseInt(count);
                if (typedCount > 1) {
                    goodsCountButton.setSubBtnEnable(true);
                } else {
                    if (typedCount == 0) {
                        goodsCountButton.setTextCount(1);
                        goodsCountButton.setSubBtnEnable(false);
                    }
                    goodsCountButton.setSubBtnEnable(false);
                }
            }
        });
    }

    @Override
    public void onPriceChanged(DynamicPrice price) {
        goodsDetail.updateModel(price);
        if (price.getStockCount() > 0) {
            stockCountView.setText(price.getStockCount() + "");
        } else if (price.getStockCount() <= 0) {
            stockCountView.setText("0");
        }
        retailPriceView.setText("￥" + String.format("%.2f", goodsDetail.getSellPrice()));
        couponView.setText(price.getCouponsPrice());
        if (goodsDetail.isHasStorePrice)
            areaPriceView.setText("￥" + price.getStorePrice());
    }

}
