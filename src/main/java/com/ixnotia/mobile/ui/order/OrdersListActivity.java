/*
 * Shows a paged list of orders, with two tabs that set userRole to 2 (sold) or 1 (bought) and two
 * spinners that filter by order type and by state. Every filter change sets pageIndex to 1, sets
 * refreshFlag and calls loadOrders, which sends role, type, state and page through OrderApi and
 * passes the result to the hosted OrderListFragment. List rows report taps through eventCallback,
 * which picks a payment, price, delivery, logistics, refund, comment or delete flow from its
 * arguments. Screens started for a result reload the list when they return RESULT_OK. initData
 * uses the fragment and spinner that initViews creates.
 */
package com.ixnotia.mobile.ui.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.net.ResponseCallback;
import com.ixnotia.mobile.net.TypedCallback;
import com.ixnotia.mobile.ui.PayActivity;
import com.ixnotia.mobile.ui.order.adapter.OrderListAdapter;
import com.ixnotia.mobile.ui.order.api.OrderApi;
import com.ixnotia.mobile.ui.order.detail.OrderListFragment;
import com.ixnotia.mobile.ui.order.drawback.SupplyDrawbackActivity;
import com.ixnotia.mobile.ui.order.model.OrderListModel;
import com.ixnotia.mobile.ui.order.model.OrderListSingleOrderModel;
import com.ixnotia.mobile.utils.UrlConfig;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.HashMap;

/**
 * 订单列表页（我销售的和我购买的）
 */
public class OrdersListActivity extends BaseActivity implements
		View.OnClickListener, OrderListAdapter.OrderListHost {

	/**
	 * Order type codes. They are sent as the "type" request parameter and compared with args[2] in
	 * eventCallback; the type spinner maps indexes 1 to 4 onto A, B, R and D.
	 */
	public static final int ORDER_TYPE_A = 8;
	public static final int ORDER_TYPE_B = 9;
	public static final int ORDER_TYPE_C = 12;
	public static final int ORDER_TYPE_D = 13;
	public static final int ORDER_TYPE_R = 14;
	public static final int ORDER_STATE_S = 27;
	public static final int ORDER_STATE_T = 28;

	private final static int DEFAULT_FLAG = 1;

	// 销售中心和购买中心
	private RelativeLayout soldLayout;
	private RelativeLayout boughtLayout;
	private TextView soldText;
	private TextView boughtText;
	private View soldLine;
	private View boughtLine;
	// 筛选条件
	private Spinner orderTypeSpinner;
	private Spinner orderStateSpinner;

	/**
	 * Holds the type spinner. It is hidden for child accounts of platform suppliers, so those
	 * users keep orderType at -1.
	 */
	private LinearLayout orderTypeLayout;

	private FragmentManager fragmentManager;
	/**
	 * Shows the list. It is created in initViews and gets its adapter in initData, and every page
	 * result is handed to it.
	 */
	private OrderListFragment orderListFragment;

	/**
	 * One dialog shared by the cancel-refund, delete and confirm requests; cancelRefund sets its
	 * message before use.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Bottom indicator for loading the next page. loadNextPage shows it, and every response that
	 * is still current hides it.
	 */
	private View bottomLoadingView;
	private AlertDialog dialog;

	/**
	 * Accumulated list across the pages loaded so far. List positions passed to openPay,
	 * openPayByIndex, openLastPayment, cancelRefund and openOrderDetail index into this combined
	 * list.
	 */
	private OrderListModel orderListModel;
	/**
	 * 2 selects the sold tab and 1 the bought tab. It starts at 2, so calling onClick(soldLayout)
	 * at startup changes nothing.
	 */
	public int userRole = 2;
	/**
	 * -1 means all types; it chooses which state arrays loadStateOptions loads.
	 */
	public int orderType = -1;
	/**
	 * -1 unless the launching intent supplies a "state" extra or the user picks a state.
	 */
	private int stateFilter = -1;
	/**
	 * stateNames and stateValues are parallel arrays: the spinner shows stateNames[i] and the
	 * request sends stateValues[i].
	 */
	private String[] stateNames = null;
	private int[] stateValues = null;

	/**
	 * 1-based page number sent as pageindex. It is reset to 1 on every refresh and lowered again
	 * when a later page fails.
	 */
	public int pageIndex = 1;
	private final int pageSize = 10;
	/**
	 * When true, the next successful response replaces orderListModel instead of appending to it;
	 * it is cleared once that page is shown.
	 */
	private boolean refreshFlag = false;
	/**
	 * Number of the latest list request. Responses to earlier requests are ignored.
	 */
	private int loadSeq = 0;

	/**
	 * Monitor held while the response is merged into orderListModel and shown.
	 */
	private static final Integer LOCK = 100;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
		return inflater.inflate(R.layout.activity_sell_order, parent, false);
	}

	@Override
	protected void initViews() {
		super.initViews();

		// Adds the list fragment to ll_content.
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		orderListFragment = new OrderListFragment();
		transaction.add(R.id.ll_content, orderListFragment);
		transaction.commit();

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);

		// The type filter is hidden only when the user is both a platform supplier and a child
		// account.
		orderTypeLayout = (LinearLayout) findViewById(R.id.ll_order_type);
		// 平台供应商的子账号不显示类别筛选
		LoginUser loginUser = AppContext.getInstance().getLoginUser();
		if (loginUser != null && loginUser.isPlatformSupplier()
				&& loginUser.isChildAccount) {
			orderTypeLayout.setVisibility(View.GONE);
			setTitle("销售订单（我销售的）");
		}

		soldLayout = (RelativeLayout) findViewById(R.id.rl_order_sold);
		soldText = (TextView) findViewById(R.id.tv_order_sold);
		boughtLayout = (RelativeLayout) findViewById(R.id.rl_order_bought);
		boughtText = (TextView) findViewById(R.id.tv_order_bought);

		orderTypeSpinner = (Spinner) findViewById(R.id.sp_order_type);
		orderStateSpinner = (Spinner) findViewById(R.id.sp_order_state);

		soldLine = findViewById(R.id.v_line_sell);
		boughtLine = findViewById(R.id.v_line_buy);

		soldLayout.setOnClickListener(this);
		boughtLayout.setOnClickListener(this);
		// Supplier, brand supplier, agent, grand and platform supplier users see both tabs. Any
		// other user, including a null login user, sees only the bought orders.
		if (loginUser != null
				&& (loginUser.isPlatformSupplier()
						|| loginUser.isBrandSupplier() || loginUser.isAgent()
						|| loginUser.isGrand() || loginUser.isSupplier())) {
			// 默认进入我销售; callers ask for the bought tab with isSoldFocus or isSold false.
			if (!getIntent().getBooleanExtra("isSoldFocus", getIntent().getBooleanExtra("isSold", true))) {
				// isSoldFocus takes precedence and isSold is read only when isSoldFocus is absent.
				// For example, isSoldFocus true with isSold false still opens the sold tab.
				// Switching to bought changes userRole from 2 to 1, so onClick starts the load
				// itself.
				onClick(boughtLayout);
			} else {
			// userRole is already 2, so this click does nothing, which is why the flag and the
			// load follow explicitly.
			onClick(soldLayout);
			refreshFlag = true;
			loadOrders();
			}
		} else {
			// 非供应商只显示我购买的
			onClick(boughtLayout);
			// onClick has already set role 1 and started the load, so hiding both tab headers only
			// removes the switch.
			boughtLayout.setVisibility(View.GONE);
			soldLayout.setVisibility(View.GONE);
		}

		orderTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> adapterView,
							View selectedView, int index, long id) {
						// Each branch returns early when the picked index maps to the current
						// orderType. For example, index 0 while orderType is -1 does nothing, and
						// this is what happens after onClick resets orderType before calling
						// setSelection(0). An index above 4 keeps orderType but still reloads.
						if (index == 0) {
							if (orderType == -1) {
								return;
							}
							orderType = -1;
						} else if (index == 1) {
							if (orderType == ORDER_TYPE_A) {
								return;
							}
							orderType = ORDER_TYPE_A;
						} else if (index == 2) {
							if (orderType == ORDER_TYPE_B) {
								return;
							}
							orderType = ORDER_TYPE_B;
						} else if (index == 3) {
							if (orderType == ORDER_TYPE_R) {
								return;
							}
							orderType = ORDER_TYPE_R;
						} else if (index == 4) {
							if (orderType == ORDER_TYPE_D) {
								return;
							}
							orderType = ORDER_TYPE_D;
						}

						// The state choices depend on the new type, so they are rebuilt before the
						// reload; stateFilter itself keeps its value.
						loadStateOptions();

						refreshFlag = true;
						pageIndex = 1;
						loadOrders();

					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// Attaching the adapter after the listener lets the first reported selection reach the
		// index 0 guard above.
		String[] orderTypes = getResources().getStringArray(
				R.array.spinner_order_type);
		orderTypeSpinner.setAdapter(new ArrayAdapter<String>(this,
				R.layout.bg_order_spinner, orderTypes));

		orderStateSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> adapterView,
							View selectedView, int index, long id) {
						// Indexes into the stateValues array from the latest loadStateOptions
						// call. Picking the value already in use does not reload. When a new
						// adapter reports index 0 and stateValues[0] differs from stateFilter, a
						// load starts, and loadSeq then makes only the newest response count.
						if (stateFilter != stateValues[index]) {
							pageIndex = 1;
							stateFilter = stateValues[index];
							refreshFlag = true;
							loadOrders();
						}

					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		bottomLoadingView = findViewById(R.id.ll_bottom_loading);
	}

	@Override
	protected void initData() {
		super.initData();
		// Passes the activity as host and eventCallback as the action sink, so taps on rows come
		// back to the switch at the end of this class.
		orderListFragment.adapter = new OrderListAdapter(this, this, eventCallback);
		// Replaces the state adapter set by the startup tab click, so the search below uses the
		// arrays for the current orderType.
		loadStateOptions();
		// For example, with the extra state=5, the loop looks for 5 in stateValues, selects that
		// entry and reloads. If 5 is not found, stateFilter stays 5, the spinner keeps its first
		// entry and no reload starts here.
		stateFilter = getIntent().getIntExtra("state", -1);
		if (stateFilter != -1) {
			for (int i = 0; i < stateValues.length; i++) {
				if (stateValues[i] == stateFilter) {
					orderStateSpinner.setSelection(i);
					reloadOrders();
					return;
				}
			}
		}
	}

	/**
	 * 加载状态的选项
	 */
	private void loadStateOptions() {
		// Types A, B and R share one set of state arrays, -1 uses the all-states set, and any
		// other type, including C and D, falls to the default set.
		switch (orderType) {
		case ORDER_TYPE_A:
		case ORDER_TYPE_B:
		case ORDER_TYPE_R:
			stateNames = getResources().getStringArray(
					R.array.spinner_order_wholesale);
			stateValues = getResources().getIntArray(
					R.array.spinner_order_wholesale_num);
			break;
		case -1:
			stateNames = getResources().getStringArray(
					R.array.spinner_all_order_state);
			stateValues = getResources().getIntArray(
					R.array.spinner_all_order_state_num);
			break;
		default:
			stateNames = getResources().getStringArray(
					R.array.spinner_order_predetermined);
			stateValues = getResources().getIntArray(
					R.array.spinner_order_predetermined_num);
			break;
		}
		// A new adapter is needed because the spinner holds the old stateNames array, and
		// reassigning the field does not change it.
		refreshStateAdapter();
	}

	/**
	 * 重新加载订单状态下拉
	 */
	private void refreshStateAdapter() {
		orderStateSpinner.setAdapter(new ArrayAdapter<String>(this,
				R.layout.bg_order_spinner, stateNames));
	}

	/**
	 * 加载订单列表
	 */
	public void loadOrders() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tiket", AppContext.getInstance().getTicket());
		params.put("state", stateFilter + "");
		params.put("UserState", userRole + "");
		params.put("type", orderType + "");
		params.put("pageindex", pageIndex + "");
		params.put("pagesize", pageSize + "");
		// Tags this request with a fresh number. A response whose seq no longer matches, because a
		// newer load started, is dropped before it can touch the model or the indicators.
		final int seq = ++loadSeq;

		// Only a first-page load shows the pull indicator; later pages use bottomLoadingView,
		// which loadNextPage shows.
		if (pageIndex <= 1) {
			orderListFragment.startRefreshing();
		}

		new OrderApi(this).loadOrderList(params,
				new TypedCallback<OrderListModel>() {
					public void onResult(CallResponse response,
							OrderListModel model) {
						if (seq != loadSeq) {
							return;
						}
						if (response != null
								&& response.getStatus() == 1) {
							orderListFragment.stopRefreshing();
							// On a refresh, the old model is discarded so that the branch below
							// stores this response as the whole list.
							if (refreshFlag) {
								orderListModel = null;
							}

							synchronized (LOCK) {
								if (orderListModel == null) {
									orderListModel = model;
								} else {
									// For later pages, the new rows are appended to the existing
									// list, so a row's position stays valid across pages.
									orderListModel.list.addAll(model.list);
								}
								orderListFragment.showOrders(orderListModel,
										refreshFlag);
								refreshFlag = false;
							}
						} else if (pageIndex > 1) {
							// Steps back after a failed later page so that the next loadNextPage
							// asks for the same page again. For example, page 3 fails, pageIndex
							// returns to 2, and the next call requests 3 again.
							pageIndex--;
						}
						// These run for every current response, failed or not, so the bottom and pull
						// indicators never stay visible. stopRefreshing runs only on success.
						bottomLoadingView.setVisibility(View.GONE);
						orderListFragment.finishRefresh();
					}
				});
	}

	/**
	 * 打开修改订单价格页面
	 * 
	 * @param supplierOrderId
	 *            子供应商订单编号
	 */
	public void openChangePrice(String supplierOrderId) {
		// Request code 2; onActivityResult reloads the list when this screen returns RESULT_OK.
		Intent intent = new Intent(this, ChangeOrderPriceActivity.class);
		intent.putExtra("supplierOrderId", supplierOrderId);
		startActivityForResult(intent, 2);
	}

	/**
	 * 打开支付页面
	 * 
	 * @param supplierOrderId
	 *            子供应商订单编号，用于查找支付订单号
	 * @param position
	 *            订单在列表中的位置
	 */
	public void openPay(String supplierOrderId, int position) {
		Intent intent = new Intent(this, PayActivity.class);
		// The pay order id is found by matching supplierOrderId, while the price is read by list
		// position, so both must point at the same row. Request code 1 reloads the list on
		// RESULT_OK.
		intent.putExtra("order_code", findPayOrderId(supplierOrderId));
		intent.putExtra("total_price", orderListModel.list.get(position).totalPrice);
		startActivityForResult(intent, 1);
	}

	/**
	 * 打开平台协助支付
	 *
	 * @param position 订单在列表中的位置
	 */
	public void openPayByIndex(int position) {
		Intent intent = new Intent(this, PayActivity.class);
		// bookAssist.show chooses the code and amount: 1 uses tOrder with bookAssist.price, 2 uses
		// hOrder with bookAssist.price, and 3 uses hOrder with the order's totalPrice. Any other
		// value starts PayActivity without either extra.
		if(orderListModel.list.get(position).bookAssist.show == 1) {
			intent.putExtra("order_code", orderListModel.list.get(position).bookAssist.tOrder);
			intent.putExtra("total_price", orderListModel.list.get(position).bookAssist.price);
		} else if(orderListModel.list.get(position).bookAssist.show == 2) {
			intent.putExtra("order_code", orderListModel.list.get(position).bookAssist.hOrder);
			intent.putExtra("total_price", orderListModel.list.get(position).bookAssist.price);
		} else if(orderListModel.list.get(position).bookAssist.show == 3) {
			intent.putExtra("order_code", orderListModel.list.get(position).bookAssist.hOrder);
			intent.putExtra("total_price", orderListModel.list.get(position).totalPrice);
		}
		startActivityForResult(intent, 1);
	}

	/**
	 * 打开发货页面
	 * 
	 * @param supplierOrderId
	 *            子供应商订单编号
	 */
	public void openSendDelivery(int isSell,String supplierOrderId) {
		// isSell comes from eventCallback's args[1]. Request code 3 reloads the list on RESULT_OK.
		Intent intent = new Intent(this, SendDeliveryActivity.class);
		intent.putExtra("supplierOrderId", supplierOrderId);
		intent.putExtra("isSell", isSell);
		startActivityForResult(intent, 3);
	}

	/**
	 * 确认收货
	 * 
	 * @param supplierOrderId
	 *            子供应商订单编号
	 */
	public void confirmReceive(int roleType, int payment, int orderType,
			String supplierOrderId) {
		// Sends supplierOrderId under the key "supplierOrderId" to CONFIRM_RECEIPT, only after the
		// user confirms the dialog.
		showConfirmRequest(supplierOrderId, ApiUrls.CONFIRM_RECEIPT, getResources()
				.getString(R.string.txt_sure_for_receive), getResources()
				.getString(R.string.txt_receive_success), getResources()
				.getString(R.string.txt_receive_fail), "supplierOrderId");
	}

	/**
	 * 查看物流
	 * 
	 * @param orderNo
	 *            订单编号
	 */
	public void openLogistics(String orderNo) {
		// Every literal {orderno} in the configured logistics URL is replaced with orderNo. The
		// page opens in WebExActivity with change_href set.
		String url = UrlConfig.getUrl(this, "OKWWAPURL_ORDERLOGISTICS")
				.replaceAll("\\{orderno\\}", orderNo);
		getResources().getString(R.string.txt_check_delivery_title);

		Intent intent = new Intent(this, WebExActivity.class);
		intent.putExtra("change_href", true);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * 支付尾款
	 * 
	 * @param supplierOrderId
	 *            子供应商订单编号，用于查找尾款订单编号
	 * @param position
	 *            订单在列表中的位置
	 */
	public void openLastPayment(String supplierOrderId, int position) {
		// The code comes from bookAssist.tOrder of the row matching supplierOrderId. The activity
		// is started without a result, so returning from it does not reload the list.
		Intent intent = new Intent(this, PayActivity.class);
		intent.putExtra("order_code", findTOrder(supplierOrderId));
		intent.putExtra("total_price", orderListModel.list.get(position).bookAssist.price);
		intent.putExtra("order_hint", getResources().getString(R.string.txt_pay_last_money));
		startActivity(intent);
	}

	/**
	 * 打开退款页面
	 * 
	 * @param type
	 *            传给退款页面的类型
	 * @param supplierOrderId
	 *            子供应商订单编号
	 */
	public void openDrawback(int type, String supplierOrderId) {
		// The current role goes to the drawback screen as extra_issell. Request code 1 reloads the
		// list on RESULT_OK.
		Intent intent = new Intent(this, SupplyDrawbackActivity.class);
		intent.putExtra("extra_type", type);
		intent.putExtra("extra_issell", userRole);
		intent.putExtra("extra_supply_order_id", supplierOrderId);
		startActivityForResult(intent, 1);
	}

	/**
	 * 取消退款申请
	 * 
	 * @param position
	 *            订单在列表中的位置
	 */
	public void cancelRefund(int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tiket", AppContext.getInstance().getTicket());
		params.put("type", "cancelrefund");
		// The refund is identified by the row's backOrder, not by supplierOrderId.
		params.put("backOrder", orderListModel.list.get(position).backOrder);

		loadingDialog.setMessage("正在取消申请退款");

		new OrderApi(this).requestWithDialog(ApiUrls.REFUND_OPERATE, params, new ResponseCallback() {
			public void onResponse(CallResponse response) {
				// Reloads on any response, success or not.
				reloadOrders();
			}
		}, loadingDialog);
	}

	/**
	 * 确认删除订单
	 */
	public void confirmDelete(final String supplierOrderId,final int userState) {
		// The delete request runs only from the positive button. userState is sent as given, 1 or
		// 2 from eventCallback's case 7, and the list reloads on any response.
		dialog = new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage(
						getResources().getString(R.string.txt_delete_order_))
				.setPositiveButton(
						getResources().getString(R.string.txt_sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("tiket", AppContext.getInstance()
										.getTicket());
								params.put("supplierOrderId", supplierOrderId);
								params.put("userState", userState + "");

								new OrderApi(OrdersListActivity.this)
										.deleteOrder(params,
												new ResponseCallback() {
													public void onResponse(
															CallResponse response) {
														reloadOrders();
													}
												}, loadingDialog);
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.txt_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		dialog.show();
	}

	/**
	 * 打开评论页面
	 */
	private void openCommentPage(final String orderNo) {
		String url = UrlConfig.getUrl(this, "OKWWAPURL_PURCHASE_COMMENTURL");
		// An empty or null configured URL is passed on without substitution.
		if (!TextUtils.isEmpty(url)) {
			url = url.replaceAll("\\{orderno\\}", orderNo);
		}

		Intent intent = new Intent(this, WebExActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * 显示确认请求
	 * 
	 * @param supplierOrderId
	 *            子供应商订单编号
	 * @param path
	 *            API路径
	 * @param message
	 *            确认消息内容
	 * @param successText
	 *            成功提示消息
	 * @param failText
	 *            失败提示消息
	 * @param key
	 *            参数键名
	 */
	public void showConfirmRequest(final String supplierOrderId,
			final String path, String message, final String successText,
			final String failText, final String key) {
		// Shared confirm-then-call flow: key names the request parameter that carries
		// supplierOrderId. Concatenating with "" sends the text "null" when the id is null. Status
		// 1 shows successText and reloads, and anything else, including a null response, shows
		// failText.
		dialog = new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage(message)
				.setPositiveButton(
						getResources().getString(R.string.txt_sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("tiket", AppContext.getInstance()
										.getTicket());
								params.put(key, supplierOrderId + "");

								new OrderApi(OrdersListActivity.this)
										.requestWithDialog(path, params,
												new ResponseCallback() {
													public void onResponse(
															CallResponse response) {
														if (response != null
																&& response
																		.getStatus() == 1) {
															Toast.makeText(
																	OrdersListActivity.this,
																	successText,
																	Toast.LENGTH_SHORT)
																	.show();
															reloadOrders();
														} else {
															Toast.makeText(
																	OrdersListActivity.this,
																	failText,
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}
												}, loadingDialog);
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.txt_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		dialog.show();
	}

	/**
	 * 重新加载订单
	 */
	public void reloadOrders() {
		// Sets the refresh state so the response replaces the list from page 1.
		refreshFlag = true;
		pageIndex = 1;
		loadOrders();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 comes from pay, drawback and order detail, 2 from price change and 3 from
		// delivery. Any other code or a non-OK result leaves the list as it is.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			reloadOrders();
		} else if (requestCode == 2 && resultCode == RESULT_OK) {// 修改价格
			reloadOrders();
		} else if (requestCode == 3 && resultCode == RESULT_OK) {// 发货
			reloadOrders();
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			reloadOrders();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 我销售的
		case R.id.rl_order_sold:
			// Acts only when the role actually changes, so a second tap on the same tab does not
			// reload.
			if (userRole != 2) {
				userRole = 2;
				// orderType is reset before setSelection(0), so the type listener sees index 0
				// matching -1 and returns without a second load.
				orderType = -1;
				soldText.setTextColor(Color.parseColor("#f46566"));
				boughtText.setTextColor(getResources().getColor(
						R.color.found_text_color));
				orderTypeSpinner.setSelection(0);
				loadStateOptions();
				pageIndex = 1;
				refreshFlag = true;
				loadOrders();

				soldLine.setVisibility(View.VISIBLE);
				boughtLine.setVisibility(View.GONE);
			}
			break;
		// 我购买的
		case R.id.rl_order_bought:
			if (userRole != 1) {
				userRole = 1;
				orderType = -1;
				boughtText.setTextColor(Color.parseColor("#f46566"));
				// The same order applies here: orderType is set to -1 first, so the listener's
				// index 0 guard suppresses a duplicate reload.
				orderTypeSpinner.setSelection(0);
				soldText.setTextColor(getResources().getColor(
						R.color.found_text_color));
				loadStateOptions();
				pageIndex = 1;
				refreshFlag = true;
				loadOrders();

				soldLine.setVisibility(View.GONE);
				boughtLine.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 查找对应的平台订单编号
	 * 
	 * @param supplierOrderId
	 *            子供应商订单编号
	 * @return 平台订单编号
	 */
	private String findPayOrderId(String supplierOrderId) {
		// Linear search over the accumulated list that returns the first row with this
		// supplierOrderId, or null when no row matches.
		for (OrderListSingleOrderModel model : orderListModel.list) {
			if (model.supplierOrderId.equals(supplierOrderId)) {
				return model.payOrderId;
			}
		}
		return null;
	}

	/**
	 * 查找对应的 hOrder 编号
	 * 
	 * @param supplierOrderId
	 *            子供应商订单编号
	 * @return hOrder 编号
	 */
	private String findHOrder(String supplierOrderId) {
		// Same search as findPayOrderId, but returns the row's bookAssist.hOrder.
		for (OrderListSingleOrderModel model : orderListModel.list) {
			if (model.supplierOrderId.equals(supplierOrderId)) {
				return model.bookAssist.hOrder;
			}
		}
		return null;
	}

	/**
	 * 查找对应的尾款编号
	 *
	 * @param supplierOrderId
	 *            子供应商订单编号
	 * @return 尾款编号
	 */
	private String findTOrder(String supplierOrderId) {
		// Same search, returning bookAssist.tOrder. openLastPayment uses this value as the payment
		// code.
		for (OrderListSingleOrderModel model : orderListModel.list) {
			if (model.supplierOrderId.equals(supplierOrderId)) {
				return model.bookAssist.tOrder;
			}
		}
		return null;
	}

	/**
	 * 加载下一页数据
	 */
	public void loadNextPage() {
		// Stops at the last page: with totalPage 3 and pageIndex 3, nothing happens. It needs an
		// earlier successful load to have set orderListModel.
		if (pageIndex < orderListModel.totalPage) {
			bottomLoadingView.setVisibility(View.VISIBLE);
			pageIndex++;
			loadOrders();
		}
	}

	/**
	 * 打开订单详情
	 * 
	 * @param index
	 *            订单在列表中的位置
	 */
	public void openOrderDetail(int index) {
		Intent intent = new Intent();
		intent.setClass(this, OrderDetailActivity.class);
		intent.putExtra("supplierOrderId",
				orderListModel.list.get(index).supplierOrderId);
		intent.putExtra("isSell", userRole);
		// Request code 1 reloads the list when the detail screen returns RESULT_OK.
		startActivityForResult(intent, 1);
	}

	public int getUserRole() {
		return userRole;
	}

	public int getOrderType() {
		return orderType;
	}

	/**
	 * 订单列表中的操作事件回调
	 */
	public interface OrderEventCallback {
		/**
		 * Arguments are read by position and cast in eventCallback, so a wrong type at any
		 * position throws ClassCastException.
		 */
		public void onEvent(Object... args);
	}

	/**
	 * Dispatches row actions. args[0] is the action; args[1] is the role flag, except in case 14;
	 * args[2] is the order type; args[3] is a sub-code; args[4] is the order id; and args[5] is a
	 * list position where one is used.
	 */
	private OrderEventCallback eventCallback = new OrderEventCallback() {

		@Override
		public void onEvent(Object... args) {
			StringBuilder sb = new StringBuilder();
			for (Object o : args) {
				sb.append(o + "\n");
			}

			// args[0] 为操作类型，args[1] 为 1 时表示自己下的单
			switch ((Integer) args[0]) {
			// Own order, not type C or D, with sub-code 1 opens payment. Another party's order,
			// not C or D, with sub-code 2 opens the price change.
			case 0:
				if ((Integer) args[1] == 1) {
					if ((Integer) args[2] != ORDER_TYPE_C && (Integer) args[2] != ORDER_TYPE_D
							&& (Integer) args[3] == 1) {
						openPay((String) args[4], (Integer) args[5]);
					}
				} else if ((Integer) args[2] != ORDER_TYPE_C && (Integer) args[2] != ORDER_TYPE_D
						&& (Integer) args[3] == 2) {
					openChangePrice((String) args[4]);
				}
				break;
			case 1:
				// Only the branch for another party's order acts. For types other than C and D,
				// sub-code 1 opens delivery; for C or D, sub-code 2 does. args[1] is passed
				// through as isSell.
				if ((Integer) args[1] == 1) {
					if ((Integer) args[2] != ORDER_TYPE_C && (Integer) args[2] != ORDER_TYPE_D) {
					}
				} else if ((Integer) args[2] != ORDER_TYPE_C && (Integer) args[2] != ORDER_TYPE_D) {
					if ((Integer) args[3] == 1) {
						openSendDelivery((Integer) args[1], (String) args[4]);
					}
				} else if ((Integer) args[3] == 2) {
					openSendDelivery((Integer) args[1], (String) args[4]);
				}
				break;
			case 2:
				// Own order, not C or D: sub-code 1 confirms receipt and 2 shows logistics. Own
				// order of type C or D shows logistics on 3, and another party's order shows it on
				// 4.
				if ((Integer) args[1] == 1) {
					if ((Integer) args[2] != ORDER_TYPE_C && (Integer) args[2] != ORDER_TYPE_D) {
						if ((Integer) args[3] == 1) {
							confirmReceive(1, 8, 2, (String) args[4]);
						} else if ((Integer) args[3] == 2) {
							openLogistics((String) args[4]);
						}
					} else if ((Integer) args[3] == 3) {
						openLogistics((String) args[4]);
					}
				} else if ((Integer) args[3] == 4) {
					openLogistics((String) args[4]);
				}
				break;
			case 3:
				// Own order, not C or D: sub-code 2 shows logistics and 3 opens drawback type 3.
				// Own order of type C or D with sub-code 1 pays the balance. Another party's order
				// shows logistics on sub-code 3.
				if ((Integer) args[1] == 1) {
					if ((Integer) args[2] != ORDER_TYPE_C && (Integer) args[2] != ORDER_TYPE_D) {
						if ((Integer) args[3] == 2) {
							openLogistics((String) args[4]);
						} else if ((Integer) args[3] == 3) {
							openDrawback(3, (String) args[4]);
						}
					} else if ((Integer) args[3] == 1) {
						openLastPayment((String) args[4], (Integer) args[5]);
					}
				} else {
					if ((Integer) args[3] == 3) {
						openLogistics((String) args[4]);
					}
					if ((Integer) args[2] != ORDER_TYPE_C && (Integer) args[2] != ORDER_TYPE_D) {
					}
				}
				break;
			case 4:
				// Own order, not C or D: sub-code 1 shows logistics and 2 opens the comment page.
				// Another party's order, not C or D, shows logistics on sub-code 2.
				if ((Integer) args[1] == 1) {
					if ((Integer) args[2] != ORDER_TYPE_C && (Integer) args[2] != ORDER_TYPE_D) {
						if ((Integer) args[3] == 1) {
							openLogistics((String) args[4]);
						} else if ((Integer) args[3] == 2) {
							openCommentPage((String) args[4]);
						}
					}
				} else if ((Integer) args[2] != ORDER_TYPE_C && (Integer) args[2] != ORDER_TYPE_D
						&& (Integer) args[3] == 2) {
					openLogistics((String) args[4]);
				}
				break;
			case 5:
				// Only an own order, not C or D, with sub-code 1 cancels a refund, using the
				// position in args[5].
				if ((Integer) args[1] == 1) {
					if ((Integer) args[2] != ORDER_TYPE_C && (Integer) args[2] != ORDER_TYPE_D
							&& (Integer) args[3] == 1) {
						cancelRefund((Integer) args[5]);
					}
				} else if ((Integer) args[2] != ORDER_TYPE_C && (Integer) args[2] != ORDER_TYPE_D) {
				}
				break;
			case 6:
			case 8:
			case 9:
			case 10:
			case 12:
				// These action codes start nothing in any branch.
				if ((Integer) args[1] == 1) {
					if ((Integer) args[2] != ORDER_TYPE_C && (Integer) args[2] != ORDER_TYPE_D) {
					}
				} else if ((Integer) args[2] != ORDER_TYPE_C && (Integer) args[2] != ORDER_TYPE_D) {
				}
				break;
			case 7:
				// Own order of type C or D with sub-code 1 deletes with userState 1. Another
				// party's order with sub-code 2 deletes with userState 2 for any type.
				if ((Integer) args[1] == 1) {
					if (((Integer) args[2] == ORDER_TYPE_C || (Integer) args[2] == ORDER_TYPE_D)
							&& (Integer) args[3] == 1) {
						confirmDelete((String) args[4], 1);
					}
				} else if ((Integer) args[3] == 2) {
					confirmDelete((String) args[4], 2);
				}
				break;
			case 14:
				// Here args[1] is the list position, not the role flag.
				openPayByIndex((Integer) args[1]);
				break;
			default:
				break;
			}
		}
	};

}
