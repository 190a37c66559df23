/*
 * Describes an update candidate: subclasses supply its type, check URL, APK file name and one text
 * for each type. getHint returns the text matching getType, or an empty hint for any other value,
 * and the version label comes from an app string resource.
 */
package com.ixnotia.mobile.utils;

import com.ixnotia.mobile.AppContext;
import com.ixnotia.mobile.R;

public abstract class UpdateItem {
	public static final int TYPE_1 = 1;

	public static final int TYPE_2 = 2;

	public static final int TYPE_3 = 3;

	public abstract int getType();

	public abstract String getCheckUrl();

	public abstract String getApkFileName();

	public abstract String getType1Text();

	public abstract String getType2Text();

	public abstract String getType3Text();

	public String getPackageName() {
		return null;
	}

	public String getHint() {
		String hint = "";
		switch (getType()) {
		case UpdateItem.TYPE_1:
			hint = getType1Text();
			break;
		case UpdateItem.TYPE_2:
			hint = getType2Text();
			break;
		case UpdateItem.TYPE_3:
			hint = getType3Text();
			break;
		}
		return hint;
	}

	public String getVersionLabel() {
		return AppContext.getInstance().getString(R.string.update_version);
	}
}
