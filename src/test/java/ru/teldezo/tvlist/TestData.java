/*
 * Shared fixtures for the store and screen tests. reset restores TvListUtils' public static fields
 * and fixes the clock, and programPackage writes a package and its catalog. Server answers the
 * app's posts on a free loopback port. Tests call reset in @Before, then programPackage. A Server
 * is created before the action that posts, since its constructor redirects TvListUtils.baseUrl; it
 * is stopped afterwards and form is read.
 */
package ru.teldezo.tvlist;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test helper: a program package in place (main1.db, icon1.db, the catalog in set.db) and an
 * in-process server on 127.0.0.1 that answers the app's posts with a given answer.
 */
public class TestData {
    /** The day of the tests; reset() puts Robolectric's clock at its noon. */
    public static final String TODAY = "16.12.2026";

    /**
     * Captured on the first reset and then reused; null until then.
     */
    private static Map<Field, Object> defaults;

    /**
     * Resets the shared state between tests to TvListUtils' own values, as the first reset of a
     * sandbox finds them (the server: a closed port on this machine), sets the clock to TODAY 12:00
     * and runs AsyncTasks at once. The clock needs @Config(instrumentedPackages = "ru.teldezo.tvlist") on the test class.
     */
    public static void reset() {
        // Set first, so the clock is fixed even if restoring the fields throws.
        clock(12, 0);
        try {
            if (defaults == null) {
                defaults = new HashMap<>();
                // getFields returns only public fields, so non-public statics are never captured
                // or restored.
                for (Field f : TvListUtils.class.getFields()) {
                    if (Modifier.isStatic(f.getModifiers())) defaults.put(f, f.get(null));
                }
            }
            // References are restored, not contents: a captured list changed in place stays
            // changed. Tests that change a list therefore assign a new one, as StoresTest does.
            // Setting a static final field throws IllegalAccessException, which is rethrown below.
            for (Map.Entry<Field, Object> d : defaults.entrySet()) d.getKey().set(null, d.getValue());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // Set after the restore so it wins: with no Server, any post fails to connect on port 1.
        TvListUtils.baseUrl = "http://127.0.0.1:1/";
        // Makes AsyncTask work run on the calling thread at execute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Sets Robolectric's clock to TODAY at hour:minute, local time. */
    public static void clock(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so the time is exactly hour:minute in the default
        // time zone.
        calendar.clear();
        calendar.set(2026, Calendar.DECEMBER, 16, hour, minute);
        SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets posted work run. */
    public static void idle() {
        // Runs the main looper's tasks that are due at the current clock.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Writes main<slot>.db / icon<slot>.db: channels {cid, name} and for each a program list of
     * "HH:MM|title" rows on the given date, and puts the channels into set.db, active in order.
     */
    public static ChannelDatabase programPackage(int slot, String date, String[][] channels, String... programs) {
        // The database dir where the app reads main<slot>.db, unlike the cache dir pack uses.
        SQLiteDatabase main = SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath("main" + slot + ".db"), null);
        // IF NOT EXISTS lets a second call for the same slot add rows to the same file. Each call
        // also adds another dop_inf row with iid 1.
        main.execSQL("CREATE TABLE IF NOT EXISTS programm (_id integer primary key autoincrement, cid text, por integer, ptim text, pname text, dat text, des text, regid text)");
        main.execSQL("CREATE TABLE IF NOT EXISTS canals (_id integer primary key autoincrement, cid text, cname text, clink text, cdes text, cname_niz text)");
        main.execSQL("CREATE TABLE IF NOT EXISTS canals_def (_id integer primary key autoincrement, cid text, pos integer, regid text)");
        main.execSQL("CREATE TABLE IF NOT EXISTS dop_inf (_id integer primary key autoincrement, iid integer, inf text)");
        main.execSQL("INSERT INTO dop_inf (iid, inf) VALUES (1, ?)", new Object[]{date});
        SQLiteDatabase icon = SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath("icon" + slot + ".db"), null);
        icon.execSQL("CREATE TABLE IF NOT EXISTS cicons (_id integer primary key autoincrement, cid text, icon BLOB)");
        ChannelDatabase settings = new ChannelDatabase(context());
        settings.openDatabase();
        // programs[i] belongs to channels[i]; fewer program strings than channels throws.
        for (int i = 0; i < channels.length; i++) {
            String cid = channels[i][0];
            main.execSQL("INSERT INTO canals (cid, cname, clink, cdes, cname_niz) VALUES (?, ?, '', '', ?)",
                    new Object[]{cid, channels[i][1], channels[i][1].toLowerCase()});
            String[] rows = programs[i].split("\n");
            for (int p = 0; p < rows.length; p++) {
                // Each row must contain '|': without one, row[1] throws, and text after a second
                // '|' is dropped.
                String[] row = rows[p].split("\\|");
                ContentValues values = new ContentValues();
                values.put("cid", cid);
                // por is the 1-based place of the row within its channel's list.
                values.put("por", p + 1);
                values.put("ptim", row[0]);
                values.put("pname", row[1]);
                values.put("dat", date);
                main.insert("programm", null, values);
            }
            settings.saveChannel(cid, channels[i][1], "", "", channels[i][1].toLowerCase());
            // Active with pos i + 1 and shift "0", so the array order is the active order.
            settings.markChannelActive(cid, "" + (i + 1), "0");
        }
        main.close();
        // icon<slot>.db gets only its empty cicons table.
        icon.close();
        return settings;
    }

    /** A server on 127.0.0.1 answering every post with the answer; the last form is kept in form. */
    public static class Server {
        public final HttpServer http;
        /**
         * Never cleared, so keys from an earlier post stay unless a later post overwrites them.
         */
        public final Map<String, String> form = new HashMap<>();

        public Server(final byte[] answer) throws Exception {
            // Port 0 takes any free port, so parallel servers do not collide.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                // Splits a form-encoded body into pairs. Only values are URL-decoded, and a key
                // without '=' maps to "".
                for (String pair : body.toString("UTF-8").split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                // Every request gets 200 and the same fixed-length answer, whatever was posted.
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            });
            http.start();
            // Set only after start, once the chosen port is known.
            TvListUtils.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        }

        public void stop() {
            // Delay 0 closes at once.
            http.stop(0);
        }
    }
}
