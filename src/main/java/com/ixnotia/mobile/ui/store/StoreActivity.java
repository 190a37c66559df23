/*
 * Opens a store page for one shop and fills it with a fragment chosen by that shop's identity.
 * initViews resolves the shop from the Intent (a shop JSON, a numeric number, or else the
 * logged-in user) and requests SHOP_INFO for its user id. The response overwrites identity, id and
 * name, sets the title, and shows one of three fragments in fl_container with the shop JSON and
 * the tab selections in a bundle. The options menu shares the resolved shop.
 */
package com.ixnotia.mobile.ui.store;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.socialshare.SocialShare;
import com.ixnotia.mobile.ui.brandagent.BrandShopFragment;
import com.ixnotia.mobile.ui.store.fragment.StoreHomeFragment;
import com.ixnotia.mobile.ui.store.fragment.StoreInfoFragment;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 店铺二级页面
 */
public class StoreActivity extends BaseAQActivity {

	public final static String EXTRA_WEISHOP = "weishop"; // 店铺
	public final static String EXTRA_WEI_NO = "extra_weino"; // 微店号
	public final static String EXTRA_SELECT_TAB = "extra_select_tab"; // 头部页签前置
	public final static String EXTRA_SELECT_BOTTOM_TAB = "extra_select_bottom_tab"; // 底部页签前置

	/**
	 * Written with a leading zero, which Java reads as an octal literal; its value is 2.
	 */
	public final static int DEFAULT_TAB = 02;
	public final static int TAB_NINE = 9;
	public final static int TAB_TEN = 10;
	/**
	 * Identity set when the shop response has no weiIdentity field.
	 */
	public final static int DEFAULT_IDENTITY_TYPE = 11;
	public final static int TAB_TWELVE = 12;

	private WeiShop shopInfo; // 店铺信息

	private String weiNo;
	private int selectTab; // 头部页签
	private int selectBottomTab; // 底部页签

	public final static int REQUEST_CODE_SHARE = 10086;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.activity_store_homepage, parent, false);
	}

	@Override
	protected void initViews() {
		super.initViews();

		// Resolution order: the parsed shop extra, otherwise a new shop whose id comes from weiNo
		// through Integer.valueOf (non-numeric text throws), otherwise the logged-in user.
		shopInfo = JSON.parseObject(getIntent().getStringExtra(EXTRA_WEISHOP),
				WeiShop.class);
		weiNo = getIntent().getStringExtra(EXTRA_WEI_NO);
		selectTab = getIntent().getIntExtra(EXTRA_SELECT_TAB, 0);
		selectBottomTab = getIntent().getIntExtra(EXTRA_SELECT_BOTTOM_TAB, 0);
		if (shopInfo == null && weiNo != null) {
			shopInfo = new WeiShop();
			shopInfo.setUserId(Integer.valueOf(weiNo));
		} else if (shopInfo == null && weiNo == null) {
			shopInfo = AppContext.getInstance().getLoginUser();
		}
		loadShop("" + shopInfo.getUserId());

	}

	@Override
	protected AQUtil.RequestModel getRequestParams() {
		return null;
	}

	/**
	 * Sends the ticket as "tiket" when one exists, otherwise "from" set to 1, along with the weiNo
	 * being looked up.
	 */
	private void loadShop(String weiNo) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
			params.put("from", 1);
		} else {
			params.put("tiket", AppContext.getInstance().getTicket());
		}
		params.put("weiNo", weiNo);
		AQUtil.RequestModel model = new AQUtil.RequestModel(ApiUrls.SHOP_INFO, params);
		request(model, new AQUtil.ResponseCallback() {

			@Override
			public void onSuccess(CallResponse callResponse) {
				// Only identity, user id and shop name are copied from the response; the other
				// fields come from the extra, a bare id or the login user.
				JSONObject jsonObject = JSONObject.parseObject(callResponse
						.getResult());
				shopInfo.setIdentityType(jsonObject
						.getInteger("weiIdentity") != null ? jsonObject
						.getInteger("weiIdentity") : DEFAULT_IDENTITY_TYPE);// 设置身份
				shopInfo.setUserId(jsonObject
						.getInteger("weiNo"));
				shopInfo.setShopName(jsonObject
						.getString("shopName"));
				if (shopInfo != null) {
					Bundle extras = new Bundle();
					extras.putString(EXTRA_WEISHOP,
							JSON.toJSONString(shopInfo));
					// The title is the my-store string when the shop id equals the logged-in
					// user's id; otherwise the shop name, falling back to the user name when the
					// shop name is empty.
					if (AppContext.getInstance().getLoginUser() != null
							&& shopInfo.getUserId() == AppContext
									.getInstance().getLoginUser().getUserId()) {// 处理店铺
						setTitle(R.string.activity_mystore);
					} else {
						setTitle(TextUtils.isEmpty(shopInfo.getShopName()) ? shopInfo
								.getUserName() : shopInfo.getShopName());
					}
					// Branch order matters: a shop whose flags match both this group and the next
					// is shown with BrandShopFragment.
					if (shopInfo.isAgentBrandSupplier() || shopInfo.isCaptain()
							|| shopInfo.isCastellan()
							|| shopInfo.isCastellanCandidate()
							|| shopInfo.isBrandAgent()) {

						/*********************************** 直达平台品牌及城市合伙人店铺 ***********************************/
						extras.putInt("id",
								shopInfo.getUserId());
						if (shopInfo.isAgentBrandSupplier()) {
							extras.putBoolean("is_agent",
									true);
						}
						FragmentUtil.showFragmentByClass(
								StoreActivity.this,
								getSupportFragmentManager(),
								R.id.fl_container,
								BrandShopFragment.class,
								extras,
								"agentBrandShopFragment");
					} else if (shopInfo.isPlatformSupplier()
							|| shopInfo.isBrandSupplier()
							|| shopInfo.isAgent()) {

						/*********************************** 直达平台或者品牌店铺 ***********************************/
						if (!TextUtils.isEmpty(jsonObject
								.getString("shopAdPicture"))) {
							extras.putString(
									"extra_banner",
									jsonObject
											.getString("shopAdPicture"));
						} else {
							extras.putString("extra_banner", "");
						}
						extras.putInt("extra_select_tab",
								selectTab);
						extras.putInt("extra_select_bottom_tab",
								selectBottomTab);
						extras.putBoolean("extra_isagent",
								shopInfo.isAgent());
						FragmentUtil.showFragmentByClass(
								StoreActivity.this,
								getSupportFragmentManager(),
								R.id.fl_container,
								StoreInfoFragment.class,
								extras,
								"platformandbrandstorefragment");
					} else {

						/*********************************** 直达普通店铺 ***********************************/
						if (shopInfo.isGrand()) {
							extras.putInt("weishop_type", 1);
						}
						FragmentUtil.showFragmentByClass(StoreActivity.this,
								getSupportFragmentManager(),
								R.id.fl_container, StoreHomeFragment.class,
								extras, "areastorefragment");
					}

				}
			}

			// On failure only a toast appears, and no fragment is shown.
			@Override
			public void onError(int errorCode, String err) {
				Toast.makeText(StoreActivity.this, err, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_share_mystore, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean ret = true;
		switch (itemId) {
		case R.id.action_menu_share:
			if (shopInfo != null) {
				new SocialShare(this, String.valueOf(shopInfo.getUserId()),
						AppContext.getInstance().getTicket(), 0, null)
						.share(new LoadingDialog(this));
			}
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

}
