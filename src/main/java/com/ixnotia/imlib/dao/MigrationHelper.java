/*
 * Handles each DAO class in turn. When the table already exists, it is renamed to NAME_TEMP, its
 * remaining indexes are dropped, a fresh table is made through the DAO's static createTable, the
 * shared columns are copied over, and the temp table is dropped. When the table does not exist
 * yet, it is only created.
 */
package com.ixnotia.imlib.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 数据库升级迁移(DaoMaster.ProdOpenHelper 以 MigrationHelper.getInstance().migrate(db, Dao.class) 调用)：升级时保留数据：把旧表改名为临时表，按新结构重建表，再把新旧表共有的列复制回来。
 */
public class MigrationHelper {
    private static MigrationHelper instance;

    public static MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    @SafeVarargs
    public final void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            // DaoConfig supplies the table name and the new column list from the DAO class.
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = config.tablename;
            String tempTable = table + "_TEMP";
            // Read before the rename; an empty list means the table does not exist or could not be
            // queried.
            List<String> oldColumns = getColumns(db, table);
            // Removes any table already named NAME_TEMP so the rename can take that name.
            db.execSQL("DROP TABLE IF EXISTS \"" + tempTable + "\"");
            if (!oldColumns.isEmpty()) {
                db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + tempTable + "\"");
            }
            // 索引名随表名保留，先删掉以免新表建索引时重名
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index' AND tbl_name = ? AND sql IS NOT NULL",
                    new String[]{tempTable});
            // The query above uses sql IS NOT NULL to leave out SQLite's automatic indexes, which
            // have no sql text and belong to their table.
            List<String> indexes = new ArrayList<>();
            while (cursor.moveToNext()) {
                indexes.add(cursor.getString(0));
            }
            cursor.close();
            for (String index : indexes) {
                db.execSQL("DROP INDEX IF EXISTS \"" + index + "\"");
            }
            try {
                // Passing false makes createTable issue a plain CREATE TABLE, which fails if the
                // table still exists; any failure stops the migration with a RuntimeException.
                daoClass.getMethod("createTable", SQLiteDatabase.class, boolean.class).invoke(null, db, false);
            } catch (Exception e) {
                throw new RuntimeException("createTable failed for " + daoClass.getName(), e);
            }
            if (oldColumns.isEmpty()) {
                continue;
            }
            List<String> common = new ArrayList<>();
            // Copies only columns present in both schemas, in the new order: old A,B,C and new
            // A,C,D give "A","C", so D gets its default or NULL and B's data is lost.
            for (String column : config.allColumns) {
                if (oldColumns.contains(column)) {
                    common.add("\"" + column + "\"");
                }
            }
            if (!common.isEmpty()) {
                String columns = android.text.TextUtils.join(",", common);
                db.execSQL("INSERT INTO \"" + table + "\" (" + columns + ") SELECT " + columns + " FROM \"" + tempTable + "\"");
            }
            db.execSQL("DROP TABLE \"" + tempTable + "\"");
        }
    }

    private List<String> getColumns(SQLiteDatabase db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
            columns.addAll(Arrays.asList(cursor.getColumnNames()));
        } catch (Exception e) {
            // 表不存在：没有旧数据可迁移
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columns;
    }
}
