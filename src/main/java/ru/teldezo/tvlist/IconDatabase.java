/*
 * Opens the icon store file by name through TvDatabase's helper and looks up rows of its cicons
 * table by channel id. The result is a cursor the caller must close.
 */
package ru.teldezo.tvlist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class IconDatabase {
	private final Context context;
	private TvDatabase.DatabaseHelper helper;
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
		// helper is set only by open, so closing a store that was never opened does nothing.
		if (helper!=null) {
			database.close();
			helper.close();
		}
	}

	// TvDatabase's helper: the same open fallback, and its schema holds cicons.
	public void open() {
		helper = new TvDatabase(context, databaseName).new DatabaseHelper(context, databaseName, null, 1);
		database = helper.getWritableDatabase();
	}
}
