/*
 * Shows the seven rows of the change_clist menu in a title-less dialog with a transparent
 * background. Each row's listener stores its number in choice, calls applyMenuChoice and then
 * dismisses, so the activity gets the value before the dialog closes. onCreateView opens a
 * ChannelDatabase that serves only as a log for caught exceptions, and onDismiss closes it.
 * Nothing is sent when the dialog closes, so cancelling it leaves the activity untouched.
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
 * A seven-item menu for change_clist. The pressed item number, 1 to 7, goes to handleMenuAction at
 * click time, not on close.
 */
public class ChangeMenuDialog extends DialogFragment {
    /**
     * Starts at 0, and each row listener overwrites it just before calling applyMenuChoice, so the
     * activity only ever gets 1 to 7 from a click.
     */
    Integer choice = 0;

    // Запись сообщений в лог
    ChannelDatabase logger;
    // Пункты меню
    LinearLayout btnFirst;
    LinearLayout btnSecond;
    LinearLayout btnThird;
    LinearLayout btnFourth;
    LinearLayout btnFifth;
    LinearLayout btnSixth;
    LinearLayout btnSeventh;

    // Процедура передачи выбора
    public void applyMenuChoice(){
        // Any exception here, such as a failed cast when the host is not change_clist, is caught
        // and only written to the log.
        try{
            // Связываемся с активностью
            change_clist activity =  (change_clist)getActivity();
            // A finishing activity gets nothing; the dialog still dismisses afterwards.
            if (!activity.isFinishing()) {
            activity.handleMenuAction(choice);
            }
        }catch (Exception ex){logger.saveSetting("log","dlccm_mex."+"0."+ex.toString());}
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Изменить дизайн
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_cl_menu, null);

        // Шаг выполнения для лога
        String step = "0";
        // If a step throws, the rows not yet bound stay without listeners, but the view is still
        // returned and shown.
        try{
        // Открываем БД
        logger= new ChannelDatabase(getActivity());
        logger.openDatabase();
        // step tags the log entry with progress. "0" means the failure came while opening the
        // database, and "1" means it came while binding rows, as in "dlccm_cre.1.".
        step = "1";

        btnFirst = (LinearLayout) v.findViewById(R.id.but_dcc1);
        btnFirst.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choice = 1;
                applyMenuChoice();
                // applyMenuChoice runs before dismiss, so the hand-off happens at click time and
                // onDismiss has no choice left to deliver.
                dismiss();
            }
        });

        btnSecond = (LinearLayout) v.findViewById(R.id.but_dcc2);
        btnSecond.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choice = 2;
                applyMenuChoice();
                dismiss();
            }
        });

        btnThird = (LinearLayout) v.findViewById(R.id.but_dcc3);
        btnThird.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choice = 3;
                applyMenuChoice();
                dismiss();
            }
        });

        btnFourth = (LinearLayout) v.findViewById(R.id.but_dcc4);
        btnFourth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choice = 4;
                applyMenuChoice();
                dismiss();
            }
        });

        btnFifth = (LinearLayout) v.findViewById(R.id.but_dcc5);
        btnFifth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choice = 5;
                applyMenuChoice();
                dismiss();
            }
        });

        btnSixth = (LinearLayout) v.findViewById(R.id.but_dcc6);
        btnSixth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choice = 6;
                applyMenuChoice();
                dismiss();
            }
        });

        btnSeventh = (LinearLayout) v.findViewById(R.id.but_dcc7);
        btnSeventh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choice = 7;
                applyMenuChoice();
                dismiss();
            }
        });
    }catch (Exception ex){logger.saveSetting("log","dlccm_cre."+step+"."+ex.toString());}
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        logger.close();
    }
}
