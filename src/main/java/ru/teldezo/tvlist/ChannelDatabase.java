/*
 * Stores channel and setting data in the SQLite file set.db. The canals table holds a row per
 * channel id (cid) with name, link, description, search name, position, an on/off flag and a time
 * shift. The settings table holds key/value pairs in cod and p, including the log slots log1 to
 * log10. openDatabase must run before any other method, since all of them use the database field
 * it sets. saveChannel creates channels off and at position 100; markChannelActive and
 * setChannelPosition switch them on and place them; the renumber methods rewrite pos so active
 * channels run from 1. The methods returning a String, and getActiveChannelCount, catch every
 * exception and return their default value.
 */
package ru.teldezo.tvlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class ChannelDatabase {
   private final Context context;
   /**
    * Null until openDatabase runs; close uses it to tell whether there is anything to close.
    */
   private DatabaseHelper dbHelper;
   /**
    * Set by openDatabase from the helper's getWritableDatabase. Every query and update in the
    * class goes through it.
    */
   private SQLiteDatabase database;

   public ChannelDatabase(Context context) {
      this.context = context;
   }

   /**
    * Gives favorites positions 1..n in TvListUtils.favoriteChannels order and marks them active,
    * then numbers the remaining active channels from n+1 in their current pos order. With two
    * favorites and three other active channels the result is 1, 2, then 3, 4, 5. An error stops
    * the pass silently and leaves rows already updated as they are.
    */
   public void renumberChannels() {
      Cursor cursor = null;

      try {
         int index = 0;
         // Favourites are numbered in list order. A favourite whose cid has no row still uses up a
         // number, because the update simply matches nothing.
         while(index <= TvListUtils.favoriteChannels.size() - 1) {
            Integer position = index + 1;
            this.setChannelPosition(TvListUtils.favoriteChannels.get(index), position);
            // position is index + 1, so this moves to the next favourite.
            index = position;
         }

         // active channels that are not favourites are placed after the favourites
         Integer lastPosition = TvListUtils.favoriteChannels.size();
         // Sorted by pos, this now also returns the favourites just set to 1..n; the inner search
         // below skips them.
         cursor = this.getActiveChannels();
         if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            for(int row = 0; row < cursor.getCount(); ++row) {
               boolean isFavorite = false;

               for(int favorite = 0; favorite <= TvListUtils.favoriteChannels.size() - 1; ++favorite) {
                  // Matching is exact string equality on cid.
                  if (TvListUtils.favoriteChannels.get(favorite).equals(cursor.getString(cursor.getColumnIndex("cid")))) {
                     isFavorite = true;
                     break;
                  }
               }

               if (!isFavorite) {
                  lastPosition = lastPosition + 1;
                  this.setChannelPosition(cursor.getString(cursor.getColumnIndex("cid")), lastPosition);
               }

               cursor.moveToNext();
            }
         }
      } catch (Exception e) {
         // errors are ignored
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }
   }

   /**
    * Counts rows with onoff=1, or returns 0 if the query throws.
    */
   public Integer getActiveChannelCount() {
      Integer count = 0;
      Cursor cursor = null;

      try {
         cursor = this.database.query("canals", (String[])null, "onoff=1", (String[])null, (String)null, (String)null, (String)null);
         count = cursor.getCount();
      } catch (Exception e) {
         // errors are ignored
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }

      return count;
   }

   /**
    * An enabled value of 0 also moves the channel to position 100, the value saveChannel and the
    * reset methods give to off channels. Any other value changes only onoff.
    */
   public void setChannelEnabled(String channelId, Integer enabled) {
      ContentValues values = new ContentValues();
      values.put("onoff", enabled);
      if (enabled == 0) {
         values.put("pos", 100);
      }

      this.database.update("canals", values, "cid=?", new String[]{String.valueOf(channelId)});
   }

   /**
    * _id is the integer primary key and so is never null, which makes the condition match every
    * row. Time shifts are kept, unlike in resetChannels.
    */
   public void resetAllChannels() {
      ContentValues values = new ContentValues();
      values.clear();
      values.put("pos", 100);
      values.put("onoff", 0);
      this.database.update("canals", values, "_id is not null", (String[])null);
   }

   /**
    * Reads the active cids in pos order, then rewrites pos as 1..k. For example, positions 3, 7
    * and 100 become 1, 2 and 3. Rows with equal pos keep the order the query returns them in.
    */
   public void renumberActiveChannels() {
      Cursor cursor = null;

      try {
         List<String> channelIds = new ArrayList<>();
         cursor = this.getActiveChannels();
         if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            for(int row = 0; row < cursor.getCount(); ++row) {
               channelIds.add(cursor.getString(cursor.getColumnIndex("cid")));
               cursor.moveToNext();
            }
         }

         ContentValues values = new ContentValues();

         // The single ContentValues is cleared before each update, so each update writes only pos.
         for(int i = 0; i < channelIds.size(); ++i) {
            values.clear();
            values.put("pos", i + 1);
            this.database.update("canals", values, "cid=?", new String[]{String.valueOf(channelIds.get(i))});
         }
      } catch (Exception e) {
         // errors are ignored
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }
   }

   /**
    * Does nothing unless openDatabase has run. An open transaction is ended before the database
    * and helper are closed, and any error on the way is swallowed.
    */
   public void close() {
      if (this.dbHelper != null) {
         try {
            if (this.database.inTransaction()) this.database.endTransaction();
            this.database.close();
            this.dbHelper.close();
         } catch (Exception e) {
         }

      }
   }

   /**
    * Needs openDatabase to have run first, because database is null before that.
    */
   public Boolean isDatabaseOpen() {
      return this.database.isOpen();
   }

   /**
    * Empties p in slots log1 to log10 but keeps the rows. saveSetting("log", ...) then finds them
    * empty and fills them again from log1.
    */
   public void clearLogs() {
      ContentValues values = new ContentValues();

      for(int i = 1; i < 11; ++i) {
         values.clear();
         values.put("p", "");
         SQLiteDatabase database = this.database;
         StringBuilder where = new StringBuilder();
         where.append("cod='log");
         where.append(i);
         where.append("'");
         database.update("settings", values, where.toString(), (String[])null);
      }

   }

   /**
    * Deletes every row with the same search name except the one whose cid is channelId. IS NOT
    * treats NULL as a value, so rows with a NULL cid are deleted too.
    */
   public void deleteDuplicateChannels(String channelId, String searchName) {
      this.database.delete("canals", "cname_niz=? and cid is not ?", new String[]{String.valueOf(searchName), String.valueOf(channelId)});
   }

   /**
    * Joins the non-empty slots log1 to log10 in slot order, each followed by a newline, so filled
    * slots "a" and "b" give "a\nb\n". Missing and empty slots are skipped, and the result is ""
    * when none are filled.
    */
   public String getLogs() {
      String logs = "";
      Cursor cursor = null;

      try {
         for(int i = 1; i < 11; ++i) {
            String key = "log" + i;
            StringBuilder where = new StringBuilder();
            where.append("cod='");
            where.append(key);
            where.append("'");
            cursor = this.database.query("settings", (String[])null, where.toString(), (String[])null, (String)null, (String)null, (String)null);
            // A slot counts only when exactly one settings row has its key.
            if (cursor.getCount() == 1) {
               cursor.moveToFirst();
               if (!cursor.getString(cursor.getColumnIndex("p")).equals("")) {
                  StringBuilder builder = new StringBuilder();
                  builder.append(logs);
                  builder.append(cursor.getString(cursor.getColumnIndex("p")));
                  builder.append("\n");
                  logs = builder.toString();
               }
            }
            cursor.close();
         }
      } catch (Exception e) {
         // errors are ignored
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }

      return logs;
   }

   /**
    * Returns every channel, active or not, sorted by pos; the caller must close the cursor.
    */
   public Cursor getAllChannels() {
      return this.database.query("canals", (String[])null, (String)null, (String[])null, (String)null, (String)null, "pos");
   }

   /**
    * Finds name anywhere in cname_niz with LIKE, so a % or _ inside name also acts as a wildcard.
    * onlyDisabled equal to 1 limits the result to channels that are off; any other value searches
    * all.
    */
   public Cursor searchChannels(String name, Integer onlyDisabled) {
      String selection = "cname_niz like ?";
      if (onlyDisabled == 1) {
         selection = selection + " and onoff=0";
      }

      return this.database.query("canals", (String[])null, selection, new String[]{"%" + name + "%"}, (String)null, (String)null, "pos");
   }

   /**
    * Returns the cname of the first row with this cid, or "0" when there is no such row or the
    * query throws.
    */
   public String getChannelName(String channelId) {
      String name = "0";
      Cursor cursor = null;

      try {
         cursor = this.database.query("canals", (String[])null, "cid=?", new String[]{String.valueOf(channelId)}, (String)null, (String)null, (String)null);
         if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex("cname"));
         }
      } catch (Exception e) {
         // errors are ignored
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }

      return name;
   }

   /**
    * Returns the stime of the first row with this cid, or "0" when none is found or the query
    * throws. "0" is also the value new rows get in saveChannel.
    */
   public String getChannelTimeShift(String channelId) {
      String timeShift = "0";
      Cursor cursor = null;

      try {
         cursor = this.database.query("canals", (String[])null, "cid=?", new String[]{String.valueOf(channelId)}, (String)null, (String)null, (String)null);
         if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            timeShift = cursor.getString(cursor.getColumnIndex("stime"));
         }
      } catch (Exception e) {
         // errors are ignored
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }

      return timeShift;
   }

   /**
    * Builds cityName*regionName*cid1*cid2... in pos order; with two active channels:
    * cityName*regionName*c1*c2. Returns an empty string, not the header, when no channel
    * is active.
    */
   public String getActiveChannelsString() {
      String result = "";
      Cursor cursor = null;

      try {
         cursor = this.getActiveChannels();
         if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = TvListUtils.cityName;
            StringBuilder builder = new StringBuilder();
            builder.append(result);
            builder.append("*");
            builder.append(TvListUtils.regionName);
            result = builder.toString();

            for(int row = 0; row < cursor.getCount(); ++row) {
               StringBuilder rowBuilder = new StringBuilder();
               rowBuilder.append(result);
               rowBuilder.append("*");
               rowBuilder.append(cursor.getString(cursor.getColumnIndex("cid")));
               result = rowBuilder.toString();
               cursor.moveToNext();
            }
         }
      } catch (Exception e) {
         // errors are ignored
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }

      return result;
   }

   /**
    * Active rows (onoff=1) in pos order. Used by both renumber methods and
    * getActiveChannelsString; the caller must close the cursor.
    */
   public Cursor getActiveChannels() {
      return this.database.query("canals", (String[])null, "onoff=1", (String[])null, (String)null, (String)null, "pos");
   }

   /**
    * Returns p for the first row whose cod equals key, or "" when there is none or the query
    * throws.
    */
   public String getSetting(String key) {
      String value = "";
      Cursor cursor = null;

      try {
         cursor = this.database.query("settings", (String[])null, "cod=?", new String[]{String.valueOf(key)}, (String)null, (String)null, (String)null);
         if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            value = cursor.getString(cursor.getColumnIndex("p"));
         }
      } catch (Exception e) {
         // errors are ignored
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }

      return value;
   }

   /**
    * Version 1 with an empty onUpgrade means the schema is only created by onCreate and never
    * migrated.
    */
   public void openDatabase() {
      this.dbHelper = new ChannelDatabase.DatabaseHelper(this.context, "set.db", (SQLiteDatabase.CursorFactory)null, 1);
      this.database = this.dbHelper.getWritableDatabase();
   }

   /**
    * Goes further than resetAllChannels: it also resets every time shift to "0" and deletes every
    * setting whose key contains cannum.
    */
   public void resetChannels() {
      ContentValues values = new ContentValues();
      values.clear();
      values.put("stime", "0");
      values.put("onoff", 0);
      values.put("pos", 100);
      this.database.update("canals", values, "cid is not null", (String[])null);
      this.database.delete("settings", "cod like '%cannum%'", (String[])null);
   }

   /**
    * A new cid first gets a row that is off, at position 100, with time shift "0". The update then
    * writes name, search name, link and description for new and known channels alike, so saving a
    * known channel keeps its position, state and time shift.
    */
   public void saveChannel(String channelId, String name, String link, String description, String searchName) {
      ContentValues values = new ContentValues();
      Cursor cursor = null;

      try {
         String[] whereArgs = new String[]{String.valueOf(channelId)};
         cursor = this.database.query("canals", (String[])null, "cid=?", whereArgs, (String)null, (String)null, (String)null);
         if (cursor.getCount() == 0) {
            values.put("cid", channelId);
            values.put("pos", 100);
            values.put("onoff", 0);
            values.put("stime", "0");
            this.database.insert("canals", (String)null, values);
         }

         values.clear();
         values.put("cname", name);
         values.put("cname_niz", searchName);
         values.put("clink", link);
         values.put("cdes", description);
         this.database.update("canals", values, "cid=?", whereArgs);
      } catch (Exception e) {
         // errors are ignored
      } finally {
         if (cursor != null) {
            cursor.close();
         }

      }

   }

   /**
    * Keys other than log replace the p of the matching row, inserting a row first when none
    * exists. Unlike the log branch, that path lets exceptions through to the caller.
    */
   public void saveSetting(String key, String value) {
      // Log entries get a prefix: SDK 29, versionMajor 2, versionMinor 5 and value x give "sdk=29
      // pv=2.5 x". When all ten slots are in use, the entry is dropped.
      if (key.equals("log")) {
         ContentValues values = new ContentValues();
         Cursor cursor = null;

         try {
            StringBuilder builder = new StringBuilder();
            builder.append("sdk=");
            builder.append(Build.VERSION.SDK_INT);
            builder.append(" ");
            builder.append("pv=");
            builder.append(TvListUtils.versionMajor);
            builder.append(".");
            builder.append(TvListUtils.versionMinor);
            builder.append(" ");
            builder.append(value);
            String entry = builder.toString();

            // the entry goes into the first missing or empty slot log1..log10
            for(int i = 1; i < 11; ++i) {
               String slot = key + i;
               StringBuilder where = new StringBuilder();
               where.append("cod='");
               where.append(slot);
               where.append("'");
               cursor = this.database.query("settings", (String[])null, where.toString(), (String[])null, (String)null, (String)null, (String)null);
               if (cursor.getCount() == 0) {
                  values.clear();
                  values.put("cod", slot);
                  values.put("p", entry);
                  this.database.insert("settings", (String)null, values);
                  break;
               }

               cursor.moveToFirst();
               // An empty p marks a slot emptied by clearLogs, which is reused before any later
               // slot.
               if (cursor.getString(cursor.getColumnIndex("p")).equals("")) {
                  values.clear();
                  values.put("p", entry);
                  this.database.update("settings", values, where.toString(), (String[])null);
                  break;
               }
               cursor.close();
            }
         } catch (Exception e) {
            // errors are ignored
         } finally {
            if (cursor != null) {
               cursor.close();
            }

         }
      } else {
         Cursor cursor = null;

         try {
            String[] whereArgs = new String[]{String.valueOf(key)};
            cursor = this.database.query("settings", (String[])null, "cod=?", whereArgs, (String)null, (String)null, (String)null);
            // The insert already stores the value. The update after it then writes the same value
            // again, and for an existing key it is the only write.
            if (cursor.getCount() == 0) {
               ContentValues newValues = new ContentValues();
               newValues.put("cod", key);
               newValues.put("p", value);
               this.database.insert("settings", (String)null, newValues);
            }

            ContentValues values = new ContentValues();
            values.clear();
            values.put("p", value);
            this.database.update("settings", values, "cod=?", whereArgs);
         } finally {
            if (cursor != null) {
               cursor.close();
            }

         }
      }
   }

   /**
    * Turns the channel on and sets its position and time shift in one update. SQLite's integer
    * affinity stores a numeric string such as "5" in pos as the number 5.
    */
   public void markChannelActive(String channelId, String position, String timeShift) {
      ContentValues values = new ContentValues();
      values.clear();
      values.put("stime", timeShift);
      values.put("onoff", 1);
      values.put("pos", position);
      this.database.update("canals", values, "cid=?", new String[]{String.valueOf(channelId)});
   }

   /**
    * Also switches the channel on, so placing a channel always makes it active; renumberChannels
    * relies on this for favourites.
    */
   public void setChannelPosition(String channelId, Integer position) {
      ContentValues values = new ContentValues();
      values.put("pos", position);
      values.put("onoff", 1);
      this.database.update("canals", values, "cid=?", new String[]{String.valueOf(channelId)});
   }

   /**
    * Changes only stime; position and on/off state are kept.
    */
   public void setChannelTimeShift(String channelId, String timeShift) {
      ContentValues values = new ContentValues();
      values.clear();
      values.put("stime", timeShift);
      this.database.update("canals", values, "cid=?", new String[]{String.valueOf(channelId)});
   }

   /**
    * Creates both tables on first open. If the standard open fails, it opens the file directly
    * instead.
    */
   private class DatabaseHelper extends SQLiteOpenHelper {
      public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
         super(context, name, factory, version);
      }

      @Override
      public void onCreate(SQLiteDatabase database) {
         // p and cod are NOT NULL, so inserting a settings row with a null key or value fails.
         // canals has no such constraints.
         database.execSQL("CREATE TABLE IF NOT EXISTS settings ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,'cod' varchar(255) NOT NULL,'p' varchar(255) NOT NULL);");
         database.execSQL("CREATE TABLE IF NOT EXISTS canals (_id integer primary key autoincrement,cid text,cname text,clink text,cdes text,pos integer,onoff integer,stime text,cname_niz text);");
      }

      @Override
      public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      }

      @Override
      public synchronized SQLiteDatabase getWritableDatabase() {
         SQLiteDatabase writableDatabase;
         try {
            writableDatabase = super.getWritableDatabase();
         } catch (SQLiteException e) {
            writableDatabase = SQLiteDatabase.openDatabase(ChannelDatabase.this.context.getDatabasePath("set.db").getAbsolutePath(), (SQLiteDatabase.CursorFactory)null, 16);
         }

         return writableDatabase;
      }
   }
}
