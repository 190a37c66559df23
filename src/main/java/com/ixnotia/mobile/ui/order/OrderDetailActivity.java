/*
 * Loads one order's detail for the order id and user type passed in the starting intent, then
 * shows it in a fragment chosen by user type and order type. The server reply is turned into an
 * OrderListDetailModel, its product list is copied into a fresh price list, and the whole model is
 * handed to the fragment as a JSON string. Fragments call back through the public methods to
 * reload the order, listen for picked dates and mark the order as changed, which decides the
 * result code sent back on finish.
 */
package com.ixnotia.mobile.ui.order;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.ui.order.detail.BuyerOrderStatuses;
import com.ixnotia.mobile.ui.order.detail.CollectOrderFragment;
import com.ixnotia.mobile.ui.order.detail.OrderDetailFragment;
import com.ixnotia.mobile.ui.order.detail.PurchaseOrderFragment;
import com.ixnotia.mobile.ui.order.detail.SellerOrderFragment;
import com.ixnotia.mobile.ui.order.detail.SellerOrderStatuses;
import com.ixnotia.mobile.ui.order.detail.SupplierOrderFragment;
import com.ixnotia.mobile.ui.order.model.OrderListDetailModel;
import com.ixnotia.mobile.ui.order.model.PriceList;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.utils.FragmentUtil;
import com.ixnotia.mobile.utils.ImManager;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.dialog.ConfirmDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class OrderDetailActivity extends BaseAQActivity {

	/**
	 * Tag under which every detail fragment is placed in R.id.ll_fragment.
	 */
	private static final String FRAGMENT_TAG = "order_fagment";
	private OrderListDetailModel orderDetail;
	/**
	 * Read from the "isSell" extra; 1 and 2 select the two fragment families in
	 * showDetailFragment, any other value only shows a toast.
	 */
	private int userType;
	private String supplierOrderId;
	private OrderDetailFragment detailFragment;
	LoadingDialog loadingDialog;
	public Calendar calendar;
	public ConfirmDatePickerDialog datePickerDialog;
	/**
	 * Start at today's date; the month follows Calendar and is zero-based.
	 */
	public int selectedYear, selectedMonth, selectedDay;
	
	/**
	 * Order type codes compared against orderDetail.orderType when picking the fragment.
	 */
	public static final int ORDER_TYPE_8 = 8;
	public static final int ORDER_TYPE_9 = 9;
	public static final int ORDER_TYPE_12 = 12;
	public static final int ORDER_TYPE_13 = 13;
	public static final int ORDER_TYPE_14 = 14;
	public static final int ORDER_TYPE_27 = 27;
	public static final int ORDER_TYPE_28 = 28;
	/**
	 * Set through setChanged; finish turns true into RESULT_OK and false into RESULT_CANCELED.
	 */
	private boolean changed = false;
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup root) {
		this.inflater = inflater;
		return inflater.inflate(R.layout.activity_order_detail, root, false);
	}
	
	/**
	 * The dialog is built once with today's date preselected and forwards each confirmed date to
	 * whatever listener is registered at that moment.
	 */
	private void initDatePicker() {
		calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(System.currentTimeMillis());
		selectedYear = calendar.get(Calendar.YEAR);
		selectedMonth = calendar.get(Calendar.MONTH);
		selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
		datePickerDialog = new ConfirmDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker datePicker, int year,
							int month, int day) {
						// A fragment registers the listener through setDateSetListener; a date
						// picked before that is dropped.
						if(dateSetListener != null) {
							dateSetListener.onDateSet2(year, month, day);
						}
					}
				}, selectedYear, selectedMonth, selectedDay);

	}

	@Override
	protected AQUtil.RequestInfo getRequestParams() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("tiket", AppContext.getInstance().getTicket());
		params.put("supplyOrderid", supplierOrderId + "");
		params.put("userType", userType);
		AQUtil.RequestInfo requestInfo = new AQUtil.RequestInfo(ApiUrls.ORDER_DETAIL, params);
		return requestInfo;
	}

	@Override
	protected void initViews() {
		super.initViews();
		loadingDialog = new LoadingDialog(this);
		// getProgressView hands this dialog to the base class as the request's progress view.
		loadingDialog.setMessage("正在加载····");
		loadingDialog.setCanceledOnTouchOutside(false);
		initDatePicker();
	}

	@Override
	protected void initData3() {
		super.initData3();
		// A caller that omits "isSell" is treated like userType 1.
		userType = getIntent().getIntExtra("isSell", 1);
		supplierOrderId = getIntent().getStringExtra("supplierOrderId");
		loadOrderDetail();
	}

	@Override
	protected Object getProgressView() {
		return loadingDialog;
	}

	public void loadOrderDetail() {
		request(getRequestParams(), new AQUtil.ResponseCallback() {

			@Override
			public void onSuccess(CallResponse response) {
				// The price list is rebuilt on every load, so reloadOrderDetail replaces the
				// entries rather than adding to them; three products give three PriceList entries
				// in the same order.
				orderDetail = response.getResult(OrderListDetailModel.class);
				// Copy each product entry into priceList
				orderDetail.priceList = new ArrayList<PriceList>();
				for (int i = 0; i < orderDetail.productList.size(); i++) {
					PriceList priceList = new PriceList();
					priceList.count = orderDetail.productList.get(i).count;
					priceList.price = orderDetail.productList.get(i).price;
					priceList.ProdcutTitle = orderDetail.productList.get(i).prodcutTitle;
					priceList.ProductImg = orderDetail.productList.get(i).productImg;
					priceList.productOrderId = orderDetail.productList.get(i).productOrderId;
					priceList.StyleDes = orderDetail.productList.get(i).styleDes;
					orderDetail.priceList.add(priceList);
				}
				
				// Copied into the model so the fragment also finds the user type inside the
				// serialized JSON.
				orderDetail.isSell = userType;
				showDetailFragment();
			}

			@Override
			public void onError(int code, String message) {
				Toast.makeText(OrderDetailActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void reloadOrderDetail() {
		loadOrderDetail();
	}

	private void showDetailFragment() {
		// For example userType 1 with orderType 28 gives PurchaseOrderFragment while userType 2
		// with 28 gives SellerOrderFragment; an unlisted type such as 5 falls to
		// SupplierOrderFragment or CollectOrderFragment.
		int status = orderDetail.orderType;
		Bundle bundle = new Bundle();
		// The fragment receives a serialized snapshot, so later changes to orderDetail in this
		// activity do not reach it.
		bundle.putString("order_detail_data_string", JSON.toJSONString(orderDetail));
		bundle.putInt("isSell", userType);
		bundle.putString("supplierOrderId", supplierOrderId);
		AppContext.getInstance().getLoginUser();
		if (userType == 1) {
			switch (status) {
			case ORDER_TYPE_8:
			case ORDER_TYPE_9:
			case ORDER_TYPE_12:
			case ORDER_TYPE_13:
			case ORDER_TYPE_14:
			case ORDER_TYPE_27:
				detailFragment = new BuyerOrderStatuses();
				break;
			case ORDER_TYPE_28:
				detailFragment = new PurchaseOrderFragment();
				break;
			default:
				detailFragment = new SupplierOrderFragment();
				break;
			}
		} else if (userType == 2) {
			switch (status) {
			case ORDER_TYPE_8:
			case ORDER_TYPE_9:
			case ORDER_TYPE_12:
			case ORDER_TYPE_13:
			case ORDER_TYPE_14:
			case ORDER_TYPE_28:
				detailFragment = new SellerOrderFragment();
				break;
			case ORDER_TYPE_27:
				detailFragment = new SellerOrderStatuses();
				break;
			default:
				detailFragment = new CollectOrderFragment();
				break;
			}

		} else {
			Toast.makeText(this, "该订单无法查明", Toast.LENGTH_SHORT).show();
		}
		// Stays null only when userType is neither 1 nor 2 and no fragment was created on an
		// earlier load.
		if(detailFragment != null){
			detailFragment.setArguments(bundle);
			FragmentUtil.showFragment(this,
					getSupportFragmentManager(), R.id.ll_fragment,
					detailFragment, FRAGMENT_TAG);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_order_detail, menu);
		return true;
	}

    public interface DateSetListener{
		public void onDateSet2(int year, int month, int day);
	};
	/**
	 * Only one listener is kept; setting a new one replaces the previous one.
	 */
	private DateSetListener dateSetListener = null;
	public void setDateSetListener(DateSetListener dateSetListener){
		this.dateSetListener = dateSetListener;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_chat:
			// Before the detail has loaded, the item is consumed without opening a chat.
			if (orderDetail != null) {
				ImManager.getInstance().openChat(this, orderDetail.linkWeiID);
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void setChanged(boolean changed){
		this.changed = changed;
	}

	@Override
	public void finish() {
		// The result is set here so every way of leaving the activity reports whether a fragment
		// marked the order as changed.
		if(changed){
			setResult(RESULT_OK);
		}else{
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}

}
