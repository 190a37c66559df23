package com.ixnotia.mobile.utils;

/**
 * 同 {@link com.ixnotia.mobile.util.DisplayUtils}
 */
public class DisplayUtils extends com.ixnotia.mobile.util.DisplayUtils {
}
