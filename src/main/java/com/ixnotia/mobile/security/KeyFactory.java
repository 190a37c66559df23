/*
 * Loads the okbase native library when the class is first used and exposes three strings produced
 * by native code.
 */
package com.ixnotia.mobile.security;

public final class KeyFactory {
    static {
        System.loadLibrary("okbase");
    }

    public static native String stringFromJNI();

    public static native String appSecretKey();

    public static native String loginSecretKey();

}
