package com.ixnotia.mobile.f;

/**
 * com.ixnotia.mobile.util.DisplayUtils under the name some screens import.
 */
public class DisplayUtils extends com.ixnotia.mobile.util.DisplayUtils {
}
