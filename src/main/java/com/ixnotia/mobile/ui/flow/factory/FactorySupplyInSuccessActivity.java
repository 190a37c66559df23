/*
 * Confirms the factory has joined and offers two actions: publish a product or open the invoice
 * screen. On start and whenever an action_refresh_state broadcast arrives, it asks the server for
 * the invoice info and keeps the result in invoice; the invoice button's label and whether
 * InvoiceActivity receives existing invoice JSON both depend on that field. Until a reply with
 * status 1 arrives, invoice stays null and the label keeps its layout text.
 */
package com.ixnotia.mobile.ui.flow.factory;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.BaseActivity;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.InvoiceModel;
import com.ixnotia.mobile.ui.productmanage.ProductEditActivity;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.util.HashMap;

public class FactorySupplyInSuccessActivity extends BaseActivity implements View.OnClickListener {
    private AQuery query;
    private Button invoiceButton;
    private Button publishButton;
    private InvoiceModel invoice;
    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_factory_supply_in_success);
    }

    @Override
    protected void initViews() {
        query = new AQuery(this);
        publishButton = (Button) findViewById(R.id.btn_publish_goods);
        invoiceButton = (Button) findViewById(R.id.btn_invoice);
        invoiceButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        // Pairs with the check in onBroadcastReceived, which reloads the invoice when this action
        // arrives.
        registerAction("action_refresh_state");
    }

    @Override
    protected void initData3() {
        super.initData3();
        loadInvoice();
    }

    private void loadInvoice() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("type", "0");
        query.ajax(ApiUrls.INVOICE_INFO_URL, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String json, AjaxStatus status) {
                CallResponse response = ResponseHandler.parseResponse( url, json, status);
                if(response != null && response.getStatus() == 1) {
                    invoice = JSON.parseObject(response.getResult(), InvoiceModel.class);
                    // A status 1 reply with no invoice object leaves invoice null and the label
                    // reads 开具发票, while a parsed invoice switches it to 查看发票; failed replies keep
                    // both the field and the label as they were.
                    if (invoice!=null)
                        invoiceButton.setText("查看发票");
                    else
                        invoiceButton.setText("开具发票");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.btn_publish_goods) {
            intent.setClass(this, ProductEditActivity.class);
            intent.putExtra("product_id", -1);
            startActivity(intent);
        } else if (v.getId() == R.id.btn_invoice) {
            intent.setClass(this, InvoiceActivity.class);
            // Without a loaded invoice, InvoiceActivity starts with no extra_data.
            if (invoice!=null)
                intent.putExtra("extra_data", JSON.toJSONString(invoice));
            startActivity(intent);
        }
    }

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        // Other actions are left to the base class handler called above.
        if (intent.getAction().equals("action_refresh_state")) {
            refreshState();
        }
    }

    /**
     * Re-fetches the invoice info; the label and field change only when the reply arrives.
     */
    public void refreshState() {
        loadInvoice();
    }

}
