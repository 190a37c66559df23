package com.ixnotia.mobile.shop;

import com.ixnotia.mobile.home.HomeLogin;
import com.ixnotia.mobile.model.LoginUser;

/** Logs in as the app's login does (wid, DES pwd on ApiUrls.login) and sets what the app sets after it. */
public final class ShopLogin {
    private ShopLogin() {
    }

    public static LoginUser login(String wid, String password) throws Exception {
        return HomeLogin.login(wid, password);
    }
}
