/*
 * Builds a borderless help dialog whose body text and optional title are chosen by the shared
 * static TvListUtils.helpTopic and come from string resources, raw text resources, or saved
 * settings. onCreateView opens a ChannelDatabase and fills the views. onDismiss then calls
 * notifyHost, which uses the same static value to choose which host activity type to cast to and
 * which callback to run, and afterwards closes the database. Exceptions are not rethrown; they are
 * written to the "log" setting. The same topic value must hold from creation to dismissal, because
 * it is read again at the end.
 */
package ru.teldezo.tvlist;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

/**
 * Shows one help topic chosen by TvListUtils.helpTopic, read once in onCreateView and again on
 * dismiss. Values 1 to 18 each pick a text, and some also pick a title or a button label. Any
 * other value leaves the text empty and the title hidden.
 */
public class HelpDialog extends DialogFragment {
    /**
     * Receives the body text, either parsed as HTML or set as plain text depending on the topic.
     */
    TextView textView;
    /**
     * Opened in onCreateView and closed in onDismiss; in between it serves settings reads for
     * topics 14 and 17 and takes exception log entries.
     */
    ChannelDatabase storage;
    Button closeButton;
    /**
     * Holds the title text; it is hidden unless a topic branch makes it visible.
     */
    LinearLayout titleLayout;
    TextView titleText;

    // TvListUtils.helpTopic selects the help topic and the screen to notify on dismiss
    public void notifyHost() {
        // Each branch casts getActivity() to the activity type that goes with its topic. If the
        // host is a different type, the ClassCastException is caught below and logged, so no
        // callback runs.
        try {
            if (TvListUtils.helpTopic==1) {
                General ac = (General) getActivity();
                if (ac!=null && !ac.isFinishing()) {
                    ac.onHelpDismissed();
                }
            }
            if (TvListUtils.helpTopic==2) {
                change_clist ac = (change_clist) getActivity();
                if (ac!=null && !ac.isFinishing()) {
                    ac.markHelpSeen();
                }
            }
            if (TvListUtils.helpTopic==3) {
                canal_info ac=(canal_info)getActivity();
                if (ac!=null && !ac.isFinishing()) {
                    ac.requestPendingCalendarPermission();
                }
            }
            // Topics 5 through 8 hand their own topic number back to showSortDialog. Topics 4 and
            // 9 to 17 have no callback here.
            if (TvListUtils.helpTopic>4 && TvListUtils.helpTopic<9) {
                about ac=(about)getActivity();
                if (ac!=null && !ac.isFinishing()) {
                    ac.showSortDialog(TvListUtils.helpTopic);
                }
            }
            if (TvListUtils.helpTopic==18) {
                General ac=(General)getActivity();
                if (ac!=null && !ac.isFinishing()) {
                    ac.onBillingHelpDismissed();
                }
            }
        } catch (Exception e) {
            // For topic 3 the logged value starts with "dlg_hlp_ex.0.dh_aim=3." and the exception
            // text follows.
            storage.saveSetting("log", "dlg_hlp_ex.0.dh_aim="+TvListUtils.helpTopic+"."+e.toString());
        }
    }

    /**
     * Only defers to the superclass. A cancelled dialog still goes through onDismiss, so the host
     * callback and the database close still run.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content view is attached, and
        // DialogFragment attaches it only after onCreateView returns. The transparent background
        // lets the inflated layout's own background form the visible dialog shape.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_help, null);
        try {
            // The database must be open before topics 14 and 17 read settings and before the catch
            // block below logs to it.
            storage = new ChannelDatabase(getActivity());
            storage.openDatabase();
            textView = (TextView) v.findViewById(R.id.dh_text);
            titleText = (TextView) v.findViewById(R.id.dh_title_text);
            titleLayout = (LinearLayout) v.findViewById(R.id.dh_title_ll);
            // Hidden by default, so topics 9 to 12 and any unknown topic show no title row.
            titleLayout.setVisibility(View.GONE);
            // Stays empty for any topic outside 1 to 18, so the dialog then shows only the close
            // button.
            String text = "";
            if (TvListUtils.helpTopic == 1 || TvListUtils.helpTopic == 3) {
                text = getResources().getString(R.string.help_1);
                titleLayout.setVisibility(View.GONE);
            }
            if (TvListUtils.helpTopic == 2) {
                try {
                    // The raw resource is read into a buffer of in.available() bytes, decoded with
                    // the platform default charset, and given a trailing newline. The same pattern
                    // repeats for every raw topic. If reading throws, text stays empty, but the
                    // title row below is still shown.
                    final InputStream in = getResources().openRawResource(R.raw.help_canlist);
                    int len = in.available();
                    byte[] bt = new byte[len];
                    in.read(bt);
                    in.close();
                    text = new String(bt) + "\n";
                } catch (Exception e) {
                }
                titleLayout.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.fhelp_title));
            }
            if (TvListUtils.helpTopic == 4) {
                try {
                    final InputStream in = getResources().openRawResource(R.raw.help_first);
                    int len = in.available();
                    byte[] bt = new byte[len];
                    in.read(bt);
                    in.close();
                    text = new String(bt) + "\n";
                } catch (Exception e) {
                }
                titleLayout.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.fhelp_title));
            }
            if (TvListUtils.helpTopic == 5) {
                try {
                    final InputStream in = getResources().openRawResource(R.raw.help_gen);
                    int len = in.available();
                    byte[] bt = new byte[len];
                    in.read(bt);
                    in.close();
                    text = new String(bt) + "\n";
                } catch (Exception e) {
                }
                titleLayout.setVisibility(View.VISIBLE);
                // Topics 5 to 8 take their titles from menu_help entries 0 to 3 in order, so the
                // array needs at least four items.
                titleText.setText(getResources().getStringArray(R.array.menu_help)[0]);
            }
            if (TvListUtils.helpTopic == 6) {
                try {
                    final InputStream in = getResources().openRawResource(R.raw.help_can);
                    int len = in.available();
                    byte[] bt = new byte[len];
                    in.read(bt);
                    in.close();
                    text = new String(bt) + "\n";
                } catch (Exception e) {
                }
                titleLayout.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getStringArray(R.array.menu_help)[1]);
            }
            if (TvListUtils.helpTopic == 7) {
                try {
                    final InputStream in = getResources().openRawResource(R.raw.help_time);
                    int len = in.available();
                    byte[] bt = new byte[len];
                    in.read(bt);
                    in.close();
                    text = new String(bt) + "\n";
                } catch (Exception e) {
                }
                titleLayout.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getStringArray(R.array.menu_help)[2]);
            }
            if (TvListUtils.helpTopic == 8) {
                try {
                    final InputStream in = getResources().openRawResource(R.raw.help_poisk);
                    int len = in.available();
                    byte[] bt = new byte[len];
                    in.read(bt);
                    in.close();
                    text = new String(bt) + "\n";
                } catch (Exception e) {
                }
                titleLayout.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getStringArray(R.array.menu_help)[3]);
            }
            if (TvListUtils.helpTopic == 9) {
                try {
                    final InputStream in = getResources().openRawResource(R.raw.licinfo);
                    int len = in.available();
                    byte[] bt = new byte[len];
                    in.read(bt);
                    in.close();
                    text = new String(bt) + "\n";
                } catch (Exception e) {
                }
            }
            if (TvListUtils.helpTopic == 10) {
                try {
                    final InputStream in = getResources().openRawResource(R.raw.help_time_one_can);
                    int len = in.available();
                    byte[] bt = new byte[len];
                    in.read(bt);
                    in.close();
                    text = new String(bt) + "\n";
                } catch (Exception e) {
                }
            }
            if (TvListUtils.helpTopic == 11) {
                try {
                    final InputStream in = getResources().openRawResource(R.raw.help_time_gen);
                    int len = in.available();
                    byte[] bt = new byte[len];
                    in.read(bt);
                    in.close();
                    text = new String(bt) + "\n";
                } catch (Exception e) {
                }
            }
            if (TvListUtils.helpTopic == 12) {
                try {
                    final InputStream in = getResources().openRawResource(R.raw.help_no_canal);
                    int len = in.available();
                    byte[] bt = new byte[len];
                    in.read(bt);
                    in.close();
                    text = new String(bt) + "\n";
                } catch (Exception e) {
                }
            }
            if (TvListUtils.helpTopic == 13) {
                try {
                    final InputStream in = getResources().openRawResource(R.raw.help_sl_canlist);
                    int len = in.available();
                    byte[] bt = new byte[len];
                    in.read(bt);
                    in.close();
                    text = new String(bt) + "\n";
                } catch (Exception e) {
                }
                titleLayout.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.what_ntn));
            }
            if (TvListUtils.helpTopic == 14) {
                // The setting holds entries joined by "%", each written as label_code. Code "1"
                // appends the yes string, code "2" appends the no string, and any other code
                // leaves just "label: " with no newline. For example, "A_1%B_2" gives "A:
                // <yes>\nB: <no>\n".
                String t = storage.getSetting("eea_res1_his");
                text = getResources().getString(R.string.gdpr_q1) + "\n\n";
                String[] n = t.split("%");
                // The empty check must come first, because "".split("%") gives one empty element,
                // and reading fields[1] from it would throw.
                if (t.equals("")) {
                    text=text+"\n"+getResources().getString(R.string.gdpr_no_answers)+"\n";
                } else {
                    // A non-empty value can still split into zero elements. "%" alone (or "%%")
                    // yields an empty array because trailing empty strings are dropped, and that
                    // case falls to the no-answers text.
                    if (n.length > 0) {
                        for (int j=0; j<n.length; j++) {
                            String[] fields = n[j].split("_");
                            text = text + fields[0] + ": ";
                            if (fields[1].equals("1")) text = text + getResources().getString(R.string.gdpr_yes) + "\n";
                            if (fields[1].equals("2")) text = text + getResources().getString(R.string.gdpr_no) + "\n";
                        }
                    } else {
                        text=text+"\n"+getResources().getString(R.string.gdpr_no_answers)+"\n";
                    }
                }

                // The second question uses the same format, read from the eea_res2_his setting.
                text = text + "\n" + getResources().getString(R.string.gdpr_q2) + "\n\n";
                t = storage.getSetting("eea_res2_his");
                n = t.split("%");
                if (t.equals("")) {
                    text=text+"\n"+getResources().getString(R.string.gdpr_no_answers)+"\n";
                } else {
                    if (n.length > 0) {
                        for (int j=0; j<n.length; j++) {
                            String[] fields = n[j].split("_");
                            text = text + fields[0] + ": ";
                            if (fields[1].equals("1")) text = text + getResources().getString(R.string.gdpr_yes) + "\n";
                            if (fields[1].equals("2")) text = text + getResources().getString(R.string.gdpr_no) + "\n";
                        }
                    } else {
                        text=text+"\n"+getResources().getString(R.string.gdpr_no_answers)+"\n";
                    }
                }

                // The third question's heading is wrapped in "..." on both sides, and its answers
                // come from eea_res3_his in the same format.
                text = text + "\n..." + getResources().getString(R.string.gdpr_q3) + "...\n\n";
                t = storage.getSetting("eea_res3_his");
                n = t.split("%");
                if (t.equals("")) {
                    text=text+"\n"+getResources().getString(R.string.gdpr_no_answers)+"\n";
                } else {
                    if (n.length > 0) {
                        for (int j=0; j<n.length; j++) {
                            String[] fields = n[j].split("_");
                            text = text + fields[0] + ": ";
                            if (fields[1].equals("1")) text = text + getResources().getString(R.string.gdpr_yes) + "\n";
                            if (fields[1].equals("2")) text = text + getResources().getString(R.string.gdpr_no) + "\n";
                        }
                    } else {
                        text=text+"\n"+getResources().getString(R.string.gdpr_no_answers)+"\n";
                    }
                }
            }
            if (TvListUtils.helpTopic == 15) {
                // Built from two string resources separated by a blank line, with no title row.
                text = getResources().getString(R.string.font_no_sub1) + "\n\n" + getResources().getString(R.string.font_no_sub2) + "\n";
                titleLayout.setVisibility(View.GONE);
            }
            if (TvListUtils.helpTopic == 16) {
                try {
                    final InputStream in = getResources().openRawResource(R.raw.help_ad);
                    int len = in.available();
                    byte[] bt = new byte[len];
                    in.read(bt);
                    in.close();
                    text = new String(bt) + "\n";
                } catch (Exception e) {
                }
                titleLayout.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.adoff_help_vopr));
            }
            if (TvListUtils.helpTopic == 17) {
                try {
                    final InputStream in = getResources().openRawResource(R.raw.subs_hint_ru);
                    int len = in.available();
                    byte[] bt = new byte[len];
                    in.read(bt);
                    in.close();
                    text = new String(bt) + "\n";
                } catch (Exception e) {
                }
                // The raw text carries the placeholder token "price_inf", which is replaced with
                // the stored price, or with a fixed fallback text when the setting is empty. If
                // the raw read failed, text is empty and there is nothing to replace.
                String price = storage.getSetting("ru.teldezo.tvlist_ru_premium_pr");
                if (price.equals("")) price = "Не загружена";
                text = text.replace("price_inf", price);
                titleLayout.setVisibility(View.VISIBLE);
                titleText.setText(getResources().getString(R.string.adoff_detail));
            }
            if (TvListUtils.helpTopic == 18) {
                text = getResources().getString(R.string.billing_no_con1) + "\n";
                titleLayout.setVisibility(View.GONE);
            }
            // This list is exactly the topics whose text comes from raw resources. Only those are
            // parsed as HTML; topics 1, 3, 14, 15 and 18 and unknown values are set as plain text.
            if (TvListUtils.helpTopic == 2 || TvListUtils.helpTopic == 4 || TvListUtils.helpTopic == 5 || TvListUtils.helpTopic == 6 || TvListUtils.helpTopic == 7 || TvListUtils.helpTopic == 8 || TvListUtils.helpTopic == 9 || TvListUtils.helpTopic == 10 || TvListUtils.helpTopic == 11 || TvListUtils.helpTopic == 12 || TvListUtils.helpTopic == 13 || TvListUtils.helpTopic == 16 || TvListUtils.helpTopic == 17) {
                textView.setText(TvListUtils.fromHtml(text));
            } else {
                textView.setText(text);
            }
            closeButton = (Button) v.findViewById(R.id.dh_close_btn);
            // A click only dismisses. The host callback runs later from onDismiss, the same path a
            // back-press or outside-touch cancel takes.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            closeButton.setText(getResources().getString(R.string.close));
            // Topics 1 and 3 replace the default close label with the ponial string.
            if (TvListUtils.helpTopic == 1 || TvListUtils.helpTopic == 3) {
                closeButton.setText(getResources().getString(R.string.ponial));
            }
        } catch (Exception e) {
            // On failure the view is still returned, possibly with only some fields set.
            storage.saveSetting("log", "dlg_hlp_cre.0."+e.toString());
        }
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // notifyHost runs before storage.close() so that its catch block can still write to the
        // log.
        notifyHost();
        storage.close();
    }
}
