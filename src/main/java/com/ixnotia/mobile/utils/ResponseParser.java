package com.ixnotia.mobile.utils;

/**
 * 同 {@link com.ixnotia.mobile.util.ResponseParser}
 */
public class ResponseParser extends com.ixnotia.mobile.util.ResponseParser {
}
