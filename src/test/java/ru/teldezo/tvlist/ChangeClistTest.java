/*
 * Tests the channel list editor on a package with two active channels and two more saved but
 * inactive. Helpers lay out the list to find a row by channel name, click through the latest
 * dialog or the menu, and read the active channel ids in order. The tests cover first-open help,
 * filtering, enabling up to the cap, and disabling with the stored canlist1 text. They also cover
 * sorting by taps across a pause, remote numbers, icon reuse in recycled rows, the menu actions
 * with their yes/no dialogs, and saving and loading list slots.
 */
package ru.teldezo.tvlist;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ru.teldezo.tvlist")
public class ChangeClistTest {
    ChannelDatabase settings;
    change_clist cc;
    /**
     * Kept so a test can pause and resume the same activity.
     */
    ActivityController<change_clist> controller;

    /** Channels 1 Первый and 2 Россия active, 3 Звезда and 4 Мир known but off. */
    @Before
    public void setUp() {
        TestData.reset();
        settings = TestData.programPackage(1, TestData.TODAY, new String[][]{{"1", "Первый"}, {"2", "Россия"}},
                "10:00|Утро", "11:00|Новости");
        // saveChannel stores a channel without activating it, so it counts as available but
        // unchecked.
        settings.saveChannel("3", "Звезда", "", "", "звезда");
        settings.saveChannel("4", "Мир", "", "", "мир");
    }

    private void start() {
        controller = Robolectric.buildActivity(change_clist.class).setup();
        cc = controller.get();
        TestData.idle();
    }

    /** The list row showing the channel name. */
    private View row(String name) {
        ListView list = cc.findViewById(R.id.canallist_lv);
        // Lays the list out so visible rows exist. A name hidden by the filter or absent from the
        // list throws an AssertionError with that name.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.can_name)).getText().toString())) return row;
        }
        throw new AssertionError(name);
    }

    private void click(View view) {
        view.performClick();
        TestData.idle();
    }

    private void click(String name, int id) {
        click(row(name).findViewById(id));
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Dialog view by id in the latest dialog. */
    private View in(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void menu(int item) {
        click(cc.findViewById(R.id.but_cc_menu));
        // The index is the menu item number; slot 0 is a placeholder, so items run from 1 to 7.
        click(in(new int[]{0, R.id.but_dcc1, R.id.but_dcc2, R.id.but_dcc3, R.id.but_dcc4, R.id.but_dcc5,
                R.id.but_dcc6, R.id.but_dcc7}[item]));
    }

    /** Active cids in pos order. */
    private String active() {
        StringBuilder cids = new StringBuilder();
        Cursor c = settings.getActiveChannels();
        while (c.moveToNext()) cids.append(c.getString(c.getColumnIndex("cid")));
        c.close();
        return cids.toString();
    }

    /** First-open help marks itself seen; filter, enable within the cap, disable. */
    @Test
    public void helpFilterEnableWithCapAndDisable() {
        start();
        assertEquals(cc.getString(R.string.fhelp_title), text(in(R.id.dh_title_text)));
        click(in(R.id.dh_close_btn));
        assertEquals("1", settings.getSetting("canlist_inf"));
        // Shows enabled count over the cap (2/50) and the number of known channels (4).
        assertEquals(cc.getString(R.string.vkl) + " 2/50, " + cc.getString(R.string.dostypno) + " 4",
                text(cc.findViewById(R.id.canallist_info)));

        ((TextView) cc.findViewById(R.id.findtext)).setText("зв");
        assertEquals(1, ((ListView) cc.findViewById(R.id.canallist_lv)).getAdapter().getCount());
        click("Звезда", R.id.can_checked);
        assertTrue(cc.findViewById(R.id.button_ok1).isEnabled());
        click(cc.findViewById(R.id.button_ok1));
        assertEquals("123", active());
        assertEquals("", text(cc.findViewById(R.id.findtext)));

        // With the cap lowered to 3, enabling a fourth channel is refused with a "3 + 1" toast,
        // and the active list stays 1, 2, 3.
        TvListUtils.maxActiveChannels = 3;
        click("Мир", R.id.can_checked);
        click(cc.findViewById(R.id.button_ok));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(cc.getString(R.string.on_canal_max) + " 3 + 1"));
        assertEquals("123", active());

        click("Первый", R.id.can_checked);
        click(cc.findViewById(R.id.button_del));
        assertEquals("23", active());
        // After channel 1 is disabled, positions renumber from 1. Each active channel is stored as
        // cid:pos:shift:number, with "-" for no number, joined by "*". Then "?" and the global
        // shift, ":" and city_region follow, all empty here.
        assertEquals("2:1:0:-*3:2:0:-?:_", settings.getSetting("canlist1"));
    }

    /** Sort by taps (kept over a pause), a remote number, open a channel. */
    @Test
    public void sortByTapsRemoteNumberAndOpen() {
        settings.saveSetting("canlist_inf", "1");
        start();
        Button sort = cc.findViewById(R.id.button_startsort);
        // Sort mode changes the caption. Tapping number buttons assigns 1, 2 in tap order, and the
        // order survives pause and resume. A second click commits "21" and restores the caption.
        click(sort);
        assertEquals(cc.getString(R.string.zaverhit), text(sort));
        click("Россия", R.id.but_cannum);
        click("Первый", R.id.but_cannum);
        controller.pause().resume();
        assertEquals("1", text(row("Россия").findViewById(R.id.but_cannum)));
        assertEquals("2", text(row("Первый").findViewById(R.id.but_cannum)));
        click(sort);
        assertEquals("21", active());
        assertEquals(cc.getString(R.string.sort), text(sort));

        // The remote number dialog names the channel; the value is saved as cannum1 and shown as
        // "№ 7".
        click("Первый", R.id.but_pult_num);
        assertTrue(text(in(R.id.dat_tv)).contains("Первый"));
        ((TextView) in(R.id.dat_et)).setText("7");
        click(in(R.id.dat_but_ok));
        assertEquals("7", settings.getSetting("cannum1"));
        assertEquals("№ 7", text(row("Первый").findViewById(R.id.but_pult_num)));

        // The settings button sets canalCid to the row's channel and starts canal_info.
        click("Россия", R.id.but_canset);
        assertEquals("2", TvListUtils.canalCid);
        assertEquals(canal_info.class.getName(), shadowOf(cc).getNextStartedActivity().getComponent().getClassName());
    }

    /** A recycled row of a channel with no icon keeps no other channel's icon. */
    @Test
    public void recycledRowShowsNoOtherIcon() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2x2 PNG stored for channel 1 in icon1.db gives that row a logo.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        SQLiteDatabase icons = SQLiteDatabase.openDatabase(TestData.context().getDatabasePath("icon1.db").getPath(), null, 0);
        icons.execSQL("INSERT INTO cicons (cid, icon) VALUES ('1', ?)", new Object[]{png.toByteArray()});
        icons.close();
        settings.saveSetting("canlist_inf", "1");
        start();
        ListView list = cc.findViewById(R.id.canallist_lv);
        int russia = list.getPositionForView(row("Россия"));
        View first = row("Первый");
        assertNotNull(((ImageView) first.findViewById(R.id.can_logo)).getDrawable());
        // Reusing channel 1's row as convertView for channel 2's position must leave the logo
        // empty, because channel 2 has no icon.
        View recycled = list.getAdapter().getView(russia, first, list);
        assertNull(((ImageView) recycled.findViewById(R.id.can_logo)).getDrawable());
    }

    /** The missing-channel button and menu actions 1..7 with the numbering questions (DaNetDialog 6, 7, 9). */
    @Test
    public void menuActionsAndNumbering() {
        settings.saveSetting("canlist_inf", "1");
        start();
        menu(1);
        // Menu item 1 starts sett_sl.
        assertEquals(sett_sl.class.getName(), shadowOf(cc).getNextStartedActivity().getComponent().getClassName());
        click(cc.findViewById(R.id.button_nocanal));
        ((DialogFragment) cc.getFragmentManager().findFragmentByTag("dlg_nocan")).dismiss();
        TestData.idle();
        assertNull(cc.getFragmentManager().findFragmentByTag("dlg_nocan"));
        menu(2);
        assertNotNull(cc.getFragmentManager().findFragmentByTag("dlg_nocan"));
        menu(3);
        assertEquals(cc.getString(R.string.fhelp_title), text(in(R.id.dh_title_text)));

        menu(4);
        assertEquals(cc.getString(R.string.all_cannum_pp), text(in(R.id.ddn_text)));
        click(in(R.id.ddn_btn_da));
        // Advances the main looper 600 ms so delayed work after "yes" runs. Item 4 numbers active
        // channels by position and leaves inactive channel 3 empty; item 5 clears the numbers.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("1", settings.getSetting("cannum1"));
        assertEquals("2", settings.getSetting("cannum2"));
        assertEquals("", settings.getSetting("cannum3"));
        menu(5);
        assertEquals(cc.getString(R.string.all_cannum_sbros), text(in(R.id.ddn_text)));
        click(in(R.id.ddn_btn_da));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("", settings.getSetting("cannum1"));

        settings.saveSetting("cannum1", "9");
        settings.saveSetting("cannum2", "3");
        // Item 7 orders active channels by their numbers: 9 for channel 1 and 3 for channel 2 give
        // "21".
        menu(7);
        assertEquals(cc.getString(R.string.all_pp_cannum), text(in(R.id.ddn_text)));
        click(in(R.id.ddn_btn_da));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("21", active());
        assertEquals(cc.getString(R.string.vipolneno), ShadowToast.getTextOfLatestToast());
        menu(6);
        // Item 6 finishes the screen.
        assertTrue(cc.isFinishing());
    }

    /** The list text rules: save a named slot, load it back ("-" number), load an empty slot. */
    @Test
    public void saveAndLoadListSlots() {
        settings.saveSetting("canlist_inf", "1");
        settings.saveSetting("cannum1", "5");
        settings.setChannelTimeShift("2", "+60");
        // Together with cannum1, channel 2's shift and the city fields, this fills every part of
        // the saved list text checked below.
        settings.saveSetting("stime_all", "+120");
        TvListUtils.cityName = "Москва";
        TvListUtils.regionName = "Центр";
        start();
        click(cc.findViewById(R.id.btn_canlists));
        // Slot button sl1 followed by slot 2 asks for a name and saves into slot 2 under canlist2
        // and canlist_n2.
        click(in(R.id.but_dcl_sl1));
        click(in(R.id.but_dcl2));
        ((TextView) in(R.id.dat_et)).setText("Мой");
        click(in(R.id.dat_but_ok));
        assertEquals("Мой", settings.getSetting("canlist_n2"));
        assertEquals("1:1:0:5*2:2:+60:-?+120:Москва_Центр", settings.getSetting("canlist2"));
        assertEquals(cc.getString(R.string.save_yspeh), ShadowToast.getTextOfLatestToast());

        // Changes made after saving prove the load replaces them: channel 3 is dropped and cannum2
        // is cleared, because the slot stored "-" for it.
        settings.markChannelActive("3", "3", "0");
        settings.saveSetting("cannum2", "8");
        click(cc.findViewById(R.id.btn_canlists));
        // Slot button sl2 shows each slot's name and channel count; choosing slot 2 loads it and
        // records it as canlist_act.
        click(in(R.id.but_dcl_sl2));
        assertEquals("Мой", text(in(R.id.cl_tv_can_name2)));
        assertEquals(cc.getString(R.string.calalov) + ": 2", text(in(R.id.cl_tv_hint2)));
        click(in(R.id.but_dcl2));
        assertEquals("12", active());
        assertEquals("+60", settings.getChannelTimeShift("2"));
        assertEquals("5", settings.getSetting("cannum1"));
        assertEquals("", settings.getSetting("cannum2"));
        assertEquals("2", settings.getSetting("canlist_act"));
        assertEquals("2-й " + cc.getString(R.string.list) + " - Мой", text(cc.findViewById(R.id.ccanlist_title)));
        assertEquals(cc.getString(R.string.get_yspeh), ShadowToast.getTextOfLatestToast());

        click(cc.findViewById(R.id.btn_canlists));
        click(in(R.id.but_dcl_sl2));
        // Loading an empty slot leaves no active channels, still records slot 3 as active and
        // shows the list_vib toast.
        click(in(R.id.but_dcl3));
        assertEquals("", active());
        assertEquals("3", settings.getSetting("canlist_act"));
        assertEquals(cc.getString(R.string.list_vib), ShadowToast.getTextOfLatestToast());
    }
}
