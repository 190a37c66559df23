/*
 * Lets a user pick a style and a quantity for one product and add it to the server cart as an
 * immediate purchase or as distribution. initViews reads the product JSON and the display flags
 * from the intent, embeds PropertySelectFragment, which reports style changes through
 * onPriceChanged, and wires the quantity stepper and the buttons. initData3 then fills the product
 * views and calls loadProductCount, which creates loadingDialog and fetches the server cart count.
 * Each button click sets buyType and calls submitToCart, which posts one ShoppingGoodsModel. On
 * success, updateCartList merges that entry into a local list, and the badge shows the number of
 * local entries plus the server count.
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
 * 代理商购买
 */
public class AgentPurchaseActivity extends BaseAQActivity implements
		PropertySelectFragment.OnPriceChangeListener {
	/**
	 * Key for the product JSON in this activity's intent; it is reused as the argument key for the
	 * fragment's sell-attribute string.
	 */
	public static final String EXTRA_PROPERTY = "extra_property";

	/** 分销 */
	private static final int BUY_TYPE_DISTRIBUTION = 5;
	/** 立即购买 */
	private static final int BUY_TYPE_PURCHASE = 4;
	/**
	 * Parsed from the intent extra; onPriceChanged later writes the chosen style into it, and
	 * submitToCart reads that choice back through getModel.
	 */
	private GoodsDetailModel goodsDetail;
	private ImageView goodsPhoto;
	private TextView titleView;
	private TextView retailPriceView;
	private TextView agentPriceView;
	private TextView stockCountView;
	/** 商品来源 */
	private int sourceFrom = 0;
	/** 1：隐藏分销按钮，2：隐藏立即购买按钮 */
	private int purchaseOrSchedule;

	private PropertySelectFragment propertyFragment;
	/** 加减控件 */
	private AddAndSubButton addAndSubButton;
	/** 底部购物车布局 */
	private RelativeLayout goCartLayout;
	private TextView goodsCountTip;
	/** 购物车动画显示控件 */
	private ImageView shoppingAnimView;

	/** 立即购买 */
	private Button purchaseButton;
	/** 分销 */
	private Button distributionButton;
	/** 购买加载类型 */
	private int buyType;

	/** 购物车商品列表 */
	private List<ShoppingGoodsModel> shoppingGoodsList = new ArrayList<ShoppingGoodsModel>();

	/**
	 * Null until loadProductCount runs from initData3, so getProgressView and submitToCart depend
	 * on that call having happened first.
	 */
	private LoadingDialog loadingDialog;

	private BitmapDrawable placeholderDrawable;

	/**
	 * Set only when the server reports a count above 0; otherwise it keeps its earlier value,
	 * which is 0 at start.
	 */
	private int productCount;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_agent_purchase);
	}

	@Override
	protected void initViews() {
		super.initViews();
		if (getIntent() != null) {
			goodsDetail = JSON.parseObject(
					getIntent().getStringExtra(EXTRA_PROPERTY),
					GoodsDetailModel.class);
			purchaseOrSchedule = getIntent().getIntExtra(
					"extra_purchase_or_schedule", 0);
			sourceFrom = getIntent().getIntExtra("extra_source_from", 0);
		}
		// Created only once; it is handed the product's sell-attribute string, not the full
		// product JSON.
		if (propertyFragment == null) {
			propertyFragment = new PropertySelectFragment();
			Bundle bundle = new Bundle();
			bundle.putString(EXTRA_PROPERTY, goodsDetail.getSellAttr());
			propertyFragment.setArguments(bundle);
		}

		getSupportFragmentManager().beginTransaction()
				.add(R.id.ll_purchase_property, propertyFragment).commit();
		propertyFragment.setOnPriceChangeListener(this);
		addAndSubButton = (AddAndSubButton) this.findViewById(R.id.addAndSubBtn);
		// The minus handler does not check the floor itself. Disabling the button at 1 keeps the
		// count from going lower: for example, 2 becomes 1 and minus is turned off.
		addAndSubButton.setSubBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int count = addAndSubButton.getCount();
				count = count - 1;
				addAndSubButton.setTextCount(count);
				if (count <= 1) {
					addAndSubButton.setSubBtnEnable(false);
				} else {
					addAndSubButton.setSubBtnEnable(true);
				}
			}
		});
		// Starting from 1 or more, the count after plus is above 1, so minus is re-enabled; for
		// example, 1 becomes 2.
		addAndSubButton.setAddBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int count = addAndSubButton.getCount();
				count = count + 1;
				addAndSubButton.setTextCount(count);
				if (count > 1) {
					addAndSubButton.setSubBtnEnable(true);
				} else {
					addAndSubButton.setSubBtnEnable(false);
				}
			}
		});
		// Typed text is parsed as an int. Only 0 is reset to 1; any value at or below 1 disables
		// minus, and any larger value enables it.
		addAndSubButton
				.setEditTextInputListener(new AddAndSubButton.TextChangeListener() {
					@Override
					public void onTextChange(String text) {
						int count = Integer.parseInt(text);
						if (count <= 1) {
							if(count==0){
								addAndSubButton.setTextCount(1);
								addAndSubButton.setSubBtnEnable(false);
							}
							addAndSubButton.setSubBtnEnable(false);
						} else {
							addAndSubButton.setSubBtnEnable(true);
						}
					}
				});

		goodsCountTip = (TextView) findViewById(R.id.tv_tip_goods_count);
		goodsPhoto = (ImageView) this.findViewById(R.id.iv_goods_photo);
		titleView = (TextView) this.findViewById(R.id.tv_title);
		retailPriceView = (TextView) this.findViewById(R.id.tv_retail_price);
		agentPriceView = (TextView) this.findViewById(R.id.tv_agent_price);

		stockCountView = (TextView) findViewById(R.id.tv_stock_count);
		/** 购物车动画显示控件 */
		shoppingAnimView = (ImageView) findViewById(R.id.iv_shopping_anim);
		goCartLayout = (RelativeLayout) findViewById(R.id.rl_go_cart);
		goCartLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AgentPurchaseActivity.this,
						ShoppingCartActivity.class);
				startActivity(intent);
			}
		});
		/** 立即购买 */
		purchaseButton = (Button) findViewById(R.id.btn_purchase);
		// buyType must be set before submitToCart, because buildShoppingGoods copies the field
		// into the request body.
		purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buyType =BUY_TYPE_PURCHASE;
				submitToCart();
			}
		});
		/** 分销 */
		distributionButton = (Button) findViewById(R.id.btn_distribution);

		// If the product is not marked isAgent, the distribution button is hidden; a null
		// goodsDetail leaves it shown.
		if(goodsDetail!=null){
			if(!goodsDetail.isAgent){
				distributionButton.setVisibility(View.GONE);
			}
		}

		distributionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buyType = BUY_TYPE_DISTRIBUTION;
				submitToCart();
			}
		});
		// A value of 1 hides distribution and 2 hides purchase; any other value, including the
		// default 0, changes neither button.
		if(purchaseOrSchedule==1){
			distributionButton.setVisibility(View.GONE);
		}else if(purchaseOrSchedule==2){
			purchaseButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected AQUtil.RequestInfo getRequestParams() {
		return null;
	}

	@Override
	protected Object getProgressView() {
		return loadingDialog;
	}

	@Override
	protected void initData3() {
		super.initData3();
		placeholderDrawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_product);
		// Only the first image is shown. AQuery caches it in memory and on file, falls back to
		// ic_product on failure, shows the placeholder bitmap while loading and fades in images
		// loaded from the network.
		if (goodsDetail.getImgList().size() != 0) {
			aQuery.id(goodsPhoto).image(goodsDetail.getImgList().get(0), true,
					true, 0, R.drawable.ic_product,
					placeholderDrawable.getBitmap(), AQuery.FADE_IN_NETWORK, 1.0f);
		}
		titleView.setText(goodsDetail.getTitle());
		// Two decimals after the currency sign; for example, a sell price of 12.5 shows as ￥12.50.
		retailPriceView.setText("￥" + String.format("%.2f", goodsDetail.getSellPrice()));
		// The agent price text uses the added_pro_price format resource; without agent pricing, a
		// fixed label is shown in blue instead.
		if (goodsDetail.isHasAgentPrice) {
			if(TextUtils.isEmpty(String.valueOf(goodsDetail.agentPrice))){
				agentPriceView.setText(String.format(getString(R.string.added_pro_price), 0.00));
			}else{
				agentPriceView.setText(String.format(getString(R.string.added_pro_price), goodsDetail.agentPrice));
			}
		} else {
			agentPriceView.setText("代理商可见");
			agentPriceView.setTextColor(getResources().getColor(R.color.textcolor_blue));
		}
		loadProductCount();
	}

	private void loadProductCount(){
		// The dialog is created here and reused by submitToCart for its progress message.
		loadingDialog = new LoadingDialog(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tiket", AppContext.getInstance().getTicket());
		request(new AQUtil.RequestInfo(ApiUrls.SHOPPING_CART_PRODUCT_COUNT, params), new AQUtil.ResponseCallback() {
			@Override
			public void onSuccess(CallResponse response) {
				JSONObject jo=JSON.parseObject(response.getResult());
				int count=jo.getInteger("productCount");
				// A positive count is stored and shown on the badge. Zero or less hides the badge
				// and leaves productCount as it was. Errors are ignored.
				if(count>0){
					productCount=count;
					goodsCountTip.setVisibility(View.VISIBLE);
					goodsCountTip.setText(""+productCount);
				}else{
					goodsCountTip.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(int errorCode, String errorMsg) {

			}
		});
	}

	/**
	 * 提交商品到购物车
	 */
	private void submitToCart() {
		loadingDialog.setMessage("正在提交商品到购物车...请稍候...");
		// The chosen property comes from the stored model JSON; if that JSON parses to null, the
		// property stays an empty string.
		DynamicPrice dp = JSON.parseObject(goodsDetail.getModel(),
				DynamicPrice.class);
		String property = "";
		if (dp != null) {
			property = dp.getChoiceProperty();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tiket", AppContext.getInstance().getTicket());
		// Only one goods entry, built from the current stepper count and buyType, is sent as JSON
		// under shopCar.
		params.put("shopCar", JSON.toJSONString(buildShoppingGoods(property)));
		request(new AQUtil.RequestInfo(ApiUrls.ADD_TO_SHOPPING_CART, params),
				new AQUtil.ResponseCallback() {
					@Override
					public void onSuccess(CallResponse response) {
						shoppingAnimView.setVisibility(View.VISIBLE);
						// The local list must be updated before the badge is set, because the
						// badge adds the local entry count to productCount. Example: with a server
						// count of 3, the first add makes 1 entry and shows 4; adding the same
						// property again only raises that entry's count, so the badge stays at 4.
						updateCartList();
						goodsCountTip.setText(""
								+ (shoppingGoodsList.size()+productCount));
						// updateCartList always leaves at least one entry, so this branch shows
						// the badge after a successful add.
						if (shoppingGoodsList == null
								|| shoppingGoodsList.size() == 0) {
							goodsCountTip.setVisibility(View.GONE);
						} else {
							goodsCountTip.setVisibility(View.VISIBLE);
						}
						Animation anim = AnimationUtils.loadAnimation(
								AgentPurchaseActivity.this,
								R.anim.shopping_show_anim);
						// The animation view is visible only while the animation runs and is
						// hidden again when it ends.
						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								shoppingAnimView.setVisibility(View.GONE);
							}
						});
						shoppingAnimView.startAnimation(anim);
					}

					// Failures are ignored: the local list, the badge and the animation stay
					// unchanged.
					@Override
					public void onError(int errorCode, String errorMsg) {

					}
				});
	}


	/**
	 * 更新购物车列表
	 */
	private void updateCartList() {
		// The property is worked out the same way as in submitToCart, so the local entry matches
		// what was sent.
		DynamicPrice dp = JSON.parseObject(goodsDetail.getModel(),
				DynamicPrice.class);
		String property = "";
		if (dp != null) {
			property = dp.getChoiceProperty();
		}
		// 如果本地购物车列表为空，直接添加
		if (shoppingGoodsList == null || shoppingGoodsList.size() == 0) {
			shoppingGoodsList.add(buildShoppingGoods(property));
		} else {
			// Entries are matched only by property text. The first match takes the stepper count,
			// so 2 plus a stepper of 3 makes 5, and no new entry is added.
			for (int i = 0; i < shoppingGoodsList.size(); i++) {
				ShoppingGoodsModel shoppingGoods = shoppingGoodsList.get(i);
				// 如果属性相同，就累加数量
				if (property.equals(shoppingGoods.getProperty())) {
					shoppingGoods.setCount(shoppingGoods.getCount()
							+ addAndSubButton.getCount());
					return;
				}
			}
			shoppingGoodsList.add(buildShoppingGoods(property));
		}
	}

	/**
	 * 创建购物车模型
	 *
	 * @param property
	 * @return 购物车模型
	 */
	private ShoppingGoodsModel buildShoppingGoods(String property) {
		ShoppingGoodsModel shoppingGoods = new ShoppingGoodsModel();
		shoppingGoods.setBuyType(buyType);
		shoppingGoods.setCount(addAndSubButton.getCount());
		shoppingGoods.setSellerWeiId(goodsDetail.getCurrentWeiId());
		// The image is optional here: a null or empty image list leaves it unset.
		if (goodsDetail.getImgList() != null
				&& goodsDetail.getImgList().size() > 0) {
			shoppingGoods.setImage(goodsDetail.getImgList().get(0));
		}
		shoppingGoods.setPrice(goodsDetail.getSellPrice());
		shoppingGoods.setProNum(goodsDetail.getProductId() + "");
		shoppingGoods.setProperty(property);
		shoppingGoods.setProTitle(goodsDetail.getTitle());
		shoppingGoods.setStyleId(goodsDetail.getStyleId());
		// supplierWeiId must be a decimal integer string, or Integer.valueOf throws
		// NumberFormatException.
		shoppingGoods.setSupplierID(Integer.valueOf(goodsDetail.supplierWeiId));
		shoppingGoods.setWeiID(AppContext.getInstance().getRandomWeiShop()
				.getUserId());
		shoppingGoods.source = sourceFrom + "";
		return shoppingGoods;
	}

	@Override
	public void onPriceChanged(DynamicPrice dp) {
		// goodsDetail is updated before getSellPrice is read below and before any later submit
		// reads getModel.
		goodsDetail.updateModel(dp);
		// Negative and zero stock both display as 0; for example, -2 shows as 0.
		if (dp.getStockCount() > 0) {
			stockCountView.setText("" + dp.getStockCount());
		} else if (dp.getStockCount() <= 0) {
			stockCountView.setText("0");
		}
		retailPriceView.setText("￥"
				+ String.format("%.2f", goodsDetail.getSellPrice()));
		if (goodsDetail.isHasAgentPrice) {
			// The agent price is joined to the currency sign as it is, not passed through the %.2f
			// pattern used for the retail price.
			agentPriceView.setText("￥" + dp.getAgentPrice());
		}
	}
}
