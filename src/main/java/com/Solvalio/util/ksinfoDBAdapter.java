/*
 * Stores exam records, each an ExamId and an ExamName, in one SQLite table inside the app's
 * exam.db. A caller builds it with a Context, calls open() before any insert, delete, query or
 * update, and calls close() afterwards. Every data method goes through the shared db field.
 * Queries pass their Cursor to ConvertToExam, which copies the rows into a ksInfo_Exam array. The
 * nested helper creates the table the first time and rebuilds it when the version changes.
 */
package com.Solvalio.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.Solvalio.entity.ksInfo_Exam;

public class ksinfoDBAdapter {
	public final static String KEY_ID = "ExamId";//编号
	public final static String KEY_NAME = "ExamName";//名称
	public final static String DB_ACTION = "db_action";
	/**
	 * Null until open() and again after close(); the data methods use it without checking, so
	 * calling them outside that window throws.
	 */
	private SQLiteDatabase db;//数据库对象
	private final static int DB_VERSION = 1;//数据库版本
	private final static String DB_TABLE = "examinfo";//表名称
	private final static String DB_NAME = "exam.db";//数据库名称
	private DBOpenHelper dbOpenHelper;
	private Context xContext;
	public ksinfoDBAdapter(Context context){
		this.xContext = context;
	}
	/** 打开数据库 */
	public void open() throws SQLiteException {
		
		//实例化数据库管理器
		dbOpenHelper = new DBOpenHelper(xContext, DB_NAME, null, DB_VERSION);
		try {
			// If a writable handle cannot be had, a read-only one is taken; through it only the
			// query methods can succeed.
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
	public long insert(ksInfo_Exam exam){
		//编译填充结构容器
		ContentValues newValues = new ContentValues();
		newValues.put(KEY_ID, exam.ExamId);
		newValues.put(KEY_NAME, exam.ExamName);
		// Returns the new _id row id, or -1 on failure; ExamId is an ordinary column, so inserting
		// the same id twice gives two rows.
		return db.insert(DB_TABLE, null, newValues);
	}
	/** 删除单条数据 */
	public long deleteOneData(long examId) {
		// Deletes every row with that ExamId and returns the count, which is 0 when none match and
		// may exceed 1.
		return db.delete(DB_TABLE, KEY_ID + "=" + examId, null);
	}
	/**  删除所有数据 */
	public long deleteAllData() {
		return db.delete(DB_TABLE, null, null);
	}
	/** 查询单条数据  */
	public ksInfo_Exam[] queryOneData(long examId) {
		Cursor results = db.query(DB_TABLE, new String[] { KEY_ID,
				KEY_NAME}, KEY_ID + "=" + examId,
				null, null, null, null);
		//传递将Cursor封装转换的方法
		return ConvertToExam(results);
	}
	/**查询所有数据  */
	public ksInfo_Exam[] queryAllData() {
		Cursor results = db.query(DB_TABLE, new String[] { KEY_ID,
				KEY_NAME}, null,
				null, null, null, null);
		return ConvertToExam(results);
	}
	/** 更新单条信息数据 */
	public long updateOneData(long examId, ksInfo_Exam exam) {
		ContentValues newValues = new ContentValues();
		// 编辑赋值
		newValues.put(KEY_NAME, exam.ExamName);
		// Only the name is written; all rows whose ExamId matches are updated and their count is
		// returned.
		return db.update(DB_TABLE, newValues, KEY_ID + "=" + examId, null);
	}
	
	/** 返回Cursor的记录值，并分别将这些值进行格式化 */
	private ksInfo_Exam[] ConvertToExam(Cursor cursor) {
		// 取得游标对象中数据个数，长度
		int resultCounts = cursor.getCount();
		// 如果无记录则返回NULL
		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		ksInfo_Exam[] exams = new ksInfo_Exam[resultCounts];
		Log.i(DB_ACTION, "PeoPle len:" + exams.length);

		for (int i = 0; i < resultCounts; i++) {
			exams[i] = new ksInfo_Exam();
			// 取得数据表中的某一字段在数据表中所处于的列的索引值，并且将返回的值赋予那个字段
			exams[i].ExamId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
			exams[i].ExamName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
			// Moving after each read keeps index i on the cursor's row; for example, 3 rows fill
			// exams[0] to exams[2].
			cursor.moveToNext();
		}
		cursor.close();
		return exams;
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
			+ KEY_NAME+ " text not null);";
		@Override
		public void onCreate(SQLiteDatabase db) {
				db.execSQL(DB_CREATE);
				Log.i(DB_ACTION, "onCreate");
			}
		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
			// Any version change drops all stored rows, because the table is recreated empty from
			// DB_CREATE.
			_db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(_db);
			Log.i(DB_ACTION, "Upgrade");

		}
	}
	
}
