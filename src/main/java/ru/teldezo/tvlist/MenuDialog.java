/*
 * Shows the main menu as a title-less dialog with a transparent window and twelve tappable
 * entries. Each entry is tied to one of the codes 1 to 12, and each code is used once.
 * onCreateView opens the settings database, attaches the entry listeners, reads the "myad_mod"
 * setting to choose the promo entry, flips TvListUtils.promoSubtitle and fills the promo icon and
 * texts; onDismiss closes the database again. A stage string marks how far setup got, so a failure
 * saved to the "log" setting names the step. Every listener except the exit entry's is attached
 * before the promo setup, and the exit entry's is attached last.
 */
package ru.teldezo.tvlist;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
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
 * Menu popup: each entry stores its action code in selectedAction, passes it to the host activity
 * and then closes. Every opening also advances or pins the bottom promo entry through the static
 * TvListUtils.promoApp and TvListUtils.promoSubtitle.
 */
public class MenuDialog extends DialogFragment {

    /**
     * Code of the clicked entry, from 1 to 12, and every opening resets it to 0.
     * General.runMenuAction decides what each number means, so the codes here must stay in step
     * with it.
     */
    Integer selectedAction=0;  //<-устанавливается при нажатии
    /**
     * Opened in onCreateView and closed in onDismiss. Besides "myad_mod", it receives the error
     * entries written under the "log" key.
     */
    ChannelDatabase settings;

    LinearLayout monetButton;

    LinearLayout topWallpaperButton;

    LinearLayout topListsButton;

    LinearLayout topFeedbackButton;

    LinearLayout topAboutButton;

    LinearLayout getProgramButton;

    LinearLayout chooseChannelsButton;

    LinearLayout smeshButton;

    LinearLayout settingsButton;
    LinearLayout remindersButton;

    /**
     * Bottom row: the promo entry, whose icon and texts change from one opening to the next, and
     * the exit entry.
     */
    LinearLayout botGameButton;
    LinearLayout botExitButton;
    ImageView botGameIcon;
    TextView botGameTitle;
    TextView botGameSubtitle;

    /*** Call main activity ***/
    public void handleSelection()
    {
        // The cast assumes the host activity is General. A host of another class, or no activity
        // at all, throws, and the exception is logged under "dld_menu_ex.0.". No action is run
        // while the activity is finishing.
        try
        {
            General parentActivity = (General) getActivity();
            if (!parentActivity.isFinishing()) parentActivity.runMenuAction(selectedAction);
        }
        catch(Exception e)
        { settings.saveSetting("log","dld_menu_ex.0."+e.toString());}
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Pairs with openDatabase in onCreateView, so each opening closes its own database.
        settings.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title has to be removed before DialogFragment sets the content, which it does after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own background visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View v = inflater.inflate(R.layout.dialog_menu, null);

        // Progress marker that goes into the log key when setup fails. It is "0" until the entry
        // listeners are attached, then "1" to "5" as the promo steps pass. For example, a failure
        // while looking up the promo views is saved as "dld_menu_cre.1." followed by the exception
        // text.
        String stage="0";
        try {
            // Every opening starts with no selection, even if this fragment object is shown again.
            selectedAction=0;
            Activity act = getActivity();
            settings = new ChannelDatabase(act);
            settings.openDatabase();
            monetButton = (LinearLayout) v.findViewById(R.id.but_monet);
            // Every entry follows the same order: store the code, call handleSelection, then
            // dismiss. Because the host is called first, handleSelection runs before onDismiss
            // closes the settings database it logs to.
            monetButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedAction = 11;
                    handleSelection();
                    dismiss();
                }
            });

            topWallpaperButton = (LinearLayout) v.findViewById(R.id.ib_top_oboi);
            topWallpaperButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedAction = 5;
                    handleSelection();
                    dismiss();
                }
            });

            topListsButton = (LinearLayout) v.findViewById(R.id.ib_top_lists);
            topListsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedAction = 6;
                    handleSelection();
                    dismiss();
                }
            });

            topFeedbackButton = (LinearLayout) v.findViewById(R.id.ib_top_fb);
            topFeedbackButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedAction = 7;
                    handleSelection();
                    dismiss();
                }
            });

            topAboutButton = (LinearLayout) v.findViewById(R.id.ib_top_about);
            topAboutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedAction = 8;
                    handleSelection();
                    dismiss();
                }
            });
            getProgramButton = (LinearLayout) v.findViewById(R.id.but_getprog);
            getProgramButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedAction=1;
                    handleSelection();
                    dismiss();
                }
            });
            chooseChannelsButton = (LinearLayout) v.findViewById(R.id.but_vib_can);
            chooseChannelsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedAction=2;
                    handleSelection();
                    dismiss();
                }
            });
            smeshButton = (LinearLayout) v.findViewById(R.id.but_smesh);
            smeshButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedAction=3;
                    handleSelection();
                    dismiss();
                }
            });
            settingsButton = (LinearLayout) v.findViewById(R.id.but_nastr);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedAction=4;
                    handleSelection();
                    dismiss();
                }
            });
            remindersButton = (LinearLayout) v.findViewById(R.id.but_rem);
            remindersButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedAction=12;
                    handleSelection();
                    dismiss();
                }
            });

            // The promo entry always sends code 10, whichever app it currently shows. The shown
            // app is only recorded in the static TvListUtils.promoApp.
            botGameButton = (LinearLayout) v.findViewById(R.id.ib_bot_game);
            botGameButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedAction=10;
                    handleSelection();
                    dismiss();
                }
            });
            stage="1";
            botGameIcon=(ImageView) v.findViewById(R.id.bot_game_iv);
            botGameTitle=(TextView) v.findViewById(R.id.bot_game_tv1);
            botGameSubtitle=(TextView) v.findViewById(R.id.bot_game_tv2);
            stage="2";
            // -1 stands for an empty "myad_mod", and promoApp is then left as it is. A non-numeric
            // value makes Integer.valueOf throw, which ends setup at stage 2.
            Integer moder=-1;
            // A stored "3" pins promoApp to 3 on every opening, while "0" moves it one step along
            // the cycle each time.
            String s=settings.getSetting("myad_mod");
            if (!s.equals("")) { moder=Integer.valueOf(s);
                if (moder!=1 && moder!=2 && moder!=3 && moder!=4 && moder!=8 && moder!=10 && moder!=0) TvListUtils.promoApp=10;
            }
            // Stage 3 covers choosing promoApp, and stage 4 covers the subtitle flip.
            stage="3";
            // mode 0: advance to the next entry in the cycle
            if (moder==0) {
                // Steps promoApp once through the cycle 1, 2, 3, 4, 8, 10, 11, 12 and back to 1.
                // For example, 4 becomes 8 on this opening and 10 on the next. Because promoApp is
                // static, the position survives between openings within the process. A value
                // outside the cycle matches no branch and is left unchanged, and cntz caps that
                // case at two passes.
                boolean validstr=false;
                int cntz=0;
                while (!validstr && cntz<2)
                {

                    if (TvListUtils.promoApp==1) {
                        TvListUtils.promoApp=2;
                        validstr=true;
                        break;
                    }
                    if (TvListUtils.promoApp==2) {
                        TvListUtils.promoApp=3;
                        validstr=true;
                        break;
                    }
                    if (TvListUtils.promoApp==3) {
                        TvListUtils.promoApp=4;
                        validstr=true;
                        break;
                    }
                    if (TvListUtils.promoApp==4) {
                        TvListUtils.promoApp=8;
                        validstr=true;
                        break;
                    }
                    if (TvListUtils.promoApp==8) {
                        TvListUtils.promoApp=10;
                        validstr=true;
                        break;
                    }
                    if (TvListUtils.promoApp==10) {
                        TvListUtils.promoApp=11;
                        validstr=true;
                        break;
                    }
                    if (TvListUtils.promoApp==11) {
                        TvListUtils.promoApp=12;
                        validstr=true;
                        break;
                    }
                    // 12 wraps back to 1, and the break ends the loop even though validstr stays
                    // false.
                    if (TvListUtils.promoApp==12) {
                        TvListUtils.promoApp=1;
                        break;
                    }
                    cntz++;

                }
            }
            else if (moder!=-1) {
                // Any other stored mode pins promoApp to that number. The promo views below are
                // only filled for 1, 2, 3, 4, 8, 10, 11 and 12; for other values they keep their
                // layout content.
                TvListUtils.promoApp=moder;
            }

            // Flips the subtitle choice on every opening: 1 becomes 0, and 0 or any other value
            // becomes 1. Starting from 0, three openings give 1, 0, 1, so the subtitles shown are
            // t2, t1 and t2.
            if (TvListUtils.promoSubtitle==1) {
                TvListUtils.promoSubtitle = 0;
            }
            else {
                TvListUtils.promoSubtitle = 1;

            }
            stage="4";
            // findViewById returns null when the layout has no view with that id. The promo views
            // then keep what the layout defines, although promoApp and promoSubtitle have already
            // changed above.
            if (botGameIcon!=null && botGameTitle!=null && botGameSubtitle!=null) {
                stage="5";
                // These are separate ifs, but the values are exclusive, so at most one block runs.
                // It fills the icon, title and subtitle from the appN resources, with N equal to
                // promoApp.
                if (TvListUtils.promoApp==1)
                {
                    botGameIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.app1));
                    botGameTitle.setText(getResources().getString(R.string.app1_name));
                    if (TvListUtils.promoSubtitle==0) botGameSubtitle.setText(getResources().getString(R.string.app1_t1));
                    else botGameSubtitle.setText(getResources().getString(R.string.app1_t2));
                }
                if (TvListUtils.promoApp==2)
                {
                    botGameIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.app2));
                    botGameTitle.setText(getResources().getString(R.string.app2_name));
                    if (TvListUtils.promoSubtitle==0) botGameSubtitle.setText(getResources().getString(R.string.app2_t1));
                    else botGameSubtitle.setText(getResources().getString(R.string.app2_t2));
                }
                if (TvListUtils.promoApp==3)
                {
                    botGameIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.app3));
                    botGameTitle.setText(getResources().getString(R.string.app3_name));
                    if (TvListUtils.promoSubtitle==0) botGameSubtitle.setText(getResources().getString(R.string.app3_t1));
                    else botGameSubtitle.setText(getResources().getString(R.string.app3_t2));
                }
                if (TvListUtils.promoApp==4)
                {
                    botGameIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.app4));
                    botGameTitle.setText(getResources().getString(R.string.app4_name));
                    if (TvListUtils.promoSubtitle==0) botGameSubtitle.setText(getResources().getString(R.string.app4_t1));
                    else botGameSubtitle.setText(getResources().getString(R.string.app4_t2));
                }
                if (TvListUtils.promoApp==8)
                {
                    botGameIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.app8));
                    botGameTitle.setText(getResources().getString(R.string.app8_name));
                    if (TvListUtils.promoSubtitle==0) botGameSubtitle.setText(getResources().getString(R.string.app8_t1));
                    else botGameSubtitle.setText(getResources().getString(R.string.app8_t2));
                }
                if (TvListUtils.promoApp==10)
                {
                    botGameIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.app10));
                    botGameTitle.setText(getResources().getString(R.string.app10_name));
                    if (TvListUtils.promoSubtitle==0) botGameSubtitle.setText(getResources().getString(R.string.app10_t1));
                    else botGameSubtitle.setText(getResources().getString(R.string.app10_t2));
                }
                if (TvListUtils.promoApp==11)
                {
                    botGameIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.app11));
                    botGameTitle.setText(getResources().getString(R.string.app11_name));
                    if (TvListUtils.promoSubtitle==0) botGameSubtitle.setText(getResources().getString(R.string.app11_t1));
                    else botGameSubtitle.setText(getResources().getString(R.string.app11_t2));
                }
                if (TvListUtils.promoApp==12)
                {
                    botGameIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.app12));
                    botGameTitle.setText(getResources().getString(R.string.app12_name));
                    if (TvListUtils.promoSubtitle==0) botGameSubtitle.setText(getResources().getString(R.string.app12_t1));
                    else botGameSubtitle.setText(getResources().getString(R.string.app12_t2));
                }

            }

            // The exit entry sends code 9. Its listener is attached after the promo setup, so it
            // is in place only when that setup finished without an exception.
            botExitButton = (LinearLayout) v.findViewById(R.id.ib_bot_exit);
            botExitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedAction=9;
                    handleSelection();
                    dismiss();
                }
            });

        }
        catch(Exception e) {  settings.saveSetting("log","dld_menu_cre."+stage+"."+e.toString());}
        // The view is returned even after a caught failure, with whatever listeners were attached
        // before it.
        return v;
    }
}
