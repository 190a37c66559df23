/*
 * Stores user profile rows and a hierarchy of address codes in the SQLite file ixnotia, in the
 * tables user and address. Each data method is synchronized on the helper: it opens the database,
 * does one read or write and closes it in a finally block, so calls on one instance run one at a
 * time and each call reopens the file. User rows are written by insertUser or saveUser and read
 * back newest first by queryUsers. Address rows are bulk-loaded by saveAddresses and looked up by
 * code with getAddress, or by parent or level with getChildAddresses. The read methods return null
 * instead of throwing when a query fails.
 */
package com.ixnotia.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnotia.mobile.database.DbContract.AddressColumns;
import com.ixnotia.mobile.database.DbContract.ContactColumns;
import com.ixnotia.mobile.model.AllAddressModel;
import com.ixnotia.mobile.model.MessageCenterModel;
import com.ixnotia.mobile.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户访问帮助类，存储用户访问的方法
 *
 */
public class UserAddressDbHelper extends SQLiteOpenHelper {
    //数据库名
    public static final String DATABASE_NAME = "ixnotia";
    //数据表版本号
    private static final int DATABASE_VERSION = 2;
    //用户数据表名
    private static final String USER_TABLE = "user";
    //地址数据表名
    private static final String ADDRESS_TABLE = "address";

    List<MessageCenterModel> messages;

    /**
     * Every instance opens the same database file "ixnotia" at version 2. Tables are not created
     * here; onCreate or onUpgrade runs on the first getReadableDatabase or getWritableDatabase
     * call.
     */
    public UserAddressDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        messages = new ArrayList<>();
    }

    /**
     * user_id is NOT NULL, so an insert with a null user_id is rejected and db.insert returns -1.
     * In the address table, CODE and PARENT are TEXT and LEVEL is INTEGER.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建用户数据表
        String table = "CREATE TABLE IF NOT EXISTS " + USER_TABLE + " (_id INTEGER PRIMARY KEY " +
                "autoincrement," + ContactColumns.USER_ID + " INTEGER NOT NULL," +
                ContactColumns.USER_NAME + " VARCHAR(100)," + ContactColumns.QQ +
                " VARCHAR(20)," + ContactColumns.PHONE + " VARCHAR(100)," +
                ContactColumns.PHOTO + " VARCHAR(200));";
        //开始创建
        db.execSQL(table);

        //创建地址数据表
        String addressTable = "CREATE TABLE IF NOT EXISTS " + ADDRESS_TABLE + " (_id INTEGER " +
                "PRIMARY KEY autoincrement," + AddressColumns.CODE + " TEXT," + AddressColumns.LEVEL +
                " INTEGER," + AddressColumns.NAME + " TEXT," + AddressColumns.PARENT + " TEXT);";
        //开始创建
        db.execSQL(addressTable);
    }

    /**
     * Any change of DATABASE_VERSION drops both tables and rebuilds them empty, so stored users
     * and the loaded address data are lost and must be written again, for example with
     * saveAddresses.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //将原数据表删除
        String sql = "DROP TABLE IF EXISTS " + USER_TABLE + ";";
        db.execSQL(sql);

        String addressTable = "DROP TABLE IF EXISTS " + ADDRESS_TABLE + ";";
        //将原数据表删除
        db.execSQL(addressTable);

        //重建数据表
        onCreate(db);
    }

    /**
     * 查询用户数据
     *
     * @param selection     筛选条件，声明查询那个字段
     * @param selectionArgs 查询的值
     * @return 成功返回满足条件的值，失败返回空
     */
    public synchronized List<User> queryUsers(String selection, String[] selectionArgs) {
        //存放用户的列表
        List<User> users = new ArrayList<User>();
        //打开数据库， 数据库帮助类提供SQLiteDatabase的实例，
        // SQLite数据库的操作需要该实例
        SQLiteDatabase db = getReadableDb();
        // Rows are ordered by _id descending, so the most recently inserted user comes first. Any
        // exception while reading returns null rather than a partial list, and the finally block
        // still closes the database before that return.
        try {
            //开始查询
            Cursor cur = db.query(USER_TABLE, null, selection, selectionArgs,
                    null, null, ContactColumns._ID + " desc");
            //解析数据
            if (cur != null) {
                //将游标指针向下移动一位
                while (cur.moveToNext()) {
                    //用实体类来存放解析出来的数据
                    User mUser = new User();
                    //获取属性列的下标
                    int idColumnIndex = cur.getColumnIndex(ContactColumns._ID);
                    // _id is the local row id that saveUser later uses to choose between update
                    // and insert. It is separate from the user_id column read next.
                    int id = cur.getInt(idColumnIndex);
                    mUser.setId(id);

                    idColumnIndex = cur.getColumnIndex(ContactColumns.USER_ID);
                    id = cur.getInt(idColumnIndex);
                    mUser.setUserId(id);

                    int nameColumnIndex = cur.getColumnIndex(ContactColumns.USER_NAME);
                    String name = cur.getString(nameColumnIndex);
                    mUser.setUserName(name);
                    // The stored name fills both userName and shopName, because the table has no
                    // separate shop column.
                    mUser.setShopName(name);

                    int qqColumnIndex = cur.getColumnIndex(ContactColumns.QQ);
                    String qq = cur.getString(qqColumnIndex);
                    mUser.setQq(qq);

                    int phoneColumnIndex = cur.getColumnIndex(ContactColumns.PHONE);
                    String phone = cur.getString(phoneColumnIndex);
                    mUser.setPhone(phone);

                    int photoColumnIndex = cur.getColumnIndex(ContactColumns.PHOTO);
                    String photo = cur.getString(photoColumnIndex);
                    mUser.setPhoto(photo);
                    //将解析的用户信息添加到列表中
                    users.add(mUser);
                }
                //用完之后，游标要进行关闭操作
                cur.close();
            }
        } catch (Exception e) {
            //打印异常信息
            e.printStackTrace();
            return null;
        } finally {
            //数据库操作完之后要关闭数据库
            db.close();
        }
        //返回访问用户的列表
        return users;
    }


    /**
     * 插入用户信息
     *
     * @param user 用户对象
     * @param id   未使用
     * @return 返回添加结果
     */
    public synchronized long insertUser(User user, long id) {
        // result becomes the new _id from db.insert, or -1 when the insert fails. The method does
        // not look for an existing row, so calling it twice for one user stores two rows.
        long result = 0;
        //打开数据库
        SQLiteDatabase db = getWritableDatabase();
        try {
            //新建一个对应列添加数据的对象
            ContentValues values = new ContentValues();
            values.put(ContactColumns.USER_ID, user.getUserId());
            values.put(ContactColumns.USER_NAME, user.getUserName());
            values.put(ContactColumns.QQ, user.getQq());
            values.put(ContactColumns.PHONE, user.getPhone());
            values.put(ContactColumns.PHOTO, user.getPhoto());
            //返回data的id
            result = db.insert(USER_TABLE, null, values);
        } finally {
            //操作完用户数据表，关闭数据库
            db.close();
        }
        //返回数据id
        return result;
    }

    /**
     * 保存个人信息
     * @param user      个人信息
     * @return  成功返回结果，否则爆出异常
     */
    public synchronized long saveUser(User user) {
        long result = 0;
        SQLiteDatabase db = getWritableDb();
        try {
            ContentValues values = new ContentValues();
            values.put(ContactColumns.USER_ID, user.getUserId());
            values.put(ContactColumns.USER_NAME, user.getUserName());
            values.put(ContactColumns.QQ, user.getQq());
            values.put(ContactColumns.PHONE, user.getPhone());
            values.put(ContactColumns.PHOTO, user.getPhoto());

            //判断id是否已存在，存在则更新数据
            if(user.getId() != 0){
                // The returned long means different things on each branch. After an update it is
                // the number of rows changed, 0 when no row has that _id, and in that case nothing
                // is inserted. Example: a User read back by queryUsers with id 5 updates row 5 and
                // returns 1.
                result = db.update(USER_TABLE, values, ContactColumns._ID + " = ?", new String[]{String.valueOf(user.getId())});
            }else {
                // A User whose id is 0 gets a new row, and the new _id or -1 is returned. The new
                // id is not written back to the object, so saving the same object again inserts
                // another row.
                result = db.insert(USER_TABLE, null, values);
            }
        } finally {
            db.close();
        }
        return result;
    }



    /**
     * 删除用户
     * @param userId    用户id
     * @return  返回删除的结果
     */
    public synchronized int deleteUser(int userId) {
        int result = 0;
        SQLiteDatabase db = getWritableDb();
        try {
            // Matches the user_id column, not _id, so every row with that user id is removed. The
            // return value is the count of deleted rows, 0 when none match.
            result = db.delete(USER_TABLE, ContactColumns.USER_ID + " = ?", new String[]{String.valueOf(userId)});
        } finally {
            db.close();
        }
        return result;
    }

    /**
     * 添加地址
     * @param addresses     地址列表
     */
    public synchronized void saveAddresses(ArrayList<AllAddressModel> addresses) {
        SQLiteDatabase db = getWritableDb();
        try {
            // All inserts run in one transaction. If anything throws before
            // setTransactionSuccessful, endTransaction in the finally block rolls back the whole
            // batch, and the batch needs only one commit instead of one per row.
            db.beginTransaction();
            for (AllAddressModel bean : addresses) {
                ContentValues values = new ContentValues();
                values.put(AddressColumns.CODE, bean.code);
                values.put(AddressColumns.LEVEL, bean.level);
                values.put(AddressColumns.NAME, bean.name);
                values.put(AddressColumns.PARENT, bean.parent);

                // Nothing makes code unique, so saving the same list twice stores duplicates. A
                // row that fails to insert makes db.insert return -1 without throwing, so that row
                // is skipped and the rest still commit.
                db.insert(ADDRESS_TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction runs before close. A null list throws inside the try block and still
            // reaches both calls.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Looks up one address by code. The text "desc limit 1" travels in the orderBy argument, so at
     * most one row comes back: the one with the highest _id, which is the most recently inserted
     * duplicate. Returns null when no row matches or the query fails.
     */
    public synchronized AllAddressModel getAddress(long code) {
        String selection = AddressColumns.CODE + " = ? ";
        SQLiteDatabase db = getReadableDb();
        AllAddressModel bean = null;
        try {
            // The code is bound as text, so 110100 is sent as "110100", which matches the decimal
            // text that a long stored in the TEXT column CODE becomes.
            Cursor cur = db.query(ADDRESS_TABLE, null, selection, new String[]{String.valueOf(code)},
                    null, null, AddressColumns._ID + " desc limit 1");
            if (cur == null) {
                return null;
            }
            while (cur.moveToNext()) {
                bean = new AllAddressModel();
                int codeIndex = cur.getColumnIndex(AddressColumns.CODE);
                long _code = cur.getLong(codeIndex);
                bean.code = _code;
                int levelIndex = cur.getColumnIndex(AddressColumns.LEVEL);
                int level = cur.getInt(levelIndex);
                bean.level = level;
                int nameIndex = cur.getColumnIndex(AddressColumns.NAME);
                String name = cur.getString(nameIndex);
                bean.name = name;
                int parentIndex = cur.getColumnIndex(AddressColumns.PARENT);
                long parent = cur.getLong(parentIndex);
                bean.parent = parent;
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            db.close();
        }
        return bean;
    }

    /**
     * 查询地址
     * @param parent        父字段
     * @return              解析之后返回地址列表
     */
    public synchronized ArrayList<AllAddressModel> getChildAddresses(long parent) {
        String selection;
        // The argument 2 switches the filter to the level column, so getChildAddresses(2) returns
        // every row whose level is 2, not rows whose parent is 2. Any other value, such as 110000,
        // returns the rows whose parent equals it.
        if (parent == 2) {
            selection = AddressColumns.LEVEL + " = ? ";
        } else {
            selection = AddressColumns.PARENT + " = ? ";
        }
        SQLiteDatabase db = getReadableDb();
        ArrayList<AllAddressModel> addresses = null;
        try {
            Cursor cur = db.query(ADDRESS_TABLE, null, selection, new String[]{String.valueOf(parent)},
                    null, null, null);

            // A query with no matches gives an empty list, while a null cursor or an exception
            // gives null, so callers must handle both.
            if (cur == null) {
                return null;
            }
            addresses = new ArrayList<>();

            while (cur.moveToNext()) {
                AllAddressModel bean = new AllAddressModel();
                int codeIndex = cur.getColumnIndex(AddressColumns.CODE);
                long code = cur.getLong(codeIndex);
                bean.code = code;
                int levelIndex = cur.getColumnIndex(AddressColumns.LEVEL);
                int level = cur.getInt(levelIndex);
                bean.level = level;
                int nameIndex = cur.getColumnIndex(AddressColumns.NAME);
                String name = cur.getString(nameIndex);
                bean.name = name;
                int parentIndex = cur.getColumnIndex(AddressColumns.PARENT);
                bean.parent = cur.getLong(parentIndex);
                addresses.add(bean);
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            db.close();
        }
        return addresses;
    }

    /**
     * These two methods are synchronized wrappers around the helper's open calls. Every data
     * method above opens the database through them, except insertUser, which calls
     * getWritableDatabase directly.
     */
    public synchronized SQLiteDatabase getReadableDb() {
        return getReadableDatabase();
    }

    public synchronized SQLiteDatabase getWritableDb() {
        return getWritableDatabase();
    }
}
