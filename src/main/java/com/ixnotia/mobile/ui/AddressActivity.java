/*
 * Lists the user's receiving addresses and marks one as selected. Without a login ticket it shows
 * a login prompt and reads addresses from a local CartStore keyed by the device ANDROID_ID; with a
 * ticket it fetches them from the server. The adapter reads the addresses field every time it
 * binds, so both load paths just replace the list and call notifyDataSetChanged. In pick mode a
 * tap returns the chosen address as JSON and closes; the footer row opens the add-address screen.
 * Address-change and login broadcasts, a successful add, and onAddressPicked all run initData
 * again.
 */
package com.ixnotia.mobile.ui;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;
import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.ui.myinformation.EditOrNewReceiveAddressActivity;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.BaseListAdapter;
import com.ixnotia.mobile.cart.CartStore;
import com.ixnotia.mobile.model.AddressResult;
import com.ixnotia.mobile.widget.LoadingDialog;
import com.ixnotia.mobile.widget.PhoneUtils;
import com.ixnotia.mobile.widget.PhoneUtils.OnAddressPickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressActivity extends BaseActivity implements OnAddressPickListener {

	public static final int ADDRESS_REQUEST = 1;
	public static final String PICK_MODE = "pick_mode";
	public static final String ADDRESS_ID = "address_id";
	public static final String ADDRESS = "address";
	/** Names the checkout screen uses for the same extras. */
	public static final String INITIAL_ADDRESS_ID_KEY = ADDRESS_ID;
	public static final String FOR_RESULT_KEY = PICK_MODE;
	/** The list shows no freight; the checkout asks for none (false). */
	public static final String NEED_FREIGHT_KEY = "need_freight";

	public LayoutInflater inflater;
	public AddressResult selectedAddress;
	PhoneUtils pickHelper = null;
	/**
	 * Index into addresses of the row showing the check mark; -1 means no row is marked.
	 */
	int selectedIndex = -1;// 默认地址Index
	ListView listView;
	View footerView;
	Boolean pickMode = false;// 是否是选择模式
	/**
	 * ID passed in by the caller to preselect; -1 when absent.
	 */
	int addressId = -1;
	List<AddressResult> addresses = new ArrayList<AddressResult>();
	/**
	 * Built during field initialisation with this activity, before initViews runs; it only reads
	 * activity fields at bind time.
	 */
	BaseListAdapter<AddressResult> adapter = new AddressItemAdapter(this);
	private AQuery aq;
	private LoadingDialog progressDialog;
	private CartStore addressDao;

	private RelativeLayout loginLayout;
	private Button loginButton;


	@Override
	protected void initViews() {
		super.initViews();
		pickMode = getIntent().getBooleanExtra(PICK_MODE, false);
		addressId = getIntent().getIntExtra(ADDRESS_ID, -1);


        addBroadcastAction("ADDR_DATA_CHANGED");

		aq = new AQuery(this);
		progressDialog = new LoadingDialog(this);


		inflater = LayoutInflater.from(this);
		getTitleBar().setHomeAsUpEnabled(true);

		String uuid = Settings.Secure.getString(this.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		// Local storage is keyed by the device ANDROID_ID, so logged-out addresses belong to the
		// device rather than to an account.
		addressDao = new CartStore(this, uuid);

		listView = (ListView) findViewById(R.id.listView1);

		footerView = inflater.inflate(R.layout.item_address_footer,
				null);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AddressItemClickListener(this));

		loginLayout = (RelativeLayout) findViewById(R.id.rl_login);
		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(new LoginButtonClickListener(this));
		addBroadcastAction("com.ixnotia.mobile.action.Login");
	}

	@Override
	protected void initLayout() {
		this.setContentView(R.layout.activity_address);
	}

	@Override
	protected void initData() {

		if (AppContext.getInstance().getTiket() == null){
			loginLayout.setVisibility(View.VISIBLE);
		}
		else{
			loginLayout.setVisibility(View.GONE);
		}

		if (AppContext.getInstance().getTiket() == null) {
			addresses = addressDao.getAddresses();
			// The first row is the fallback when no local address is flagged default; with an
			// empty list no row matches index 0, so nothing is marked.
			selectedIndex = 0;
			for (int i = 0; i < addresses.size(); i++) {
				// Locally only the exact string "true" counts as default, while the server path
				// also accepts "1" and any case of "true".
				if ("true".equals(addresses.get(i).getIsDefault())) {
					selectedIndex = i;
					break;
				}
			}
			adapter.notifyDataSetChanged();
			return ;
		}
		Map<String, Object> parmas = new HashMap<String, Object>();
		parmas.put("tiket", AppContext.getInstance().getTiket());

		aq.progress(progressDialog).ajax(
				"http://app.shop.example/api/v1/userinfo/GetUserAddr.aspx",
				parmas, String.class, new AddressLoadCallback(this));
	}

	@Override
	protected void handleBroadcast(Context context, Intent intent) {
        if ("ADDR_DATA_CHANGED".equals(intent.getAction())) {
            initData();
			// Both broadcasts reload the list and reset the footer background to its default
			// drawable.
			footerView.setBackgroundResource(R.drawable.item_bottom_default);
        }
        else if ("com.ixnotia.mobile.action.Login".equals(intent.getAction())){
            initData();
            footerView.setBackgroundResource(R.drawable.item_bottom_default);
        }
    }


	@Override
	public void onAddressPicked(PhoneUtils helper) {
		initData();
	}

	class AddressItemHolder extends BaseListAdapter.BaseViewHolder {
		TextView nameView;
		TextView phoneView;
		TextView detailView;
		ImageView checkView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the add or edit screen reports success; a cancelled edit keeps the
		// current list.
		if (requestCode == ADDRESS_REQUEST && resultCode == RESULT_OK) {
			initData();
		}
	}

	/**
	 * 地址列表：收货人、电话、省市区+详细地址；选中（默认）地址打勾
	 */
	static class AddressItemAdapter extends BaseListAdapter<AddressResult> {
		private final AddressActivity activity;

		AddressItemAdapter(AddressActivity activity) {
			this.activity = activity;
		}

		@Override
		protected List<AddressResult> getItems() {
			return activity.addresses;
		}

		@Override
		protected View createItemView(int position, ViewGroup parent) {
			return activity.inflater.inflate(R.layout.item_address, parent, false);
		}

		@Override
		protected BaseViewHolder createViewHolder(View view) {
			AddressItemHolder holder = activity.new AddressItemHolder();
			holder.nameView = (TextView) view.findViewById(R.id.tv_name);
			holder.phoneView = (TextView) view.findViewById(R.id.tv_phone);
			holder.detailView = (TextView) view.findViewById(R.id.tv_address);
			holder.checkView = (ImageView) view.findViewById(R.id.iv_check);
			return holder;
		}

		@Override
		protected void bindView(View view, BaseViewHolder viewHolder, AddressResult item, int position) {
			AddressItemHolder holder = (AddressItemHolder) viewHolder;
			holder.nameView.setText(item.getReceiverName());
			holder.phoneView.setText(item.getPhone());
			// Province, city, area and detail are joined with no separator, with missing parts
			// treated as empty.
			holder.detailView.setText(nullToEmpty(item.getProvince()) + nullToEmpty(item.getCity())
					+ nullToEmpty(item.getArea()) + nullToEmpty(item.getAddrDetail()));
			// INVISIBLE rather than GONE keeps the check mark's space, so rows stay aligned.
			holder.checkView.setVisibility(position == activity.selectedIndex ? View.VISIBLE : View.INVISIBLE);
		}

		private static String nullToEmpty(String s) {
			return s == null ? "" : s;
		}
	}

	/**
	 * 选择模式下点击地址返回该地址（"address" = AddressResult JSON）；否则标记为当前地址。
	 * 点击列表底部新增地址。
	 */
	static class AddressItemClickListener implements AdapterView.OnItemClickListener {
		private final AddressActivity activity;

		AddressItemClickListener(AddressActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions past the data rows, such as the footer at position 3 in a three-address
			// list, fall into the out-of-range branch and open the add screen.
			int index = position - activity.listView.getHeaderViewsCount();
			if (index < 0 || index >= activity.addresses.size()) {
				// Adding an address needs a login ticket; without one the user only gets a toast.
				if (AppContext.getInstance().getTiket() == null) {
					Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
					return;
				}
				activity.startActivityForResult(new Intent(activity, EditOrNewReceiveAddressActivity.class), ADDRESS_REQUEST);
				return;
			}
			activity.selectedIndex = index;
			activity.selectedAddress = activity.addresses.get(index);
			activity.adapter.notifyDataSetChanged();
			// Outside pick mode a tap only moves the check mark; in pick mode it returns the whole
			// AddressResult as JSON under ADDRESS.
			if (activity.pickMode) {
				Intent data = new Intent();
				data.putExtra(ADDRESS, JSON.toJSONString(activity.selectedAddress));
				activity.setResult(RESULT_OK, data);
				activity.finish();
			}
		}
	}

	static class LoginButtonClickListener implements View.OnClickListener {
		private final AddressActivity activity;

		LoginButtonClickListener(AddressActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
		}
	}

	/**
	 * 地址列表结果（与下单页读同一接口：[AddressResult]）：选中 address_id 对应的地址，
	 * 没有则选中默认地址。
	 */
	static class AddressLoadCallback extends AjaxCallback<String> {
		private final AddressActivity activity;

		AddressLoadCallback(AddressActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(String url, String object, AjaxStatus status) {
			List<AddressResult> result = null;
			try {
				// Only an HTTP 200 body is parsed; any other status or a parse exception leaves
				// result null and shows the no-connection toast, keeping the old list.
				result = status.getCode() == 200 ? JSON.parseArray(object, AddressResult.class) : null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result == null) {
				Toast.makeText(activity, R.string.no_connect_server, Toast.LENGTH_SHORT).show();
				return;
			}
			activity.addresses = result;
			activity.selectedIndex = -1;
			for (int i = 0; i < activity.addresses.size(); i++) {
				AddressResult address = activity.addresses.get(i);
				// An address whose ID matches addressId wins and stops the search. Otherwise the
				// first default address is kept. With [A default, B id 7] and addressId 7, A is
				// marked first and then B replaces it.
				if (address.getAddrID() == activity.addressId) {
					activity.selectedIndex = i;
					break;
				}
				if (activity.selectedIndex < 0 && ("1".equals(address.getIsDefault()) || "true".equalsIgnoreCase(address.getIsDefault()))) {
					activity.selectedIndex = i;
				}
			}
			activity.adapter.notifyDataSetChanged();
		}
	}
}
