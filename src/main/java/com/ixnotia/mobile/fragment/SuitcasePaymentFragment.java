/*
 * Shows a paged list of wallet payment records with pull-to-refresh and a load-more footer.
 * loadData posts the page number, page size and a dateStr cursor to the payment-list API.
 * parsePayments flattens the month groups in the reply into the payments list, marks the first
 * record of each new month to show a month header, and moves the cursor to the last record's date.
 * Scrolling does two jobs: it keeps the pinned month title at the top in step with the first
 * visible row, and it asks for the next page once the list end is reached while idle. A generation
 * counter makes sure only the newest request's reply is applied.
 */
package com.ixnotia.mobile.fragment;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.ItemListAdapter;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.model.PaymentDetailModel;
import com.ixnotia.mobile.model.WalletPaymentModel;
import com.ixnotia.mobile.utils.DensityUtils;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuitcasePaymentFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
	/**
	 * Cleared once the server reports that the last page has arrived; while false, checkLoadMore
	 * does nothing.
	 */
	private boolean hasMore = true;
	private int pageIndex = 1;
	private int pageSize = 15;
	private int firstVisibleItem;
	private int visibleItemCount;
	private int totalItemCount;
	private int scrollState;
	/**
	 * dateStr of the row that was first visible on the last scroll pass, so the month title is
	 * only searched again when that row's date changes.
	 */
	private String lastDate = "";
	/**
	 * Paging cursor sent with each request; "0" starts from the top and parsePayments replaces it
	 * with the date of the last loaded record.
	 */
	private String dateStr = "0";
	private String statusReason = "";
	private PagingInfo pagingInfo;
	private boolean isLoading;
	/**
	 * Increased for each request; a reply whose captured value no longer matches is ignored.
	 */
	private int loadGeneration;
	private TextView emptyView;
	private TextView monthTitleTop;
	private LinearLayout loadMoreLayout;
	private LinearLayout monthLayoutTop;
	private LayoutInflater inflater;
	private AQuery aQuery;
	private SwipeRefreshLayout swipeRefresh;
	private View footerView;
	private ListView listView;
	private List<PaymentDetailModel> payments = new ArrayList<PaymentDetailModel>();
	private ItemListAdapter<PaymentDetailModel> adapter = new ItemListAdapter<PaymentDetailModel>() {

		@Override
		protected List<PaymentDetailModel> getItems() {
			return payments;
		}

		@Override
		protected View createView(int position, ViewGroup parent) {
			return inflater.inflate(R.layout.item_payment_detail_suitcase_listview, null);
		}

		@Override
		protected com.ixnotia.mobile.adapter.ItemListAdapter.Holder createHolder(View convertView) {
			PaymentViewHolder viewHolder = new PaymentViewHolder();
			viewHolder.monthLayout = (LinearLayout) convertView.findViewById(R.id.ll_month);
			viewHolder.monthText = (TextView) convertView.findViewById(R.id.tv_month_name);
			viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_payment_type);
			viewHolder.orderNoText = (TextView) convertView.findViewById(R.id.tv_order_number);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_payment_time);
			viewHolder.amountText = (TextView) convertView.findViewById(R.id.tv_amount);
			viewHolder.stateText = (TextView) convertView.findViewById(R.id.tv_billing_state);
			return viewHolder;
		}

		@Override
		protected void bindView(View view, com.ixnotia.mobile.adapter.ItemListAdapter.Holder holder,
				PaymentDetailModel t) {
			PaymentViewHolder viewHolder = (PaymentViewHolder) holder;
			// The flag is set by parsePayments only on the first record of a month group, so only
			// that row shows a month header.
			if (t.getIsShowTitle() == 1) {
				viewHolder.monthLayout.setVisibility(View.VISIBLE);
				viewHolder.monthText.setText(t.getMonthTitle());
			} else {
				viewHolder.monthLayout.setVisibility(View.GONE);
			}
			aQuery.id(viewHolder.orderNoText).text(t.getOrderNo());
			aQuery.id(viewHolder.amountText).text(t.getAmount())
					.textColor(Color.parseColor(t.getColorValue()));
			aQuery.id(viewHolder.timeText).text(t.getDateName());
			aQuery.id(viewHolder.stateText).text(t.getStateName());
			aQuery.id(viewHolder.typeIcon).image(t.getImg());
		}

	};

	@Override
	protected void initData() {
		super.initData();
		loadData(true);
	}

	public void loadData(boolean refresh) {
		// A call made while a request is running is ignored, with no queueing; onRefresh clears
		// the flag first so that a pull always goes through.
		if (!isLoading) {
			if (refresh) {
				pageIndex = 1;
				hasMore = true;
			}
			isLoading = true;
			Map<String, Object> params = new HashMap<String, Object>();
			// With no login ticket the request carries "from"=1 in its place.
			if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
				params.put("from", 1);
			} else {
				params.put("tiket", AppContext.getInstance().getTicket());
			}
			if (pageIndex == 1) {
				swipeRefresh.setRefreshing(false);
			}
			params.put("dateStr", dateStr);
			params.put("pageIndex", pageIndex);
			params.put("pageSize", pageSize);
			params.put("itype", 1003);
			// Captured for the callback so an earlier request still in flight, for example one
			// overtaken by a refresh, cannot overwrite newer data.
			final int generation = ++loadGeneration;
			aQuery.ajax(ApiUrls.WALLET_PAYMENT_DETAIL_LIST, params, String.class,
					new AjaxCallback<String>() {
						@Override
						public void callback(String url, String object,
								AjaxStatus status) {
							if (generation != loadGeneration) {
								return;
							}
							CallResponse response = ResponseHandler.parseResponse(url, object, status);
							if (response != null) {
								if (response.getStatus() == 1) {
									// Page 1 replaces the list and later pages append to it; the
									// clear waits until a successful reply has arrived, so a
									// failed refresh keeps the old rows.
									if (pageIndex == 1) {
										payments.clear();
									}
									parsePayments(response.getResult());
									// With no records at all, the server's status reason text is
									// shown in the empty view in place of the list.
									if (payments != null && payments.size() <= 0) {
										statusReason = response.getStatusReson();
										listView.setVisibility(View.GONE);
										monthLayoutTop.setVisibility(View.GONE);
										emptyView.setVisibility(View.VISIBLE);
										emptyView.setText(statusReason);
									} else {
										listView.setVisibility(View.VISIBLE);
										monthLayoutTop.setVisibility(View.VISIBLE);
										emptyView.setVisibility(View.GONE);
										if (payments != null && pageIndex == 1) {
											// Sets the pinned title right away, without waiting
											// for a scroll event.
											monthTitleTop.setText(payments.get(0).getMonthTitle());
										}
									}
									adapter.notifyDataSetChanged();
									pagingInfo = response.getPagingInfo();
									if (pagingInfo != null) {
										// Example: with totalPage 3, after page 1 the footer is
										// added and pageIndex becomes the server's page index plus
										// 1, which is 2; after page 3 hasMore turns false.
										if (pageIndex < pagingInfo.getTotalPage()) {
											if (pageIndex == 1) {
												listView.addFooterView(footerView);
											}
											pageIndex = pagingInfo.getPageIndex() + 1;
										} else {
											hasMore = false;
										}
									}
								}
							}
							// Runs whatever the outcome, including a null response or a status
							// other than 1, so a failed request still unlocks loading and stops
							// the spinner.
							isLoading = false;
							swipeRefresh.setRefreshing(false);
							if (!hasMore) {
								try {
									// Wrapped in try because the footer may already be gone, for
									// example after onRefresh has removed it.
									listView.removeFooterView(footerView);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}

	/**
	 * 订单详情总数据解析
	 */
	private void parsePayments(String result) {
		List<WalletPaymentModel> listTime;
		// The result is expected to hold a "list" array of month groups, each with its own list of
		// records.
		JSONObject jsonObject = JSON.parseObject(result);
		String stringList = jsonObject.getString("list");
		listTime = JSON.parseArray(stringList,WalletPaymentModel.class);
		if(listTime!=null){
			for (int i = 0;i<listTime.size();i++){
				List<PaymentDetailModel> orderDetailModel = listTime.get(i).getList();
				// Only groups flagged isNew start a month header; a group that is not flagged
				// continues the previous month without a new title.
				if (listTime.get(i).getIsNew()==1&&orderDetailModel!=null&&orderDetailModel.size()>0){
					orderDetailModel.get(0).setIsShowTitle(1);
					orderDetailModel.get(0).setMonthTitle(listTime.get(i).getMonthName());
				}
				if (orderDetailModel!=null)
					payments.addAll(orderDetailModel);
			}
		}
		if (listTime!=null&&listTime.size()>0){
			listTime.clear();
		}
		if (payments != null && payments.size() > 0) {
			// Example: if the last appended record has dateStr "X", the next request sends dateStr
			// "X" together with the next page index.
			dateStr = payments.get(payments.size() - 1).getDateStr();
		}
	}

	@Override
	protected void initFindView(View view) {
		super.initFindView(view);
		aQuery = new AQuery(getActivity());
		emptyView = (TextView) view.findViewById(R.id.tv_no_data);
		monthTitleTop=(TextView) view.findViewById(R.id.tv_month_name_top);
		monthLayoutTop=(LinearLayout) view.findViewById(R.id.ll_month_top);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setColorSchemeResources(R.color.red, R.color.green,
				R.color.blue);
		swipeRefresh.setProgressViewOffset(false,0,DensityUtils.dpToPx(getActivity(), 8.0F));
		// Uses the inflater saved in getContentView, so getContentView has to run before this
		// method.
		footerView = inflater.inflate(R.layout.item_listview_footer_loading, null);
		listView=(ListView) view.findViewById(R.id.listView);
		// The footer is added before setAdapter and removed again right after; on older Android
		// versions a ListView only accepts footers that were added before its adapter was set, and
		// this step lets loadData add the footer later.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.removeFooterView(footerView);
		listView.setOnScrollListener(this);
		loadMoreLayout = (LinearLayout) view.findViewById(R.id.loadMoreLayout);
		
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container) {
		// Kept for the adapter's createView and for inflating the footer.
		this.inflater = inflater;
		return this.inflater.inflate(R.layout.fragment_suitcase, null);
	}

	@Override
	public void onRefresh() {
		// Clears the flag so that loadData does not skip the refresh; the generation check then
		// discards the reply of any older request.
		isLoading = false;
		dateStr = "0";
		try {
			listView.removeFooterView(footerView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadData(true);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		checkLoadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
		//顶部月份标题跟随第一个可见条目所在的月份
		if (payments.size()>0&&firstVisibleItem == 0) {
			lastDate = payments.get(0).getDateStr();
			monthTitleTop.setText(payments.get(0).getMonthTitle());
		}
		if (payments.size()>0&&!lastDate.equals(payments.get(firstVisibleItem).getDateStr())) {
			if (payments.get(firstVisibleItem).getIsShowTitle()!=1){
				// A row without a header belongs to the nearest earlier row that has one, so the
				// loop walks back from the first visible row to find the month title.
				for (int i=firstVisibleItem;i>=0;i--){
					if (payments.get(i).getIsShowTitle()==1){
						monthTitleTop.setText(payments.get(i).getMonthTitle());
						break;
					}
				}
			}else{
				monthTitleTop.setText(payments.get(firstVisibleItem).getMonthTitle());
			}
			lastDate = payments.get(firstVisibleItem).getDateStr();
		}
	}

	private void checkLoadMore() {
		// Example: first visible 10 plus 5 visible is 15, which reaches a total of 15, so the next
		// page loads, but only when scrolling has stopped, nothing is loading and more pages
		// remain.
		if (firstVisibleItem + visibleItemCount >= totalItemCount
				&& visibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE && !isLoading
				&& hasMore) {
			loadData(false);
			isLoading = true;
		}
	}

	public class PaymentViewHolder extends ItemListAdapter.Holder {
		private LinearLayout monthLayout;
		private TextView monthText;
		private ImageView typeIcon;
		private TextView orderNoText;
		private TextView amountText;
		private TextView timeText;
		private TextView stateText;
	}

}
