/*
 * Refund detail screen hosted in a web page. It adds a chat menu action and passes the results of
 * activities it started back to the page's JavaScript. A picked address (REQUEST_SELECT_ADDRESS)
 * is packed into AddressInfo, serialized with fastjson and passed to the JS function named in
 * addressCallback. REQUEST_REFRESH calls the function named in refreshCallback with no arguments.
 * Both names are spliced as they are into a javascript: URL, so they must be set before the result
 * arrives.
 */
package com.ixnotia.mobile.ui.order.drawback;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.WebExActivity;
import com.ixnotia.mobile.model.ReceiveAddressModel;
import com.ixnotia.mobile.utils.ImManager;

/**
 * 退款详情
 */
public class RefundDetailsActivity extends WebExActivity {

    public static final int REQUEST_SELECT_ADDRESS = 1;

    public static final int REQUEST_REFRESH = 2;

    public static final String EXTRA_LINKMAN = "extra_linkman";
    public String addressCallback;
    public String refreshCallback;
    private String linkman = "";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_order_detail, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_chat: {
                // The contact is read from the launching intent each time chat is chosen; if
                // EXTRA_LINKMAN is absent, null is passed to startChat.
                this.linkman = this.getIntent().getStringExtra(EXTRA_LINKMAN);
                ImManager.getInstance().startChat(this, this.linkman);
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_ADDRESS && resultCode == RESULT_OK) {
            // Expects the picker to return a ReceiveAddressModel under the key "data"; this line
            // assumes both the intent and that extra are present.
            ReceiveAddressModel address = (ReceiveAddressModel) data.getSerializableExtra("data");
            AddressInfo info = new AddressInfo();
            info.addressId = address.addressID;
            info.fullAddress = address.getAllAddress().toString();
            info.phone = address.mobilePhone;
            info.receiver = address.receiverName;
            // Example: if addressCallback is "setAddr", this loads
            // javascript:setAddr({"a":...,"b":...,"c":...,"d":...}), with the keys taken from the
            // JSONField names on AddressInfo.
            String script = "javascript:" + addressCallback + "(" + JSON.toJSONString
                    (info) + ")";
            webFragment.loadUrl(script);
        } else if (requestCode == REQUEST_REFRESH && resultCode == RESULT_OK) {
            // Results with RESULT_OK but any other request code, and all results that are not OK,
            // are ignored.
            String script = "javascript:" + refreshCallback + "()";
            webFragment.loadUrl(script);
        }
    }

    /**
     * Passed as JSON to the page's address callback; the keys are fixed by the page.
     */
    public class AddressInfo {
        @JSONField(name = "a")
        public String addressId;
        @JSONField(name = "b")
        public String fullAddress;
        @JSONField(name = "c")
        public String phone;
        @JSONField(name = "d")
        public String receiver;
    }
}
