/*
 * Lists shops matching the "details" keyword from the launching intent, one page at a time, and
 * opens the company detail screen for a tapped shop after converting it with ModelConvertUtility.
 * loadData sends op "seller" and pageIndex to the search endpoint; its callback replaces shops on
 * page 1, appends on later pages, and advances pageIndex when paging reports more. The scroll
 * callbacks feed checkLoadMore, which uses loadingMore and hasMore so that a single page request
 * is in flight at a time. Broadcasts switch the screen to the network-error panel or restart from
 * page 1 after a follow change.
 */
package com.ixnotia.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.BaseListAdapter;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.model.SearchShops;
import com.ixnotia.mobile.model.ServerReturn;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.util.DisplayUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import org.apache.http.HttpStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索商家
 *
 *
 */
public class SearchShopActivity extends BaseActivity implements OnClickListener , OnScrollListener {


	AQuery query;
	PagingInfo paging;

	/**
	 * The 1-based page the next loadData requests.
	 */
	int pageIndex = 1;
	boolean hasMore = true;

	protected ListView listView;

	static class ShopViewHolder extends BaseListAdapter.BaseViewHolder {
		TextView fansText;
		ImageView shopImage;
		TextView nameText;
		TextView locationText;
		TextView productCountText;

	}

	protected LayoutInflater   inflater;

	/**
	 * Set by checkLoadMore after it starts a request and cleared first thing in the callback, so
	 * scroll stops while a request is pending do not start another.
	 */
	boolean loadingMore;
	ViewGroup networkInfoLayout;
	ViewGroup emptyInfoLayout;
	private LoadingDialog loadingDialog;
	private Button networkSettingButton;
	private Button addButton;

	BitmapDrawable placeholder;
	int itemSize;
	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_searchsuppliers);

	}


	@Override
	protected void initViews() {
		super.initViews();
		loadingDialog = new LoadingDialog(this);
		query = new AQuery(this);
		inflater = getLayoutInflater();

		placeholder = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_shop);
		// Pixel size used as the decode width for shop images.
		itemSize = getResources().getDimensionPixelSize(R.dimen.shop_size);
		listView = (ListView) findViewById(R.id.listView1);

		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> list, View view,
									int position, long id) {
				// This list has no header, so position indexes the adapter directly.
				WeiShop shop = adapter.getItem(position);
				Intent intent = new Intent(SearchShopActivity.this,
						CompanyDetailsActivity.class);
				intent.putExtra(
						CompanyConstants.COMPANY_EXTRA,
						ModelConvertUtility.convert(SearchShopActivity.this,
								shop));
				startActivity(intent);
			}
		});
		networkInfoLayout = (ViewGroup) findViewById(R.id.ll_network_info);
		networkInfoLayout.setOnClickListener(this);


		// Its action button opens the add screen through onClick.
		emptyInfoLayout = (ViewGroup) findViewById(R.id.ll_empty_info);
		networkSettingButton = (Button) networkInfoLayout
				.findViewById(R.id.btn_network_setting);
		networkSettingButton.setOnClickListener(this);
		addButton = (Button)emptyInfoLayout.findViewById(R.id.btn_empty_action);
		addButton.setOnClickListener(this);
		hasMore = true;
		registerBroadcastAction("com.ixnotia.mobile.action.NETWORK_ERROR");
		registerBroadcastAction("com.ixnotia.mobile.action.REFRESH_DATA");
	}

	@Override
	protected void onBroadcastReceived(Context context, Intent intent) {
		if ("com.ixnotia.mobile.action.NETWORK_ERROR".equals(intent.getAction())) {
			// Both the list and the empty panel are hidden so that only the retry panel shows.
			listView.setVisibility(View.INVISIBLE);
			emptyInfoLayout.setVisibility(View.INVISIBLE);
			networkInfoLayout.setVisibility(View.VISIBLE);
			return;
		}

		if("com.ixnotia.mobile.action.REFRESH_DATA".equals(intent.getAction())) {
			String call_url = intent.getStringExtra("call_url");
			if("http://app.shop.example/api/v1/UserInfo/GetAttentionList.aspx".equals(call_url)
					|| "http://app.shop.example/api/v1/UserInfo/AttentionCompany.aspx".equals(call_url)
					||"http://app.shop.example/api/v1/UserInfo/CancelAttention.aspx".equals(call_url)){
				// Keeps the current rows; the callback clears shops only when the page-1 response
				// succeeds, so the old rows stay on screen until then.
				hasMore = true;
				pageIndex = 1;
				loadData();
			}
		}
	}




	private int firstVisible;
	private int visibleCount;


	private int scrollState;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		firstVisible = firstVisibleItem;
		// visibleCount is what checkLoadMore reads to know that rows are on screen.
		visibleCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Each change of scroll state is a chance to load the next page.
		this.scrollState = scrollState;

		checkLoadMore();
	}

	@Override
	public void onClick(View view) {

		if(view == networkSettingButton) {
			DisplayUtils.openNetworkSettings(this);
		}
		else if(view == addButton) {

			// Opens the add screen with request code 4.
			startActivityForResult(new Intent(this, AddActionIxnoTiaActivity.class), 4);
		} else if(view == networkInfoLayout) {
			// A retry requests the same pageIndex, since a failed response does not advance it.
			loadData();
		}

	}


	@Override
	public void loadData() {
		// The keyword is read again on every call, so every page and every refresh searches the
		// same term.
		String details = getIntent().getStringExtra("details");

		Log.v("details", "" + details);
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("tiket", AppContext.getInstance().getTicket());
		// op "seller" picks the shop search on the shared endpoint; the page size is fixed at 20
		// and index is 1-based.
		params.put("op", "seller");
		params.put("keyword", details);
		params.put("size", 20);
		params.put("index", pageIndex);
		// With no shops yet, the loading dialog replaces the inline bar; later pages show the
		// inline bar.
		if (shops.size() == 0) {
			query.id(R.id.progressBar1).invisible();
			query.progress(loadingDialog);
		} else {
			query.progress(R.id.progressBar1);
		}
		query.ajax("http://app.mall.example/api/v1/UserInfo/SearchWeiSeller.aspx", params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String result,
										 AjaxStatus status) {
						// Records whether this response parsed and succeeded; pageIndex moves on
						// only then.
						boolean loaded = false;
						try {
							// paging is not reset here, so after a failed response it still holds
							// the last page info; for example, with page 1 of 3 loaded and page 2
							// failing, hasMore becomes true again but pageIndex stays 2, and the
							// next idle stop retries page 2.
							hasMore = false;
							loadingMore = false;
							if (status.getCode() == HttpStatus.SC_OK) {
								ServerReturn<SearchShops> ssp = JSON.parseObject(
										result,
										new TypeReference<ServerReturn<SearchShops>>() {
										});

								if (ssp.isSuccess()) {
									SearchShops sShops = ssp.getResultModel();
									paging = sShops.getPaging();
									loaded = true;
									listView.setVisibility(View.VISIBLE);
									// INVISIBLE hides the retry panel but keeps its space in the
									// layout.
									networkInfoLayout.setVisibility(View.INVISIBLE);
									// a refresh starts again from page 1
									if (pageIndex == 1) {
										shops.clear();
									}
									shops.addAll(sShops.getShops());
									// Page 1 hands shops to updateItems; later pages appended to
									// the same list, so a notify is enough.
									if (pageIndex > 1) {
										adapter.notifyDataSetChanged();
									} else {
										adapter.updateItems(shops);
									}

								}
							} else {
								DisplayUtils
										.showCustomToast(
												SearchShopActivity.this,
												getResources()
														.getString(
																R.string.request_fial));
							}

						} catch (Exception e)

						{
							// Any exception, such as a null result body or result model, gets the
							// same toast as an HTTP error.
							DisplayUtils.showCustomToast(
									SearchShopActivity.this, getResources()
											.getString(R.string.request_fial));
						}
						// Example: currentPageIndex 1 of pageCount 4 after a successful load sets
						// hasMore and moves pageIndex to 2.
						if (paging != null
								&& paging.getCurrentPageIndex() < paging
								.getPageCount()) {
							hasMore = true;
							if (loaded) {
								pageIndex++;
							}
						}
					}
				});

	}
	/**
	 * Fires whenever scrolling stops with rows on screen, no request pending and pages left; it
	 * does not look at the scroll position. loadingMore is set after loadData returns, which is
	 * early enough because the callback arrives later.
	 */
	private void checkLoadMore() {
		if(visibleCount > 0 &&
				scrollState == OnScrollListener.SCROLL_STATE_IDLE &&
				!loadingMore && hasMore) {
			loadData();
			loadingMore = true;
		}
	}

	/**
	 * Holds every loaded shop in list order; the callback writes to it and the adapter reads from
	 * it.
	 */
	List<WeiShop> shops = new ArrayList<>();
	BaseListAdapter<WeiShop> adapter = new BaseListAdapter<WeiShop>() {

		@Override
		protected View newView(WeiShop shop, int position, ViewGroup container) {
			View view = inflater.inflate(R.layout.shop_item_layout, container, false);

			ShopViewHolder holder = new ShopViewHolder();
			holder.fansText = (TextView) view.findViewById(R.id.fans_text);
			holder.shopImage = (ImageView) view.findViewById(R.id.shop_image);
			holder.nameText = (TextView) view.findViewById(R.id.name_text);
			holder.locationText = (TextView) view.findViewById(R.id.location_text);
			holder.productCountText = (TextView) view
					.findViewById(R.id.product_count_text);
			view.setTag(holder);

			return view;
		}

		@Override
		protected void bindView(WeiShop shop, int position, View view) {

			ShopViewHolder holder = (ShopViewHolder) view.getTag();
			int fansCount = shop.getFansCount();
			boolean hasFans = fansCount > 0;
			holder.fansText.setText(String.valueOf(fansCount));
			// This selected state is replaced a few lines below by isExist, because the last
			// setSelected call wins.
			holder.fansText.setSelected(hasFans);
			// query is retargeted just before the call; the image is decoded to itemSize, cached
			// in memory only, and fades in over the shop placeholder.
			query.id(holder.shopImage).image(shop.getHeadImg(),
					true, false, itemSize, 0, placeholder.getBitmap(),
					AQuery.FADE_IN);
			holder.nameText.setText(shop.getName());
			holder.locationText.setText(shop.getAddress());
			holder.productCountText.setText(String.valueOf(shop
					.getProductCount()));

			// The fans label's final selected state follows isExist, not the fan count.
			holder.fansText.setSelected(shop.isExist());

		}

	};


}
