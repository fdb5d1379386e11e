/*
 * Carries values between screens and dialogs through static fields. A caller writes a mode or
 * choice, then opens the screen or dialog that reads it. General fills the settings group in
 * onCreate and rewrites parts of it from its handlers. The helpers format and parse dates in
 * Locale.ROOT, so digits and separators do not depend on the device language, and shift program
 * times round the clock.
 */
package ru.teldezo.tvlist;

import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's shared state: static fields the screens and dialogs read and write, and small date and
 * text helpers. Dates are "dd.MM.yyyy", times "HH:MM".
 */
public class TvListUtils {
    /** Server address; the tvlist.server property points the app at the server stand-in. */
    public static String baseUrl = System.getProperty("tvlist.server", "http://vendor.example/");
    /**
     * AboutTest expects the about screen's site link to open exactly this address.
     */
    public static String inboxUrl = "http://vendor.example/";
    /**
     * Milliseconds. General uses it as both the connect and the read timeout.
     */
    public static int readTimeout = 15000;
    /** App version versionMajor.versionMinor (1.0). */
    public static int versionMajor = 1, versionMinor = 0;
    /** Server variant: 2 means the list service is not on this server. */
    public static int serverVariant = 1;
    /**
     * 24 × 60 × 60 × 1000, one day in milliseconds.
     */
    public static Long dayShiftMillis = 86400000L;
    /** Premium: nothing sets it, no purchase exists here. */
    public static boolean isVisible = false;
    /** City and region, written by city. */
    public static String cityName = "", regionName = "";
    /** Slot 1..5 of the open stores mainN.db / iconN.db. */
    public static int storeSlot = 1;
    /** Cap of enabled channels. */
    public static int maxActiveChannels = 50;
    public static List<String> favoriteChannels = new ArrayList<>();

    // Dialog modes and choices handed between screens and dialogs
    public static int daNetMode, helpTopic, addTextMode, changeListChoice, listSlot, channelListHost,
            sortListMode, wallpaperChoice, tapSortMode, sendCanalFeedback, gdprHost, gdprMode, personalizedAds,
            promoApp = 1, promoSubtitle, pendingCalendarRequest, searchLimitIndex, searchChannelScope, searchDayScope;
    /**
     * canalCid is written by a list tap just before canal_info starts.
     */
    public static String canalCid = "", currentTitle = "", existingCanalCid = "", canalFeedbackReply = "",
            feedbackMessage = "", programDates = "";
    /** Chosen day, dd.MM.yyyy. */
    public static String chosenDay;
    public static String[] programDays;

    // Settings
    public static int fontIndex, eastVersionsIndex, programsBefore, programsAfter, miniTextSizeIndex,
            allTextSizeIndex, miniTextSize, allTextSize, backgroundStyle, nonPersonalizedAds;
    /**
     * listChanged asks General to rebuild its list on the next resume; General clears it once it
     * does.
     */
    public static boolean listChanged, allProgramsBold, miniBold, autoLoad, miniLoad, allDaylight,
            sendStats, scrollToCurrent;
    public static String defaultTime = "";
    public static Typeface typeface;

    /** Null when the text is not a dd.MM.yyyy date. */
    public static Date parseDate(String date) {
        try {
            return new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(millis);
    }

    /**
     * The wall clock. Every "now" in the shown code comes from here: today, the current program
     * and the download stamps.
     */
    public static long todayMillis() {
        return System.currentTimeMillis();
    }

    /** Moves "HH:MM" back (znak 1) or forward (znak 2) by minutes, wrapping round midnight. */
    public static String shiftTime(String time, int znak, int minutes) {
        String[] hm = time.split(":");
        // Works in minutes from midnight: "23:50" with znak 2 and 20 minutes gives 1430 + 20 =
        // 1450.
        int t = Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim()) + (znak == 1 ? -minutes : minutes);
        // Java's % keeps the sign, so the second modulo brings negatives into 0..1439. 1450
        // becomes 10, which prints "00:10". "00:10" with znak 1 and 30 minutes gives -20, which
        // becomes 1420, printed "23:40".
        t = ((t % 1440) + 1440) % 1440;
        return String.format(Locale.ROOT, "%02d:%02d", t / 60, t % 60);
    }

    public static Spanned fromHtml(String html) {
        // Legacy mode treats block-level tags the way older Html.fromHtml did.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
