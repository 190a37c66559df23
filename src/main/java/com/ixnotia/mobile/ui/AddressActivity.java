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
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.adapter.BaseListAdapter;
import com.ixnotia.mobile.store.CartStore;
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

	public LayoutInflater inflater;
	public AddressResult selectedAddress;
	PhoneUtils pickHelper = null;
	int selectedIndex = -1;// 默认地址Index
	ListView listView;
	View footerView;
	Boolean pickMode = false;// 是否是选择模式
	int addressId = -1;
	List<AddressResult> addresses = new ArrayList<AddressResult>();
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
			selectedIndex = 0;
			for (int i = 0; i < addresses.size(); i++) {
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
	}
}
