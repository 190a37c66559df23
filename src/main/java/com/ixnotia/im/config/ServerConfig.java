/*
 * Holds the server endpoints. A static block picks production or test hosts from useProduction and
 * lets system properties override host, port and base URL, and the derived URLs are then built
 * from the result.
 */
package com.ixnotia.im.config;

public class ServerConfig {
    //是否使用正式环境?
    public static boolean useProduction = true;

    public static String apiBaseUrl;
    public static String imHost;
    public static int imPort = 7700;

    static {
        //根据是否使用正式环境选择服务器地址
        if (useProduction) {
            apiBaseUrl = "https://api.shop.example/";
            imHost = "im.shop.example";
        } else {
            apiBaseUrl = "http://api-test.shop.example/";
            imHost = "203.0.113.30";
        }
        // 运行与测试时可用系统属性把服务器指向本机(未设置时不变)
        apiBaseUrl = System.getProperty("ixnotia.im.apiBaseUrl", apiBaseUrl);
        imHost = System.getProperty("ixnotia.im.host", imHost);
        // Integer.getInteger keeps 7700 when the property is missing or is not a valid integer.
        imPort = Integer.getInteger("ixnotia.im.port", imPort);
    }

    /**
     * Static initializers run in textual order, so these URLs are built after the overrides above;
     * changing useProduction or apiBaseUrl later does not change them.
     */
    public static final String apiV3Url = apiBaseUrl + "api/v3/";
    public static final String apiV5Url = apiBaseUrl + "api/v5/";

    public static final String uploadImageUrl = apiV3Url + "Products/UploadImageForChat?";
    public static final String userInfoUrl = apiV5Url + "login/getUserInfo";
    public static final String shareUrl = apiV5Url + "Common/getShareUrl";
}
