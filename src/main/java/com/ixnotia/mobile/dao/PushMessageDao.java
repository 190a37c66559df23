/*
 * Reads and updates push messages in the push_message table of a per-account database whose name
 * is fixed when the dao is built. Every public method is synchronized on the instance. The reads
 * go through query, which sorts by _id descending so the newest come first, and maps each row to a
 * PushMessage whose remind is 1 for unread.
 */
package com.ixnotia.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixnotia.mobile.database.DatabaseHelper;
import com.ixnotia.mobile.model.PushMessage;
import com.ixnotia.mobile.oauth.LoginManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 推送消息：读 PushHelper 存下的消息（同一个按账号分开的库 "user" / "user_账号" 的 push_message 表）；
 * 未读（read 为 0）的 remind 为 1。
 */
public class PushMessageDao {

    private static final String TABLE = "push_message";

    /**
     * Bound to the account saved at construction; after an account change, a new dao is needed.
     */
    private final DatabaseHelper store;

    public PushMessageDao(Context context) {
        // the database PushHelper.showMessage writes
        String name = "user";
        // E.g. account "abc" gives database "user_abc"; an empty or null account gives "user".
        String user = LoginManager.loadSavedAccount();
        if (!TextUtils.isEmpty(user)) {
            name = name + "_" + user;
        }
        store = new DatabaseHelper(context, name);
    }

    public synchronized int getUnreadCount() {
        // Counts rows whose read column is 0.
        Cursor cursor = store.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE read = ?",
                new String[]{"0"});
        try {
            // The cursor is closed in finally, even when reading fails.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 没有该消息时返回 null
     */
    public synchronized PushMessage getMessage(long id) {
        // The id is bound as a string argument.
        List<PushMessage> list = query("_id = ?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized PushMessage getLatestMessage() {
        // Limit "1" with _id descending gives the row with the highest _id.
        List<PushMessage> list = query(null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 新的在前分页，pageIndex 从 1 开始
     */
    public synchronized List<PushMessage> getMessages(int pageIndex, int pageSize) {
        // E.g. pageIndex 3, pageSize 10 gives offset 20 and limit "20,10", rows 21-30; pageIndex 0
        // or below counts as 1.
        int offset = Math.max(0, pageIndex - 1) * pageSize;
        return query(null, null, offset + "," + pageSize);
    }

    public synchronized int updateRemind(int id, int remind) {
        ContentValues values = new ContentValues();
        // remind is stored inverted: remind 0 gives read 1, any other value read 0. Returns the
        // number of rows updated.
        values.put("read", remind == 0 ? 1 : 0);
        return store.getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    private List<PushMessage> query(String selection, String[] selectionArgs, String limit) {
        List<PushMessage> result = new ArrayList<PushMessage>();
        SQLiteDatabase db = store.getReadableDatabase();
        Cursor cursor = db.query(TABLE, null, selection, selectionArgs, null, null, "_id DESC", limit);
        // senderTime is read as epoch milliseconds and formatted in the device's time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            while (cursor.moveToNext()) {
                PushMessage message = new PushMessage();
                message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                message.setContent(cursor.getString(cursor.getColumnIndex("content")));
                message.setUrl(cursor.getString(cursor.getColumnIndex("objectUrl")));
                message.setTime(format.format(new Date(cursor.getLong(cursor.getColumnIndex("senderTime")))));
                // The same inversion as updateRemind: read 0 becomes remind 1.
                message.setRemind(cursor.getInt(cursor.getColumnIndex("read")) == 0 ? 1 : 0);
                result.add(message);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
