/*
 * Lets the user type a keyword into a search field in the action bar and lists matching companies
 * from the product search endpoint, one page at a time. The field starts with the "details" extra;
 * typing or pressing the search action opens a SuggestPopupWindow below the suggestion container,
 * and the search action also hides the keyboard and reloads from page 1. loadData takes the typed
 * text, or the extra when the field is empty, and its callback replaces companies on page 1 or
 * appends later pages, advancing pageIndex while paging reports more. Scrolling to the end while
 * idle loads the next page, guarded by loadingMore and hasMore.
 */
package com.ixnotia.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.BaseListAdapter;
import com.ixnotia.mobile.model.Company;
import com.ixnotia.mobile.model.Companys;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.model.ServerReturn;
import com.ixnotia.mobile.util.DisplayUtils;
import com.ixnotia.mobile.widget.SuggestPopupWindow;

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
public class SearchSuppliersDetailActivity extends BaseActivity implements
		OnClickListener, OnScrollListener {

	/**
	 * Intent extra keys: the starting keyword, a type value, and a search type whose mere presence
	 * switches searchType to 1.
	 */
	public static final String DETAILS_KEY = "details";
	public static final String TYPE_KEY = "type";
	public static final String SEARCH_TYPE_KEY = "searchtype";

	AQuery query;
	PagingInfo paging;
	/**
	 * The 1-based page the next request asks for; a new search resets it to 1.
	 */
	int pageIndex = 1;
	boolean hasMore = true;

	protected ListView listView;
	String searchType = null;

	class CompanyViewHolder extends BaseListAdapter.BaseViewHolder {
		TextView fansText;
		ImageView companyImage;
		TextView nameText;
		TextView locationText;
		TextView productCountText;

	}

	protected LayoutInflater inflater;

	/**
	 * Set after checkLoadMore starts a request and cleared when the response arrives, so a pending
	 * page is never requested twice.
	 */
	boolean loadingMore;
	ViewGroup networkInfoLayout;
	private View progressView;
	private Button networkSettingButton;
	private Button addButton;

	BitmapDrawable placeholder;
	int itemSize;

	private int firstVisible;
	private int visibleCount;
	/**
	 * totalCount is the list's item count, used to tell when the last row is on screen.
	 */
	private int totalCount;

	private int scrollState;

	@Override
	protected void initLayout() {
		// The custom title layout puts the search field and button in the action bar; it is set
		// before setContentView.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.title_search_goods);
		setContentView(R.layout.activity_searchsuppliers);
	}

	EditText searchInput;
	LinearLayout suggestionContainer;

	@Override
	protected void initViews() {
		super.initViews();
		// Its bitmap is the preset image shown in a cell until the company image arrives.
		placeholder = (BitmapDrawable) getResources().getDrawable(
				R.drawable.ic_product);
		query = new AQuery(this);
		inflater = getLayoutInflater();

		itemSize = getResources().getDimensionPixelSize(R.dimen.shop_size);
		progressView = findViewById(R.id.progressBar1);
		listView = (ListView) findViewById(R.id.listView1);

		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		suggestionContainer = (LinearLayout) findViewById(R.id.layouts);

		searchInput = (EditText) findViewById(R.id.et_search_input_goods);
		// Styles the input like an action bar title, using the bar's themed context.
		searchInput.setTextAppearance(getSupportActionBar().getThemedContext(),
				R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);

		searchWeiNoButton = (Button) findViewById(R.id.bt_search_weino);

		Intent intent = getIntent();
		// Prefills the field; the text watcher is added further down, so this text does not open a
		// suggestion popup.
		if (intent.getStringExtra(DETAILS_KEY) != null) {
			String details = intent.getStringExtra(DETAILS_KEY);
			searchInput.setText(details);
		}

		if (intent.getStringExtra(SEARCH_TYPE_KEY) != null) {
			searchType = intent.getStringExtra(SEARCH_TYPE_KEY);
		}

		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> list, View view,
					int position, long id) {
				// The list has no header, so position indexes the adapter directly.
				Company company = adapter.getItem(position);
				Intent intent = new Intent(SearchSuppliersDetailActivity.this,
						CompanyDetailsActivity.class);
				intent.putExtra(
						CompanyConstants.COMPANY_EXTRA,
						ModelConvertUtility.convert(
								SearchSuppliersDetailActivity.this, company));
				startActivity(intent);
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Each change that leaves text opens a new popup for the whole current text; clearing
			// the field opens none.
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					suggestionPopup = new SuggestPopupWindow(
							SearchSuppliersDetailActivity.this, s.toString());

					suggestionPopup.showAsDropDown(suggestionContainer);
				}
			}

		});
		networkInfoLayout = (ViewGroup) findViewById(R.id.ll_network_info);
		networkInfoLayout.setOnClickListener(this);

		networkSettingButton = (Button) networkInfoLayout
				.findViewById(R.id.btn_network_setting);
		networkSettingButton.setOnClickListener(this);
		hasMore = true;
		registerBroadcastAction("com.ixnotia.mobile.action.NETWORK_ERROR");
		registerBroadcastAction("com.ixnotia.mobile.action.REFRESH_DATA");
	}

	@Override
	protected void onBroadcastReceived(Context context, Intent intent) {
		if ("com.ixnotia.mobile.action.NETWORK_ERROR".equals(intent.getAction())) {
			// Only the retry panel is shown; this screen has no empty panel.
			listView.setVisibility(View.INVISIBLE);

			networkInfoLayout.setVisibility(View.VISIBLE);
			return;
		}

		if ("com.ixnotia.mobile.action.REFRESH_DATA".equals(intent.getAction())) {
			String call_url = intent.getStringExtra("call_url");
			if ("http://app.shop.example/api/v1/UserInfo/GetAttentionList.aspx".equals(call_url)
					|| "http://app.shop.example/api/v1/UserInfo/AttentionCompany.aspx".equals(call_url)
					|| "http://app.shop.example/api/v1/UserInfo/CancelAttention.aspx".equals(call_url)) {
				// Keeps the current rows until the page-1 response clears companies.
				hasMore = true;
				pageIndex = 1;
				loadData();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstVisible = firstVisibleItem;
		visibleCount = visibleItemCount;
		totalCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Each change of scroll state is a chance to load the next page.
		this.scrollState = scrollState;

		checkLoadMore();
	}

	@Override
	public void onClick(View view) {

		if (view == networkSettingButton) {
			DisplayUtils.openNetworkSettings(this);
		} else if (view == addButton) {

			// Opens the add screen with request code 4.
			startActivityForResult(new Intent(this,
					AddActionIxnoTiaActivity.class), 4);
		} else if (view == networkInfoLayout) {
			// A retry requests the same pageIndex, which a failed response does not advance.
			loadData();
		}

	}

	Button searchWeiNoButton;
	SuggestPopupWindow suggestionPopup;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_goods, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// 点击搜索按钮
		if (id == R.id.action_search_goods) {
			// Shows suggestions for the current text before the search runs; the search itself
			// runs even when the field is empty, and then only a toast appears.
			if (searchInput.getText().toString().length() > 0) {
				String keyword = searchInput.getText().toString();
				suggestionPopup = new SuggestPopupWindow(
						SearchSuppliersDetailActivity.this, keyword);

				suggestionPopup.showAsDropDown(suggestionContainer);
			}
			// Consumes the menu event so the superclass does not handle the search item.
			hideKeyboardAndSearch();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 隐藏键盘并搜索
	 */
	private void hideKeyboardAndSearch() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden first so the results are not covered.
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

		if (searchInput.getText().toString().equals("")) {
			Toast.makeText(this, getResources().getString(R.string.value_inavailable), 2000).show();
		} else {
			// Resetting to page 1 makes the callback clear companies, so a new search replaces the
			// old results instead of adding to them.
			pageIndex = 1;
			loadData();
		}

	}

	@Override
	public void loadData() {

		Intent intent = getIntent();
		String details = null;
		String type = null;
		String searchType = null;

		// The typed text wins; only an empty field falls back to the intent's keyword. Either way,
		// the search type is read from the intent on each call.
		if (!searchInput.getText().toString().equals("")) {
			details = searchInput.getText().toString();
			type = (intent.getStringExtra(TYPE_KEY));
			searchType = (intent.getStringExtra(SEARCH_TYPE_KEY));
		} else {
			details = (intent.getStringExtra(DETAILS_KEY));
			type = (intent.getStringExtra(TYPE_KEY));
			searchType = (intent.getStringExtra(SEARCH_TYPE_KEY));

		}

		Map<String, Object> params = new HashMap<String, Object>();
		// With no ticket, "from" is sent as 1 as well as the empty ticket.
		if(TextUtils.isEmpty(AppContext.getInstance().getTicket())){
			// 用户未登录
			params.put("from",1);
		}
		params.put("tiket", AppContext.getInstance().getTicket());
		params.put("type", 2);
		params.put("search", details);
		// searchType is 0 when the intent has no search type extra and 1 when it has any value.
		if (searchType == null) {
			params.put("searchType", 0);
		} else {
			params.put("searchType", 1);
		}
		// pageSize is fixed at 20 and pageIndex is 1-based.
		params.put("pageSize", 20);
		params.put("pageIndex", pageIndex);
		// The progress view is shown for every page, the first included.
		query.progress(progressView).ajax(
				"http://app.mall.example/api/v2/Products/SearchProducts.aspx", params, String.class,
				new AjaxCallback<String>() {

					@Override
					public void callback(String url, String result,
							AjaxStatus status) {
						try {

							// Cleared before parsing, so a failed request, a parse error or a
							// false isSuccess leaves no next page and frees checkLoadMore.
							hasMore = false;
							loadingMore = false;
							if (status.getCode() == HttpStatus.SC_OK) {
								ServerReturn<Companys> csp = JSON.parseObject(
										result,
										new TypeReference<ServerReturn<Companys>>() {
										});

								if (csp.isSuccess()) {
									Companys cmpy = csp.getResultModel();
									paging = cmpy.getPaging();
									// a refresh or a new search starts again from page 1
									if (pageIndex == 1) {
										companies.clear();
									}
									companies.addAll(cmpy.getCompanies());
									// Page 1 gives companies to updateItems; later pages appended
									// to the same list, so a notify is enough.
									if (pageIndex > 1) {
										adapter.notifyDataSetChanged();
									} else {
										adapter.updateItems(companies);
									}
									listView.setVisibility(View.VISIBLE);
									networkInfoLayout.setVisibility(View.GONE);
									// Example: currentPageIndex 1 of pageCount 2 sets hasMore and
									// moves pageIndex to 2; at 2 of 2, hasMore stays false.
									if (paging != null
											&& paging.getCurrentPageIndex() < paging
													.getPageCount()) {
										hasMore = true;
										pageIndex++;
									}

								}
							} else {
								DisplayUtils
										.showCustomToast(
												SearchSuppliersDetailActivity.this,
												getResources()
														.getString(
																R.string.request_fial));
							}

						} catch (Exception e)

						{
							// Any exception, such as a null result body or result model, gets the
							// same toast as an HTTP error.
							DisplayUtils.showCustomToast(
									SearchSuppliersDetailActivity.this,
									getResources().getString(
											R.string.request_fial));
						}
					}
				});

	}

	private void checkLoadMore() {
		// Example: firstVisible 14 + visibleCount 6 >= totalCount 20 while idle with hasMore set
		// and nothing pending loads the next page.
		if (firstVisible + visibleCount >= totalCount && visibleCount > 0
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& !loadingMore && hasMore) {
			loadData();
			loadingMore = true;
		}
	}

	/**
	 * Holds all loaded companies in list order; the callback writes to it and the adapter reads
	 * from it.
	 */
	List<Company> companies = new ArrayList<>();

	BaseListAdapter<Company> adapter = new BaseListAdapter<Company>() {

		@Override
		protected View newView(Company company, int position, ViewGroup container) {
			View view = inflater.inflate(R.layout.shop_item_layout, container,
					false);

			CompanyViewHolder holder = new CompanyViewHolder();
			holder.fansText = (TextView) view.findViewById(R.id.fans_text);
			holder.companyImage = (ImageView) view
					.findViewById(R.id.shop_image);
			holder.nameText = (TextView) view.findViewById(R.id.name_text);
			holder.locationText = (TextView) view
					.findViewById(R.id.location_text);
			holder.productCountText = (TextView) view
					.findViewById(R.id.product_count_text);
			view.setTag(holder);

			return view;
		}

		@Override
		protected void bindView(Company company, int position, View view) {

			CompanyViewHolder holder = (CompanyViewHolder) view.getTag();
			int fansCount = company.getFansCount();
			boolean hasFans = fansCount > 0;
			holder.fansText.setText(String.valueOf(fansCount));
			// Replaced below by isExist, because the last setSelected call wins.
			holder.fansText.setSelected(hasFans);

			// query is retargeted just before the call; the image is decoded to itemSize, cached
			// in memory only, and fades in over the placeholder.
			query.id(holder.companyImage).image(company.getHeadImg(),
					true, false, itemSize, 0, placeholder.getBitmap(),
					AQuery.FADE_IN);
			holder.nameText.setText(company.getName());
			holder.locationText.setText(company.getAddress());
			holder.productCountText.setText(String.valueOf(company
					.getProductCount()));

			// The fans label's final selected state follows isExist.
			holder.fansText.setSelected(company.isExist());

		}

	};

	@Override
	protected void onPause() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the superclass pause runs, so it does not stay open after the
		// screen leaves the foreground.
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		super.onPause();

	}
}
