/*
 * Maps Conversation entities to and from rows of the CONVERSATION table for greenDAO's
 * AbstractDao. The Properties ordinals, the column order in createTable, the 1-based bind
 * positions in bindValues and the 0-based cursor offsets in both readEntity methods all describe
 * the same eighteen columns, so a change to one must be made to all of them. Enum-like fields are
 * stored as their integer values and booleans as 1 or 0. The latest message content is stored as a
 * string written by MessageDao.writeContent and parsed back by MessageDao.readContent. Rows are
 * keyed by the autoincrement _id, and a unique index keeps each conversation type and target id
 * pair to one row.
 */
package com.ixnotia.imlib.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixnotia.imlib.model.Conversation;
import com.ixnotia.imlib.model.Message;
import com.ixnotia.imlib.model.MessageContent;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CONVERSATION".
*/
public class ConversationDao extends AbstractDao<Conversation, Long> {

    /**
     * The SQL in createTable and dropTable quotes this table name, while the unique index
     * statement names it unquoted.
     */
    public static final String TABLENAME = "CONVERSATION";

    /**
     * Properties of entity Conversation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
*/
    public static class Properties {
        /**
         * Column 0 is the primary key, as the true flag marks. Its Long type lets a new entity
         * carry a null id, so that SQLite assigns the row id on insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The column is declared int, but the entity exposes a ConversationType object. bindValues
         * converts it with getValue, and readEntity converts it back with
         * ConversationType.setValue.
         */
        public final static Property ConversationType = new Property(1, int.class, "conversationType", false, "CONVERSATION_TYPE");
        public final static Property TargetId = new Property(2, String.class, "targetId", false, "TARGET_ID");
        public final static Property ConversationTitle = new Property(3, String.class, "conversationTitle", false, "CONVERSATION_TITLE");
        /**
         * The remaining columns use wrapper types because they are nullable. bindValues leaves a
         * null field unbound, and readEntity reads a NULL cell back as null.
         */
        public final static Property UnreadMessageCount = new Property(4, Integer.class, "unreadMessageCount", false, "UNREAD_MESSAGE_COUNT");
        /**
         * This Boolean is stored in an INTEGER column with default 0. bindValues writes 1 or 0,
         * and readEntity turns any nonzero value into true.
         */
        public final static Property IsTop = new Property(5, Boolean.class, "isTop", false, "IS_TOP");
        public final static Property ReceivedStatus = new Property(6, Integer.class, "receivedStatus", false, "RECEIVED_STATUS");
        public final static Property SentStatus = new Property(7, Integer.class, "sentStatus", false, "SENT_STATUS");
        public final static Property ReceivedTime = new Property(8, Long.class, "receivedTime", false, "RECEIVED_TIME");
        public final static Property SentTime = new Property(9, Long.class, "sentTime", false, "SENT_TIME");
        public final static Property ObjectName = new Property(10, String.class, "objectName", false, "OBJECT_NAME");
        public final static Property SenderUserId = new Property(11, String.class, "senderUserId", false, "SENDER_USER_ID");
        public final static Property SenderUserName = new Property(12, String.class, "senderUserName", false, "SENDER_USER_NAME");
        public final static Property LatestMessageId = new Property(13, Integer.class, "latestMessageId", false, "LATEST_MESSAGE_ID");
        public final static Property LatestMessage = new Property(14, String.class, "latestMessage", false, "LATEST_MESSAGE");
        public final static Property Draft = new Property(15, String.class, "draft", false, "DRAFT");
        public final static Property NotificationStatus = new Property(16, Integer.class, "notificationStatus", false, "NOTIFICATION_STATUS");
        /**
         * The property is typed Integer, but the entity side is a Boolean. It is written as 1 or 0
         * and read back as true for any nonzero value.
         */
        public final static Property IsDeleted = new Property(17, Integer.class, "isDeleted", false, "IS_DELETED");
    }


    /**
     * This constructor builds the DAO from a config alone, with no owning session.
     */
    public ConversationDao(DaoConfig config) {
        super(config);
    }

    /**
     * DaoSession calls this constructor with its own cloned config and passes itself, which ties
     * the DAO to that session's identity scope.
     */
    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index statements. With ifNotExists set,
        // calling this on a database that already has them does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Type, target id and title are NOT NULL, which matches bindValues binding them without a
        // null check. The unique index below makes a second insert with the same type and target
        // id fail.
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONVERSATION_TYPE\" INTEGER NOT NULL ," + // 1: conversationType
                "\"TARGET_ID\" TEXT NOT NULL ," + // 2: targetId
                "\"CONVERSATION_TITLE\" TEXT NOT NULL ," + // 3: conversationTitle
                "\"UNREAD_MESSAGE_COUNT\" INTEGER," + // 4: unreadMessageCount
                "\"IS_TOP\" INTEGER DEFAULT 0," + // 5: isTop
                "\"RECEIVED_STATUS\" INTEGER," + // 6: receivedStatus
                "\"SENT_STATUS\" INTEGER," + // 7: sentStatus
                "\"RECEIVED_TIME\" INTEGER," + // 8: receivedTime
                "\"SENT_TIME\" INTEGER," + // 9: sentTime
                "\"OBJECT_NAME\" TEXT," + // 10: objectName
                "\"SENDER_USER_ID\" TEXT," + // 11: senderUserId
                "\"SENDER_USER_NAME\" TEXT," + // 12: senderUserName
                "\"LATEST_MESSAGE_ID\" INTEGER," + // 13: latestMessageId
                "\"LATEST_MESSAGE\" TEXT," + // 14: latestMessage
                "\"DRAFT\" TEXT," + // 15: draft
                "\"NOTIFICATION_STATUS\" INTEGER," + // 16: notificationStatus
                "\"IS_DELETED\" INTEGER DEFAULT 0);"); // 17: isDeleted
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CONVERSATION_CONVERSATION_TYPE_TARGET_ID" +
                " ON CONVERSATION" +
                " (\"CONVERSATION_TYPE\",\"TARGET_ID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is false, the statement fails if the table is absent. SQLite drops the
        // table's unique index along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Conversation entity) {
        // greenDAO reuses statements, so the previous entity's bindings are cleared first.
        // Otherwise a null field here would keep the prior entity's value instead of being written
        // as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so it is NULL, and AUTOINCREMENT then picks the
        // key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each bind position is the Properties ordinal plus one. These three fields are bound
        // without null checks: a null type throws on getValue, and Android's bindString rejects a
        // null string.
        stmt.bindLong(2, entity.getConversationType().getValue());
        stmt.bindString(3, entity.getTargetId());
        stmt.bindString(4, entity.getConversationTitle());
 
        Integer unreadMessageCount = entity.getUnreadMessageCount();
        if (unreadMessageCount != null) {
            stmt.bindLong(5, unreadMessageCount);
        }
 
        Boolean isTop = entity.isTop();
        if (isTop != null) {
            // True is bound as 1 and false as 0, to suit the INTEGER column.
            stmt.bindLong(6, isTop ? 1L: 0L);
        }
 
        Message.ReceivedStatus receivedStatus = entity.getReceivedStatus();
        if (receivedStatus != null) {
            // Received status is stored through getFlag and sent status through getValue.
            // readEntity reverses these with the ReceivedStatus constructor and
            // SentStatus.setValue respectively.
            stmt.bindLong(7, receivedStatus.getFlag());
        }
 
        Message.SentStatus sentStatus = entity.getSentStatus();
        if (sentStatus != null) {
            stmt.bindLong(8, sentStatus.getValue());
        }
 
        Long receivedTime = entity.getReceivedTime();
        if (receivedTime != null) {
            stmt.bindLong(9, receivedTime);
        }
 
        Long sentTime = entity.getSentTime();
        if (sentTime != null) {
            stmt.bindLong(10, sentTime);
        }
 
        String objectName = entity.getObjectName();
        if (objectName != null) {
            stmt.bindString(11, objectName);
        }
 
        String senderUserId = entity.getSenderUserId();
        if (senderUserId != null) {
            stmt.bindString(12, senderUserId);
        }
 
        String senderUserName = entity.getSenderUserName();
        if (senderUserName != null) {
            stmt.bindString(13, senderUserName);
        }
 
        Integer latestMessageId = entity.getLatestMessageId();
        if (latestMessageId != null) {
            stmt.bindLong(14, latestMessageId);
        }
 
        MessageContent latestMessage = entity.getLatestMessage();
        if (latestMessage != null) {
            // The content object is serialized to text here. readEntity parses it back with
            // MessageDao.readContent, so the two MessageDao methods must stay in step.
            stmt.bindString(15, MessageDao.writeContent(latestMessage));
        }
 
        String draft = entity.getDraft();
        if (draft != null) {
            stmt.bindString(16, draft);
        }
 
        Conversation.ConversationNotificationStatus notificationStatus = entity.getNotificationStatus();
        if (notificationStatus != null) {
            stmt.bindLong(17, notificationStatus.getValue());
        }
 
        Boolean isDeleted = entity.isDeleted();
        if (isDeleted != null) {
            // Like isTop, this is bound as 1 for true and 0 for false.
            stmt.bindLong(18, isDeleted ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in column 0 relative to offset. The offset lets greenDAO read this entity
        // from a cursor that has other columns ahead of it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        // The three NOT NULL columns are passed to Conversation.obtain. Every other field is set
        // afterwards, and each NULL cell gives null.
        Conversation entity = Conversation.obtain( //
            Conversation.ConversationType.setValue(cursor.getInt(offset + 1)), // conversationType
            cursor.getString(offset + 2), // targetId
            cursor.getString(offset + 3) // conversationTitle
        );
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0)); // id
        entity.setUnreadMessageCount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4)); // unreadMessageCount
        // isTop is read with getShort and isDeleted with getInt, and in both cases any nonzero
        // value gives true.
        entity.setTop(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0); // isTop
        entity.setReceivedStatus(cursor.isNull(offset + 6) ? null : new Message.ReceivedStatus(cursor.getInt(offset + 6))); // receivedStatus
        entity.setSentStatus(cursor.isNull(offset + 7) ? null : Message.SentStatus.setValue(cursor.getInt(offset + 7))); // sentStatus
        entity.setReceivedTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8)); // receivedTime
        entity.setSentTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9)); // sentTime
        entity.setObjectName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10)); // objectName
        entity.setSenderUserId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11)); // senderUserId
        entity.setSenderUserName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12)); // senderUserName
        entity.setLatestMessageId(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13)); // latestMessageId
        entity.setLatestMessage(cursor.isNull(offset + 14) ? null : MessageDao.readContent(cursor.getString(offset + 14))); // latestMessage
        entity.setDraft(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15)); // draft
        entity.setNotificationStatus(cursor.isNull(offset + 16) ? null : Conversation.ConversationNotificationStatus.setValue(cursor.getInt(offset + 16))); // notificationStatus
        entity.setDeleted(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17) != 0); // isDeleted
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        // This refreshes an existing entity in place, using the same column mapping as the other
        // readEntity. The difference is that type, target id and title go through setters instead
        // of obtain.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversationType(Conversation.ConversationType.setValue(cursor.getInt(offset + 1)));
        entity.setTargetId(cursor.getString(offset + 2));
        entity.setConversationTitle(cursor.getString(offset + 3));
        entity.setUnreadMessageCount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTop(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setReceivedStatus(cursor.isNull(offset + 6) ? null : new Message.ReceivedStatus(cursor.getInt(offset + 6)));
        entity.setSentStatus(cursor.isNull(offset + 7) ? null : Message.SentStatus.setValue(cursor.getInt(offset + 7)));
        entity.setReceivedTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setSentTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setObjectName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSenderUserId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSenderUserName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLatestMessageId(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setLatestMessage(cursor.isNull(offset + 14) ? null : MessageDao.readContent(cursor.getString(offset + 14)));
        entity.setDraft(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setNotificationStatus(cursor.isNull(offset + 16) ? null : Conversation.ConversationNotificationStatus.setValue(cursor.getInt(offset + 16)));
        entity.setDeleted(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Conversation entity, long rowId) {
        // greenDAO calls this after an insert so the entity carries the row id SQLite assigned.
        // For example, a rowId of 8 from the insert is stored as id 8 and returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Conversation entity) {
        // A null entity yields null instead of throwing, and so does an entity whose id is still
        // null.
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
