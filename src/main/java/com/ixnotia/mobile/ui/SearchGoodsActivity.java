/*
 * Shows a paged list of products that match the "details" keyword from the launching intent, and
 * opens a product detail screen when a row is tapped. initViews wires the list, a blank header row
 * and the network-error panel, and registers for two broadcast actions. loadData posts the keyword
 * and pageIndex to the search endpoint, and its callback appends the results to products. The
 * scroll callbacks record the visible window, and checkLoadMore asks for the next page when
 * scrolling stops at the end while hasMore is set. pageIndex, hasMore and products are shared by
 * the scroll, broadcast and network callbacks.
 */
package com.ixnotia.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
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
import com.ixnotia.mobile.model.IScrollHandle;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.model.Product;
import com.ixnotia.mobile.model.SearchProduct;
import com.ixnotia.mobile.model.ServerReturn;
import com.ixnotia.mobile.util.DisplayUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import org.apache.http.HttpStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchGoodsActivity extends BaseActivity implements
		OnClickListener, OnScrollListener {

	public static final String WEISHOP = "weishop";

	private Button networkSettingButton;
	private Button addButton;

	protected ListView productList;
	/**
	 * The 1-based page the next loadData requests; only the callback advances it, and only when
	 * the server's paging reports more pages.
	 */
	int pageIndex = 1;
	/**
	 * The callback clears this and sets it again only when pages remain; checkLoadMore also clears
	 * it before requesting, so a single idle stop starts a single request.
	 */
	boolean hasMore = true;

	private int totalCount;


	class ProductViewHolder extends BaseListAdapter.BaseViewHolder {
		TextView sellerText;
		Button actionButton;
		ImageView productImage;
		TextView nameText;
		TextView priceText;
	}

	protected LayoutInflater inflater;
	ViewGroup networkInfoLayout;
	ViewGroup emptyInfoLayout;

	AQuery query;
	PagingInfo paging;
	List<Product> products = new ArrayList<Product>();
	boolean loading = false;

	private LoadingDialog loadingDialog;
	View tabTop;
	View headerView;

	private DisplayMetrics metrics;
	int itemWidth;
	BitmapDrawable placeholder;
	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_search_goods);
	}

	@Override
	protected void initViews() {
		super.initViews();
		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Each product cell is half the screen width after an 8 dp gap is taken off; for example,
		// a 1080-pixel screen where dip2px returns 24 gives (1080 - 24) / 2 = 528 pixels.
		itemWidth = (metrics.widthPixels - DisplayUtils.dip2px(
				SearchGoodsActivity.this, 8.0f)) / 2;
		// Its bitmap is passed to AQuery as the preset image shown in a cell until the product
		// image arrives.
		placeholder = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_product);
		loadingDialog = new LoadingDialog(this);

		query = new AQuery(this);
		inflater = getLayoutInflater();

		productList = (ListView) findViewById(R.id.listView1);
		// The blank header reserves room at the top of the list, and adding it as not selectable
		// keeps taps on it from reaching the item listener.
		headerView = new View(this);
		productList.addHeaderView(headerView, null, false);
		productList.setOnScrollListener(this);

		productList.setAdapter(adapter);
		productList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int index,
									long id) {
				// Because the list has a header, getAdapter returns a header-aware wrapper whose
				// positions count the header, so index maps to the right product here.
				Product p = (Product) productList.getAdapter().getItem(index);

				Intent intent = new Intent(SearchGoodsActivity.this,
						ProductDetailsActivity.class);

				// The detail screen gets the product's fields as separate extras under these keys,
				// not the Product object.
				intent.putExtra("Name", p.getName());
				intent.putExtra("Price", p.getPrice());
				intent.putExtra("ImgUrl", p.getImgUrl());
				intent.putExtra("Qrcode", p.getBottomQrcode());
				intent.putExtra("Evaluate", p.getEvaluate());

				startActivity(intent);
			}
		});

		networkInfoLayout = (ViewGroup) findViewById(R.id.ll_network_info);
		networkInfoLayout.setOnClickListener(this);
		networkSettingButton = (Button) networkInfoLayout
				.findViewById(R.id.btn_network_setting);
		networkSettingButton.setOnClickListener(this);
		hasMore = true;
		tabTop = findViewById(R.id.tab_top);
		// Runs on every layout pass; the height check stops it from setting new layout params, and
		// so requesting another layout, once the heights already match.
		tabTop.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					public void onGlobalLayout() {
						// the list's header placeholder is as tall as the tab bar floating over it
						if (headerView.getHeight() != tabTop.getHeight()) {
							headerView.setLayoutParams(new AbsListView.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, tabTop.getHeight()));
						}
					}
				});
		registerBroadcastAction("com.ixnotia.mobile.action.NETWORK_ERROR");
		registerBroadcastAction("com.ixnotia.mobile.action.REFRESH_DATA");
	}

	@Override
	protected void onBroadcastReceived(Context context, Intent intent) {
		if ("com.ixnotia.mobile.action.NETWORK_ERROR".equals(intent.getAction())) {
			// Hides the list and shows the retry panel; tapping the panel calls loadData again
			// through onClick.
			productList.setVisibility(View.INVISIBLE);
			// the empty layout is not inflated in this screen
			if (emptyInfoLayout != null) {
				emptyInfoLayout.setVisibility(View.INVISIBLE);
			}
			networkInfoLayout.setVisibility(View.VISIBLE);
			return;
		}

		if ("com.ixnotia.mobile.action.REFRESH_DATA".equals(intent.getAction())) {
			String call_url = intent.getStringExtra("call_url");
			// Only refreshes caused by these three follow-related requests reload the list, and
			// any other call_url is ignored.
			if ("http://app.shop.example/api/v1/UserInfo/GetAttentionList.aspx".equals(call_url)
					|| "http://app.shop.example/api/v1/UserInfo/AttentionCompany.aspx".equals(call_url)
					|| "http://app.shop.example/api/v1/UserInfo/CancelAttention.aspx".equals(call_url)) {
				hasMore = true;
				pageIndex = 1;
				// products is emptied before the request, so page 1 of the reload replaces the old
				// rows instead of being appended to them.
				products.clear();
				loadData();
			}
		}
	}

	@Override
	public void onClick(View view) {

		if (view == networkSettingButton) {
			DisplayUtils.openNetworkSettings(SearchGoodsActivity.this);
		} else if (view == addButton) {

			// Opens the add screen with request code 4.
			startActivityForResult(new Intent(SearchGoodsActivity.this,
					AddActionIxnoTiaActivity.class), 4);
		} else if (view == networkInfoLayout) {
            // A retry asks for the same pageIndex that failed, because a failed callback does not
            // advance it.
            loadData();
		}

	}

	@Override
	public void loadData() {
		// The keyword is read again on every call, so each page uses the same search term; a
		// missing extra is sent as null.
		String details = getIntent().getStringExtra("details");

		Log.v("details", "" + details);
		Map<String, Object> params = new HashMap<String, Object>();

		// "tiket" is the key the endpoint reads; op selects the product search, the page size is
		// fixed at 20, and index is 1-based.
		params.put("tiket", AppContext.getInstance().getTicket());
		params.put("op", "product");
		params.put("keyword", details);
		params.put("size", 20);
		params.put("index", pageIndex);
		// The first load, with no rows yet, hides the inline progress bar and uses the loading
		// dialog; later pages show only the inline bar so the list stays usable.
		if (products.size() == 0) {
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
						try {
							// Reset before parsing, so any failure below, whether an HTTP error, a
							// parse error or a false isSuccess, leaves no next page.
							hasMore = false;
							paging = null;
							if (status.getCode() == HttpStatus.SC_OK) {
								ServerReturn<SearchProduct> sp = JSON.parseObject(
										result,
										new TypeReference<ServerReturn<SearchProduct>>() {
										});

								if (sp.isSuccess()) {
									SearchProduct sProduct = sp.getResultModel();
									paging = sProduct.getPaging();
									products.addAll(sProduct.getProductList());
									// Page 1 hands products to updateItems; later pages were
									// appended to that same list, so notifyDataSetChanged is
									// enough.
									if (pageIndex > 1) {
										adapter.notifyDataSetChanged();
									} else {
										adapter.updateItems(products);
									}
									productList.setVisibility(View.VISIBLE);
									networkInfoLayout.setVisibility(View.GONE);

								}
							} else {
								DisplayUtils
										.showCustomToast(
												SearchGoodsActivity.this,
												getResources()
														.getString(
																R.string.request_fial));
							}

						} catch (Exception e)

						{
							// Any exception, such as a null result body or result model, ends here
							// with the same failure toast as an HTTP error.
							DisplayUtils.showCustomToast(
									SearchGoodsActivity.this, getResources()
											.getString(R.string.request_fial));
						}
						// Example: currentPageIndex 2 of pageCount 3 sets hasMore and moves
						// pageIndex to 3; at 3 of 3, hasMore stays false and scrolling loads
						// nothing more.
						if (paging != null
								&& paging.getCurrentPageIndex() < paging
								.getPageCount()) {
							hasMore = true;
							pageIndex++;
						}
						// Skipped whenever emptyInfoLayout is null.
						if (products.size() == 0 && emptyInfoLayout != null) {

							emptyInfoLayout.setVisibility(View.VISIBLE);

							((TextView) emptyInfoLayout
									.findViewById(R.id.tv_empty_info)).setText("");
						}
					}
			});

	}

	/**
	 * Returns at once unless the activity implements IScrollHandle; otherwise it hides the header
	 * once the first visible row index passes the count of visible rows, for example 12 > 7, and
	 * shows it again near the top.
	 */
	private void updateHeaderVisibility() {

		if (this == null || !(this instanceof IScrollHandle)) {
			return;
		}
		if (firstVisible > visibleCount) {
			((IScrollHandle) this).hideHeader();
		} else {
			((IScrollHandle) this).showHeader();
		}
	}

	private int firstVisible;
	private int visibleCount;

	private int scrollState;

	/**
	 * Only records the window; loading is decided in onScrollStateChanged, so it is checked once
	 * per change of scroll state, not on every scroll frame.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		firstVisible = firstVisibleItem;
		visibleCount = visibleItemCount;
		// totalCount includes the header row.
		totalCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;

		updateHeaderVisibility();
		checkLoadMore();
	}

	/**
	 * Example: firstVisible 15 + visibleCount 6 >= totalCount 21 while idle with hasMore set
	 * starts a load; hasMore is cleared first so another idle event before the response cannot
	 * start a second request.
	 */
	private void checkLoadMore() {
		if (firstVisible + visibleCount >= totalCount && visibleCount > 0
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE && hasMore) {
			hasMore = false;
			loadData();
		}
	}

	/**
	 * A field initializer, so the adapter exists before initViews attaches it to the list.
	 */
	BaseListAdapter<Product> adapter = new BaseListAdapter<Product>() {

		@Override
		protected View newView(Product t, int position, ViewGroup container) {
			View view = inflater
					.inflate(R.layout.product_item_layout, container, false);

			ProductViewHolder holder = new ProductViewHolder();
			holder.sellerText = (TextView) view.findViewById(R.id.seller_value);
			holder.nameText = (TextView) view.findViewById(R.id.name_value);
			holder.productImage = (ImageView) view
					.findViewById(R.id.product_image);
			holder.priceText = (TextView) view.findViewById(R.id.price_value);
			holder.actionButton = (Button) view
					.findViewById(R.id.favorite_button);


			// Fixes the product container's width at itemWidth when the row is inflated; a
			// recycled row keeps that width.
			LayoutParams params = (LayoutParams) view
					.findViewById(R.id.product_container).getLayoutParams();
			params.width = itemWidth;

			view.setTag(holder);
			return view;
		}

		@Override
		protected void bindView(Product t, int position, View view) {
			ProductViewHolder holder = (ProductViewHolder) view.getTag();
			holder.nameText.setText(t.getName());
			holder.priceText.setText("￥" + t.getPrice());
			// query is retargeted with id just before each image call; the image is decoded to
			// itemWidth, kept in the memory cache but not the file cache, and fades in over the
			// placeholder.
			query.id(holder.productImage).image(t.getImgUrl(),
					true, false, itemWidth, 0, placeholder.getBitmap(),
					AQuery.FADE_IN);
		}

	};
}
