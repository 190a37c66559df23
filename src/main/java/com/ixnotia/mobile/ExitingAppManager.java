/*
 * Singleton manager whose exit first stops KeepAliveService when its instance exists and clears
 * the app context attributes, then runs the base exit, ignoring any exception. Its private
 * constructor goes through the base one, which resets the shared handler class.
 */
package com.ixnotia.mobile;

import android.content.Context;
import android.content.Intent;

import com.ixnotia.mobile.service.KeepAliveService;

public class ExitingAppManager extends AppManager {
    private static ExitingAppManager instance;

    public static ExitingAppManager getInstance() {
        if (instance == null) {
            instance = new ExitingAppManager();
        }
        return instance;
    }

    private ExitingAppManager(){
        super();
    }


    /**
     * 退出应用程序
     */
    @Override
    public void exitApp(Context context) {
        try {
            KeepAliveService service = KeepAliveService.getInstance();
            if (service != null) {
                context.stopService(new Intent(context, KeepAliveService.class));
            }
            AppContext.getInstance().clearAttributes();
            super.exitApp(context);
        } catch (Exception e) {

        }
    }

}
