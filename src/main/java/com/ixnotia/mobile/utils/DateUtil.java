package com.ixnotia.mobile.utils;

/**
 * 同 {@link DateFormatter}
 */
public class DateUtil extends DateFormatter {
}
