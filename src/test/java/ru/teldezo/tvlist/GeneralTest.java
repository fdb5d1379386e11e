package ru.teldezo.tvlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ru.teldezo.tvlist")
public class GeneralTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    /** J1: active channels in pos order, with number and the programs around now, shift applied. */
    @Test
    public void listShowsActiveChannelsWithProgramsAroundNow() {
        ChannelDatabase settings = TestData.programPackage(1, TestData.TODAY,
                new String[][]{{"7", "Первый"}, {"3", "Россия"}},
                "10:00|Утро\n11:30|День\n13:00|Вечер", "11:00|Новости");
        settings.saveSetting("eea_res1", "1");
        settings.saveSetting("help_first", "1");
        settings.saveSetting("cannum3", "5");
        settings.saveSetting("koldo", "0");
        settings.saveSetting("kolposle", "1");
        settings.setChannelStartTime("7", "+60");
        General general = Robolectric.buildActivity(General.class).setup().get();
        ListView list = general.findViewById(R.id.gen_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals(2, list.getAdapter().getCount());
        TextView name = list.getChildAt(1).findViewById(R.id.gen_row_name);
        assertEquals("5. Россия", name.getText().toString());
        TextView first = list.getChildAt(0).findViewById(R.id.gen_row_text);
        assertEquals("11:00 Утро\n12:30 День", first.getText().toString());
        shadowOf(list).performItemClick(1);
        assertEquals("3", TvListUtils.searchQuery);
        assertEquals(canal_info.class.getName(), shadowOf(general).getNextStartedActivity().getComponent().getClassName());
    }
}
