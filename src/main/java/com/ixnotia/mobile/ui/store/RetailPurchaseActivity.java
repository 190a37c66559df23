/*
 * Shows a product's purchase sheet and sends the chosen item either to the cart or to an exchange
 * settlement. It reads the goods detail JSON and two flags from the launching Intent, embeds a
 * PropertySelectFragment whose onPriceChanged callbacks refresh the stock and price text, and
 * keeps the quantity stepper bounded by the activity buy limit or the inventory. Adding to the
 * cart posts one cart line and bumps a badge made of the server-side count fetched in initData
 * plus a local tally. When the exchange flag is 1, the screen instead requests a settlement and
 * forwards to SubmitOrderActivity. Every payload comes from buildCartGoods, which reads the
 * stepper count and the property held in goodsDetail's model, so initViews must have run before
 * initData or any submit.
 */
package com.ixnotia.mobile.ui.store;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ixnotia.mobile.ui.shoppingcart.SubmitOrderActivity;
import com.ixnotia.mobile.ui.shoppingcart.model.SettlementModel;
import com.ixnotia.mobile.ui.store.fragment.PropertySelectFragment;
import com.ixnotia.mobile.ui.store.model.GoodsDetailModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.AddAndSubButton;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RetailPurchaseActivity extends BaseAQActivity implements
		PropertySelectFragment.OnPriceChangeListener {

	/**
	 * Local record of the lines added during this screen's life, one entry per distinct property
	 * string; its size plus cartCount gives the badge number after each add. Entries are only
	 * added or have their count raised here, never removed.
	 */
	private List<ShoppingGoodsModel> cartGoods = new ArrayList<ShoppingGoodsModel>();

	/**
	 * Created anew on every addToCart call, before its request, and handed out by getProgressView;
	 * requests made before the first add see null from getProgressView.
	 */
	private LoadingDialog loadingDialog;

	public final static String EXTRA_PROPERTY = "extra_property";

	private ImageView goodsPhotoView;
	private TextView goodsTitleView;
	private TextView retailPriceView;
	private TextView originalPriceView, priceLabel;
	/**
	 * From the "actprice" extra, default 0; a value above zero becomes the shown and cart price
	 * unless a positive agent price takes precedence.
	 */
	private double activityPrice;
	private TextView stockCountView;
	private TextView cartCountView;

	private RelativeLayout cartLayout;
	private Button addCartButton;
	private TextView exchangeView;

	private PropertySelectFragment propertyFragment;
	private GoodsDetailModel goodsDetail;
	private BitmapDrawable placeholderDrawable;

	/**
	 * Server-side cart product count set by loadCartCount; it stays 0 if that request fails or
	 * reports zero.
	 */
	private int cartCount;
	/**
	 * Copied as a string into each cart line's source field by buildCartGoods; 0 when the extra is
	 * absent.
	 */
	private int sourceFrom = 0;

	private ImageView cartAnimImage;
	private AddAndSubButton countButton;
	private SettlementModel settlement = new SettlementModel();
	private String choiceProperty;
	/**
	 * A value of 1 hides the cart entry and the add button, shows the exchange button, and makes
	 * buildCartGoods use buy type 6 instead of 1.
	 */
	private int canExchange; // 判断是不是可兑换的商品

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_purchase);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// goodsDetail is dereferenced below without a null check, so it must parse from
		// EXTRA_PROPERTY here.
		if (getIntent() != null) {
			goodsDetail = JSON.parseObject(
					getIntent().getStringExtra(EXTRA_PROPERTY),
					GoodsDetailModel.class);
			sourceFrom = getIntent().getIntExtra("extra_source_from", 0);
			canExchange = getIntent().getIntExtra("IS_CAN_EXCHANGE", 0);
		}

		// The fragment receives the sell attributes under "extra_property" and reports each
		// selection back through onPriceChanged, which updates goodsDetail's model that later
		// submits read.
		if (propertyFragment == null) {
			propertyFragment = new PropertySelectFragment();
			Bundle bundle = new Bundle();
			bundle.putString("extra_property",
					goodsDetail.getSellAttr());
			propertyFragment.setArguments(bundle);
		}
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.ll_purchase_property,
						propertyFragment).commit();

		propertyFragment.setOnPriceChangeListener(this);

		countButton = (AddAndSubButton) findViewById(R.id.addAndSubBtn);
		countButton.setSubBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The decrement has no lower bound of its own; it relies on the sub button being
				// disabled once the count reaches 1, for example 2 becomes 1 and the button is
				// disabled.
				int subCount = countButton.getCount() - 1;
				countButton.setTextCount(subCount);

				// 判断减少按钮是否可用
				if (subCount <= 1) {
					countButton.setSubBtnEnable(false);
				}

				// 是否到最大购买量
				if (goodsDetail.activityModel != null
						&& goodsDetail.activityModel.getActId() > 0
						&& goodsDetail.activityModel.getBuyNumLimit() > 0
						&& subCount > goodsDetail.activityModel.getBuyNumLimit()) {
					countButton.setAddBtnEnable(false);
				} else {
					countButton.setAddBtnEnable(true);
				}
			}
		});
		countButton.setAddBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 是否活动产品
				if (goodsDetail.activityModel != null
						&& goodsDetail.activityModel.getActId() > 0
						&& goodsDetail.activityModel.getBuyNumLimit() > 0) {
					int addCount = countButton.getCount() + 1;
					countButton.setTextCount(addCount);

					// 是否到最大购买量
					if (addCount >= goodsDetail.activityModel.getBuyNumLimit()) {
						countButton.setAddBtnEnable(false);
						Toast.makeText(
								RetailPurchaseActivity.this,
								"每个微店号限购"
										+ goodsDetail.activityModel
												.getBuyNumLimit() + "件！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					int currentCount = countButton.getCount();
					// 是否到最大库存
					if (currentCount >= goodsDetail.getInventory()) {
						currentCount = goodsDetail.getInventory();
						countButton.setAddBtnEnable(false);
					} else {
						currentCount++;
						countButton.setAddBtnEnable(true);
					}

					countButton.setTextCount(currentCount);
				}
			}
		});
		countButton.setEditTextInputListener(new AddAndSubButton.TextChangeListener() {

			@Override
			public void onTextChange(String text) {
				// Typed text goes straight to Integer.parseInt, so text that is not an integer
				// throws NumberFormatException here.
				int count = Integer.parseInt(text);

				// Values below 1 are reset to 1 and lock the sub button; any other value unlocks
				// it.
				if (count < 1) {
					count = 1;
					countButton.setTextCount(count);
					countButton.setSubBtnEnable(false);
				} else {
					countButton.setSubBtnEnable(true);
				}

				// 是否到最大购买量
				if (goodsDetail.activityModel != null
						&& goodsDetail.activityModel.getActId() > 0
						&& goodsDetail.activityModel.getBuyNumLimit() > 0
						&& count > goodsDetail.activityModel.getBuyNumLimit()) {
					count = goodsDetail.activityModel.getBuyNumLimit();
					countButton.setTextCount(count);
					countButton.setAddBtnEnable(false);
				} else {
					if (count > goodsDetail.getInventory()) {
						count = goodsDetail.getInventory();
						countButton.setTextCount(count);
						countButton.setAddBtnEnable(false);
					} else {
						countButton.setAddBtnEnable(true);
					}
				}
			}
		});

		// Read here rather than in the intent block above; the default 0 means no activity price,
		// and initData and onPriceChanged branch on it.
		activityPrice = getIntent().getDoubleExtra("actprice", 0);
		priceLabel = (TextView) findViewById(R.id.tv_price_text);
		cartCountView = (TextView) findViewById(R.id.tv_tip_goods_count);

		goodsPhotoView = (ImageView) findViewById(R.id.iv_goods_photo);

		goodsTitleView = (TextView) findViewById(R.id.tv_title);

		retailPriceView = (TextView) findViewById(R.id.tv_retail_price);
		originalPriceView = (TextView) findViewById(R.id.tv_original_price);
		stockCountView = (TextView) findViewById(R.id.tv_stock_count);

		cartAnimImage = (ImageView) findViewById(R.id.iv_shopping_anim);

		exchangeView = (TextView) findViewById(R.id.tv_exchange);
		exchangeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				submitExchange();
			}
		});

		cartLayout = (RelativeLayout) findViewById(R.id.rl_go_cart);
		cartLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent cartIntent = new Intent(RetailPurchaseActivity.this,
						ShoppingCartActivity.class);
				cartIntent.putExtra("extra_sharepageproducer",
						goodsDetail.sharePageProducer);
				cartIntent.putExtra("extra_shareone", goodsDetail.shareOne);
				cartIntent
						.putExtra("extra_sharepageid", goodsDetail.sharePageId);
				startActivity(cartIntent);
			}
		});

		addCartButton = (Button) findViewById(R.id.btn_add_cart);
		addCartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				addToCart();

			}
		});

		// Exchange mode swaps the bottom bar: only the exchange button remains as an action.
		if (canExchange == 1) {
			cartLayout.setVisibility(View.GONE);
			addCartButton.setVisibility(View.GONE);
			exchangeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds one cart line from the stepper count and the property chosen in goodsDetail's model,
	 * then posts it with the ticket to EXCHANGE_SETTLEMENT. If the model does not parse, the field
	 * choiceProperty keeps its previous value, which starts as null.
	 */
	private void submitExchange() {

		String dynPrice = goodsDetail.getModel();
		DynamicPrice priceModel = JSON.parseObject(dynPrice,
				DynamicPrice.class);
		if (priceModel != null) {
			choiceProperty = priceModel.getChoiceProperty();
		}
		Map<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("tiket", AppContext.getInstance().getTicket());
		requestParams.put("shopCar",
				JSON.toJSONString(buildCartGoods(choiceProperty)));
		AQUtil.RequestModel mRequestModel = new AQUtil.RequestModel(
				ApiUrls.EXCHANGE_SETTLEMENT, requestParams);
		request(mRequestModel, new AQUtil.ResponseCallback() {

			@Override
			public void onSuccess(CallResponse mCallResponse) {

				// The parsed settlement is serialized back into the intent, together with a
				// freshly built copy of the same cart line, so SubmitOrderActivity gets both the
				// server result and the request data.
				settlement = JSON.parseObject(mCallResponse.getResult(),
						SettlementModel.class);
				Intent intent = new Intent(RetailPurchaseActivity.this,
						SubmitOrderActivity.class);
				// The total uses getStartPrice rather than the price buildCartGoods picks; for
				// example, a count of 3 at a start price of 10.0 passes 30.0.
				intent.putExtra("extra_totle_price",
						countButton.getCount() * goodsDetail.getStartPrice());
				intent.putExtra("shop_car",
						JSON.toJSONString(buildCartGoods(choiceProperty)));
				intent.putExtra("exchange_data",
						JSON.toJSONString(settlement));
				intent.putExtra("IS_CAN_EXCHANGE", 1);
				startActivity(intent);
				finish();
			}

			// The server message is shown in a dialog, and the activity finishes right after
			// show().
			@Override
			public void onError(int arg0, String err) {

				CustomDialog.DialogBuilder mDialog = new CustomDialog.DialogBuilder(
						RetailPurchaseActivity.this);
				mDialog.setTitle("温馨提示");
				mDialog.setMessage(err);
				mDialog.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
							}
						});
				mDialog.create().show();
				finish();
			}
		});
	}

	@Override
	protected AQUtil.RequestModel getRequestParams() {
		return null;
	}

	@Override
	protected Object getProgressView() {
		return loadingDialog;
	}

	@Override
	protected void initData() {
		super.initData();
		placeholderDrawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_product);
		// Only the first image URL is loaded, with ic_product as fallback and placeholder; an
		// empty list skips loading entirely.
		if (goodsDetail.getImgList().size() != 0)
			aQuery.id(goodsPhotoView).image(
					goodsDetail.getImgList().get(0),
					true,
					true,
					0,
					R.drawable.ic_product,
					placeholderDrawable.getBitmap(),
					AQuery.FADE_IN_NETWORK,
					1.0f);
		goodsTitleView.setText(goodsDetail.getTitle());
		if (goodsDetail.isHasAgentPrice()
				&& goodsDetail.getAgentPrice() > 0) {
			retailPriceView.setText("￥"
					+ String.format("%.2f", goodsDetail.getAgentPrice()));
			originalPriceView.setText("￥"
					+ String.format("%.2f", goodsDetail.displayPrice));
			priceLabel.setText("现价：");
		} else if (activityPrice <= 0) {
			retailPriceView.setText("￥"
					+ String.format("%.2f", goodsDetail.getSellPrice()));
			originalPriceView.setText("￥"
					+ String.format("%.2f", goodsDetail.displayPrice));
			priceLabel.setText("现价：");
		} else {
			retailPriceView.setText("￥"
					+ String.format("%.2f", activityPrice));
			originalPriceView.setText("￥"
					+ String.format("%.2f", goodsDetail.getSellPrice()));
			priceLabel.setText("活动价：");
		}
		// OR-ing keeps the existing paint flags; this runs once, because onPriceChanged only
		// changes the text.
		originalPriceView.getPaint().setFlags(originalPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		loadCartCount();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only redraws the badge; the cart count is not fetched again.
		super.onActivityResult(requestCode, resultCode, data);
		cartCountView.invalidate();
	}

	/**
	 * Fetches the server's cart product count with the ticket. A positive count is stored in
	 * cartCount and shown in the badge; zero hides the badge. Errors are ignored, so the badge
	 * keeps its layout state.
	 */
	private void loadCartCount() {
		Map<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("tiket", AppContext.getInstance().getTicket());
		AQUtil.RequestModel model = new AQUtil.RequestModel(
				ApiUrls.CART_PRODUCT_COUNT, requestParams);
		request(model, new AQUtil.ResponseCallback() {

			@Override
			public void onSuccess(CallResponse callResponse) {
				JSONObject jsonObj = JSON.parseObject(callResponse.getResult());
				int productCount = jsonObj.getInteger("productCount");
				if (productCount > 0) {
					cartCount = productCount;
					cartCountView.setVisibility(View.VISIBLE);
					cartCountView.setText("" + cartCount);
				} else {
					cartCountView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(int errorCode, String err) {

			}
		});
	}

	/**
	 * Posts one cart line to ADD_TO_SHOPPING_CART. On success it merges the line into cartGoods
	 * and sets the badge to the number of local distinct lines plus the server count. For example,
	 * with a server count of 2, a first add shows 3, a second add with the same property still
	 * shows 3, and a different property shows 4.
	 */
	private void addToCart() {
		loadingDialog = new LoadingDialog(RetailPurchaseActivity.this);
		loadingDialog.setMessage("正在提交商品到购物车...请稍候...");

		String dynPrice = goodsDetail.getModel();
		DynamicPrice priceModel = JSON.parseObject(dynPrice,
				DynamicPrice.class);
		// Defaults to "" when the model does not parse, so all such adds merge into one local line
		// with property "".
		String choiceProperty = "";
		if (priceModel != null) {
			choiceProperty = priceModel.getChoiceProperty();
		}

		Map<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("tiket", AppContext.getInstance().getTicket());
		requestParams.put("shopCar",
				JSON.toJSONString(buildCartGoods(choiceProperty)));
		// The share fields come straight from goodsDetail and match what the cart button passes to
		// ShoppingCartActivity.
		requestParams.put("sharePageProducer", goodsDetail.sharePageProducer);
		requestParams.put("shareOne", goodsDetail.shareOne);
		requestParams.put("sharePageId", goodsDetail.sharePageId);
		AQUtil.RequestModel model = new AQUtil.RequestModel(
				ApiUrls.ADD_TO_SHOPPING_CART, requestParams);

		request(model, new AQUtil.ResponseCallback() {

			@Override
			public void onSuccess(CallResponse callResponse) {
				cartAnimImage.setVisibility(View.VISIBLE);
				mergeCartGoods();
				cartCountView.setText("" + (cartGoods.size() + cartCount));
				if (cartGoods == null || cartGoods.size() == 0) {
					cartCountView.setVisibility(View.GONE);
				} else {
					cartCountView.setVisibility(View.VISIBLE);
				}

				Animation animation = AnimationUtils.loadAnimation(
						RetailPurchaseActivity.this, R.anim.shopping_show_anim);
				// The overlay image is shown before the animation starts and hidden when it ends,
				// so it is visible only while the animation plays.
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation arg0) {

					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						cartAnimImage.setVisibility(View.GONE);
					}
				});

				cartAnimImage.startAnimation(animation);
			}

			@Override
			public void onError(int code, String err) {
				CustomDialog.DialogBuilder mDialog = new CustomDialog.DialogBuilder(
						RetailPurchaseActivity.this);
				mDialog.setTitle("温馨提示");
				mDialog.setMessage(err);
				mDialog.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				mDialog.create().show();
			}
		});
	}

	/**
	 * Finds the local line with an equal property string and adds the stepper count to it,
	 * otherwise appends a new line; for example, a "red" line with count 2 plus a stepper count of
	 * 3 becomes 5. It parses the model again, so it sees any selection made after the request was
	 * sent.
	 */
	private void mergeCartGoods() {
		String dynPrice = goodsDetail.getModel();
		DynamicPrice priceModel = JSON.parseObject(dynPrice,
				DynamicPrice.class);
		String choiceProperty = "";
		if (priceModel != null) {
			choiceProperty = priceModel.getChoiceProperty();
		}

		if (cartGoods == null || cartGoods.size() == 0) {
			cartGoods.add(buildCartGoods(choiceProperty));
		} else {
			boolean isAdd = false;
			for (int i = 0; i < cartGoods.size(); i++) {
				ShoppingGoodsModel cartGoodsModel = cartGoods.get(i);
				if (choiceProperty.equals(cartGoodsModel.getProperty())) {
					cartGoodsModel.setCount(cartGoodsModel.getCount()
							+ countButton.getCount());
					isAdd = true;
					break;
				}
			}
			if (!isAdd)
				cartGoods.add(buildCartGoods(choiceProperty));
		}
	}

	/**
	 * Maps the screen state to one cart line. The price precedence matches the display: a positive
	 * agent price, then a positive activity price, then the sell price. supplierWeiId goes through
	 * Integer.valueOf, which throws NumberFormatException on non-numeric text, and the buyer id
	 * comes from AppContext's getRandomWeiShop.
	 */
	private ShoppingGoodsModel buildCartGoods(String choiceProperty) {
		ShoppingGoodsModel sgm = new ShoppingGoodsModel();
		if (canExchange == 1) {
			sgm.setBuyType(6);
		} else {
			sgm.setBuyType(1);
		}
		sgm.setCount(countButton.getCount());
		sgm.setSellerWeiId(goodsDetail.getCurrentWeiId());
		if (goodsDetail.getImgList() != null
				&& goodsDetail.getImgList().size() > 0)
			sgm.setImage(goodsDetail.getImgList().get(0));
		if (goodsDetail.isHasAgentPrice()
				&& goodsDetail.getAgentPrice() > 0) {
			sgm.setPrice(goodsDetail.getAgentPrice());
		} else if (activityPrice > 0) {
			sgm.setPrice(activityPrice);
		} else {
			sgm.setPrice(goodsDetail.getSellPrice());
		}
		sgm.setProNum("" + goodsDetail.getProductId());
		sgm.setProperty(choiceProperty);
		sgm.setProTitle(goodsDetail.getTitle());
		sgm.setStyleId(goodsDetail.getStyleId());
		sgm.setSupplierID(Integer.valueOf(goodsDetail.supplierWeiId));
		sgm.setWeiID(AppContext.getInstance().getRandomWeiShop().getUserId());
		sgm.source = "" + sourceFrom;
		return sgm;
	}

	@Override
	public void onPriceChanged(DynamicPrice priceModel) {
		// Updates goodsDetail first, so the getters below and later getModel reads in the submit
		// paths reflect the new selection.
		goodsDetail.updateModel(priceModel);
		// Stock text: an active activity shows goodsDetail.inventory; otherwise the selection's
		// stock count is shown, and any value of zero or below shows as "0".
		if (goodsDetail.activityModel != null
				&& goodsDetail.activityModel.getActId() > 0) {
			stockCountView.setText("" + goodsDetail.inventory);
		} else if (priceModel.getStockCount() > 0) {
			stockCountView.setText("" + priceModel.getStockCount());
		} else if (priceModel.getStockCount() <= 0) {
			stockCountView.setText("0");
		}

		// Uses the same price precedence as initData, but labels the agent-price case "代理价：" where
		// initData uses "现价：".
		if (goodsDetail.isHasAgentPrice()
				&& goodsDetail.getAgentPrice() > 0) {
			retailPriceView.setText("￥"
					+ String.format("%.2f", goodsDetail.getAgentPrice()));
			originalPriceView.setText("￥"
					+ String.format("%.2f", goodsDetail.displayPrice));
			priceLabel.setText("代理价：");
		} else if (activityPrice <= 0) {
			retailPriceView.setText("￥"
					+ String.format("%.2f", goodsDetail.getSellPrice()));
			originalPriceView.setText("￥"
					+ String.format("%.2f", goodsDetail.displayPrice));
			priceLabel.setText("现价：");
		} else {
			retailPriceView.setText("￥"
					+ String.format("%.2f", activityPrice));
			originalPriceView.setText("￥"
					+ String.format("%.2f", goodsDetail.getSellPrice()));
			priceLabel.setText("活动价：");
		}
	}
}
