/*
 * Shows the receive addresses passed in through the "data" extra and hands the current list back
 * as the result whenever the screen closes. Tapping a row opens the edit screen with request code
 * 2, and the add button opens the same screen empty with request code 1. A returned new address
 * makes the screen fetch the whole list again from the server, while a returned edit replaces or
 * deletes the entry in place. The adapter reads the addressList field directly, so each change to
 * that field is followed by notifyDataSetChanged. initData3 uses listView, which is only assigned
 * in initViews, so initViews must run first.
 */
package com.ixnotia.mobile.ui.myinformation;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.base.BaseAQActivity;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.ReceiveAddressModel;
import com.ixnotia.mobile.utils.AQUtil;
import com.ixnotia.mobile.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 管理收货地址
 */

public class ManageReceiveAddressActivity extends BaseAQActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    AddressAdapter adapter;

    private ArrayList<ReceiveAddressModel> addressList;
    /**
     * Set in onItemClick and read in the request-code-2 branch of onActivityResult to find the
     * entry to replace or delete.
     */
    private int selectedPosition=0;
    LayoutInflater itemInflater;
    LoadingDialog loadingDialog;


    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_manage_receive_address);

    }

    @Override
    protected void initViews() {
        super.initViews();
        itemInflater=LayoutInflater.from(this);
        listView= (ListView) findViewById(R.id.lv_content);
     findViewById(R.id.btn_add_new_address).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             Intent intent=new Intent(ManageReceiveAddressActivity.this,EditOrNewReceiveAddressActivity.class);
             // Request code 1 routes the result to the branch that reloads the full list from the
             // server.
             startActivityForResult(intent, 1);
         }
     });
        loadingDialog=new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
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
    protected void initData3() {
        super.initData3();
        // Stays null if the extra is missing; getCount treats that as an empty list, but getItem,
        // getView and onItemClick do not check for null.
        addressList=(ArrayList<ReceiveAddressModel>)getIntent().getSerializableExtra("data");
        adapter=new AddressAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    private class ViewHolder {
        public TextView nameView;
        public TextView phoneView;
        public TextView addressView;
        public ImageView arrowView;
    }

    private class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addressList==null?0:addressList.size();
        }

        @Override
        public Object getItem(int position) {
            return addressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ReceiveAddressModel rdm = addressList.get(position);
            // A recycled view without a holder tag is inflated again rather than reused, so the
            // cast below always finds a ViewHolder.
            if (view == null || view.getTag() == null) {
                ViewHolder viewHolder = new ViewHolder();
                view = itemInflater.inflate(R.layout.item_listview_receive_address, null);
                viewHolder.nameView = (TextView)view.findViewById(R.id.tv_person_info_name);
                viewHolder.phoneView = (TextView)view.findViewById(R.id.tv_person_info_phone_number);
                viewHolder.addressView = (TextView)view.findViewById(R.id.tv_person_info_address);
                viewHolder.arrowView = (ImageView)view.findViewById(R.id.iv_right);
                view.setTag(viewHolder);
            }
            ViewHolder vh = (ViewHolder) view.getTag();
            vh.nameView.setText(rdm.receiverName);
            vh.phoneView.setText(rdm.mobilePhone);
            // The combined address is a StringBuilder, which setText takes directly as a
            // CharSequence.
            StringBuilder allAddress = rdm.getAllAddress();
            vh.addressView.setText(allAddress);
            vh.arrowView.setBackgroundResource(R.drawable.ic_arrow_right);
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Remembered because the edit screen's result comes back later, in onActivityResult,
        // without the position.
        selectedPosition=position;
        ReceiveAddressModel rdm=addressList.get(position);
        Intent intent=new Intent(this,EditOrNewReceiveAddressActivity.class);
        intent.putExtra("data",rdm);
        startActivityForResult( intent,2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode){
            //新建
            case 1:
                if(resultCode== Activity.RESULT_OK){
                    // Key names are sent exactly as written here; the user id is turned into a
                    // string by appending "".
                    HashMap param=new HashMap();
                    param.put("tiket",AppContext.getInstance().getTicket());
                    param.put("weiId",AppContext.getInstance().getLoginUser().getUserId()+"");
                    request(new AQUtil.RequestInfo(ApiUrls.RECEIVE_ADDRESS_LIST,param),new AQUtil.ResponseCallback(){
                        @Override
                        public void onSuccess(CallResponse response) {
                            try{
                                // The server list replaces the field outright; if the cast fails,
                                // the old list is kept and the view is not refreshed. onError does
                                // nothing, so a failed request also leaves the old list shown.
                                addressList=(ArrayList<ReceiveAddressModel>)response.getResultList(ReceiveAddressModel.class);
                                adapter.notifyDataSetChanged();
                            }catch (ClassCastException e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int status, String errorMessage) {

                        }
                    });
                }
                break;
            //编辑
            case 2:
                if(resultCode== Activity.RESULT_OK){
                    // The old entry is always removed first. Only the presence of a "do" extra is
                    // checked, and it means the entry stays deleted. Otherwise the returned model
                    // goes back in at the same index: with three entries and selectedPosition 1,
                    // index 1 is removed and the edited model is inserted at 1, so the size stays
                    // 3. If the cast fails, the entry stays removed and the size drops to 2.
                    addressList.remove(selectedPosition);
                    if(data.hasExtra("do")){
                        adapter.notifyDataSetChanged();
                    }else {
                        try {
                            addressList.add(selectedPosition, (ReceiveAddressModel) data.getSerializableExtra("data"));
                        } catch (ClassCastException e) {
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Every close reports RESULT_OK with the current list, whether or not anything changed,
        // including a back press.
        Intent intent=new Intent();
        intent.putExtra("data",addressList);
        setResult(Activity.RESULT_OK,intent);
        super.finish();
    }
}
