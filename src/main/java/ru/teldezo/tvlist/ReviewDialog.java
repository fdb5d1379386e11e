/*
 * Asks the user of the General activity for a review, with three answers in a title-less,
 * transparent dialog. A button only stores 1, 2 or 3 in choice and dismisses, and onDismiss then
 * forwards the value through sendChoice to General.handleReviewChoice. A back press or outside tap
 * leaves choice at 0, so sendChoice sends nothing. The ChannelDatabase opened in onCreateView
 * serves only as a log and is closed in onDismiss after the send.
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
import android.widget.Button;

public class ReviewDialog extends DialogFragment {
    // Состояние нажатой кнопки
    Integer choice = 0;

    // Запись сообщений в лог
    ChannelDatabase logger;
    // Кнопка оценить
    Button btnYes;
    // Button Напомнить
    Button btnLater;
    // Button Больше не напоминать
    Button btnNever;

    // Процедура передачи выбора
    public void sendChoice(){
        try{
        // Отправка решения
        if (choice>0) {
            // Связываемся с общим списком
            General gen = (General) getActivity();
            // For example, the "potom" button sets choice to 2, and closing the dialog then calls
            // handleReviewChoice(2) unless General is finishing.
            if (!gen.isFinishing()) {
                gen.handleReviewChoice(choice);
            }
        }}catch (Exception ex){logger.saveSetting("log","dld_otz_ex.0."+ex.toString());}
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
        View v = inflater.inflate(R.layout.dialog_otziv, null);

        // choice is set back to 0 each time the view is built, so a value from an earlier showing
        // of this fragment is not sent again.
        try{
        // Кнопки выбора
        choice = 0;
        // Открываем БД
        logger= new ChannelDatabase(getActivity());
        logger.openDatabase();

        btnYes = (Button) v.findViewById(R.id.btn_otziv_da);
        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choice = 1;
                dismiss();
            }
        });

        btnLater = (Button) v.findViewById(R.id.btn_otziv_potom);
        btnLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choice = 2;
                dismiss();
            }
        });

        btnNever = (Button) v.findViewById(R.id.btn_otziv_never);
        btnNever.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choice = 3;
                dismiss();
            }
        });
        }catch (Exception ex){
            logger.saveSetting("log","dld_otz_cre.0."+ex.toString());
        }
        return v;
    }

    // При закрытии передаём выбор
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The choice is sent before logger.close, so an exception during the hand-off can still be
        // logged.
        sendChoice();
        logger.close();
    }
}
