/*
 * Caches push messages, purchased items, search history and schedule company rows in a local
 * SQLite file through Android's open-helper, which calls onCreate or onUpgrade as the schema
 * version requires. Each public data method is synchronized, and all but queryScheduleGoods open a
 * handle with getReadableDatabase or getWritableDatabase and close it in a finally block. Being
 * synchronized keeps one call from closing the database while another call on the same helper is
 * still using it. Message writes go through saveMessage, which sends types 20 and 10 to
 * replace-style helpers and appends every other type; most message reads and counts go through
 * queryMessages. Purchased items are found by goods id together with model text, and search
 * history by type together with keyword.
 */
package com.ixnotia.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.database.DbContract.CompanyColumns;
import com.ixnotia.mobile.database.DbContract.SelectedCompanyColumns;
import com.ixnotia.mobile.model.MessageCenterModel;
import com.ixnotia.mobile.model.PurchasedItem;
import com.ixnotia.mobile.model.ScheduleDBModel;
import com.ixnotia.mobile.model.SearchHistory;
import com.ixnotia.mobile.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Performs some simple data caching functions.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE_SCHEDULE_COMPANY = "tab_schedule_company";// Purchase or wholesale company list
    private static final String TABLE_SCHEDULE_GOODS = "tab_schedule_goods";// Purchasing or wholesale information
    private static final String TABLE_PURCHASE = "tab_purchase";// Purchasing information
    private static final String TABLE_WHOLE_SALE = "tab_whole_sale";// Wholesale information
    private static final String TABLE_PURCHASED_ITEM = "purchasedItem"; // Purchasing table
    private static final String TABLE_SEARCH_HISTORY = "search_history"; // Search history
    private static final String TABLE_PUSH_MESSAGE = "push_message";//push message
    /**
     * Public type codes for purchase, wholesale and schedule; in this class only TYPE_PURCHASE
     * selects a branch, in queryScheduleGoods.
     */
    public static final int TYPE_PURCHASE = 1;// purchase
    public static final int TYPE_WHOLE_SALE = 2;// wholesale
    public static final int TYPE_SCHEDULE = 3;// schedule

    /**
     * Raising this number makes Android call onUpgrade on existing installs, which drops and
     * recreates every table listed there, so all cached rows are lost on a version change.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * name is the database file name, passed straight to SQLiteOpenHelper; the cursor factory is
     * null, so default cursors are used.
     */
    public DatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }


    /**
     * Runs when the database file is first created, and again from onUpgrade after the drops; IF
     * NOT EXISTS keeps a repeat run from failing on a table that is still there.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Push message table
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_PUSH_MESSAGE + " (_id INTEGER PRIMARY KEY autoincrement,title TEXT,content TEXT,type INTEGER,thumb TEXT,objectUrl TEXT,objectId TEXT,extra TEXT,senderId TEXT,senderName TEXT,senderAvatar TEXT,senderTime INTEGER,read Integer NOT NULL default '0');";
        // read starts at 0 on insert and markMessagesRead sets it to 1; senderTime holds epoch
        // milliseconds written by the save paths, not text.
        db.execSQL(sql);
        // Purchase form
        String sqlPurchase = "CREATE TABLE IF NOT EXISTS " + TABLE_PURCHASED_ITEM + " (goods_id INTEGER ,name TEXT,price REAL,image TEXT,model TEXT,commission TEXT,quantity INTEGER,dynamic_property TEXT,pronum INTEGER,company_name TEXT,description TEXT);";
        // This table has no primary key, so savePurchasedItem and the delete and quantity methods
        // find a row by goods_id and model together.
        db.execSQL(sqlPurchase);
        // Search history
        String sqlSearchHistory = "CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH_HISTORY + " (_id INTEGER PRIMARY KEY autoincrement,search_type INTEGER NOT NULL,keyword TEXT,time TEXT);";
        db.execSQL(sqlSearchHistory);
        // Purchase or wholesale company list
        String sqlCompanyId = "CREATE TABLE IF NOT EXISTS " + TABLE_SCHEDULE_COMPANY + "(_id INTEGER PRIMARY KEY autoincrement," +
                CompanyColumns.P_SELECTED + " Integer NOT NULL," + CompanyColumns.COMPANY_NAME + " TEXT," + CompanyColumns.COMPANY_NUM + " INTEGER);";
        db.execSQL(sqlCompanyId);
        // Purchase or wholesale information
        String sqlGoods = "CREATE TABLE IF NOT EXISTS " + TABLE_SCHEDULE_GOODS + " (goods_id INTEGER ," + SelectedCompanyColumns.IS_SELECTED + " Integer NOT NULL" +
                ",name TEXT,price REAL,image TEXT,model TEXT,commission TEXT,quantity INTEGER,dynamic_property TEXT,pronum INTEGER,company_name TEXT," +
                SelectedCompanyColumns.COMPANY_NUM + " INTEGER,description TEXT);";
        // Schedule goods rows reuse the purchased-item columns, plus a selection flag and a
        // company number taken from SelectedCompanyColumns.
        db.execSQL(sqlGoods);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop all cached tables and create them again
        String sqlTable1 = "DROP TABLE IF EXISTS " + TABLE_PURCHASED_ITEM + ";";
        // No table here references another, so the order of the drops does not matter; onCreate
        // then rebuilds all five.
        db.execSQL(sqlTable1);
        String sqlTable2 = "DROP TABLE IF EXISTS " + TABLE_SEARCH_HISTORY + ";";
        db.execSQL(sqlTable2);
        String sqlTable3 = "DROP TABLE IF EXISTS " + TABLE_SCHEDULE_COMPANY + ";";
        db.execSQL(sqlTable3);
        String sqlTable4 = "DROP TABLE IF EXISTS " + TABLE_SCHEDULE_GOODS + ";";
        db.execSQL(sqlTable4);
        String sqlTable5 = "DROP TABLE IF EXISTS " + TABLE_PUSH_MESSAGE + ";";
        db.execSQL(sqlTable5);
        // Rebuilding through onCreate keeps one schema definition for fresh installs and upgrades
        // alike.
        onCreate(db);
    }

    /**
     * Lists the messages of the message center, leaving out messages of type 9.
     */
    public synchronized List<MessageCenterModel> listMessages(int page) {
        List<MessageCenterModel> msgs = new ArrayList<MessageCenterModel>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            // The where clause "0 = 0" matches every row, and the limit string means offset page
            // and row count page + 20, so page 0 gives up to 20 rows and page 20 skips 20 and
            // gives up to 40.
            Cursor cursor = db.query(TABLE_PUSH_MESSAGE, null, "0 = 0 ", null, null, null,
                    "_id desc", page + "," + (page + 20));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MessageCenterModel model = new MessageCenterModel();
                    model.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    model.title = cursor.getString(cursor.getColumnIndex("title"));
                    model.content = cursor.getString(cursor.getColumnIndex("content"));
                    model.type = cursor.getInt(cursor.getColumnIndex("type"));
                    model.thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                    model.objectUrl = cursor.getString(cursor.getColumnIndex("objectUrl"));
                    model.objectId = cursor.getString(cursor.getColumnIndex("objectId"));
                    model.extra = cursor.getString(cursor.getColumnIndex("extra"));
                    model.senderId = cursor.getString(cursor.getColumnIndex("senderId"));
                    model.senderName = cursor.getString(cursor.getColumnIndex("senderName"));
                    model.senderAvatar = cursor.getString(cursor.getColumnIndex("senderAvatar"));
                    model.senderTime = cursor.getString(cursor.getColumnIndex("senderTime"));
                    // Type 9 rows are dropped after the limit has been applied, so a page can hold
                    // fewer entries than the limit asked for.
                    if(model.type != 9)
                    msgs.add(model);
                }
                cursor.close();
            }
        } finally {
            // The database is closed in finally, so the handle is released even if reading a
            // column throws.
            db.close();
        }
        return msgs;
    }

    /**
     * Returns the newest message of type 10.
     */
    public synchronized MessageCenterModel getLatestSystemMessage() {
        MessageCenterModel model = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            // Newest is decided by _id, that is by insert order, not by senderTime; the limit of 1
            // means the loop body runs at most once.
            Cursor cursor = db.query(TABLE_PUSH_MESSAGE, null, "type = 10", null, null, null,
                    "_id desc", "  1");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    model = new MessageCenterModel();
                    model.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    model.title = cursor.getString(cursor.getColumnIndex("title"));
                    model.content = cursor.getString(cursor.getColumnIndex("content"));
                    model.type = cursor.getInt(cursor.getColumnIndex("type"));
                    model.thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                    model.objectUrl = cursor.getString(cursor.getColumnIndex("objectUrl"));
                    model.objectId = cursor.getString(cursor.getColumnIndex("objectId"));
                    model.extra = cursor.getString(cursor.getColumnIndex("extra"));
                    model.senderId = cursor.getString(cursor.getColumnIndex("senderId"));
                    model.senderName = cursor.getString(cursor.getColumnIndex("senderName"));
                    model.senderAvatar = cursor.getString(cursor.getColumnIndex("senderAvatar"));
                    model.senderTime = cursor.getString(cursor.getColumnIndex("senderTime"));
                }
                cursor.close();
            }
        } finally {
            db.close();
        }
        // null when no type 10 row is stored.
        return model;
    }

    /**
     * Messages of type 20 and 10 replace the stored messages of the same type,
     * all other messages are appended.
     */
    public synchronized long saveMessage(MessageCenterModel msg) {
        // Types 20 and 10 keep a single stored row each: the helper deletes every row of that type
        // before inserting the new one.
        if (msg.type == 20) {
            return replaceType20Message(msg);
        } else if (msg.type == 10) {
            return replaceType10Message(msg);
        } else {
            SQLiteDatabase db = getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put("title", msg.title);
                values.put("content", msg.content);
                values.put("type", msg.type);
                values.put("thumb", msg.thumb);
                values.put("objectUrl", msg.objectUrl);
                values.put("objectId", msg.objectId);
                values.put("extra", msg.extra);
                values.put("senderId", msg.senderId);
                values.put("senderName", msg.senderName);
                values.put("senderAvatar", msg.senderAvatar);
                // A non-empty senderTime that matches a yyyy-MM-dd HH:mm:ss shape with a year
                // starting in 20 is parsed to milliseconds; an empty or null value, or any other
                // format, stores the current time instead, so the column always receives a number.
                values.put("senderTime", !TextUtils.isEmpty(msg.senderTime) ? (Pattern.matches("20[0-9]{2}-[0-1][0-9]-[0-3][0-9] [0-2][0-9]:[0-6][0-9]:[0-6][0-9]", msg.senderTime) ? DateUtils.parseCalendar(msg.senderTime).getTimeInMillis() : System.currentTimeMillis()) : System.currentTimeMillis());
                // New messages start unread, so they count in countUnreadMessages until
                // markMessagesRead runs for their type.
                values.put("read", 0);

                // insert returns the new _id, or -1 if SQLite rejects the row; any exception is
                // printed and also ends in -1 below.
                return db.insert(TABLE_PUSH_MESSAGE, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        // Reached only when the append path threw, because both replace helpers return their own
        // value.
        return -1;
    }

    /**
     * Builds one where clause and optional paging for the other message readers. hasRead true
     * restricts the result to rows whose read is 0, and a type above 0 adds a type filter. For
     * example type 5, hasRead true and page -1 give "read = 0 and (type = 5)" with no order and no
     * limit. Returns null if an exception occurs before the list is created.
     */
    public synchronized ArrayList<MessageCenterModel> queryMessages(int type, boolean hasRead, int page) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<MessageCenterModel> msgs = null;

        try {
            StringBuilder builder = new StringBuilder();
            if (hasRead) {
                builder.append("read = 0");
            } else {
                builder.append("1=1");
            }
            // A type of 0 or below leaves every type in the result.
            if (type > 0) {
                builder.append(" and (");
                builder.append("type = " + type + ")");
            }
            String orderBy = null;
            String limit = null;
            // A negative page, which every caller in this class passes, turns off ordering and
            // limit and returns all matching rows; page 0 or above uses the same offset page,
            // count page + 20 scheme as listMessages.
            if (page >= 0) {
                orderBy = "_id desc";
                limit = page + "," + (page + 20);
            }
            Cursor cursor = db.query(TABLE_PUSH_MESSAGE, null, builder.length() > 0 ? builder.toString() : null, null, null, null, orderBy, limit);
            if (cursor != null) {
                msgs = new ArrayList<MessageCenterModel>();
                while (cursor.moveToNext()) {
                    MessageCenterModel model = new MessageCenterModel();
                    model.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    model.title = cursor.getString(cursor.getColumnIndex("title"));
                    model.content = cursor.getString(cursor.getColumnIndex("content"));
                    model.type = cursor.getInt(cursor.getColumnIndex("type"));
                    model.thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                    model.objectUrl = cursor.getString(cursor.getColumnIndex("objectUrl"));
                    model.objectId = cursor.getString(cursor.getColumnIndex("objectId"));
                    model.extra = cursor.getString(cursor.getColumnIndex("extra"));
                    model.senderId = cursor.getString(cursor.getColumnIndex("senderId"));
                    model.senderName = cursor.getString(cursor.getColumnIndex("senderName"));
                    model.senderAvatar = cursor.getString(cursor.getColumnIndex("senderAvatar"));
                    model.senderTime = cursor.getString(cursor.getColumnIndex("senderTime"));
                    msgs.add(model);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return msgs;
    }

    public synchronized ArrayList<MessageCenterModel> listUnreadMessages(int type) {
        // hasRead true filters to rows still marked 0 in read, and page -1 returns all of them.
        return queryMessages(type, true, -1);
    }

    /**
     * Lists all messages of the type.
     */
    public synchronized ArrayList<MessageCenterModel> listMessagesByType(int type) {
        return queryMessages(type, false, -1);
    }

    /**
     * Returns the last message of the type in the list, or null if there is none.
     */
    public synchronized MessageCenterModel getLastMessageByType(int type) {
        // No order is requested here, so the last element is simply the last row in SQLite's
        // default scan order for this table.
        ArrayList<MessageCenterModel> listModel = queryMessages(type, false, -1);

        return listModel == null || listModel.size() <= 0 ? null : listModel.get(listModel.size() - 1);
    }

    public synchronized int countUnreadMessages(int type) {
        // Loads the full unread rows only to take the list size; a null list from queryMessages
        // counts as 0.
        ArrayList<MessageCenterModel> models = listUnreadMessages(type);
        return models != null ? models.size() : 0;
    }

    public synchronized int countMessagesByType(int type) {
        // Counts by loading every row of the type; a type of 0 or below counts the whole table.
        ArrayList<MessageCenterModel> models = listMessagesByType(type);
        return models != null ? models.size() : 0;
    }

    public synchronized void markMessagesRead(int type) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            StringBuilder builder = new StringBuilder();
            // Only rows still unread are touched; a type of 0 or below marks every unread message
            // read.
            builder.append("read = 0");
            if (type > 0) {
                builder.append(" and (");
                builder.append("type = " + type + ")");
            }

            ContentValues values = new ContentValues();
            values.put("read", 1);
            db.update(TABLE_PUSH_MESSAGE, values, builder != null ? builder.toString() : null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public synchronized long deleteMessagesByType(int type) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            StringBuilder builder = new StringBuilder();
            // With type 0 or below the clause stays empty and null is passed, which makes delete
            // remove every message row.
            if (type > 0) {
                builder.append("type = " + type);
            }
            // Returns the number of deleted rows, or -1 below if an exception was printed.
            return db.delete(TABLE_PUSH_MESSAGE, builder.length() > 0 ? builder.toString() : null, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return -1;
    }

    public synchronized long deleteMessage(MessageCenterModel message) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The int id is concatenated into the clause, so no quoting is involved; returns the
            // number of rows removed, 0 if the id is gone.
            return db.delete(TABLE_PUSH_MESSAGE, "_id = " + message.id, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return -1;
    }

    /**
     * Called from saveMessage for type 20; the type check repeats the caller's, so any other type
     * returns -1 without touching the table.
     */
    private long replaceType20Message(MessageCenterModel msg) {
        if (msg.type == 20) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                // Removing all stored type 20 rows first leaves exactly one type 20 message once
                // the insert succeeds.
                int delcount = db.delete(TABLE_PUSH_MESSAGE, "type = 20", null);
                if (delcount == 1) {
                }
                ContentValues values = new ContentValues();
                values.put("title", msg.title);
                values.put("content", msg.content);
                values.put("type", msg.type);
                values.put("thumb", msg.thumb);
                values.put("objectUrl", msg.objectUrl);
                values.put("objectId", msg.objectId);
                values.put("extra", msg.extra);
                values.put("senderId", msg.senderId);
                values.put("senderName", msg.senderName);
                values.put("senderAvatar", msg.senderAvatar);
                // Here a non-empty senderTime goes to DateUtils.parseCalendar without the pattern
                // check; if that call throws, the catch below prints it and the method returns -1.
                // read is not put, so the column default of 0 marks the row unread.
                values.put("senderTime", !TextUtils.isEmpty(msg.senderTime) ? DateUtils.parseCalendar(msg.senderTime).getTimeInMillis() : System.currentTimeMillis());

                return db.insert(TABLE_PUSH_MESSAGE, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        return -1;
    }

    /**
     * Same flow as replaceType20Message but for type 10, with the same pattern check on senderTime
     * that the append path in saveMessage uses.
     */
    private long replaceType10Message(MessageCenterModel msg) {
        if (msg.type == 10) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                // Removing all stored type 10 rows first is what lets getLatestSystemMessage find
                // a single current row.
                int delcount = db.delete(TABLE_PUSH_MESSAGE, "type = 10", null);
                if (delcount == 1) {
                }
                ContentValues values = new ContentValues();
                values.put("title", msg.title);
                values.put("content", msg.content);
                values.put("type", msg.type);
                values.put("thumb", msg.thumb);
                values.put("objectUrl", msg.objectUrl);
                values.put("objectId", msg.objectId);
                values.put("extra", msg.extra);
                values.put("senderId", msg.senderId);
                values.put("senderName", msg.senderName);
                values.put("senderAvatar", msg.senderAvatar);
                values.put("senderTime", !TextUtils.isEmpty(msg.senderTime) ? (Pattern.matches("20[0-9]{2}-[0-1][0-9]-[0-3][0-9] [0-2][0-9]:[0-6][0-9]:[0-6][0-9]", msg.senderTime) ? DateUtils.parseCalendar(msg.senderTime).getTimeInMillis() : System.currentTimeMillis()) : System.currentTimeMillis());

                return db.insert(TABLE_PUSH_MESSAGE, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        return -1;
    }

    /**
     * Returns the message with the newest sender time
     */
    public synchronized MessageCenterModel getNewestMessage() {
        SQLiteDatabase db = getReadableDatabase();
        MessageCenterModel newestMessage = null;
        try {
            // Ordering by senderTime compares the stored millisecond values as numbers, so the
            // latest time wins regardless of insert order; the limit of 1 keeps only that row.
            Cursor cursor = db.query(TABLE_PUSH_MESSAGE, null, null, null, null, null, "senderTime desc", "1");
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    MessageCenterModel model = new MessageCenterModel();
                    model.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    model.title = cursor.getString(cursor.getColumnIndex("title"));
                    model.content = cursor.getString(cursor.getColumnIndex("content"));
                    model.type = cursor.getInt(cursor.getColumnIndex("type"));
                    model.thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                    model.objectUrl = cursor.getString(cursor.getColumnIndex("objectUrl"));
                    model.objectId = cursor.getString(cursor.getColumnIndex("objectId"));
                    model.extra = cursor.getString(cursor.getColumnIndex("extra"));
                    model.senderId = cursor.getString(cursor.getColumnIndex("senderId"));
                    model.senderName = cursor.getString(cursor.getColumnIndex("senderName"));
                    model.senderAvatar = cursor.getString(cursor.getColumnIndex("senderAvatar"));
                    // getString returns the stored INTEGER milliseconds as decimal text, so the
                    // model's senderTime holds digits rather than the formatted time that was
                    // saved.
                    model.senderTime = cursor.getString(cursor.getColumnIndex("senderTime"));
                    newestMessage = model;
                }
                cursor.close();
            }
        } finally {
            db.close();
        }
        return newestMessage;
    }

    /**
     * Total number of messages
     */
    public synchronized int countMessages() {
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        // Counting fetches every row and uses getCount; the query runs before the try, so a
        // failure there reaches the caller instead of being printed.
        Cursor cursor = db.query(TABLE_PUSH_MESSAGE, null, "1 = 1", null, null, null, null);
        try {
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return count;
    }

    /**
     * Query a message by id
     */
    public synchronized MessageCenterModel getMessageById(long id) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            // The id is bound as a string argument; because _id is an INTEGER primary key, SQLite
            // compares it as a number.
            Cursor cursor = db.query(TABLE_PUSH_MESSAGE, null, "_id = ? ",
                    new String[]{String.valueOf(id)}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    MessageCenterModel model = new MessageCenterModel();
                    model.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    model.title = cursor.getString(cursor.getColumnIndex("title"));
                    model.content = cursor.getString(cursor.getColumnIndex("content"));
                    model.type = cursor.getInt(cursor.getColumnIndex("type"));
                    model.thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                    model.objectUrl = cursor.getString(cursor.getColumnIndex("objectUrl"));
                    model.objectId = cursor.getString(cursor.getColumnIndex("objectId"));
                    model.extra = cursor.getString(cursor.getColumnIndex("extra"));
                    model.senderId = cursor.getString(cursor.getColumnIndex("senderId"));
                    model.senderName = cursor.getString(cursor.getColumnIndex("senderName"));
                    model.senderAvatar = cursor.getString(cursor.getColumnIndex("senderAvatar"));
                    model.senderTime = cursor.getString(cursor.getColumnIndex("senderTime"));
                    // _id is the primary key, so at most one row matches; the null returned at the
                    // end means no row has that id.
                    return model;
                }
                cursor.close();
            }
        } finally {
            db.close();
        }
        return null;
    }


    /**
     * Delete a record
     */
    public synchronized int deleteMessageById(int id) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Returns the number of deleted rows, 0 when the id is not present.
            return db.delete(TABLE_PUSH_MESSAGE, "_id = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    /**
     * Delete all records
     */
    public synchronized int deleteAllMessages() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // "1 = 1" matches every row; the return value is how many rows were removed.
            return db.delete(TABLE_PUSH_MESSAGE, "1 = 1", null);
        } finally {
            db.close();
        }
    }

    /**
     * Reads the selection state of the stored schedule companies
     */
    public synchronized List<ScheduleDBModel> listScheduleCompanies() {
        List<ScheduleDBModel> companies = new ArrayList<ScheduleDBModel>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_SCHEDULE_COMPANY, null, null, null, null, null, null);
            ScheduleDBModel model;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    model = new ScheduleDBModel();
                    // One model per stored row, in table order, with only P_SELECTED copied in; an
                    // empty table gives an empty list.
                    model.setIsPSelected(cursor.getInt(cursor.getColumnIndex(CompanyColumns.P_SELECTED)));
                    companies.add(model);
                }
            }
        } finally {
            cursor.close();
            db.close();
        }
        return companies;
    }

    /**
     * @param type(   1 purchase  2 wholesale)
     */
    public synchronized List<ScheduleDBModel.ScheduleGoods> queryScheduleGoods(SQLiteDatabase db, int companyId, int type) {
        List<ScheduleDBModel.ScheduleGoods> scheduleGoodsList = new ArrayList<ScheduleDBModel.ScheduleGoods>();
        switch (type) {
            case TYPE_PURCHASE:
                Cursor cursor = db.query(TABLE_PURCHASE, null, SelectedCompanyColumns.COMPANY_NUM + " = ?",
                        new String[]{String.valueOf(companyId)}, null, null, null);
                if (cursor != null) {
                    // The rows are walked through but not read
                    while (cursor.moveToNext()) {
                    }
                    cursor.close();
                }
                break;
        }
        return scheduleGoodsList;
    }

    /**
     * Query all purchased data items
     */
    public synchronized List<PurchasedItem> listPurchasedItems() {
        List<PurchasedItem> models = new ArrayList<PurchasedItem>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_PURCHASED_ITEM, null, null, null, null, null, null);
            PurchasedItem model = null;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    model = new PurchasedItem();
                    // Rows are mapped in table order; the description and commission columns are
                    // not read into the model.
                    model.setId(cursor.getInt(cursor.getColumnIndex("goods_id")));
                    // image holds the JSON array written by savePurchasedItem. A NULL column
                    // leaves the model's photo list as it is; a non-null value first clears the
                    // list and then fills it from the parsed array, and an empty string leaves it
                    // empty.
                    if (cursor.getString(cursor.getColumnIndex("image")) != null) {
                        model.getPhotoes().clear();
                        String jsonString = cursor.getString(cursor.getColumnIndex("image"));
                        if (!TextUtils.isEmpty(jsonString)) {
                            List<String> imgsList = JSON.parseArray(jsonString, String.class);
                            if (imgsList != null) {
                                model.getPhotoes().addAll(imgsList);
                            }
                        }
                    }

                    model.setName(cursor.getString(cursor.getColumnIndex("name")));
                    model.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
                    model.setModel(cursor.getString(cursor.getColumnIndex("model")));
                    model.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
                    model.setDynamicPrice(cursor.getString(cursor.getColumnIndex("dynamic_property")));
                    model.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
                    model.setProNum(cursor.getInt(cursor.getColumnIndex("pronum")));
                    models.add(model);
                }
            }
        } finally {
            cursor.close();
            db.close();
        }
        return models;
    }

    /**
     * Added a purchase data item
     */
    public synchronized long savePurchasedItem(PurchasedItem purchasedItem, int quantity) {

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            // goods_id and model together identify an item, so the same goods with a different
            // model is stored as a separate row.
            values.put("goods_id", purchasedItem.getId());
            values.put("price", purchasedItem.getPrice());
            values.put("model", purchasedItem.getModel());
            // Photos are stored as one JSON array string, which listPurchasedItems parses back
            // with JSON.parseArray.
            values.put("image", JSON.toJSONString(purchasedItem.getPhotoes()));
            values.put("model", purchasedItem.getModel());
            values.put("quantity", quantity);
            values.put("name", purchasedItem.getName());
            values.put("dynamic_property", purchasedItem.getDynamicPrice());
            values.put("company_name", purchasedItem.getCompanyName());
            values.put("pronum", purchasedItem.getProNum());
            String selection = "goods_id = ? and model = ? ";
            // A null model is sent as the empty string, because selection arguments are bound as
            // text.
            String[] selectionArgs = {String.valueOf(purchasedItem.getId()), purchasedItem.getModel() == null ? "" : purchasedItem.getModel()};
            cursor = db.query(TABLE_PURCHASED_ITEM, null, selection, selectionArgs, null, null, null);
            // A null model, or no stored row for this id and model, goes straight to insert, so
            // each save of a null-model item adds another row.
            if (purchasedItem.getModel() == null || purchasedItem.getModel().trim() == "" || cursor.getCount() <= 0) {
                return db.insert(TABLE_PURCHASED_ITEM, null, values);
            } else {
                while (cursor.moveToNext()) {
                    String model = cursor.getString(cursor.getColumnIndex("model"));
                    // Example: a stored row with quantity 2 and a call with quantity 3 writes 5.
                    // The update also rewrites the other columns with this item's current values,
                    // on every row matching the id and model.
                    if (purchasedItem.getModel().equals(model)) {
                        //If the item exists in the list, then this item is modified.
                        int num = cursor.getInt(cursor.getColumnIndex("quantity"));
                        values.put("quantity", quantity + num);
                        // Returns the number of rows updated, not a row id as the insert paths do.
                        return db.update(TABLE_PURCHASED_ITEM, values, selection, selectionArgs);
                    }
                }
            }
            //If the item does not exist in the list, then this item is added to the table.
            return db.insert(TABLE_PURCHASED_ITEM, null, values);
        } finally {
            cursor.close();
            db.close();
        }
    }

    /**
     * Delete purchased objects
     */
    public synchronized int deletePurchasedItem(int id, String model) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The row must match both the id and the exact model text.
            return db.delete(TABLE_PURCHASED_ITEM, "goods_id = ?  and model = ? ", new String[]{String.valueOf(id), model});
        } finally {
            db.close();
        }
    }

    /**
     * Sums the quantities of all purchased data items
     */
    public synchronized int getPurchasedQuantityTotal() {
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        Cursor cursor = db.query(TABLE_PURCHASED_ITEM, null, null, null, null, null, null);
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Adds up quantity across all rows, so rows of quantity 2 and 3 give 5; an
                    // empty table gives 0.
                    count += cursor.getInt(cursor.getColumnIndex("quantity"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }
        return count;
    }


    /**
     * Returns the stored quantity of the purchased data item
     */
    public synchronized int getPurchasedQuantity(PurchasedItem purchasedItem) {
        SQLiteDatabase db = getReadableDatabase();
        int count = 0;
        Cursor cursor = null;
        try {
            // Uses the same null-to-empty model mapping as savePurchasedItem, so a row stored with
            // an empty model matches, while one stored with a NULL model does not.
            cursor = db.query(TABLE_PURCHASED_ITEM, null, "goods_id = ?  and model = ? ", new String[]{String.valueOf(purchasedItem.getId()), purchasedItem.getModel() == null ? "" : purchasedItem.getModel()}, null, null, null);
            if (cursor == null)
                return count;
            if (cursor.moveToNext()) {
                // Takes the first matching row only; the count stays 0 when none matches.
                count = cursor.getInt(cursor.getColumnIndex("quantity"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return count;
    }


    /**
     * Selection and arguments come from the caller and are passed to SQLite as given, with null
     * meaning every row; results are newest time first and capped at 100 rows.
     */
    public synchronized List<SearchHistory> listSearchHistory(String selection, String[] selectionArgs) {
        List<SearchHistory> ss = new ArrayList<SearchHistory>();
        SQLiteDatabase db = getReadableDatabase();

        try {
            // time is text in yyyy-MM-dd HH:mm:ss form, whose fixed width makes text order match
            // time order; rows whose time is NULL sort after all dated rows in descending order.
            Cursor cursor = db.query(TABLE_SEARCH_HISTORY, null, selection, selectionArgs, null,
                    null, "time desc", "100");
            if (cursor != null) {

                while (cursor.moveToNext()) {
                    SearchHistory model = new SearchHistory();
                    model.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    model.setSearch_type(cursor.getInt(cursor.getColumnIndex("search_type")));
                    model.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
                    ss.add(model);
                }
                cursor.close();
            }
        } finally {
            db.close();
        }
        return ss;
    }

    public synchronized long saveSearchHistory(int type, String keyword) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();

            // One entry per pair of type and keyword: a repeat save updates the existing row
            // instead of adding another.
            String whereClause = "search_type = ? and keyword = ? ";
            // type is bound as text; SQLite converts it to a number when comparing it with the
            // INTEGER search_type column.
            String[] whereArgs = {type + "", keyword};
            cursor = db.query(TABLE_SEARCH_HISTORY, null, whereClause, whereArgs, null, null, null);
            if (cursor.getCount() > 0) {
                // Only a repeat save writes time, so after a first save the row's time stays NULL
                // until the keyword is saved again.
                values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
                db.update(TABLE_SEARCH_HISTORY, values, whereClause, whereArgs);
                cursor.moveToFirst();
                // Returns the existing row's _id, keeping the id stable across repeats; new rows
                // return the insert id, and -1 means an exception was printed.
                return cursor.getLong(cursor.getColumnIndex("_id"));
            } else {
                values.put("search_type", type);
                values.put("keyword", keyword);
                return db.insert(TABLE_SEARCH_HISTORY, null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return -1;
    }

    public synchronized int deleteSearchHistoryByType(int type) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Returns the number of history rows removed for that type, 0 when there were none.
            return db.delete(TABLE_SEARCH_HISTORY, "search_type = ?", new String[]{String.valueOf(type)});
        } finally {
            db.close();
        }
    }

}
