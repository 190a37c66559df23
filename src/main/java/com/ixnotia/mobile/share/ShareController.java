package com.ixnotia.mobile.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixnotia.mobile.share.qq.QQShareHandler;
import com.ixnotia.mobile.share.weixin.WeixinShareHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出分享渠道列表（标题为 share 的 title），选中后交给对应的 ShareHandler 分享。
 * platforms 为渠道位：PLATFORM_WEIXIN（微信好友、朋友圈）、PLATFORM_QQ（QQ好友、QQ空间）。
 */
public class ShareController {

    public static final int PLATFORM_WEIXIN = 1;
    public static final int PLATFORM_QQ = 2;

    private final int platforms;

    ShareController(int platforms) {
        this.platforms = platforms;
    }

    public void share(final Context context, ShareContent content, String title) {
        final ShareModel model = content.toModel();
        final List<String> labels = new ArrayList<String>();
        final List<Class<? extends ShareHandler>> handlers = new ArrayList<Class<? extends ShareHandler>>();
        final List<Integer> scenes = new ArrayList<Integer>();
        if ((platforms & PLATFORM_WEIXIN) != 0) {
            labels.add("微信好友");
            handlers.add(WeixinShareHandler.class);
            scenes.add(0);
            labels.add("朋友圈");
            handlers.add(WeixinShareHandler.class);
            scenes.add(1);
        }
        if ((platforms & PLATFORM_QQ) != 0) {
            labels.add("QQ");
            handlers.add(QQShareHandler.class);
            scenes.add(0);
            labels.add("QQ空间");
            handlers.add(QQShareHandler.class);
            scenes.add(1);
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            ShareHandler handler = handlers.get(which).newInstance();
                            handler.share(model, context, scenes.get(which), null);
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .show();
    }
}
