/*
 * Shows a product list for a shop, category or brand and lets the user re-sort or filter it
 * through a header of radio buttons and drop-down popups, with a shopping-cart badge in the action
 * bar. initViews parses the JSON extras, sets the title, and waits for the header's first layout
 * before HeaderLayoutListener adds ProductListFragment under GOODS_FRAGMENT_TAG along with the
 * header height. Each sort or filter choice, whether from the radios or from the category, brand
 * and price popup listeners, ends in applyOrder, which hands it to that fragment through
 * IOrderable. The badge counts the local cart when no user is logged in and the cloud cart
 * otherwise. A goods-change broadcast rebuilds the cloud cart and invalidates the menu so the
 * count is redrawn, and a second broadcast shows BrandItemFragment for a chosen brand.
 */
package com.ixnotia.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.ui.shoppingcart.ShoppingCartActivity;
import com.ixnotia.mobile.cart.CartCountManager;
import com.ixnotia.mobile.cart.CartStore;
import com.ixnotia.mobile.util.DisplayUtils;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.fragment.BrandItemFragment;
import com.ixnotia.mobile.fragment.ProductListFragment;
import com.ixnotia.mobile.model.BrandOrClass;
import com.ixnotia.mobile.model.CloudCategory;
import com.ixnotia.mobile.model.IOrderable;
import com.ixnotia.mobile.model.ShoppingIndex;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.widget.BrandPopupWindow;
import com.ixnotia.mobile.widget.CategoryPopupWindow;
import com.ixnotia.mobile.widget.PricePopupWindow;

public class GoodsActivity extends BaseActivity implements View.OnClickListener,
		PopupWindow.OnDismissListener, RadioGroup.OnCheckedChangeListener {
	public static final String EXTRA_WEISHOP_TYPE = "weishop_type";
	public static final String EXTRA_CATEGORY = "category";
	public static final String EXTRA_SHARE_FLAG = "share_flag";
	public static final String EXTRA_WEISHOP_BRAND_OR_CLASS = "weishop_brand_or_class";
	/**
	 * 值为Json序列化的WeiShop对象
	 */
	public static final String EXTRA_WEISHOP = "weishop";
	/**
	 * Tag under which the product list is added; applyOrder finds the fragment only by this tag.
	 */
	private static final String GOODS_FRAGMENT_TAG = "goods_fragment";
	public static final String EXTRA_ITYPE = "itype";
	/**
	 * Shown while any popup is open and hidden again in onDismiss; its height also sizes the
	 * category and brand popups.
	 */
	private View maskView;
	ViewGroup headerLayout;
	private RadioGroup orderGroup;

	private View classButton;
	private View brandButton;
	private RadioButton hotRadio;
	private RadioButton timeRadio;
	RadioButton priceRadio;
	private TextView cartCountView;

	/**
	 * Popups are built lazily on first click and then reused, so their height and category id are
	 * fixed at that first click.
	 */
	private CategoryPopupWindow classPopup = null;
	private BrandPopupWindow brandPopup = null;
	private PricePopupWindow pricePopup = null;

	public static final String EXTRA_ORDER_BY = "orderby";

	public static String ORDER_BY_HOT = "weishop_order_by_hot";
	public static String ORDER_BY_TIME = "weishop_order_by_time";

	private WeiShop weiShop;

	CloudCategory cloudCategory;

	BrandOrClass brandOrClass;

	/**
	 * Only set once a user is logged in, either in initViews or when a goods-change broadcast
	 * arrives; the badge reads it only while a login user exists.
	 */
	private CartCountManager cloudShoppingCart;
	/**
	 * Always created in initViews, keyed by the device's ANDROID_ID, and used for the badge while
	 * no user is logged in.
	 */
	private CartStore localShoppingCart;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shop, menu);
		View cartActionView = MenuItemCompat.getActionView(menu
				.findItem(R.id.action_shopping_cart));
		// Clicks on the custom action view go to this listener instead of onOptionsItemSelected,
		// so both open the shopping cart.
		cartActionView
				.setOnClickListener(new CartClickListener(GoodsActivity.this));
		cartCountView = (TextView) cartActionView
				.findViewById(R.id.tv_tip_goods_count);
		if (cartCountView != null) {
			// Logged-out users see the local cart count and logged-in users the cloud count; a
			// count of 0 hides the badge without removing it from the layout.
			if (AppContext.getInstance().getLoginUser() == null) {
				cartCountView.setText(localShoppingCart.getGoodsCount() + "");
				if (localShoppingCart.getGoodsCount() == 0) {
					cartCountView.setVisibility(View.INVISIBLE);
				}
			} else {
				cartCountView.setText(cloudShoppingCart.getGoodsCount() + "");
				if (cloudShoppingCart.getGoodsCount() == 0) {
					cartCountView.setVisibility(View.INVISIBLE);
				}
			}

		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The cart item id is handled here; every other item is left to the base class.
		if (item.getItemId() == R.id.action_shopping_cart) {
			startActivity(new Intent(GoodsActivity.this,
					ShoppingCartActivity.class));
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The badge is made visible before the count is checked, because an earlier zero count
		// left it invisible and it would otherwise stay hidden after goods are added.
		if (cartCountView != null) {
			cartCountView.setVisibility(View.VISIBLE);
			if (AppContext.getInstance().getLoginUser() == null) {
				cartCountView.setText(localShoppingCart.getGoodsCount() + "");
				if (localShoppingCart.getGoodsCount() == 0) {
					cartCountView.setVisibility(View.INVISIBLE);
				}
			} else {
				cartCountView.setText(cloudShoppingCart.getGoodsCount() + "");
				if (cloudShoppingCart.getGoodsCount() == 0) {
					cartCountView.setVisibility(View.INVISIBLE);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_goods);
	}

	Drawable arrowUpDrawable;
	Drawable arrowDownDrawable;

	@Override
	protected void initViews() {
		super.initViews();
		arrowUpDrawable = getResources()
				.getDrawable(R.drawable.ic_arrow_comm_up);
		arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getMinimumWidth(),
				arrowUpDrawable.getMinimumHeight());
		arrowDownDrawable = getResources().getDrawable(
				R.drawable.ic_arrow_comm_down);
		arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getMinimumWidth(),
				arrowDownDrawable.getMinimumHeight());

		// Registers the action that onBroadcastReceived matches to refresh the cloud cart.
		registerReceiverAction("com.ixnotia.mobile.action.GOODS_CHANGE");
		if (AppContext.getInstance().getLoginUser() != null) {
			cloudShoppingCart = new CartCountManager(GoodsActivity.this,
					DisplayUtils.getUserId());
		}
		// The guest cart is tied to the device's ANDROID_ID, so it works without any user id.
		String androidId = Settings.Secure.getString(
				GoodsActivity.this.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		localShoppingCart = new CartStore(GoodsActivity.this, androidId);
		maskView = findViewById(R.id.ll_mask);
		headerLayout = (ViewGroup) findViewById(R.id.ll_header);
		orderGroup = (RadioGroup) findViewById(R.id.rg_order_by);
		orderGroup.setOnCheckedChangeListener(this);
		classButton = findViewById(R.id.btn_class);
		classButton.setOnClickListener(this);
		brandButton = findViewById(R.id.btn_brand);
		brandButton.setOnClickListener(this);
		hotRadio = (RadioButton) findViewById(R.id.rb_order_hot);
		timeRadio = (RadioButton) findViewById(R.id.rb_order_time);
		priceRadio = (RadioButton) findViewById(R.id.rb_order_price);
		hotRadio.setOnClickListener(this);
		timeRadio.setOnClickListener(this);
		priceRadio.setOnClickListener(this);
		Intent intent = getIntent();
		String weiShopExtra = intent.getStringExtra(EXTRA_WEISHOP);

        String categoryExtra = intent.getStringExtra(EXTRA_CATEGORY);
        String brandOrClassExtra = intent.getStringExtra(EXTRA_WEISHOP_BRAND_OR_CLASS);
		// Defaults to 0 when absent and is only passed through to the product list under
		// EXTRA_ITYPE.
		int type = intent.getIntExtra(EXTRA_ITYPE, 0);
		// The category and brand-or-class objects drive the title and the popups' category id;
		// later code checks both for null.
		weiShop = JSON.parseObject(weiShopExtra, WeiShop.class);
        cloudCategory = JSON.parseObject(categoryExtra, CloudCategory.class);
        brandOrClass = JSON.parseObject(brandOrClassExtra, BrandOrClass.class);
		// This is the only call, and it passes 0, so without a category the title is the
		// all-categories text.
		updateTitle(0);
		// The product list needs the header's height, which is only known after layout, so
		// creating the list is deferred to the first global layout pass.
		headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new HeaderLayoutListener(this, intent, weiShopExtra,
                        categoryExtra, brandOrClassExtra, type));
		// Lets another component ask this screen to show the items of one brand.
		registerReceiverAction("com.ixnotia.mobile.action.SHOW_BRANDITEMFRAGMENT");
	}


    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_class:
			if (classPopup == null) {
				String categoryId = cloudCategory != null ? cloudCategory.getCateId() : null;
                // The popup fills the mask area minus one list item height; for example, a 1000px
                // mask with a 96px item gives a 904px popup.
                classPopup = new CategoryPopupWindow(GoodsActivity.this, maskView.getHeight() -
                        getResources().getDimensionPixelSize(R.dimen.list_item_height), categoryId, 1);
				classPopup
						.setOnSelectListener(new CategorySelectListener(GoodsActivity.this));
				classPopup.setOnDismissListener(GoodsActivity.this);
			}
			classPopup.showAsDropDown(headerLayout);
			// Dims the content behind the popup; onDismiss hides it again when the popup closes.
			maskView.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_brand:
			if (brandPopup == null) {
				String categoryId = cloudCategory != null ? cloudCategory.getCateId() : null;
                brandPopup = new BrandPopupWindow(GoodsActivity.this, maskView.getHeight() -
                        getResources().getDimensionPixelSize(R.dimen.list_item_height), categoryId, 1);
				brandPopup
						.setOnSelectListener(new BrandSelectListener(GoodsActivity.this));
				brandPopup.setOnDismissListener(GoodsActivity.this);
			}
			brandPopup.showAsDropDown(headerLayout);
			maskView.setVisibility(View.VISIBLE);
			break;
		// Order code 1 sorts by hot and 5 sorts by time; neither choice sends a category, brand or
		// price filter.
		case R.id.rb_order_hot:
			applyOrder(1, null, null);
			break;
		case R.id.rb_order_time:
			applyOrder(5, null, null);
			break;
		case R.id.rb_order_price:
			// The price radio opens a range popup instead of sorting directly; the chosen range
			// arrives in PriceSelectListener.
			if (pricePopup == null) {
				pricePopup = new PricePopupWindow(GoodsActivity.this);
				pricePopup
						.setOnSelectListener(new PriceSelectListener(GoodsActivity.this));
				pricePopup.setOnDismissListener(GoodsActivity.this);
			}
			pricePopup.showAsDropDown(headerLayout);
			maskView.setVisibility(View.VISIBLE);
			break;

		default:
			break;

		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked radio's tag holds its order code as a string, so a tag that is not numeric
		// makes parseInt throw NumberFormatException.
		RadioButton rb = ((RadioButton) group.findViewById(checkedId));
		// The price radio is not handled here, because its order is applied only after a range is
		// picked in its popup.
		switch (checkedId) {
		case R.id.rb_order_hot:
			applyOrder(
					Integer.parseInt((String) rb.getTag()),
					null,
					null);
			break;
		case R.id.rb_order_time:
			applyOrder(
					Integer.parseInt((String) rb.getTag()),
					null,
					null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onBroadcastReceived(Context context, Intent intent) {
		if ("com.ixnotia.mobile.action.GOODS_CHANGE".equals(intent.getAction())) {
			// The user id may have changed, so the cloud cart is rebuilt rather than reused before
			// the menu is invalidated.
			cloudShoppingCart = new CartCountManager(GoodsActivity.this,
					DisplayUtils.getUserId());
			// Invalidating the menu makes onPrepareOptionsMenu run again and redraw the badge
			// count.
			supportInvalidateOptionsMenu();
		} else if ("com.ixnotia.mobile.action.SHOW_BRANDITEMFRAGMENT"
				.equalsIgnoreCase(intent.getAction())) {
			String brand = intent.getStringExtra("BrandSupplier");

			Bundle args = new Bundle();

			// The category id is added only when a category was passed in; the brand comes from
			// the broadcast's BrandSupplier extra.
			if (this.cloudCategory != null)
				args.putString("type", cloudCategory.getCateId());
			args.putString("item", brand);
			args.putInt("header_height", this.headerLayout.getHeight());
            // Uses its own tag, distinct from GOODS_FRAGMENT_TAG, so applyOrder never sends sort
            // or filter changes to this fragment.
            FragmentUtil.showFragmentByClassWithBackStack(this, getSupportFragmentManager(), R.id.ll_content,
					BrandItemFragment.class, args,
                    "goodsitem_fragment", true);
		}
	}

	@Override
	public void onDismiss() {
		maskView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Type 0 gives the all-categories text and any other value the all-brands text; a category
	 * overrides both, for example category "Shoes" with brand "Acme" gives "Shoes - Acme".
	 */
	private void updateTitle(int type) {
		String title;
		if (type == 0) {
			title = "所有分类";
		} else {
			title = "所有品牌";
		}
		if (this.cloudCategory != null) {
			if (brandOrClass != null)
				title = String.format("%s - %s",
						this.cloudCategory.getCateName(),
						this.brandOrClass.getName());
			else
				title = this.cloudCategory.getCateName();
		}
		// Sets both the activity title and the support action bar title so they match.
		this.setTitle(title);
		getSupportActionBar().setTitle(title);
	}

	/**
	 * Order is the sort code, type a category or brand id, and priceRegion a "min-max" string;
	 * null type or region means no such filter.
	 */
	private void applyOrder(int order,String type,String priceRegion) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(GOODS_FRAGMENT_TAG);
        // When the list fragment isn't added yet, as before the header's first layout,
        // findFragmentByTag returns null, instanceof fails and the choice is dropped.
        if (fragment instanceof IOrderable) {
            ((IOrderable) fragment).setOrder(order, type, priceRegion);
        }
	}

	/**
	 * 购物车图标：打开购物车
	 */
	static class CartClickListener implements View.OnClickListener {
		/**
		 * A static nested class with an explicit activity reference, which it needs to start the
		 * cart screen.
		 */
		private final GoodsActivity activity;

		CartClickListener(GoodsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, ShoppingCartActivity.class));
		}
	}

	/**
	 * 头部布局完成后（只一次）显示商品列表，列表按 GOODS_FRAGMENT_TAG 接收排序
	 */
	static class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private final GoodsActivity activity;
		/**
		 * Filled with the extras in the constructor and completed with the header height at layout
		 * time, then given to ProductListFragment.
		 */
		private final Bundle args = new Bundle();

		HeaderLayoutListener(GoodsActivity activity, Intent intent, String weiShopExtra,
				String categoryExtra, String brandOrClassExtra, int type) {
			this.activity = activity;
			args.putString(EXTRA_WEISHOP, weiShopExtra);
			args.putString(EXTRA_WEISHOP_BRAND_OR_CLASS, brandOrClassExtra);
			args.putInt(EXTRA_ITYPE, type);
		}

		@Override
		public void onGlobalLayout() {
			// Global layout fires on every layout pass, so the listener removes itself first;
			// otherwise the list fragment would be shown again on each pass.
			activity.headerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			args.putInt("header_height", activity.headerLayout.getHeight());
			FragmentUtil.showFragmentByClass(activity, activity.getSupportFragmentManager(), R.id.ll_content,
					ProductListFragment.class, args, GOODS_FRAGMENT_TAG);
		}
	}

	/**
	 * 选中分类：按分类重新加载
	 */
	static class CategorySelectListener implements CategoryPopupWindow.OnSelectListener {
		private final GoodsActivity activity;

		CategorySelectListener(GoodsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSelect(ShoppingIndex.BrandOrClass item) {
			// A category choice resets the order code to 0 and sends the picked id as the type
			// filter, with no price region.
			activity.applyOrder(0, String.valueOf(item.getBrandOrClassID()), null);
		}
	}

	/**
	 * 选中品牌：按品牌重新加载
	 */
	static class BrandSelectListener implements CategoryPopupWindow.OnSelectListener {
		private final GoodsActivity activity;

		BrandSelectListener(GoodsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSelect(ShoppingIndex.BrandOrClass item) {
			// Matches the category handler exactly, sending order 0 and the brand's id as the type
			// filter.
			activity.applyOrder(0, String.valueOf(item.getBrandOrClassID()), null);
		}
	}

	/**
	 * 选中价格区间：按区间重新加载（"最低-最高"，不限为空）
	 */
	static class PriceSelectListener implements PricePopupWindow.OnSelectListener {
		private final GoodsActivity activity;

		PriceSelectListener(GoodsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSelect(String minPrice, String maxPrice) {
			// Both null gives null, meaning no price filter; a null on one side becomes an empty
			// string, so min "100" with no max gives "100-", and no min with max "500" gives
			// "-500".
			String region = minPrice == null && maxPrice == null ? null
					: (minPrice == null ? "" : minPrice) + "-" + (maxPrice == null ? "" : maxPrice);
			activity.applyOrder(0, null, region);
		}
	}
}
