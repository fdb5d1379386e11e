package ru.teldezo.tvlist;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

/**
 * Sort options for the General list. Codes 1 to 3 pick a criterion and 4 applies. Each press
 * closes the dialog, and the code reaches General through onDismiss.
 */
public class SortGeneralDialog extends DialogFragment {
    /**
     * 0 means no button was pressed, and sendChoice then sends nothing.
     */
    Integer choice = 0;

    // Запись сообщений в лог
    ChannelDatabase logger;
    // Первый вариант сортировки
    Button btnKol;
    // Второй вариант сортировки
    Button btnCan;
    // Третий вариант сортировки
    Button btnDay;
    // Кнопка применения
    Button btnYes;

    // Процедура передачи выбора
    public void sendChoice(){
        // Called from onDismiss. A host that is not General fails the cast, and the failure is
        // only logged.
        try{
        // Отправка решения
        if (choice>0) {
            // Связываемся с общим списком
            General gen = (General) getActivity();
            if (!gen.isFinishing()) {
                gen.applySortChoice(choice);
            }
        }}catch (Exception ex){logger.saveSetting("log","dld_sg_ex.0."+ex.toString());}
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
        View v = inflater.inflate(R.layout.dialog_sort_gen, null);

        try{
        // Кнопки выбора
        choice = 0;
        // Открываем БД
        logger= new ChannelDatabase(getActivity());
        logger.openDatabase();

        // Every button sets its code before dismiss(), since onDismiss reads it.
        btnKol = (Button) v.findViewById(R.id.dsg_but1);
        btnKol.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choice = 1;
                dismiss();
            }
        });

        btnCan = (Button) v.findViewById(R.id.dsg_but2);
        btnCan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choice = 2;
                dismiss();
            }
        });

        btnDay = (Button) v.findViewById(R.id.dsg_but3);
        btnDay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choice = 3;
                dismiss();
            }
        });

        // Задаем текст кнопкам
        btnKol.setText(getResources().getStringArray(R.array.sort_kol_arr)[TvListUtils.searchLimitIndex]);
        // Each label is the entry at the current index of its array: searchLimitIndex for btnKol above,
        // searchChannelScope here and searchDayScope below. Each index must lie inside its array. Otherwise
        // the exception skips the rest of the setup, btnYes included.
        btnCan.setText(getResources().getStringArray(R.array.sort_can_arr)[TvListUtils.searchChannelScope]);
        btnDay.setText(getResources().getStringArray(R.array.sort_day_arr)[TvListUtils.searchDayScope]);

        btnYes = (Button) v.findViewById(R.id.dsg_but_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Code 4 applies the sort instead of choosing a criterion.
                choice = 4;
                dismiss();
            }
        });
    }catch (Exception ex){logger.saveSetting("log","dld_sg_cre.0."+ex.toString());}
        return v;
    }

    // При закрытии передаём выбор
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The code set by the click is delivered after super.
        sendChoice();
        logger.close();
    }
}
