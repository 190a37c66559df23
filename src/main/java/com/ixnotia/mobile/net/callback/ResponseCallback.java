package com.ixnotia.mobile.net.callback;

import com.ixnotia.mobile.net.NetApi;

/**
 * NetApi.ResponseCallback under the name some callers import.
 */
public interface ResponseCallback extends NetApi.ResponseCallback {
}
