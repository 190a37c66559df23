/*
 * Two callbacks that show or hide a header when asked.
 */
package com.ixnotia.mobile.model;

public interface IScrollHandle {

	public void showHeader();

	public void hideHeader();
}
