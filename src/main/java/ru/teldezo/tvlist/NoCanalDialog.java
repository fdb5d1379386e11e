/*
 * Offers two choices. Each tap stores 1 or 2, passes it at once to onNoChannelAction on the
 * General host, and then dismisses the dialog. Closing without a tap passes nothing. A
 * ChannelDatabase is opened for error logging and closed in onDismiss.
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
import android.widget.LinearLayout;

public class NoCanalDialog extends DialogFragment {
    ChannelDatabase prefs;
    /**
     * 0 until a button is tapped, then 1 for the first button or 2 for the second.
     */
    Integer choice = 0;
    LinearLayout button1;
    LinearLayout button2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_do_nocanal, null);
        // Progress marker written into the error log: "0" means the failure came while opening the
        // database, "1" means it came while wiring the buttons.
        String mSLogStep = "0";
        try {
            prefs = new ChannelDatabase(getActivity());
            prefs.openDatabase();
            prefs = new ChannelDatabase(getActivity());
            prefs.openDatabase();
            mSLogStep = "1";
            button1 = (LinearLayout) v.findViewById(R.id.but_ddnc1);
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choice = 1;
                    // Called before dismiss(), while the fragment is still attached and
                    // getActivity() returns the host.
                    applyChoice();
                    dismiss();
                }
            });
            button2 = (LinearLayout) v.findViewById(R.id.but_ddnc2);
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choice = 2;
                    applyChoice();
                    dismiss();
                }
            });
        } catch (Exception e) {
            prefs.saveSetting("log", "ddnc_nc_cre." + mSLogStep + "." + e.toString());
        }
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        prefs.close();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
    }

    public void applyChoice() {
        try {
            // A host that is not General, or a null activity, throws here; the error is logged as
            // "ddnc_mex.0.<exception>" and no action is sent.
            General activity = (General) getActivity();
            if (!activity.isFinishing()) {
                activity.onNoChannelAction(choice);
            }
        } catch (Exception ex) {
            prefs.saveSetting("log", "ddnc_mex." + "0" + "." + ex.toString());
        }
    }

}
