/*
 * Builds a five-row picker from stored settings. canlist_act marks the active list, canlist1 to
 * canlist5 hold each list's contents, and canlist_n1 to canlist_n5 hold custom names. A row tap
 * writes its number to TvListUtils.listSlot, calls notifyOwner so the host loads that list, and
 * dismisses. All setup runs in one try block, and a local stage marker tells the log how far setup
 * got; a failure leaves the later rows unfilled and without click handlers.
 */
package ru.teldezo.tvlist;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.regex.Pattern;

/**
 * Dialog for choosing one of five channel lists. It shows each list's name and channel count and
 * gives the active list a red icon. The choice goes out through TvListUtils.listSlot, and
 * TvListUtils.channelListHost picks which host is told.
 */
public class ChannelListDialog extends DialogFragment {

    ChannelDatabase prefs;
    LinearLayout channelButton1, channelButton2, channelButton3, channelButton4, channelButton5;
    ImageView iconView1, iconView2, iconView3, iconView4, iconView5;
    TextView hintText1, hintText2, hintText3, hintText4, hintText5,
            nameText1, nameText2, nameText3, nameText4, nameText5;

    /**
     * Counts channels as the pieces of the text before the first "?", split on "*". For example,
     * "a*b*c?x" becomes "a*b*c" and gives "3". String.split drops trailing empty pieces, so "a*b*"
     * gives "2". An empty string yields one empty piece and so "1", which is why callers pass only
     * non-empty lists. Both separators are regex metacharacters, hence Pattern.quote. Any
     * exception returns "0".
     */
    public String countChannels(String clist) {
        // возвращает количество каналов в списке
        String res = "0";
        try {
            String ss = clist.split(Pattern.quote("?"))[0];
            String[] sa = ss.split(Pattern.quote("*"));
            res = "" + sa.length;
        } catch (Exception ex) { prefs.saveSetting("log", "dld_cl_gcn.0."+ex.toString()); }
        return res;
    }

    /**
     * channelListHost 0 loads the list in change_clist and 1 loads it in General; other values
     * do nothing. A host of another class is caught and logged.
     */
    public void notifyOwner() {
        try {
            // In both branches a finishing host is skipped, so no list load starts in an activity
            // that is closing.
            if (TvListUtils.channelListHost == 0) {
                change_clist activity = (change_clist) getActivity();
                if (!activity.isFinishing()) activity.loadCanalList();
            }

            if (TvListUtils.channelListHost == 1) {
                General activity = (General) getActivity();
                if (!activity.isFinishing()) activity.loadCanalList();
            }
        } catch (Exception ex) { prefs.saveSetting("log", "dld_cl_mex.0."+ex.toString()); }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View view = inflater.inflate(R.layout.dialog_clist, null);

        // Stage marker written into the log entry as dld_cl_cre.<pos>. It is 0 before the database
        // is opened, 1 once it is open, 2 after the active number is parsed, 3 while the channel
        // counts are filled and 4 from the names onward.
        String pos = "0";

        try {
            prefs = new ChannelDatabase(getActivity());
            prefs.openDatabase();

            // listSlot is cleared so it stays 0 until a row is tapped; closing the dialog without
            // a tap never calls notifyOwner.
            TvListUtils.listSlot = 0;
            pos = "1";

            iconView1 = (ImageView) view.findViewById(R.id.cl_iv1);
            iconView2 = (ImageView) view.findViewById(R.id.cl_iv2);
            iconView3 = (ImageView) view.findViewById(R.id.cl_iv3);
            iconView4 = (ImageView) view.findViewById(R.id.cl_iv4);
            iconView5 = (ImageView) view.findViewById(R.id.cl_iv5);

            // Номер активного списка
            String canlist_act = prefs.getSetting("canlist_act");
            // An empty canlist_act is treated as list 1 and written back, so later reads find a
            // value.
            if (canlist_act.equals("")) {
                prefs.saveSetting("canlist_act", "1");
                canlist_act = "1";
            }

            // A non-numeric stored value makes valueOf throw; the catch logs it at stage 1, and no
            // icons, counts, names or handlers are set.
            Integer ccl = Integer.valueOf(canlist_act);
            pos = "2";
            Drawable icn;
            // Each row gets the red icon only when its number equals the active list, so a value
            // outside 1 to 5 leaves all five rows plain.
            if (ccl == 1) icn = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_filter_1_red); else icn = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_filter_1);
            iconView1.setImageDrawable(icn);
            if (ccl == 2) icn = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_filter_2_red); else icn = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_filter_2);
            iconView2.setImageDrawable(icn);
            if (ccl == 3) icn = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_filter_3_red); else icn = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_filter_3);
            iconView3.setImageDrawable(icn);
            if (ccl == 4) icn = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_filter_4_red); else icn = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_filter_4);
            iconView4.setImageDrawable(icn);
            if (ccl == 5) icn = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_filter_5_red); else icn = ContextCompat.getDrawable(getActivity(), R.mipmap.ic_filter_5);
            iconView5.setImageDrawable(icn);

            hintText1 = (TextView) view.findViewById(R.id.cl_tv_hint1);
            hintText2 = (TextView) view.findViewById(R.id.cl_tv_hint2);
            hintText3 = (TextView) view.findViewById(R.id.cl_tv_hint3);
            hintText4 = (TextView) view.findViewById(R.id.cl_tv_hint4);
            hintText5 = (TextView) view.findViewById(R.id.cl_tv_hint5);

            pos = "3";
            String hint1 = getResources().getString(R.string.cl_null);
            String canl_1 = prefs.getSetting("canlist1");
            // An empty stored list shows the cl_null text. Otherwise the calalov label is followed
            // by countChannels; for example, "a*b*c" shows "<calalov>: 3".
            if (canl_1.equals("")) hintText1.setText(hint1); else hintText1.setText(getResources().getString(R.string.calalov)+": "+countChannels(canl_1));
            String hint2 = getResources().getString(R.string.cl_null);
            String canl_2 = prefs.getSetting("canlist2");
            if (canl_2.equals("")) hintText2.setText(hint2); else hintText2.setText(getResources().getString(R.string.calalov)+": "+countChannels(canl_2));
            String hint3 = getResources().getString(R.string.cl_null);
            String canl_3 = prefs.getSetting("canlist3");
            if (canl_3.equals("")) hintText3.setText(hint3); else hintText3.setText(getResources().getString(R.string.calalov)+": "+countChannels(canl_3));
            String hint4 = getResources().getString(R.string.cl_null);
            String canl_4 = prefs.getSetting("canlist4");
            if (canl_4.equals("")) hintText4.setText(hint4); else hintText4.setText(getResources().getString(R.string.calalov)+": "+countChannels(canl_4));
            String hint5 = getResources().getString(R.string.cl_null);
            String canl_5 = prefs.getSetting("canlist5");
            if (canl_5.equals("")) hintText5.setText(hint5); else hintText5.setText(getResources().getString(R.string.calalov)+": "+countChannels(canl_5));

            pos = "4";
            nameText1 = (TextView) view.findViewById(R.id.cl_tv_can_name1);
            nameText2 = (TextView) view.findViewById(R.id.cl_tv_can_name2);
            nameText3 = (TextView) view.findViewById(R.id.cl_tv_can_name3);
            nameText4 = (TextView) view.findViewById(R.id.cl_tv_can_name4);
            nameText5 = (TextView) view.findViewById(R.id.cl_tv_can_name5);
            String can_n1 = prefs.getSetting("canlist_n1");
            // A non-empty stored name replaces the default cl1 to cl5 string; can_n1 is reused to
            // hold each of the five names in turn.
            if (can_n1.equals("")) nameText1.setText(getResources().getString(R.string.cl1)); else nameText1.setText(can_n1);
            can_n1 = prefs.getSetting("canlist_n2");
            if (can_n1.equals("")) nameText2.setText(getResources().getString(R.string.cl2)); else nameText2.setText(can_n1);
            can_n1 = prefs.getSetting("canlist_n3");
            if (can_n1.equals("")) nameText3.setText(getResources().getString(R.string.cl3)); else nameText3.setText(can_n1);
            can_n1 = prefs.getSetting("canlist_n4");
            if (can_n1.equals("")) nameText4.setText(getResources().getString(R.string.cl4)); else nameText4.setText(can_n1);
            can_n1 = prefs.getSetting("canlist_n5");
            if (can_n1.equals("")) nameText5.setText(getResources().getString(R.string.cl5)); else nameText5.setText(can_n1);

            channelButton1 = (LinearLayout) view.findViewById(R.id.but_dcl1);
            channelButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // listSlot is set before notifyOwner so the host reads the chosen list
                    // number.
                    TvListUtils.listSlot = 1;
                    notifyOwner();
                    dismiss();
                }
            });

            channelButton2 = (LinearLayout) view.findViewById(R.id.but_dcl2);
            channelButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows 2 to 5 repeat row 1's order of steps with their own slot number.
                    TvListUtils.listSlot = 2;
                    notifyOwner();
                    dismiss();
                }
            });

            channelButton3 = (LinearLayout) view.findViewById(R.id.but_dcl3);
            channelButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TvListUtils.listSlot = 3;
                    notifyOwner();
                    dismiss();
                }
            });

            channelButton4 = (LinearLayout) view.findViewById(R.id.but_dcl4);
            channelButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TvListUtils.listSlot = 4;
                    notifyOwner();
                    dismiss();
                }
            });

            channelButton5 = (LinearLayout) view.findViewById(R.id.but_dcl5);
            channelButton5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TvListUtils.listSlot = 5;
                    notifyOwner();
                    dismiss();
                }
            });

        } catch (Exception ex) { prefs.saveSetting("log", "dld_cl_cre."+pos+"."+ex.toString()); }

        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
