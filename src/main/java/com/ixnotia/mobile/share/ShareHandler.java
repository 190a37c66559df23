package com.ixnotia.mobile.share;

import android.content.Context;
import android.content.Intent;

/**
 * 一个分享渠道（微信、QQ）。实现类需有无参构造方法，SocialShare 通过反射创建。
 */
public interface ShareHandler {

    /**
     * @param scene 0：好友/会话，1：朋友圈/QQ空间
     */
    void share(ShareModel model, Context context, int scene, ShareCallback callback);

    /**
     * 处理分享页面返回的结果，已处理返回 true
     */
    boolean handleResult(int requestCode, int resultCode, Intent data);
}
