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
 * Picks one of two list display modes. The click writes TvListUtils.changeListChoice and opens the
 * change_clist list picker at once, not on close.
 */
public class ChangeListDialog extends DialogFragment {
    // Запись сообщений в лог
    ChannelDatabase logger;
    // Первый вариант
    LinearLayout btnFirst;
    // Второй вариант
    LinearLayout btnSecond;

    // Процедура обновления списка
    public void openListPicker(){
        // The host must be change_clist. Otherwise the cast fails and the failure is only logged.
        try{
            // Связываемся с активностью
            change_clist activity =  (change_clist)getActivity();
            if (!activity.isFinishing()) {
                activity.openListIfNeeded();
            }
        }catch (Exception ex){logger.saveSetting("log","dld_sl_cl_ex.0."+ex.toString());}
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
        View v = inflater.inflate(R.layout.dialog_sl_clist, null);

        try{
            // Открываем БД
            logger= new ChannelDatabase(getActivity());
            logger.openDatabase();

            // Opening resets the mode to 0, so closing without a choice leaves changeListChoice at 0.
            TvListUtils.changeListChoice = 0;

            btnFirst = (LinearLayout) v.findViewById(R.id.but_dcl_sl1);
            btnFirst.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The mode is set before openListPicker so that openListIfNeeded sees the new value.
                    TvListUtils.changeListChoice = 1;
                    openListPicker();
                    dismiss();
                }
            });

            btnSecond = (LinearLayout) v.findViewById(R.id.but_dcl_sl2);
            btnSecond.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TvListUtils.changeListChoice = 2;
                    openListPicker();
                    dismiss();
                }
            });
        }catch (Exception ex){
            logger.saveSetting("log","dld_sl_cl_cre.0."+ex.toString());
        }
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Nothing is sent on close, because the click handler has already applied the choice.
        super.onDismiss(dialog);
        logger.close();
    }


}
