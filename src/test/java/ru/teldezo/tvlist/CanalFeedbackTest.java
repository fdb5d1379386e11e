/*
 * Drives the channel-list screen from its menu to the missing-channel report dialog and checks the
 * whole report flow. The first open goes through a help dialog that records a setting. A name that
 * is too short is refused with a toast and nothing is posted. A valid name and comment are posted
 * as form fields to the local test server, and a success toast closes the dialog. A second open
 * from the button under the list then shows the dialog directly.
 */
package ru.teldezo.tvlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ru.teldezo.tvlist")
public class CanalFeedbackTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    /** change_clist menu item 2 opens the report with help 12 the first time; a short name is refused; a report is posted. */
    @Test
    public void reportMissingChannel() throws Exception {
        ChannelDatabase settings = TestData.programPackage(1, TestData.TODAY, new String[][]{{"7", "First"}, {"3", "Second"}}, "10:00|A", "10:00|B");
        // Marks the list screen's own first-open help as seen, so the latest dialog after the menu
        // click is the menu itself.
        settings.saveSetting("canlist_inf", "1");
        // The server answers "0\n"; its form map holds what the dialog posted and is read only
        // after the request.
        TestData.Server server = new TestData.Server("0\n".getBytes());
        change_clist screen = Robolectric.buildActivity(change_clist.class).setup().get();
        screen.findViewById(R.id.but_cc_menu).performClick();
        // Each click is followed by idle() so posted work and newly shown dialogs settle before
        // the next lookup.
        TestData.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.but_dcc2).performClick();
        TestData.idle();
        assertEquals(12, TvListUtils.helpTopic);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing() && ((TextView) help.findViewById(R.id.dh_text)).getText().length() > 0);
        assertEquals("1", settings.getSetting("ypclick"));
        help.findViewById(R.id.dh_close_btn).performClick();
        TestData.idle();

        // The report is a DialogFragment looked up by its tag, so its dialog is still reachable
        // after the help over it is closed.
        Dialog report = ((DialogFragment) screen.getFragmentManager().findFragmentByTag("dlg_nocan")).getDialog();
        ((EditText) report.findViewById(R.id.can_name)).setText(" A ");
        // A single letter padded with spaces still counts as too short: the hint toast appears,
        // the form stays empty and the dialog stays open.
        report.findViewById(R.id.dnc_btn_cansend).performClick();
        TestData.idle();
        assertEquals(screen.getString(R.string.nocanal_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(server.form.isEmpty());
        assertTrue(report.isShowing());

        ((EditText) report.findViewById(R.id.can_name)).setText("Match TV");
        ((EditText) report.findViewById(R.id.komment)).setText("none");
        report.findViewById(R.id.dnc_btn_cansend).performClick();
        TestData.idle();
        server.stop();
        assertEquals("17", server.form.get("a"));
        assertEquals("2", server.form.get("cd"));
        // The t field is newline-joined; its last two lines are the typed name and comment, in
        // that order.
        assertEquals("0\nAndroid\n1_0\n2\nMatch TV\nnone", server.form.get("t"));
        assertEquals(screen.getString(R.string.fb_send_success), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isShowing());

        // the button under the list opens it again, now without the help
        screen.findViewById(R.id.button_nocanal).performClick();
        TestData.idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.can_name) != null);
    }
}
