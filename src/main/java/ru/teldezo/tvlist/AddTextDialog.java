/*
 * Collects one line of text whose prompt, input type and length limit depend on
 * TvListUtils.addTextMode. The OK button sets resultCode to 1 and dismisses. Every dismissal, with
 * or without OK, reaches onDismiss, which calls deliverResult to pass the trimmed text to the host
 * activity and then closes the database. Handler posts show the soft keyboard 200 ms after the
 * view is built and hide it 200 ms after dismissal. The ChannelDatabase opened in onCreateView is
 * used only to log exceptions.
 */
package ru.teldezo.tvlist;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Text entry dialog driven by TvListUtils.addTextMode: 1 asks for a channel number for
 * canal_info, 2 for a remote number for change_clist, 3 for a list name for change_clist.
 */
public class AddTextDialog extends DialogFragment {

    ChannelDatabase prefs;
    Button okButton;
    TextView promptText;
    EditText inputEdit;
    /**
     * 1 after OK and 0 otherwise; deliverResult uses it to tell a confirmed entry from a cancel.
     */
    Integer resultCode = 0;

    /**
     * Both keyboard runnables are posted to this handler with a delay, so they run after the
     * current dialog event has finished.
     */
    private Handler handler = new Handler();
    private Runnable showKeyboardRunnable = new Runnable() {
        @Override public void run() {
            showKeyboard();
        }
    };

    private Runnable hideKeyboardRunnable = new Runnable() {
        @Override public void run() {
            hideKeyboard();
        }
    };

    /**
     * The host cast depends on the mode: mode 1 expects canal_info, and modes 2 and 3 expect
     * change_clist. A host of another class throws, and the exception is caught and logged with
     * the prefix dld_asst_datex.0.
     */
    public void deliverResult() {
        String resultr;

        try {
            if ((TvListUtils.addTextMode==1) && (resultCode>0)) {
                canal_info activity = (canal_info) getActivity();
                if (!activity.isFinishing()) activity.setCanalNumber(inputEdit.getText().toString().trim());
            }
            if ((TvListUtils.addTextMode==2)||(TvListUtils.addTextMode==3)) {
                change_clist activity = (change_clist) getActivity();
                if (resultCode > 0) {
                    // A finishing host gets nothing, and this return also skips the mode 3 save.
                    if (activity.isFinishing()) return;

                    if (TvListUtils.addTextMode==2) activity.setPultNumber(inputEdit.getText().toString().trim());
                    if (TvListUtils.addTextMode==3) {
                        resultr = inputEdit.getText().toString().trim();
                        activity.saveCanalList(resultr);
                    }
                } else {
                    // For mode 3 a cancel still calls saveCanalList, with an empty string;
                    // modes 1 and 2 do nothing on cancel.
                    if (TvListUtils.addTextMode==3) {
                        resultr = "";
                        activity.saveCanalList(resultr);
                    }
                }
            }
        } catch (Exception ex) { prefs.saveSetting("log", "dld_asst_datex.0."+ex.toString()); }
    }

    /**
     * toggleSoftInput flips the keyboard state rather than forcing it closed, so it is only called
     * when the input method reports itself active.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    protected void showKeyboard() {
        // Focus is requested first so that the implicit show request applies to this field.
        inputEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager)inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm!=null) imm.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View view = inflater.inflate(R.layout.dialog_add_text, null);

        try {
            // Reset on every view creation, so a result from an earlier showing cannot count as
            // OK.
            resultCode = 0;

            prefs = new ChannelDatabase(getActivity());
            prefs.openDatabase();

            promptText = (TextView) view.findViewById(R.id.dat_tv);
            if (TvListUtils.addTextMode==1)  promptText.setText(getResources().getString(R.string.enter_can_num));
            // Mode 2 puts the current channel title from TvListUtils.currentTitle above the number
            // prompt, separated by a blank line.
            if (TvListUtils.addTextMode==2)  promptText.setText(getResources().getString(R.string.canal)+": "+TvListUtils.currentTitle+"\n\n"+getResources().getString(R.string.enter_can_num));
            if (TvListUtils.addTextMode==3)  promptText.setText(getResources().getString(R.string.clist_name));

            inputEdit = (EditText) view.findViewById(R.id.dat_et);
            // The field starts empty each time the view is created, so no earlier entry is carried
            // over.
            inputEdit.setText("");

            if ((TvListUtils.addTextMode==1)||(TvListUtils.addTextMode==2)) {
                // Modes 1 and 2 accept digits only, at most 4 of them.
                inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
            }

            if (TvListUtils.addTextMode==3) {
                // Mode 3 uses TYPE_NULL input and a 14-character limit.
                inputEdit.setInputType(InputType.TYPE_NULL);
                inputEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(14)});
            }

            okButton = (Button) view.findViewById(R.id.dat_but_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resultCode = 1;
                    dismiss();
                }
            });

            // The 200 ms delay gives the dialog window time to appear before the keyboard is
            // requested.
            handler.postDelayed(showKeyboardRunnable,200);

        } catch (Exception ex) { prefs.saveSetting("log", "dld_asst_cre.0."+ex.toString()); }

        return view;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);

        // deliverResult runs before prefs.close because its catch block logs through prefs.
        deliverResult();
        prefs.close();

        // Спрятать клавиатуру
        handler.postDelayed(hideKeyboardRunnable,200);
    }

}
