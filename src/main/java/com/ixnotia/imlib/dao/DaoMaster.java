/*
 * Sets up the schema for the user, conversation and message tables and hands out DaoSessions over
 * one SQLiteDatabase. createAllTables and dropAllTables call each of the three DAOs' static table
 * methods. The OpenHelper subclasses run those methods from SQLiteOpenHelper's onCreate and
 * onUpgrade, and createOpenHelper always returns the production helper. The constructor registers
 * the same three DAO classes, and every new session clones their configs.
 */
package com.ixnotia.imlib.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * greenDAO 基本对象主要负责创建数据库schema和管理DAO类的会话
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This value is passed both to SQLiteOpenHelper and to AbstractDaoMaster. Raising it makes
     * SQLiteOpenHelper run onUpgrade on any database created with a lower number.
     */
    public static final int SCHEMA_VERSION = 1005;

    /** 使用给定的SQLiteDataBase创建所有的tables */ 
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UserInfoDao.createTable(db, ifNotExists);
        ConversationDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UserInfoDao.dropTable(db, ifExists);
        ConversationDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
    }
    
    /**
     * 创建时建立所有表的 SQLiteOpenHelper 基类
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs on a database that has no tables yet.
            createAllTables(db, false);
        }
    }
    
    /**
     * 升级时删除所有的表格并重新创建
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every upgrade through this helper loses all stored users, conversations and
            // messages.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * 从 1004 升级到 1005 时迁移会话表，其余情况删除并重建所有表
     */
    public static class ProdOpenHelper extends OpenHelper {
        public ProdOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only this exact step is passed to MigrationHelper.migrate with the conversation DAO class. Every
            // other pair, including a jump from below 1004, drops all three tables and their data.
            if(oldVersion == 1004 && newVersion == 1005) {
                MigrationHelper.getInstance().migrate(db, ConversationDao.class);
            } else {
                dropAllTables(db, true);
                onCreate(db);
            }
        }
    }

    /**
     * Registering each DAO class puts its DaoConfig into daoConfigMap, where DaoSession looks it
     * up by class. A class not registered here would make that lookup return null.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(ConversationDao.class);
        registerDaoClass(MessageDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session uses the Session identity scope, so loads through it return cached
        // entity instances until the session is cleared.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static OpenHelper createOpenHelper(Context context, String databaseName) {
        // A null factory gives SQLite's default cursors. The helper returned is always
        // ProdOpenHelper, never DevOpenHelper.
        return new DaoMaster.ProdOpenHelper(context, databaseName, null);
    }
}
