package ru.teldezo.tvlist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class IconDatabase {
	private final Context context;
	private DatabaseHelper helper;
	private SQLiteDatabase database;
	String databaseName ="";

	public IconDatabase(Context context, String iconDB) {
	    this.context = context;
	    databaseName = iconDB;
	}

	public Cursor getIconCursor(String cid) {
		return database.query("cicons",null,"cid=?", new String[] {String.valueOf(cid)}, null, null, null);
	}

	public void close() {
		if (helper!=null) {
			database.close();
			helper.close();
		}
	}

	public void open() {
		helper = new DatabaseHelper(context, databaseName, null, 1);
		database = helper.getWritableDatabase();
	}

	 public class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context, String name, CursorFactory factory,int version) {
			super(context, name, factory, version);
		}

		@Override
		public synchronized SQLiteDatabase getWritableDatabase() {
		    SQLiteDatabase db;
		    try {
		        db = super.getWritableDatabase();
		    } catch (SQLiteException e) {
		    	db = SQLiteDatabase.openDatabase(context.getDatabasePath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE
		                	    	| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		    }

		    return db;
		}

		@Override
		public void onOpen(SQLiteDatabase db){
			super.onOpen(db);
	        db.disableWriteAheadLogging();
		}

		@Override
		public void  onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS cicons " +
					"(_id integer primary key autoincrement," +
					"cid text," +
					"icon BLOB);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
