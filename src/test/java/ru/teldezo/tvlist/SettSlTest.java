/*
 * Robolectric tests of the sett_sl screen, which posts the active channel list to the test server
 * under a code and loads a list back by code. setUp makes channels 7 and 3 active and sets the
 * city and region that a saved list carries. press clicks a button by its visible label, and load
 * types a code, sets the numbers checkbox and presses the load button against a fresh server.
 * active renders the resulting channels so that whole states compare in one assertion.
 */
package ru.teldezo.tvlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ru.teldezo.tvlist")
public class SettSlTest {
    /**
     * The set.db handle from setUp, shared by active and the assertions.
     */
    ChannelDatabase settings;

    @Before
    public void setUp() {
        TestData.reset();
        // Channel 7 at pos 1 and channel 3 at pos 2, both with time shift "0"; programs "10:00|A"
        // and "10:00|B".
        settings = TestData.programPackage(1, TestData.TODAY, new String[][]{{"7", "First"}, {"3", "Second"}}, "10:00|A", "10:00|B");
        // These end up in the posted list as the ":Moscow_Msk" part.
        TvListUtils.cityName = "Moscow";
        TvListUtils.regionName = "Msk";
    }

    /** Presses the layout's button with this label, as a user would. */
    static void press(Activity activity, String label) {
        // findViewsWithText finds views whose text contains the label, ignoring case, and the
        // first match is clicked. A label that is absent throws on get(0).
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Lets the click's posted work and server reply finish before the caller asserts.
        TestData.idle();
    }

    /** Loads code with the given server answer; returns the form posted. */
    static Map<String, String> load(sett_sl screen, String code, boolean numbers, String answer) throws Exception {
        // Created before the click, because its constructor is what redirects baseUrl.
        TestData.Server server = new TestData.Server(answer.getBytes("UTF-8"));
        ((EditText) screen.findViewById(R.id.edittext_scod)).setText(code);
        ((CheckBox) screen.findViewById(R.id.cb_pult)).setChecked(numbers);
        press(screen, "Загрузить");
        // form holds what was posted and stays empty when nothing was posted, as with the
        // malformed code in loadReplyRules.
        server.stop();
        return server.form;
    }

    /** Active channels as "cid:pos:stime" in pos order. */
    String active() {
        // Cursor columns are read by name. With moveToFirst then isAfterLast, an empty cursor
        // yields "".
        StringBuilder s = new StringBuilder();
        Cursor c = settings.getActiveChannels();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            s.append(c.getString(c.getColumnIndex("cid"))).append(":").append(c.getInt(c.getColumnIndex("pos"))).append(":").append(c.getString(c.getColumnIndex("stime"))).append(" ");
        }
        c.close();
        return s.toString().trim();
    }

    /** Save gets a code back (shown, stored, sent on the next save), share, help 13, load by code with remote numbers. */
    @Test
    public void saveShareHelpAndLoadByCode() throws Exception {
        // In the posted t below, this reads as 7:1:0:5, meaning cid 7, pos 1, shift 0 and number
        // 5. Channel 3 has no number and shows "-".
        settings.saveSetting("cannum7", "5");
        settings.saveSetting("stime_all", "+60");
        settings.saveSetting("canlist_act", "2");
        settings.saveSetting("canlist1", "LOCAL1");
        sett_sl screen = Robolectric.buildActivity(sett_sl.class).setup().get();
        // The answer "0*abc1234": the part after * is expected to become the stored, shown and
        // prefilled code.
        TestData.Server server = new TestData.Server("0*abc1234".getBytes());
        press(screen, "Сохранить");
        assertEquals("80", server.form.get("a"));
        assertEquals("0", server.form.get("cd"));
        // t joins with ';' the canlist1 text, then the cid:pos:shift:number entries joined by '*',
        // followed by "?stime_all:city_region", then three zeros and canlist_act.
        assertEquals("LOCAL1;7:1:0:5*3:2:0:-?+60:Moscow_Msk;0;0;0;2", server.form.get("t"));
        assertEquals(screen.getString(R.string.save_yspeh_on_serv), ShadowToast.getTextOfLatestToast());
        assertEquals("abc1234", settings.getSetting("ssl_save_stat"));
        assertEquals("abc1234", ((TextView) screen.findViewById(R.id.ssl_save_stat)).getText().toString());
        assertEquals(TestData.TODAY, ((TextView) screen.findViewById(R.id.ssl_save_date)).getText().toString());
        assertEquals("abc1234", ((EditText) screen.findViewById(R.id.edittext_scod)).getText().toString());
        // The second save must send the stored code as cd instead of "0".
        press(screen, "Сохранить");
        server.stop();
        assertEquals("abc1234", server.form.get("cd"));

        // Share starts a chooser whose wrapped intent carries text ending in ": abc1234".
        press(screen, "Поделиться");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(": abc1234"));

        press(screen, "Что это?");
        assertEquals(screen.getString(R.string.what_ntn),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dh_title_text)).getText().toString());

        // six parts: slot 1 "0" keeps the local copy, slot 2 is active and unpacked, numbers taken
        Map<String, String> form = load(screen, "xyz9876", true, "0%0;3:1:+30:9*7:2:0:-?-15:x_y;0;0;0;2\n");
        // The form carries the typed code as cd, with t=1 and jj=1 while the numbers box is
        // ticked.
        assertEquals("xyz9876", form.get("cd"));
        assertEquals("1", form.get("t"));
        assertEquals("1", form.get("jj"));
        assertEquals(screen.getString(R.string.get_yspeh), ShadowToast.getTextOfLatestToast());
        // Slot 2 "3:1:+30:9*7:2:0:-?-15:x_y" becomes active. Channel 3 is at pos 1 with shift +30
        // and number 9, and channel 7 is at pos 2 with "-". So cannum3 is set, cannum7 is cleared
        // and stime_all becomes -15.
        assertEquals("3:1:+30 7:2:0", active());
        assertEquals("9", settings.getSetting("cannum3"));
        assertEquals("", settings.getSetting("cannum7"));
        assertEquals("-15", settings.getSetting("stime_all"));
        assertEquals("2", settings.getSetting("canlist_act"));
        // Slot 1's answer part was "0", so the local LOCAL1 text stays.
        assertEquals("LOCAL1", settings.getSetting("canlist1"));
        assertEquals("3:1:+30:9*7:2:0:-?-15:x_y", settings.getSetting("canlist2"));
        assertEquals("xyz9876", ((TextView) screen.findViewById(R.id.ssl_load_stat)).getText().toString());
        assertEquals(TestData.TODAY, ((TextView) screen.findViewById(R.id.ssl_load_date)).getText().toString());
        assertTrue(TvListUtils.listChanged);
    }

    /** Code rules: a malformed code is not sent; one plain list without numbers; unknown code "12" changes nothing. */
    @Test
    public void loadReplyRules() throws Exception {
        settings.saveSetting("cannum7", "5");
        sett_sl screen = Robolectric.buildActivity(sett_sl.class).setup().get();
        // "ab-1234" fails the code rule, so nothing is posted and form stays empty.
        assertTrue(load(screen, "ab-1234", false, "0%7:1:0:2?0:x").isEmpty());
        assertEquals(screen.getString(R.string.cod_incor), ShadowToast.getTextOfLatestToast());

        // A reply without ';' parts is one plain list, applied directly; canlist_act is left
        // empty.
        load(screen, "abc1234", false, "0%3:1:+5:2?+10:x_y");
        assertEquals("3:1:+5", active());
        // The box is unticked, so the number 2 in the reply is not stored.
        assertTrue(!settings.getSetting("cannum3").equals("2"));
        assertEquals("+10", settings.getSetting("stime_all"));
        assertEquals("", settings.getSetting("canlist_act"));

        // Cleared so that the next step can show an unknown code leaves it false.
        TvListUtils.listChanged = false;
        // The answer "12" is expected to give cod_notexist and change nothing: the channels,
        // ssl_load_stat and listChanged all stay as they were.
        load(screen, "zzz0000", true, "12");
        assertEquals(screen.getString(R.string.cod_notexist), ShadowToast.getTextOfLatestToast());
        assertEquals("3:1:+5", active());
        assertEquals("abc1234", settings.getSetting("ssl_load_stat"));
        assertTrue(!TvListUtils.listChanged);
    }
}
