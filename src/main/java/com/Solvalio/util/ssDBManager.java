/*
 * Provides a handle on a prebuilt SQLite database file, city_cn.s3db, under the app's data
 * directory. openDatabase() first copies the raw resource R.raw.city to that path when no file
 * exists there. It then opens the file and keeps the handle in the database field. getDatabase()
 * returns that field and closeDatabase() closes it. Every failure is logged and leaves the field
 * null, so callers should check getDatabase() before use.
 */
package com.Solvalio.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.hzlh.Solvalio.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ssDBManager {
    public static final String PACKAGE_NAME = "com.hzlh.Solvalio";
    /**
     * With the usual data directory "/data" this gives "/data/data/com.hzlh.Solvalio", so the file
     * lands at ".../city_cn.s3db".
     */
    public static final String DB_PATH = "/data"
            + Environment.getDataDirectory().getAbsolutePath() + "/"
            + PACKAGE_NAME;
    public static final String DB_NAME = "city_cn.s3db";

    /**
     * Size of the copy buffer; each read moves at most 1024 bytes.
     */
    private final int BUFFER_SIZE = 1024;
    /**
     * Holds the target path so the IOException handler can remove the file.
     */
    private File file = null;
    private SQLiteDatabase database;
    private Context context;

    public ssDBManager(Context context) {
    	Log.e("tanml", "ss_DBManager");
        this.context = context;
    }

    public void openDatabase() {
     	Log.e("tanml", "ss_openDatabase()");
        this.database = this.openDatabase(DB_PATH + "/" + DB_NAME);
    }

    public SQLiteDatabase getDatabase() {
    	Log.e("tanml", "ss_getDatabase()");
        return this.database;
    }

    private SQLiteDatabase openDatabase(String dbfile) {
        try {
	      	Log.e("tanml", "ss_open and return");
            // 首次使用时从资源中复制数据库文件
            if (!(file = new File(dbfile)).exists()) {
            	Log.e("tanml", "ss_file");	
                InputStream is = this.context.getResources().openRawResource(
                        R.raw.city);
              	if (is != null) 
            		Log.e("tanml", "ss_is null");	
                FileOutputStream fos = new FileOutputStream(dbfile); // output
                
          	if (is != null) 
            		Log.e("tanml", "ss_fosnull");	
                byte[] buffer = new byte[BUFFER_SIZE];
                int count = 0;
                try {
                    // The loop ends when read returns -1 at end of stream; a 2500-byte resource,
                    // for example, is written as 1024, 1024 and 452 bytes.
                    while ((count = is.read(buffer)) > 0) {
                    	fos.write(buffer, 0, count);
                    	Log.e("tanml", "ss_while");	
                        fos.flush();
                    }
                } finally {
                    // Both streams are closed even if a read or write throws; the exception then
                    // goes on to the outer handlers.
                    fos.close();
                    is.close();
                }
            }
            // Reached both after a fresh copy and when the file was already present.
            this.database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
      	    return this.database;
        } catch (FileNotFoundException e) {
        	Log.e("tanml", "ss_File not found");	
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.e("tanml", "ss_IO exception");	
            e.printStackTrace();
            // a copy cut short is not kept, so the next open copies again
            file.delete();
            return null;
        }
        catch(Exception e)
        {
        	// Any other failure, such as a missing resource or an error opening the database,
        	// yields null.
        	Log.e("tanml", "ss_exception "+ e.toString());	
        	return null;
        }
    }

    public void closeDatabase() {
    	Log.e("tanml", "ss_closeDatabase()");	
        // The field is not reset, so getDatabase() still returns the closed handle after this
        // call.
        if (this.database != null)
            this.database.close();
    }
}
