/*
 * Generic callback told which item of type T was picked.
 */
package com.ixnotia.mobile.model;

public interface IListSelectedListener<T> {
	void onListSelected(T item);
}
