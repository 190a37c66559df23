/*
 * Service-related names: a push-service permission formed by appending the package name, and an
 * instant-messaging service class name.
 */
package com.ixnotia.mobile;

public final class ServiceConstants {

    public static final class ServiceNames {
        /**
         * 个推服务权限
         */
        public static final String GETUI_PERMISSION = "getui.permission.GetuiService."
                + AppConfig.PACKAGE_NAME;
        /**
         * 即时通讯服务
         */
        public static final String IM_SERVICE = "com.ixnotia.im.ControlService";
    }

}
