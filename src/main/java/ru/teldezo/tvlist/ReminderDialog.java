/*
 * Shows a borderless dialog with two clickable rows. Clicking a row stores 1 or 2 in result and
 * dismisses the dialog, and onDismiss passes result to the General host through
 * onReminderSelected. Closing the dialog without a click delivers the initial 0. A ChannelDatabase
 * is opened in onCreateView only for logging and is closed in onDismiss.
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

public class ReminderDialog extends DialogFragment {

    LinearLayout firstButton;
    LinearLayout secondButton;
    /**
     * 0 means no row was chosen; 1 and 2 match the first and second rows.
     */
    Integer result = 0;
    View view = null;

    ChannelDatabase storage;

    public void select(Integer res) {
        try {
            // Set before dismiss() so that onDismiss, which runs as part of dismissing, reads the
            // chosen value.
            result=res;
            dismiss();
        } catch (Exception e) {
            storage.saveSetting("log", "dll_vib.0."+e.toString());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view = inflater.inflate(R.layout.dialog_rem_list, null);
        // Opened outside the try block so that its catch can log to it.
        storage = new ChannelDatabase(getActivity());
        storage.openDatabase();
        try {
            firstButton = (LinearLayout) view.findViewById(R.id.rem_but1);
            firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(1);
                }
            });
            secondButton = (LinearLayout) view.findViewById(R.id.rem_but2);
            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(2);
                }
            });
        } catch (Exception e) {
            storage.saveSetting("log", "dll_cre.0."+e.toString());
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            // If the host is not a General, the cast throws and the exception is logged instead of
            // delivering the result.
            General ac = (General) getActivity();
            if (!ac.isFinishing()) {
                ac.onReminderSelected(result);
            }
        } catch (Exception e) {
            storage.saveSetting("log", "dll_onDismiss.0."+e.toString());
        }
        // Closed after the callback so that the catch above can still write its log entry.
        storage.close();
    }

    @Override
    public void onResume() { super.onResume(); }
}
