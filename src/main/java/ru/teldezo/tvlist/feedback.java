/*
 * Feedback form activity with an email field and a message field. The draft is kept in the
 * settings "lfb" and "lfb_m", so it survives between openings. Send starts SendFeedbackTask, which
 * checks the input, POSTs it to TvListUtils.baseUrl + "kkmerr.php" together with the app version
 * and any stored logs, and reads the trimmed reply. A reply of "0" clears the draft and the logs;
 * any other reply saves the draft. The background thread and the UI thread share sendResult and
 * TvListUtils.feedbackMessage. onPostExecute shows the message and closes the activity unless the
 * input check failed.
 */
package ru.teldezo.tvlist;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import java.util.concurrent.TimeUnit;

public class feedback extends Activity {
    TextView captionView;
    EditText emailField;
    EditText textField;
    ChannelDatabase prefs;

    String sendResult = "";
    SendFeedbackTask sendTask;

    /**
     * Saves the current fields as the draft, so onCreate puts them back the next time the form
     * opens.
     */
    public void btn_close_onclick(View v) {
        String email = emailField.getText().toString();
        String text = textField.getText().toString();
        prefs.saveSetting("lfb", text);
        prefs.saveSetting("lfb_m", email);
        this.finish();
    }

    /**
     * Every branch creates and starts a new task. A running task is not cancelled; only the
     * reference to it is replaced.
     */
    public void btn_send_onclick(View v) {
        if ((sendTask != null)) {
            if (sendTask.getStatus().toString().equals("RUNNING")) {
                sendTask = null;
                sendTask = new SendFeedbackTask();
                sendTask.execute();
            } else {
                sendTask = new SendFeedbackTask();
                sendTask.execute();
            }
        } else {
            sendTask = new SendFeedbackTask();
            sendTask.execute();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fback);
        emailField = (EditText) findViewById(R.id.e_mail);
        textField = (EditText) findViewById(R.id.fbtext);
        captionView = (TextView) findViewById(R.id.fb_caption);
        captionView.setText(getResources().getString(R.string.send_fb));
        prefs = new ChannelDatabase(this);
        prefs.openDatabase();

        // An empty stored value leaves the field as the layout defines it.
        String temptext = prefs.getSetting("lfb");
        if (!temptext.equals("")) {
            textField.setText(temptext);
        }
        String temptextmail = prefs.getSetting("lfb_m");
        if (!temptextmail.equals("")) {
            emailField.setText(temptextmail);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    class SendFeedbackTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();
            // feedbackMessage carries the message that onPostExecute shows as a toast.
            TvListUtils.feedbackMessage = "";
        }

        protected Void doInBackground(Void... params) {
            try {
                String email = emailField.getText().toString();
                String text = textField.getText().toString();
                try {
                    Integer firstSobak = (Integer)email.indexOf("@");
                    Integer firstTochka = (Integer)email.indexOf(".", firstSobak.intValue());
                    Integer trueMail = 1;
                    // "ooo" marks a validation failure, which is the only case where the form
                    // stays open. It is cleared below once checks pass.
                    sendResult = "ooo";
                    if (firstSobak < 2) trueMail = 0;
                    if (firstTochka < 5) trueMail = 0;
                    if (firstTochka != -1) {
                        if ((firstTochka - firstSobak) < 3) trueMail = 0;
                        if ((email.length() - firstTochka) < 3) trueMail = 0;
                    }
                    if (trueMail != 1) {
                        TvListUtils.feedbackMessage = getResources().getString(R.string.fbe_err);
                        return null;
                    }
                    // An empty message gets the hint text, while a 1- or 2-character message gets
                    // the error text.
                    if (text.length() < 3) {
                        if (text.length() == 0)
                            TvListUtils.feedbackMessage = getResources().getString(R.string.fbt_hint);
                        else
                            TvListUtils.feedbackMessage = getResources().getString(R.string.fbt_err);
                        return null;
                    }
                    sendResult = "";
                    String mS_postText = "";
                    // Newline-separated fields: "0", platform, versionMajor_versionMinor, "0", email,
                    // text. Stored logs follow a separator line when present.
                    mS_postText = "0" + "\n" + "Android" + "\n" + TvListUtils.versionMajor + "_" + TvListUtils.versionMinor + "\n" + "0" + "\n" + email + "\n" + text;
                    String logs = prefs.getLogs();
                    if (!logs.equals("")) {
                        mS_postText = mS_postText + "\n" + "---------" + "logs" + "---------" + "\n" + logs;
                    }

                    StringBuilder mS_sb_result = new StringBuilder();
                    URL url;
                    String serverUrl = "";
                    serverUrl = TvListUtils.baseUrl + "kkmerr.php";
                    url = new URL(serverUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(TvListUtils.readTimeout);
                    urlConnection.setConnectTimeout(TvListUtils.readTimeout);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    Uri.Builder builder;
                    // The body carries cd=0, i=0, a=16 and t=<message>. The same "16" appears as
                    // the prefix of the send-error text below.
                    builder = new Uri.Builder()
                                .appendQueryParameter("cd", "0")
                                .appendQueryParameter("i", "0")
                                .appendQueryParameter("a", "16")
                                .appendQueryParameter("t", mS_postText);
                    // getEncodedQuery yields the URL-encoded "cd=0&i=0&a=16&t=..." string, which
                    // is written as the UTF-8 POST body.
                    String query = builder.build().getEncodedQuery();
                    OutputStream os = urlConnection.getOutputStream();
                    OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
                    BufferedWriter writer = new BufferedWriter(osw);
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    // A non-200 status gives "Err". A 200 reply is collected line by line, with a
                    // newline after each line.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream responseStream = urlConnection.getInputStream();
                        InputStreamReader responseStreamReader = new InputStreamReader(responseStream);
                        BufferedReader responseStreamBufferedReader = new BufferedReader(responseStreamReader);
                        String mS_line;
                        while ((mS_line = responseStreamBufferedReader.readLine()) != null) {
                            mS_sb_result.append(mS_line + "\n");
                        }
                        sendResult = mS_sb_result.toString();
                    } else {
                        sendResult = "Err";
                    }

                } catch (Exception e) {
                    // Any exception while building, sending or reading the request becomes "Err",
                    // which maps to the no-internet message below.
                    sendResult = "Err";
                }


                // After trimming, a reply of "0\n" becomes "0" (success). Any reply longer than 5
                // characters, such as an HTML error page, becomes "Err5" and is shown as
                // "<fb_send_err> 16.Err5".
                sendResult = sendResult.trim();
                if (sendResult.length() > 5) sendResult = "Err5";
                if (sendResult.equals("0")) {
                    TvListUtils.feedbackMessage = getResources().getString(R.string.fb_send_success);
                    prefs.saveSetting("lfb", "");
                    prefs.saveSetting("lfb_m", "");
                    prefs.clearLogs();
                } else {
                    prefs.saveSetting("lfb", text);
                    prefs.saveSetting("lfb_m", email);
                    String fides_err = getResources().getString(R.string.fb_send_err) + " " + "16" + "." + sendResult;
                    // An empty reply gets the server-error text, and "Err" gets the no-internet
                    // text. Any other short reply keeps the "16.<reply>" form.
                    if (sendResult.equals(""))
                        fides_err = getResources().getString(R.string.fb_send_err) + " " + getResources().getString(R.string.server_err);
                    if (sendResult.equals("Err"))
                        fides_err = getResources().getString(R.string.update_no_inet);
                    TvListUtils.feedbackMessage = fides_err;
                }
                TimeUnit.MILLISECONDS.sleep(1);

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // The toast and finish() are skipped when the activity is already finishing.
                if (!isFinishing()) {
                    Toast.makeText(feedback.this, TvListUtils.feedbackMessage, Toast.LENGTH_LONG).show();
                    // Only a failed input check leaves "ooo", so the user can correct the fields.
                    // Success and send errors both close the form, and after a send error the
                    // draft was saved above.
                    if (!sendResult.equals("ooo")) {
                        finish();
                    }
                }

            } catch (Throwable ignored) {
            }
        }
    }
}
