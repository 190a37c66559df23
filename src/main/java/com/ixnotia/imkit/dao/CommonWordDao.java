/*
 * Maps CommonWord entities to rows of the COMMON_WORD table for greenDAO, which calls these
 * overrides when it inserts, loads or updates entities. The column order (0 id, 1 word, 2 use
 * count) is shared by four places: the Properties indexes, the CREATE TABLE text, the 1-based
 * statement bindings and the cursor offsets. Changing the order in one place means changing it in
 * all four. Cursor reads add the caller's offset, so an entity can start partway through a row of
 * a wider query.
 */
package com.ixnotia.imkit.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixnotia.imkit.model.CommonWord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class CommonWordDao extends AbstractDao<CommonWord, Long> {

    public static final String TABLENAME = "COMMON_WORD";

    /** Properties of entity CommonWord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0 is the primary key, stored in the _id column; each ordinal here must match the
         * offset used in readKey and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Word = new Property(1, String.class, "word", false, "WORD");
        public final static Property UseCount = new Property(2, Integer.class, "useCount", false, "USE_COUNT");
    };


    public CommonWordDao(DaoConfig config) {
        super(config);
    }
    
    public CommonWordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // WORD is UNIQUE and NOT NULL, so no two rows may hold the same phrase. USE_COUNT may be
        // NULL, and readEntity keeps it as null.
        db.execSQL("CREATE TABLE " + constraint + "\"COMMON_WORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"WORD\" TEXT NOT NULL UNIQUE ," + // 1: word
                "\"USE_COUNT\" INTEGER);"); // 2: useCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMON_WORD\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CommonWord entity) {
        // The statement is reused, so clearing is needed. A null id or use count is expressed by
        // leaving its slot unbound, which then binds as SQL NULL rather than keeping the previous
        // entity's value. A null id lets AUTOINCREMENT choose the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Android's bindString throws IllegalArgumentException on null, so every entity written
        // must carry a word, which matches the NOT NULL column.
        stmt.bindString(2, entity.getWord());
 
        Integer useCount = entity.getUseCount();
        if (useCount != null) {
            stmt.bindLong(3, useCount);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CommonWord readEntity(Cursor cursor, int offset) {
        // The constructor takes only the word and the use count, and the id is set afterwards. A
        // NULL USE_COUNT stays null rather than becoming 0.
        CommonWord entity = new CommonWord( //
            cursor.getString(offset + 1), // word
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // useCount
        );
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CommonWord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWord(cursor.getString(offset + 1));
        entity.setUseCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CommonWord entity, long rowId) {
        // Copies the SQLite row id into the entity so that a later update or delete of the same
        // object finds its row. The row id equals _id because _id is declared INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CommonWord entity) {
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
