/*
 * onCreate opens the settings database, finds the city and region fields, fills both suggestion
 * lists from resource arrays and prefills the current values, then attaches dropdown adapters. The
 * done button saves a non-empty city, plus a region when one is given, and then finishes; cancel
 * finishes without saving. Each time the window gains focus, the keyboard is requested for the
 * city field. The TextWatcher callbacks are registered but do nothing.
 */
package ru.teldezo.tvlist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for picking a city and region with autocomplete from resource arrays; saves them to the
 * "sity" and "region" settings and to TvListUtils.cityName and TvListUtils.regionName.
 */
public class city extends Activity implements TextWatcher {

    ChannelDatabase prefs;
    AutoCompleteTextView cityInput, regionInput;
    List<String> cityNames;
    List<String> regionNames;
    ArrayAdapter<String> adapter, adapterRegion;

    private Handler handler = new Handler();

    /**
     * Both arrays are replaced by the resource arrays in loadLists before any adapter uses them.
     */
    String[] cityArray = { "Москва" };
    String[] regionArray = { "Москва" };

    private Runnable showKeyboardRunnable = new Runnable() {
        @Override public void run() {
            showKeyboard();
        }
    };

    protected void showKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm!=null) imm.showSoftInput(cityInput, 0);
    }

    /**
     * Must run after the two fields are found, since it sets their text, and before the adapters
     * are built, since they wrap cityNames and regionNames.
     */
    private void loadLists() {
        // Список городов
        cityNames = new ArrayList<>();
        cityArray = getResources().getStringArray(R.array.ru_city);
        for (int i=0; i<cityArray.length; i++) cityNames.add(cityArray[i]);
        // Список регионов
        regionNames = new ArrayList<>();
        regionArray = getResources().getStringArray(R.array.ru_region);
        Log.i("","itemr = "+regionArray.length);
        for (int i=0; i<regionArray.length; i++) regionNames.add(regionArray[i]);

        // Текущие установки
        cityInput.setText(TvListUtils.cityName);
        regionInput.setText(TvListUtils.regionName);
    }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void btn_gotovo_onclick(View view) {
        String cname = cityInput.getText().toString().trim();
        // An empty or blank city shows the noname toast and keeps the screen open with nothing
        // saved, region included.
        if (cname.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.noname), Toast.LENGTH_LONG).show();
            return;
        }

        // Записать город
        prefs.saveSetting("sity", cname);
        // The stored setting and the in-memory TvListUtils.cityName both change, so they agree
        // after the screen closes.
        TvListUtils.cityName = cname;
        // Записать регион
        cname = regionInput.getText().toString().trim();
        // An empty region leaves the stored region and TvListUtils.regionName unchanged.
        if (!cname.equals("")) {
            prefs.saveSetting("region", cname);
            TvListUtils.regionName = cname;
        }
        // Выйти
        finish();
    }

    public void btn_otmena_onclick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.city_ly);
        prefs = new ChannelDatabase(this);
        prefs.openDatabase();

        cityInput = (AutoCompleteTextView)findViewById(R.id.AutoCompleteTextView_gorod);
        regionInput = (AutoCompleteTextView)findViewById(R.id.AutoCompleteTextView_region);

        // Настройка автозаполнителей
        loadLists(); // Обновляем списки с городами и регионами

        // The activity itself is the watcher, but its three callbacks are empty, so typing only
        // drives the adapters' own filtering.
        cityInput.addTextChangedListener(this);
        regionInput.addTextChangedListener(this);

        // Список городов
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, cityNames);
        cityInput.setAdapter(adapter);
        // Список регионов
        adapterRegion = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, regionNames);
        regionInput.setAdapter(adapterRegion);

        // Focusing the city field and selecting its prefilled text lets the first keystroke
        // replace it.
        cityInput.requestFocus();
        cityInput.selectAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate.
        prefs.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            // Posting with zero delay runs showKeyboard after the current focus change is handled,
            // when the window already has focus.
            handler.postDelayed(showKeyboardRunnable,0);
        }
    }

}
