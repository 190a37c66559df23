/*
 * Shows the outcome of an application this verifier examined. initData3 reads the applicant's
 * details and status flags from the launching Intent and writes the six detail values into the
 * text views by their position in viewIds. It then shows one of three states: paid, with review
 * and payment dates; reviewed, as passed or as failed with a reason; or neither, with no status
 * text. viewIds is built in initViews and read in initData3, so initViews has to run first.
 * onClick opens a chat with the applicant's weiId, opens their store, or closes the screen.
 */
package com.ixnotia.mobile.ui.flow;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.ui.store.StoreActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.ImManager;

public class ExamineVerifierStateActivity extends BaseAQActivity implements View.OnClickListener {

	public static final String EXTRA_EXAMINED_NAME = "examined_name";
	public static final String EXTRA_EXAMINED_SHOP = "examined_shop";
	public static final String EXTRA_EXAMINED_SHOP_POSITION = "examined_shop_position";
	public static final String EXTRA_EXAMINED_MARKET_NAME = "examined_market_name";
	public static final String EXTRA_EXAMINED_AREA = "examined_area";
	public static final String EXTRA_EXAMINED_PHONE = "examined_phone";

	public static final String EXTRA_EXAMINED_PASS = "examined_pass";
	public static final String EXTRA_PAY_DATE = "pay_date";
	public static final String EXTRA_EXAMINED_DATE = "examined_date";
	public static final String EXTRA_EXAMINED_REASON = "examined_reason";
	public static final String EXTRA_HAS_EXAMINED = "extra_has_examined";
	public static final String EXTRA_HAS_PAID = "extra_has_paid";
	public static final String EXTRA_WEIID = "extra_weiid";
	/**
	 * Both this default and the extra's default are true, so a caller that omits the flag gets the
	 * reviewed branch unless the paid flag takes over.
	 */
	private boolean hasExamined = true;
	/**
	 * 申请结果
	 */
	private boolean examinedPass = false;
	/**
	 * 审核日期
	 */
	private String examinedDate = null;
	/**
	 * 缴费日期
	 */
	private String payDate = null;
	/**
	 * 审核不通过原因
	 */
	private String examinedReason = null;
	/**
	 * 序列化的控件的Id的数组的值
	 */
	private int[] viewIds;
	/**
	 * 审核的资料；其条目与viewIds中前6个控件Id顺序保持一致
	 */
	private String[] examinedValues;
	/**
	 * 微小店号
	 */
	private int weiId;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_examine_verifier_passed);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Order matters: the first six IDs match examinedValues by index (shop, name, phone, area,
		// market, position), and the last two are the clickable contact and shop views.
		viewIds = new int[]{
				R.id.tv_shop_name, R.id.tv_name, R.id.tv_phone, R.id.tv_area,
				R.id.tv_market_name, R.id.tv_shop_position, R.id.tv_contact, R.id.tv_go_shop
		};
		aQuery.id(R.id.tv_contact).clicked(this);
		aQuery.id(R.id.tv_go_shop).clicked(this);
		aQuery.id(R.id.btn_go_on_verify).clicked(this);
	}

	@Override
	protected AQUtil.RequestModel getRequestParams() {
		return null;
	}

	@Override
	protected void initData3() {
		super.initData3();
		Intent intent = getIntent();
		if (intent != null) {
			// -1 stands for a missing weiId; the go-shop case in onClick checks for it before
			// opening the store.
			weiId = intent.getIntExtra(EXTRA_WEIID, -1);
			hasExamined = intent.getBooleanExtra(EXTRA_HAS_EXAMINED, true);
		}
		// Only the shop extra gates this block, so any other missing detail extra is written as
		// null text, and without the shop extra the views keep their layout text.
		if (intent.hasExtra(EXTRA_EXAMINED_SHOP)) {
			examinedValues = new String[]{
					intent.getStringExtra(EXTRA_EXAMINED_SHOP),
					intent.getStringExtra(EXTRA_EXAMINED_NAME),
					intent.getStringExtra(EXTRA_EXAMINED_PHONE),
					intent.getStringExtra(EXTRA_EXAMINED_AREA),
					intent.getStringExtra(EXTRA_EXAMINED_MARKET_NAME),
					intent.getStringExtra(EXTRA_EXAMINED_SHOP_POSITION)
			};
			for (int i = 0; i < examinedValues.length; i++) {
				aQuery.id(viewIds[i]).text(examinedValues[i]);
			}
		}
		// The paid state takes priority: when the paid flag is true the reviewed branch is skipped
		// even if hasExamined is set, and the pass and reason extras are not read.
		if (intent.hasExtra(EXTRA_HAS_PAID) && intent.getBooleanExtra(EXTRA_HAS_PAID, false)) {//已缴费
			payDate = intent.getStringExtra(EXTRA_PAY_DATE);
			examinedDate = intent.getStringExtra(EXTRA_EXAMINED_DATE);
			aQuery.id(R.id.ll_pass_or_not).visible();
			aQuery.id(R.id.tv_pay_date).visible();
			// weiId is joined as a number, so a missing extra shows up here as "-1".
			aQuery.id(R.id.tv_pass_or_not).text(weiId + " 已成功缴纳服务费，并进入您的认证团队");
			aQuery.id(R.id.tv_verify_date).text("审核日期：" + examinedDate);
			aQuery.id(R.id.tv_pay_date).text("缴费日期：" + payDate);
		} else if (hasExamined) {//已审核
			aQuery.id(R.id.ll_pass_or_not).visible();
			// examinedPass defaults to false, so a reviewed Intent without the pass flag shows the
			// failure text and reveals the reason view.
			examinedPass = intent.getBooleanExtra(EXTRA_EXAMINED_PASS, false);
			examinedDate = intent.getStringExtra(EXTRA_EXAMINED_DATE);
			if (examinedPass) {
				aQuery.id(R.id.tv_pass_or_not).text(weiId + " 审核通过!请联系申请人缴纳资料费和保证金");
			} else {
				aQuery.id(R.id.tv_pass_or_not).text(weiId + " 未通过审核");
				examinedReason = intent.getStringExtra(EXTRA_EXAMINED_REASON);
				aQuery.id(R.id.tv_not_pass_reason).visible();
				aQuery.id(R.id.tv_not_pass_reason).text("原因：" + examinedReason);
			}
			aQuery.id(R.id.tv_verify_date).text("审核日期：" + examinedDate);
		}
	}

	/**
	 * 打开店铺
	 */
	private void openStore(String name, int weiId) {
		// Builds a minimal WeiShop that uses the one name as company, user and shop name and the
		// ID as user ID, and hands it to StoreActivity as JSON under "weishop".
		Intent intent = new Intent(this, StoreActivity.class);
		WeiShop weiShop = new WeiShop();
		weiShop.setCompanyName(name);
		weiShop.setUserId(weiId);
		weiShop.setUserName(name);
		weiShop.setShopName(name);
		intent.putExtra("weishop", JSON.toJSONString(weiShop));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_contact://联系
				// Uses the weiId field stored in initData3; the chat opens even when it is -1.
				ImManager.getInstance().openChat(this, weiId + "");
				break;
			case R.id.btn_go_on_verify://继续担任认证员
				finish();
				break;
			case R.id.tv_go_shop://打开店铺
				// This local weiId shadows the field and re-reads the Intent; the store opens only
				// when the extra was present.
				int weiId = getIntent().getIntExtra(EXTRA_WEIID, -1);
				String name = getIntent().getStringExtra(EXTRA_EXAMINED_SHOP);
				if (weiId != -1)
					openStore(name, weiId);
				break;
		}
	}
}
