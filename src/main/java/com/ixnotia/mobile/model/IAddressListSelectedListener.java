/*
 * Callback that receives the fragment chosen from an address list.
 */
package com.ixnotia.mobile.model;

import android.support.v4.app.Fragment;

public interface IAddressListSelectedListener {
	void onAddressListSelected(Fragment newFrag);
}
