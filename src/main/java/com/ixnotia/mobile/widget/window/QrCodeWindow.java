/*
 * Full-screen popup showing a shop's card: its name, its id, its photo in two image views and a QR
 * code image. Nothing is loaded at construction. showForShop stores the shop, fills the texts,
 * starts the photo loads and the QR request, and then shows the window, so content arrives after
 * the window appears. The QR image is set only if the request returns status 1 with a
 * RegisterInfo. Tapping outside the inner layout closes the window.
 */
package com.ixnotia.mobile.widget.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;
import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.CallResponse;
import com.ixnotia.mobile.model.RegisterInfo;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.utils.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class QrCodeWindow extends PopupWindow {

    private LinearLayout outsideLayout, innerLayout;
    private TextView userIdText, companyName;
    private ImageView userPhoto, userPhotoSecond;
    private ImageView qrCodeView;
    private AQuery query;
    private RegisterInfo registerInfo = null;
    private Context context;
    private BitmapDrawable placeholder;
    private WeiShop shop;

    public QrCodeWindow(Activity activity, WeiShop shop) {
        this.context = activity;
        this.shop = shop;
        // One AQuery bound to the activity serves both image loads and the request.
        this.query = new AQuery(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_mine_qrcode, null);
        bindViews(view);
        setContentView(view);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.color.ixnotia_dark_gray1));
    }


    private void bindViews(View view) {
        userPhoto = (ImageView) view.findViewById(R.id.iv_user_photo);
        companyName = (TextView) view.findViewById(R.id.tv_company_name);
        userIdText = (TextView) view.findViewById(R.id.tv_user_id);
        qrCodeView = (ImageView) view.findViewById(R.id.iv_mine_qrcode);
        userPhotoSecond = (ImageView) view.findViewById(R.id.iv_user_photo2);
        outsideLayout = (LinearLayout) view.findViewById(R.id.ll_out);
        innerLayout = (LinearLayout) view.findViewById(R.id.ll_in);
        outsideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        innerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //消费内部区域的点击，避免触发外层布局的关闭操作
            }
        });
    }

    private void loadData() {
        companyName.setText(shop.getUserName());
        userIdText.setText("微店号：" + shop.getUserId());

        // The cast needs ic_product to be a bitmap resource. The placeholder is kept in a field
        // because the request callback uses it later.
        placeholder = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_product);
        // Loads the shop photo with memory and file caching, shows the placeholder bitmap
        // meanwhile, uses ic_shop as fallback and fades in network results.
        query.id(userPhoto).image(shop.getPhoto(), true, true, 0, R.drawable.ic_shop, placeholder.getBitmap(), AQuery.FADE_IN_NETWORK,
                1f);
        query.id(userPhotoSecond).image(shop.getPhoto(), true, true, 0, R.drawable.ic_shop, placeholder.getBitmap(), AQuery.FADE_IN_NETWORK,
                1f);

        // Request parameters are the current ticket, itype 2 and the shop's user id as weino.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tiket", AppContext.getInstance().getTicket());
        params.put("itype", 2);
        params.put("weino", shop.getUserId());
        query.ajax(ApiUrls.QRCODE_INFO, params, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {

                // Runs when the request finishes; a null response or any status other than 1
                // leaves the QR view unchanged.
                CallResponse response = ResponseHandler.parseResponse(url, object, status);
                if (response != null && response.getStatus() == 1) {
                    registerInfo = response.getResult(RegisterInfo.class);
                    if (registerInfo != null) {
                        // The QR image uses ic_product as fallback and the same placeholder.
                        query.id(qrCodeView).image(registerInfo.getQRcodeSrc(), true, true, 0, R.drawable.ic_product, placeholder.getBitmap(),
                                AQuery.FADE_IN_NETWORK, 1f);
                    }
                }
            }
        });
    }


    /**
     * Replaces the shop given to the constructor; each call reloads everything before showing.
     */
    public void showForShop(WeiShop shop, View view, int gravity, int x, int y) {
        this.shop = shop;
        loadData();
        showAtLocation(view, gravity, x, y);
    }
}
