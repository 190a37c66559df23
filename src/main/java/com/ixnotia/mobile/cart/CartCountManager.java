/*
 * Stores a user's cart and search history in a database named after the user, forwarding each call
 * to one DatabaseHelper method. addItem and updateCount both call savePurchasedItem, and
 * addHistory and saveSearch both call saveSearchHistory, so each pair behaves the same.
 */
package com.ixnotia.mobile.cart;

import android.content.Context;

import com.ixnotia.mobile.database.DatabaseHelper;
import com.ixnotia.mobile.model.PurchasedItem;
import com.ixnotia.mobile.model.SearchHistory;

import java.util.List;

/**
 * 登录用户的购物车和搜索记录；数据库名为用户标识。
 */
public class CartCountManager extends DatabaseHelper {

    public CartCountManager(Context context, String userKey) {
        // userKey is the database name, so each user has a separate database.
        super(context, userKey);
    }

    public int getGoodsCount() {
        return getPurchasedQuantityTotal();
    }

    public int getItemCount(PurchasedItem item) {
        return getPurchasedQuantity(item);
    }

    public long addItem(PurchasedItem item, int quantity) {
        return savePurchasedItem(item, quantity);
    }

    /**
     * 数量加上 delta（可为负数）
     */
    public long updateCount(PurchasedItem item, int delta) {
        // delta is passed as the quantity, the same way addItem passes it.
        return savePurchasedItem(item, delta);
    }

    public long addHistory(int searchType, String keyword) {
        return saveSearchHistory(searchType, keyword);
    }

    public long saveSearch(int searchType, String keyword) {
        return saveSearchHistory(searchType, keyword);
    }

    public List<SearchHistory> query(String selection, String[] selectionArgs) {
        return listSearchHistory(selection, selectionArgs);
    }
}
