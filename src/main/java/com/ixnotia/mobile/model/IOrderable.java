/*
 * Lets a caller set an ordering by index, name and method.
 */
package com.ixnotia.mobile.model;

public interface IOrderable {
	void setOrder(int index, String name, String method);
}
