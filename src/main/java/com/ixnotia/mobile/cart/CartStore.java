/*
 * Guest storage on AppDatabaseHelper, one database per device id, forwarding each call to one
 * helper method. load creates the address table, so it must run before address reads. save only
 * closes the helper, because writes are already stored.
 */
package com.ixnotia.mobile.cart;

import android.content.Context;

import com.ixnotia.mobile.database.AppDatabaseHelper;
import com.ixnotia.mobile.model.AddressResult;
import com.ixnotia.mobile.model.PurchasedItem;
import com.ixnotia.mobile.model.SearchHistory;

import java.util.List;

/**
 * 未登录（游客）时按设备保存的购物车、搜索记录和收货地址；数据库名为设备号（ANDROID_ID）。
 */
public class CartStore extends AppDatabaseHelper {

    public CartStore(Context context, String deviceId) {
        super(context, deviceId);
    }

    /**
     * 准备收货地址表
     */
    public void load() {
        createAddressTable();
    }

    /**
     * 每次修改都已写入数据库，这里只关闭数据库
     */
    public void save() {
        // A later getWritableDatabase or getReadableDatabase call opens the database again.
        close();
    }

    public AddressResult getAddress() {
        return getDefaultAddress();
    }

    public int getGoodsCount() {
        return getTotalQuantity();
    }

    public int getItemCount(PurchasedItem item) {
        return getPurchasedQuantity(item);
    }

    public long addItem(PurchasedItem item, int quantity) {
        // Uses addPurchasedItem, where CartCountManager uses savePurchasedItem.
        return addPurchasedItem(item, quantity);
    }

    public long addHistory(int searchType, String keyword) {
        return saveSearchHistory(searchType, keyword);
    }

    public List<SearchHistory> query(String selection, String[] selectionArgs) {
        return getSearchHistory(selection, selectionArgs);
    }

    /**
     * 删除全部搜索记录
     */
    public int deleteAll() {
        // A null where clause deletes every row of search_history; returns the number of rows
        // deleted.
        return getWritableDatabase().delete("search_history", null, null);
    }
}
