package com.ixnotia.mobile.a;

/**
 * com.ixnotia.mobile.adapter.BaseListAdapter under the name some screens import.
 */
public abstract class BaseListAdapter<T> extends com.ixnotia.mobile.adapter.BaseListAdapter<T> {
}
