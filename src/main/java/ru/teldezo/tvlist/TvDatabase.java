/*
 * Wraps a caller-named SQLite file that holds TV programmes, channels, per-region channel
 * defaults, icons and extra info. open() builds the helper and stores the writable database, and
 * every other method reads that field, so open() must come first. Cursor-returning queries hand
 * ownership of the cursor to the caller. The single-value getters close their own cursor and
 * return "0" when no row matches or the query throws. close() ends any pending transaction before
 * closing the database and then the helper.
 */
package ru.teldezo.tvlist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class TvDatabase {
	private final Context context;
	private DatabaseHelper helper;
	private SQLiteDatabase database;
	/**
	 * Read both by open() and by the helper's fallback path, so it must be set before open().
	 */
	String databaseName ="";

	public TvDatabase(Context context, String tvDB) {
	    this.context = context;
	    databaseName = tvDB;
	}

	public Cursor getCanalDefByRegid(String search) {
		// Rows of canals_def for one regid, ordered by pos.
		return database.query("canals_def",null,  "regid=?", new String[] {String.valueOf(search)}, null, null, "pos");
	}

	public void  close() {
		if (helper!=null) {
			try {
				// endTransaction without a prior setTransactionSuccessful rolls back whatever the
				// pending transaction changed. Ending it first lets the close go ahead.
				if (database.inTransaction()) database.endTransaction();
				database.close();
				helper.close();
			} catch (Exception  e) {
				
			}
		}
	}
	
	public Boolean isOpen() {
		return database.isOpen();
	}
	
	
	public String capitalize(String capString){
		  if(capString == null || capString.isEmpty()){
		    return "";
		  }

		  // Only the first character changes; "film" becomes "Film" and "FILM" stays "FILM".
		  return capString.substring(0, 1).toUpperCase() + capString.substring(1);
		}
	
	public Cursor getCanals() {
		return database.query("canals",null,null, null, null, null,  "cid");
	}
	
	public Cursor getPrograms() {
			return  database.query("programm",null,null, null, null, null,  "_id");
	}
	
	public Cursor getProgramsSortedByDate() {
		// Sorts by characters 7–10, then 4–5, then 1–2 of dat. With dat laid out as day, month,
		// year, this gives chronological order, with _id breaking ties.
		return  database.query("programm",null,null, null, null, null,  "substr(dat,7,4), substr(dat,4,2), substr(dat,1,2), _id");
	}
	
	public String getExtraInfo(){
		String data = "0";
		Cursor cursor = null;
		try  {
			// Takes the inf value of the first row whose iid is 1.
			cursor = database.query("dop_inf",null,"iid='1'", null, null, null,  null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int cl = cursor.getColumnIndex("inf");
				data = cursor.getString(cl);
			}
		} catch (Exception  e) {
			
		} finally	{
			if (cursor != null) cursor.close();
		}
		return data;
	}
	
	public String getDefaultRegid(){
		String data = "0";
		Cursor cursor = null;
		try  {
			// Takes the regid of the lowest-pos canals_def row whose cid is 1000.
			cursor = database.query("canals_def",null,"cid='1000'", null, null, null,  "pos");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int cl = cursor.getColumnIndex("regid");
				data = cursor.getString(cl);
			}
		} catch (Exception  e) {
			
		} finally	{
			if (cursor != null) cursor.close();
		}
		return data;
	}
	
	public Cursor getProgramsByCidAndDate(String cid, String date) {
		return  database.query("programm",null,"cid=? and dat=?", new String[] {String.valueOf(cid), String.valueOf(date)}, null, null,  "por");
	}	

	public Cursor getProgramByCidDateTimeName(String cid, String date, String time,String pr_name) {
		return  database.query("programm",null,"cid=? and dat=? and ptim=? and pname=?", new String[] {String.valueOf(cid), String.valueOf(date), String.valueOf(time), String.valueOf(pr_name)}, null, null,  null);
	}	
	
	// mods and mcid are ready SQL conditions supplied by the caller
	public Cursor searchPrograms(String text, Integer deep, String mods, String mcid) {
		String tablename = "programm";
		String limit =  "100";
		String selection ="";
		Integer was_mods = 0;
		Integer was_word = 0;
		
		// deep 0 to 5 maps to limits 70, 100, 150, 200, 250 and 300. Any other value, or null,
		// leaves the limit at 100.
		if (deep == 0) {limit = "70";}
		if (deep == 1) {limit = "100";}
		if (deep == 2) {limit = "150";}
		if (deep == 3) {limit = "200";}
		if (deep == 4) {limit = "250";}
		if (deep == 5) {limit = "300";}
		
		String[] words = text.split(" ");
		for (int i=0;i< words.length;i++) {
			// Words of two characters or fewer are ignored. Each kept word matches pname as typed
			// or with its first letter capitalized, because SQLite LIKE folds case only for ASCII
			// letters.
			if (words[i].length()>2) {
				was_word = 1;
				// Doubling single quotes keeps the word inside its SQL literal; for example, it's
				// becomes it''s.
				String word = words[i].replace("'", "''");
				String capWord = capitalize(words[i]).replace("'", "''");
				if (selection.equals("")) {
					// For text "old film" the selection becomes (pname like '%old%' or pname like
					// '%Old%') and (pname like '%film%' or pname like '%Film%').
					selection = selection + "(pname like '%" + word + "%' or pname like '%" + capWord + "%')";
				} else {
					selection = selection + " and (pname like '%" + word + "%' or pname like '%" + capWord + "%')";
				}
			}
		}
		
		// mods and mcid are inserted verbatim. A joining " and " is added only when an earlier
		// condition exists. text, mods and mcid must be non-null.
		if (!mods.equals("")) {
			was_mods = 1;
			if (was_word==1) {
				selection = selection + " and (" + mods + ")";
			} else {
				selection = selection + " (" + mods + ")";
			}
		}
		
		if (!mcid.equals("")) {
			if (was_word==1) {
				selection = selection + " and (" + mcid + ")";
			} else {
				if (was_mods==1) {
					selection = selection + " and (" + mcid + ")";	
				} else {
					selection = selection + " (" + mcid + ")";	
				}
			}
		}
		
		// An empty selection returns all rows. Results are ordered by dat as plain text and capped
		// at limit.
		return  database.query(tablename,null,selection, null, null, null,  "dat", limit);

	}
	

	public String getFallbackRegid(){
		String data = "0";
		Cursor cursor = null;
		try  {
			// Takes the regid of the lowest-pos canals_def row whose cid is 999.
			cursor = database.query("canals_def",null,"cid='999'", null, null, null,  "pos");
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int cl = cursor.getColumnIndex("regid");
				data = cursor.getString(cl);
			}
		} catch (Exception  e) {
			
		} finally	{
			if (cursor != null) cursor.close();
		}
		return data;
	}
	
	public void open() {
		// Version 1 and an empty onUpgrade mean the schema is only ever built by onCreate.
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
		    	// Falls back to opening the existing file at its database path, read-write and
		    	// without localized collators.
		    	db = SQLiteDatabase.openDatabase(context.getDatabasePath(databaseName).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE
		                	    	| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		    }

		    return db;
		}

		@Override
		public void onOpen(SQLiteDatabase db){
			super.onOpen(db);
	        // Switches this connection away from write-ahead logging each time it opens.
	        db.disableWriteAheadLogging();
		}
 
		@Override
		public void  onCreate(SQLiteDatabase db) {
			String DATABASE_CREATE = "";
			// Runs only for a new file and creates all five tables; the programm rows are ordered
			// by por within a channel and date.
			DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS programm " +
					"(_id integer primary key autoincrement," +
					"cid text," +
					"por integer," +
					"ptim text," +
					"pname text," +
					"dat text," +
					"des text," +
					"regid text);";
			db.execSQL(DATABASE_CREATE);
			DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS canals " +
					"(_id integer primary key autoincrement," +
					"cid text," +
					"cname text," +
					"clink text," +
					"cdes text," +
					"cname_niz text);";
			db.execSQL(DATABASE_CREATE);
			DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS canals_def " +
					"(_id integer primary key autoincrement," +
					"cid text," +
					"pos integer," +
					"regid text);";
			db.execSQL(DATABASE_CREATE);
			DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS cicons " +
					"(_id integer primary key autoincrement," +
					"cid text," +
					"icon BLOB);";
			db.execSQL(DATABASE_CREATE);
			DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS dop_inf " +
					"(_id integer primary key autoincrement," +
					"iid integer," +
					"inf text);";
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
	
}
