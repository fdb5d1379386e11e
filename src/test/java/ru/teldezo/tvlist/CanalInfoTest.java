/*
 * Tests the single-channel program screen on a one-channel package built by TestData, with
 * TvListUtils.canalCid choosing the channel the screen opens. Helpers find the shift buttons by
 * caption, read list rows from the adapter and view text, and build the weekday prefix each
 * program row starts with. One test checks day headers, shifted times, number, help and ad frame.
 * Another checks the shift controls and the values they store. A third checks that a long click
 * first asks for calendar permission and then starts a calendar edit intent with a computed begin
 * time.
 */
package ru.teldezo.tvlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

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
public class CanalInfoTest {
    /**
     * settings comes from open() and ci from start(), so every test calls open() before start().
     */
    ChannelDatabase settings;
    canal_info ci;

    @Before
    public void setUp() {
        TestData.reset();
    }

    /**
     * Each program string is "time|name" per line; they are stored for channel 7 on TestData.TODAY
     * in package 1.
     */
    private void open(String programs) {
        settings = TestData.programPackage(1, TestData.TODAY, new String[][]{{"7", "Первый"}}, programs);
        TvListUtils.canalCid = "7";
    }

    private void start() {
        ci = Robolectric.buildActivity(canal_info.class).setup().get();
        TestData.idle();
    }

    /** The button with this caption (the layout's shift buttons have no id). */
    private static Button button(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
        // Depth-first search in child order: returns the first matching button, or null when no
        // view carries the caption.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private void click(String text) {
        // If no button has the caption, button() returns null and performClick fails the test with
        // a NullPointerException.
        button(ci.getWindow().getDecorView(), text).performClick();
        TestData.idle();
    }

    private String row(int i) {
        // Rows come from the adapter, not from child views, so they can be read without laying the
        // list out.
        return (String) ((ListView) ci.findViewById(R.id.prog_one_can_list)).getAdapter().getItem(i);
    }

    private String text(int id) {
        return ((TextView) ci.findViewById(id)).getText().toString();
    }

    private static String day(String date) {
        // The abbreviated weekday from pattern "EE." in the default locale plus a space, so its
        // length varies with the day and locale.
        return new SimpleDateFormat("EE.").format(TvListUtils.parseDate(date)) + " ";
    }

    /** The programs of every day with the channel's shift, number, help 10, ad frame. */
    @Test
    public void showsDaysWithShiftNumberHelpAndBanner() throws Exception {
        open("10:00|Утро\n23:30|Ночь");
        // Edits main1.db directly: dop_inf gets a two-day range and a program is added on the
        // second day, so the list shows two date headers.
        SQLiteDatabase main = SQLiteDatabase.openDatabase(TestData.context().getDatabasePath("main1.db").getPath(), null, 0);
        main.execSQL("UPDATE dop_inf SET inf='16.12.2026:17.12.2026'");
        main.execSQL("INSERT INTO programm (cid, por, ptim, pname, dat) VALUES ('7', 1, '08:00', 'Завтра', '17.12.2026')");
        main.close();
        // With +60, 10:00 shows as 11:00 and 23:30 wraps to 00:30 but stays under the 16.12.2026
        // header; 08:00 on the 17th shows as 09:00.
        settings.setChannelTimeShift("7", "+60");
        settings.saveSetting("cannum7", "5");
        start();
        String head = "----- " + ci.getString(R.string.data) + ": ";
        assertEquals(head + "16.12.2026 -----", row(0));
        assertEquals(day("16.12.2026") + "11:00 - Утро", row(1));
        assertEquals(day("16.12.2026") + "00:30 - Ночь", row(2));
        assertEquals(head + "17.12.2026 -----", row(3));
        assertEquals(day("17.12.2026") + "09:00 - Завтра", row(4));
        assertEquals("Первый", text(R.id.one_canal_name));
        assertEquals("5.", text(R.id.canal_number));
        assertEquals("+1", text(R.id.sdvig_can_znak) + text(R.id.sdvig_can_num));
        // One child in the frame means an ad view was placed there.
        assertEquals(1, ((FrameLayout) ci.findViewById(R.id.adView_allprog)).getChildCount());
        ListView list = ci.findViewById(R.id.prog_one_can_list);
        assertTrue(list.getHeight() > 0);
        assertEquals(row(1), ((TextView) list.getChildAt(1)).getText().toString());

        // The number dialog stores the typed value under cannum7, and the header shows it with a
        // trailing dot.
        click("Номер");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dat_et)).setText("12");
        dialog.findViewById(R.id.dat_but_ok).performClick();
        TestData.idle();
        assertEquals("12", settings.getSetting("cannum7"));
        assertEquals("12.", text(R.id.canal_number));

        click("?");
        // The help dialog shows the raw resource rendered through fromHtml with a newline
        // appended, so the comparison renders the same text.
        String help = new String(ci.getResources().openRawResource(R.raw.help_time_one_can).readAllBytes(), "UTF-8");
        assertEquals(TvListUtils.fromHtml(help + "\n").toString(),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dh_text)).getText().toString());
    }

    /** Shift rules: -, +, sign, "Moscow time" and the field store "+N"/"-N"/"0" and move the list. */
    @Test
    public void shiftButtonsClampFlipAndMoscowMarker() {
        open("10:00|Утро");
        // With no channel shift, the global +120 applies: 10:00 shows as 12:00, and the hint shows
        // it as hours and as minutes.
        settings.saveSetting("stime_all", "+120");
        start();
        String at = day(TestData.TODAY);
        assertEquals(at + "12:00 - Утро", row(1));
        assertEquals(ci.getString(R.string.stall_hint1) + " МСК+2 (+120)", text(R.id.stime_one_hint));
        ((View) ci.findViewById(R.id.sdvig_can_text).getParent()).performClick();
        assertEquals(View.VISIBLE, ci.findViewById(R.id.ll_stime).getVisibility());

        // Stepping from an unset channel shift ignores the global value: "−" stores -60 and shows
        // 09:00; "±" flips it to +60 (11:00); "−" brings it to "0", and the global +120 shows
        // again (12:00).
        click("−");
        assertEquals("-60", settings.getChannelTimeShift("7"));
        assertEquals(at + "09:00 - Утро", row(1));
        assertEquals("-1", text(R.id.sdvig_can_znak) + text(R.id.sdvig_can_num));
        click("±");
        assertEquals("+60", settings.getChannelTimeShift("7"));
        assertEquals(at + "11:00 - Утро", row(1));
        click("−");
        assertEquals("0", settings.getChannelTimeShift("7"));
        assertEquals(at + "12:00 - Утро", row(1));

        // Typed values are stored with a "+" sign. 500 is accepted from the field, but "+" steps
        // 60 and clamps at 540. The negative side clamps the same way and stays at -540 on a
        // further "−".
        TextView field = ci.findViewById(R.id.stime_can);
        field.setText("200");
        TestData.idle();
        assertEquals("+200", settings.getChannelTimeShift("7"));
        field.setText("500");
        TestData.idle();
        assertEquals("+500", settings.getChannelTimeShift("7"));
        click("+");
        assertEquals("+540", settings.getChannelTimeShift("7"));
        // No idle here; the following click() idles before the shift is read.
        field.setText("-500");
        click("−");
        assertEquals("-540", settings.getChannelTimeShift("7"));
        click("−");
        assertEquals("-540", settings.getChannelTimeShift("7"));

        // "МСК" stores "+1", shows the unshifted 10:00 with the global shift ignored, hides the
        // panel and toasts the channel name. From that marker, "+" and "−" step as if from zero.
        click("МСК");
        assertEquals("+1", settings.getChannelTimeShift("7"));
        assertEquals(at + "10:00 - Утро", row(1));
        assertEquals(View.GONE, ci.findViewById(R.id.ll_stime).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Первый"));
        click("+");
        assertEquals("+60", settings.getChannelTimeShift("7"));
        click("МСК");
        click("−");
        assertEquals("-60", settings.getChannelTimeShift("7"));
        assertTrue(TvListUtils.listChanged);
    }

    private ListView laidOut() {
        ListView list = ci.findViewById(R.id.prog_one_can_list);
        // measure(0,0) and a 480x4000 layout give every row a child view, so getChildAt(i) matches
        // position i.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The start of the calendar event a long click on row i opens. */
    private long eventBegin(ListView list, int i) {
        // Calls the listener directly with position and id i, then reads the begin extra of the
        // next started activity, which is 0 when absent.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
        return shadowOf(ci).getNextStartedActivity().getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
    }

    /**
     * A long click asks for the calendar permission through help 3, then opens the event; a
     * program before 06:00 late in the day's order (por > 4) is dated the next day, whatever the
     * weekday's length ("Wed."); a shift moves the event, across midnight too.
     */
    @Test
    public void longClickAddsCalendarEventAfterPermissionHelp() {
        // Five programs in order: 05:00 is first and stays on the 16th; 01:30 is fifth (por 5 >
        // 4), so it is dated the 17th.
        open("05:00|Рань\n09:00|Б\n12:00|В\n23:00|Г\n01:30|Ночь");
        start();
        ListView list = laidOut();
        // Without the permission, a long click shows help with the "ponial" button; closing it
        // requests WRITE_CALENDAR with code 1123.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        TestData.idle();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(ci.getString(R.string.ponial), ((Button) help.findViewById(R.id.dh_close_btn)).getText().toString());
        help.findViewById(R.id.dh_close_btn).performClick();
        TestData.idle();
        assertEquals(Manifest.permission.WRITE_CALENDAR, shadowOf(ci).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1123, shadowOf(ci).getLastRequestedPermission().requestCode);

        // Registers an activity for ACTION_EDIT on the event type so the intent can start, then
        // grants the permission and replays the result.
        ResolveInfo calendar = new ResolveInfo();
        calendar.activityInfo = new ActivityInfo();
        calendar.activityInfo.packageName = "calendar";
        calendar.activityInfo.name = "calendar.Edit";
        shadowOf(ci.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event"), calendar);
        shadowOf(ci.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        ci.onRequestPermissionsResult(1123, new String[]{Manifest.permission.WRITE_CALENDAR}, new int[]{0});
        Intent event = shadowOf(ci).getNextStartedActivity();
        assertEquals(ci.getString(R.string.canal) + ": Первый, " + ci.getString(R.string.v) + ": 05:00 - Рань",
                event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(at(16, 5, 0), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        assertEquals(at(17, 1, 30), eventBegin(list, 5));

        // At +120, row 4 (23:00) becomes 01:00 on the 17th and row 5 (01:30, already next day)
        // becomes 03:30 on the 17th.
        settings.setChannelTimeShift("7", "+120");
        start();
        list = laidOut();
        assertEquals(at(17, 1, 0), eventBegin(list, 4));
        assertEquals(at(17, 3, 30), eventBegin(list, 5));
    }

    private static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, so seconds and milliseconds are 0 and the default-zone
        // instant matches a minute-exact begin time.
        c.clear();
        c.set(2026, Calendar.DECEMBER, day, hour, minute);
        return c.getTimeInMillis();
    }
}
