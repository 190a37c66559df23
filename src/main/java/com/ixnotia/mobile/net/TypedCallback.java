package com.ixnotia.mobile.net;

/**
 * NetApi.TypedCallback under the name some callers import.
 */
public interface TypedCallback<T> extends NetApi.TypedCallback<T> {
}
