/*
 * Shows a delivery recipient's name, phone and address, first from fragment arguments and then
 * from the address the user picks in ChooseReceiveAddressActivity. Tapping the content area starts
 * that picker with request code 2. When it returns OK, onActivityResult stores the chosen
 * ReceiveAddressModel in the address field, queues a message so the handler refreshes the three
 * text views, and notifies the registered AddressSelectListener. The handler reads the shared
 * address field rather than the message payload.
 */
package com.ixnotia.mobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.BaseFragment;
import com.ixnotia.mobile.model.ReceiveAddressModel;
import com.ixnotia.mobile.ui.myinformation.ChooseReceiveAddressActivity;
import com.ixnotia.mobile.widget.LoadingDialog;

public class DeliveryAddressFragment extends BaseFragment {
   
    private AQuery aQuery;
    private LoadingDialog loadingDialog;
    private RelativeLayout contentLayout;
    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    /**
     * Last address returned by the picker; it stays null until one arrives, so the handler leaves
     * the argument-supplied text in place.
     */
    private ReceiveAddressModel address;
    private AddressSelectListener listener;

    /**
     * Argument keys read in initFindView; a caller fills these in the fragment's arguments to
     * prefill the three fields.
     */
    public static final String extraName = "extra_name";
    public static final String extraPhone = "extra_phone";
    public static final String extraAddress = "extra_address";

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_delivery_address, null);
    }



    @Override
    protected void initFindView(View parentView) {
        super.initFindView(parentView);
        aQuery = new AQuery(getActivity());
        contentLayout = (RelativeLayout) parentView.findViewById(R.id.rl_content);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 must match the case handled in onActivityResult, or the picked
                // address is ignored.
                startActivityForResult(new Intent(getActivity(), ChooseReceiveAddressActivity.class), 2);
            }
        });
        nameView = (TextView) parentView.findViewById(R.id.tv_name);
        phoneView = (TextView) parentView.findViewById(R.id.tv_phone);
        addressView = (TextView) parentView.findViewById(R.id.tv_address);
        // Without arguments the three views keep their layout text until an address is picked.
        if (getArguments() != null) {
            nameView.setText(getArguments().getString(extraName));
            phoneView.setText(getArguments().getString(extraPhone));
            addressView.setText(getArguments().getString(extraAddress));
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves both the views and the listener untouched.
        if (resultCode == Activity.RESULT_CANCELED) return;

        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    address = (ReceiveAddressModel) data.getSerializableExtra("data");
                    Message msg = Message.obtain();
                    msg.obj = address;
                    // The view update is queued on the handler, so the listener below is notified
                    // before the text views change.
                    handler.sendMessage(msg);
                    if (listener != null) {
                        listener.onAddressSelected(address);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Ignores the message contents and redraws from the address field; a null address leaves the
     * views as they are.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (address != null) {
                nameView.setText(address.receiverName);
                phoneView.setText(address.mobilePhone);
                addressView.setText(address.getAllAddress());
            }
        }
    };

    /**
     * Only one listener is kept: a later call replaces the earlier one, and passing null stops
     * notifications.
     */
    public void setListener(AddressSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the host learn which address the user chose; it is called once for each successful
     * pick.
     */
    public interface AddressSelectListener {
        public void onAddressSelected(ReceiveAddressModel address);
    }
}
