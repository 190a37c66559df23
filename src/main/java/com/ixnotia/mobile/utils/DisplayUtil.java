package com.ixnotia.mobile.utils;

/**
 * 同 {@link DensityUtils}
 */
public class DisplayUtil extends DensityUtils {
}
