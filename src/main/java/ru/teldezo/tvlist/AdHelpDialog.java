/*
 * Shows a title-less, transparent-backed dialog with three tappable rows. A tap stores that row's
 * number (1, 2 or 3) in selectedChoice, hands it to the host General activity through onAdChoice,
 * and then dismisses. The ChannelDatabase opened while the view is built serves only to log
 * exceptions under the "log" setting. Dismissing without a tap reports nothing to the host.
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

public class AdHelpDialog extends DialogFragment {

    ChannelDatabase prefs;
    LinearLayout adButton1, adButton2, adButton3;
    /**
     * 0 means no row was tapped; onCreateView resets it, and each click handler overwrites it
     * before delivery.
     */
    Integer selectedChoice = 0;

    /**
     * A host that is not a General makes the cast throw; that is caught and logged with the prefix
     * dld_ad_ex.0. A finishing host is skipped, so no choice reaches an activity that is closing.
     */
    public void deliverChoice() {
        try {
            General activity = (General) getActivity();
            if (!activity.isFinishing()) activity.onAdChoice(selectedChoice);
        } catch (Exception e) {
            prefs.saveSetting("log", "dld_ad_ex.0."+e.toString());
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // requestFeature must be called before the dialog's content is set, which is why it comes
        // first here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View view = inflater.inflate(R.layout.dialog_ad_help, null);

        try {
            prefs = new ChannelDatabase(getActivity());
            prefs.openDatabase();

            selectedChoice = 0;
            adButton1 = (LinearLayout) view.findViewById(R.id.but_adhl1);
            adButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting the choice before deliverChoice is what makes the host receive 1
                    // rather than the reset value 0; dismiss comes last.
                    selectedChoice = 1;
                    deliverChoice();
                    dismiss();
                }
            });

            adButton2 = (LinearLayout) view.findViewById(R.id.but_adhl2);
            adButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedChoice = 2;
                    deliverChoice();
                    dismiss();
                }
            });

            adButton3 = (LinearLayout) view.findViewById(R.id.but_adhl3);
            adButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedChoice = 3;
                    deliverChoice();
                    dismiss();
                }
            });

        } catch (Exception ex) { prefs.saveSetting("log", "dld_ad_cre.0."+ex.toString()); }

        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
