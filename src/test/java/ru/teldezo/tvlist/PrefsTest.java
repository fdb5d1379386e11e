/*
 * Drives the prefs preference screen through its list items and dialogs. It checks the values
 * stored in the settings database and copied into TvListUtils fields, the screens and links
 * started, and the consent questions with their history. setUp sets the city name before the
 * activity is built, then opens a ChannelDatabase on the activity to read what was stored.
 */
package ru.teldezo.tvlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ru.teldezo.tvlist")
public class PrefsTest {
    private prefs screen;
    private ChannelDatabase db;

    @Before
    public void setUp() {
        TestData.reset();
        // Set before the screen is built; the city title is then expected to read "Город
        // (Казань)".
        TvListUtils.cityName = "Казань";
        screen = Robolectric.buildActivity(prefs.class).setup().get();
        TestData.idle();
        db = new ChannelDatabase(screen);
        db.openDatabase();
    }

    /** Taps the preference with the key in the screen's list. */
    private void tap(String key) {
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The loop does not stop at the first match, so a key listed twice would be clicked
            // twice.
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) shadowOf(list).performItemClick(i);
        }
        TestData.idle();
    }

    private static Dialog dialog() {
        // Every helper acts on the most recent dialog, so once a tap opens a new one, earlier
        // dialogs are no longer reached.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    private static void press(int id) {
        dialog().findViewById(id).performClick();
        TestData.idle();
    }

    /** Every list (by its dialog) and checkbox is stored in set.db and TvListUtils. */
    @Test
    public void listsAndCheckboxesStored() {
        // Each row holds the preference key, the item index clicked in its list dialog, the
        // setting name and the value expected there. Indexes map differently per list: index 2
        // stores "2" for psum_do but "3" for psum_posle and "02:00" for new_day_time.
        String[][] lists = {{"tsize", "3", "tsize", "3"}, {"tsize_allp", "5", "tsize_allp", "5"},
                {"psum_do", "2", "koldo", "2"}, {"psum_posle", "2", "kolposle", "3"},
                {"new_day_time", "2", "sdt", "02:00"}, {"vostok", "1", "vostok", "1"}};
        for (String[] l : lists) {
            tap(l[0]);
            shadowOf((AlertDialog) dialog()).clickOnItem(Integer.parseInt(l[1]));
            TestData.idle();
            assertEquals(l[0], l[3], db.getSetting(l[2]));
        }
        // The choices also set the live fields: tsize 3 gives 18, tsize_allp 5 gives 22, and the
        // before and after counts match the stored koldo and kolposle.
        assertEquals(18, TvListUtils.miniTextSize);
        assertEquals(22, TvListUtils.allTextSize);
        assertEquals(2, TvListUtils.programsBefore);
        assertEquals(3, TvListUtils.programsAfter);
        assertEquals("02:00", TvListUtils.defaultTime);
        assertEquals(1, TvListUtils.eastVersionsIndex);
        assertTrue(TvListUtils.listChanged);
        // The flags are set true first, so each checkbox tap can be seen turning its field off.
        TvListUtils.miniBold = TvListUtils.allProgramsBold = TvListUtils.scrollToCurrent = TvListUtils.autoLoad = true;
        TvListUtils.miniLoad = TvListUtils.sendStats = true;
        // Each row holds the preference key, the setting name and the value stored after one tap.
        // All turn off to "0" except alldaylight, which turns on to "1".
        String[][] boxes = {{"tbold_minip", "mini_bold", "0"}, {"tbold_allp", "allp_bold", "0"},
                {"alldaylight", "alldl", "1"}, {"scroll_yn", "scroll_yn", "0"}, {"avto_load", "aload", "0"},
                {"mini_load", "mini_load", "0"}, {"send_stat", "sstat", "0"}};
        for (String[] b : boxes) {
            tap(b[0]);
            assertEquals(b[0], b[2], db.getSetting(b[1]));
        }
        assertFalse(TvListUtils.miniBold || TvListUtils.allProgramsBold || TvListUtils.scrollToCurrent
                || TvListUtils.autoLoad || TvListUtils.miniLoad || TvListUtils.sendStats);
        assertTrue(TvListUtils.allDaylight);
    }

    /** City entry, lists on the server, font without premium (help 15, nothing stored), all apps link. */
    @Test
    public void cityFontAndLinks() {
        assertEquals("Город (Казань)", screen.findPreference("gorod").getTitle().toString());
        tap("gorod");
        assertEquals(city.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        tap("ssl");
        assertEquals(sett_sl.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        tap("allapp");
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The all-apps link is a developer page on Google Play.
        assertTrue(link.getDataString().startsWith("https://play.google.com/store/apps/developer?id="));

        tap("sfont");
        for (int i = 1; i <= 8; i++) {
            // The eight font slots have numbered ids, so they are looked up by name; each preview
            // text is longer than 20 characters.
            assertEquals("Шрифт: " + i, text(screen.getResources().getIdentifier("dfc_font" + i, "id", screen.getPackageName())));
            assertTrue(text(screen.getResources().getIdentifier("dfc_text" + i, "id", screen.getPackageName())).length() > 20);
        }
        Dialog fonts = dialog();
        press(R.id.dfc_close_btn);
        // Closing opens no new dialog, so the latest dialog is still the font list.
        assertEquals(fonts, dialog());
        tap("sfont");
        // Without premium, font 3 opens help 15 and nothing is saved: sett_font stays empty,
        // fontIndex stays 0 and the title stays "обычный".
        press(R.id.dfc_but3);
        assertEquals(15, TvListUtils.helpTopic);
        assertEquals("Шрифты доступны в версии без рекламы.\n\nОтключить рекламу можно в меню.\n", text(R.id.dh_text));
        assertEquals("", db.getSetting("sett_font"));
        assertEquals(0, TvListUtils.fontIndex);
        assertEquals("Шрифт: обычный", screen.findPreference("sfont").getTitle().toString());
    }

    /** The consent action runs questions 1 -> 2 -> 3, recorded; the history shows them; the text is not recorded. */
    @Test
    public void consentChainHistoryAndText() {
        tap("gdpr_action");
        assertEquals(1, TvListUtils.gdprHost);
        assertEquals(screen.getString(R.string.gdpr_q1) + "\n", text(R.id.dgdpr_text));
        press(R.id.dgdpr_btn_da);
        assertEquals(screen.getString(R.string.gdpr_q2) + "\n", text(R.id.dgdpr_text));
        press(R.id.dgdpr_btn_net);
        // Answering no to question 2 moves to mode 3, with dgdpr_link and dgdpr_no16 both shown.
        assertEquals(3, TvListUtils.gdprMode);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.dgdpr_link).getVisibility());
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.dgdpr_no16).getVisibility());
        assertTrue(text(R.id.dgdpr_text).contains("ТВ программа"));
        Dialog last = dialog();
        press(R.id.dgdpr_btn_da);
        // The last yes opens no further dialog, and the answers are stored as 1, 2, 1.
        assertEquals(last, dialog());
        assertEquals("1", db.getSetting("eea_res1"));
        assertEquals("2", db.getSetting("eea_res2"));
        assertEquals("1", db.getSetting("eea_res3"));
        assertTrue(db.getSetting("eea_res2_his").matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d_2"));

        tap("gdpr_history");
        String history = text(R.id.dh_text);
        assertTrue(history, history.startsWith(screen.getString(R.string.gdpr_q1)));
        // The history shows each answered question with its answer word on its own line, and the
        // no-answers text is absent.
        assertTrue(history, history.matches("(?s).*: Согласен\n.*: Не согласен\n.*: Согласен\n"));
        assertFalse(history.contains(screen.getString(R.string.gdpr_no_answers)));
        press(R.id.dh_close_btn);

        tap("gdpr_cont_text");
        // The text action opens mode 10. Its yes changes no answer, eea_res3_his keeps a single
        // entry with no "%" separator, and nothing is recorded under question 10.
        assertEquals(10, TvListUtils.gdprMode);
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.dgdpr_no16).getVisibility());
        press(R.id.dgdpr_btn_da);
        assertEquals("2", db.getSetting("eea_res2"));
        assertFalse(db.getSetting("eea_res3_his").contains("%"));
        assertEquals("", db.getSetting("eea_res10_his"));
    }

    /** saveHistory appends "time_choice" entries and keeps at most 15, dropping the oldest. */
    @Test
    public void historyKeepsFifteen() {
        // Sixteen entries go in for question 2 with choices 1 to 16. The first is dropped, so the
        // "%"-separated entries run from _2 to _16, and eea_res2 holds the last choice.
        for (int i = 1; i <= 16; i++) prefs.saveHistory(db, 2, i);
        String[] entries = db.getSetting("eea_res2_his").split("%");
        assertEquals(15, entries.length);
        assertTrue(entries[0].endsWith("_2"));
        assertTrue(entries[14].endsWith("_16"));
        assertEquals("16", db.getSetting("eea_res2"));
    }
}
