/*
 * Maps Message entities to the MESSAGE table for greenDAO. createTable defines twelve columns, and
 * bindValues writes an entity's fields into a statement by 1-based position. The two readEntity
 * methods read them back by cursor offset in the same order. Enum fields are stored as ints, and
 * MessageContent is stored as a "type:payload" string that writeContent builds and readContent
 * parses. SQLite assigns the row id on insert, and it is copied back into the entity.
 */
package com.ixnotia.imlib.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixnotia.imlib.message.ImageMessage;
import com.ixnotia.imlib.message.RichContentMessage;
import com.ixnotia.imlib.message.TextMessage;
import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.MessageContent;

import java.nio.charset.Charset;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE".
*/
public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * One charset is used in both directions, so the bytes from encode() survive the trip through
     * a string.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
*/
    public static class Properties {
        /**
         * Each ordinal equals the column's place in createTable and its cursor offset in
         * readEntity, and is one less than its bind position in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MessageId = new Property(1, int.class, "messageId", false, "MESSAGE_ID");
        public final static Property ConversationType = new Property(2, int.class, "conversationType", false, "CONVERSATION_TYPE");
        public final static Property TargetId = new Property(3, String.class, "targetId", false, "TARGET_ID");
        public final static Property SenderUserId = new Property(4, String.class, "senderUserId", false, "SENDER_USER_ID");
        public final static Property MessageDirection = new Property(5, Integer.class, "messageDirection", false, "MESSAGE_DIRECTION");
        public final static Property SentStatus = new Property(6, Integer.class, "sentStatus", false, "SENT_STATUS");
        public final static Property ReceivedStatus = new Property(7, Integer.class, "receivedStatus", false, "RECEIVED_STATUS");
        public final static Property SentTime = new Property(8, long.class, "sentTime", false, "SENT_TIME");
        public final static Property ReceivedTime = new Property(9, long.class, "receivedTime", false, "RECEIVED_TIME");
        public final static Property Content = new Property(10, String.class, "content", false, "CONTENT");
        public final static Property Extra = new Property(11, String.class, "extra", false, "EXTRA");
    }


    public MessageDao(DaoConfig config) {
        super(config);
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Five columns are NOT NULL; bindValues binds messageId, conversationType, targetId,
        // sentTime and receivedTime on every call to match.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MESSAGE_ID\" INTEGER NOT NULL ," + // 1: messageId
                "\"CONVERSATION_TYPE\" INTEGER NOT NULL ," + // 2: conversationType
                "\"TARGET_ID\" TEXT NOT NULL ," + // 3: targetId
                "\"SENDER_USER_ID\" TEXT," + // 4: senderUserId
                "\"MESSAGE_DIRECTION\" INTEGER," + // 5: messageDirection
                "\"SENT_STATUS\" INTEGER," + // 6: sentStatus
                "\"RECEIVED_STATUS\" INTEGER," + // 7: receivedStatus
                "\"SENT_TIME\" INTEGER NOT NULL ," + // 8: sentTime
                "\"RECEIVED_TIME\" INTEGER NOT NULL ," + // 9: receivedTime
                "\"CONTENT\" TEXT," + // 10: content
                "\"EXTRA\" TEXT);"); // 11: extra
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    /**
     * Stored form of a message content: the class's simple name, ':' and the UTF-8 text of
     * encode(), e.g. "TextMessage:{"content":"hi"}". CONVERSATION.LATEST_MESSAGE uses the same form.
     */
    public static String writeContent(MessageContent content) {
        // Null content gives null, which is also what readContent returns for null.
        if (content == null) {
            return null;
        }
        // Only the simple class name is stored, so readContent must match that exact name; content
        // of any class it does not list reads back as null.
        return content.getClass().getSimpleName() + ":" + new String(content.encode(), UTF8);
    }

    /**
     * Rebuilds the content written by writeContent; an unknown type name gives null.
     */
    public static MessageContent readContent(String stored) {
        // A string with no colon cannot be split and yields null, the same as an unknown type.
        if (stored == null || stored.indexOf(':') < 0) {
            return null;
        }
        // Splitting at the first colon keeps any colons inside the payload: in
        // "TextMessage:{"a":"b"}" the type is "TextMessage" and the payload keeps its own colon.
        String type = stored.substring(0, stored.indexOf(':'));
        // The payload is turned back into UTF-8 bytes, which the content constructors take.
        byte[] data = stored.substring(stored.indexOf(':') + 1).getBytes(UTF8);
        if ("TextMessage".equals(type)) {
            return new TextMessage(data);
        } else if ("ImageMessage".equals(type)) {
            return new ImageMessage(data);
        } else if ("RichContentMessage".equals(type)) {
            return new RichContentMessage(data);
        }
        return null;
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // The statement is reused across entities, so clearing the bindings keeps a previous
        // entity's values out of the columns this one leaves null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // With no id, _id binds as NULL and SQLite assigns the next AUTOINCREMENT value.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMessageId());
        // Enums are stored with getValue(), and readEntity maps them back with setValue.
        stmt.bindLong(3, entity.getConversationType().getValue());
        stmt.bindString(4, entity.getTargetId());
 
        String senderUserId = entity.getSenderUserId();
        if (senderUserId != null) {
            stmt.bindString(5, senderUserId);
        }

        Message.MessageDirection messageDirection = entity.getMessageDirection();
        if (messageDirection != null) {
            stmt.bindLong(6, messageDirection.getValue());
        }
 
        Message.SentStatus sentStatus = entity.getSentStatus();
        if (sentStatus != null) {
            stmt.bindLong(7, sentStatus.getValue());
        }
 
        Message.ReceivedStatus receivedStatus = entity.getReceivedStatus();
        if (receivedStatus != null) {
            // ReceivedStatus is stored as its flag int and rebuilt from it with new
            // Message.ReceivedStatus(int).
            stmt.bindLong(8, receivedStatus.getFlag());
        }
        stmt.bindLong(9, entity.getSentTime());
        stmt.bindLong(10, entity.getReceivedTime());
 
        MessageContent content = entity.getContent();
        if (content != null) {
            stmt.bindString(11, writeContent(content));
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(12, extra);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor, so column 0 is read at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Message.obtain needs the targetId, type and content up front; readEntity then sets every
        // column, including these three again.
        Message entity = Message.obtain( //
            cursor.getString(offset + 3), // targetId
            Conversation.ConversationType.setValue(cursor.getInt(offset + 2)), // conversationType
            cursor.isNull(offset + 10) ? null : readContent(cursor.getString(offset + 10)) // content
        );
        readEntity(cursor, entity, offset);
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Fills an existing entity from the row; every column is read, so no field keeps an older
        // value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageId(cursor.getInt(offset + 1));
        entity.setConversationType(Conversation.ConversationType.setValue(cursor.getInt(offset + 2)));
        entity.setTargetId(cursor.getString(offset + 3));
        // Optional columns that are NULL read back as null, matching the fields that bindValues
        // left unbound.
        entity.setSenderUserId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMessageDirection(cursor.isNull(offset + 5) ? null : Message.MessageDirection.setValue(cursor.getInt(offset + 5)));
        entity.setSentStatus(cursor.isNull(offset + 6) ? null : Message.SentStatus.setValue(cursor.getInt(offset + 6)));
        entity.setReceivedStatus(cursor.isNull(offset + 7) ? null : new Message.ReceivedStatus(cursor.getInt(offset + 7)));
        entity.setSentTime(cursor.getLong(offset + 8));
        entity.setReceivedTime(cursor.getLong(offset + 9));
        entity.setContent(cursor.isNull(offset + 10) ? null : readContent(cursor.getString(offset + 10)));
        entity.setExtra(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // The new SQLite row id becomes the entity's id, so a later update targets that same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
