/*
 * Read-only view of an entry as key, value and image url.
 */
package com.ixnotia.mobile.model;

public interface IKeyValue {
	String getKey();

	String getValue();

	String getImageUrl();
}
