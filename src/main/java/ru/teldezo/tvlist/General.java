package ru.teldezo.tvlist;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Main screen: the active channels with the programs around now for the chosen day, the search,
 * the menu, and the host of the dialogs that report back to it.
 */
public class General extends Activity {

    /**
     * Opened both by a promo answer of 1 and by a review choice of 1.
     */
    static final String STORE_URL = "https://play.google.com/store/apps/developer?id=ExampleDeveloper&hl=ru";

    /**
     * Opened at the start of onCreate and never reopened. Every setting read, channel change and
     * error log goes through it.
     */
    ChannelDatabase settings;
    /**
     * Replaced together with db_icon by openStores after each successful download, so code must
     * not hold a reference across a load.
     */
    TvDatabase db_programs;
    IconDatabase db_icon;
    /**
     * The last dialog shown through showDialog, kept so a new one simply replaces it.
     */
    DialogFragment dialog;
    LinearLayout mainLayout;
    LinearLayout stimeRow;
    EditText stimeText;
    EditText searchText;
    Button dayButton;
    ListView programList;
    /**
     * The last download started. loadProgram overwrites it with a new task on every call.
     */
    ProgramLoadTask loadTask;
    /** Channel id of each list row, for the tap. */
    List<String> rowCids = new ArrayList<>();

    /** Loads the program package (mainN.db and iconN.db) of slot storeSlot from the server. */
    class ProgramLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Reply code: "0" when the zip held both stores, "Err" on a non-OK status or any
         * exception, and "" otherwise.
         */
        String serverReply = "";
        /**
         * Every zip entry's full bytes, keyed by entry name.
         */
        Map<String, byte[]> files = new HashMap<>();

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The request names the active channels. With none active it sends city and region
                // joined by "*" instead.
                String t = settings.getActiveChannelsString();
                if (t.equals("")) t = TvListUtils.cityName + "*" + TvListUtils.regionName;
                URL url = new URL(TvListUtils.baseUrl + "kkmerr.php");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // The same timeout in milliseconds applies to both connecting and reading.
                connection.setReadTimeout(TvListUtils.readTimeout);
                connection.setConnectTimeout(TvListUtils.readTimeout);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Form body of four fields. getEncodedQuery percent-encodes t, and the writer
                // sends the result as UTF-8.
                String query = new Uri.Builder().appendQueryParameter("cd", "0").appendQueryParameter("i", "0")
                        .appendQueryParameter("a", "1").appendQueryParameter("t", t).build().getEncodedQuery();
                OutputStream os = connection.getOutputStream();
                OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
                // The body is written and closed before getResponseCode, which waits for the
                // server's answer.
                writer.write(query); writer.flush(); writer.close(); os.close();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The answer is a zip of main.db and icon.db; anything else leaves the reply empty.
                    ZipInputStream zip = new ZipInputStream(connection.getInputStream());
                    ZipEntry entry;
                    // getNextEntry positions the stream at the next file. Reading until read stops
                    // returning bytes takes exactly that entry's data.
                    while ((entry = zip.getNextEntry()) != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = zip.read(buffer)) > 0) out.write(buffer, 0, n);
                        files.put(entry.getName(), out.toByteArray());
                    }
                    // Both names must be present. A zip with only one of them, or a body with no
                    // entries, leaves serverReply as "", which leads to the server-error toast.
                    if (files.containsKey("main.db") && files.containsKey("icon.db")) serverReply = "0";
                } else serverReply = "Err";
            } catch (Exception e) { serverReply = "Err"; }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The activity is going away, so no views or stores are touched.
            if (isFinishing()) return;
            try {
                if (serverReply.equals("0")) {
                    // Both stores are closed before their files are overwritten, so no open
                    // connection points at a file being replaced.
                    db_programs.close();
                    db_icon.close();
                    // The slot picks the file names; with storeSlot 1 these are main1.db and
                    // icon1.db. Both map entries are non-null because serverReply "0" required
                    // both keys.
                    writeFile("main" + TvListUtils.storeSlot + ".db", files.get("main.db"));
                    writeFile("icon" + TvListUtils.storeSlot + ".db", files.get("icon.db"));
                    // Reopens both stores on the new files, so every later query sees the new
                    // package.
                    openStores();
                    Cursor c = db_programs.getCanals();
                    // Copies every channel of the new package into the settings store, then
                    // removes duplicates matching that cid and lower-case name.
                    for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                        String cid = c.getString(c.getColumnIndex("cid"));
                        String niz = c.getString(c.getColumnIndex("cname_niz"));
                        settings.saveChannel(cid, c.getString(c.getColumnIndex("cname")), c.getString(c.getColumnIndex("clink")),
                                c.getString(c.getColumnIndex("cdes")), niz);
                        settings.deleteDuplicateChannels(cid, niz);
                    }
                    c.close();
                    // Records when the package arrived as day:hour:minute. The about screen shows
                    // this value, and its form is checked in AboutTest.
                    settings.saveSetting("pmini_ver", new SimpleDateFormat("dd:HH:mm").format(TvListUtils.todayMillis()));
                    settings.saveSetting("pmini_lastz", TvListUtils.todayMillis() + "");
                    showList();
                    Toast.makeText(General.this, getResources().getString(R.string.get_yspeh), Toast.LENGTH_LONG).show();
                    // A download that leaves no channel active asks the mode-1 yes/no question.
                    if (settings.getActiveChannelCount() == 0) showDaNet(1);
                } else {
                    String text = getResources().getString(R.string.fb_send_err) + " " + getResources().getString(R.string.server_err);
                    // "Err" means no connection. Any other reply, in practice "", is reported as a
                    // server error.
                    if (serverReply.equals("Err")) text = getResources().getString(R.string.update_no_inet);
                    Toast.makeText(General.this, text, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                settings.saveSetting("log", "gen_load_post.0." + ex.toString());
            }
        }
    }

    /**
     * Writes the whole array into the app's database directory under the given name, replacing any
     * earlier file. mkdirs covers a first write, when that directory may not exist yet.
     */
    void writeFile(String name, byte[] data) throws Exception {
        File file = getDatabasePath(name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /**
     * Every call starts a new task. The network work runs in the background, and onPostExecute
     * then updates the stores and the list on the main thread.
     */
    public void loadProgram() {
        loadTask = new ProgramLoadTask();
        loadTask.execute();
    }

    void openStores() {
        db_programs = new TvDatabase(this, "main" + TvListUtils.storeSlot + ".db");
        db_programs.open();
        db_icon = new IconDatabase(this, "icon" + TvListUtils.storeSlot + ".db");
        db_icon.open();
    }

    /** A stored whole number, or the given default when the setting is unset. */
    Integer intSetting(String key, Integer def) {
        // An unset setting is "". Any other text goes to Integer.valueOf and throws if it is not a
        // number; in onCreate that throw is caught, and the fields after it keep their current
        // values.
        String value = settings.getSetting(key);
        return value.equals("") ? def : Integer.valueOf(value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general);
        // The settings store is opened before anything else, since the try block, openStores'
        // callers and every handler read or log through it.
        settings = new ChannelDatabase(this);
        settings.openDatabase();
        try {
            // Unset values take the defaults of xml/settings.xml.
            TvListUtils.cityName = settings.getSetting("sity");
            TvListUtils.regionName = settings.getSetting("region");
            TvListUtils.fontIndex = intSetting("sett_font", 0);
            TvListUtils.miniTextSizeIndex = intSetting("tsize", 2);
            // Sizes step by two from 12: the default index 2 gives 16.
            TvListUtils.miniTextSize = 12 + 2 * TvListUtils.miniTextSizeIndex;
            TvListUtils.allTextSizeIndex = intSetting("tsize_allp", 2);
            TvListUtils.allTextSize = 12 + 2 * TvListUtils.allTextSizeIndex;
            TvListUtils.programsBefore = intSetting("koldo", 0);
            TvListUtils.programsAfter = intSetting("kolposle", 2);
            // Any value other than "0", including an unset "", counts as on.
            TvListUtils.miniBold = !settings.getSetting("mini_bold").equals("0");
            TvListUtils.allProgramsBold = !settings.getSetting("allp_bold").equals("0");
            TvListUtils.autoLoad = !settings.getSetting("aload").equals("0");
            TvListUtils.backgroundStyle = intSetting("oboi", 1);
            // Only a stored "2" turns non-personalized ads on.
            TvListUtils.nonPersonalizedAds = settings.getSetting("eea_res2").equals("2") ? 1 : 0;
        } catch (Exception ex) {
            settings.saveSetting("log", "gen_sett.0." + ex.toString());
        }
        // The stores of the current storeSlot are opened before showList and askStartQuestion
        // query them.
        openStores();
        mainLayout = (LinearLayout) findViewById(R.id.gen_ll);
        stimeRow = (LinearLayout) findViewById(R.id.gen_ll_stime);
        stimeText = (EditText) findViewById(R.id.gen_stime);
        searchText = (EditText) findViewById(R.id.gen_search);
        dayButton = (Button) findViewById(R.id.gen_but_day);
        programList = (ListView) findViewById(R.id.gen_list);
        programList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // rowCids is rebuilt together with the adapter by showList and by search, so a
                // position always maps to the channel of that row.
                TvListUtils.canalCid = rowCids.get(position);
                startActivity(new Intent(General.this, canal_info.class));
            }
        });
        setWallpaper();
        showList();
        // The start count is raised before askStartQuestion, so the very first start counts as 1
        // and the review question fires on starts 10, 20 and so on.
        settings.saveSetting("starts", (intSetting("starts", 0) + 1) + "");
        askStartQuestion();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt only when the flag is set. Clearing it first stops the next resume
        // from rebuilding again.
        if (TvListUtils.listChanged) {
            TvListUtils.listChanged = false;
            showList();
        }
    }

    /** Shows the first start question that applies. */
    void askStartQuestion() {
        // Today in the same dd.MM.yyyy form as the dates in the program store's extra info.
        String today = TvListUtils.formatDate(TvListUtils.todayMillis());
        // The consent question comes first and cannot be cancelled. onGdprChoice calls this method
        // again, and it moves on only once eea_res1 is non-empty.
        if (settings.getSetting("eea_res1").equals("")) {
            TvListUtils.gdprHost = 0;
            TvListUtils.gdprMode = 1;
            showDialog(new GdprDialog(), false);
        } else if (settings.getAllChannels().getCount() == 0) {
            showDaNet(2);
        } else if (settings.getActiveChannelCount() == 0) {
            showDialog(new NoCanalDialog(), true);
        } else if (!(":" + db_programs.getExtraInfo() + ":").contains(":" + today + ":")) {
            if (TvListUtils.autoLoad) loadProgram();
            else showDaNet(3);
        } else if (settings.getSetting("help_first").equals("")) {
            // Saved before showing, so the first-start help appears once even if it is dismissed
            // at once.
            settings.saveSetting("help_first", "1");
            showHelp(4);
        } else if (!settings.getSetting("otziv").equals("1") && intSetting("starts", 0) % 10 == 0) {
            showDialog(new ReviewDialog(), true);
        }
    }

    void showDialog(DialogFragment fragment, boolean cancelable) {
        // A finishing activity cannot show fragments, so the call is dropped.
        if (isFinishing()) return;
        dialog = fragment;
        dialog.setCancelable(cancelable);
        dialog.show(getFragmentManager(), "dlg_gen");
    }

    void showDaNet(Integer mode) {
        // The mode is stored before the dialog is created, because DaNetDialog reads it from
        // TvListUtils.
        TvListUtils.daNetMode = mode;
        showDialog(new DaNetDialog(), true);
    }

    void showHelp(Integer topic) {
        TvListUtils.helpTopic = topic;
        showDialog(new HelpDialog(), true);
    }

    void openScreen(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ex) {
            settings.saveSetting("log", "gen_url.0." + ex.toString());
        }
    }

    /**
     * backgroundStyle runs 1..4 and indexes the array from zero. Night mode, day_night "2",
     * ignores it.
     */
    void setWallpaper() {
        int[] backgrounds = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg_old};
        if (settings.getSetting("day_night").equals("2")) mainLayout.setBackgroundResource(R.drawable.bgn);
        else mainLayout.setBackgroundResource(backgrounds[TvListUtils.backgroundStyle - 1]);
    }

    /**
     * The channel's programs of the chosen day around now, shifted as canal_info shifts them: the
     * current one with programsBefore programs before and programsAfter after.
     */
    String programsAround(String cid) {
        // A channel shift of "0" yields to the global stime_all, but only when that holds at least
        // two characters such as "+5" or "-30". A stored "0" is therefore no shift.
        String shift = settings.getChannelTimeShift(cid);
        String shiftAll = settings.getSetting("stime_all");
        if (shift.equals("0") && shiftAll.length() >= 2) shift = shiftAll;
        // znak 1 moves times back and 2 moves them forward, matching TvListUtils.shiftTime. "-30"
        // gives znak 1 with 30 minutes.
        Integer znak = shift.startsWith("-") ? 1 : 2;
        // The sign is dropped by substring(1). "0" and "+1" both give no shift.
        Integer minutes = shift.equals("0") || shift.equals("+1") ? 0 : Integer.valueOf(shift.substring(1));
        List<String> rows = new ArrayList<>();
        String now = new SimpleDateFormat("HH:mm").format(TvListUtils.todayMillis());
        int next = -1;
        Cursor c = db_programs.getProgramsByCidAndDate(cid, TvListUtils.chosenDay);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            String time = TvListUtils.shiftTime(c.getString(c.getColumnIndex("ptim")), znak, minutes);
            // Zero-padded "HH:mm" strings sort like times, so compareTo finds the first program
            // starting after now. next is the index of that row, or -1 if none does.
            if (next < 0 && time.compareTo(now) > 0) next = rows.size();
            rows.add(time + " " + c.getString(c.getColumnIndex("pname")));
        }
        c.close();
        // The one before the first that starts after now; the last when none does.
        int current = next < 0 ? rows.size() - 1 : Math.max(0, next - 1);
        StringBuilder text = new StringBuilder();
        // The window is clipped at both ends. With programsBefore 0 and programsAfter 2, the
        // example above shows 10:00, 12:00 and 14:00.
        for (int i = Math.max(0, current - TvListUtils.programsBefore); i <= current + TvListUtils.programsAfter && i < rows.size(); i++) {
            if (text.length() > 0) text.append("\n");
            text.append(rows.get(i));
        }
        return text.toString();
    }

    /** Rebuilds the main list for the chosen day. */
    public void showList() {
        try {
            // The first build with no day chosen uses today.
            if (TvListUtils.chosenDay == null) TvListUtils.chosenDay = TvListUtils.formatDate(TvListUtils.todayMillis());
            dayButton.setText(TvListUtils.chosenDay);
            // Read once per build and captured by the adapter, so a mode change needs another
            // showList.
            final boolean night = settings.getSetting("day_night").equals("2");
            final List<String> names = new ArrayList<>();
            final List<String> programs = new ArrayList<>();
            // A new list, rebuilt in the same order as names and programs, so row positions line
            // up for the tap handler.
            rowCids = new ArrayList<>();
            Cursor c = settings.getActiveChannels();
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                String cid = c.getString(c.getColumnIndex("cid"));
                String number = settings.getSetting("cannum" + cid);
                rowCids.add(cid);
                // A saved channel number is shown in front of the name, for example "5. " plus the
                // name. With no number saved, only the name appears.
                names.add((number.equals("") ? "" : number + ". ") + c.getString(c.getColumnIndex("cname")));
                programs.add(programsAround(cid));
            }
            c.close();
            programList.setAdapter(new ArrayAdapter<String>(this, R.layout.general_row, R.id.gen_row_name, names) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView name = (TextView) view.findViewById(R.id.gen_row_name);
                    TextView text = (TextView) view.findViewById(R.id.gen_row_text);
                    text.setText(programs.get(position));
                    // White text on the night background, black otherwise.
                    int color = ContextCompat.getColor(General.this, night ? R.color.White : R.color.Black);
                    name.setTextColor(color);
                    text.setTextColor(color);
                    name.setTextSize(TvListUtils.miniTextSize);
                    text.setTextSize(TvListUtils.miniTextSize);
                    text.setTypeface(null, TvListUtils.miniBold ? Typeface.BOLD : Typeface.NORMAL);
                    ImageView icon = (ImageView) view.findViewById(R.id.gen_row_icon);
                    // Rows are recycled, so the old icon is cleared first. Without this, a channel
                    // with no icon row would show the previous row's icon.
                    icon.setImageDrawable(null);
                    Cursor ic = db_icon.getIconCursor(rowCids.get(position));
                    if (ic.moveToFirst()) {
                        byte[] image = ic.getBlob(ic.getColumnIndex("icon"));
                        icon.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
                    }
                    ic.close();
                    return view;
                }
            });
        } catch (Exception ex) {
            settings.saveSetting("log", "gen_list.0." + ex.toString());
        }
    }

    /** Searches the programs by the words of the search field with the options of SortGeneralDialog. */
    public void search() {
        // Clearing the field and searching brings the channel list back.
        String text = searchText.getText().toString().trim();
        if (text.equals("")) {
            showList();
            return;
        }
        // searchPrograms searches only the words of 3 or more letters
        if (!text.matches(".*[^ ]{3}.*")) {
            Toast.makeText(this, getResources().getString(R.string.search_short), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            String mcid = "";
            // Scope 0 limits the search to the active channels. Any other scope leaves mcid empty.
            if (TvListUtils.searchChannelScope == 0) {
                Cursor c = settings.getActiveChannels();
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    // Each cid is put in single quotes with inner quotes doubled, giving "cid in
                    // ('a','b')". With no active channels this becomes "cid in ()".
                    mcid = mcid + (mcid.equals("") ? "" : ",") + "'" + c.getString(c.getColumnIndex("cid")).replace("'", "''") + "'";
                }
                c.close();
                mcid = "cid in (" + mcid + ")";
            }
            // Day scope 1 limits hits to the chosen day, again with quotes doubled.
            String mods = TvListUtils.searchDayScope == 1 ? "dat='" + TvListUtils.chosenDay.replace("'", "''") + "'" : "";
            List<String> rows = new ArrayList<>();
            // Replaced so that a tap on a result row opens that hit's channel.
            rowCids = new ArrayList<>();
            Cursor c = db_programs.searchPrograms(text, TvListUtils.searchLimitIndex, mods, mcid);
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                String cid = c.getString(c.getColumnIndex("cid"));
                rowCids.add(cid);
                // Each row reads date, time, channel name, " - ", then program name.
                rows.add(c.getString(c.getColumnIndex("dat")) + " " + c.getString(c.getColumnIndex("ptim")) + " "
                        + settings.getChannelName(cid) + " - " + c.getString(c.getColumnIndex("pname")));
            }
            c.close();
            // Plain one-line rows in the day or night layout, without icons or the program column.
            int row = settings.getSetting("day_night").equals("2") ? R.layout.canlist_onecan_n : R.layout.canlist_onecan;
            programList.setAdapter(new ArrayAdapter<String>(this, row, rows));
        } catch (Exception ex) {
            settings.saveSetting("log", "gen_search.0." + ex.toString());
        }
    }

    public void gen_menu_onclick(View view) {
        showDialog(new MenuDialog(), true);
    }

    public void gen_day_onclick(View view) {
        // The day dialog offers the dates listed in the store's extra info, split on ":".
        TvListUtils.programDates = db_programs.getExtraInfo();
        TvListUtils.programDays = TvListUtils.programDates.split(":");
        showDialog(new DaysDialog(), true);
    }

    public void gen_find_onclick(View view) {
        search();
    }

    public void gen_sort_onclick(View view) {
        showDialog(new SortGeneralDialog(), true);
    }

    public void gen_stime_save_onclick(View view) {
        try {
            String value = stimeText.getText().toString().trim();
            // Empty input means 0. Text that is not a whole number throws, so it is only logged
            // and the row stays open.
            Integer minutes = value.equals("") ? 0 : Integer.valueOf(value);
            // Positive values are stored with a sign: 30 becomes "+30", -15 stays "-15", and 0 is
            // stored as "0", which programsAround treats as no global shift.
            settings.saveSetting("stime_all", minutes > 0 ? "+" + minutes : minutes + "");
            stimeRow.setVisibility(View.GONE);
            showList();
        } catch (Exception ex) {
            settings.saveSetting("log", "gen_stime.0." + ex.toString());
        }
    }

    public void gen_stime_help_onclick(View view) {
        showHelp(11);
    }

    /**
     * Each menu item has its own number. At most one branch matches, and unknown numbers do
     * nothing.
     */
    public void runMenuAction(Integer action) {
        if (action == 1) loadProgram();
        if (action == 2) openScreen(change_clist.class);
        if (action == 3) {
            String shift = settings.getSetting("stime_all");
            // Shows the stored shift without its "+"; unset shows "0".
            stimeText.setText(shift.startsWith("+") ? shift.substring(1) : shift.equals("") ? "0" : shift);
            stimeRow.setVisibility(View.VISIBLE);
        }
        if (action == 4) openScreen(prefs.class);
        if (action == 5) showDialog(new WallpaperDialog(), true);
        if (action == 6) {
            TvListUtils.channelListHost = 1;
            showDialog(new ChannelListDialog(), true);
        }
        if (action == 7) openScreen(feedback.class);
        if (action == 8) openScreen(about.class);
        if (action == 9) finish();
        if (action == 10) showDaNet(8);
        if (action == 11) showDialog(new AdHelpDialog(), true);
        if (action == 12) showDialog(new ReminderDialog(), true);
    }

    public void onPromoAnswer(Integer answer) {
        if (answer == 1) openUrl(STORE_URL);
    }

    /** 1 and 2 explain the ads and the subscription; 3 would buy it, but no billing exists here. */
    public void onAdChoice(Integer choice) {
        // Choice 1 opens help topic 16 and choice 2 topic 17. Choice 0 does nothing.
        if (choice > 0) showHelp(15 + choice);
    }

    public void onBillingHelpDismissed() {
        showList();
    }

    public void onReminderSelected(Integer choice) {
        if (choice == 1) {
            try {
                // Opens the calendar app at its time view. If no app handles it, the error is only
                // logged.
                startActivity(new Intent(Intent.ACTION_VIEW, CalendarContract.CONTENT_URI.buildUpon().appendPath("time").build()));
            } catch (Exception ex) {
                settings.saveSetting("log", "gen_cal.0." + ex.toString());
            }
        }
        if (choice == 2) showHelp(1);
    }

    public void onHelpDismissed() {
        // Asks for calendar write access, with request code 1123, only when it has not been
        // granted.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_CALENDAR}, 1123);
        }
    }

    public void onGdprChoice(Integer choice) {
        // Runs the consent questions in three steps. Mode 1 answered 1 asks mode 2. Mode 2 sets
        // the two ad flags from its answer and asks mode 3. Any other case returns to
        // askStartQuestion.
        prefs.saveHistory(settings, TvListUtils.gdprMode, choice);
        if (TvListUtils.gdprMode == 1 && choice == 1) {
            TvListUtils.personalizedAds = 0;
            TvListUtils.gdprMode = 2;
            showDialog(new GdprDialog(), false);
        } else if (TvListUtils.gdprMode == 2) {
            TvListUtils.personalizedAds = choice == 1 ? 1 : 0;
            TvListUtils.nonPersonalizedAds = choice == 2 ? 1 : 0;
            TvListUtils.gdprMode = 3;
            showDialog(new GdprDialog(), false);
        } else askStartQuestion();
    }

    public void onNoChannelsAtStart(Integer answer) {
        if (answer == 1) loadProgram();
    }

    public void onLoadProgram(Integer answer) {
        if (answer == 1) loadProgram();
    }

    /**
     * The second parameter is not read.
     */
    public void onLoadDefaultChannels(Integer answer, Integer unused) {
        if (answer == 1) {
            String regid = db_programs.getDefaultRegid();
            // A default region of "0" means none, so the fallback region's defaults are used.
            if (regid.equals("0")) regid = db_programs.getFallbackRegid();
            Cursor c = db_programs.getCanalDefByRegid(regid);
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                // Each default channel is made active at its stored position, with "0" as the
                // third value.
                settings.markChannelActive(c.getString(c.getColumnIndex("cid")), c.getInt(c.getColumnIndex("pos")) + "", "0");
            }
            c.close();
            showList();
            // Posted: DaNetDialog clears daNetMode after this callback returns.
            mainLayout.post(new Runnable() {
                public void run() { showDaNet(4); }
            });
        }
        if (answer == 2) openScreen(change_clist.class);
    }

    public void onNoChannelAction(Integer choice) {
        if (choice == 1) openScreen(change_clist.class);
        if (choice == 2) showDaNet(1);
    }

    /** Makes list slot listSlot the active list, as change_clist.loadCanalList does. */
    public void loadCanalList() {
        // The list replaces the current one: resetChannels runs before any channel is marked. An
        // empty slot leaves no channel marked, and the slot is still recorded as active.
        String list = settings.getSetting("canlist" + TvListUtils.listSlot);
        settings.resetChannels();
        if (!list.equals("")) {
            // Only the text before the first "?" holds channels. Entries are "*"-separated, each
            // with four ":"-separated fields.
            for (String channel : list.split(Pattern.quote("?"))[0].split(Pattern.quote("*"))) {
                String[] data = channel.split(":");
                // Fields 0 to 2 go to markChannelActive. Field 3 is the shown number, where "-"
                // stands for none.
                settings.markChannelActive(data[0], data[1], data[2]);
                settings.saveSetting("cannum" + data[0], data[3].equals("-") ? "" : data[3]);
            }
        }
        settings.saveSetting("canlist_act", "" + TvListUtils.listSlot);
        showList();
    }

    public void showDay(String day) {
        TvListUtils.chosenDay = day;
        showList();
    }

    public void applyWallpaper() {
        // Choices 1 to 4 pick a day background and switch to day mode. Choice 5 switches to night
        // mode. Other values just redraw.
        if (TvListUtils.wallpaperChoice > 0 && TvListUtils.wallpaperChoice < 5) {
            TvListUtils.backgroundStyle = TvListUtils.wallpaperChoice;
            settings.saveSetting("oboi", TvListUtils.wallpaperChoice + "");
            settings.saveSetting("day_night", "1");
        }
        if (TvListUtils.wallpaperChoice == 5) settings.saveSetting("day_night", "2");
        setWallpaper();
        showList();
    }

    public void handleReviewChoice(Integer choice) {
        if (choice == 1) openUrl(STORE_URL);
        // Choice 1 opens the store. Choices 1 and 3 both stop the question. Any other answer asks
        // again at the next tenth start.
        if (choice == 1 || choice == 3) settings.saveSetting("otziv", "1");
    }

    public void applySortChoice(Integer choice) {
        // Choices 1 to 3 open the item list for the result limit, the channel scope or the day
        // scope. Choice 4 runs the search with the current options.
        if (choice > 0 && choice < 4) {
            TvListUtils.sortListMode = choice;
            showDialog(new SortListDialog(), true);
        }
        if (choice == 4) search();
    }

    public void selectSortItem(Integer item) {
        // The picked item goes to the option that sortListMode named. The options dialog then
        // reopens so another option can be changed.
        if (TvListUtils.sortListMode == 1) TvListUtils.searchLimitIndex = item;
        if (TvListUtils.sortListMode == 2) TvListUtils.searchChannelScope = item;
        if (TvListUtils.sortListMode == 3) TvListUtils.searchDayScope = item;
        showDialog(new SortGeneralDialog(), true);
    }
}
