/*
 * Drives the General activity on program packages built by TestData and checks the channel rows,
 * search results, dialogs chosen at start, menu routes and the settings written back. Helpers
 * build a ready package and start the activity with queued work settled. Others write straight to
 * main1.db, click views in the latest dialog or in General's id-less button rows, and flatten the
 * list into one string that each test compares whole. Clicks leave their results in static
 * TvListUtils fields, so TestData.reset() runs before every test.
 */
package ru.teldezo.tvlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
public class GeneralTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    /** Active channels in pos order, with number and the programs around now, shift applied. */
    @Test
    public void listShowsActiveChannelsWithProgramsAroundNow() {
        // Channel 7 gets the first program string and channel 3 the second, in a package dated
        // TODAY.
        ChannelDatabase settings = TestData.programPackage(1, TestData.TODAY,
                new String[][]{{"7", "Первый"}, {"3", "Россия"}},
                "10:00|Утро\n11:30|День\n13:00|Вечер", "11:00|Новости");
        // With consent answered and the first help marked seen, no start dialog covers the list.
        settings.saveSetting("eea_res1", "1");
        settings.saveSetting("help_first", "1");
        // cannum3 gives channel 3 the number 5, shown as "5. Россия". koldo 0 and kolposle 1 make
        // each row show the current program and the one after it.
        settings.saveSetting("cannum3", "5");
        settings.saveSetting("koldo", "0");
        settings.saveSetting("kolposle", "1");
        // The +60 shift moves channel 7's 10:00 to 11:00 and 11:30 to 12:30, as the first row's
        // text checks.
        settings.setChannelTimeShift("7", "+60");
        General general = Robolectric.buildActivity(General.class).setup().get();
        ListView list = general.findViewById(R.id.gen_list);
        // Measuring and laying out the list makes it create its row views; without this,
        // getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals(2, list.getAdapter().getCount());
        TextView name = list.getChildAt(1).findViewById(R.id.gen_row_name);
        assertEquals("5. Россия", name.getText().toString());
        TextView first = list.getChildAt(0).findViewById(R.id.gen_row_text);
        assertEquals("11:00 Утро\n12:30 День", first.getText().toString());
        // Clicking a row stores its cid in TvListUtils.canalCid and starts canal_info.
        shadowOf(list).performItemClick(1);
        assertEquals("3", TvListUtils.canalCid);
        assertEquals(canal_info.class.getName(), shadowOf(general).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Package order gives channel 7 the first program string, 3 the second and 9 the third.
     */
    private static final String[][] CHANNELS = {{"7", "Первый"}, {"3", "Россия"}, {"9", "НТВ"}};

    /** Today's package with the three channels active, consent given and the first help seen. */
    private static ChannelDatabase ready(String... programs) {
        ChannelDatabase settings = TestData.programPackage(1, TestData.TODAY, CHANNELS, programs);
        settings.saveSetting("eea_res1", "1");
        settings.saveSetting("help_first", "1");
        return settings;
    }

    /**
     * Every call builds a new General, so a test that calls it twice sees a second start with the
     * settings the first one left.
     */
    private static General start() {
        General general = Robolectric.buildActivity(General.class).setup().get();
        TestData.idle();
        return general;
    }

    /**
     * Opens main1.db by path for each statement and closes it afterwards, so tests can add rows
     * without going through ChannelDatabase.
     */
    private static void sql(String statement, Object... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(TestData.context().getDatabasePath("main1.db").getPath(), null, 0);
        db.execSQL(statement, args);
        db.close();
    }

    /**
     * General's dialogs carry the tag "dlg_gen", so null here means no such dialog is showing.
     */
    private static Fragment shown(General general) {
        return general.getFragmentManager().findFragmentByTag("dlg_gen");
    }

    /** Clicks a view of the latest dialog. */
    private static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        TestData.idle();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Clicks the n-th view of the row holding id (General's buttons have no ids). */
    private static void press(General general, int id, int n) {
        ((ViewGroup) general.findViewById(id).getParent()).getChildAt(n).performClick();
        TestData.idle();
    }

    private static void menu(General general, int item) {
        press(general, R.id.gen_but_day, 0);
        tap(item);
    }

    /** The list: "name|programs;" per channel row, "text;" per search result. */
    private static String rows(General general) {
        ListView list = general.findViewById(R.id.gen_list);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView gets no convertView, so every row is built fresh, even for items off screen.
            // Search results are single TextViews without gen_row_text, which is how the two row
            // kinds are told apart.
            View row = list.getAdapter().getView(i, null, list);
            TextView programs = row.findViewById(R.id.gen_row_text);
            text.append(programs == null ? ((TextView) row).getText()
                    : ((TextView) row.findViewById(R.id.gen_row_name)).getText() + "|" + programs.getText()).append(";");
        }
        return text.toString();
    }

    private static String started(General general) {
        Intent intent = shadowOf(general).getNextStartedActivity();
        // Explicit intents are reported by class name, and view intents by action and data, such
        // as the store link or the calendar URI.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    private static String string(int id) {
        return TestData.context().getString(id);
    }

    /** With none active, "yes" turns on the region's canals_def (else the fallback's), "I'll choose" opens change_clist. */
    @Test
    public void regionDefaultsOrChooseMyself() throws Exception {
        // The server replies "x"; the test only checks that a load request with a=1 was posted.
        TestData.Server server = new TestData.Server("x".getBytes());
        ChannelDatabase settings = ready("10:00|Утро", "11:00|Новости", "09:00|Сегодня");
        settings.resetAllChannels();
        // Region R2 lists 1000 at pos 0, 3 at pos 1 and 7 at pos 2, and R1 lists 999 and 9.
        // Neither 1000 nor 999 is a channel in the package.
        sql("INSERT INTO canals_def (cid, pos, regid) VALUES ('1000', 0, 'R2'), ('999', 0, 'R1'), ('3', 1, 'R2'), ('7', 2, 'R2'), ('9', 1, 'R1')");
        General general = start();
        tap(R.id.but_ddnc2);
        assertEquals(string(R.string.isam), dialogText(R.id.ddn_btn_net));
        tap(R.id.ddn_btn_da);
        // Yes turned on 3 and 7 in their R2 pos order; 1000 has no channel and adds no row.
        assertEquals("Россия|11:00 Новости;Первый|10:00 Утро;", rows(general));
        // Next comes the question whether to load programs, and nothing is posted until that
        // second yes.
        assertEquals(string(R.string.load_prog_fs) + "\n\n" + string(R.string.load_prog), dialogText(R.id.ddn_text));
        assertTrue(server.form.isEmpty());
        tap(R.id.ddn_btn_da);
        assertEquals("1", server.form.get("a"));
        server.stop();
        settings.resetAllChannels();
        // With cid 1000 removed, yes turns on only channel 9, the R1 row present in the package.
        sql("DELETE FROM canals_def WHERE cid = ?", "1000");
        general = start();
        tap(R.id.but_ddnc2);
        tap(R.id.ddn_btn_da);
        assertEquals("НТВ|09:00 Сегодня;", rows(general));
        settings.resetAllChannels();
        general = start();
        tap(R.id.but_ddnc2);
        // Answering no to the defaults question opens change_clist for a manual choice.
        tap(R.id.ddn_btn_net);
        assertEquals(change_clist.class.getName(), started(general));
    }

    /** The day button lists the package's days; the chosen one fills the list. */
    @Test
    public void dayButtonShowsChosenDay() {
        ready("10:00|Утро", "11:00|Новости", "09:00|Сегодня");
        // dop_inf lists the package's days joined by ":", here today and 17.12.2026.
        sql("UPDATE dop_inf SET inf = ?", TestData.TODAY + ":17.12.2026");
        sql("INSERT INTO programm (cid, por, ptim, pname, dat) VALUES ('7', 1, '08:00', 'Завтра', '17.12.2026')");
        General general = start();
        TextView day = general.findViewById(R.id.gen_but_day);
        day.performClick();
        TestData.idle();
        assertEquals(TestData.TODAY, dialogText(R.id.ddays_tv1));
        // Choosing the last day relabels the button and refills the rows from that day. Only
        // channel 7 has a program then, so the other rows are empty.
        tap(R.id.but_ddays_last);
        assertEquals("17.12.2026", day.getText().toString());
        assertEquals("Первый|08:00 Завтра;Россия|;НТВ|;", rows(general));
    }

    /** Search with limit, channel and day options; a result opens canal_info; empty field, no word of 3 letters. */
    @Test
    public void searchWithOptions() {
        ChannelDatabase settings = ready("10:00|Новости", "11:00|Кино", "11:30|Новости спорта");
        // Channel 9 is disabled, so its "Новости спорта" stays out of the default search.
        settings.setChannelEnabled("9", 0);
        // A recursive CTE inserts 75 "Вечерние новости" rows for channel 7 on 17.12.2026. With
        // today's "Новости" that makes 76 matches on active channels.
        sql("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 75) INSERT INTO programm (cid, por, ptim, pname, dat)"
                + " SELECT '7', i, '12:00', 'Вечерние новости', ? FROM n", "17.12.2026");
        General general = start();
        EditText field = general.findViewById(R.id.gen_search);
        ListView list = general.findViewById(R.id.gen_list);
        field.setText("новости");
        // Child 1 of the search row runs the search. The lowercase query still matches "Новости",
        // and the default limit stops at 70 of the 76 matches.
        press(general, R.id.gen_search, 1);
        assertEquals(70, list.getAdapter().getCount());
        assertEquals("16.12.2026 10:00 Первый - Новости", list.getAdapter().getItem(0));
        // Child 2 opens the options dialog, and the second limit choice lifts the cap, so all 76
        // rows show.
        press(general, R.id.gen_search, 2);
        tap(R.id.dsg_but1);
        tap(R.id.dsl_but2);
        tap(R.id.dsg_but_yes);
        assertEquals(76, list.getAdapter().getCount());
        press(general, R.id.gen_search, 2);
        tap(R.id.dsg_but2);
        tap(R.id.dsl_but_last);
        // The last channel and day choices bring in the disabled channel 9 and drop the 17.12
        // rows, leaving the two results of 16.12.
        tap(R.id.dsg_but3);
        tap(R.id.dsl_but_last);
        tap(R.id.dsg_but_yes);
        assertEquals("16.12.2026 10:00 Первый - Новости;16.12.2026 11:30 НТВ - Новости спорта;", rows(general));
        shadowOf(list).performItemClick(1);
        assertEquals("9", TvListUtils.canalCid);
        assertEquals(canal_info.class.getName(), started(general));
        // A query with only one- and two-letter words gives the search_short toast and leaves the
        // previous results in place.
        field.setText("я и ты");
        press(general, R.id.gen_search, 1);
        assertEquals(string(R.string.search_short), ShadowToast.getTextOfLatestToast());
        assertEquals("16.12.2026 10:00 Первый - Новости;16.12.2026 11:30 НТВ - Новости спорта;", rows(general));
        // Searching with an empty field brings back the channel rows, with channel 9 still hidden.
        field.setText("");
        press(general, R.id.gen_search, 1);
        assertEquals("Первый|10:00 Новости;Россия|11:00 Кино;", rows(general));
    }

    /** Menu 3 opens the time-shift row with the current value; saving writes stime_all and shifts the list. */
    @Test
    public void timeShiftRowShiftsList() {
        ChannelDatabase settings = ready("10:00|Утро\n12:30|День", "11:00|Новости", "09:00|Сегодня");
        General general = start();
        EditText field = general.findViewById(R.id.gen_stime);
        // menu opens the menu from the day row and taps the time-shift item, which shows the
        // gen_ll_stime row.
        menu(general, R.id.but_smesh);
        assertEquals(View.VISIBLE, general.findViewById(R.id.gen_ll_stime).getVisibility());
        field.setText("60");
        // Child 1 of the shift row saves the value. "60" is stored with its sign as "+60", the row
        // hides, and every time moves an hour later, 10:00 to 11:00.
        press(general, R.id.gen_stime, 1);
        assertEquals("+60", settings.getSetting("stime_all"));
        assertEquals(View.GONE, general.findViewById(R.id.gen_ll_stime).getVisibility());
        assertEquals("Первый|11:00 Утро\n13:30 День;Россия|12:00 Новости;НТВ|10:00 Сегодня;", rows(general));
        menu(general, R.id.but_smesh);
        // Reopening the row shows the stored value without its plus sign.
        assertEquals("60", field.getText().toString());
        field.setText("-90");
        press(general, R.id.gen_stime, 1);
        assertEquals("-90", settings.getSetting("stime_all"));
        // At -90 minutes, 12:30 becomes 11:00 and 11:00 becomes 09:30, and channel 7's row now
        // starts at День.
        assertEquals("Первый|11:00 День;Россия|09:30 Новости;НТВ|07:30 Сегодня;", rows(general));
    }

    /** A wallpaper choice sets General's background and oboi/day_night; 5 is the night scheme. */
    @Test
    public void wallpaperChoiceChangesBackground() {
        ChannelDatabase settings = ready("10:00|Утро", "11:00|Новости", "09:00|Сегодня");
        General general = start();
        View layout = general.findViewById(R.id.gen_ll);
        menu(general, R.id.ib_top_oboi);
        tap(R.id.but_oboi3);
        // Choice 3 sets bg3 and stores oboi "3" with day_night "1".
        assertEquals(R.drawable.bg3, shadowOf(layout.getBackground()).getCreatedFromResId());
        assertEquals("3", settings.getSetting("oboi"));
        assertEquals("1", settings.getSetting("day_night"));
        menu(general, R.id.ib_top_oboi);
        tap(R.id.but_oboi5);
        // Choice 5 switches to the night background bgn and stores day_night "2".
        assertEquals(R.drawable.bgn, shadowOf(layout.getBackground()).getCreatedFromResId());
        assertEquals("2", settings.getSetting("day_night"));
        // A fresh start applies the stored choice.
        assertEquals(R.drawable.bgn, shadowOf(start().findViewById(R.id.gen_ll).getBackground()).getCreatedFromResId());
    }

    /** Menu 6 shows the saved lists; choosing one makes it the active list with its numbers and shifts. */
    @Test
    public void channelListSwitchesActiveList() {
        ChannelDatabase settings = ready("10:00|Утро", "11:00|Новости", "09:00|Сегодня");
        // canlist2 holds entries separated by "*". Cid 9 shows with number 12 and no shift; cid 3
        // has a -30 shift and no number, so its 11:00 Новости shows at 10:30.
        settings.saveSetting("canlist2", "9:1:0:12*3:2:-30:-");
        settings.saveSetting("canlist_n2", "Вечер");
        General general = start();
        menu(general, R.id.ib_top_lists);
        assertEquals("Вечер", dialogText(R.id.cl_tv_can_name2));
        tap(R.id.but_dcl2);
        // Choosing the second list stores it as canlist_act, and the rows follow that list's
        // order, leaving channel 7 out.
        assertEquals("2", settings.getSetting("canlist_act"));
        assertEquals("12. НТВ|09:00 Сегодня;Россия|10:30 Новости;", rows(general));
    }

    /** Menu entries to screens, the program load and exit. */
    @Test
    public void menuRoutesToScreens() throws Exception {
        TestData.Server server = new TestData.Server("x".getBytes());
        ready("10:00|Утро", "11:00|Новости", "09:00|Сегодня");
        General general = start();
        // Menu items and expected screens pair by index.
        int[] items = {R.id.but_vib_can, R.id.but_nastr, R.id.ib_top_fb, R.id.ib_top_about};
        Class<?>[] screens = {change_clist.class, prefs.class, feedback.class, about.class};
        for (int i = 0; i < items.length; i++) {
            menu(general, items[i]);
            assertEquals(screens[i].getName(), started(general));
        }
        // Loading programs posts a request with a=1 to the server.
        menu(general, R.id.but_getprog);
        assertEquals("1", server.form.get("a"));
        server.stop();
        menu(general, R.id.ib_bot_exit);
        assertTrue(general.isFinishing());
    }

    /** Promo -> store page, ads help -> help 16/17/18, reminders -> calendar / help 1 -> permission request. */
    @Test
    public void menuPromoAdsAndReminders() {
        ready("10:00|Утро", "11:00|Новости", "09:00|Сегодня");
        General general = start();
        // Child 0 of the day row opens the menu, whose promo block names app1_name. Its button
        // asks before opening STORE_URL.
        press(general, R.id.gen_but_day, 0);
        assertEquals(string(R.string.app1_name), dialogText(R.id.bot_game_tv1));
        tap(R.id.ib_bot_game);
        tap(R.id.ddn_btn_da);
        assertEquals(Intent.ACTION_VIEW + " " + General.STORE_URL, started(general));
        int[] ads = {R.id.but_adhl1, R.id.but_adhl2, R.id.but_adhl3};
        for (int i = 0; i < ads.length; i++) {
            menu(general, R.id.but_monet);
            tap(ads[i]);
            assertTrue(shown(general) instanceof HelpDialog);
            // Ads buttons 1 to 3 open help topics 16, 17 and 18 in that order.
            assertEquals(16 + i, TvListUtils.helpTopic);
            tap(R.id.dh_close_btn);
        }
        menu(general, R.id.but_rem);
        tap(R.id.rem_but1);
        assertEquals(Intent.ACTION_VIEW + " content://com.android.calendar/time", started(general));
        menu(general, R.id.but_rem);
        // The second reminder choice shows help 1 first; the calendar permission is requested only
        // once that help is closed.
        tap(R.id.rem_but2);
        assertEquals(string(R.string.help_1), dialogText(R.id.dh_text));
        tap(R.id.dh_close_btn);
        assertEquals(android.Manifest.permission.WRITE_CALENDAR, shadowOf(general).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** The first start asks consent questions 1, 2, 3, records them with history; 2 to question 2 is non-personalized ads. */
    @Test
    public void firstStartConsentChain() {
        // Built without eea_res1, so the consent questions open first.
        ChannelDatabase settings = TestData.programPackage(1, TestData.TODAY, CHANNELS, "10:00|Утро", "11:00|Новости", "09:00|Сегодня");
        settings.saveSetting("help_first", "1");
        General general = start();
        assertEquals(string(R.string.gdpr_q1) + "\n", dialogText(R.id.dgdpr_text));
        tap(R.id.dgdpr_btn_da);
        assertEquals(string(R.string.gdpr_q2) + "\n", dialogText(R.id.dgdpr_text));
        // Answering 2 to question 2 sets nonPersonalizedAds and shows the link on question 3.
        tap(R.id.dgdpr_btn_net);
        assertEquals(1, TvListUtils.nonPersonalizedAds);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.dgdpr_link).getVisibility());
        tap(R.id.dgdpr_btn_da);
        assertNull(shown(general));
        assertEquals("1 2 1", settings.getSetting("eea_res1") + " " + settings.getSetting("eea_res2") + " " + settings.getSetting("eea_res3"));
        for (int q = 1; q <= 3; q++) {
            // Each history entry is "dd.MM.yyyy HH:mm:ss_choice", and only question 2 was answered
            // with 2.
            assertTrue(settings.getSetting("eea_res" + q + "_his").matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d_" + (q == 2 ? 2 : 1)));
        }
        // After the flag is cleared, a new start sets it again from the stored answer to question
        // 2.
        TvListUtils.nonPersonalizedAds = 0;
        start();
        assertEquals(1, TvListUtils.nonPersonalizedAds);
    }

    /** Every 10th start asks for a review until answered; "rate" opens the store page. */
    @Test
    public void reviewPromptEveryTenthStart() {
        ChannelDatabase settings = ready("10:00|Утро", "11:00|Новости", "09:00|Сегодня");
        // Each start counts "starts" up. From 8, the next start is the 9th and shows nothing; the
        // one after is the 10th and asks.
        settings.saveSetting("starts", "8");
        assertNull(shown(start()));
        General general = start();
        assertTrue(shown(general) instanceof ReviewDialog);
        // "Later" keeps the prompt active, so the 20th start asks again.
        tap(R.id.btn_otziv_potom);
        settings.saveSetting("starts", "19");
        general = start();
        assertTrue(shown(general) instanceof ReviewDialog);
        tap(R.id.btn_otziv_da);
        assertEquals(Intent.ACTION_VIEW + " " + General.STORE_URL, started(general));
        // Once "rate" was chosen, the 30th start asks nothing.
        settings.saveSetting("starts", "29");
        assertNull(shown(start()));
    }

    /** The current program: koldo before, kolposle after, the last when none starts after now; stime_all only without an own shift; "+1" is none. */
    @Test
    public void currentProgramWindow() {
        // Channels get A to D, P to S, and M and N. With koldo 1 and kolposle 1 a row shows one
        // program before the current one and one after.
        ChannelDatabase settings = ready("10:00|A\n12:30|B\n13:30|C\n15:00|D", "08:00|P\n11:00|Q\n12:30|R\n14:00|S", "06:00|M\n09:00|N");
        settings.saveSetting("koldo", "1");
        settings.saveSetting("kolposle", "1");
        settings.saveSetting("stime_all", "-60");
        // Channel 3's own "+1" keeps stime_all off it and shifts nothing, so its 08:00 stays.
        // Channels 7 and 9 take -60, turning 10:00 into 09:00.
        settings.setChannelTimeShift("3", "+1");
        // НТВ shows M and then N: N is the last program, since none starts after now.
        assertEquals("Первый|09:00 A\n11:30 B\n12:30 C;Россия|08:00 P\n11:00 Q\n12:30 R;НТВ|05:00 M\n08:00 N;", rows(start()));
    }

    /** Start questions, the first that applies: consent, no channel known, none active, today missing (load when aload), help 4 once. */
    @Test
    public void startQuestionOrder() throws Exception {
        // A fresh database with no consent, no channels and no package.
        ChannelDatabase settings = new ChannelDatabase(TestData.context());
        settings.openDatabase();
        assertTrue(shown(start()) instanceof GdprDialog);
        settings.saveSetting("eea_res1", "1");
        start();
        // With consent given but no channel known, the dialog says so and offers to load.
        assertEquals(string(R.string.nocan_start) + "\n\n" + string(R.string.load_prog), dialogText(R.id.ddn_text));
        // A package for 15.12.2026 makes channels known, but after resetAllChannels none is
        // active.
        TestData.programPackage(1, "15.12.2026", CHANNELS, "10:00|A", "10:00|B", "10:00|C").resetAllChannels();
        assertTrue(shown(start()) instanceof NoCanalDialog);
        // One channel is active and the package is not for today, so with aload 0 the start asks
        // to load.
        settings.markChannelActive("7", "1", "0");
        settings.saveSetting("aload", "0");
        start();
        assertEquals(string(R.string.load_prog), dialogText(R.id.ddn_text));
        settings.saveSetting("aload", "1");
        TestData.Server server = new TestData.Server("x".getBytes());
        // With aload 1 the load starts by itself and posts a=1, with no dialog.
        assertNull(shown(start()));
        assertEquals("1", server.form.get("a"));
        server.stop();
        // Once dop_inf names today, the next start shows help 4 and the one after shows nothing.
        sql("UPDATE dop_inf SET inf = ?", TestData.TODAY);
        assertTrue(shown(start()) instanceof HelpDialog);
        assertEquals(4, TvListUtils.helpTopic);
        assertNull(shown(start()));
    }
}
