package com.ixnotia.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnotia.mobile.model.PushMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息表（列同 DbContract.RemindColumns）；remind 非 0 表示未读。
 */
public class PushMessageDao extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "push_message.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "remind";

    public PushMessageDao(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY autoincrement,"
                + "title TEXT,content TEXT,time TEXT,type INTEGER,url TEXT,imgUrl TEXT,remind INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized int getUnreadCount() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE remind <> ?",
                new String[]{"0"});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 没有该消息时返回 null
     */
    public synchronized PushMessage getMessage(long id) {
        List<PushMessage> list = query("_id = ?", new String[]{String.valueOf(id)}, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized PushMessage getLatestMessage() {
        List<PushMessage> list = query(null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 按时间倒序分页，pageIndex 从 1 开始
     */
    public synchronized List<PushMessage> getMessages(int pageIndex, int pageSize) {
        int offset = Math.max(0, pageIndex - 1) * pageSize;
        return query(null, null, offset + "," + pageSize);
    }

    public synchronized int updateRemind(int id, int remind) {
        ContentValues values = new ContentValues();
        values.put("remind", remind);
        return getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    private List<PushMessage> query(String selection, String[] selectionArgs, String limit) {
        List<PushMessage> result = new ArrayList<PushMessage>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, selectionArgs, null, null,
                "time DESC, _id DESC", limit);
        try {
            while (cursor.moveToNext()) {
                PushMessage message = new PushMessage();
                message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                message.setContent(cursor.getString(cursor.getColumnIndex("content")));
                message.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                message.setTime(cursor.getString(cursor.getColumnIndex("time")));
                message.setRemind(cursor.getInt(cursor.getColumnIndex("remind")));
                result.add(message);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
