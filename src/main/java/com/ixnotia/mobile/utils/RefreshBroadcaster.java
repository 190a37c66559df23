/*
 * Sends the REFRESH_DATA action broadcast with no extras and all intent flags cleared.
 */
package com.ixnotia.mobile.utils;

import android.content.Context;
import android.content.Intent;

public class RefreshBroadcaster {
   public static void sendRefreshBroadcast(Context context){
       Intent intent = new Intent("com.ixnotia.mobile.action.REFRESH_DATA");
       intent.setFlags(0);
       context.sendBroadcast(intent);
   }
}
