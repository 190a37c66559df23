package com.ixnotia.mobile.net;

/**
 * NetApi.ResponseCallback under the name some callers import.
 */
public interface ResponseCallback extends NetApi.ResponseCallback {
}
