/*
 * Gathers the home-page and shop endpoints into one loader; each method sends its params to a
 * fixed ApiUrls address through the inherited request calls. The constructor sets an AQueryNetApi
 * as the delegate, and requests made through this object are forwarded to it. Methods taking a
 * TypedCallback also pass a model class, WeiShop or ApplyStatus, while those taking a
 * ResponseCallback leave parsing the result to the caller.
 */
package com.ixnotia.mobile.ui.mainpage.loader;

import android.content.Context;

import com.ixnotia.mobile.api.ApiUrls;
import com.ixnotia.mobile.model.ApplyStatus;
import com.ixnotia.mobile.model.WeiShop;
import com.ixnotia.mobile.net.AQueryNetApi;
import com.ixnotia.mobile.net.ForwardingNetApi;
import com.ixnotia.mobile.net.NetApi;

import java.util.HashMap;

public class HomeDataLoader extends ForwardingNetApi {

    private Context context;

    public HomeDataLoader(Context context) {
        this.context = context;
        // The delegate is set in the constructor, so every request method below has one to forward
        // to as soon as the loader exists.
        setDelegate(new AQueryNetApi(context));
    }

    public void loadWeiShop(HashMap<String, ?> params, NetApi.TypedCallback<WeiShop> handler) {
        // Passing WeiShop.class selects the model type that the typed callback receives.
        request(ApiUrls.WEI_SHOP_URL, params, WeiShop.class, handler);
    }

    public void loadApplyStatus(HashMap<String, ?> params, NetApi.TypedCallback<ApplyStatus> handler) {
        request(ApiUrls.APPLY_STATUS_URL, params, ApplyStatus.class, handler);
    }

    public void requestHomeInfo(HashMap<String, ?> params, NetApi.ResponseCallback handler) {
        request(ApiUrls.HOME_INFO_URL, params, handler);
    }

    public void requestUserInfo(HashMap<String, ?> params, NetApi.ResponseCallback handler) {
        request(ApiUrls.USER_INFO_URL, params, handler);
    }

    public void requestUserDetail(HashMap<String, ?> params, NetApi.ResponseCallback handler) {
        request(ApiUrls.USER_DETAIL_URL, params, handler);
    }

    /**
     * Uses the same address as getShopInfo; this method hands back the raw response, while
     * getShopInfo hands back a WeiShop.
     */
    public void requestShopInfo(HashMap<String, ?> params, NetApi.ResponseCallback handler) {
        request(ApiUrls.SHOP_INFO_URL, params, handler);
    }

    public void getShopInfo(HashMap<String, ?> params, NetApi.TypedCallback<WeiShop> handler) {
        request(ApiUrls.SHOP_INFO_URL, params, WeiShop.class, handler);
    }

    /**
     * Answers {"ordercount": n} in the result.
     */
    public void getOrderCount(HashMap<String, ?> params, NetApi.ResponseCallback handler) {
        request(ApiUrls.ORDER_COUNT, params, handler);
    }

    /**
     * Answers {"procount": n} in the result.
     */
    public void getProductCount(HashMap<String, ?> params, NetApi.ResponseCallback handler) {
        request(ApiUrls.PRODUCT_COUNT, params, handler);
    }

    /**
     * The result parses as SupplierDetailModel.
     */
    public void loadSupplierDetail(HashMap<String, ?> params, NetApi.ResponseCallback handler) {
        request(ApiUrls.SUPPLIER_DETAIL, params, handler);
    }

    public void requestShopDetail(HashMap<String, ?> params, NetApi.ResponseCallback handler) {
        request(ApiUrls.SHOP_DETAIL_URL, params, handler);
    }

    public void requestHomeNotice(HashMap<String, ?> params, NetApi.ResponseCallback handler) {
        request(ApiUrls.HOME_NOTICE_URL, params, handler);
    }

    /**
     * Sends to the same address as requestHomeNotice, with the same arguments and callback type.
     */
    public void requestHomeNoticeAgain(HashMap<String, ?> params, NetApi.ResponseCallback handler) {
        request(ApiUrls.HOME_NOTICE_URL, params, handler);
    }

    public void requestHomeData(HashMap<String, ?> params, NetApi.ResponseCallback handler) {
        request(ApiUrls.HOME_DATA_URL, params, handler);
    }

    public void requestHomeExtra(HashMap<String, ?> params, NetApi.ResponseCallback handler) {
        request(ApiUrls.HOME_EXTRA_URL, params, handler);
    }

}
