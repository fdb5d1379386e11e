/*
 * Shows eight font previews, each an asset typeface applied to a numbered label and a sample text,
 * and reports the user's pick to the hosting prefs activity. onCreateView wires every button to
 * store a code in selectedFont and then dismiss the dialog. onDismiss then calls deliverResult,
 * which passes that code to prefs.applyFont. The codes are 1 to 8 for the fonts, 0 for close and
 * -1 for reset. A ChannelDatabase opened in onCreateView is used here only to log exceptions
 * raised during delivery.
 */
package ru.teldezo.tvlist;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class FontPickerDialog extends DialogFragment {

    /**
     * Opened in onCreateView so that deliverResult has somewhere to write exception text under the
     * "log" setting key.
     */
    ChannelDatabase storage;

    Button closeButton, resetButton, fontButton1, fontButton2, fontButton3, fontButton4, fontButton5, fontButton6, fontButton7, fontButton8;
    TextView fontLabel1, fontLabel2, fontLabel3, fontLabel4, fontLabel5, fontLabel6, fontLabel7, fontLabel8;
    TextView sampleText1, sampleText2, sampleText3, sampleText4, sampleText5, sampleText6, sampleText7, sampleText8;

    /**
     * Result code read by deliverResult. It starts at 0, so a dialog closed by back press or an
     * outside touch, with no button clicked, still delivers 0.
     */
    Integer selectedFont = 0;

    /**
     * Passes selectedFont to applyFont whenever the activity is not finishing, including 0 and -1;
     * no code is filtered out. The host must be prefs: any other host type throws
     * ClassCastException, and a missing activity throws NullPointerException. Either exception is
     * logged as "dfc_ex.0." followed by its text rather than propagating.
     */
    public void deliverResult()
    {
        try
        {
            prefs activity = (prefs) getActivity();
            if (!activity.isFinishing()) {
                 activity.applyFont(selectedFont);
            }
        }
        catch (Exception ex)
        {

            storage.saveSetting("log", "dfc_ex." + "0." + ex.toString());
        }

    }

    /**
     * Adds nothing to the base behaviour. A cancel still ends in onDismiss, which delivers the
     * current code.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg,
                             Bundle b) {
        
        // Title removal must be requested before the dialog's window content is set, which is why
        // it comes first in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // With a transparent window background, only the inflated layout's own drawing is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));



        View v = inflater.inflate(R.layout.dialog_font, null);

        // Requires getActivity() to be non-null at view creation. This is the only place storage
        // is assigned.
        storage = new ChannelDatabase(getActivity());
        storage.openDatabase();

        fontLabel1 = (TextView)v.findViewById(R.id.dfc_font1);
        fontLabel2 = (TextView)v.findViewById(R.id.dfc_font2);
        fontLabel3 = (TextView)v.findViewById(R.id.dfc_font3);
        fontLabel4 = (TextView)v.findViewById(R.id.dfc_font4);
        fontLabel5 = (TextView)v.findViewById(R.id.dfc_font5);
        fontLabel6 = (TextView)v.findViewById(R.id.dfc_font6);
        fontLabel7 = (TextView)v.findViewById(R.id.dfc_font7);
        fontLabel8 = (TextView)v.findViewById(R.id.dfc_font8);

        sampleText1 = (TextView)v.findViewById(R.id.dfc_text1);
        sampleText2 = (TextView)v.findViewById(R.id.dfc_text2);
        sampleText3 = (TextView)v.findViewById(R.id.dfc_text3);
        sampleText4 = (TextView)v.findViewById(R.id.dfc_text4);
        sampleText5 = (TextView)v.findViewById(R.id.dfc_text5);
        sampleText6 = (TextView)v.findViewById(R.id.dfc_text6);
        sampleText7 = (TextView)v.findViewById(R.id.dfc_text7);
        sampleText8 = (TextView)v.findViewById(R.id.dfc_text8);

        fontButton1 = (Button)v.findViewById(R.id.dfc_but1);
        fontButton2 = (Button)v.findViewById(R.id.dfc_but2);
        fontButton3 = (Button)v.findViewById(R.id.dfc_but3);
        fontButton4 = (Button)v.findViewById(R.id.dfc_but4);
        fontButton5 = (Button)v.findViewById(R.id.dfc_but5);
        fontButton6 = (Button)v.findViewById(R.id.dfc_but6);
        fontButton7 = (Button)v.findViewById(R.id.dfc_but7);
        fontButton8 = (Button)v.findViewById(R.id.dfc_but8);

        // Each of the eight font buttons stores its own 1-based index and dismisses. Delivery
        // happens later in onDismiss, so the code must be set before dismiss() is called.
        fontButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFont = 1;
                dismiss();
            }
        });

        fontButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFont = 2;
                dismiss();
            }
        });

        fontButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFont = 3;
                dismiss();
            }
        });

        fontButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFont = 4;
                dismiss();
            }
        });

        fontButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFont = 5;
                dismiss();
            }
        });

        fontButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFont = 6;
                dismiss();
            }
        });

        fontButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFont = 7;
                dismiss();
            }
        });

        fontButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFont = 8;
                dismiss();
            }
        });


        // Each block loads one typeface from the app's assets and applies it to both the label and
        // the sample text with the same number. Label N and sample N therefore preview the font
        // that button N selects. If an asset file is missing, createFromAsset throws and view
        // creation stops.
        Typeface fontTypeface1 = Typeface.createFromAsset(getActivity().getAssets(), "Comfortaa.ttf");
        // The label is the localized font string followed by the index. For example, if that
        // string is "Font", label 1 reads "Font: 1".
        fontLabel1.setText(getResources().getString(R.string.font) + ": 1");
        fontLabel1.setTypeface(fontTypeface1);
        sampleText1.setText("Мороз и солнце; день чудесный! \nЕще ты дремлешь, друг прелестный\n");
        sampleText1.setTypeface(fontTypeface1);

        Typeface fontTypeface2 = Typeface.createFromAsset(getActivity().getAssets(), "Exo2.ttf");
        fontLabel2.setText(getResources().getString(R.string.font) + ": 2");
        fontLabel2.setTypeface(fontTypeface2);
        sampleText2.setText("Пора, красавица, проснись: \nОткрой сомкнуты негой взоры\n");
        sampleText2.setTypeface(fontTypeface2);

        Typeface fontTypeface3 = Typeface.createFromAsset(getActivity().getAssets(), "Gabriela.ttf");
        fontLabel3.setText(getResources().getString(R.string.font) + ": 3");
        fontLabel3.setTypeface(fontTypeface3);
        sampleText3.setText("У лукоморья дуб зеленый; \nЗлатая цепь на дубе том\n");
        sampleText3.setTypeface(fontTypeface3);

        Typeface fontTypeface4 = Typeface.createFromAsset(getActivity().getAssets(), "Neucha.ttf");
        fontLabel4.setText(getResources().getString(R.string.font) + ": 4");
        fontLabel4.setTypeface(fontTypeface4);
        sampleText4.setText("И днем и ночью кот ученый \nВсё ходит по цепи кругом;\n");
        sampleText4.setTypeface(fontTypeface4);

        Typeface fontTypeface5 = Typeface.createFromAsset(getActivity().getAssets(), "PlayfairDisplay.ttf");
        fontLabel5.setText(getResources().getString(R.string.font) + ": 5");
        fontLabel5.setTypeface(fontTypeface5);
        sampleText5.setText("Идет направо — песнь заводит, \nНалево — сказку говорит.\n");
        sampleText5.setTypeface(fontTypeface5);

        Typeface fontTypeface6 = Typeface.createFromAsset(getActivity().getAssets(), "RuslanDisplay.ttf");
        fontLabel6.setText(getResources().getString(R.string.font) + ": 6");
        fontLabel6.setTypeface(fontTypeface6);
        sampleText6.setText("Там чудеса: там леший бродит, \nРусалка на ветвях сидит;\n");
        sampleText6.setTypeface(fontTypeface6);

        Typeface fontTypeface7 = Typeface.createFromAsset(getActivity().getAssets(), "RussoOne.ttf");
        fontLabel7.setText(getResources().getString(R.string.font) + ": 7");
        fontLabel7.setTypeface(fontTypeface7);
        sampleText7.setText("Там на неведомых дорожках \nСледы невиданных зверей;\n");
        sampleText7.setTypeface(fontTypeface7);

        Typeface fontTypeface8 = Typeface.createFromAsset(getActivity().getAssets(), "YanoneKaffeesatz.ttf");
        fontLabel8.setText(getResources().getString(R.string.font) + ": 8");
        fontLabel8.setTypeface(fontTypeface8);
        sampleText8.setText("Избушка там на курьих ножках \nСтоит без окон, без дверей;\n");
        sampleText8.setTypeface(fontTypeface8);

        closeButton = (Button)v.findViewById(R.id.dfc_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close sends code 0, the same code that a cancel without a click sends.
                selectedFont = 0;
                dismiss();
            }
        });

        resetButton = (Button)v.findViewById(R.id.dfc_reset_btn);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset sends -1, the only negative code, which keeps it distinct from every font
                // index and from close.
                selectedFont = -1;
                dismiss();
            }
        });


        return v;
    }

    /**
     * Runs for every way the dialog ends, whether by button, back press or outside touch. Each
     * dismissal therefore delivers once, carrying whatever code the last click left in
     * selectedFont.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        deliverResult();
    }



}
