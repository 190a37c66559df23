/*
 * Application subclass whose startup only runs the default Application onCreate.
 */
package com.ixnotia.im;

import android.app.Application;

public class AppContext extends Application{
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
