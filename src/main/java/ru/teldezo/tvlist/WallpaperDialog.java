/*
 * Lets the user pick one of five wallpapers from a title-less dialog with a transparent window.
 * The choice reaches the host only through the static TvListUtils.wallpaperChoice, because
 * applyWallpaper takes no argument. The settings database is opened only so that failures can be
 * logged.
 */
package ru.teldezo.tvlist;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Offers five wallpaper choices. The chosen number, 1 to 5, is stored in TvListUtils.wallpaperChoice
 * before General.applyWallpaper is called, and then the dialog closes.
 */
public class WallpaperDialog extends DialogFragment {

    /**
     * Used here only to write failure entries under the "log" key.
     */
    ChannelDatabase settings;
    LinearLayout wallpaperButton1;
    LinearLayout wallpaperButton2;
    LinearLayout wallpaperButton3;
    LinearLayout wallpaperButton4;
    LinearLayout wallpaperButton5;

    /**
     * Acts only when the host is a General that is not finishing. A host of another class, or no
     * activity, throws, and the exception is saved with the "dld_oboi_ex.0." prefix; nothing is
     * applied.
     */
    public void applyChoice()
    {
        try
        {
            General parentActivity = (General) getActivity();
            if (!parentActivity.isFinishing()) parentActivity.applyWallpaper();
        }
        catch(Exception e)
        { settings.saveSetting("log","dld_oboi_ex.0."+e.toString());}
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
        // The title has to be removed before DialogFragment sets the content, which it does after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View v = inflater.inflate(R.layout.dialog_oboi, null);

        // A setup failure is logged with "dld_oboi_cre.0.". The view is still returned, with only
        // the listeners attached before the failure.
        try {

            settings = new ChannelDatabase(getActivity());
            settings.openDatabase();

            // Reset on every opening, so closing without a choice leaves 0 rather than a choice
            // from an earlier opening.
            TvListUtils.wallpaperChoice = 0;
            wallpaperButton1 = (LinearLayout) v.findViewById(R.id.but_oboi1);
            wallpaperButton1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The number is stored before applyChoice, because this static field is the
                    // only place the choice is kept. The other entries repeat the same order with
                    // 2 to 5.
                    TvListUtils.wallpaperChoice = 1;
                    applyChoice();
                    dismiss();
                }
            });
            wallpaperButton2 = (LinearLayout) v.findViewById(R.id.but_oboi2);
            wallpaperButton2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TvListUtils.wallpaperChoice = 2;
                    applyChoice();
                    dismiss();
                }
            });
            wallpaperButton3 = (LinearLayout) v.findViewById(R.id.but_oboi3);
            wallpaperButton3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TvListUtils.wallpaperChoice = 3;
                    applyChoice();
                    dismiss();
                }
            });
            wallpaperButton4 = (LinearLayout) v.findViewById(R.id.but_oboi4);
            wallpaperButton4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TvListUtils.wallpaperChoice = 4;
                    applyChoice();
                    dismiss();
                }
            });
            wallpaperButton5 = (LinearLayout) v.findViewById(R.id.but_oboi5);
            wallpaperButton5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TvListUtils.wallpaperChoice = 5;
                    applyChoice();
                    dismiss();
                }
            });

        }
        catch(Exception e)
        { settings.saveSetting("log","dld_oboi_cre.0."+e.toString());}

        return v;
    }
}
