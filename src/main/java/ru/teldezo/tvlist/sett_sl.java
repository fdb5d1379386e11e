/*
 * Activity screen that saves the active channel lists to a server under a seven-character code and
 * loads them back from a typed code. Button handlers check preconditions, then start LoadCodeTask
 * or SaveCodeTask. These post to the kkmerr.php endpoint under TvListUtils.baseUrl on a background
 * thread and write results through the shared ChannelDatabase store. Saving sends whatever
 * buildSaveData left in the saveData field, so buildSaveData must run before SaveCodeTask starts.
 * Loading rebuilds the active channel marks and the canlist settings from the reply. Both tasks
 * report through toasts and refresh the status views with updateLoadStatus and updateSaveStatus.
 */
package ru.teldezo.tvlist;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class sett_sl extends Activity{

    /**
     * Opened in onCreate and used by the UI thread and both tasks; it holds the settings keys read
     * here, such as ssl_save_stat, ssl_load_stat, canlist_act, canlistN and cannumID.
     */
    ChannelDatabase store;
    EditText codeInput; CheckBox pultCheckBox;
    TextView regionView, saveStatView, loadStatView, saveDateView, loadDateView;
    DialogFragment helpDialog;
    /**
     * Payload built by buildSaveData and read by SaveCodeTask; it stays empty when there was
     * nothing to build.
     */
    String saveData = "";
    /**
     * Kept so onDestroy can tell whether either task has finished before closing the store.
     */
    LoadCodeTask loadTask; SaveCodeTask saveTask;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load or save still running writes through the store, so it stays open for it.
        if ((loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) && (saveTask == null || saveTask.getStatus() == AsyncTask.Status.FINISHED)) store.close();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sends the typed code to the server, parses the reply, and rewrites the active channel list
     * and related settings. serverReply ends as 0 on success; otherwise it keeps the raw reply,
     * Err or empty text, and onPostExecute picks the message from that.
     */
    class LoadCodeTask extends AsyncTask<Void, Void, Void> {
        // Load data
        String serverReply = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                serverReply = "";
                // The code is read here rather than passed in, so the value used is the box text
                // at the moment the background work starts.
                String code = codeInput.getText().toString().trim();
                StringBuilder response = new StringBuilder();
                try {
                    URL url = new URL(TvListUtils.baseUrl + "kkmerr.php");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(TvListUtils.readTimeout);
                    connection.setConnectTimeout(TvListUtils.readTimeout);
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("cd", code)
                            .appendQueryParameter("i", "0")
                            .appendQueryParameter("a", "80")
                            .appendQueryParameter("t", "1")
                            .appendQueryParameter("jj", "1")
                            ;

                    String query = builder.build().getEncodedQuery();
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query); writer.flush(); writer.close(); os.close();

                    // Any non-200 status, and any exception while connecting or reading, both end
                    // as Err, which onPostExecute shows as a no-internet message.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream responseStream = connection.getInputStream();
                        InputStreamReader inputStreamReader = new InputStreamReader(responseStream);
                        BufferedReader reader = new BufferedReader(inputStreamReader);
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            response.append(line + "\n");
                        }
                        serverReply = response.toString();
                    }
                    else serverReply = "Err";
                }
                catch (Exception e2) { serverReply = "Err"; }

                serverReply = serverReply.trim();

                String statData = "", savePartString = "";
                // The reply is a status, a percent sign, then the data. Example:
                // 0%5:1:20:-*7:2:20:12?1200:X_Y gives statData 0 and savePartString the rest. A
                // reply with no percent sign, such as 12, gives index -1 and leaves both parts
                // empty, so serverReply stays 12. A leading percent gives index 0 and is handled
                // the same way.
                Integer anumPos = serverReply.indexOf("%");
                Integer aLen = serverReply.length();
                if(anumPos > 0) {
                    statData = serverReply.substring(0, anumPos);
                    savePartString = serverReply.substring(anumPos + 1, aLen);
                }
                // Only status 0 with a non-empty data part changes stored data. Any other status
                // leaves serverReply as the whole reply, so it appears in the error toast.
                if (!savePartString.equals("") && statData.equals("0")) {
                    String[] saveParts = savePartString.split(Pattern.quote(";")); // все списки включая текущий
                    // Six parts is the multi-list form built by buildSaveData: five list slots
                    // then the active index, for example L1;X;0;0;0;2. Any other count is read as
                    // a single list.
                    if (saveParts.length == 6) {
                        Integer canlistidx = Integer.valueOf(saveParts[5]);
                        store.saveSetting("canlist_act", canlistidx+""); // восстанавливаем активный список
                        for (int i = 0; i < 5; i++) {
                            String save_data = saveParts[i];
                            // A slot of 0 means that list was empty when saved, so the existing
                            // local setting for it is kept.
                            if (!save_data.equals("0"))
                                store.saveSetting("canlist" + (i + 1), save_data);
                            // Only the active slot is unpacked into the channel table; the other
                            // slots are stored as raw text in canlistN settings.
                            if (i + 1 == canlistidx) { // текущий канлист
                                String[] nxt_parts = save_data.split(Pattern.quote("?"));
                                String[] saveStr = nxt_parts[0].split(Pattern.quote("*")); // все телеканалы в активном списке
                                for (int ii = 0; ii < saveStr.length; ii++) {
                                    String[] onChan = saveStr[ii].split(":");  // телеканал, позиция, время, номер пульта для телеканала
                                    // The channel marks are reset once, just before the first
                                    // entry is applied, so the new list replaces the old one
                                    // instead of merging into it.
                                    if (ii == 0) store.resetChannels();
                                    store.markChannelActive(onChan[0], onChan[1], onChan[2]);
                                    String pultNum = onChan[3];
                                    if (pultCheckBox.isChecked()) {
                                        // The dash is how buildSaveData encodes a channel with no
                                        // remote number, so it becomes an empty setting again.
                                        // Remote numbers are only touched when the checkbox is
                                        // ticked.
                                        if (pultNum.equals("-")) store.saveSetting("cannum" + onChan[0], "");
                                        else store.saveSetting("cannum" + onChan[0], pultNum);
                                    }
                                }
                                // The part after ? is stime_all, a colon, then the city_region
                                // label; only the first field is restored.
                                String[] sntm = nxt_parts[1].split(":"); // время синхронизации
                                store.saveSetting("stime_all", sntm[0]);
                            }
                        }
                    }
                    else { // один список без разбиения на канлисты
                        // Same unpacking as the active slot above, applied to the whole data part,
                        // for replies without the six semicolon-separated parts.
                        String[] nxt_parts = savePartString.split(Pattern.quote("?"));
                        String[] saveStr = nxt_parts[0].split(Pattern.quote("*"));
                        for (int ii = 0; ii < saveStr.length; ii++) {
                            String[] onChan = saveStr[ii].split(":");
                            if (ii == 0) store.resetChannels();
                            store.markChannelActive(onChan[0], onChan[1], onChan[2]);
                            String pultNum = onChan[3];
                            if (pultCheckBox.isChecked()) {
                                if (pultNum.equals("-"))store.saveSetting("cannum" + onChan[0], "");
                                else store.saveSetting("cannum" + onChan[0], pultNum);
                            }
                        }
                        String[] sntm = nxt_parts[1].split(":");
                        store.saveSetting("stime_all", sntm[0]);
                    }

                    // The load date and the code used are recorded so updateLoadStatus can show
                    // them; serverReply is then forced to 0 as the success flag.
                    SimpleDateFormat date_format = new SimpleDateFormat("dd.MM.yyyy");
                    store.saveSetting("ssl_load_date", date_format.format(TvListUtils.todayMillis())); // дата последней загрузки
                    store.saveSetting("ssl_load_stat", code); // текущий код
                    serverReply = "0";
                }

                // This 1 ms sleep is the only call in the outer try that declares
                // InterruptedException, which the catch below handles.
                TimeUnit.MILLISECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Once the activity is finishing, no toast or view update is attempted.
            if(isFinishing()) return;

            if(serverReply.equals("0")) { // данные получены, синхронизация произведена
                Toast.makeText(sett_sl.this, getResources().getString(R.string.get_yspeh), Toast.LENGTH_LONG).show();
                updateLoadStatus();
                TvListUtils.listChanged = true;
            } else {
                // Messages are chosen in order, with later checks overriding earlier ones. An
                // empty reply gives the server error, 12 the unknown-code message, and Err the
                // no-internet message. Anything else gives the generic error with 18. and the raw
                // reply appended, so a reply of 3%abc shows as 18.3%abc.
                String message = getResources().getString(R.string.occurred_err) + " 18." + serverReply;
                if(serverReply.equals("")) message = getResources().getString(R.string.fb_send_err) + " " + getResources().getString(R.string.server_err);
                if(serverReply.equals("12")) message = getResources().getString(R.string.cod_notexist);
                if(serverReply.equals("Err"))message = getResources().getString(R.string.update_no_inet);
                Toast.makeText(sett_sl.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Uploads saveData under the previously saved code, or 0 when none is stored, and keeps the
     * code the server returns.
     */
    class SaveCodeTask extends AsyncTask<Void, Void, Void> {
        // Save data
        String serverReply = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                serverReply = "";
                String savedCode = store.getSetting("ssl_save_stat");
                // 0 is sent when no code has been saved yet, as on the first save.
                if(savedCode.equals("")) savedCode = "0";
                String new_saveData = "" + saveData;
                StringBuilder response = new StringBuilder();
                try {
                    URL url = new URL(TvListUtils.baseUrl + "kkmerr.php");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(TvListUtils.readTimeout);
                    connection.setConnectTimeout(TvListUtils.readTimeout);
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("cd", savedCode)
                            .appendQueryParameter("i", "0")
                            .appendQueryParameter("a", "80")
                            .appendQueryParameter("t", new_saveData) // передаваемые данные
                            ;
                    String query = builder.build().getEncodedQuery();
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query); writer.flush(); writer.close(); os.close();

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream responseStream = connection.getInputStream();
                        InputStreamReader inputStreamReader = new InputStreamReader(responseStream);
                        BufferedReader reader = new BufferedReader(inputStreamReader);
                        String line = "";
                        while ((line = reader.readLine()) != null) {
                            response.append(line + "\n");
                        }
                        serverReply = response.toString();
                    }
                    else serverReply = "Err";
                }
                catch (Exception e2) { serverReply = "Err"; }

                serverReply = serverReply.trim();
                // Replies longer than 15 characters are dropped; the empty text then fails the
                // parse below and ends as 7.
                if (serverReply.length() > 15) { serverReply = ""; }
                if (!serverReply.equals("Err")) {
                    String statData = "", saveCode = "";
                    // The reply is a status, an asterisk, then the code, so 0*ABC1234 gives
                    // saveCode ABC1234. The status part is not checked; only a code of exactly
                    // seven characters counts as success. Without an asterisk, or with one at the
                    // start, saveCode stays empty and serverReply becomes 7.
                    Integer anumPos = serverReply.indexOf("*");
                    Integer aLen = serverReply.length();
                    if (anumPos > 0) {
                        statData = serverReply.substring(0, anumPos);
                        saveCode = serverReply.substring(anumPos + 1, aLen);
                    }
                    if (saveCode.length() != 7)
                        serverReply = "7"; // это не код
                    else {
                        SimpleDateFormat date_format = new SimpleDateFormat("dd.MM.yyyy");
                        store.saveSetting("ssl_save_date", date_format.format(TvListUtils.todayMillis()));
                        // The returned code replaces the stored one, so the next save sends it as
                        // cd and updateSaveStatus puts it in the input box.
                        store.saveSetting("ssl_save_stat", saveCode);
                        serverReply = "0";
                    }
                }
                TimeUnit.MILLISECONDS.sleep(1);
            }
            catch (InterruptedException e) { e.printStackTrace(); }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(isFinishing()) return;

            if(serverReply.equals("0")) {
                Toast.makeText(sett_sl.this, getResources().getString(R.string.save_yspeh_on_serv), Toast.LENGTH_LONG).show();
                updateSaveStatus();
            } else {
                // Err shows the no-internet message. Any other failure, including 7 for a missing
                // or malformed code, shows the generic send error with 18. and the reply.
                String message = getResources().getString(R.string.fb_send_err) + " 18." + serverReply;
                if(serverReply.equals("")) message = getResources().getString(R.string.fb_send_err) + " " + getResources().getString(R.string.server_err);
                if(serverReply.equals("Err"))message = getResources().getString(R.string.update_no_inet);
                Toast.makeText(sett_sl.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    @Override
    public void onResume() { super.onResume(); }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        getResources();
    }
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssl_act);
        // The store is opened before the status views are filled, since both update methods read
        // settings from it.
        store = new ChannelDatabase(this);
        store.openDatabase();

        codeInput =(EditText) findViewById(R.id.edittext_scod);
        saveStatView = (TextView) findViewById(R.id.ssl_save_stat);
        saveDateView = (TextView) findViewById(R.id.ssl_save_date);
        loadStatView = (TextView) findViewById(R.id.ssl_load_stat);
        loadDateView = (TextView) findViewById(R.id.ssl_load_date);
        pultCheckBox = (CheckBox) findViewById(R.id.cb_pult);

        // Runs after all views are found; updateSaveStatus also fills the code box with the saved
        // code, if any.
        updateSaveStatus();
        updateLoadStatus();

        regionView = (TextView) findViewById(R.id.ssl_region);
        regionView.setText(getResources().getString(R.string.region) + ": " + TvListUtils.cityName + " (" + TvListUtils.regionName + ")");

        helpDialog = new HelpDialog();
    }

    /**
     * Shows the code and date of the last successful load. When no load code is stored, it shows a
     * not-loaded text and a dashed date instead. Errors are logged to the log setting instead of
     * thrown.
     */
    public void updateLoadStatus(){
        try {
            String status = getResources().getString(R.string.stat_g_non);
            String lastDate = "--.--.----";
            String saved_data = store.getSetting("ssl_load_stat");
            if(!saved_data.equals("")) {
                status = saved_data;
                saved_data = store.getSetting("ssl_load_date");
                lastDate = saved_data;
            }
            loadStatView.setText(status);
            loadDateView.setText(lastDate);
        }
        catch (Exception e) { store.saveSetting("log", "glg."+e.toString()); }
    }

    /**
     * Clears the code box first, then refills it with the saved code when one exists. After a
     * save, the new code is therefore ready to share or load.
     */
    public void updateSaveStatus(){
        try {
            codeInput.setText("");
            String status = getResources().getString(R.string.stat_s_non);
            String lastDate = "--.--.----";
            String saved_data = store.getSetting("ssl_save_stat");
            if(!saved_data.equals("")){
                status = saved_data;
                lastDate = store.getSetting("ssl_save_date");
                codeInput.setText(saved_data);
            }
            saveStatView.setText(status);
            saveDateView.setText(lastDate);
        }
        catch (Exception e) { store.saveSetting("log", "gll."+e.toString()); }
    }

    public void but_nazad_onclick(View v) { finish(); } // кнопка "Назад"

    /**
     * Shares the code currently in the box as plain text through the system chooser. An empty box
     * does nothing, and a missing share target is ignored.
     */
    public void but_share_onclick(View v) {
        try {
            String codeN = codeInput.getText().toString().trim();
            if(!codeN.equals("")) {
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                codeN = getResources().getString(R.string.app_name_rus)+" "+getResources().getString(R.string.share0)+": "+codeN;
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, codeN);
                try {
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.repost_mini)));
                } catch (ActivityNotFoundException e) { }
            }
        }
        catch (Exception e) { store.saveSetting("log", "rep."+e.toString());
        }
    }

    /**
     * Checks run in order, and each failure shows its own toast and stops: server variant, empty
     * channel table, then code format.
     */
    public void but_ssl_load_onclick(View v) { // кнока загрузки данных с сервера
        try {
            Toast textToast;
            // When TvListUtils.serverVariant is 2, neither load nor save is started.
            if (TvListUtils.serverVariant == 2) {
                textToast = Toast.makeText(this, getResources().getString(R.string.notthisserv), Toast.LENGTH_LONG);
                textToast.show(); return;
            }
            Cursor canlist = store.getAllChannels();
            int canCount = canlist.getCount();
            canlist.close();
            if (canCount == 0) {
                textToast = Toast.makeText(this, getResources().getString(R.string.nocan_load), Toast.LENGTH_LONG);
                textToast.show(); return;
            }
            String codeN = codeInput.getText().toString().trim();
            // The code must be exactly seven ASCII letters or digits: ab12CD3 passes, while
            // ab-12CD and ab12CD fail.
            boolean isAlphanumeric = codeN.matches("^[a-zA-Z0-9]+$");
            if(codeN.length() != 7 || !isAlphanumeric){
                textToast = Toast.makeText(this,  getResources().getString(R.string.cod_incor), Toast.LENGTH_LONG);
                textToast.show();
                return;
            }
            // An AsyncTask instance runs only once, so every branch creates and starts a fresh
            // LoadCodeTask. An older task, if any, is not cancelled here.
            if (loadTask != null) {
                if (loadTask.getStatus().toString().equals("RUNNING")) {
                    loadTask = null; loadTask = new LoadCodeTask();
                    loadTask.execute();
                }
                else {
                    loadTask = new LoadCodeTask();
                    loadTask.execute();
                }
            }
            else { loadTask = new LoadCodeTask(); loadTask.execute(); }
        } catch (Exception e) { store.saveSetting("log", "bssll."+e.toString()); }
    } // end but_ssl_load_onclick

    /**
     * Same guards as loading, plus at least one active channel and a non-empty payload from
     * buildSaveData.
     */
    public void but_ssl_save_onclick(View v) {
        try {
            Toast textToast;
            if (TvListUtils.serverVariant == 2) {
                textToast = Toast.makeText(this, getResources().getString(R.string.notthisserv), Toast.LENGTH_LONG);
                textToast.show(); return;
            }
            Cursor canlist = store.getAllChannels();
            int canCount = canlist.getCount();
            canlist.close();
            if (canCount == 0) {
                textToast = Toast.makeText(this, getResources().getString(R.string.nocan_save), Toast.LENGTH_LONG);
                textToast.show(); return;
            }
            int onCount = store.getActiveChannelCount();
            if (onCount == 0) {
                textToast =Toast.makeText(this, getResources().getString(R.string.no_on_can_save), Toast.LENGTH_LONG);
                textToast.show(); return;
            }
            // buildSaveData fills saveData synchronously here; the task reads it later on its
            // background thread.
            buildSaveData();
            if(saveData == "") {
                textToast = Toast.makeText(this, getResources().getString(R.string.malo_to_save), Toast.LENGTH_LONG);
                textToast.show(); return;
            }
            if (saveTask != null) {
                if (saveTask.getStatus().toString().equals("RUNNING")) {
                    saveTask = null; saveTask = new SaveCodeTask();
                    saveTask.execute();
                }
                else {
                    saveTask = new SaveCodeTask();
                    saveTask.execute();
                }
            }
            else { saveTask = new SaveCodeTask(); saveTask.execute(); }
        } catch (Exception e) { store.saveSetting("log", "bssls."+e.toString()); }
    } // end but_ssl_save_onclick

    /**
     * Nothing is shown once the activity is finishing. The help topic is stored in TvListUtils
     * before a new dialog is created and shown.
     */
    public void but_what_onclick(View v) {
        try {
            if (!isFinishing()) {
                TvListUtils.helpTopic = 13;
                helpDialog = new HelpDialog();
                helpDialog.show(getFragmentManager(), "dlg_help");
            }
        } catch (Exception e) { store.saveSetting("log", "set_sl_wcl.0."+e.toString()); }
    } // end but_what_onclick


    /**
     * Builds the upload text. Each active channel becomes cid:pos:stime:num, joined by *, e.g.
     * 5:1:20:-*7:2:20:12, and ?stime_all:city_region is appended. That text fills the active
     * list's slot among five slots joined by semicolons. The other slots take their stored
     * canlistN text or 0, and the active index goes last, e.g. L1;X;0;0;0;2 with canlist_act 2.
     */
    public void buildSaveData(){
        try {
            saveData = "";
            Cursor onCans = store.getActiveChannels();
            if(onCans.getCount() > 0) {
                onCans.moveToFirst();
                for (int i = 0; i < onCans.getCount(); i++) {
                    String canId = onCans.getString(onCans.getColumnIndex("cid"));
                    String canNum = store.getSetting("cannum" + canId);
                    // An empty remote number is sent as a dash, which the load side turns back
                    // into an empty setting.
                    if (canNum.equals("")) canNum += "-";
                    String canTime = onCans.getString(onCans.getColumnIndex("stime"));
                    String canPos = onCans.getInt(onCans.getColumnIndex("pos")) + "";
                    if(i == 0) saveData = canId + ":" + canPos + ":" + canTime + ":"+ canNum;
                    else saveData += "*" + canId + ":" + canPos + ":" + canTime + ":"+ canNum;
                    onCans.moveToNext();
                }
                onCans.close();
                String stime = store.getSetting("stime_all");
                saveData += "?" + stime + ":" + TvListUtils.cityName+"_"+TvListUtils.regionName;
                // If canlist_act is not a number, Integer.valueOf throws and the catch below logs
                // it. saveData then keeps only the single-list text built so far.
                Integer canlistN = Integer.valueOf(store.getSetting("canlist_act"));
                String new_saveData = "";
                for (int i = 1; i < 6; i++) { // восстанавливаем все списки через ; как было на сервере
                    if (i > 1) new_saveData += ";";
                    if (canlistN.intValue() == i) {
                        new_saveData += saveData;
                        continue;
                    }
                    String savedList = store.getSetting("canlist" + i);
                    if (!savedList.equals("")) { new_saveData += savedList; continue; }
                    else { new_saveData += "0"; }
                }
                // Appending the active index makes six semicolon-separated parts, the count the
                // load task checks for.
                saveData = new_saveData; saveData += ";" + canlistN; // сейчас активный список
            }
        }
        catch (Exception e) { store.saveSetting("log", "gsi."+e.toString()); }
    } // end buildSaveData()

}
