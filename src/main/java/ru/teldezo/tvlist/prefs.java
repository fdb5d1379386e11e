/*
 * Runs the app's settings screen. It loads preferences from an XML resource and, for each list or
 * checkbox, copies the chosen value into static fields of TvListUtils and into ChannelDatabase
 * settings, often under a different key. List listeners also write the chosen string back to the
 * default SharedPreferences. Changes that affect the program listing set TvListUtils.listChanged.
 * Other entries open the city or connection screens, a font picker, help or consent dialogs, and
 * consent answers are appended to a bounded history by saveHistory. The database is opened in
 * onCreate and closed in onDestroy, so storage can be used only between those two calls.
 */
package ru.teldezo.tvlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Every listener is attached in onCreate. The listeners and the public methods share state through
 * the static fields of TvListUtils rather than through instance fields.
 */
public class prefs extends PreferenceActivity {
    /**
     * Opened in onCreate and closed in onDestroy. Every listener, handleGdprChoice and applyFont
     * write settings and error log entries through it.
     */
    ChannelDatabase storage;
    /**
     * Default SharedPreferences, the same store the preference widgets use. Checkbox listeners
     * read their current value from it, and list listeners overwrite their key in it.
     */
    SharedPreferences sharedPrefs;
    /**
     * Preference handles below are filled in onCreate by looking up each key from R.xml.settings.
     */
    android.preference.Preference cityPref;
    android.preference.Preference fontPref;
    android.preference.Preference allAppPref;
    android.preference.Preference sslPref;
    android.preference.Preference gdprActionPref;
    android.preference.Preference gdprHistoryPref;
    android.preference.Preference gdprContTextPref;
    android.preference.ListPreference vostokList;
    android.preference.ListPreference psumDoList;
    android.preference.ListPreference psumPosleList;
    android.preference.ListPreference textSizeList;
    android.preference.ListPreference allTextSizeList;
    android.preference.ListPreference newDayTimeList;
    CheckBoxPreference allDaylightBox;
    CheckBoxPreference sendStatBox;
    CheckBoxPreference autoLoadBox;
    CheckBoxPreference miniLoadBox;
    CheckBoxPreference scrollBox;
    CheckBoxPreference miniBoldBox;
    CheckBoxPreference allBoldBox;
    /**
     * Set in onCreateDialog when dialog 16 is built.
     */
    LinearLayout dialogLayout;
    /**
     * Each dialog fragment field is replaced with a new instance every time that dialog is shown.
     */
    DialogFragment helpDialog;
    DialogFragment gdprDialog;
    DialogFragment fontDialog;

    /**
     * Advances the consent sequence kept in TvListUtils.gdprMode: mode 1 moves to 2, and mode 2
     * moves to 3. Each step reopens the dialog so the next question is asked. Mode 10 is the
     * read-only text view, so its choices are not recorded.
     */
    public void handleGdprChoice(Integer gdprChoice) {
        try {
            // The choice is recorded under the mode it answered, so this must run before gdprMode
            // is advanced below.
            if (TvListUtils.gdprMode != 10) {
                // Saved under key "eea_res" plus the mode, so answers to different questions keep
                // separate histories.
                saveHistory(storage, TvListUtils.gdprMode, gdprChoice);
            }
            // In mode 1 only choice 1 moves on; any other choice records history but leaves
            // gdprMode at 1 and shows no further dialog.
            if (TvListUtils.gdprMode == 1) {
                if (gdprChoice == 1) {
                    TvListUtils.personalizedAds = 0;
                    TvListUtils.gdprHost = 1;
                    TvListUtils.gdprMode = 2;
                    // Showing a fragment on a finishing activity is skipped, so the sequence stops
                    // quietly if the screen is closing.
                    if (!this.isFinishing()) {
                        gdprDialog = new GdprDialog();
                        // Not cancelable, so the dialog can only be left through one of its
                        // choices.
                        gdprDialog.setCancelable(false);
                        gdprDialog.show(getFragmentManager(), "dlg_gdpr");
                    }
                }
            } else if (TvListUtils.gdprMode == 2) {
                if (gdprChoice == 1) {
                    TvListUtils.personalizedAds = 1;
                }
                // A choice other than 1 or 2 leaves personalizedAds unchanged, but the sequence still
                // moves on to mode 3.
                if (gdprChoice == 2) {
                    TvListUtils.personalizedAds = 0;
                }
                // gdprHost 1 is set before each show, here and in the click listeners below.
                TvListUtils.gdprHost = 1;
                TvListUtils.gdprMode = 3;
                if (!this.isFinishing()) {
                    gdprDialog = new GdprDialog();
                    gdprDialog.setCancelable(false);
                    gdprDialog.show(getFragmentManager(), "dlg_gdpr");
                }
            }
        } catch (Exception e) {
            // Any failure in recording or showing the next step is written to the "log" setting
            // with the exception text.
            storage.saveSetting("log", "pref_gdpr_his_add.0." + e.toString());
        }
    }

    /**
     * A fontChoice of 0 does nothing. A positive value selects that font number, and -1 resets to
     * the default font. Other negative values save nothing but still refresh the title and
     * typeface from the current fontIndex.
     */
    public void applyFont(Integer fontChoice) {
        try {
            if (fontChoice != 0) {
                // While TvListUtils.isVisible is false, nothing is saved and help topic 15 is
                // shown instead.
                if (!TvListUtils.isVisible) {
                    TvListUtils.helpTopic = 15;

                    if (!this.isFinishing()) {
                        helpDialog = new HelpDialog();
                        helpDialog.show(getFragmentManager(), "dlg_help");
                    }

                } else {
                    if (fontChoice > 0) {
                        // The number is stored as text, so font 4 is saved as "4".
                        storage.saveSetting("sett_font", fontChoice + "");
                        TvListUtils.fontIndex = fontChoice;
                        // listChanged tells the listing to redraw with the new font.
                        TvListUtils.listChanged = Boolean.TRUE;
                    }
                    if (fontChoice == -1) {
                        storage.saveSetting("sett_font", "0");
                        TvListUtils.fontIndex = 0;
                        TvListUtils.listChanged = Boolean.TRUE;
                    }
                    // The title is built from fontIndex, not fontChoice, so it matches what is
                    // actually stored. For example, 3 gives "<font>: <font_vib> №3", and 0 gives
                    // the "not chosen" text.
                    String fontTitle = getResources().getString(R.string.font) + ": " + getResources().getString(R.string.font_vib_no);
                    if (TvListUtils.fontIndex > 0) {
                        fontTitle = getResources().getString(R.string.font) + ": " + getResources().getString(R.string.font_vib) + " №" + TvListUtils.fontIndex;
                    }
                    fontPref.setTitle(fontTitle);
                    // Indexes 1 to 8 each load one bundled font file from the app's assets into
                    // the shared TvListUtils.typeface.
                    if (TvListUtils.fontIndex == 1) {
                        TvListUtils.typeface = Typeface.createFromAsset(this.getAssets(), "Comfortaa.ttf");
                    }
                    if (TvListUtils.fontIndex == 2) {
                        TvListUtils.typeface = Typeface.createFromAsset(this.getAssets(), "Exo2.ttf");
                    }
                    if (TvListUtils.fontIndex == 3) {
                        TvListUtils.typeface = Typeface.createFromAsset(this.getAssets(), "Gabriela.ttf");
                    }
                    if (TvListUtils.fontIndex == 4) {
                        TvListUtils.typeface = Typeface.createFromAsset(this.getAssets(), "Neucha.ttf");
                    }
                    if (TvListUtils.fontIndex == 5) {
                        TvListUtils.typeface = Typeface.createFromAsset(this.getAssets(), "PlayfairDisplay.ttf");
                    }
                    if (TvListUtils.fontIndex == 6) {
                        TvListUtils.typeface = Typeface.createFromAsset(this.getAssets(), "RuslanDisplay.ttf");
                    }
                    if (TvListUtils.fontIndex == 7) {
                        TvListUtils.typeface = Typeface.createFromAsset(this.getAssets(), "RussoOne.ttf");
                    }
                    if (TvListUtils.fontIndex == 8) {
                        TvListUtils.typeface = Typeface.createFromAsset(this.getAssets(), "YanoneKaffeesatz.ttf");
                    }
                }
            }
        } catch (Exception e) {
            // Errors such as a missing asset file are logged under "log" with this tag.
            storage.saveSetting("log", "font_menu_ex.0." + e.toString());
        }
    }

    /**
     * Appends "timestamp_choice" to the '%'-separated history under "eea_res<mode>_his" and stores
     * the latest choice under "eea_res<mode>". For example, mode 2 and choice 1 writes both
     * "eea_res2_his" and "eea_res2" = "1".
     */
    public static void saveHistory(ChannelDatabase storage, Integer mode, Integer gdprChoice) {
        try {
            Calendar calendar = Calendar.getInstance();
            // Day.month.year and hour:minute:second on a 24-hour clock, in the device's default
            // time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            String timestamp = dateFormat.format(calendar.getTimeInMillis());
            String settingKey = "eea_res" + mode + "_his";

            // An empty setting splits into one empty element, so the length is 1 and the else
            // branch below handles it.
            String[] historyParts = storage.getSetting(settingKey).split("%");
            String historyStr = "";

            // With exactly 15 entries, the result keeps 15: entries 1 to 14 plus the new one. Only
            // the first entry is ever dropped per call.
            if (historyParts.length >= 15) {
                // History is full: drop the oldest entry before appending the new one
                for (int i = 0; i < historyParts.length; i++) {
                    if (i > 0) {
                        if (i == 1) {
                            historyStr = historyParts[i];
                        } else {
                            historyStr = historyStr + "%" + historyParts[i];
                        }
                    }
                }
                historyStr = historyStr + "%" + timestamp + "_" + gdprChoice;
            } else {
                // Rejoins the existing entries unchanged, so the new entry is simply appended
                // after them.
                for (int j = 0; j < historyParts.length; j++) {
                    if (j == 0) {
                        historyStr = historyParts[j];
                    } else {
                        historyStr = historyStr + "%" + historyParts[j];
                    }
                }

                // Empty history: the new entry becomes the whole string, with no leading '%'.
                if (historyStr.equals("")) {
                    historyStr = timestamp + "_" + gdprChoice;
                } else {
                    historyStr = historyStr + "%" + timestamp + "_" + gdprChoice;
                }
            }
            // History is written first and the single latest-choice key second, and both use the
            // same mode number.
            storage.saveSetting(settingKey, historyStr);
            storage.saveSetting("eea_res" + mode, gdprChoice + "");
        } catch (Exception e) {
            storage.saveSetting("log", "pref_gdpr_his_add.0." + e.toString());
        }
    }

    /**
     * Shows the font picker unless the activity is finishing.
     */
    public void showFontDialog() {
        if (!this.isFinishing()) {
            fontDialog = new FontPickerDialog();
            fontDialog.show(getFragmentManager(), "dlg_font");
        }
    }

    /**
     * Opens the city screen. The city title here is refreshed in onResume when this screen returns
     * to the front.
     */
    public void openCityScreen() {
        Intent intent = new Intent(this, city.class);
        startActivity(intent);
    }

    /**
     * Opens the sett_sl screen.
     */
    public void openSslScreen() {
        Intent intent = new Intent(this, sett_sl.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storage = new ChannelDatabase(this);
        // The database must be open before any listener below can save settings.
        storage.openDatabase();

        // Preferences must be inflated before findPreference. A key whose XML element has another
        // type makes the cast below throw.
        addPreferencesFromResource(R.xml.settings);
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        cityPref = (android.preference.Preference) this.findPreference("gorod");
        fontPref = (android.preference.Preference) this.findPreference("sfont");
        sslPref = (android.preference.Preference) this.findPreference("ssl");
        allAppPref = (android.preference.Preference) this.findPreference("allapp");
        psumDoList = (android.preference.ListPreference) this.findPreference("psum_do");
        psumPosleList = (android.preference.ListPreference) this.findPreference("psum_posle");
        textSizeList = (android.preference.ListPreference) this.findPreference("tsize");
        allTextSizeList = (android.preference.ListPreference) this.findPreference("tsize_allp");
        allDaylightBox = (CheckBoxPreference) this.findPreference("alldaylight");
        sendStatBox = (CheckBoxPreference) this.findPreference("send_stat");
        autoLoadBox = (CheckBoxPreference) this.findPreference("avto_load");
        miniLoadBox = (CheckBoxPreference) this.findPreference("mini_load");
        newDayTimeList = (android.preference.ListPreference) this.findPreference("new_day_time");
        vostokList = (android.preference.ListPreference) this.findPreference("vostok");
        miniBoldBox = (CheckBoxPreference) this.findPreference("tbold_minip");
        allBoldBox = (CheckBoxPreference) this.findPreference("tbold_allp");
        scrollBox = (CheckBoxPreference) this.findPreference("scroll_yn");

        // An empty cityName shows the gorod_no string, for example "<gorod> (<gorod_no>)".
        String city = TvListUtils.cityName;

        if (city.equals("")) {
            city = getResources().getString(R.string.gorod_no);
        }
        String cityTitle = getResources().getString(R.string.gorod) + " (" + city + ")";
        cityPref.setTitle(cityTitle);

        // Built the same way as in applyFont: index 0 shows the font_vib_no text, and index 3
        // shows "№3".
        String fontTitle = getResources().getString(R.string.font) + ": " + getResources().getString(R.string.font_vib_no);
        if (TvListUtils.fontIndex > 0) {
            fontTitle = getResources().getString(R.string.font) + ": " + getResources().getString(R.string.font_vib) + " №" + TvListUtils.fontIndex;
        }
        fontPref.setTitle(fontTitle);
        gdprActionPref = (android.preference.Preference) this.findPreference("gdpr_action");
        gdprHistoryPref = (android.preference.Preference) this.findPreference("gdpr_history");
        gdprContTextPref = (android.preference.Preference) this.findPreference("gdpr_cont_text");

        // Maps the chosen value to its position in R.array.vostok_arr. For example, the third
        // entry gives eastVersionsIndex 2, saved as "2" under "vostok".
        vostokList.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(android.preference.Preference pref, Object state) {

                String[] vostokListVal = getResources().getStringArray(R.array.vostok_arr);
                Integer select = 0;
                // If more than one entry matches, the last match wins. If none matches, select
                // stays 0 and the first entry is written back.
                for (int i = 0; i < vostokListVal.length; i++) {
                    if (vostokListVal[i].equals(state)) {
                        select = i;
                    }
                }
                TvListUtils.eastVersionsIndex = select;
                TvListUtils.listChanged = Boolean.TRUE;
                storage.saveSetting("vostok", TvListUtils.eastVersionsIndex + "");
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("vostok", vostokListVal[select]);
                editor.commit();
                // Returning true lets the ListPreference accept and persist the new value as well.
                return true;
            }
        });

        // The position in R.array.psum_do_kolvo becomes programsBefore and is saved under "koldo".
        // The second entry, for example, gives 1.
        psumDoList.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(android.preference.Preference pref, Object state) {

                String[] psum_do_kolvoList = getResources().getStringArray(R.array.psum_do_kolvo);
                Integer select = 0;
                for (int i = 0; i < psum_do_kolvoList.length; i++) {
                    if (psum_do_kolvoList[i].equals(state)) {
                        select = i;
                    }
                }
                TvListUtils.programsBefore = select;
                storage.saveSetting("koldo", TvListUtils.programsBefore + "");
                TvListUtils.listChanged = Boolean.TRUE;
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("psum_do", psum_do_kolvoList[select]);
                editor.commit();
                return true;
            }
        });

        psumPosleList.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(android.preference.Preference pref, Object state) {

                // The list position is stored as a number under "kolposle".
                String[] psum_posle_kolvoList = getResources().getStringArray(R.array.psum_posle_kolvo);
                // This list uses 1-based positions: the third entry gives programsAfter 3. An
                // unmatched value gives 1, which is why the array is read back with select - 1.
                Integer select = 1;
                for (int i = 0; i < psum_posle_kolvoList.length; i++) {
                    if (psum_posle_kolvoList[i].equals(state)) {
                        select = i + 1;
                    }
                }
                TvListUtils.programsAfter = select;
                storage.saveSetting("kolposle", TvListUtils.programsAfter + "");
                SharedPreferences.Editor editor = sharedPrefs.edit();
                // select is 1-based here, so the array read subtracts one. A value of 1 reads
                // entry 0.
                editor.putString("psum_posle", psum_posle_kolvoList[select - 1]);
                editor.commit();
                TvListUtils.listChanged = Boolean.TRUE;
                return true;
            }
        });

        // The position in R.array.tsize_list is saved under "tsize", and miniTextSize is then
        // derived from it.
        textSizeList.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(android.preference.Preference pref, Object state) {

                String[] tsize_listVal = getResources().getStringArray(R.array.tsize_list);
                Integer select = 0;
                for (int i = 0; i < tsize_listVal.length; i++) {
                    if (tsize_listVal[i].equals(state)) {
                        select = i;
                    }
                }
                // Positions in R.array.tsize_list map to miniTextSize = 12 + 2 × index. For example,
                // index 0 gives 12, 4 gives 20, and 9 gives 30. An index above 9 leaves miniTextSize
                // unchanged.
                TvListUtils.miniTextSizeIndex = select;
                storage.saveSetting("tsize", TvListUtils.miniTextSizeIndex + "");
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("tsize", tsize_listVal[select]);
                editor.commit();

                // Each branch is checked in turn, and at most one can match the index.
                if (TvListUtils.miniTextSizeIndex == 0) {
                    TvListUtils.miniTextSize = 12;
                }
                if (TvListUtils.miniTextSizeIndex == 1) {
                    TvListUtils.miniTextSize = 14;
                }
                if (TvListUtils.miniTextSizeIndex == 2) {
                    TvListUtils.miniTextSize = 16;
                }
                if (TvListUtils.miniTextSizeIndex == 3) {
                    TvListUtils.miniTextSize = 18;
                }
                if (TvListUtils.miniTextSizeIndex == 4) {
                    TvListUtils.miniTextSize = 20;
                }
                if (TvListUtils.miniTextSizeIndex == 5) {
                    TvListUtils.miniTextSize = 22;
                }
                if (TvListUtils.miniTextSizeIndex == 6) {
                    TvListUtils.miniTextSize = 24;
                }
                if (TvListUtils.miniTextSizeIndex == 7) {
                    TvListUtils.miniTextSize = 26;
                }
                if (TvListUtils.miniTextSizeIndex == 8) {
                    TvListUtils.miniTextSize = 28;
                }
                if (TvListUtils.miniTextSizeIndex == 9) {
                    TvListUtils.miniTextSize = 30;
                }
                TvListUtils.listChanged = Boolean.TRUE;
                return true;
            }
        });

        // Unlike the other lists, this one stores the chosen string itself, not its index, under
        // "sdt". It does not set listChanged.
        newDayTimeList.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(android.preference.Preference pref, Object state) {

                String[] sdt_listVal = getResources().getStringArray(R.array.new_day_time_arr);
                Integer select = 0;
                for (int i = 0; i < sdt_listVal.length; i++) {
                    if (sdt_listVal[i].equals(state)) {
                        select = i;
                    }
                }

                // An unmatched value falls back to the first array entry.
                TvListUtils.defaultTime = sdt_listVal[select];
                storage.saveSetting("sdt", TvListUtils.defaultTime + "");
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("new_day_time", sdt_listVal[select]);
                editor.commit();
                return true;
            }
        });

        // Uses the same R.array.tsize_list as the small-list size above, but stores its index
        // separately under "tsize_allp".
        allTextSizeList.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(android.preference.Preference pref, Object state) {

                String[] tsize_listVal = getResources().getStringArray(R.array.tsize_list);
                Integer select = 0;
                for (int i = 0; i < tsize_listVal.length; i++) {
                    if (tsize_listVal[i].equals(state)) {
                        select = i;
                    }
                }
                TvListUtils.allTextSizeIndex = select;
                storage.saveSetting("tsize_allp", TvListUtils.allTextSizeIndex + "");
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("tsize_allp", tsize_listVal[select]);
                editor.commit();
                // listChanged is set before allTextSize is updated. Both happen in this same call,
                // before the listener returns.
                TvListUtils.listChanged = Boolean.TRUE;

                // This uses the same mapping as miniTextSize: allTextSize = 12 + 2 × index for indexes 0
                // to 9, so index 3 gives 18. Larger indexes leave allTextSize unchanged.
                if (TvListUtils.allTextSizeIndex == 0) {
                    TvListUtils.allTextSize = 12;
                }
                if (TvListUtils.allTextSizeIndex == 1) {
                    TvListUtils.allTextSize = 14;
                }
                if (TvListUtils.allTextSizeIndex == 2) {
                    TvListUtils.allTextSize = 16;
                }
                if (TvListUtils.allTextSizeIndex == 3) {
                    TvListUtils.allTextSize = 18;
                }
                if (TvListUtils.allTextSizeIndex == 4) {
                    TvListUtils.allTextSize = 20;
                }
                if (TvListUtils.allTextSizeIndex == 5) {
                    TvListUtils.allTextSize = 22;
                }
                if (TvListUtils.allTextSizeIndex == 6) {
                    TvListUtils.allTextSize = 24;
                }
                if (TvListUtils.allTextSizeIndex == 7) {
                    TvListUtils.allTextSize = 26;
                }
                if (TvListUtils.allTextSizeIndex == 8) {
                    TvListUtils.allTextSize = 28;
                }
                if (TvListUtils.allTextSizeIndex == 9) {
                    TvListUtils.allTextSize = 30;
                }
                return true;
            }
        });

        // Each checkbox listener reads the box's stored value from sharedPrefs and mirrors it as
        // "1" or "0" into the database.
        miniLoadBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                TvListUtils.listChanged = Boolean.TRUE;
                // Defaults to true if the key has never been stored.
                TvListUtils.miniLoad = sharedPrefs.getBoolean("mini_load", true);
                if (TvListUtils.miniLoad) {
                    storage.saveSetting("mini_load", "1");
                } else {
                    storage.saveSetting("mini_load", "0");
                }
                return true;
            }
        });

        // Preference key "avto_load" is mirrored to database key "aload". This one does not set
        // listChanged.
        autoLoadBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                TvListUtils.autoLoad = sharedPrefs.getBoolean("avto_load", true);
                if (TvListUtils.autoLoad) {
                    storage.saveSetting("aload", "1");
                } else {
                    storage.saveSetting("aload", "0");
                }
                return true;
            }
        });

        allDaylightBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // This box defaults to false when unset, unlike most of the others, which default
                // to true.
                TvListUtils.allDaylight = sharedPrefs.getBoolean("alldaylight", false);
                if (TvListUtils.allDaylight) {
                    storage.saveSetting("alldl", "1");
                } else {
                    storage.saveSetting("alldl", "0");
                }
                TvListUtils.listChanged = Boolean.TRUE;
                return true;
            }
        });

        sendStatBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Saved under "sstat". The listing is not marked as changed.
                TvListUtils.sendStats = sharedPrefs.getBoolean("send_stat", true);
                if (TvListUtils.sendStats) {
                    storage.saveSetting("sstat", "1");
                } else {
                    storage.saveSetting("sstat", "0");
                }
                return true;
            }
        });

        scrollBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Mirrored under the same key name, "scroll_yn", in the database.
                TvListUtils.scrollToCurrent = sharedPrefs.getBoolean("scroll_yn", true);
                if (TvListUtils.scrollToCurrent) {
                    storage.saveSetting("scroll_yn", "1");
                } else {
                    storage.saveSetting("scroll_yn", "0");
                }
                TvListUtils.listChanged = Boolean.TRUE;
                return true;
            }
        });

        cityPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                openCityScreen();
                // Returning false leaves the click to the preference's default handling after the
                // screen is opened.
                return false;
            }
        });

        fontPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                showFontDialog();
                return false;
            }
        });

        miniBoldBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Preference key "tbold_minip" is mirrored to database key "mini_bold".
                TvListUtils.miniBold = sharedPrefs.getBoolean("tbold_minip", true);
                if (TvListUtils.miniBold) {
                    storage.saveSetting("mini_bold", "1");
                } else {
                    storage.saveSetting("mini_bold", "0");
                }
                TvListUtils.listChanged = Boolean.TRUE;
                return true;
            }
        });

        allBoldBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Preference key "tbold_allp" is mirrored to database key "allp_bold".
                TvListUtils.allProgramsBold = sharedPrefs.getBoolean("tbold_allp", true);
                if (TvListUtils.allProgramsBold) {
                    storage.saveSetting("allp_bold", "1");
                } else {
                    storage.saveSetting("allp_bold", "0");
                }
                TvListUtils.listChanged = Boolean.TRUE;
                return true;
            }
        });

        sslPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                openSslScreen();
                return false;
            }
        });

        allAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens a store listing page with ACTION_VIEW, which is handled by whatever app
                // claims the link.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper&hl=ru"));
                startActivity(myIntent);
                return false;
            }
        });

        gdprActionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // Restarts the consent sequence at mode 1. handleGdprChoice then steps it
                    // through modes 2 and 3.
                    TvListUtils.gdprHost = 1;
                    TvListUtils.gdprMode = 1;
                    PreferenceActivity context = prefs.this;
                    if (context != null) {
                        if (!context.isFinishing()) {
                            gdprDialog = new GdprDialog();
                            gdprDialog.setCancelable(false);
                            gdprDialog.show(getFragmentManager(), "dlg_gdpr");
                        }
                    }

                } catch (Exception e) {
                    // Failures while showing the dialog are logged, and the click still returns
                    // normally.
                    storage.saveSetting("log", "pref_gdpr_action.0." + e.toString());
                }
                return false;
            }

        });

        gdprHistoryPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    PreferenceActivity context = prefs.this;
                    if (context != null) {
                        if (!context.isFinishing()) {
                            // Help topic 14 is set before the HelpDialog is created, so the dialog
                            // can read it.
                            TvListUtils.helpTopic = 14;
                            helpDialog = new HelpDialog();
                            helpDialog.show(getFragmentManager(), "dlg_help");
                        }
                    }
                } catch (Exception e) {
                    storage.saveSetting("log", "pref_gdpr_history.0." + e.toString());
                }
                return false;
            }
        });

        gdprContTextPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    PreferenceActivity context = prefs.this;
                    if (context != null) {
                        if (!context.isFinishing()) {
                            TvListUtils.gdprHost = 1;
                            // Mode 10 opens the text-only view. handleGdprChoice records no
                            // history for it, and this dialog stays cancelable.
                            TvListUtils.gdprMode = 10;
                            gdprDialog = new GdprDialog();
                            gdprDialog.show(getFragmentManager(), "dlg_gdpr");
                        }
                    }
                } catch (Exception e) {
                    storage.saveSetting("log", "pref_gdpr_cont_text.0." + e.toString());
                }
                return false;
            }

        });
    }

    /**
     * Legacy managed-dialog callback. Only id 16 is built, and any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case 16:
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                // Inflated with no parent. The AlertDialog supplies the window, and dialogLayout
                // keeps a reference to the view.
                dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_inf_nocanal, null);
                adb.setView(dialogLayout);
                return adb.create();

            default:
                return null;
        }
    }

    /**
     * Runs each time dialog 16 is shown, so its text and button listener are set again on every
     * display.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) { {

        switch (id) {
            case 16:
                TextView infoText1 = (TextView)dialog.getWindow().findViewById(R.id.dialog_inf_text);
                // Three string resources joined with blank lines between them and a blank line at
                // the end.
                String info1 = getResources().getString(R.string.ltype_how_start) + "\n\n"
                        + getResources().getString(R.string.ltype_how_inf1) + "\n\n"
                        + getResources().getString(R.string.ltype_how_inf2) + "\n\n";
                infoText1.setText(info1);
                Button ok = (Button)dialog.getWindow().findViewById(R.id.btn_yasno);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // dismissDialog hides the managed dialog but keeps it, so a later show
                        // reuses it and calls onPrepareDialog again.
                        dismissDialog(16);
                    }
                });
                break;
            default:
        }
    }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Rebuilds the city title the same way onCreate does, so a city chosen on another
            // screen shows on return.
            String city = TvListUtils.cityName;

            if (city.equals("")) {
                city = getResources().getString(R.string.gorod_no);
            }

            String cityTitle = getResources().getString(R.string.gorod) + " (" + city + ")";
            cityPref.setTitle(cityTitle);

        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed here after super.onDestroy. No listener may write settings after this point.
        storage.close();
    }
}
