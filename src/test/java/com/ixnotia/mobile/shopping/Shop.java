package com.ixnotia.mobile.shopping;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Method;

/** Calls the shop package's ShopLogin and ShopViews (package-private there) so nothing is copied. */
final class Shop {
    private Shop() {
    }

    private static Object call(String cls, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = Class.forName("com.ixnotia.mobile.shop." + cls).getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    static void login(String wid, String password) throws Exception {
        call("ShopLogin", "login", new Class<?>[]{String.class, String.class}, wid, password);
    }

    static void layout(Activity activity) throws Exception {
        call("ShopViews", "layout", new Class<?>[]{Activity.class}, activity);
    }

    static String texts(View view) throws Exception {
        return (String) call("ShopViews", "texts", new Class<?>[]{View.class}, view);
    }

    static View withText(View view, String text) throws Exception {
        return (View) call("ShopViews", "withText", new Class<?>[]{View.class, String.class}, view, text);
    }
}
