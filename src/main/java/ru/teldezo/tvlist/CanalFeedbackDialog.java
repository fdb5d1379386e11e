/*
 * Collects a channel name and a comment and posts them to a server script, along with the number
 * of channels in the current store database, then reports the outcome in a toast. onCreateView
 * opens the settings database and the one channel database picked by TvListUtils.storeSlot, and
 * wires the close, info and send buttons. Each send runs a new FeedbackSendTask, whose three steps
 * pass data through the canalName and comment fields and the static TvListUtils.sendCanalFeedback
 * and canalFeedbackReply rather than through task parameters or results.
 */
package ru.teldezo.tvlist;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class CanalFeedbackDialog extends DialogFragment {

    EditText canalNameField, commentField;
    TextView regionText;

    Button sendButton;
    Button closeButton;
    ImageButton infoButton;

    /**
     * Hold the trimmed texts copied from the two input fields in onPreExecute. doInBackground
     * sends these copies, so edits made during a send are not included.
     */
    String canalName="", comment="";

    ChannelDatabase settings;
    /**
     * Only the database whose number equals storeSlot is created. The other four stay null for the
     * dialog's life.
     */
    TvDatabase channelDb1,channelDb2,channelDb3,channelDb4,channelDb5;
    FeedbackSendTask sendTask;
    DialogFragment helpDialog;


    public void closeDialog()
    { dismiss(); }

    /**
     * An AsyncTask object can be executed only once, so each press needs a new FeedbackSendTask.
     * All three branches create and start one, and the earlier task, whatever its status, is
     * neither reused nor cancelled.
     */
    public void sendFeedback()
    {
        if (sendTask != null) {
            if (sendTask.getStatus().toString().equals("RUNNING")) {
                sendTask = null;
                sendTask = new FeedbackSendTask();
                sendTask.execute();
            } else {
                sendTask = new FeedbackSendTask();
                sendTask.execute();
            }
        } else {
            sendTask = new FeedbackSendTask();
            sendTask.execute();
        }
    }

    /**
     * Marks "ypclick" as "1" before showing, so opening help by hand also stops the automatic help
     * in onCreateView. The topic reaches the help dialog only through the static
     * TvListUtils.helpTopic, so it is set before HelpDialog is created.
     */
    public void showHelp()
    {
        settings.saveSetting("ypclick", "1");
        TvListUtils.helpTopic=12;   //set tip
        helpDialog = new HelpDialog();
        helpDialog.show(getFragmentManager(), "dlg_help");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog's content is set, and
        // DialogFragment sets it after onCreateView returns, so the title bar is removed here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_nocanal, null);
        // Any exception during setup is caught below and saved to the "log" setting with the
        // "dld_nc_cre.0." prefix. The view is still returned, but listeners after the failing step
        // are not attached.
        try {
            settings = new ChannelDatabase(getActivity());
            settings.openDatabase();

            // Only the database matching storeSlot (1 to 5, file main<N>.db) is opened.
            // FeedbackSendTask later reads that same one, so storeSlot has to stay in this
            // range and unchanged while the dialog is open.
            if (TvListUtils.storeSlot==1) { channelDb1 = new TvDatabase(getActivity(), "main1.db"); channelDb1.open();}
            if (TvListUtils.storeSlot==2) { channelDb2 = new TvDatabase(getActivity(), "main2.db"); channelDb2.open();}
            if (TvListUtils.storeSlot==3) { channelDb3 = new TvDatabase(getActivity(), "main3.db"); channelDb3.open();}
            if (TvListUtils.storeSlot==4) { channelDb4 = new TvDatabase(getActivity(), "main4.db"); channelDb4.open();}
            if (TvListUtils.storeSlot==5) { channelDb5 = new TvDatabase(getActivity(), "main5.db"); channelDb5.open();}

            canalNameField=(EditText) v.findViewById(R.id.can_name);
            commentField=(EditText) v.findViewById(R.id.komment);
            regionText=(TextView) v.findViewById(R.id.can_region);
            regionText.setText(getResources().getString(R.string.region)+": "+TvListUtils.cityName+" ("+TvListUtils.regionName+")");

            closeButton = (Button) v.findViewById(R.id.dnc_btn_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    closeDialog();
                }
            });

            infoButton = (ImageButton) v.findViewById(R.id.dnc_btn_info);
            infoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showHelp();
                }
            });

            sendButton = (Button) v.findViewById(R.id.dnc_btn_cansend);
            sendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sendFeedback();
                }
            });

            // Help opens by itself only while "ypclick" is not "1". The flag is saved before the
            // dialog is shown, so the help appears on the first opening and not again.
            String s_yes=settings.getSetting("ypclick");
            if (!s_yes.equals("1")) {
                settings.saveSetting("ypclick", "1");
                TvListUtils.helpTopic=12;   //set tip
                helpDialog = new HelpDialog();
                helpDialog.show(getFragmentManager(),"dlg_help");
            }

        }
        catch(Exception e) { settings.saveSetting("log","dld_nc_cre.0."+e.toString());}
        return v;
    }


    //send feedback
    class FeedbackSendTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread before doInBackground. A name shorter than two characters after
         * trimming, such as " A ", only shows the hint. The flag stays 0, so no request is made,
         * onPostExecute does not dismiss, and the dialog stays open for correction. "AB" passes
         * and is sent.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // sendCanalFeedback acts as the go flag for this send: 0 skips the request and 1 sends it.
            // The fields are read here because doInBackground runs off the UI thread.
            TvListUtils.sendCanalFeedback = 0;
            TvListUtils.existingCanalCid="";
            canalName = canalNameField.getText().toString().trim();
            comment = commentField.getText().toString().trim();
            if (canalName.length()<2) Toast.makeText(getActivity(),getResources().getString(R.string.nocanal_hint), Toast.LENGTH_LONG).show();
            else TvListUtils.sendCanalFeedback=1;
        }

        @Override
        protected Void doInBackground(Void... params) {
            TvListUtils.existingCanalCid = "";
            if (TvListUtils.sendCanalFeedback == 1) {
                //check counts
                Cursor curAll=null;

                if (TvListUtils.storeSlot==1) curAll=channelDb1.getCanals();
                if (TvListUtils.storeSlot==2) curAll=channelDb2.getCanals();
                if (TvListUtils.storeSlot==3) curAll=channelDb3.getCanals();
                if (TvListUtils.storeSlot==4) curAll=channelDb4.getCanals();
                if (TvListUtils.storeSlot==5) curAll=channelDb5.getCanals();

                // The row count is sent twice: as the "cd" parameter and as the fourth line of the
                // "t" text.
                String cntch=String.valueOf(curAll.getCount());
                curAll.close();

                String query = "", query2 = "";
                query2 = TvListUtils.versionMajor + "_" + TvListUtils.versionMinor;

                HttpURLConnection connection = null;
                StringBuilder response = null;
                // The body lines are 0, Android, versionMajor_versionMinor, channel count, name and
                // comment, e.g. "0\nAndroid\nx_3\n120\nName\nText".
                query = "0"+"\n"+"Android"+"\n"+
                        query2+"\n"+cntch+"\n"+
                        canalName+"\n"+comment;
                try {
                    URL url = null;

                    url = new URL(TvListUtils.baseUrl + "kkmerr.php");

                    connection = (HttpURLConnection) url.openConnection();
                    // The same TvListUtils.readTimeout, in milliseconds, limits both connecting
                    // and reading. A timeout throws and ends as "Err2".
                    connection.setReadTimeout(TvListUtils.readTimeout);
                    connection.setConnectTimeout(TvListUtils.readTimeout);
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    // Uri.Builder percent-encodes each value, so the newlines in query become %0A
                    // and all six lines arrive as the single parameter "t". getEncodedQuery
                    // returns "cd=...&i=0&a=17&t=..." with no leading question mark, which is the
                    // form body written below.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("cd", cntch)
                            .appendQueryParameter("i", "0")
                            .appendQueryParameter("a", "17")
                            .appendQueryParameter("t", query);
                    String query333 = builder.build().getEncodedQuery();

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query333);
                    writer.flush();
                    writer.close();
                    os.close();
                    response = new StringBuilder();
                    // The body is read only for HTTP 200, and any other status gives "Err1". Lines
                    // are rejoined with "\n", and the trim below removes the trailing one, so a
                    // reply of "0" ends as exactly "0".
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = reader.readLine()) != null)
                            response.append(line + "\n");
                        TvListUtils.canalFeedbackReply = response.toString();
                    }
                    else TvListUtils.canalFeedbackReply = "Err1";
                } catch (Exception exception) {
                    TvListUtils.canalFeedbackReply = "Err2";}
                TvListUtils.canalFeedbackReply=TvListUtils.canalFeedbackReply.trim();
                // After trimming, any reply longer than five characters, such as an HTML page,
                // becomes "Err5". Replies like "0", "Err1" and "Err2" pass through unchanged.
                if (TvListUtils.canalFeedbackReply.length()>5) TvListUtils.canalFeedbackReply="Err5";   //catch other error
            }
            try {
                TimeUnit.MILLISECONDS.sleep(1);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread. Only "0" counts as success. An empty reply shows the server-error
         * text, "Err" or "Err2" shows the no-internet text, and anything else, such as "Err1",
         * shows the error text plus " 17." and the reply. The dialog closes after every attempted
         * send, and any exception here, for example from getResources once the fragment is
         * detached, is ignored.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            String toast="";
            try {
                if (TvListUtils.sendCanalFeedback == 1) {
                    if (TvListUtils.canalFeedbackReply.equals("0")) {
                        toast = getResources().getString(R.string.fb_send_success);
                        Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();
                    } else {
                        toast = getResources().getString(R.string.fb_send_err) + " 17."+TvListUtils.canalFeedbackReply;
                        if (TvListUtils.canalFeedbackReply.equals(""))
                            toast = getResources().getString(R.string.fb_send_err) + " " + getResources().getString(R.string.server_err);
                        if (TvListUtils.canalFeedbackReply.equals("Err")) toast = getResources().getString(R.string.update_no_inet);
                        if (TvListUtils.canalFeedbackReply.equals("Err2")) toast = getResources().getString(R.string.update_no_inet);
                        Toast.makeText(getActivity(), toast, Toast.LENGTH_LONG).show();
                    }
                    dismiss();
                }
            }
            catch(Exception e)
            {}
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
