/*
 * Robolectric tests of fetching a program package from the local test server. pack builds the
 * zipped answer, TestData sets up an existing package and settings, and General is driven through
 * its menu or its start dialog. The assertions then read back the posted form, the toast, the list
 * rows, icon1.db and the channel catalog. After every click, TestData.idle lets the posted work
 * finish before anything is checked.
 */
package ru.teldezo.tvlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * instrumentedPackages lets the clock that TestData.clock sets reach the app's own classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ru.teldezo.tvlist")
public class ProgramPackageTest {

    @Before
    public void setUp() {
        // Restores TvListUtils' statics, fixes the clock at TODAY noon and makes AsyncTasks run
        // inline, so nothing an earlier test left behind carries over.
        TestData.reset();
    }

    /** The server's answer: a zip of main.db (channels {cid, name}, each with "11:30|New <cid>" today) and icon.db. */
    static byte[] pack(String... channels) throws Exception {
        // Both files live in the cache dir, not the database dir, so building them never touches
        // the main1.db and icon1.db the app reads. The CREATE TABLE statements below have no IF
        // NOT EXISTS, so pack can only build these files once per test: a second call would find
        // the tables and fail.
        File main = new File(TestData.context().getCacheDir(), "main.db"), icon = new File(TestData.context().getCacheDir(), "icon.db");
        SQLiteDatabase m = SQLiteDatabase.openOrCreateDatabase(main, null), i = SQLiteDatabase.openOrCreateDatabase(icon, null);
        m.execSQL("CREATE TABLE canals (_id integer primary key autoincrement, cid text, cname text, clink text, cdes text, cname_niz text)");
        m.execSQL("CREATE TABLE programm (_id integer primary key autoincrement, cid text, por integer, ptim text, pname text, dat text, des text, regid text)");
        m.execSQL("CREATE TABLE canals_def (_id integer primary key autoincrement, cid text, pos integer, regid text)");
        m.execSQL("CREATE TABLE dop_inf (_id integer primary key autoincrement, iid integer, inf text)");
        // dop_inf row 1 holds the package date, set to TODAY so it matches the clock that reset
        // set.
        m.execSQL("INSERT INTO dop_inf (iid, inf) VALUES (1, ?)", new Object[]{TestData.TODAY});
        i.execSQL("CREATE TABLE cicons (_id integer primary key autoincrement, cid text, icon BLOB)");
        // channels is read in pairs (cid, name), so an odd count throws on channels[n + 1]. For
        // example, pack("7", "First", "9", "NTV") yields two channels, each with one program and
        // one icon.
        for (int n = 0; n < channels.length; n += 2) {
            // cname_niz gets the lowercased name, the same way TestData.programPackage fills it.
            m.execSQL("INSERT INTO canals (cid, cname, clink, cdes, cname_niz) VALUES (?, ?, 'l', 'd', ?)",
                    new Object[]{channels[n], channels[n + 1], channels[n + 1].toLowerCase()});
            m.execSQL("INSERT INTO programm (cid, por, ptim, pname, dat) VALUES (?, 1, '11:30', ?, ?)",
                    new Object[]{channels[n], "New " + channels[n], TestData.TODAY});
            // A two-byte icon per cid, so the test can find a row for a newly added channel in
            // icon1.db.
            i.execSQL("INSERT INTO cicons (cid, icon) VALUES (?, ?)", new Object[]{channels[n], new byte[]{1, 2}});
        }
        // Closed before their bytes are read, so the files on disk are complete when they are
        // zipped.
        m.close();
        i.close();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // Entries carry only the plain names main.db and icon.db; the test later finds the content
        // in icon1.db.
        for (File f : new File[]{main, icon}) {
            zip.putNextEntry(new ZipEntry(f.getName()));
            zip.write(Files.readAllBytes(f.toPath()));
        }
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * Reads the text of one visible list row.
     */
    static String rowText(General general, int row) {
        // ListView creates child rows only when it is laid out, so it is measured and laid out in
        // a 480x2000 box first. getChildAt returns null for a row that is not a laid-out child.
        ListView list = general.findViewById(R.id.gen_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return ((TextView) list.getChildAt(row).findViewById(R.id.gen_row_text)).getText().toString();
    }

    /** Menu action 1 posts the active channels, replaces main1/icon1.db, copies the catalog, shows the update on about. */
    @Test
    public void menuLoadReplacesPackageAndCopiesCatalog() throws Exception {
        // Slot 1 already holds channel 7, active, with the single program "10:00|Old", so the
        // first row is known before the load.
        ChannelDatabase settings = TestData.programPackage(1, TestData.TODAY, new String[][]{{"7", "First"}}, "10:00|Old");
        settings.saveSetting("eea_res1", "1");
        settings.saveSetting("help_first", "1");
        settings.saveSetting("sity", "Moscow");
        settings.saveSetting("region", "Msk");
        // Channel 5 is in the catalog but not in the package about to be served, and it is
        // expected to be dropped.
        settings.saveChannel("5", "NTV", "", "", "ntv");
        // Creating the Server points TvListUtils.baseUrl at its port; it answers with cids 7 and
        // 9.
        TestData.Server server = new TestData.Server(pack("7", "First", "9", "NTV"));
        General general = Robolectric.buildActivity(General.class).setup().get();
        TestData.idle();
        assertEquals("10:00 Old", rowText(general, 0));
        // Opens the menu dialog; but_getprog in it starts the load.
        general.gen_menu_onclick(null);
        TestData.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_getprog).performClick();
        TestData.idle();
        server.stop();
        // The expected form is a=1 and cd=0, with t built as city*region*active cids. Only 7 is
        // active, so t is Moscow*Msk*7, and the inactive channel 5 is not sent.
        assertEquals("1", server.form.get("a"));
        assertEquals("0", server.form.get("cd"));
        assertEquals("Moscow*Msk*7", server.form.get("t"));
        assertEquals(general.getString(R.string.get_yspeh), ShadowToast.getTextOfLatestToast());
        // After the load the first row comes from the new package instead of "10:00 Old".
        assertEquals("11:30 New 7", rowText(general, 0));
        IconDatabase icons = new IconDatabase(general, "icon1.db");
        icons.open();
        assertEquals(1, icons.getIconCursor("9").getCount());
        // the catalog: 9 added (inactive), the old "ntv" under id 5 dropped, 7 still active
        assertEquals("NTV", settings.getChannelName("9"));
        // getChannelName returns "0" for a cid that is no longer in the catalog.
        assertEquals("0", settings.getChannelName("5"));
        assertEquals(2, settings.getAllChannels().getCount());
        assertEquals(1, (int) settings.getActiveChannelCount());
        // pmini_ver is expected to be written on a successful load; failedLoadsKeepThePackage
        // expects it to stay empty.
        assertEquals("16:12:00", settings.getSetting("pmini_ver"));
        about screen = Robolectric.buildActivity(about.class).setup().get();
        assertEquals(general.getString(R.string.last_y) + ": 12:00 (16.12 12:00)",
                ((TextView) screen.findViewById(R.id.tv_inf)).getText().toString());
    }

    /** At first start: no channel known -> yes loads with city*region; none active after it -> DaNetDialog mode 1. */
    @Test
    public void startQuestionLoadsCatalogThenAsksForDefaults() throws Exception {
        // A fresh set.db with settings only: no package and no known channel.
        ChannelDatabase settings = new ChannelDatabase(TestData.context());
        settings.openDatabase();
        settings.saveSetting("eea_res1", "1");
        settings.saveSetting("sity", "Omsk");
        settings.saveSetting("region", "Oms");
        // The server's answer carries one channel, cid 7.
        TestData.Server server = new TestData.Server(pack("7", "First"));
        General general = Robolectric.buildActivity(General.class).setup().get();
        TestData.idle();
        // ddn_btn_da is the yes button of the dialog that General shows at start.
        ShadowDialog.getLatestDialog().findViewById(R.id.ddn_btn_da).performClick();
        TestData.idle();
        server.stop();
        // With no active channel, t carries only city*region and no trailing *cid.
        assertEquals("Omsk*Oms", server.form.get("t"));
        assertEquals(1, settings.getAllChannels().getCount());
        // A second dialog is expected after the load, and its text starts with load_def_can.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.ddn_text)).getText().toString()
                .startsWith(general.getString(R.string.load_def_can)));
    }

    /** Program package errors: no connection -> update_no_inet, an answer that is no zip -> server_err; the old package stays. */
    @Test
    public void failedLoadsKeepThePackage() throws Exception {
        // The existing package whose first row must survive both failures.
        ChannelDatabase settings = TestData.programPackage(1, TestData.TODAY, new String[][]{{"7", "First"}}, "10:00|Old");
        settings.saveSetting("eea_res1", "1");
        settings.saveSetting("help_first", "1");
        General general = Robolectric.buildActivity(General.class).setup().get();
        // Starting and then stopping a server leaves baseUrl on a port where nothing listens,
        // which gives the no-connection case.
        TestData.Server server = new TestData.Server("5".getBytes());
        server.stop();
        general.runMenuAction(1);
        TestData.idle();
        assertEquals(general.getString(R.string.update_no_inet), ShadowToast.getTextOfLatestToast());
        // The second server answers "5", bytes that are not a zip archive, which gives fb_send_err
        // followed by server_err.
        server = new TestData.Server("5".getBytes());
        general.runMenuAction(1);
        TestData.idle();
        server.stop();
        assertEquals(general.getString(R.string.fb_send_err) + " " + general.getString(R.string.server_err),
                ShadowToast.getTextOfLatestToast());
        // The old row still shows and pmini_ver is untouched, so a failed load leaves the package
        // as it was.
        assertEquals("10:00 Old", rowText(general, 0));
        assertEquals("", settings.getSetting("pmini_ver"));
    }
}
