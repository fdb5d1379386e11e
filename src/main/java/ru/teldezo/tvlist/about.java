package ru.teldezo.tvlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class about extends Activity {

    TextView versionText, yearText, infoText;
    DialogFragment sortListDialog, helpDialog;
    ChannelDatabase prefs;

    /**
     * helpTopic is not used; sortListMode is set to 4 before SortListDialog is created.
     */
    public void showSortDialog(Integer helpTopic) {
        TvListUtils.sortListMode = 4;
        sortListDialog = new SortListDialog();
        sortListDialog.show(getFragmentManager(), "dlg_sort_list");
    }

    /**
     * Values 0 to 3 pick help sections via helpTopic 5 to 8 and 4 opens the video page; any other
     * value opens HelpDialog with helpTopic left as it was.
     */
    public void onHelpItemSelected(Integer hi) {
        if (hi == 4) { // Видео на ютубе
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UCexamplechannel"));
            // resolveActivity returns null when no app can handle the intent. The check then skips
            // startActivity, which would otherwise throw ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) != null) startActivity(intent);
        } else {
            if (hi==0) TvListUtils.helpTopic = 5;
            if (hi==1) TvListUtils.helpTopic = 6;
            if (hi==2) TvListUtils.helpTopic = 7;
            if (hi==3) TvListUtils.helpTopic = 8;

            helpDialog = new HelpDialog();
            helpDialog.show(getFragmentManager(), "dlg_help");
        }
    }


    public void but_fb_onclick(View view) {
        startActivity(new Intent(about.this, feedback.class));
    }

    /**
     * Does the same as showSortDialog, for the button wired in the layout.
     */
    public void but_help_onclick(View view) {
        TvListUtils.sortListMode = 4;
        sortListDialog = new SortListDialog();
        sortListDialog.show(getFragmentManager(), "dlg_sort_list");
    }

    public void but_lic_onclick(View view) {
        // HelpDialog reads helpTopic when it is created, so the value is set before the dialog is
        // built.
        TvListUtils.helpTopic = 9; // лицензия
        helpDialog = new HelpDialog();
        helpDialog.show(getFragmentManager(), "dlg_help");

    }

    public void but_nazad_onclick(View view) {
        finish();
    }

    public void but_policy_onclick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/pp/privacy_policy.php?aim=1"));
        if (intent.resolveActivity(getPackageManager()) != null) startActivity(intent);
    }

    public void but_site_onclick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TvListUtils.inboxUrl));
        if (intent.resolveActivity(getPackageManager()) != null) startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_act);

        Calendar c = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String cy = sdf.format(c.getTimeInMillis());

        versionText = (TextView) findViewById(R.id.pver);
        infoText = (TextView) findViewById(R.id.tv_inf);
        yearText = (TextView) findViewById(R.id.tv_year);
        // The layout's year text is kept as the start of the range. When it differs from the
        // current year, " - " and the current year are appended. The text is freshly inflated on
        // each onCreate, so the suffix is added only once.
        if (!yearText.getText().toString().equals(cy)) {
            yearText.setText(yearText.getText().toString() + " - " + cy);
        }

        String verstr = getResources().getString(R.string.vers);

        // For example versionMajor 3, versionMinor 12 and serverVariant 1 give "<vers> 3.12 (s1)".
        verstr = verstr+" "+TvListUtils.versionMajor+"."+TvListUtils.versionMinor+" (s"+TvListUtils.serverVariant+")";

        versionText.setText(verstr);
        // Получить дату последнего обновления
        try {
            prefs = new ChannelDatabase(about.this);
            prefs.openDatabase();

            // pmini_ver is expected to hold three colon-separated parts. pars[0] is compared with
            // the first two characters of today's formatted date, and pars[1] and pars[2] are
            // shown joined by a colon. pmini_lastz holds a time in milliseconds.
            String lasty = prefs.getSetting("pmini_ver");
            String lastz = prefs.getSetting("pmini_lastz");
            String lasty_msg = "";
            String[] pars = lasty.split(":");
            if (pars.length==3) {
                Integer crd = Integer.valueOf(TvListUtils.formatDate(TvListUtils.todayMillis()).substring(0,2));
                Integer crf = Integer.valueOf(pars[0]);
                // The line is shown only when the stored number equals today's or is one more. For
                // example, pars "14:09:30" with today's prefix 14 and a non-empty lastz gives
                // "<last_y>: 09:30 (dd.MM HH:mm)".
                if ( (crf==crd) || ((crd+1)==crf) ) {
                    if (!lastz.equals("")) {
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdft = new SimpleDateFormat("dd.MM HH:mm");
                        lastz = sdft.format(Long.parseLong(lastz));
                        lasty_msg = getResources().getString(R.string.last_y) + ": " + pars[1] + ":" + pars[2] + " (" + lastz + ")";
                    }
                }
            }
            // When the date check fails or lastz is empty, the empty lasty_msg clears the info
            // text.
            infoText.setText(lasty_msg);
        } catch (Exception ex) { }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate.
        prefs.close();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }




}
