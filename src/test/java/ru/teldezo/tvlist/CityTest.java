/*
 * Tests the city screen: two autocomplete fields for city and region, a "Готово" button that
 * validates and saves, and an "Отмена" button. Results are checked in a freshly opened
 * ChannelDatabase under the keys sity and region, and in the TvListUtils fields.
 */
package ru.teldezo.tvlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ru.teldezo.tvlist")
public class CityTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    /**
     * Depth-first search in child order for a button by caption; returns null when none matches.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Types the start of a name and picks the only suggestion. */
    private static void complete(AutoCompleteTextView field, String typed) throws InterruptedException {
        field.setText(typed);
        // Suggestions are filtered asynchronously, so this polls up to 250 times with 20 ms
        // sleeps, about five seconds, idling the main looper each time so the results reach the
        // adapter.
        for (int i = 0; i < 250 && field.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            TestData.idle();
        }
        assertEquals(1, field.getAdapter().getCount());
        // Shows the dropdown and clicks item 0 in the latest popup list, as a user picking the
        // only suggestion would.
        field.showDropDown();
        ListView suggestions = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        shadowOf(suggestions).performItemClick(0);
    }

    /** City and region chosen by autocomplete are saved to the settings and TvListUtils. */
    @Test
    public void chooseCityAndRegion() throws Exception {
        city screen = Robolectric.buildActivity(city.class).setup().get();
        AutoCompleteTextView cityInput = screen.findViewById(R.id.AutoCompleteTextView_gorod);
        AutoCompleteTextView regionInput = screen.findViewById(R.id.AutoCompleteTextView_region);
        complete(cityInput, "Каз");
        complete(regionInput, "Респ");
        assertEquals("Казань", cityInput.getText().toString());
        button(screen.getWindow().getDecorView(), "Готово").performClick();
        ChannelDatabase db = new ChannelDatabase(screen);
        db.openDatabase();
        assertEquals("Казань", db.getSetting("sity"));
        assertEquals("Республика Татарстан", db.getSetting("region"));
        assertEquals("Казань", TvListUtils.cityName);
        assertEquals("Республика Татарстан", TvListUtils.regionName);
        assertTrue(screen.isFinishing());
    }

    /** An empty city is refused; an empty region keeps the stored one; cancel saves nothing. */
    @Test
    public void emptyCityRefused() {
        // Preset values appear in both fields when the screen starts.
        TvListUtils.cityName = "Казань";
        TvListUtils.regionName = "Республика Татарстан";
        city screen = Robolectric.buildActivity(city.class).setup().get();
        AutoCompleteTextView cityInput = screen.findViewById(R.id.AutoCompleteTextView_gorod);
        AutoCompleteTextView regionInput = screen.findViewById(R.id.AutoCompleteTextView_region);
        assertEquals("Казань", cityInput.getText().toString());
        assertEquals("Республика Татарстан", regionInput.getText().toString());
        View root = screen.getWindow().getDecorView();
        // A city of only spaces counts as empty: the toast appears, the screen stays open and
        // nothing is stored.
        cityInput.setText("  ");
        button(root, "Готово").performClick();
        assertEquals("Введите город", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        ChannelDatabase db = new ChannelDatabase(screen);
        db.openDatabase();
        assertEquals("", db.getSetting("sity"));
        assertEquals("Казань", TvListUtils.cityName);

        // The city is saved trimmed. An empty region is stored as "" in the settings, while
        // TvListUtils.regionName keeps its old value.
        cityInput.setText(" Омск ");
        regionInput.setText("");
        button(root, "Готово").performClick();
        assertEquals("Омск", db.getSetting("sity"));
        assertEquals("", db.getSetting("region"));
        assertEquals("Республика Татарстан", TvListUtils.regionName);

        // A second screen: "Отмена" finishes it without changing the city chosen above.
        city other = Robolectric.buildActivity(city.class).setup().get();
        ((AutoCompleteTextView) other.findViewById(R.id.AutoCompleteTextView_gorod)).setText("Тверь");
        button(other.getWindow().getDecorView(), "Отмена").performClick();
        assertTrue(other.isFinishing());
        assertEquals("Омск", TvListUtils.cityName);
    }
}
