/*
 * Presents a consent prompt whose text depends on TvListUtils.gdprMode and returns the user's
 * answer to the hosting activity. onCreateView builds the message, the optional policy link and
 * the under-16 notice. The agree and decline buttons store a code in consent and then dismiss.
 * onDismiss calls deliverConsent, which routes the code to General or prefs according to
 * TvListUtils.gdprHost, and then closes the ChannelDatabase opened during view creation. That
 * database also supplies the stored answer history for mode 10 and receives the exception logs.
 */
package ru.teldezo.tvlist;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;

/**
 * Asks for consent: 1 means agree, 2 means decline, 0 means no answer. Only nonzero codes are
 * delivered. TvListUtils.gdprHost selects the host type: 0 for General, 1 for prefs. Any other
 * value delivers nothing.
 */
public class GdprDialog extends DialogFragment {

    /**
     * Opened in onCreateView and closed in onDismiss. Between those points it serves the mode-10
     * history read and error logging.
     */
    ChannelDatabase storage;

    TextView messageText, linkText;
    TextView under16NoticeText;
    Button agreeButton, declineButton;
    /**
     * Reset to 0 in onCreateView so that a recreated view does not carry an earlier answer. It
     * stays 0 when the dialog is cancelled.
     */
    Integer consent = 0;

    /**
     * Casts getActivity() to the host type chosen by gdprHost. A host of another type, or a
     * missing one, throws, and the exception is logged as "dgdpr_ex.0." plus its text. An activity
     * that is finishing gets no callback.
     */
    public void deliverConsent()
    {
        try
        {

            if (TvListUtils.gdprHost == 0) {
                if (consent > 0) {
                    General activity = (General) getActivity();
                    if (!activity.isFinishing()) {
                        activity.onGdprChoice(consent);
                    }
                }
             }

            if (TvListUtils.gdprHost == 1) {
                if (consent > 0) {
                    prefs activity = (prefs) getActivity();
                    if (!activity.isFinishing()) {
                        activity.handleGdprChoice(consent);
                    }
                }
            }


        }
        catch (Exception ex)
        {

            storage.saveSetting("log", "dgdpr_ex." + "0." + ex.toString());
        }

    }

    /**
     * Opens the fixed policy address with an ACTION_VIEW intent. If no installed app handles it,
     * startActivity throws; the exception is logged as "dgdpr_gopol.0." instead of crashing.
     */
    public void openPolicy()
    {
        try
        {

            String url = "https://policies.google.com/technologies/partner-sites";
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));

        }
        catch (Exception ex)
        {

            storage.saveSetting("log", "dgdpr_gopol." + "0." + ex.toString());
        }

    }


    /**
     * Base behaviour only. A cancel still reaches onDismiss, where deliverConsent drops the 0
     * code.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg,
                             Bundle b) {
        
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));



        View v = inflater.inflate(R.layout.dialog_gdpr, null);

        // All setup runs inside one try block. An exception at any step is logged as
        // "dgdpr_cre.0." and the partly built view is still returned, so the later steps are
        // skipped.
        try
        {

        consent = 0;

        Activity ctx = getActivity();

        storage = new ChannelDatabase(ctx);
        storage.openDatabase();

        agreeButton = (Button)v.findViewById(R.id.dgdpr_btn_da);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consent = 1;
                dismiss();
            }
        });
        declineButton = (Button)v.findViewById(R.id.dgdpr_btn_net);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consent = 2;
                dismiss();
            }
        });

        agreeButton.setText(getResources().getString(R.string.gdpr_yes));
        declineButton.setText(getResources().getString(R.string.gdpr_no));

        messageText = (TextView)v.findViewById(R.id.dgdpr_text);
        linkText = (TextView)v.findViewById(R.id.dgdpr_link);
        // Both the link and the under-16 notice start hidden; only modes 3 and 10 reveal them.
        linkText.setVisibility(View.GONE);

        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPolicy();
            }
        });

        under16NoticeText = (TextView)v.findViewById(R.id.dgdpr_no16);
        under16NoticeText.setVisibility(View.GONE);

        // TvListUtils.gdprMode selects the message. 1 and 2 use plain strings; 3 and 10 use
        // the HTML raw resource plus the policy link. Any other value leaves the layout text and
        // hides the link.
        if (TvListUtils.gdprMode == 1) {
            String defaultMessage = getResources().getString(R.string.gdpr_q1) + "\n";
            messageText.setText(defaultMessage);
        }

        if (TvListUtils.gdprMode == 2) {
            String defaultMessage = getResources().getString(R.string.gdpr_q2) + "\n";
            messageText.setText(defaultMessage);
        }

        // Reads the whole raw resource into a buffer sized by available() and decodes it with the
        // platform default charset. If the read fails, the message stays empty, but the link is
        // still set up and shown.
        if (TvListUtils.gdprMode == 3) {
            String gdprMessage = "";
            try
            {
                InputStream raw_file = getResources().openRawResource(R.raw.gdpr_q);
                byte[] buffer = new byte[raw_file.available()];
                raw_file.read(buffer);
                raw_file.close();
                gdprMessage = new String(buffer) + "\n";
            }
            catch (Exception ex) { }
            // replaceAll treats "this app" as a regular expression. It contains no special
            // characters, so every literal occurrence is replaced with the app name.
            gdprMessage = gdprMessage.replaceAll("this app", getResources().getString(R.string.app_name));
            messageText.setText(TvListUtils.fromHtml(gdprMessage));

            String linkTxt = getResources().getString(R.string.gdpr_link_text).replaceAll("this app", getResources().getString(R.string.app_name));
            // The <u> tags make fromHtml render the link text underlined.
            linkTxt = "<u>" + linkTxt + "</u>";
            linkText.setText(TvListUtils.fromHtml(linkTxt));
            linkText.setVisibility(View.VISIBLE);


            // The under-16 notice is shown only when TvListUtils.personalizedAds is 0.
            if (TvListUtils.personalizedAds == 0) {
                under16NoticeText.setVisibility(View.VISIBLE);
            }
        }

        if (TvListUtils.gdprMode == 10) {

            // Starts at 0, so an empty history, or one without any "1" answer, shows the under-16
            // notice.
            Integer chosenConsent = 0;

            String answerHistory = storage.getSetting("eea_res2_his");
            // Entries are separated by "%" and fields within an entry by "_"; the second field is
            // the answer. Splitting "" yields a single empty entry, which is why the empty string
            // is checked explicitly. An entry without "_" makes params[1] throw, and the outer
            // catch then skips the rest of this mode.
            String[] answers = answerHistory.split("%");
            if (!(
                    answerHistory.equals("") || (answers.length <= 0)
            ))
            {
                // the last "1" or "2" answer in the stored history decides
                for (int i=0; i<(answers.length); i++) {
                    String answer = answers[i];
                    String[] params = answer.split("_");

                    // For the history "x_1%y_2", the first entry sets 1 and the second resets to
                    // 0, so the notice shows. For "x_2%y_1", the result ends at 1 and the notice
                    // stays hidden. Any other answer value leaves the previous result unchanged.
                    if (params[1].equals("1")) {
                        chosenConsent = 1;
                    }
                    if (params[1].equals("2")) {
                        chosenConsent = 0;
                    }

                }
            }

            // Same message and link setup as mode 3. Only the notice condition differs: it uses
            // the stored history instead of TvListUtils.personalizedAds.
            String gdprMessage = "";
            try
            {
                InputStream raw_file = getResources().openRawResource(R.raw.gdpr_q);
                byte[] buffer = new byte[raw_file.available()];
                raw_file.read(buffer);
                raw_file.close();
                gdprMessage = new String(buffer) + "\n";
            }
            catch (Exception ex) { }
            gdprMessage = gdprMessage.replaceAll("this app", getResources().getString(R.string.app_name));
            messageText.setText(TvListUtils.fromHtml(gdprMessage));

            String linkTxt = getResources().getString(R.string.gdpr_link_text).replaceAll("this app", getResources().getString(R.string.app_name));
            linkTxt = "<u>" + linkTxt + "</u>";
            linkText.setText(TvListUtils.fromHtml(linkTxt));
            linkText.setVisibility(View.VISIBLE);
            
            if (chosenConsent == 0) {
                under16NoticeText.setVisibility(View.VISIBLE);
            }
        }

        }
        catch (Exception ex)
        {

            storage.saveSetting("log", "dgdpr_cre." + "0." + ex.toString());
        }


        return v;
    }

    /**
     * Delivery runs before close because deliverConsent logs through storage when it fails.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        deliverConsent();
        storage.close();
    }
    
}
