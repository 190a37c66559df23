package com.ixnotia.imlib;

public final class R {
    public static final class string {
        public static final int app_name = 2131165471;
        public static final int conversation_prefix_customer_service;
        public static final int conversation_prefix_discussion;
        public static final int conversation_prefix_group;
        public static final int display_msg_image = 2131165742;
        public static final int display_msg_rich = 2131165743;

        static {
            conversation_prefix_customer_service = 2131165678;
            conversation_prefix_discussion = 2131165679;
            conversation_prefix_group = 2131165680;
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
    }
}
