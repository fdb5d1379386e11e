/*
 * Opens a local SQLite file named can.db and reads its canals table. open() must run before
 * getCanals(), because the query uses the database field that open() sets. The nested helper
 * creates the table when the file is new.
 */
package ru.teldezo.tvlist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class CanalDatabase {
	private final Context context;
	private CanalsDbHelper helper;
	private SQLiteDatabase canDatabase;

	public CanalDatabase(Context context) {
	    this.context = context;
	}
	
	/**
	 * Returns every row of canals, ordered by cid as text. The caller owns the cursor and must
	 * close it.
	 */
	public Cursor getCanals() {
		return canDatabase.query("canals",null,null, null, null, null,  "cid");
	}
	
	public void open() {
		helper = new CanalsDbHelper(context, "can.db", null, 1);
		canDatabase = helper.getWritableDatabase();
	}
	
	 
	 public class CanalsDbHelper extends SQLiteOpenHelper {
	  public CanalsDbHelper(Context context, String name, CursorFactory factory,
	    int version) {
	   super(context, name, factory, version);
	  }
	  
	  /**
	   * If the normal helper open throws SQLiteException, the existing can.db file is opened
	   * directly, read-write and without localized collators. Any failure there propagates to
	   * open().
	   */
	  @Override
	  public synchronized SQLiteDatabase getWritableDatabase() {
		    SQLiteDatabase db;
		    try {
		        db = super.getWritableDatabase();
		    } catch (SQLiteException e) {	
		    	db = SQLiteDatabase.openDatabase(context.getDatabasePath("can.db").getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE
		                	    	| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		    }
		    return db;
		}
	  
	  // Method is called during creation of the database
	  @Override
	  public void  onCreate(SQLiteDatabase db) {
		  // Runs only when the helper creates a new file. IF NOT EXISTS keeps it harmless if the
		  // table is already there.
		  String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS canals " +
			    	 "(_id integer primary key autoincrement," +
			    	 "cid text," +
			    	 "cname text," +
			    	 "clink text," +
			    	 "cdes text," +
			    	 "cname_niz text);";
	   db.execSQL(DATABASE_CREATE);
	  }
	  
	  // Method is called during an upgrade of the database,
	  // e.g. if you increase the database version
	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	  }
	 } 
}
