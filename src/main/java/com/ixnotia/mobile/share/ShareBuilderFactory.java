package com.ixnotia.mobile.share;

import android.content.Context;

/**
 * 创建 ShareController 及其 ShareContent。platforms 见 ShareController（3 = 微信和QQ）。
 */
public class ShareBuilderFactory {

    public static ShareController createController(Context context, int platforms) {
        return new ShareController(platforms);
    }

    public static ShareController create(Context context, int platforms) {
        return createController(context, platforms);
    }

    public static ShareContent createContent(ShareController controller) {
        return new ShareContent();
    }
}
