/*
 * Shows one channel's TV schedule in a list, built in the background from the program database
 * picked by TvListUtils.storeSlot, with the channel's time shift applied to each listed time. The
 * shift is edited through the stime_can field and its buttons, and each change runs the same
 * steps: sstime stores the shift and saves the whole channel list, op_canl starts a new
 * ProgramLoadTask, and stime_s redisplays the stored value. The uptxt flag is cleared around these
 * steps so the field's text watcher does not save again on programmatic setText calls. A long
 * click on a program row rebuilds its unshifted start time and either opens a calendar editor
 * through op_cal or, when calendar write permission is missing, shows help and marks a pending
 * permission request. onCreate also loads the channel icon, number, day or night colours and, when
 * TvListUtils.isVisible is false, an ad banner.
 */
package ru.teldezo.tvlist;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class canal_info extends Activity {

  // ------------------------------------------------------------------
  // Shared state (accessed by inner classes)
  // ------------------------------------------------------------------
  /** Дата каждой строки списка телепрограммы; "-" для строк-заголовков. */
  List<String> dataKeys;

  /** Диалог подсказок пользователю. */
  DialogFragment helpDialog;

  /** Список отображаемых строк телепрограммы. */
  ArrayList<String> rowTexts;

  InputMethodManager imm;

  /**
   * Holds settings, channel names, per-channel shifts and the "log" entries written by every catch
   * block here. It is opened first in onCreate, and onDestroy closes it only when no load task is
   * still running.
   */
  ChannelDatabase cacheStore;

  ListView programList;

  /**
   * One database pair per TvListUtils.storeSlot value 1 to 5, using files mainN.db and iconN.db.
   */
  IconDatabase db_icon;
  TvDatabase db_programs;
  IconDatabase db_icon1;
  TvDatabase db_programs1;
  IconDatabase db_icon2;
  TvDatabase db_programs2;
  IconDatabase db_icon3;
  TvDatabase db_programs3;
  IconDatabase db_icon4;
  TvDatabase db_programs4;

  // ----- Shared layout / view references -----
  /** Диалог ввода текста. */
  DialogFragment fn_dialog;

  /**
   * Shift editing panel, toggled by the two shift-panel buttons and hidden by but_onmsk_onclick.
   */
  LinearLayout ll_stime_can;
  LinearLayout ll_canel_info;

  /**
   * Holds the channel shift as signed minutes in text form, for example "-120". sstime parses it,
   * so text that is not a whole number is not stored.
   */
  EditText stime_can;
  EditText edMEssageName;

  TextView txt_one_canal_name;
  /**
   * Frame that receives the ad view, or is hidden when no banner is built.
   */
  FrameLayout billineBanner;

  /**
   * Hint for the global shift, shown only when the "stime_all" setting is neither empty nor "0".
   */
  TextView hi_desc1;

  /**
   * Shows the channel number with a trailing dot, and stays as the layout sets it when no number
   * is saved.
   */
  TextView canal_number;
  TextView stime_can_text_s;
  /**
   * Sign and whole hours of the stored shift, filled in by stime_s.
   */
  TextView stime_can_znak_s;
  TextView stime_can_num_s;

  /**
   * The most recently started load task. onDestroy checks its status before closing the stores it
   * reads.
   */
  ProgramLoadTask updateprogram_async;
  /**
   * Stays null unless onCreate builds the banner, so each lifecycle callback checks it before use.
   */
  private com.google.android.gms.ads.h adView;

  /**
   * Runs the keyboard runnable on the main thread after a window focus change.
   */
  private Handler handler = new Handler();

  /**
   * Position scrolled to by the message handler created in onCreate.
   */
  int list_sell = 0;
  /**
   * 1 for the light theme and 2 for the dark one, read from the "day_night" setting. It picks both
   * the row layout and the text id looked up inside it.
   */
  int t_cl = 1;
  /**
   * 1 only while the text watcher may save. It starts at 0 and onCreate leaves it there, and each
   * shift handler sets it to 0 before its setText calls and back to 1 when done.
   */
  int uptxt = 0;

  /**
   * Title and start time of the calendar event, set by the long-click handler and read by op_cal,
   * including the later call from onRequestPermissionsResult.
   */
  String last_txt = "";
  Calendar last_time = null;
  /**
   * The shift ProgramLoadTask applied to the listed times: znak 1 back, 2 forward, by timeShift
   * minutes. The long-click handler takes it off again.
   */
  Integer znak = 2, timeShift = 0;


  // ------------------------------------------------------------------
  // Async tasks
  // ------------------------------------------------------------------

  class ProgramLoadTask extends AsyncTask<Void, Void, Void> {

    /**
     * Reads the slot's date list as a colon-separated string, with "0" meaning no dates, then
     * queries each date's programs for TvListUtils.canalCid. It fills rowTexts and dataKeys in
     * step, so a list position indexes both: a header row gets the key "-" and each program row
     * gets its date.
     */
    @Override
    protected Void doInBackground(Void... voids) {
      try {
        // Fresh lists are assigned at the start, so rows from an earlier load are not carried into
        // this one.
        rowTexts = new ArrayList<>();
        // Reset first so that with no dates no earlier shift is left over for the long-click
        // handler.
        timeShift = 0;

        dataKeys = new ArrayList<>();
        String programDates = "";

        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EE.");

        if (TvListUtils.storeSlot == 1) {
          programDates = db_programs.getExtraInfo();
        }
        if (TvListUtils.storeSlot == 2) {
          programDates = db_programs1.getExtraInfo();
        }
        if (TvListUtils.storeSlot == 3) {
          programDates = db_programs2.getExtraInfo();
        }
        if (TvListUtils.storeSlot == 4) {
          programDates = db_programs3.getExtraInfo();
        }
        if (TvListUtils.storeSlot == 5) {
          programDates = db_programs4.getExtraInfo();
        }

        String[] parts = null;
        // With "0" the parts array stays null, both lists stay empty and the list shows nothing.
        if (!programDates.equals("0")) {
          parts = programDates.split(":");
        }

        if (parts != null) {
          // A channel shift of "0" falls back to the global "stime_all" value when that has at
          // least two characters, such as "+60".
          String fetch_timeshift = cacheStore.getChannelTimeShift(TvListUtils.canalCid);
          String fetch_all_timeshift = cacheStore.getSetting("stime_all");
          if (fetch_timeshift.equals("0") && 1 == 1 && fetch_all_timeshift.length() >= 2) {
            fetch_timeshift = fetch_all_timeshift;
          }

          // The first character gives the direction: "-" sets znak 1 (back) and anything else sets
          // 2 (forward). A plain "0" therefore gives znak 2 with timeShift 0.
          String prezn = fetch_timeshift.substring(0, 1);
          znak = 1;

          if (prezn.equals("-")) znak = 1;
          else znak = 2;

          // The digits after the sign are the minutes, so "-120" gives znak 1 and timeShift 120.
          // "+1" is the value sstime stores after but_onmsk_onclick writes "1", and it counts as
          // no shift.
          if (!fetch_timeshift.equals("0")) {
            timeShift = Integer.valueOf(fetch_timeshift.substring(1, fetch_timeshift.length()));

            if (fetch_timeshift.equals("+1")) timeShift = 0;
          }

          Cursor cursor = null;

          // One cursor per date, taken from the database that matches the slot opened in onCreate.
          for (int datei = 0; datei < parts.length; datei++) {
            if (TvListUtils.storeSlot == 1) {
              cursor = db_programs.getProgramsByCidAndDate(TvListUtils.canalCid, parts[datei]);
            }
            if (TvListUtils.storeSlot == 2) {
              cursor = db_programs1.getProgramsByCidAndDate(TvListUtils.canalCid, parts[datei]);
            }
            if (TvListUtils.storeSlot == 3) {
              cursor = db_programs2.getProgramsByCidAndDate(TvListUtils.canalCid, parts[datei]);
            }
            if (TvListUtils.storeSlot == 4) {
              cursor = db_programs3.getProgramsByCidAndDate(TvListUtils.canalCid, parts[datei]);
            }
            if (TvListUtils.storeSlot == 5) {
              cursor = db_programs4.getProgramsByCidAndDate(TvListUtils.canalCid, parts[datei]);
            }

            // A date with no programs adds neither a header nor rows.
            if (cursor.getCount() > 0) {
              cursor.moveToFirst();
              // Weekday abbreviation from the "EE." pattern in the default locale, used as the
              // prefix of every row of this date.
              String weekday = weekdayFormat.format(TvListUtils.parseDate(parts[datei]));

              // Header rows carry the key "-", which the long-click handler skips.
              rowTexts.add("----- " + getResources().getString(R.string.data) + ": " + parts[datei] + " -----");
              dataKeys.add("-");

              for (int i = 0; i < cursor.getCount(); i++) {
                // The long-click parser reads this exact layout by character offsets, so changing
                // the separators or the time width breaks that parsing.
                rowTexts.add(weekday + " " + TvListUtils.shiftTime(cursor.getString(cursor.getColumnIndex("ptim")), znak, timeShift) + " - " + cursor.getString(cursor.getColumnIndex("pname")));

                dataKeys.add(parts[datei]);
                cursor.moveToNext();
              }
            }
            cursor.close();
          }
        }

        TimeUnit.MILLISECONDS.sleep(1);
      } catch (InterruptedException e) {
        e.printStackTrace();
        cacheStore.saveSetting("log", "asupdp_back." + "0" + "." + e.toString());

      }
      return null;
    }

    /**
     * Runs on the main thread after the load and puts rowTexts into the list through an adapter
     * whose getView restyles each row with the shared text size, font and weight. Any exception is
     * written to the "log" setting instead of being thrown.
     */
    @Override
    protected void onPostExecute(Void param) {
      super.onPostExecute(param);

      try {
        // Views are not touched once the activity is finishing.
        if (canal_info.this == null || isFinishing()) {
          return;
        }

        int resId = R.layout.canlist_onecan;
        if (t_cl == 2) resId = R.layout.canlist_onecan_n;

        String[] textsArray = rowTexts.toArray(new String[rowTexts.size()]);

        ListView listview = (ListView) findViewById(R.id.prog_one_can_list);

        listview.setAdapter(new ArrayAdapter<String>(canal_info.this, resId, textsArray) {
          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // The TextView id must belong to the layout chosen above for the same t_cl value.
            int tvId = (t_cl == 2) ? R.id.ocl_n_tv : R.id.ocl_tv;
            TextView tv = (TextView) view.findViewById(tvId);

            tv.setTextSize(TvListUtils.allTextSize);
            Typeface t13 = null;

            // The custom typeface is used only when isVisible is set and fontIndex > 0. Text is bold
            // whenever allProgramsBold is set.
            if (TvListUtils.isVisible && TvListUtils.fontIndex > 0) t13 = TvListUtils.typeface;
            if (TvListUtils.allProgramsBold) tv.setTypeface(t13, Typeface.BOLD);
            else tv.setTypeface(t13, Typeface.NORMAL);

            return view;
          }
        });
      } catch (Exception ex) {
        cacheStore.saveSetting("log", "asupdp_post." + "0" + "." + ex.toString());
      }
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();

    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

    }

  }

  /**
   * Shows the soft keyboard, posted 100 ms after the window gains focus.
   */
  private Runnable runnable = new Runnable() {
    @Override
    public void run() {

      showSoftKeyboard();
    }
  };

  // Долгое нажатие на передачу: добавление события в календарь
  AdapterView.OnItemLongClickListener canal_long_click = new AdapterView.OnItemLongClickListener() {
    // Turns the pressed row back into an unshifted start time and a title, then opens the calendar
    // or asks for permission. It returns false on every path, so the press is not reported as
    // consumed.
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
      try {

        // Header rows have the key "-" and do nothing.
        if (!dataKeys.get(position).equals("-")) {
          TextView txt = (TextView) v;
          String txt_v = txt.getText().toString();
          String fetch_date = dataKeys.get(position);

          // Rows look like "<weekday>. HH:MM - name". The first space ends the weekday, the next
          // five characters are the time, and the name starts nine characters after that space
          // (space, time, " - "). The time is shown with the shift; the database holds it without.
          Integer spacePos = txt_v.indexOf(" ");
          // For "Mon. 21:30 - News" spacePos is 4, the time is characters 5 to 9, "21:30", and the
          // name starts at 13, "News".
          String time = txt_v.substring(spacePos + 1, spacePos + 6);

          // The title uses the shifted time as shown in the list.
          last_txt = getResources().getString(R.string.canal) + ": " + cacheStore.getChannelName(TvListUtils.canalCid) + ", " + getResources().getString(R.string.v) + ": " + time + " - " + txt_v.substring(spacePos + 9, txt_v.length());

          last_time = Calendar.getInstance();

          // The opposite direction with the same minutes takes the shift off: znak 1 (back) is
          // passed as 2 and znak 2 as 1.
          String fetch_time = TvListUtils.shiftTime(time, znak == 1 ? 2 : 1, timeShift);
          String name = txt_v.substring(spacePos + 9, txt_v.length());

          Integer dvoetoch_ = fetch_time.indexOf(":");
          Integer fetch_HOUR = Integer.valueOf(fetch_time.substring(0, dvoetoch_));
          Integer fetch_MINUTE = Integer.valueOf(fetch_time.substring(dvoetoch_ + 1, fetch_time.length()));
          // The date key has the form DD.MM.YYYY and is read by fixed positions. The month is
          // lowered by one because Calendar months start at 0.
          Integer fetch_DAY = Integer.valueOf(fetch_date.substring(0, 2));
          Integer fetch_MONTH = Integer.valueOf(fetch_date.substring(3, 5)) - 1;
          Integer fetch_YEAR = Integer.valueOf(fetch_date.substring(6, 10));

          last_time.set(Calendar.MILLISECOND, 0);
          last_time.set(Calendar.HOUR, fetch_HOUR);
          last_time.set(Calendar.MINUTE, fetch_MINUTE);
          last_time.set(Calendar.SECOND, 0);
          // The five-argument set fixes the date and the 24-hour time. Seconds and milliseconds
          // were zeroed just before, so the event starts on the minute.
          last_time.set(fetch_YEAR, fetch_MONTH, fetch_DAY, fetch_HOUR, fetch_MINUTE);

          // Programs starting before 06:00 may belong to the next calendar day. If a matching row
          // has por above 4, the event time moves forward once by TvListUtils.dayShiftMillis.
          if (fetch_HOUR > -1 && fetch_HOUR < 6) {
            // The lookup uses the unshifted time and the name cut from the row, so it matches the
            // stored program row.
            Cursor cursor = null;
            if (TvListUtils.storeSlot == 1) {
              cursor = db_programs.getProgramByCidDateTimeName(TvListUtils.canalCid, fetch_date, fetch_time, name);
            }
            if (TvListUtils.storeSlot == 2) {
              cursor = db_programs1.getProgramByCidDateTimeName(TvListUtils.canalCid, fetch_date, fetch_time, name);
            }
            if (TvListUtils.storeSlot == 3) {
              cursor = db_programs2.getProgramByCidDateTimeName(TvListUtils.canalCid, fetch_date, fetch_time, name);
            }
            if (TvListUtils.storeSlot == 4) {
              cursor = db_programs3.getProgramByCidDateTimeName(TvListUtils.canalCid, fetch_date, fetch_time, name);
            }
            if (TvListUtils.storeSlot == 5) {
              cursor = db_programs4.getProgramByCidDateTimeName(TvListUtils.canalCid, fetch_date, fetch_time, name);
            }
            if (cursor.getCount() > 0) {
              cursor.moveToFirst();

              for (int i = 0; i < cursor.getCount(); i++) {
                if (cursor.getInt(cursor.getColumnIndex("por")) > 4) {
                  last_time.setTimeInMillis(last_time.getTimeInMillis() + TvListUtils.dayShiftMillis.intValue());
                  break;
                }
                cursor.moveToNext();
              }
            }
            cursor.close();
          }
          // The shift moves the event as it moves the listed time, across midnight too.
          last_time.add(Calendar.MINUTE, znak == 1 ? -timeShift : timeShift);

          // scca returns false only when calendar write permission is missing. In that case the
          // pending flag is set for requestPendingCalendarPermission and the help dialog is shown,
          // instead of opening the calendar.
          Integer p = 0;
          if (!scca()) p = 1;

          if (p == 1) {
            TvListUtils.pendingCalendarRequest = 1;
            showHelp();
          } else op_cal();
        }
      } catch (Exception ex) {

        return false;

      }

      return false;
    }
  };

  // --- Банер Google --------------------------------------------------------

  private com.google.android.gms.ads.f getAdSize() {
    // The width passed on is in density-independent pixels: 1080 pixels at density 3.0 gives 360.
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;

    int adWidth = (int) (widthPixels / density);
    return com.google.android.gms.ads.f.a(this, adWidth);
  }

  private boolean has_cal_acc() {
    return has_permiss(android.Manifest.permission.WRITE_CALENDAR);
  }

  /**
   * True only when the permission is granted at the moment of the call.
   */
  private boolean has_permiss(String val) {
    return ContextCompat.checkSelfPermission(this, val) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Stores the raw number under "cannum" plus the channel id before the dot is added, so "5" is
   * saved as "5" and shown as "5.". An empty value hides the label. The list snapshot is then
   * rewritten, and the toast appears only when no exception returned early.
   */
  public void setCanalNumber(String val) {
    try {

      cacheStore.saveSetting("cannum" + TvListUtils.canalCid, val);

      if (!val.equals("")) val = val + ".";
      if (val.equals("")) canal_number.setVisibility(TextView.GONE);
      else {
        canal_number.setText(val);
        canal_number.setVisibility(TextView.VISIBLE);
      }

      TvListUtils.listChanged = true;
      saveCanalList();

    } catch (Exception ex) {

      cacheStore.saveSetting("log", "dlpu_ex." + "0" + "." + ex.toString());
      return;
    }

    try {
      if (!isFinishing()) Toast.makeText(this, getResources().getString(R.string.vipolneno), Toast.LENGTH_LONG).show();

    } catch (Throwable ex) {

    }
  }

  /**
   * Lowers the shift by one hour with a floor of -540 minutes, so "-500" becomes -560 and is
   * clamped to -540. The marker "1" from but_onmsk_onclick counts as 0 and gives -60. An empty
   * field only receives "0" and nothing is saved. The s value records the last step reached for
   * the log entry.
   */
  public void but_can_time_minus_onclick(View view) {
    String s = "0";
    try {

      uptxt = 0;

      String shiftText = stime_can.getText().toString().trim();
      if (shiftText.equals("")) stime_can.setText("0");
      else {
        if (shiftText.equals("1")) shiftText = "0";
        s = "2";

        Integer shiftMinutes = Integer.valueOf(shiftText);

        shiftMinutes = shiftMinutes - 60;

        if (shiftMinutes < -540) shiftMinutes = -540;
        stime_can.setText(String.valueOf(shiftMinutes));

        s = "3";

        sstime();
        s = "4";

        op_canl();

        TvListUtils.listChanged = true;

        stime_s(0);
        uptxt = 1;
      }

    } catch (Exception ex) {

      cacheStore.saveSetting("log", "bctm." + s + "." + ex.toString());
    }
  }

  // Смена знака сдвига времени канала
  public void but_can_time_os_onclick(View view) {
    String s = "0";
    try {

      uptxt = 0;
      try {

        if (!stime_can.getText().toString().equals("") && !stime_can.getText().toString().equals("0")) {
          Integer shiftMinutes = Integer.parseInt(stime_can.getText().toString().trim());

          if (shiftMinutes < 0) {

          } else {

          }

          shiftMinutes = shiftMinutes + 1000;

          Integer o = 1000 - shiftMinutes;
          stime_can.setText(o + "");
        }
      } catch (Exception ex) {
        s = "2";

        cacheStore.saveSetting("log", "bcto." + s + "." + ex.toString());
        return;
      }

      s = "3";

      sstime();
      s = "4";

      op_canl();

      TvListUtils.listChanged = true;

      stime_s(0);
      uptxt = 1;

    } catch (Exception ex) {

      cacheStore.saveSetting("log", "bcto." + s + "." + ex.toString());
    }
  }

  /**
   * Raises the shift by one hour with a ceiling of 540 minutes. The marker "1" counts as 0, so it
   * gives 60.
   */
  public void but_can_time_plus_onclick(View view) {
    String s = "0";
    try {

      uptxt = 0;

      String shiftText = stime_can.getText().toString().trim();
      if (shiftText.equals("")) stime_can.setText("0");
      else {
        if (shiftText.equals("1")) shiftText = "0";
        s = "2";

        Integer shiftMinutes = Integer.valueOf(shiftText);
        s = "3";

        shiftMinutes = shiftMinutes + 60;

        // The value is clamped at 540. Otherwise the value written equals shiftMinutes.
        if (shiftMinutes > 540) stime_can.setText("540");
        else stime_can.setText(String.valueOf(Integer.valueOf(shiftText) + 60));

        s = "4";

        sstime();
        s = "5";

        op_canl();

        TvListUtils.listChanged = true;

        stime_s(0);
        uptxt = 1;
      }

    } catch (Exception ex) {

      cacheStore.saveSetting("log", "bctp." + s + "." + ex.toString());
    }
  }

  /**
   * The shift in the field is stored before the activity closes, as the back key also does.
   */
  public void but_close_onclick(View view) {
    sstime();
    finish();
  }

  /**
   * Writes the marker "1", which sstime stores as "+1" and the loader treats as no shift. Because
   * uptxt is 0, the watcher does not save a second time.
   */
  public void but_onmsk_onclick(View view) {
    try {

      uptxt = 0;

      stime_can.setText("1");

      stime_can_znak_s.setText("+");

      sstime();
      op_canl();

      ll_stime_can.setVisibility(View.GONE);

      TvListUtils.listChanged = true;

      Toast.makeText(this, getResources().getString(R.string.onmsk1) + " " + txt_one_canal_name.getText() + " " + getResources().getString(R.string.onmsk2), Toast.LENGTH_LONG).show();

      stime_s(0);
      uptxt = 1;

    } catch (Exception ex) {

      cacheStore.saveSetting("log", "ci_onmsk." + "0" + "." + ex.toString());
    }
  }

  /**
   * Opens the text dialog with addTextMode 1 and an empty currentTitle.
   */
  public void but_pult_onclick(View view) {
    try {

      TvListUtils.addTextMode = 1;
      TvListUtils.currentTitle = "";
      if (!isFinishing()) {
        fn_dialog = new AddTextDialog();
        fn_dialog.show(getFragmentManager(), "dlg_add_text");
      }

    } catch (Exception ex) {

      cacheStore.saveSetting("log", "dlpu_clk." + "0" + "." + ex.toString());
    }
  }

  /**
   * Toggles the panel and redisplays the stored shift with its text selected, so typing replaces
   * it.
   */
  public void but_sstime_onclick(View view) {

    uptxt = 0;
    if (ll_stime_can.getVisibility() == View.VISIBLE) ll_stime_can.setVisibility(View.GONE);
    else ll_stime_can.setVisibility(View.VISIBLE);
    stime_s(1);
    uptxt = 1;
  }

  /**
   * Same steps as but_sstime_onclick, with errors written to the log.
   */
  public void but_stime_can_save_onclick(View view) {
    try {

      uptxt = 0;

      if (ll_stime_can.getVisibility() == View.VISIBLE) ll_stime_can.setVisibility(View.GONE);
      else ll_stime_can.setVisibility(View.VISIBLE);

      stime_s(1);
      uptxt = 1;

    } catch (Exception ex) {

      cacheStore.saveSetting("log", "bstcan." + "0" + "." + ex.toString());
    }
  }

  /**
   * Opens the help dialog with topic 10.
   */
  public void ci_btn_help_onclick(View view) {

    try {
      TvListUtils.helpTopic = 10;
      if (!isFinishing()) {
        helpDialog = new HelpDialog();
        helpDialog.show(getFragmentManager(), "dlg_help");
      }

    } catch (Exception ex) {

      cacheStore.saveSetting("log", "ci_btn_hcli." + "0" + "." + ex.toString());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Step marker for the ad log entry.
    String s = "0";
    super.onCreate(savedInstanceState);
    setContentView(R.layout.canal_info_ly);

    // Opened before anything else because every catch block below logs through it.
    cacheStore = new ChannelDatabase(this);
    cacheStore.openDatabase();

    // Only the database pair for TvListUtils.storeSlot is opened and the other fields stay null. Every
    // later access must select by storeSlot in the same way.
    if (TvListUtils.storeSlot == 1) {
      db_programs = new TvDatabase(this, "main1.db");
      db_programs.open();
      db_icon = new IconDatabase(this, "icon1.db");
      db_icon.open();
    }
    if (TvListUtils.storeSlot == 2) {
      db_programs1 = new TvDatabase(this, "main2.db");
      db_programs1.open();
      db_icon1 = new IconDatabase(this, "icon2.db");
      db_icon1.open();
    }
    if (TvListUtils.storeSlot == 3) {
      db_programs2 = new TvDatabase(this, "main3.db");
      db_programs2.open();
      db_icon2 = new IconDatabase(this, "icon3.db");
      db_icon2.open();
    }
    if (TvListUtils.storeSlot == 4) {
      db_programs3 = new TvDatabase(this, "main4.db");
      db_programs3.open();
      db_icon3 = new IconDatabase(this, "icon4.db");
      db_icon3.open();
    }
    if (TvListUtils.storeSlot == 5) {
      db_programs4 = new TvDatabase(this, "main5.db");
      db_programs4.open();
      db_icon4 = new IconDatabase(this, "icon5.db");
      db_icon4.open();
    }

    uptxt = 0;

    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

    txt_one_canal_name = (TextView) findViewById(R.id.one_canal_name);
    txt_one_canal_name.setText(cacheStore.getChannelName(TvListUtils.canalCid));
    Typeface t = null;
    if (TvListUtils.isVisible && TvListUtils.fontIndex > 0) t = TvListUtils.typeface;
    txt_one_canal_name.setTypeface(t, Typeface.NORMAL);

    ImageView ic = (ImageView) findViewById(R.id.image_allprog);

    canal_number = (TextView) findViewById(R.id.canal_number);

    // Read under the same key setCanalNumber writes. An empty value leaves the label as the layout
    // sets it.
    String canNum = cacheStore.getSetting("cannum" + TvListUtils.canalCid);
    if (!canNum.equals("")) canNum = canNum + ".";

    if (!canNum.equals("")) {
      canal_number.setText(canNum);
      canal_number.setTypeface(t, Typeface.NORMAL);
      canal_number.setVisibility(TextView.VISIBLE);
    }

    new Handler() {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == 1) {
          try {
            programList.smoothScrollToPosition(list_sell);
          } catch (Exception ex) {

            cacheStore.saveSetting("log", "ci_h_Handler." + "0" + "." + ex.toString());
          }
        }
      }
    };

    // The icon is stored as an image blob for the channel id. With no row the layout's image
    // stays, and any failure is logged.
    try {
      Cursor c = null;
      if (TvListUtils.storeSlot == 1) c = db_icon.getIconCursor(TvListUtils.canalCid);
      if (TvListUtils.storeSlot == 2) c = db_icon1.getIconCursor(TvListUtils.canalCid);
      if (TvListUtils.storeSlot == 3) c = db_icon2.getIconCursor(TvListUtils.canalCid);
      if (TvListUtils.storeSlot == 4) c = db_icon3.getIconCursor(TvListUtils.canalCid);
      if (TvListUtils.storeSlot == 5) c = db_icon4.getIconCursor(TvListUtils.canalCid);
      if (c.getCount() > 0) {
        c.moveToFirst();

        byte[] imgLye = c.getBlob(c.getColumnIndex("icon"));
        ic.setImageBitmap(BitmapFactory.decodeByteArray(imgLye, 0, imgLye.length));

      }
      c.close();
    } catch (Exception ex) {
      cacheStore.saveSetting("log", "ci_oncr." + "0" + "." + ex.toString());
    }

    ListView programListView = (ListView) findViewById(R.id.prog_one_can_list);
    ll_stime_can = (LinearLayout) findViewById(R.id.ll_stime);
    ll_canel_info = (LinearLayout) findViewById(R.id.ll_ocinf);

    Button but_can_time_os = (Button) findViewById(R.id.but_can_time_os);
    stime_can = (EditText) findViewById(R.id.stime_can);

    // Typed edits go through the same save, reload and redisplay steps as the buttons, guarded by
    // uptxt.
    stime_can.addTextChangedListener(new TextWatcher() {

      @Override
      public void afterTextChanged(Editable arg0) {
        String s = "0";
        try {

          // Saves only when uptxt is 1. The flag is cleared first so the setText calls in stime_s
          // do not re-enter this handler, and set again for the next edit.
          if (!stime_can.getText().toString().trim().equals("")) {
            if (uptxt == 1) {
              uptxt = 0;
              sstime();
              s = "4";

              op_canl();
              stime_s(0);
              uptxt = 1;
            }
          }
        } catch (Exception ex) {

          cacheStore.saveSetting("log", "ci_atextch." + s + "." + ex.toString());
        }
      }

      @Override
      public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
      }

      @Override
      public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
      }
    });

    hi_desc1 = (TextView) findViewById(R.id.stime_one_hint);
    stime_can_text_s = (TextView) findViewById(R.id.sdvig_can_text);
    stime_can_znak_s = (TextView) findViewById(R.id.sdvig_can_znak);
    stime_can_num_s = (TextView) findViewById(R.id.sdvig_can_num);
    t_cl = 1;

    // Only "2" selects the dark theme. Any other value keeps t_cl at 1.
    String fetch_t_cl = cacheStore.getSetting("day_night");
    if (fetch_t_cl.equals("1")) t_cl = 1;
    if (fetch_t_cl.equals("2")) t_cl = 2;

    if (t_cl == 1) {
      stime_can_text_s.setTextColor(ContextCompat.getColor(this, R.color.Black));
      stime_can_num_s.setTextColor(ContextCompat.getColor(this, R.color.Black));
      txt_one_canal_name.setTextColor(ContextCompat.getColor(this, R.color.Black));
      // backgroundStyle values 1 to 4 pick a light background. Any other value keeps the layout's
      // own background.
      if (TvListUtils.backgroundStyle == 1) ll_canel_info.setBackgroundResource(R.drawable.bg1);
      if (TvListUtils.backgroundStyle == 2) ll_canel_info.setBackgroundResource(R.drawable.bg2);
      if (TvListUtils.backgroundStyle == 3) ll_canel_info.setBackgroundResource(R.drawable.bg3);
      if (TvListUtils.backgroundStyle == 4) ll_canel_info.setBackgroundResource(R.drawable.bg_old);
    } else {
      stime_can_text_s.setTextColor(ContextCompat.getColor(this, R.color.White));
      stime_can_num_s.setTextColor(ContextCompat.getColor(this, R.color.White));
      txt_one_canal_name.setTextColor(ContextCompat.getColor(this, R.color.White));
      ll_canel_info.setBackgroundResource(R.drawable.bgn);
    }

    // The field and labels are filled from the stored shift before the first load. uptxt is 0
    // here, so the watcher does not save.
    stime_s(0);

    programListView.setLongClickable(true);
    programListView.setOnItemLongClickListener(canal_long_click);

    // First load of the schedule for this channel.
    op_canl();

    try {

      billineBanner = (FrameLayout) findViewById(R.id.adView_allprog);
      // The banner is built only when TvListUtils.isVisible is false. Otherwise its frame is hidden.
      if (!TvListUtils.isVisible) {

        Bundle adDefaultParams = new Bundle();
        // "npa" is "1" whenever nonPersonalizedAds is nonzero, and "0" otherwise.
        adDefaultParams.putString("npa", TvListUtils.nonPersonalizedAds == 0 ? "0" : "1");

        s = "1";

        adDefaultParams.putString("max_ad_content_rating", "MA");

        com.google.android.gms.ads.e.a adRequestBuilder = new com.google.android.gms.ads.e.a();
        adRequestBuilder.b(AdMobAdapter.class, adDefaultParams);
        com.google.android.gms.ads.e adRequest = adRequestBuilder.d();

        com.google.android.gms.ads.r.a tagForChildDirectedTreatment = com.google.android.gms.ads.o.a().e();
        tagForChildDirectedTreatment.c(0);
        tagForChildDirectedTreatment.b("MA");
        com.google.android.gms.ads.r requestConfiguration = tagForChildDirectedTreatment.a();
        com.google.android.gms.ads.o.c(requestConfiguration);

        adView = new com.google.android.gms.ads.h(this);

        adView.setAdUnitId(getString(R.string.banner_ad_unit_id_allprog));
        billineBanner.addView(adView);

        com.google.android.gms.ads.f adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.b(adRequest);

      } else
        billineBanner.setVisibility(View.GONE);
    } catch (Exception ex) {

      cacheStore.saveSetting("log", "ci_oncre_ads." + s + "." + ex.toString());
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (adView != null) adView.a();
    // A load still running reads these stores, so they stay open for it.
    if (updateprogram_async == null || updateprogram_async.getStatus() == AsyncTask.Status.FINISHED) {
      cacheStore.close();
      if (db_programs != null) db_programs.close();
      if (db_programs1 != null) db_programs1.close();
      if (db_programs2 != null) db_programs2.close();
      if (db_programs3 != null) db_programs3.close();
      if (db_programs4 != null) db_programs4.close();
    }
    // Icon stores are read only in onCreate, so they are closed whether or not a load is still
    // running.
    if (db_icon != null) db_icon.close();
    if (db_icon1 != null) db_icon1.close();
    if (db_icon2 != null) db_icon2.close();
    if (db_icon3 != null) db_icon3.close();
    if (db_icon4 != null) db_icon4.close();

  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The menu key is reported as not handled and nothing else happens. The back key saves the
    // shift and finishes, then falls through to the default handling.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      return false;
    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
      sstime();
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    if (adView != null) adView.c();
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int rq, String[] perm, int[] gr) {

    // 1123 is the request code used by requestCalendarPermission. op_cal then uses the title and
    // time saved by the long click that led to the request.
    if (rq == 1123) {
      try {

        if (has_permiss(android.Manifest.permission.WRITE_CALENDAR)) {
          op_cal();
        }

      } catch (Exception ex) {

        cacheStore.saveSetting("log", "ci_onreqperm." + "0" + "." + ex.toString());
      }
    }
  }

  @Override
  public void onResume() {
    if (adView != null) adView.d();

    super.onResume();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {

    super.onWindowFocusChanged(hasFocus);

    // Each time focus returns, the keyboard runnable runs 100 ms later.
    if (hasFocus) {
      handler.postDelayed(runnable, 100);
    }

  }

  // Открывает календарь для создания события о выбранной передаче
  public void op_cal() {
    // Does nothing until a long click has set last_time. The event lasts one hour and is not
    // all-day, and the editor starts only when some activity resolves the intent.
    try {

      if (!isFinishing()) {
        if (last_time != null) {
          Intent intent = new Intent(Intent.ACTION_EDIT);
          intent.setType("vnd.android.cursor.item/event");
          intent.putExtra(CalendarContract.Events.TITLE, last_txt);
          intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, last_time.getTimeInMillis());
          intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, last_time.getTimeInMillis() + DateUtils.HOUR_IN_MILLIS);
          intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);

          if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
          }
        }
      }
    } catch (Exception ex) {

      cacheStore.saveSetting("log", "ci_op_cal." + "0" + "." + ex.toString());
    }
  }

  public void requestCalendarPermission() {

    // The request code must match the one checked in onRequestPermissionsResult.
    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_CALENDAR}, 1123);

  }

  public void requestPendingCalendarPermission() {
    // The flag is cleared before asking, so each pending long click leads to at most one request.
    if (TvListUtils.pendingCalendarRequest == 1) {
      TvListUtils.pendingCalendarRequest = 0;
      requestCalendarPermission();
    }
  }

  /**
   * Builds the snapshot string that saveCanalList stores, walking the active-channel cursor once.
   */
  public String getSavedata() {
    String fetch_data = "";
    try {

      Cursor c = null;
      c = cacheStore.getActiveChannels();

      if (c.getCount() > 0) {
        c.moveToFirst();

        for (int i = 0; i < c.getCount(); i++) {
          String cid = c.getString(c.getColumnIndex("cid"));

          String canNum = cacheStore.getSetting("cannum" + cid);

          if (canNum.equals("")) canNum = canNum + "-";

          String stime_f = c.getString(c.getColumnIndex("stime"));
          String pos_pr = c.getInt(c.getColumnIndex("pos")) + "";

          // Each active channel is written as cid:pos:stime:cannum, with entries joined by "*" and
          // an empty number written as "-". After "?" come the global shift and two TvListUtils
          // values. With no active channels the result is "".
          if (i == 0) fetch_data = cid + ":" + pos_pr + ":" + stime_f + ":" + canNum;
          else fetch_data = fetch_data + "*" + cid + ":" + pos_pr + ":" + stime_f + ":" + canNum;

          c.moveToNext();

        }

        // Two channels, id 12 at pos 3 with shift "-120" and number 5 and id 40 at pos 4 with
        // shift "0" and no number, give "12:3:-120:5*40:4:0:-", followed by "?" and the tail.
        fetch_data = fetch_data + "?" + cacheStore.getSetting("stime_all") + ":" + TvListUtils.cityName + "_" + TvListUtils.regionName;

      }
      c.close();

    } catch (Exception ex) {
      //** Логирование ошибок
      cacheStore.saveSetting("log", "ci_get_cl_save_inf." + "0" + "." + ex.toString());
    }

    return fetch_data;
  }

  /**
   * The snapshot goes under "canlist" plus the active list id, so it is written as "canlist2" when
   * "canlist_act" is "2".
   */
  public void saveCanalList() {
    try {
      String activeList = cacheStore.getSetting("canlist_act");

      cacheStore.saveSetting("canlist" + activeList, getSavedata());

    } catch (Exception ex) {

      cacheStore.saveSetting("log", "ci_sacl." + "0" + "." + ex.toString());

    }
  }

  // Сохраняет сдвиг времени канала (в минутах, со знаком)
  public void sstime() {
    try {
      // An empty field counts as 0. Text that is not a whole number throws, so the error is logged
      // and neither the shift nor the list snapshot is written.
      String shiftText = stime_can.getText().toString().trim();

      if (shiftText.equals("")) shiftText = "0";
      Integer minutes = Integer.parseInt(shiftText);

      String znak = "+";
      if (minutes.intValue() < 0) {
        // 1000 - (minutes + 1000) equals -minutes. So -120 is stored as "-120" and 90 as "+90".
        // Zero is stored as "0", which lets the loader fall back to stime_all.
        minutes = 1000 - (minutes.intValue() + 1000);

        znak = "-";
      }

      String time = znak + minutes;

      if (minutes == 0) time = "0";

      // The list snapshot is rebuilt after the shift is stored, so it includes the new value.
      cacheStore.setChannelTimeShift(TvListUtils.canalCid, time);

      saveCanalList();

    } catch (Exception ex) {

      cacheStore.saveSetting("log", "ci_sstime." + "0" + "." + ex.toString());
    }
  }

  protected void showSoftKeyboard() {

    // Failures while showing the keyboard are ignored.
    InputMethodManager inpm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inpm != null)
      try {

        inpm.showSoftInput(edMEssageName, 0);

      } catch (Exception e) {
      }
  }

  // Проверяет, есть ли доступ к календарю
  public boolean scca() {
    // Starts true, so it stays true below API 23, where there is no runtime check, and also when
    // the check throws.
    boolean p = true;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) if (!has_cal_acc()) p = false;

    } catch (Exception ex) {

      cacheStore.saveSetting("log", "ci_sccp." + "0" + "." + ex.toString());
    }
    return p;
  }

  public void showHelp() {
    try {
      if (!isFinishing()) {
        // Help topic 3 is the one shown when calendar permission is missing.
        TvListUtils.helpTopic = 3;
        helpDialog = new HelpDialog();
        helpDialog.show(getFragmentManager(), "dlg_help");
      }

    } catch (Exception ex) {

      cacheStore.saveSetting("log", "ci_sthelp." + "0" + "." + ex.toString());
    }
  }

  // Показывает сохранённый сдвиг времени канала и общий сдвиг
  public void stime_s(Integer select_all) {
    try {
      // A bare "+", a bare "-" or an empty string all count as no shift and show "+0".
      String storedShift = cacheStore.getChannelTimeShift(TvListUtils.canalCid);
      if (storedShift.equals("+")) storedShift = "0";
      if (storedShift.equals("-")) storedShift = "0";
      if (storedShift.equals("")) storedShift = "0";

      if (storedShift.equals("")) {
        stime_can.setText("0");
        stime_can_znak_s.setText("+");
        stime_can_num_s.setText("0");
      } else {
        if (!storedShift.equals("0")) {
          String fetch_znak = storedShift.substring(0, 1);

          Integer shownHours;
          Integer minutes;

          // Only "+" is stripped. A leading "-" stays, so parseInt yields a negative value. For
          // "-120": minutes is -120, hours is -2, and the shown number is 2 with sign "-". For
          // "+90": hours is 1 by integer division.
          if (fetch_znak.equals("+")) storedShift = storedShift.substring(1, storedShift.length());
          minutes = Integer.parseInt(storedShift);

          Integer hours = minutes / 60;

          if (minutes.intValue() < 0) {
            shownHours = 1000 - (hours.intValue() + 1000);

          } else shownHours = hours;

          // The field shows the full signed minutes, while the labels show only the sign and whole
          // hours. For "+1" the field shows 1 and the hours label shows 0.
          stime_can.setText("" + minutes);
          stime_can_num_s.setText("" + shownHours);
          stime_can_znak_s.setText("" + fetch_znak);
        } else {
          stime_can.setText("0");
          stime_can_znak_s.setText("+");
          stime_can_num_s.setText("0");
        }
      }

      // With 1 the field text is selected, so a typed value replaces it.
      if (select_all == 1) {
        stime_can.selectAll();
      }

      hi_desc1.setVisibility(View.GONE);

      String fetch_gt = cacheStore.getSetting("stime_all");
      if (!fetch_gt.equals("") && !fetch_gt.equals("0")) {
        // The global hint uses whole hours from the digits after the sign: "+180" gives h 3 and
        // the text ends "МСК+3 (+180)".
        Integer h = Integer.valueOf(fetch_gt.substring(1, fetch_gt.length())) / 60;

        String fetch_znak = fetch_gt.substring(0, 1);

        hi_desc1.setText(getResources().getString(R.string.stall_hint1) + " МСК" + fetch_znak + h + " (" + fetch_gt + ")");
        hi_desc1.setVisibility(View.VISIBLE);
      }

    } catch (Exception ex) {

      cacheStore.saveSetting("log", "stu." + ex.toString());
    }

  }

  // Перезапускает загрузку телепрограммы канала
  public void op_canl() {

    // Each call starts a new ProgramLoadTask and keeps only the newest reference. An earlier task
    // that is still running is left to finish.
    if (updateprogram_async == null) {
      updateprogram_async = new ProgramLoadTask();
      updateprogram_async.execute();
    } else if (updateprogram_async.getStatus().toString().equals(AsyncTask.Status.RUNNING.toString())) {
      updateprogram_async = null;
      updateprogram_async = new ProgramLoadTask();
      updateprogram_async.execute();
    } else {
      updateprogram_async = new ProgramLoadTask();
      updateprogram_async.execute();
    }
  }
}
