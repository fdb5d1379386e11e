/*
 * Robolectric tests of the about screen. open() seeds the two update settings and only then builds
 * the activity, so the screen reads them while it is created. Buttons are found by their label and
 * clicked, and TestData.idle follows each tap before anything is checked. Each check then reads a
 * view's text, the latest dialog, or the next activity the screen started.
 */
package ru.teldezo.tvlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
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
public class AboutTest {

    @Before
    public void setUp() throws Exception {
        // Clears shared test state first, so TvListUtils fields left by another test do not leak
        // in.
        TestData.reset();
        // a browser, so the links resolve
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        // Registers the activity and its http/https view filter with the shadow package manager,
        // so ACTION_VIEW intents have a target.
        shadowOf(TestData.context().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(TestData.context().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    private static about open(String lastVersion) {
        ChannelDatabase db = new ChannelDatabase(TestData.context());
        db.openDatabase();
        db.saveSetting("pmini_ver", lastVersion);
        db.saveSetting("pmini_lastz", "" + TvListUtils.todayMillis());
        return Robolectric.buildActivity(about.class).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void tap(about screen, String button) {
        CityTest.button(screen.getWindow().getDecorView(), button).performClick();
        TestData.idle();
    }

    private static String started(about screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // View intents are identified by their URL and screen intents by their class name, so a
        // single assert covers both.
        return intent.getData() != null ? intent.getDataString() : intent.getComponent().getClassName();
    }

    /** Version, last update, help menu (a topic reopens the menu), licence, site, policy, feedback. */
    @Test
    public void aboutScreen() {
        about screen = open("16:12:00");
        assertEquals("Версия 1.0 (s1)", ((TextView) screen.findViewById(R.id.pver)).getText().toString());
        assertEquals("Программа обновлена: 12:00 (16.12 12:00)", ((TextView) screen.findViewById(R.id.tv_inf)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_year)).getText().toString().startsWith("2016 - 20"));

        tap(screen, "Справка");
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals("Главный экран", text(menu, R.id.dsl_tv1));
        assertEquals("Поиск передач", text(menu, R.id.dsl_tv4));
        // The fifth topic is hidden in this menu.
        assertEquals(View.GONE, menu.findViewById(R.id.dsl_but5).getVisibility());
        assertEquals("Видео", text(menu, R.id.dsl_tv_last));
        menu.findViewById(R.id.dsl_but2).performClick();
        TestData.idle();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals("Программа канала", text(help, R.id.dh_title_text));
        assertTrue(text(help, R.id.dh_text).length() > 0);
        help.findViewById(R.id.dh_close_btn).performClick();
        TestData.idle();
        Dialog again = ShadowDialog.getLatestDialog();
        // Closing a topic opens a new menu dialog rather than returning to the old one, which the
        // label check below confirms.
        assertNotEquals(help, again);
        assertEquals("Главный экран", text(again, R.id.dsl_tv1));
        again.findViewById(R.id.dsl_but_last).performClick();
        TestData.idle();
        assertTrue(started(screen).startsWith("https://www.youtube.com/"));

        tap(screen, "Лицензия");
        // The licence button reuses the help dialog with topic 9.
        assertEquals(9, TvListUtils.helpTopic);
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.dh_text).startsWith("Лицензия"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dh_close_btn).performClick();
        TestData.idle();
        tap(screen, "Сайт");
        assertEquals(TvListUtils.inboxUrl, started(screen));
        tap(screen, "Конфиденциальность");
        assertEquals("http://vendor.example/pp/privacy_policy.php?aim=1", started(screen));
        tap(screen, "Написать нам");
        assertEquals(feedback.class.getName(), started(screen));
        tap(screen, "Назад");
        assertTrue(screen.isFinishing());
    }

    /** The last update shows only for a package of today or the next day, in the "dd:HH:mm" form. */
    @Test
    public void lastUpdateOnlyWhenCurrent() {
        assertEquals("Программа обновлена: 06:30 (16.12 12:00)", info(open("17:06:30")));
        assertEquals("", info(open("15:06:30")));
        // A value with only two fields is not the three-field day:hour:minute form, so nothing is
        // shown.
        assertEquals("", info(open("16:06")));
    }

    private static String info(about screen) {
        return ((TextView) screen.findViewById(R.id.tv_inf)).getText().toString();
    }
}
