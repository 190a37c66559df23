/*
 * Paged list of voucher records whose request and row labels both depend on the "status" argument.
 * getPageRequest sends that status to the voucher list endpoint. The base list fragment then calls
 * setView to build a holder for each new row view and bindItem to fill it. Status 1 marks an
 * income row with a plus sign. Status 2 marks an expenditure row, labelled by whether the record
 * has a supply order id. The go-paid button opens the cloud goods page.
 */
package com.ixnotia.mobile.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseListFragment;
import com.ixnotia.mobile.model.MyvoucherModel;
import com.ixnotia.mobile.ui.cloudproduct.HomePageCloudGoodsActivity;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class VoucherListFragment extends
		BaseListFragment<com.ixnotia.mobile.model.MyvoucherModel> {

	/**
	 * Argument key read both for the request parameter and for styling each row.
	 */
	public static final String STATUS_KEY = "status";

	/**
	 * These view fields are overwritten for every row and only hold the latest row's views; each
	 * row's own references live in its holder.
	 */
	private TextView nameView;
	private TextView timeView;
	private TextView amountView;
	private TextView moneyView;
	private ImageView imageView;
	private TextView statusView;
	private Button goPaidButton;

	private AQuery query;

	private LoadingDialog dialog;

	@Override
	protected View createItemView(LayoutInflater inflater, ViewGroup parent,
			MyvoucherModel i) {
		return inflater.inflate(R.layout.item_my_cash_coupon_listview, parent,
				false);
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		// inflater is inherited from the base class and assigned here for later use.
		this.inflater = inflater;
		return inflater.inflate(R.layout.activity_my_cash_coupon_list,container, false);
	}

	@Override
	protected void initFindView(View root) {
		super.initFindView(root);
		goPaidButton = (Button) root.findViewById(R.id.btn_gopaid);
		goPaidButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						HomePageCloudGoodsActivity.class));
			}
		});
	}

	@Override
	protected ItemListAdapter.Holder setView(View item_view) {
		nameView = (TextView) item_view
				.findViewById(R.id.my_cash_coupon_commodity_name);
		timeView = (TextView) item_view
				.findViewById(R.id.my_cash_coupon_commodity_time);
		amountView = (TextView) item_view
				.findViewById(R.id.my_cash_coupon_commodity_money);
		moneyView = (TextView) item_view.findViewById(R.id.my_cash_coupon_money);
		imageView = (ImageView) item_view
				.findViewById(R.id.my_cash_coupon_imageview);
		statusView = (TextView) item_view.findViewById(R.id.my_cash_coupon_statu);
		return new VoucherViewHolder(nameView, timeView, amountView, moneyView,
				statusView, imageView);
	}

	@Override
	protected void bindItem(View item_view, ItemListAdapter.Holder holder,
			MyvoucherModel itemsData) {
		VoucherViewHolder gholder = (VoucherViewHolder) holder;
		// A new AQuery is created on every bind.
		query = new AQuery(getActivity());
		nameView = gholder.nameView;
		timeView = gholder.timeView;
		amountView = gholder.amountView;
		imageView = gholder.imageView;
		statusView = gholder.statusView;
		String symbol = "";
		// Here getArguments is read without a null check, unlike getPageRequest. Status 1 gets the
		// income background and a "+" prefix on the amount.
		if (getArguments().getInt(STATUS_KEY) == 1) {
			statusView.setBackgroundResource(R.drawable.bg_my_cash_coupon_income);
			statusView.setText("返现获得");
			symbol = "+";
		} else if (getArguments().getInt(STATUS_KEY) == 2) {
			statusView
					.setBackgroundResource(R.drawable.bg_my_cash_coupon_expenditure);
			if (!TextUtils.isEmpty(itemsData.getSupplyOrderId())) {
				statusView.setText("购物抵现");
			} else {
				statusView.setText("兑换红包");
			}
		}
		// For any other status the symbol stays empty and the status view's text and background
		// are not set.
		nameView.setText(itemsData.getName());
		amountView.setText(symbol + itemsData.getAmount());
		timeView.setText(itemsData.getDate());
		query.id(gholder.imageView).image(itemsData.getImg());
	}

	/**
	 * Holds one row's views so that binding reads them from here instead of searching the row
	 * again.
	 */
	final class VoucherViewHolder extends ItemListAdapter.Holder {
		TextView nameView;
		TextView timeView;
		TextView amountView;
		TextView moneyView;
		ImageView imageView;
		TextView statusView;

		public VoucherViewHolder(TextView nameView, TextView timeView,
				TextView amountView, TextView moneyView, TextView statusView,
				ImageView imageView) {
			super();
			this.nameView = nameView;
			this.timeView = timeView;
			this.amountView = amountView;
			this.moneyView = moneyView;
			this.imageView = imageView;
			this.statusView = statusView;
		}
	}

	@Override
	protected AQUtil.RequestModel getPageRequest() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Status is sent only when arguments exist; otherwise the request goes out with an empty
		// parameter map.
		if (getArguments() != null) {
			map.put(STATUS_KEY, getArguments().getInt(STATUS_KEY));
		}
		return new AQUtil.RequestModel(ApiUrls.MY_VOUCHER_LIST, map);
	}

}
