/*
 * Passes both request forms unchanged to a delegate, which setDelegate can replace at any time.
 */
package com.ixnotia.mobile.net;

import java.util.Map;

/**
 * 把请求转给另一个 NetApi（setDelegate 设置）。
 */
public class ForwardingNetApi implements NetApi {
    private NetApi delegate;

    public void setDelegate(NetApi delegate) {
        this.delegate = delegate;
    }

    public NetApi getDelegate() {
        return delegate;
    }

    @Override
    public void request(String url, Map<String, ?> params, ResponseCallback callback) {
        // setDelegate must be called first; with no delegate this call throws
        // NullPointerException.
        delegate.request(url, params, callback);
    }

    @Override
    public <T> void request(String url, Map<String, ?> params, Class<T> cls, TypedCallback<T> callback) {
        delegate.request(url, params, cls, callback);
    }
}
