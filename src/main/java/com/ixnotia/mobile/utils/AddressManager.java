package com.ixnotia.mobile.utils;

import android.content.Context;

import com.ixnotia.mobile.database.UserAddressDbHelper;
import com.ixnotia.mobile.model.AllAddressModel;

import java.util.ArrayList;

/**
 * 本地省市区地址库（保存在 {@link UserAddressDbHelper} 的地址表中）
 */
public class AddressManager {
    private static AddressManager instance;

    private UserAddressDbHelper dbHelper;

    public static synchronized AddressManager getInstance() {
        if (instance == null) {
            instance = new AddressManager();
        }
        return instance;
    }

    private synchronized UserAddressDbHelper getDbHelper(Context context) {
        if (dbHelper == null) {
            dbHelper = new UserAddressDbHelper(context.getApplicationContext());
        }
        return dbHelper;
    }

    /**
     * parent 的下级地址；parent 为 2 时返回全部省级地址
     */
    public ArrayList<AllAddressModel> getAddressList(long parent, Context context) {
        return getDbHelper(context).getChildAddresses(parent);
    }

    public ArrayList<AllAddressModel> getChildren(long parent, Context context) {
        return getAddressList(parent, context);
    }

    public void saveAddressList(ArrayList<AllAddressModel> addresses, Context context) {
        getDbHelper(context).saveAddresses(addresses);
    }

    public AllAddressModel getAddressById(long code, Context context) {
        return getDbHelper(context).getAddress(code);
    }

    public AllAddressModel findByCode(long code, Context context) {
        return getAddressById(code, context);
    }
}
