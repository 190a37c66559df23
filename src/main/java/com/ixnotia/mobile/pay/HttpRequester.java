/*
 * Network and image-loading operations that payment code needs, passed as one object so the
 * presenter and tasks share one request channel.
 */
package com.ixnotia.mobile.pay;

import android.widget.ImageView;

import com.ixnotia.mobile.utils.AQUtil;

public interface HttpRequester {
    <K> void requestObject(AQUtil.RequestInfo info, Class<K> clazz, AQUtil.ObjectCallback callback);
    void requestWithCallback(AQUtil.RequestInfo info, AQUtil.ResponseCallback callback);
    <K> void requestList(AQUtil.RequestInfo info, Class<K> clazz, AQUtil.ListCallback callback);
    <K> void requestListByKey(AQUtil.RequestInfo info, Class<K> clazz, String key, AQUtil.ListCallback callback);

    void loadImage(ImageView imageView, String url, boolean useMemoryCache);
}
