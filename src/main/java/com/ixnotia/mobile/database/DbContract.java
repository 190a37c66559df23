/*
 * Defines the column names, one content URI and two MIME type strings that the database helpers in
 * this package build their SQL from. Each *Columns class combines BaseColumns, which supplies _ID,
 * with a *Fields interface or its own constants, so a single class name reaches every column of
 * one table. The helpers concatenate these string values straight into CREATE TABLE, query, insert
 * and delete statements. Changing a value here therefore renames a real column, and an existing
 * database file only picks up the new name after its helper rebuilds the tables.
 */
package com.ixnotia.mobile.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 数据库表格数据，字段信息
 *
 */
public class DbContract {

    /**
     * 联系人数据
     */
    public static final class ContactColumns implements BaseColumns, UserFields {
        /**
         * Together with the two MIME strings below, this gives contact data a content URI plus a
         * many-row (dir) and a single-row (item) type. The UserFields constants are also reachable
         * as ContactColumns.USER_ID and so on, and UserAddressDbHelper names its user table
         * columns that way.
         */
        public static final Uri CONTACT_URI = Uri.parse("content://" +
                "contacts.sunrisoft.com/contact");
        public static final String CONTENT_TYPE_DIR = "vnd.android.cursor." +
                "dir/contacts-contact";
        public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor." +
                "item/contacts-contact";

    }

    /**
     * 商品表
     */
    public static final class GoodsColumns implements BaseColumns, GoodsFields {
    }

    /**
     * 商品参数
     */
    public interface GoodsFields {
        /*
          商品id
         */
        String GOODS_ID = "goods_id";

        /*
          商品名
         */
        String NAME = "name";

        /*
          商品图片
         */
        String IMAGE = "image";

        /*
          商品价格
         */
        String PRICE = "price";

        /*
          商品型号
         */
        String MODEL = "model";

        /*
          商品提成
         */
        String COMMISSION = "commission";

        /*
          商品数量
         */
        String QUANTITY = "quantity";

        /*
          商品属性
         */
        String DYNAMIC_PROPERTY = "dynamic_property";

        /*
          商品编号
         */
        String PRONUM = "pronum";

        /*
          商品公司名
         */
        String COMPANY_NAME = "company_name";

        /*
          商品描述
         */
        String DESCRIPTION = "description";
    }

    /**
     * 用户默认信息列
     */
    public interface UserFields {
        //用户id字段
        String USER_ID = "user_id";
        //用户昵称字段
        String USER_NAME = "user_name";
        //用户qq列
        String QQ = "qq";
        //用户手机号
        String PHONE = "phone";
        //用户照片（地址）
        String PHOTO = "photo";
    }

    /**
     * 消息对象
     */
    public static final class MessageColumns implements BaseColumns, MessageFields {
    }

    /**
     * 消息对象字段
     */
    public interface MessageFields {
        /**
         * The string values, not the constant names, are the column names that reach SQL; for
         * example OBJECT_URL becomes the column objectUrl, so SQL built from these must use this
         * camelCase spelling.
         */
        String TITLE = "title";
        String CONTENT = "content";
        String TYPE = "type";
        String THUMB = "thumb";
        String OBJECT_URL = "objectUrl";
        String OBJECT_ID = "objectId";
        String EXTRA = "extra";
        String SENDER_ID = "senderId";
        String SENDER_NAME = "senderName";
        String SENDER_AVATAR = "senderAvatar";
        String SENDER_TIME = "senderTime";
        String READ = "read";
    }


    /**
     * Uses the same pattern as the other *Columns classes: _ID from BaseColumns and TIME, KEYWORD
     * and SEARCH_TYPE from SearchFields, all under one class name.
     */
    public static final class SearchHistoryColumns implements BaseColumns, SearchFields {
    }

    /**
     * 搜索历史字段
     */
    public interface SearchFields {
        //上次搜索时间
        String TIME = "time";
        //搜索的关键字
        String KEYWORD = "keyword";
        //搜索类型
        String SEARCH_TYPE = "search_type";
    }

    /**
     * 收货地址信息
     */
    public static final class ReceiverColumns implements BaseColumns, ReceiverFields {
    }

    /**
     * 收货地址字段
     */
    public interface ReceiverFields {
        //收货人名
        String RECEIVER_NAME = "receiverName";
        //省
        String PROVINCE = "province";
        //市
        String CITY = "city";
        //县
        String AREA = "area";
        //详细地址
        String ADDR_DETAIL = "addrDetail";
        //联系电话
        String PHONE = "phone";
        //是否默认收货地址
        String IS_DEFAULT = "isDefault";
    }

    /**
     * 商家详情表
     */
    public static final class CompanyColumns implements BaseColumns {
        //公司id
        static String COMPANY_NUM = "companyNum";
        //公司名
        static String COMPANY_NAME = "companyName";
        //是否选中
        static String P_SELECTED = "pSelected";
    }

    /**
     * 商家商品详情
     */
    public static final class SelectedCompanyColumns implements BaseColumns, GoodsFields {
        //公司编号
        static String COMPANY_NUM = "companyNum";
        //商品是否被选中
        static String IS_SELECTED = "isSelected";
    }

    /**
     * 新的商品列表
     */
    public static final class ProductColumns implements BaseColumns {
        /**
         * STATUS and TIME are public, while the other fields here are package-private, so code
         * outside com.ixnotia.mobile.database can name only these two. ProductDbHelper, in the
         * same package, uses all of them in its CREATE TABLE statement. onCreate runs only once
         * per file, so renaming any value needs a higher DATABASE_VERSION in ProductDbHelper; only
         * then does onUpgrade drop and rebuild the tables.
         */
        public static String STATUS = "status";
        public static String TIME = "time";
        static String TITLE = "title";
        static String DESC = "desc";
        static String CATEGORY = "category";
        static String DOMESTIC_FEE = "domestic_fee";
        static String SALE_PROPERTY = "sale_property";
        static String UNIT_PRICE = "unit_price";
        static String UNIT_HIGH_PRICE = "unit_high_price";
        static String WHOLESALE_COUNT = "wholesale_count";
        static String IS_WHOLESALE = "is_wholesale";
        static String IS_RESERVE = "is_reserve";
        static String RESERVE_TYPE = "reserve_type";
        static String RESERVE_PRICE = "reserve_price";
        static String RESERVE_DAYS = "reserve_days";
        static String UNIT_COMMISSION = "unit_commission";
        static String UNIT_HIGH_COMMISSION = "unit_high_commission";
        static String WHOLESALE_PRICE = "wholesale_price";
        static String WHOLESALE_HIGH_PRICE = "wholesale_high_price";
        static String CATEGORY_JSON = "category_json";

    }

    /**
     * 新的商品图片字段列
     */
    public static final class ProductImgColumns implements BaseColumns {
        /**
         * TIME has the same value as ProductColumns.TIME, which is why queryProductImages can sort
         * this table by ProductColumns.TIME.
         */
        static String PRODUCT_ID = "product_id";
        static String URL = "url";
        static String TIME = "time";
        static String TYPE = "type";
        /**
         * These are the values stored in the TYPE column. queryProductImages treats a row as the
         * main image only when TYPE equals MAIN_FLAG_TRUE, so any other stored number counts as
         * not main.
         */
        static final int MAIN_FLAG_FALSE = 0;
        static final int MAIN_FLAG_TRUE = 1;
    }

    /**
     * 消息提醒
     */
    public static final class RemindColumns implements BaseColumns {
        static String TITLE = "title";
        static String CONTENT = "content";
        static String TIME = "time";
        static String TYPE = "type";
        static String URL = "url";
        static String IMG_URL = "imgUrl";
        static String REMIND = "remind";
    }

    /**
     * 地址表
     */
    public static final class AddressColumns implements BaseColumns {
        /**
         * UserAddressDbHelper declares CODE and PARENT as TEXT columns and LEVEL as INTEGER, and
         * reads CODE and PARENT back with getLong.
         */
        public static String CODE = "code";
        public static String LEVEL = "level";
        public static String NAME = "name";
        public static String PARENT = "parent";
    }
}
