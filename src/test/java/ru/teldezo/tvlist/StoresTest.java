/*
 * Tests of the ChannelDatabase and TvDatabase stores and of TvListUtils.shiftTime, called directly
 * without any screen. channels seeds set.db with inactive catalog entries, and
 * TestData.programPackage writes main1.db for the search and sort tests. active and names turn
 * cursors into strings or sorted lists, so a whole ordering compares in one assertion; both close
 * the cursor after reading.
 */
package ru.teldezo.tvlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ru.teldezo.tvlist")
public class StoresTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    /**
     * Each cid gets the name "К"+cid and the lowercase form as cname_niz; none is made active.
     */
    private static ChannelDatabase channels(String... cids) {
        ChannelDatabase db = new ChannelDatabase(TestData.context());
        db.openDatabase();
        for (String cid : cids) db.saveChannel(cid, "К" + cid, "", "", "к" + cid);
        return db;
    }

    /** cid:pos of the active channels in pos order. */
    private static String active(ChannelDatabase db) {
        StringBuilder s = new StringBuilder();
        // moveToNext from before the first row covers an empty cursor, which yields "".
        Cursor c = db.getActiveChannels();
        while (c.moveToNext()) s.append(c.getString(c.getColumnIndex("cid"))).append(':').append(c.getInt(c.getColumnIndex("pos"))).append(' ');
        c.close();
        return s.toString().trim();
    }

    private static List<String> names(Cursor c) {
        List<String> list = new ArrayList<>();
        while (c.moveToNext()) list.add(c.getString(c.getColumnIndex("pname")));
        c.close();
        // Sorted so the assertions do not depend on the order the query returns.
        Collections.sort(list);
        return list;
    }

    /** Favourites first, the other active channels after them; renumberActiveChannels closes gaps. */
    @Test
    public void renumbering() {
        ChannelDatabase db = channels("a", "b", "c", "d");
        assertEquals("", db.getActiveChannelsString());
        // markChannelActive takes cid, pos and shift. Positions 7, 3 and 9 leave gaps; renumbering
        // keeps the pos order and numbers from 1: b(3)→1, a(7)→2, c(9)→3.
        db.markChannelActive("a", "7", "0");
        db.markChannelActive("b", "3", "0");
        db.markChannelActive("c", "9", "0");
        db.renumberActiveChannels();
        assertEquals("b:1 a:2 c:3", active(db));
        TvListUtils.cityName = "Москва";
        TvListUtils.regionName = "Центр";
        // The active cids in pos order, after city*region.
        assertEquals("Москва*Центр*b*a*c", db.getActiveChannelsString());
        // Favourites d and c come first in list order, d even though it was inactive, followed by
        // b and a. The list is replaced afterwards so the next lines see no favourites.
        TvListUtils.favoriteChannels = new ArrayList<>(Arrays.asList("d", "c"));
        db.renumberChannels();
        TvListUtils.favoriteChannels = new ArrayList<>();
        assertEquals("d:1 c:2 b:3 a:4", active(db));
        // Disabling b leaves d:1 c:2 a:4, and renumberActiveChannels closes the gap to a:3.
        db.setChannelEnabled("b", 0);
        db.renumberActiveChannels();
        assertEquals("d:1 c:2 a:3", active(db));
    }

    /** resetChannels turns every channel off and drops the remote numbers, nothing else. */
    @Test
    public void resetChannels() {
        ChannelDatabase db = channels("a", "b");
        db.markChannelActive("a", "1", "+60");
        db.saveSetting("cannuma", "5");
        db.saveSetting("sity", "Казань");
        db.resetChannels();
        assertEquals("", active(db));
        // The +60 shift falls back to "0" once the channel is turned off.
        assertEquals("0", db.getChannelTimeShift("a"));
        assertEquals("", db.getSetting("cannuma"));
        assertEquals("Казань", db.getSetting("sity"));
    }

    /** Log entries fill log1..log10 with the version prefix; the eleventh is dropped; clearLogs frees the slots; close closes. */
    @Test
    public void logSlots() {
        ChannelDatabase db = channels();
        // Eleven entries under "log" meet ten slots, log1..log10.
        for (int i = 1; i <= 11; i++) db.saveSetting("log", "e" + i);
        assertEquals("sdk=35 pv=1.0 e1", db.getSetting("log1"));
        assertEquals("sdk=35 pv=1.0 e10", db.getSetting("log10"));
        assertEquals("", db.getSetting("log11"));
        // getLogs ends each entry with \n, as the single entry below shows.
        assertEquals(10, db.getLogs().split("\n").length);
        db.clearLogs();
        assertEquals("", db.getLogs());
        db.saveSetting("log", "x");
        assertEquals("sdk=35 pv=1.0 x\n", db.getLogs());
        db.close();
        assertFalse(db.isDatabaseOpen());
    }

    /** searchPrograms: limits by deep, short words ignored, capitalised match, mods and mcid combined. */
    @Test
    public void searchPrograms() {
        String[][] ch = {{"1", "Первый"}, {"2", "Второй"}};
        StringBuilder many = new StringBuilder("10:00|Новости дня\n11:00|Утренние новости\n12:00|Д'артаньян");
        // 320 extra "Кино" rows on channel 1, more than any limit below.
        for (int i = 0; i < 320; i++) many.append("\n13:00|Кино ").append(i);
        TestData.programPackage(1, TestData.TODAY, ch, many.toString(), "10:00|Новости спорта");
        // Same slot 1 again: programPackage uses IF NOT EXISTS, so this adds rows dated 17.12.2026
        // to the same main1.db.
        TestData.programPackage(1, "17.12.2026", ch, "10:00|Новости дня", "10:00|Погода");
        TvDatabase tv = new TvDatabase(TestData.context(), "main1.db");
        tv.open();
        // Expected result count for each deep 0..6; deep 6 gives 100.
        int[] limits = {70, 100, 150, 200, 250, 300, 100};
        for (int deep = 0; deep < limits.length; deep++) {
            assertEquals(limits[deep], names(tv.searchPrograms("кино", deep, "", "")).size());
        }
        // "в" is too short and is ignored, which leaves four matches: Новости дня on both dates,
        // Утренние новости and Новости спорта.
        assertEquals(4, names(tv.searchPrograms("в новости", 0, "", "")).size());
        assertEquals(Arrays.asList("Новости дня", "Новости дня"), names(tv.searchPrograms("новости дня", 0, "", "")));
        // The apostrophe in the query still matches the stored title.
        assertEquals(Arrays.asList("Д'артаньян"), names(tv.searchPrograms("д'артаньян", 0, "", "")));
        assertEquals(Arrays.asList("Новости спорта"), names(tv.searchPrograms("новости", 0, "", "cid in ('2')")));
        assertEquals(Arrays.asList("Новости дня"), names(tv.searchPrograms("новости", 0, "dat='17.12.2026'", "cid in ('1')")));
        // An empty query returns every program that passes the conditions.
        assertEquals(Arrays.asList("Новости дня", "Погода"), names(tv.searchPrograms("", 0, "dat='17.12.2026'", "")));
        assertEquals(Arrays.asList("Погода"), names(tv.searchPrograms("", 0, "dat='17.12.2026'", "cid in ('2')")));
        assertEquals(Arrays.asList("Новости спорта", "Погода"), names(tv.searchPrograms("", 0, "", "cid in ('2')")));
        tv.close();
        assertFalse(tv.isOpen());
    }

    /** getProgramsSortedByDate gives every program, by date across the year's end, then in order. */
    @Test
    public void programsSortedByDate() {
        String[][] ch = {{"1", "Первый"}};
        // Written before TODAY's program. As text "01.01.2027" sorts before "16.12.2026", so "АБВ"
        // proves the order is by real date across the year's end.
        TestData.programPackage(1, "01.01.2027", ch, "10:00|Б\n11:00|В");
        TestData.programPackage(1, TestData.TODAY, ch, "23:00|А");
        TvDatabase tv = new TvDatabase(TestData.context(), "main1.db");
        tv.open();
        StringBuilder order = new StringBuilder();
        Cursor c = tv.getProgramsSortedByDate();
        while (c.moveToNext()) order.append(c.getString(c.getColumnIndex("pname")));
        c.close();
        tv.close();
        assertEquals("АБВ", order.toString());
    }

    /** shiftTime moves back (1) or forward (2) and wraps round midnight. */
    @Test
    public void shiftTimeWrapsMidnight() {
        // Mode 2 adds the minutes: 23:30 + 45 wraps to 00:15. Mode 1 subtracts them.
        assertEquals("00:15", TvListUtils.shiftTime("23:30", 2, 45));
        assertEquals("23:40", TvListUtils.shiftTime("00:10", 1, 30));
        assertEquals("09:05", TvListUtils.shiftTime("10:05", 1, 60));
        // 1560 minutes is 26 hours; 01:00 minus 26 hours wraps whole days and lands on 23:00.
        assertEquals("23:00", TvListUtils.shiftTime("01:00", 1, 1560));
    }
}
