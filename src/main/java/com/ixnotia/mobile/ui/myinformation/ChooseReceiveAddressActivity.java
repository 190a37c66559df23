/*
 * Lets the signed-in user pick one of their saved receive addresses and hands the chosen one back
 * to the caller. initData fetches the list from the receiveAddressList endpoint using the ticket
 * and user id. The adapter and item-click listener are attached only when that call succeeds, so
 * taps are not handled before data arrives. A tap marks the entry as default locally and sends it
 * as an "update" to editReceiveAddress; on success the entry is returned under "data" with
 * RESULT_OK. Results from the manage and new-address screens replace addressList and redraw, and
 * the inner adapter reads the field on every call.
 */
package com.ixnotia.mobile.ui.myinformation;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ReceiveAddressModel;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChooseReceiveAddressActivity extends BaseAQActivity implements AdapterView.OnItemClickListener {
    /**
     * Shared by the adapter, the click handler and both result paths; it is replaced by
     * reassignment rather than edited in place, so each replacement must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ReceiveAddressModel> addressList;
    private ListView listView;
    private LoadingDialog loadingDialog;
    private LayoutInflater inflater;
    AddressAdapter adapter;

    private WeiShop weiShop;

    public static final String EXTRA_NAME = "NAME";
    public static final String EXTRA_PHONE = "PHONE";
    public static final String EXTRA_SIGNATURE = "SIGNATURE";
    public static final String EXTRA_EMAIL = "EMAIL";
    /**
     * These two request codes are how onActivityResult tells the manage-screen result apart from
     * the new-address result.
     */
    public static final int REQUEST_MANAGE_ADDRESS = 1;
    public static final int REQUEST_NEW_ADDRESS = 2;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_receive_address);
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        listView = (ListView) findViewById(R.id.lv_content);
        findViewById(R.id.btn_manage_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseReceiveAddressActivity.this, ManageReceiveAddressActivity.class);
                // The manage screen starts from the current list, and the list it returns under
                // the same "data" key replaces this one in onActivityResult.
                intent.putExtra("data", addressList);
                startActivityForResult(intent, REQUEST_MANAGE_ADDRESS);
            }
        });
        findViewById(R.id.tv_add_new_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(ChooseReceiveAddressActivity.this, EditOrNewReceiveAddressActivity.class), REQUEST_NEW_ADDRESS);
            }
        });
        super.initViews();
    }

    @Override
    protected AQUtil.RequestInfo getRequestParams() {
        return null;
    }

    @Override
    protected Object getProgressView() {
        return loadingDialog;
    }

    @Override
    protected void initData() {
        super.initData();
        // The inflater and adapter are created before the request is sent, because getView needs
        // both as soon as the adapter is attached in the success callback.
        inflater = LayoutInflater.from(this);
        adapter = new AddressAdapter();
        // Starts empty so that getCount and the click loop have a list to work on until the server
        // answers.
        addressList = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        // String concatenation turns the numeric user id into text before it is sent.
        params.put("weiId", "" + AppContext.getInstance().getLoginUser().getUserId());
        request(new AQUtil.RequestInfo(ApiUrls.receiveAddressList, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                try {
                    // If the cast fails, the empty list assigned above stays in place and the
                    // adapter is still attached below.
                    addressList = (ArrayList<ReceiveAddressModel>) response.getResultList(ReceiveAddressModel.class);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(ChooseReceiveAddressActivity.this);
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        // Clears the flag on every entry first so that exactly one entry ends up marked; tapping
        // position 2 of four entries leaves the flags 0, 0, 1, 0.
        for (ReceiveAddressModel address :
                addressList) {
            address.isDefault = 0;
        }
        addressList.get(position).isDefault = 1;
        // Redraws the radio icons at once, before the server has confirmed the change.
        adapter.notifyDataSetChanged();
        Map<String, Object> params = new HashMap<>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("type", "update");
        // Only the tapped entry is serialized, and its isDefault is already 1 at this point.
        params.put("model", JSON.toJSONString(addressList.get(position)));
        request(new AQUtil.RequestInfo(ApiUrls.editReceiveAddress, params), new AQUtil.ResponseCallback() {
            @Override
            public void onSuccess(CallResponse response) {
                Intent intent = new Intent();
                // position is final so the callback can use it; the entry is read from addressList
                // when the response arrives.
                intent.putExtra("data", addressList.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_MANAGE_ADDRESS:
                // The returned list replaces the current one whatever the result code is.
                addressList = (ArrayList<ReceiveAddressModel>) data.getSerializableExtra("data");
                adapter.notifyDataSetChanged();
                break;
            case REQUEST_NEW_ADDRESS:
                // After a new address is saved, the whole list is fetched again rather than the
                // returned entry being added locally.
                if (resultCode == RESULT_OK) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("tiket", AppContext.getInstance().getTicket());
                    params.put("weiId", "" + AppContext.getInstance().getLoginUser().getUserId());
                    request(new AQUtil.RequestInfo(ApiUrls.receiveAddressList, params), new AQUtil.ResponseCallback() {
                        @Override
                        public void onSuccess(CallResponse response) {
                            try {
                                addressList = (ArrayList<ReceiveAddressModel>) response.getResultList(ReceiveAddressModel.class);
                                adapter.notifyDataSetChanged();
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The null check keeps the list view working even if a result leaves addressList null.
            return (addressList == null) ? 0 : addressList.size();
        }

        @Override
        public Object getItem(int position) {
            return addressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            ReceiveAddressModel receiveAddress = addressList.get(position);
            // A recycled view is reused only if it already carries a holder in its tag; otherwise
            // a fresh row is inflated and its child views are looked up once.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_listview_receive_address, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_person_info_name);
                viewHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_person_info_phone_number);
                viewHolder.addressView = (TextView) convertView.findViewById(R.id.tv_person_info_address);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_right);
                viewHolder.itemLayout = (ViewGroup) convertView.findViewById(R.id.ll_parent);
                convertView.setTag(viewHolder);
            }
            // The holder is read back from the tag for both new and recycled rows, so the binding
            // below is shared by both paths.
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.nameView.setText(receiveAddress.receiverName);
            viewHolder.phoneView.setText(receiveAddress.mobilePhone);
            StringBuilder builder=receiveAddress.getAllAddress();
            viewHolder.addressView.setText(builder);
            // Only isDefault == 1 gives the selected icon and background; any other value gets the
            // default look.
            if (receiveAddress.isDefault == 1) {
                viewHolder.iconView.setBackgroundResource(R.drawable.ic_radio_selected);
                viewHolder.itemLayout.setBackgroundResource(R.drawable.bg_listview_address_item_selected);
            } else {
                viewHolder.iconView.setBackgroundResource(R.drawable.ic_radio_default);
                viewHolder.itemLayout.setBackgroundResource(R.drawable.bg_listview_address_item_default);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views so that findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        public TextView nameView;
        public TextView phoneView;
        public TextView addressView;
        public ImageView iconView;
        public ViewGroup itemLayout;
    }
}
