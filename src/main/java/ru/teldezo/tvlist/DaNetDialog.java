/*
 * Shows a two-button yes/no dialog whose message and button labels depend on
 * TvListUtils.daNetMode, records which button was pressed, and on dismissal passes that answer to
 * a method on the host activity chosen by the same mode. onCreateView opens a ChannelDatabase,
 * which supplies the channel name in mode 5 and receives error log lines. onDismiss calls
 * applyDialogResult and only then closes that database, so the dispatch step can still log.
 * Callers must set daNetMode, and for mode 5 also TvListUtils.existingCanalCid, before the dialog
 * is shown.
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
import android.widget.TextView;

import java.io.InputStream;

/**
 * Yes/no dialog whose text and follow-up both depend on TvListUtils.daNetMode. The mode is read when
 * the view is built and again on dismissal, then reset to 0.
 */
public class DaNetDialog extends DialogFragment {
    ChannelDatabase prefs;
    /**
     * Answer code: 0 means no button was pressed (for example a back-press dismissal), 1 means yes
     * and 2 means no.
     */
    Integer result = 0;
    Button yesButton;
    Button noButton;
    TextView messageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_da_net, null);
        try {
            // Reset on every view build, so a dismissal with no button press reports 0.
            result = 0;
            prefs = new ChannelDatabase(getActivity());
            prefs.openDatabase();
            yesButton = v.findViewById(R.id.ddn_btn_da);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before dismiss(), because dismissal triggers onDismiss, which reads
                    // result through applyDialogResult.
                    result = 1;
                    dismiss();
                }
            });
            noButton = v.findViewById(R.id.ddn_btn_net);
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result = 2;
                    dismiss();
                }
            });
            // Default labels go first; modes 1 and 8 overwrite one or both of them below.
            yesButton.setText(getResources().getString(R.string.yes));
            noButton.setText(getResources().getString(R.string.no));
            if (TvListUtils.daNetMode == 1) {
                noButton.setText(getResources().getString(R.string.isam));
            }
            messageText = v.findViewById(R.id.ddn_text);
            // Stays empty when daNetMode is 0 or outside 1..9.
            String tmp = "";
            if (TvListUtils.daNetMode == 1) {
                tmp = getResources().getString(R.string.load_def_can) + "\n\n" + getResources().getString(R.string.load_def_hint);
            }
            if (TvListUtils.daNetMode == 2) {
                tmp = getResources().getString(R.string.nocan_start) + "\n\n" + getResources().getString(R.string.load_prog);
            }
            if (TvListUtils.daNetMode == 3) {
                tmp = getResources().getString(R.string.load_prog);
            }
            if (TvListUtils.daNetMode == 4) {
                tmp = getResources().getString(R.string.load_prog_fs) + "\n\n" + getResources().getString(R.string.load_prog);
            }
            if (TvListUtils.daNetMode == 5) {
                // Builds the text as part1 "name" part2, a blank line, then part3, with the name
                // looked up by TvListUtils.existingCanalCid.
                tmp = getResources().getString(R.string.can_exist_dialog1) + " \"" + prefs.getChannelName(TvListUtils.existingCanalCid) + "\" " + getResources().getString(R.string.can_exist_dialog2) + "\n\n" + getResources().getString(R.string.can_exist_dialog3);
            }
            if (TvListUtils.daNetMode == 6) {
                tmp = getResources().getString(R.string.all_cannum_pp);
            }
            if (TvListUtils.daNetMode == 7) {
                tmp = getResources().getString(R.string.all_cannum_sbros);
            }
            if (TvListUtils.daNetMode == 8) {
                try {
                    InputStream is = getResources().openRawResource(R.raw.promo_ad);
                    // The buffer is sized from available() and filled by a single read. On any
                    // exception tmp stays empty, but the two button labels below are still
                    // changed.
                    final byte[] buffer = new byte[is.available()];
                    is.read(buffer);
                    is.close();
                    String out = new String(buffer);
                    tmp = out + "\n";
                } catch (Exception ex) {
                }
                yesButton.setText(getResources().getString(R.string.podrobnee));
                noButton.setText(getResources().getString(R.string.close));
            }
            if (TvListUtils.daNetMode == 9) {
                tmp = getResources().getString(R.string.all_pp_cannum);
            }
            // Only the mode 8 text is run through TvListUtils.fromHtml; every other mode sets
            // plain text.
            if (TvListUtils.daNetMode == 8) {
                messageText.setText(TvListUtils.fromHtml(tmp));
            } else {
                messageText.setText(tmp);
            }
        } catch (Exception e) {
            // Any failure while building the view is logged as "dld_dn_cre.0.<exception>", and the
            // partly set up view is still returned.
            prefs.saveSetting("log", "dld_dn_cre." + "0" + "." + e.toString());
        }
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Runs before prefs.close() because its catch block writes to the log through prefs.
        applyDialogResult();
        prefs.close();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
    }

    /**
     * Forwards the answer to the host by mode. Mode 1 forwards every result, including 0. Modes 2,
     * 3, 4, 6, 7, 8 and 9 forward only 1 or 2. Mode 5 and any other value just reset the mode. A
     * null or finishing activity is skipped without error.
     */
    public void applyDialogResult() {
        try {
            if (TvListUtils.daNetMode == 1) {
                General activity = (General) getActivity();
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        activity.onLoadDefaultChannels(result, 0);
                    }
                }
            }
            if (TvListUtils.daNetMode == 2 && result > 0) {
                General activity = (General) getActivity();
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        activity.onNoChannelsAtStart(result);
                    }
                }
            }
            // Modes 3 and 4 differ only in their message text and share the same callback.
            if ((TvListUtils.daNetMode == 3 || TvListUtils.daNetMode == 4) && result > 0) {
                General activity = (General) getActivity();
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        activity.onLoadProgram(result);
                    }
                }
            }
            if ((TvListUtils.daNetMode == 6 || TvListUtils.daNetMode == 7 || TvListUtils.daNetMode == 9) && result > 0) {
                // Modes 6, 7 and 9 expect a change_clist host, while the rest expect General. A
                // host of the wrong type makes the cast throw, the exception is logged, and
                // daNetMode keeps its value.
                change_clist activity = (change_clist) getActivity();
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        // The mode is passed along so the host can tell modes 6, 7 and 9 apart.
                        activity.postDelayedAction(result, TvListUtils.daNetMode);
                    }
                }
            }
            if (TvListUtils.daNetMode == 8) {
                if (result > 0) {
                    General activity = (General) getActivity();
                    if (activity != null) {
                        if (!activity.isFinishing()) {
                            activity.onPromoAnswer(result);
                        }
                    }
                }
            }
            // Reached only when no exception occurred in the dispatch above.
            TvListUtils.daNetMode = 0;
        } catch (Exception ex) {
            prefs.saveSetting("log", "dld_dn_ddn_ex." + "0" + "." + ex.toString());
        }
    }

}
