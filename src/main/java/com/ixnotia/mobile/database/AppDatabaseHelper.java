/*
 * Stores a shopping list, a keyword search history and delivery addresses in a local SQLite
 * database through Android's SQLiteOpenHelper. Most methods open their own connection, run one or
 * more queries, and close the cursor and connection in a finally block. Most are synchronized on
 * the helper instance, so calls from different threads run one at a time. onCreate builds the
 * purchase and search tables, but the address table exists only after createAddressTable has run,
 * so that call must come before any address method. Purchased rows are matched by goods id plus
 * model, and search rows by type plus keyword.
 */
package com.ixnotia.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnotia.mobile.model.AddressResult;
import com.ixnotia.mobile.model.PurchasedItem;
import com.ixnotia.mobile.model.SearchHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppDatabaseHelper extends SQLiteOpenHelper {
	
	
	private static final String PURCHASED_ITEM_TABLE = "purchasedItem";
	private static final String SEARCH_HISTORY_TABLE = "search_history";
	/**
	 * Unlike the other two table names, this is an instance field, and onCreate and onUpgrade
	 * never touch the table it names.
	 */
	private String ADDRESS_TABLE = "touristAddr";
	/**
	 * Raising this value makes onUpgrade run on existing databases, which deletes every purchase
	 * and search row.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * dbName picks the database file, so helpers built with different names keep separate data; no
	 * cursor factory is passed.
	 */
	public AppDatabaseHelper(Context context, String dbName) {
		super(context, dbName, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// goods_id has no key or unique constraint, so several rows can share a goods id; the
		// purchase methods tell them apart by model.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+PURCHASED_ITEM_TABLE+" (goods_id INTEGER ,"
						+ "name TEXT,price REAL,image TEXT,model TEXT,commission TEXT,quantity INTEGER" +
						",dynamic_property TEXT,pronum INTEGER,company_name TEXT,description TEXT);");
		
		// _id is the value that saveSearchHistory returns; time holds yyyy-MM-dd HH:mm:ss text, so
		// descending string order is newest first.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+SEARCH_HISTORY_TABLE+" (_id INTEGER PRIMARY KEY autoincrement,"
				+ "search_type INTEGER NOT NULL,"
				+ "keyword TEXT,time TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs whatever oldVersion and newVersion are: both tables are dropped with their rows and
		// then rebuilt empty by onCreate.
		db.execSQL("DROP TABLE IF EXISTS "+PURCHASED_ITEM_TABLE+";");
		db.execSQL("DROP TABLE IF EXISTS "+SEARCH_HISTORY_TABLE+";");
		onCreate(db);
	}

	
	/**
	 * 获取购买清单
	 */
	public synchronized List<PurchasedItem> getPurchasedItems() {
		// Rows come back in table order with no sort; the commission and description columns are
		// stored but never read here.
		List<PurchasedItem> purList = new ArrayList<PurchasedItem>();
		SQLiteDatabase conn = this.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = conn.query(PURCHASED_ITEM_TABLE, null, null, null, null, null, null);
			if(cursor != null) {
				while (cursor.moveToNext()) {
					PurchasedItem purchase=new PurchasedItem();
					purchase.setId(cursor.getInt(cursor.getColumnIndex("goods_id")));
					if(cursor.getString(cursor.getColumnIndex("image"))!=null){
						// Clearing first makes the photo list hold only the stored images; when
						// the image column is null, the list is left as PurchasedItem builds it.
						purchase.getPhotoes().clear();
						String image = cursor.getString(cursor.getColumnIndex("image"));
						if(!TextUtils.isEmpty(image)){
							// image holds the JSON string array written by addPurchasedItem, e.g.
							// ["a.jpg","b.jpg"] gives two photos; an empty string adds none.
							List<String> images=JSON.parseArray(image,String.class);
							if(images != null){
								purchase.getPhotoes().addAll(images);
							}
						}
					}
					purchase.setName(cursor.getString(cursor.getColumnIndex("name")));
					purchase.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
					purchase.setModel(cursor.getString(cursor.getColumnIndex("model")));
					purchase.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
					purchase.setDynamicPrice(cursor.getString(cursor.getColumnIndex("dynamic_property")));
					purchase.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
					purchase.setProNum(cursor.getInt(cursor.getColumnIndex("pronum")));
					purList.add(purchase);
				}
			}
		} finally {
			cursor.close();
			conn.close();
		}
		return purList;
	}

	/**
	 * 保存购买信息
	 * @param quantity 购买数量
	 */
	public synchronized long addPurchasedItem(PurchasedItem purchase, int quantity) {
		// If a row with the same goods id and model exists, its quantity becomes stored plus
		// given, and every other column is overwritten from purchase. Otherwise a row is inserted.
		// The update path returns the number of rows changed, while the insert path returns the
		// new rowid, or -1 on failure.
		SQLiteDatabase conn = this.getWritableDatabase();
		Cursor cursor = null;
		try {
			ContentValues values = new ContentValues();
			values.put("goods_id", purchase.getId());
			values.put("price",purchase.getPrice());
			values.put("model", purchase.getModel());
			// Serialized as a JSON array so getPurchasedItems can read it back with
			// JSON.parseArray.
			values.put("image", JSON.toJSONString(purchase.getPhotoes()));
			values.put("model",purchase.getModel());
			values.put("quantity", quantity);
			values.put("name", purchase.getName());
			values.put("dynamic_property", purchase.getDynamicPrice());
			values.put("company_name", purchase.getCompanyName());
			values.put("pronum", purchase.getProNum());
			String where = "goods_id = ? and model = ? ";
			
			// The query and the update share these arguments, so the update changes exactly the
			// rows the query found.
			String selectArgs[] = new String[] {String.valueOf(purchase.getId()),purchase.getModel()};
			cursor = conn.query(PURCHASED_ITEM_TABLE, null, where,selectArgs, null, null, null);
			// A merge is tried only when the model is non-null, and the first fetched row whose
			// model equals it decides the merge.
			if(purchase.getModel()!=null && purchase.getModel().trim()!=""){
				if(cursor.getCount()>0){
					while(cursor.moveToNext()){
						if(purchase.getModel().equals(cursor.getString(cursor.getColumnIndex("model")))){
							// Example: stored quantity 2 and quantity 3 write 5. The update uses
							// the same where clause, so every matching row gets that value.
							int newQuantity = cursor.getInt(cursor.getColumnIndex("quantity"))+quantity;
							values.put("quantity",newQuantity);
							return conn.update(PURCHASED_ITEM_TABLE, values, where, selectArgs);
						}
					}
				}	
			}
			// With no matching row, the item is stored with the given quantity as its own row.
			return conn.insert(PURCHASED_ITEM_TABLE, null, values);
		} finally {
			cursor.close();
			conn.close();
		}
	}
	
	/**
	 * 删除购买的商品
	 */
	public synchronized int deletePurchasedItem(int goodsId,String model){
		// Removes every row whose goods id and model both match and returns how many were removed,
		// 0 when none were.
		SQLiteDatabase conn = this.getWritableDatabase();
		try {
			String where = "goods_id = ?  and model = ? ";
			
			return conn.delete(PURCHASED_ITEM_TABLE, where, new String[] {String.valueOf(goodsId),model});
		}finally {
			conn.close();
		}
	}
	
	/**
	 * 清空购买清单
	 */
	public synchronized int clearPurchasedItems() {
		SQLiteDatabase conn = this.getWritableDatabase();
		try {
			// A null where clause deletes every row; the return value is the count removed.
			return conn.delete(PURCHASED_ITEM_TABLE, null, null);
		} finally {
			conn.close();
		}
	}
	
	/**
	 * 计算購物清單中貨品的總數
	 */
	public synchronized int getTotalQuantity() {
		// Sums quantity over all rows, e.g. rows with 2 and 3 give 5; an empty table gives 0. If
		// reading throws, the trace is printed and the partial sum is returned.
		int quantity = 0;
		SQLiteDatabase conn = this.getReadableDatabase();
		Cursor cursor = conn.query(PURCHASED_ITEM_TABLE, null, null, null, null, null, null);
		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					quantity += cursor.getInt(cursor.getColumnIndex("quantity"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			conn.close();
		}
		return quantity;
	}

	public synchronized int getPurchasedQuantity(PurchasedItem purchase) {
		// Returns the quantity of the first row matching goods id and model, or 0 when no row
		// matches.
		SQLiteDatabase conn = this.getReadableDatabase();
		Cursor cursor = null;
		try {
			String where = "goods_id = ?  and model = ? ";
			
			cursor = conn.query(PURCHASED_ITEM_TABLE, null, where,
					new String[] { String.valueOf(purchase.getId()),purchase.getModel() }, null, null, null);
			if (cursor == null)
				return 0;
			if (cursor.moveToNext() == false)
				return 0;
			return cursor.getInt(cursor.getColumnIndex("quantity"));
		} finally {
			cursor.close();
			conn.close();
		}
	}

	/**
	 * 获取最近搜索记录<br>
	 * @param selection     where条件筛选<br>
	 * @param selectionArgs   selection语句中 “ ? ”的填充值<br>
	 */
	public synchronized List<SearchHistory> getSearchHistory(String selection ,String[] selectionArgs) {
		// selection and selectionArgs pass straight to the query, so a null selection returns
		// every search type. Rows come newest time first, at most 100 of them. The time column is
		// not copied into SearchHistory.
		List<SearchHistory> purList = new ArrayList<SearchHistory>();
		SQLiteDatabase conn = this.getReadableDatabase();
		Cursor cursor = null;		
		try {	
			String groupBy = null;//分组字段,如：time
			String having = null;//having 条件
			String orderBy = "time desc";//排序方式
			String limit = "100";//显示条数
			cursor= conn.query(SEARCH_HISTORY_TABLE, null, selection, selectionArgs, groupBy,
					having, orderBy, limit);
			if(cursor != null) {
				while (cursor.moveToNext()) {
					SearchHistory searchHistory=new SearchHistory();
					searchHistory.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					searchHistory.setSearch_type(cursor.getInt(cursor.getColumnIndex("search_type")));
					searchHistory.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
					purList.add(searchHistory);
				}
				// The cursor is closed here only; the finally block closes just the connection.
				cursor.close();
			}
	
		} finally {			
			conn.close();			
		}
		return purList;
	}

	/**
	 * 保存搜索记录
	 * @param search_type 搜索类型
	 * @param keyword    搜索关键字
	 * @return 记录id，出错时为 -1
	 */
	public synchronized long saveSearchHistory(int search_type,String keyword) {
		// Looks up the type and keyword pair. If it exists, the time of every matching row is set
		// to now and the _id of the first one is returned. Otherwise a row is inserted and its
		// rowid returned. Any exception is printed and gives -1. Example: saving type 1 and
		// "shoes" twice returns the same id both times.
		SQLiteDatabase conn = this.getWritableDatabase();
		Cursor cursor = null;
		try {
			ContentValues values = new ContentValues();
			String where = "search_type = ? and keyword = ? ";
			
			String selectArgs[] = new String[] {""+search_type, keyword};//查询参数
			
			cursor = conn.query(SEARCH_HISTORY_TABLE, null, where,
					selectArgs, null, null, null);
			long historyId = -1;//记录id
			if(cursor.getCount()>0){
				//当关键字重复时，将关键字所在行的时间更改到最新的时间值
				SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String currTime = format.format(new Date());//当前系统时间
				values.put("time", currTime);
				conn.update(SEARCH_HISTORY_TABLE, values, where, selectArgs);
				cursor.moveToFirst();
				historyId = cursor.getLong(cursor.getColumnIndex("_id"));//查询的结果集合中保存有该历史记录的id
			}else{
				// New rows get no time value here; it is only set when the same keyword is saved
				// again.
				values.put("search_type", search_type);
				values.put("keyword", keyword);
				historyId = conn.insert(SEARCH_HISTORY_TABLE, null, values);
			}
			return historyId;
		}catch (Exception e) {
			e.printStackTrace();
		    return -1;
		}finally {
			if(null != cursor){
				cursor.close();
			}			
			conn.close();
		}
	}

	/**
	 * 删除某一搜索类型的全部搜索记录
	 * @param searchType  搜索类型
	 */
	
	public synchronized int deleteSearchHistory(int searchType){
		SQLiteDatabase conn = this.getWritableDatabase();
		try {
			String where = "search_type = ?";
			// Deletes every history row of that type and returns the count removed.
			return conn.delete(SEARCH_HISTORY_TABLE, where, new String[] {String.valueOf(searchType)});
		}finally {
			conn.close();
		}
	}

    public void createAddressTable(){
		// CREATE TABLE IF NOT EXISTS makes repeat calls harmless. Until this runs, the address
		// queries fail because the table does not exist. The connection is left open here.
		SQLiteDatabase conn = this.getReadableDatabase();
		conn.execSQL("CREATE TABLE IF NOT EXISTS " + ADDRESS_TABLE + " (_id INTEGER PRIMARY KEY autoincrement,addrDetail TEXT,area TEXT,city TEXT," +
						"phone TEXT,province TEXT,isDefault TEXT,receiverName TEXT);");
	}
	
	public synchronized List<AddressResult> getAddresses() {
		// Returns every address row in table order; _id is read as a string and parsed to an int.
		List<AddressResult> addrList = new ArrayList<AddressResult>();
		SQLiteDatabase conn = this.getReadableDatabase();
		Cursor cursor = null;
		try {	
			String groupBy = null;//分组字段,如：time
			String having = null;//having 条件
			String orderBy = null;//排序方式
			cursor= conn.query(ADDRESS_TABLE, null, null, null, groupBy,
					having, orderBy);
			if(cursor != null) {
				while (cursor.moveToNext()) {
					AddressResult addr=new AddressResult();
					addr.setAddrDetail(cursor.getString(cursor.getColumnIndex("addrDetail")));
					addr.setAddrID(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));
					addr.setArea(cursor.getString(cursor.getColumnIndex("area")));
					addr.setCity(cursor.getString(cursor.getColumnIndex("city")));
					addr.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
					addr.setProvince(cursor.getString(cursor.getColumnIndex("province")));
					addr.setIsDefault(cursor.getString(cursor.getColumnIndex("isDefault")));
					addr.setReceiverName(cursor.getString(cursor.getColumnIndex("receiverName")));
					addrList.add(addr);
				}
			}
	
		} finally {		
			if(null != cursor){
				cursor.close();
			}	
			conn.close();			
		}
		return addrList;
	}
	
	/**
	 * 保存地址，已存在时更新
	 */
	public synchronized void saveAddress(AddressResult address) {
		SQLiteDatabase conn = this.getWritableDatabase();
		// isDefault is stored as the text "true" or "false". Marking every row "false" before
		// saving a default leaves the saved row as the only one holding "true".
		if("true".equals(address.getIsDefault()))
		{
			ContentValues values2 = new ContentValues();
			values2.put("isDefault", "false");
			conn.update(ADDRESS_TABLE, values2, null, null);
		}
		Cursor cursor = null;
		try {
			ContentValues values = new ContentValues();
			values.put("addrDetail", address.getAddrDetail());
			values.put("area", address.getArea());
			values.put("city", address.getCity());
			values.put("phone", address.getPhone());
			values.put("province", address.getProvince());
			values.put("receiverName", address.getReceiverName());
			values.put("isDefault", address.getIsDefault());
			String where = "_id = ?";
			
			String selectArgs[] = new String[] {String.valueOf(address.getAddrID())};//查询参数
			
			cursor = conn.query(ADDRESS_TABLE, null, where, selectArgs, null, null, null);
			// An existing id updates that row with the same _id. Otherwise a row is inserted, and
			// autoincrement assigns _id, so the addrID on the object is not used.
			if(cursor.getCount()!=0){
				values.put("_id", address.getAddrID());
				conn.update(ADDRESS_TABLE, values, where, selectArgs);
			}else{
				conn.insert(ADDRESS_TABLE, null, values);
			}
		} finally {
			if(null != cursor){
				cursor.close();
			}			
			conn.close();
		}
	}
	
	public synchronized AddressResult getDefaultAddress() {
		// The result is never null: with no default row and no row with _id 1, an AddressResult
		// with no fields set is returned.
		AddressResult addr = new AddressResult();
		Cursor cursor = null;
		String where = "isDefault = ?";
		String selectArgs[] = new String[] {"true"};
		SQLiteDatabase conn = this.getReadableDatabase();
		try {	
			cursor= conn.query(ADDRESS_TABLE, null, where, selectArgs, null,
					null, null);
			// The first row marked "true" wins if several exist.
			if(cursor.getCount() != 0) {
					cursor.moveToFirst();
					addr.setAddrDetail(cursor.getString(cursor.getColumnIndex("addrDetail")));
					addr.setAddrID(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));
					addr.setArea(cursor.getString(cursor.getColumnIndex("area")));
					addr.setCity(cursor.getString(cursor.getColumnIndex("city")));
					addr.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
					addr.setProvince(cursor.getString(cursor.getColumnIndex("province")));
					addr.setIsDefault(cursor.getString(cursor.getColumnIndex("isDefault")));
					addr.setReceiverName(cursor.getString(cursor.getColumnIndex("receiverName")));
			}else{
				// The first cursor is closed before the variable is reused, since the finally
				// block closes only the second cursor.
				cursor.close();//释放游标
				// 没有默认地址时取 _id 为 1 的地址
				where = "_id = ?";
				// The fallback looks up the fixed id 1, so it finds nothing once that row has been
				// deleted, even if other addresses remain.
				selectArgs = new String[] {"1"};
				cursor= conn.query(ADDRESS_TABLE, null, where, selectArgs, null,
						null, null);
				if(cursor.getCount() != 0) {
						cursor.moveToFirst();
						addr.setAddrDetail(cursor.getString(cursor.getColumnIndex("addrDetail")));
						addr.setAddrID(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));
						addr.setArea(cursor.getString(cursor.getColumnIndex("area")));
						addr.setCity(cursor.getString(cursor.getColumnIndex("city")));
						addr.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
						addr.setProvince(cursor.getString(cursor.getColumnIndex("province")));
						addr.setIsDefault(cursor.getString(cursor.getColumnIndex("isDefault")));
						addr.setReceiverName(cursor.getString(cursor.getColumnIndex("receiverName")));
				}
			}	
	
		} finally {			
			if(null != cursor){
				cursor.close();//释放游标
			}
			conn.close();			
		}
		return addr;
	}
}
