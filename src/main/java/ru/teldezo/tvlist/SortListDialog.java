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
import android.widget.TextView;

/**
 * One list dialog serves two hosts. With TvListUtils.sortListMode 1 to 3 it shows a sort array for
 * General, and with 4 it shows the help menu for about. It has up to six numbered rows plus a
 * fixed last row.
 */
public class SortListDialog extends DialogFragment {

    // Запись сообщений в лог
    ChannelDatabase logger;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Изменить дизайн
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_sort_list, null);

        try{
            // Открываем БД
            logger= new ChannelDatabase(getActivity());
            logger.openDatabase();

            // Выбираем массив пунктов
            String[] mas = null;
            // sortListMode must be 1 to 4 here. Any other value leaves mas null, and its first use
            // below throws and is only logged.
            if (TvListUtils.sortListMode==1) mas = getResources().getStringArray(R.array.sort_kol_arr);
            if (TvListUtils.sortListMode==2) mas = getResources().getStringArray(R.array.sort_can_arr);
            if (TvListUtils.sortListMode==3) mas = getResources().getStringArray(R.array.sort_day_arr);
            if (TvListUtils.sortListMode==4) mas = getResources().getStringArray(R.array.menu_help);
            // Кнопки меню
            final View.OnClickListener pid = new View.OnClickListener() {
                // The tag holds the pressed row's index into mas. The dialog closes after any
                // press, whichever host applies.
                public void onClick(View view) {
                    // Первый случай
                    if ((TvListUtils.sortListMode>0)&&(TvListUtils.sortListMode<4)){
                      General gen = (General) getActivity();
                    if (!gen.isFinishing()) {
                    gen.selectSortItem((Integer)view.getTag());
                    }}
                    // Второй случай
                    if (TvListUtils.sortListMode==4){
                        about aboutScreen = (about) getActivity();
                        if (!aboutScreen.isFinishing()) {
                            aboutScreen.onHelpItemSelected((Integer) view.getTag());
                        }}

                    dismiss();
                }
            };

            // Кнопки
            LinearLayout dsl_but = null;
            TextView dsl_tv = null;
            // Row i shows mas[i-1] only while i <= mas.length-1, and the final entry goes to the
            // last row. For example, 4 entries fill rows 1 to 3, hide rows 4 to 6 and put mas[3]
            // on the last row. With more than seven entries, those from index 6 to the last but
            // one get no row. Rows absent from the layout are skipped.
            for (int i=1;i<7;i++){
                dsl_but = (LinearLayout) v.findViewById(getResources().
                getIdentifier("dsl_but"+i, "id", getActivity().getPackageName()));
                dsl_tv = (TextView) v.findViewById(getResources().
                getIdentifier("dsl_tv"+i, "id", getActivity().getPackageName()));
                if (mas.length-1<i){
                    if (dsl_but!=null)  dsl_but.setVisibility(View.GONE);
                }else{
                    if (dsl_but!=null)  {
                        dsl_but.setVisibility(View.VISIBLE);
                        dsl_but.setOnClickListener(pid);
                        dsl_but.setTag(i-1);
                        dsl_tv.setText(mas[i-1]);
                    }
                }
            }
            // Последнюю кнопку привязываем к последнему пункту
            dsl_but = (LinearLayout) v.findViewById(getResources().
            getIdentifier("dsl_but_last", "id", getActivity().getPackageName()));
            dsl_tv = (TextView) v.findViewById(getResources().
            getIdentifier("dsl_tv_last", "id", getActivity().getPackageName()));

                    // The last row is always shown, tagged with the final index, e.g. 3 for 4
                    // entries.
                    dsl_but.setVisibility(View.VISIBLE);
                    dsl_but.setOnClickListener(pid);
                    dsl_but.setTag(mas.length-1);
                    dsl_tv.setText(mas[mas.length-1]);
        }catch (Exception ex){
            logger.saveSetting("log","dld_srtl_cre.0."+ex.toString());
        }
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
