/*
 * Builds a day picker from the colon-separated string TvListUtils.programDates. Up to eleven
 * numbered rows, plus one fixed "last" row, are each tagged with an index into the split list. A
 * tap calls showDay on the General host with TvListUtils.programDays at that index and then closes
 * the dialog. Row views are looked up by resource name at run time. The ChannelDatabase opened
 * here is used only to log exceptions.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Lists the days held in TvListUtils.programDates, separated by ':'. The entry equal to
 * TvListUtils.chosenDay gets the red icon.
 */
public class DaysDialog extends DialogFragment {
    ChannelDatabase prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_days, null);
        try {
            prefs = new ChannelDatabase(getActivity());
            prefs.openDatabase();
            // An empty programDates splits to a single empty entry, so only the last row is shown,
            // with empty text.
            String[] daysSplited = TvListUtils.programDates.split(":");
            View.OnClickListener clickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    General activity = (General) getActivity();
                    if (!activity.isFinishing()) {
                        // The tag is an index into the split day list and is used to pick from
                        // TvListUtils.programDays, so that array must cover every day index.
                        activity.showDay(TvListUtils.programDays[((Integer) v.getTag())]);
                    }
                    // Dismisses even when the host is finishing and showDay was skipped.
                    dismiss();
                }
            };


            // Numbered row i shows entry i-1 and is hidden once i > length-1, so these rows hold
            // every entry except the final one. For "a:b:c" (length 3), rows 1 and 2 show a and b,
            // rows 3 to 11 are hidden, and the last row shows c. With more than 12 entries,
            // entries 11 through length-2 get no row.
            for (int i = 1; i < 12; i++) {

                // getIdentifier resolves names such as "ddays_iv3" to view IDs, so the layout must
                // declare rows with these exact names.
                ImageView iv = (ImageView) v.findViewById(getResources().getIdentifier("ddays_iv" + i, "id", getActivity().getPackageName()));
                LinearLayout butDays = (LinearLayout) v.findViewById(getResources().getIdentifier("but_ddays" + i, "id", getActivity().getPackageName()));
                TextView tv = (TextView) v.findViewById(getResources().getIdentifier("ddays_tv" + i, "id", getActivity().getPackageName()));
                if ((daysSplited.length - 1) < i) {
                    if (butDays != null) butDays.setVisibility(View.GONE);
                } else {
                    if (butDays != null) {
                        butDays.setVisibility(View.VISIBLE);
                        butDays.setOnClickListener(clickListener);
                        // This tag is the index the click listener reads back.
                        butDays.setTag(i - 1);
                        // The current day is found by comparing text with chosenDay, and its row
                        // gets the red icon.
                        if (TvListUtils.chosenDay.equals(daysSplited[i - 1]))
                            iv.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_date_range_red));
                        else
                            iv.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.ic_date_range_white));
                        tv.setText(daysSplited[i - 1]);
                    }
                }
            }
            LinearLayout lastDayButton = (LinearLayout) v.findViewById(getResources().getIdentifier("but_ddays_last", "id", getActivity().getPackageName()));
            ImageView iv = (ImageView) v.findViewById(getResources().getIdentifier("ddays_iv_last", "id", getActivity().getPackageName()));
            TextView tv = (TextView) v.findViewById(getResources().getIdentifier("ddays_tv_last", "id", getActivity().getPackageName()));
            lastDayButton.setVisibility(View.VISIBLE);
            lastDayButton.setOnClickListener(clickListener);
            // Tagged with the final index, so a tap here picks the last entry in programDays.
            lastDayButton.setTag(daysSplited.length - 1);
            // Unlike the numbered rows, this row's icon is set as a background resource. It is set
            // to white first and then replaced by the check below.
            iv.setBackgroundResource(R.mipmap.ic_date_range_white);
            tv.setText(daysSplited[daysSplited.length - 1]);
            if (TvListUtils.chosenDay.equals(daysSplited[daysSplited.length - 1]))
            iv.setBackgroundResource(R.mipmap.ic_date_range_red);
            else
            iv.setBackgroundResource(R.mipmap.ic_date_range_white);

        } catch (Exception e) {
            // Any failure is logged as "dld_days_cre.0.<exception>", and the view is still
            // returned.
            prefs.saveSetting("log", "dld_days_cre." + "0" + "." + e.toString());
        }
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
    }

}
