/*
 * Keeps a local SQLite copy of product records and their image rows in two tables, tab_product and
 * tab_product_img, linked through the image row's product_id. The caller passes in the database
 * file name, so each name opens a separate file with the same schema. Both query methods are
 * synchronized on the helper, open the database with getReadableDatabase and close it in a finally
 * block, so every call reopens the file. queryProductImages also writes the chosen main image URL
 * into the ProductV3 it receives.
 */
package com.ixnotia.mobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnotia.mobile.database.DbContract.ProductColumns;
import com.ixnotia.mobile.database.DbContract.ProductImgColumns;
import com.ixnotia.mobile.model.ImgModel;
import com.ixnotia.mobile.model.ProductV3;

import java.util.ArrayList;

/**
 * 商品数据辅助类
 *
 */
public class ProductDbHelper extends SQLiteOpenHelper {
    private static final String PRODUCT_TABLE = "tab_product";
    private static final String PRODUCT_IMG_TABLE = "tab_product_img";
    //数据表版本号
    private static final int DATABASE_VERSION = 4;

    /**
     * Version 4 is compared with the version stored in the file, and a file at a lower version
     * goes through onUpgrade the first time it is opened.
     */
    public ProductDbHelper(Context context, String database) {
        super(context, database, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS keeps a repeated run from failing when the table already exists. Prices
        // and commissions are REAL, counts and the IS_ flags are INTEGER, and everything else is
        // TEXT, including TIME, so the "time desc" ordering in the queries compares text.
        String table = "CREATE TABLE IF NOT EXISTS " + PRODUCT_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ProductColumns.CATEGORY + " TEXT," + ProductColumns.TIME + " TEXT,"
                + ProductColumns.TITLE + " TEXT," + ProductColumns.DESC + " TEXT," + ProductColumns.DOMESTIC_FEE
                + " TEXT," + ProductColumns.SALE_PROPERTY + " TEXT," + ProductColumns.UNIT_PRICE + " REAL,"
                + ProductColumns.STATUS + " TEXT,"
                + ProductColumns.UNIT_HIGH_PRICE + " REAL," + ProductColumns.UNIT_COMMISSION + " REAL,"
                + ProductColumns.UNIT_HIGH_COMMISSION + " REAL," + ProductColumns.WHOLESALE_COUNT + " INTEGER,"
                + ProductColumns.WHOLESALE_PRICE + " REAL," + ProductColumns.WHOLESALE_HIGH_PRICE + " REAL,"
                + ProductColumns.RESERVE_PRICE + " REAL,"
                + ProductColumns.RESERVE_TYPE + " TEXT," + ProductColumns.IS_WHOLESALE + " INTEGER,"
                + ProductColumns.IS_RESERVE + " INTEGER," + ProductColumns.CATEGORY_JSON + " TEXT,"
                + ProductColumns.RESERVE_DAYS + " INTEGER);";
        db.execSQL(table);

        // product_id has no REFERENCES clause, so nothing in the schema ties it to a tab_product
        // row. TYPE holds one of the ProductImgColumns MAIN_FLAG values.
        String imgTable = "CREATE TABLE IF NOT EXISTS " + PRODUCT_IMG_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ProductImgColumns.URL + " TEXT," + ProductImgColumns.TIME + " TEXT,"
                + ProductImgColumns.PRODUCT_ID + " INTEGER," + ProductImgColumns.TYPE
                + " INTEGER);";
        db.execSQL(imgTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables before onCreate rebuilds them, so all stored
        // product and image rows are lost, and the two tables always end up with the schema of the
        // same version.
        String table = "DROP TABLE IF EXISTS " + PRODUCT_TABLE + ";";
        db.execSQL(table);
        String imgTable = "DROP TABLE IF EXISTS " + PRODUCT_IMG_TABLE + ";";
        db.execSQL(imgTable);
        onCreate(db);
    }

    /**
     * selection and selectionArgs go to db.query unchanged; a null selection matches every row,
     * and rows come back newest first by the TIME text.
     */
    public synchronized ArrayList<ProductV3> queryProducts(String selection,
                                                           String[] selectionArgs) {
        ArrayList<ProductV3> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cur = db.query(PRODUCT_TABLE, null, selection, selectionArgs, null, null,
                    ProductColumns.TIME + " desc", null);

            if (cur != null) {

                //仅遍历游标，不解析数据
                while (cur.moveToNext()) {
                }
                cur.close();
            }
        } finally {
            // Closing here makes the next call reopen the file. Because the method is
            // synchronized, one call on this helper cannot close the database while another call
            // on the same instance is still reading.
            db.close();
        }
        return result;
    }

    /**
     * Returns every image row for productId, newest first by time, and sets bean's image as a side
     * effect. Each row with TYPE equal to MAIN_FLAG_TRUE overwrites the previous one, so the last
     * such row read wins. Example: rows (t3, 0, a), (t2, 1, b), (t1, 1, c) leave bean's image as
     * c. bean must be non-null whenever any row matches.
     */
    public synchronized ArrayList<ImgModel> queryProductImages(String productId, ProductV3 bean) {

        ArrayList<ImgModel> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String selection = ProductImgColumns.PRODUCT_ID + " = ?" ;
        String[] selectionArgs = new String[]{productId};
        boolean hasMain = false;
        try {
            Cursor cur = db.query(PRODUCT_IMG_TABLE, null, selection, selectionArgs, null, null,
                    ProductColumns.TIME + " desc", null);

            if (cur != null) {

                while (cur.moveToNext()) {
                    ImgModel imgBean = new ImgModel();
                    int _typeIndex = cur.getColumnIndex(ProductImgColumns.TYPE);
                    int _type = cur.getInt(_typeIndex);
                    if (_type == ProductImgColumns.MAIN_FLAG_TRUE) {
                        int productImgIndex = cur.getColumnIndex(ProductImgColumns.URL);
                        String productImg = cur.getString(productImgIndex);
                        bean.setImg(productImg);
                        imgBean.setMainImg(true);
                        hasMain = true;
                    } else {
                        imgBean.setMainImg(false);
                    }
                    int productIdIndex = cur.getColumnIndex(ProductImgColumns.PRODUCT_ID);
                    int productIdInt = cur.getInt(productIdIndex);
                    // product_id is read as an int and turned back into a String, so a stored 42
                    // comes out as "42".
                    imgBean.setProduct_id(productIdInt + "");

                    int productImgIndex = cur.getColumnIndex(ProductImgColumns.URL);
                    String productImg = cur.getString(productImgIndex);
                    // Appending "" turns a null URL into the text "null" instead of leaving it
                    // null.
                    imgBean.setUrl(productImg + "");
                    result.add(imgBean);
                }
                cur.close();
            }
            // This runs after the loop and, when no row is flagged main, uses the URL of
            // the first row, which is the newest by time. An empty result leaves bean's image
            // unchanged.
            if (!hasMain && result != null && result.size() > 0) {
                bean.setImg(result.get(0).getUrl());
            }
        } finally {
            db.close();
        }
        return result;
    }

}
