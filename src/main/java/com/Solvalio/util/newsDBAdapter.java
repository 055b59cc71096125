/*
 * Keeps collected news items in a SQLite table in news.db, one row per item with id, name, type,
 * category and URL. A caller constructs it with a Context, calls open() before any other method
 * and close() afterwards. All reads and writes share the db field. Query results are converted by
 * ConvertToNews into an array of News_collect, or null when nothing matches. The nested helper
 * builds the table on first use and drops and rebuilds it on a version change.
 */
package com.Solvalio.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.Solvalio.entity.News_collect;

public class newsDBAdapter {
	public final static String KEY_ID = "NewsId";//编号
	public final static String KEY_NAME = "NewsName";//新闻名称
	public final static String KEY_TYPE = "NewsType";//新闻类型
	public final static String KEY_CAT = "NewsCat";//新闻分类
	public final static String KEY_URL = "URL";
	public final static String DB_ACTION = "db_action";
	/**
	 * Set by open() and cleared by close(); every data method dereferences it directly, so open()
	 * must come first.
	 */
	private SQLiteDatabase db;//数据库对象
	private final static int DB_VERSION = 1;//数据库版本
	private final static String DB_TABLE = "newscollect";//表名称
	private final static String DB_NAME = "news.db";//数据库名称
	private DBOpenHelper dbOpenHelper;
	private Context xContext;
	public newsDBAdapter(Context context){
		this.xContext = context;
	}
	/** 打开数据库 */
	public void open() throws SQLiteException {
		
		//实例化数据库管理器
		dbOpenHelper = new DBOpenHelper(xContext, DB_NAME, null, DB_VERSION);
		try {
			// On SQLiteException the adapter falls back to a read-only handle, after which insert,
			// delete and update cannot write.
			db = dbOpenHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			db = dbOpenHelper.getReadableDatabase();
		}
	}
	/** 关闭数据库 */
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
	/** 插入一条数据 */
	public long insert(News_collect item){
		//编译填充结构容器
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_ID, item.NewsId);
		newValues.put(KEY_NAME, item.NewsName);
		newValues.put(KEY_TYPE, item.NewsType);
		newValues.put(KEY_CAT, item.NewsCat);
		newValues.put(KEY_URL, item.URL);
		// NewsId is not unique in the schema, so the same item can be stored more than once; the
		// result is the new _id or -1.
		return db.insert(DB_TABLE, null, newValues);
	}
	/** 删除单条数据 */
	public long deleteOneData(long newsId,long newsType,long newsCat) {
		// Deletion matches id, type and category together: an item with id 5, type 1 and category
		// 2 is removed only by deleteOneData(5, 1, 2). Query and update, in contrast, match on the
		// id alone.
		return db.delete(DB_TABLE, KEY_ID + "=" + newsId+" and "+KEY_TYPE+"="+newsType+" and "+KEY_CAT+"="+newsCat, null);
	}
	/**  删除所有数据 */
	public long deleteAllData() {
		return db.delete(DB_TABLE, null, null);
	}
	/** 查询单条数据  */
	public News_collect[] queryOneData(long newsId) {
		// Matches on NewsId only, so items sharing an id but differing in type or category all
		// come back in one array.
		Cursor results = db.query(DB_TABLE, new String[] { KEY_ID,
				KEY_NAME, KEY_TYPE,KEY_CAT,KEY_URL}, KEY_ID + "=" + newsId,
				null, null, null, null);
		//传递将Cursor封装转换的方法
		return ConvertToNews(results);
	}
	/**查询所有数据  */
	public News_collect[] queryAllData() {
		Cursor results = db.query(DB_TABLE, new String[] { KEY_ID,
				KEY_NAME, KEY_TYPE,KEY_CAT,KEY_URL}, null,
				null, null, null, null);
		return ConvertToNews(results);
	}
	/** 更新单条信息数据 */
	public long updateOneData(long newsId, News_collect item) {
		ContentValues newValues = new ContentValues();
		// 编辑赋值
		newValues.put(KEY_NAME, item.NewsName);
		newValues.put(KEY_TYPE, item.NewsType);
		newValues.put(KEY_CAT, item.NewsCat);
		// Returns the number of rows changed; every row with the given NewsId is rewritten.
		return db.update(DB_TABLE, newValues, KEY_ID + "=" + newsId, null);
	}
	
	/** 返回Cursor的记录值，并分别将这些值进行格式化 */
	private News_collect[] ConvertToNews(Cursor cursor) {
		// 取得游标对象中数据个数，长度
		int resultCounts = cursor.getCount();
		// 如果无记录则返回NULL
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		News_collect[] items = new News_collect[resultCounts];
		Log.i(DB_ACTION, "PeoPle len:" + items.length);

		for (int i = 0; i < resultCounts; i++) {
			items[i] = new News_collect();
			// 取得数据表中的某一字段在数据表中所处于的列的索引值，并且将返回的值赋予那个字段
			items[i].NewsId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
			items[i].NewsName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
			// Type, category and URL columns allow NULL, unlike id and name, so rows stored
			// without them can still be read here.
			items[i].NewsType = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
			items[i].NewsCat = cursor.getInt(cursor.getColumnIndex(KEY_CAT));
			items[i].URL = cursor.getString(cursor.getColumnIndex(KEY_URL));
			// One move per pass keeps array index and cursor row in step until getCount() rows are
			// copied.
			cursor.moveToNext();
		}
		cursor.close();
		return items;
	}
	// 此类继承SQLiteOpenHelper类,用来进行数据库创建或更新
	private static class DBOpenHelper extends SQLiteOpenHelper {
		public DBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		// 声明创建格式
		private static final String DB_CREATE = "CREATE TABLE " + DB_TABLE
			+ " (_id integer primary key autoincrement, " 
			+ KEY_ID+ " integer not null, " 
			+ KEY_NAME+ " text not null, " 
			+KEY_TYPE+" integer,"
			+KEY_CAT+" integer,"
			+KEY_URL+" text);";
		@Override
		public void onCreate(SQLiteDatabase db) {
				db.execSQL(DB_CREATE);
				Log.i(DB_ACTION, "onCreate");
			}
		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
			// Dropping before onCreate avoids a "table exists" error, at the cost of losing all
			// saved items.
			_db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(_db);
			Log.i(DB_ACTION, "Upgrade");

		}
	}
	
}
