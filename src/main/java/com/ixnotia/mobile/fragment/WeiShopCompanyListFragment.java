/*
 * Shows a paged list of followed companies fetched over HTTP, with a header row that previews the
 * latest push message and an unread badge. On creation it first shows the list cached for the
 * current user, then requests page 1. Later pages are requested when the user stops scrolling at
 * the bottom. Each response is parsed with fastjson into the shared companies list, which both the
 * row adapter and each row's product grid adapter read. Broadcasts registered in onAttach trigger
 * reloads, header updates or the network-error panel.
 */
package com.ixnotia.mobile.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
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
import com.androidquery.callback.BitmapAjaxCallback;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.BaseListAdapter;
import com.ixnotia.mobile.adapter.BaseListAdapter.BaseViewHolder;
import com.ixnotia.mobile.dao.PushMessageDao;
import com.ixnotia.mobile.model.BaseRespBean;
import com.ixnotia.mobile.model.Company;
import com.ixnotia.mobile.model.GoodsItem;
import com.ixnotia.mobile.model.LoginUser;
import com.ixnotia.mobile.model.PagingInfo;
import com.ixnotia.mobile.model.PushMessage;
import com.ixnotia.mobile.ui.AddActionIxnoTiaActivity;
import com.ixnotia.mobile.ui.CompanyCardActivity;
import com.ixnotia.mobile.util.CacheUtils;
import com.ixnotia.mobile.util.DisplayUtils;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the network and empty panels, and as the list's scroll
 * listener through AQuery.
 */
public class WeiShopCompanyListFragment extends Fragment implements
		OnClickListener, OnScrollListener {

	private ViewGroup networkInfoView;
	private ViewGroup emptyInfoView;
	private Button networkSettingButton;
	private Button emptyActionButton;
	protected ListView listView;

	private LinearLayout pushMessageLayout;
	private ImageView logoImage;
	/**
	 * Bitmaps shown while the company photo or the header logo downloads; both come from drawable
	 * resources in onCreateView.
	 */
	private Bitmap shopPlaceholder;
	private Bitmap logoPlaceholder;
	private View pushHeaderView;
	/**
	 * Target widths in pixels, read from dimension resources, for company photos and product
	 * thumbnails.
	 */
	private int shopImageSize;
	private int gridImageWidth;
	/**
	 * Latest scroll snapshot, stored by onScroll and read by checkLoadMore only when the scroll
	 * state changes.
	 */
	private int firstVisibleItem;
	private int visibleItemCount;
	private int totalItemCount;
	private int scrollState;
	/**
	 * Count shown in the header badge; zero hides the badge.
	 */
	private int unreadPushCount;
	PagingInfo pagingInfo;

	/**
	 * Set after checkLoadMore starts a request and cleared by LoadCallback, so only one
	 * scroll-triggered load runs at a time.
	 */
	boolean loading;
	/**
	 * One-based index of the next page to request; LoadCallback advances it after each successful
	 * response.
	 */
	int pageNumber = 1;
	/**
	 * Cleared when a page returns fewer than ten items; checkLoadMore stops paging until a reload
	 * sets it again.
	 */
	boolean hasMore = true;
	boolean dataLoaded = false;
	private static final String CACHE_KEY = "ComapnyList";
	/**
	 * Built on the first bindPushHeader call that finds a message, then updated in place.
	 */
	PushCompany pushCompany = null;

	/**
	 * 消息 数据 存储
	 */
	private PushMessageDao pushManager;
	protected LayoutInflater inflater;
	/**
	 * Registered once per action in onAttach; a single unregisterReceiver in onDetach removes all
	 * of its filters.
	 */
	protected BroadcastReceiver refreshReceiver = new RefreshReceiver();
	/**
	 * Shared by CompanyListAdapter, ProductGridAdapter, the click handler and updateItemView; list
	 * positions map to it after subtracting header rows.
	 */
	List<Company> companies = new ArrayList<Company>();
	CompanyListAdapter companyAdapter = new CompanyListAdapter();
	private LoadingDialog progressView;
	private AQuery aQuery;

	/**
	 * 新建
	 */
	public static WeiShopCompanyListFragment newInstance() {
		// The arguments bundle is empty; the fragment reads no arguments.
		WeiShopCompanyListFragment fragment = new WeiShopCompanyListFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		progressView = new LoadingDialog(getActivity());
		aQuery = new AQuery(getActivity());
		this.inflater = inflater;
		pushManager = new PushMessageDao(getActivity());
		Drawable shopDrawable = getResources().getDrawable(R.drawable.ic_shop);
		// The cast requires ic_shop to be a bitmap drawable; a vector or shape resource would
		// throw here.
		shopPlaceholder = ((BitmapDrawable) shopDrawable).getBitmap();
		shopImageSize = getResources()
				.getDimensionPixelSize(R.dimen.shop_size);
		gridImageWidth = getResources().getDimensionPixelSize(
				R.dimen.grid_img_width);
		View rootView = inflater.inflate(R.layout.fragment_weishop_companylist,
				container, false);
		// 初始化 UI View
		listView = (ListView) rootView.findViewById(R.id.listView1);
		pushHeaderView = View.inflate(getActivity(),
				R.layout.item_push_content, null);
		// Older ListView versions accept headers only before setAdapter, so the header is added
		// first. Passing true makes it selectable, and ItemClickListener filters out clicks on it.
		listView.addHeaderView(pushHeaderView, null, true);
		pushMessageLayout = (LinearLayout) pushHeaderView
				.findViewById(R.id.ll_pushmessage);
		logoImage = (ImageView) pushMessageLayout.findViewById(R.id.iv_logo);
		Drawable logoDrawable = getResources().getDrawable(
				R.drawable.ic_launcher);
		logoPlaceholder = ((BitmapDrawable) logoDrawable).getBitmap();
		// Stays hidden until bindPushHeader finds a stored message.
		pushMessageLayout.setVisibility(View.GONE);

		// listView
		listView.setAdapter(companyAdapter);
		// Registers this fragment as the list's scroll listener, feeding onScroll and
		// onScrollStateChanged.
		aQuery.id(listView).scrolled(this);
		// itemClick
		listView.setOnItemClickListener(new ItemClickListener());

		// 没网络的情况
		networkInfoView = (ViewGroup) rootView
				.findViewById(R.id.ll_network_info);
		networkInfoView.setOnClickListener(this);
		// 空白的情况 --listView
		emptyInfoView = (ViewGroup) rootView.findViewById(R.id.ll_empty_info);
		networkSettingButton = (Button) networkInfoView
				.findViewById(R.id.btn_network_setting);
		networkSettingButton.setOnClickListener(this);
		emptyActionButton = (Button) emptyInfoView
				.findViewById(R.id.btn_empty_action);
		emptyActionButton.setOnClickListener(this);
		// The unread count is read before bindPushHeader so the badge shows the right number on
		// first display.
		unreadPushCount = pushManager.getUnreadCount();
		bindPushHeader();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cache key includes the user id, so each user sees only their own cached page. The
		// cached data appears at once, then page 1 is always refetched.
		List<Company> list = CacheUtils.readList(getActivity(),
				getCacheKey(), Company.class);
		if (list != null) {
			dataLoaded = true;
			companies.clear();
			companies.addAll(list);
			companyAdapter.notifyDataSetChanged();
		}
		hasMore = true;
		pageNumber = 1;
		loadCompanies();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Receivers are bound to the activity's context here, which is why onDetach must
		// unregister before the activity goes away.
		registerAction("com.ixnotia.mobile.action.NETWORK_ERROR");
		registerAction("com.ixnotia.mobile.action.REFRESH_DATA");
		registerAction("com.ixnotia.mobile.action.REFRESH_PUSH_MESSAGE");
		registerAction("com.ixnotia.mobile.action.CHANGE_PUSH_REMIND");
		registerAction("com.ixnotia.mobile.action.Login");
	}

	@Override
	public void onDetach() {
		getActivity().unregisterReceiver(refreshReceiver);
		super.onDetach();
	}

	/**
	 * 处理 网络错误、刷新数据、刷新推送消息、推送提醒变化 及 登录 的广播
	 */
	protected void handleBroadcast(Context context, Intent intent) {
		// Hides both the list and the empty panel so only the network panel shows.
		if ("com.ixnotia.mobile.action.NETWORK_ERROR".equals(intent.getAction())) {
			listView.setVisibility(View.INVISIBLE);
			emptyInfoView.setVisibility(View.INVISIBLE);
			networkInfoView.setVisibility(View.VISIBLE);
		} else if ("com.ixnotia.mobile.action.REFRESH_DATA".equals(intent
				.getAction())) {
			String callUrl = intent.getStringExtra("call_url");
			// Only responses from the three follow-related endpoints restart paging from page 1;
			// other REFRESH_DATA broadcasts are ignored.
			if ("http://app.shopmall.example/api/v1/UserInfo/GetAttentionList.aspx".equals(callUrl)
					|| "http://app.shop.example/api/v1/UserInfo/AttentionCompany.aspx".equals(callUrl)
					|| "http://app.shop.example/api/v1/UserInfo/CancelAttention.aspx".equals(callUrl)) {
				dataLoaded = true;
				hasMore = true;
				pageNumber = 1;
				loadCompanies();
			}
		} else if ("com.ixnotia.mobile.action.REFRESH_PUSH_MESSAGE"
				.equals(intent.getAction())) {
			unreadPushCount = pushManager.getUnreadCount();
			bindPushHeader();
		} else if ("com.ixnotia.mobile.action.CHANGE_PUSH_REMIND".equals(intent
				.getAction())) {
			// The count comes in the intent extra rather than from the DAO; a missing extra gives
			// 0, which hides the badge.
			unreadPushCount = intent.getIntExtra("REMIND", 0);
			bindPushHeader();
		} else if ("com.ixnotia.mobile.action.Login".equals(intent.getAction())) {
			// Requests the page held in pageNumber at that moment, then re-binds the header.
			loadCompanies();
			bindPushHeader();
		}
	}

	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleBroadcast(context, intent);
		}
	}

	public class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View itemView,
				int position, long id) {
			// Positions count header rows. With one header, position 3 maps to companies index 2,
			// and a click on the header gives -1, which the range check discards.
			int index = position - listView.getHeaderViewsCount();
			if (index >= 0 && index < companies.size()) {
				Intent intent = new Intent(getActivity(),
						CompanyCardActivity.class);
				intent.putExtra("USER_ID", companies.get(index).getUserId());
				intent.putExtra("USER_IMG", companies.get(index).getPhoto());
				intent.putExtra("USER_NAME", companies.get(index).getUserName());
				intent.putExtra("USER_COMPANY", companies.get(index)
						.getCompanyName());
				getActivity().startActivity(intent);
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only stored here; loading more waits until scrolling settles in onScrollStateChanged.
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		checkLoadMore();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the ones wired up in onCreateView.
		if (v == networkSettingButton) {
			DisplayUtils.openNetworkSettings(getActivity());
		} else if (v == emptyActionButton) {
			Intent intent = new Intent(getActivity(),
					AddActionIxnoTiaActivity.class);
			// Uses the activity's startActivityForResult, so request code 4 returns to the
			// activity's onActivityResult, not this fragment's.
			getActivity().startActivityForResult(intent, 4);
		} else if (v == networkInfoView) {
			// Tapping the network panel retries the request.
			loadCompanies();
		}
	}

	protected void registerAction(String action) {
		IntentFilter filter = new IntentFilter(action);
		getActivity().registerReceiver(refreshReceiver, filter);
	}

	/**
	 * With a user whose id is 42, the key is "ComapnyList_42". With nobody logged in, it is
	 * CACHE_KEY alone.
	 */
	final String getCacheKey() {
		LoginUser user = AppContext.getInstance().getLoginUser();
		return (user != null) ? CACHE_KEY + "_" + user.getUserId() : CACHE_KEY;
	}

	/**
	 * 公司条目的 ViewHolder
	 */
	class CompanyViewHolder extends BaseViewHolder {
		ImageView logoView;
		TextView nameView;
		TextView companyNameView;
		TextView signatureView;
		GridView productGrid;
		ProductGridAdapter productAdapter;
		TextView productCountView;
	}

	/**
	 * Rows read straight from the shared companies list, so any change to it must be followed by
	 * notifyDataSetChanged.
	 */
	class CompanyListAdapter extends BaseListAdapter<Company> {

		@Override
		protected List<Company> getItems() {
			return companies;
		}

		@Override
		protected View createItemView(int position, ViewGroup parent) {
			// Rows are inflated with no parent, so the layout's root layout params are not
			// applied.
			return (inflater != null) ? inflater.inflate(
					R.layout.item_weishop, null) : null;
		}

		@Override
		protected BaseViewHolder createViewHolder(View view) {
			CompanyViewHolder holder = new CompanyViewHolder();
			holder.logoView = (ImageView) view.findViewById(R.id.iv1);
			holder.nameView = (TextView) view.findViewById(R.id.tv1);
			holder.companyNameView = (TextView) view.findViewById(R.id.tv3);
			holder.signatureView = (TextView) view.findViewById(R.id.tv4);
			holder.productGrid = (GridView) view.findViewById(R.id.GridView1);
			// The embedded grid is made unfocusable, disabled and unclickable so taps reach the
			// list row and its ItemClickListener.
			holder.productGrid.setFocusable(false);
			holder.productGrid.setEnabled(false);
			holder.productGrid.setClickable(false);
			holder.productCountView = (TextView) view
					.findViewById(R.id.tv_tip_weishop);
			return holder;
		}

		@Override
		protected void bindViewHolder(final View view, BaseViewHolder holder,
				final Company company) {
			// Clears AQuery state tied to the reused row so an older image request does not land
			// on the new company.
			aQuery.recycle(view);
			CompanyViewHolder companyHolder = (CompanyViewHolder) holder;

			aQuery.id(companyHolder.nameView).text(company.getUserName());
			aQuery.id(companyHolder.companyNameView).text(
					company.getCompanyName());

			// Empty or null company names and signatures are hidden rather than shown as blank
			// lines.
			if (TextUtils.isEmpty(company.getCompanyName())) {
				aQuery.id(companyHolder.companyNameView).gone();
			} else {
				aQuery.id(companyHolder.companyNameView).visible();
			}

			aQuery.id(companyHolder.signatureView).text(company.getSignature());
			if (TextUtils.isEmpty(company.getSignature())) {
				aQuery.id(companyHolder.signatureView).gone();
			} else {
				aQuery.id(companyHolder.signatureView).visible();
			}
			// A count of 5 shows "5"; 0 hides the badge.
			if (company.getProductCount() == 0) {
				companyHolder.productCountView.setVisibility(View.GONE);
			} else {
				companyHolder.productCountView.setVisibility(View.VISIBLE);
				companyHolder.productCountView.setText(company.getProductCount()
						+ "");
			}

			// A cached bitmap at this width is set directly. Otherwise AQuery downloads it with
			// memory and file caching, the ic_shop fallback, the placeholder, a fade-in for
			// network loads, and a 1:1 ratio.
			Bitmap prepared = aQuery.getCachedImage(company.getPhoto(),
					shopImageSize);
			if (prepared != null) {
				aQuery.id(companyHolder.logoView).image(prepared, 1);
			} else {
				aQuery.id(companyHolder.logoView).image(company.getPhoto(),
						true, true, shopImageSize, R.drawable.ic_shop,
						shopPlaceholder, AQuery.FADE_IN_NETWORK, 1);
			}

			// The grid adapter is made once per holder and looks up the company from the holder's
			// position each time. A reused row therefore only needs a refresh.
			if (companyHolder.productAdapter == null) {
				companyHolder.productAdapter = new ProductGridAdapter(holder);
				companyHolder.productGrid
						.setAdapter(companyHolder.productAdapter);
			} else {
				companyHolder.productAdapter.notifyDataSetChanged();
			}

		}

		/**
		 * Refreshes only the text fields and product count badge. The photo and product grid stay
		 * as they are; updateItemView uses this for a row already on screen.
		 */
		public void updateCompanyInfo(View view, BaseViewHolder holder,
				final Company company) {
			CompanyViewHolder companyHolder = (CompanyViewHolder) holder;

			aQuery.id(companyHolder.nameView).text(company.getUserName());
			aQuery.id(companyHolder.companyNameView).text(
					company.getCompanyName());

			if (TextUtils.isEmpty(company.getCompanyName())) {
				aQuery.id(companyHolder.companyNameView).gone();
			} else {
				aQuery.id(companyHolder.companyNameView).visible();
			}

			aQuery.id(companyHolder.signatureView).text(company.getSignature());
			if (TextUtils.isEmpty(company.getSignature())) {
				aQuery.id(companyHolder.signatureView).gone();
			} else {
				aQuery.id(companyHolder.signatureView).visible();
			}
			if (company.getProductCount() == 0) {
				companyHolder.productCountView.setVisibility(View.GONE);
			} else {
				companyHolder.productCountView.setVisibility(View.VISIBLE);
				companyHolder.productCountView.setText(company.getProductCount()
						+ "");
			}
		}

		/**
		 * Each data change also switches panels: an empty list shows the empty panel, otherwise
		 * the list is shown. Both panels are hidden when the list is visible.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (companies.size() == 0) {
				listView.setVisibility(View.INVISIBLE);
				networkInfoView.setVisibility(View.INVISIBLE);
				emptyInfoView.setVisibility(View.VISIBLE);
			} else {
				networkInfoView.setVisibility(View.INVISIBLE);
				emptyInfoView.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Lists the product thumbnails of the company whose row owns this adapter, resolved through
	 * the position the holder reports.
	 */
	class ProductGridAdapter extends BaseAdapter {

		int position = 0;

		private BaseViewHolder companyHolder;

		public ProductGridAdapter(BaseViewHolder holder) {
			super();
			companyHolder = holder;
		}

		public int currentPosition() {
			return position;
		}

		@Override
		public int getCount() {
			// If the holder reports position 2 and that company has four products, the grid shows
			// four cells.
			return companies.get(companyHolder.getPosition()).getProductList().size();
		}

		@Override
		public Object getItem(int position) {
			return companies.get(companyHolder.getPosition()).getProductList()
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductViewHolder holder;
			// New cells get a ProductViewHolder stored as their tag; reused cells fetch it back.
			if (convertView == null) {
				if (inflater != null) {
					convertView = inflater.inflate(R.layout.item_grid_img,
							null);
				}
				holder = new ProductViewHolder();
				holder.productImage = (ImageView) convertView
						.findViewById(R.id.iv_img);
				convertView.setTag(holder);
			} else {
				holder = (ProductViewHolder) convertView.getTag();
			}
			GoodsItem item = (GoodsItem) getItem(position);
			// Clears AQuery state on the reused cell before starting its new image.
			aQuery.recycle(convertView);
			Bitmap prepared = aQuery.getCachedImage(item.getImage(),
					gridImageWidth);
			if (prepared != null) {
				aQuery.id(holder.productImage).image(prepared, 1);
			} else {
				// Thumbnails use memory and file caching at gridImageWidth, fall back to ic_shop,
				// fade in from network, and keep a 1:1 ratio.
				BitmapAjaxCallback imageCallback = new ImageCallback();
				imageCallback.url(item.getImage()).memCache(true)
						.fileCache(true).targetWidth(gridImageWidth);
				imageCallback.fallback(R.drawable.ic_shop)
						.animation(AQuery.FADE_IN_NETWORK).ratio(1);
				aQuery.id(holder.productImage).image(imageCallback);
			}
			return convertView;
		}

		/**
		 * 回调
		 */
		class ImageCallback extends com.androidquery.callback.BitmapAjaxCallback {

			/**
			 * The override sets whatever bitmap arrives straight onto the view.
			 */
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm,
					AjaxStatus status) {
				iv.setImageBitmap(bm);
			}

		}

		class ProductViewHolder {
			ImageView productImage;
		}
	}

	/**
	 * A Company carrying the latest push message's title, content and time, used only to fill the
	 * header row.
	 */
	class PushCompany extends Company {
		private String pushTitle;
		private String pushContent;
		private String pushTime;

		public String getPushTime() {
			return pushTime;
		}

		public void setPushTime(String pushTime) {
			this.pushTime = pushTime;
		}

		public String getPushTitle() {
			return pushTitle;
		}

		public void setPushTitle(String pushTitle) {
			this.pushTitle = pushTitle;
		}

		public String getPushContent() {
			return pushContent;
		}

		public void setPushContent(String pushContent) {
			this.pushContent = pushContent;
		}
	}

	/**
	 * With no stored message, or before the header exists, nothing changes and the header keeps
	 * its current visibility.
	 */
	private void bindPushHeader() {
		PushMessage pushMessage = pushManager.getLatestMessage();
		if (pushMessage == null || pushHeaderView == null) {
		} else {
			// The site logo comes from cache when present. Otherwise it loads with caching, the
			// launcher fallback and placeholder, and no animation (0).
			Bitmap prepared = aQuery.getCachedImage(
					"http://app.shopmall.example/down/sitelogo.png", shopImageSize);
			if (prepared != null) {
				aQuery.id(logoImage).image(prepared, 1);
			} else {
				aQuery.id(logoImage).image("http://app.shopmall.example/down/sitelogo.png",
						true, true, shopImageSize, R.drawable.ic_launcher,
						logoPlaceholder, 0, 1);
			}
			// The first call fixes the user id and the site name. Each call then refreshes title,
			// content and time, using the site name as the title when the message has none.
			if (pushCompany == null) {
				pushCompany = new PushCompany();
				pushCompany.setUserId(1);
				pushCompany.setUserName(getString(R.string.site_name));
				pushCompany
						.setPushTitle(!TextUtils.isEmpty(pushMessage.getTitle()) ? pushMessage
								.getTitle() : pushCompany.getUserName());
				pushCompany.setPushContent(pushMessage.getContent());
				pushCompany.setPushTime(pushMessage.getTime());
			} else {
				pushCompany
						.setPushTitle(!TextUtils.isEmpty(pushMessage.getTitle()) ? pushMessage
								.getTitle() : pushCompany.getUserName());
				pushCompany.setPushContent(pushMessage.getContent());
				pushCompany.setPushTime(pushMessage.getTime());
			}

			bindPushContent(pushHeaderView, pushCompany);
			pushMessageLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks views up in the header each time instead of keeping references.
	 */
	private void bindPushContent(View v, PushCompany pushCompany) {
		TextView contentView = (TextView) v.findViewById(R.id.tv_content);
		TextView titleView = (TextView) v.findViewById(R.id.tv_push_title);
		TextView timeView = (TextView) v.findViewById(R.id.tv_push_time);
		TextView tip = (TextView) v.findViewById(R.id.tv_tip_push);

		contentView.setText(pushCompany.getPushContent());
		titleView.setText(pushCompany.getPushTitle());
		timeView.setText(DisplayUtils.formatTime(getActivity(),
				pushCompany.getPushTime()));
		// The badge is set to the count and then hidden when the count is zero.
		if (tip != null) {
			tip.setVisibility(View.VISIBLE);
			tip.setText(String.valueOf(unreadPushCount));
			if (unreadPushCount == 0) {
				tip.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Logged-out requests send from=1, and logged-in ones send the ticket under the key "tiket".
	 * Pages hold 10 items, a size LoadCallback relies on when deciding hasMore.
	 */
	public void loadCompanies() {
		Map<String, Object> params = new HashMap<String, Object>();
		if (TextUtils.isEmpty(AppContext.getInstance().getTicket())) {
			params.put("from", 1);
		} else {
			params.put("tiket", AppContext.getInstance().getTicket());
		}
		params.put("pageSize", 10);
		params.put("pageIndex", pageNumber);
		// An empty list shows the blocking loading dialog. Otherwise the footer progress bar shows
		// progress below the current rows.
		if (companies.size() == 0) {
			aQuery.id(R.id.progressBar1).invisible();
			aQuery.progress(progressView);
		} else {
			aQuery.progress(R.id.progressBar1);
		}
		aQuery.ajax("http://app.shopmall.example/api/v1/UserInfo/GetAttentionList.aspx", params, String.class,
				new LoadCallback());
	}

	/**
	 * Runs when the request finishes and applies the page in pageNumber to the list.
	 */
	private class LoadCallback extends AjaxCallback<String> {

		@Override
		public void callback(String url, String json, AjaxStatus status) {
			// Cleared before any other check, so a failed or dropped response still lets a later
			// scroll load again.
			loading = false;
			// A null activity means the fragment is detached, so views and cache must not be
			// touched.
			if (getActivity() == null) {
				return;
			}
			// A null body means the request itself failed; a non-null body is parsed even when the
			// server reports an error.
			if (json != null) {
				aQuery.id(R.id.progressBar1).visible();
				BaseRespBean<ArrayList<Company>> resp = JSON.parseObject(json,
						new TypeReference<BaseRespBean<ArrayList<Company>>>() {
						});
				dataLoaded = true;
				if (resp != null && resp.isSuccess()) {
					int size = resp.getData() != null ? resp.getData().size() : 0;
					// Page 1 replaces the list and is saved to the cache, even when empty, so a
					// stale cached list is cleared. Later pages only append and are not cached.
					if (pageNumber == 1) {
						companies.clear();
						if (size > 0) {
							companies.addAll(resp.getData());
						}
						companyAdapter.notifyDataSetChanged();
						CacheUtils.saveList(getActivity(), getCacheKey(),
								companies);
					} else {
						if (size > 0) {
							companies.addAll(resp.getData());
							companyAdapter.notifyDataSetChanged();
						}
					}

					// Fewer than ten items ends paging. For example, 7 items set hasMore false and
					// show the end tip, while 10 items keep hasMore true for the next page.
					if (size == 0) {
						hasMore = false;
						aQuery.id(R.id.progressBar1).invisible();
						aQuery.id(R.id.tv_tip).visible();
					} else {
						aQuery.id(R.id.progressBar1).visible();
						aQuery.id(R.id.tv_tip).gone();
						if (size < 10) {
							hasMore = false;
							aQuery.id(R.id.progressBar1).invisible();
							aQuery.id(R.id.tv_tip).visible();
						}
					}
					// Advances after every successful response, including an empty one.
					pageNumber++;
				} else {
					// A server-side failure leaves the list and pageNumber unchanged, so a retry
					// asks for the same page.
					Toast.makeText(getActivity(),
							R.string.data_load_failed_action_retry,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// The network panel replaces the list only when nothing is shown. Otherwise
				// existing rows stay and the footer shows the tip instead of progress.
				if (companies.size() == 0) {
					listView.setVisibility(View.INVISIBLE);
					networkInfoView.setVisibility(View.VISIBLE);
					emptyInfoView.setVisibility(View.INVISIBLE);
				}
				aQuery.id(R.id.progressBar1).invisible();
				aQuery.id(R.id.tv_tip).visible();
			}
		}

	}

	/**
	 * Loads when the last row is visible, the list is idle, and no load is running and more pages
	 * exist. With rows 5 to 10 visible (first 5, count 6) out of 11, 5+6 >= 11 triggers a load.
	 */
	private void checkLoadMore() {
		if ((firstVisibleItem + visibleItemCount >= totalItemCount)
				&& visibleItemCount > 0 && scrollState == SCROLL_STATE_IDLE
				&& !loading && hasMore) {
			loadCompanies();
			// Set after the call; the response arrives asynchronously, so the flag is in place
			// before LoadCallback clears it.
			loading = true;
		}
	}

	/**
	 * Takes a child index among the visible rows, not a data index. With first visible position 3,
	 * one header and index 2, it refreshes companies[4]; the header row fails the third check and
	 * is skipped.
	 */
	public void updateItemView(int index) {
		if (index >= 0 && index < listView.getChildCount()
				&& listView.getFirstVisiblePosition() + index >= listView.getHeaderViewsCount()) {
			View view = listView.getChildAt(index);
			if (view != null) {
				// Relies on the row's tag holding its CompanyViewHolder.
				CompanyViewHolder holder = (CompanyViewHolder) view.getTag();
				final Company company = companies.get(listView.getFirstVisiblePosition()
						+ index - listView.getHeaderViewsCount());
				companyAdapter.updateCompanyInfo(view, holder, company);
			}
		}
	}
}
