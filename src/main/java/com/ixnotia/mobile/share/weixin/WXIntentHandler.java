/*
 * Contract for an object that accepts an incoming Android intent along with a context.
 */
package com.ixnotia.mobile.share.weixin;

import android.content.Context;
import android.content.Intent;

public interface WXIntentHandler {
	void handleIntent(Context context, Intent intent);
}
