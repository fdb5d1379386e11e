/*
 * Drives the feedback activity through its buttons and checks what reaches a local
 * TestData.Server, which toasts appear, whether the activity finishes, and which drafts and logs
 * stay in the settings database. Each test starts from TestData.reset() and opens its own
 * ChannelDatabase. That lets it seed the "log" setting and read back "lfb", "lfb_m" and the logs
 * the form leaves behind.
 */
package ru.teldezo.tvlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ru.teldezo.tvlist")
public class FeedbackTest {
    /**
     * Opened on the same context the activity uses, so values written here are what feedback
     * reads, and what it saves is read back here.
     */
    ChannelDatabase settings;

    @Before
    public void setUp() {
        TestData.reset();
        settings = new ChannelDatabase(TestData.context());
        settings.openDatabase();
    }

    /** Opens the form, fills it and presses send (or close). */
    static feedback fill(String email, String text, String button) {
        feedback form = Robolectric.buildActivity(feedback.class).setup().get();
        ((EditText) form.findViewById(R.id.e_mail)).setText(email);
        ((EditText) form.findViewById(R.id.fbtext)).setText(text);
        // Any button name other than "send" takes the close path, so a misspelt "send" closes the
        // form instead.
        if (button.equals("send")) form.btn_send_onclick(null);
        else form.btn_close_onclick(null);
        // Idling after the click lets the send's work finish before callers look at toasts, the
        // server or the settings.
        TestData.idle();
        return form;
    }

    /** Closing keeps the draft for the next opening; sending posts it with the logs and clears both. */
    @Test
    public void closeKeepsDraftSendClearsIt() throws Exception {
        // The draft written on close is what the next form opens with.
        assertTrue(fill("ab@cd.ru", "Hello", "close").isFinishing());
        settings.saveSetting("log", "boom");
        // The server answers "0\n", and the success toast that follows shows this counts as a
        // successful reply.
        TestData.Server server = new TestData.Server("0\n".getBytes());
        // Built directly rather than through fill, so the restored draft can be read before
        // anything is typed.
        feedback form = Robolectric.buildActivity(feedback.class).setup().get();
        assertEquals("ab@cd.ru", ((EditText) form.findViewById(R.id.e_mail)).getText().toString());
        assertEquals("Hello", ((EditText) form.findViewById(R.id.fbtext)).getText().toString());
        form.btn_send_onclick(null);
        TestData.idle();
        server.stop();
        assertEquals("16", server.form.get("a"));
        String t = server.form.get("t");
        // The posted "t" field holds newline-separated values with the address and text after the
        // first four, then the logs marker, and ends with the stored log "boom".
        assertTrue(t, t.startsWith("0\nAndroid\n1_0\n0\nab@cd.ru\nHello\n---------logs---------\n"));
        assertTrue(t, t.endsWith("boom\n"));
        assertEquals(form.getString(R.string.fb_send_success), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // A successful send empties the saved text, the saved address and the logs.
        assertEquals("", settings.getSetting("lfb"));
        assertEquals("", settings.getSetting("lfb_m"));
        assertEquals("", settings.getLogs());
    }

    /** Form rules: each address rule and the text length keep the form open unsent; a failed send keeps the draft. */
    @Test
    public void validationAndFailedSend() throws Exception {
        TestData.Server server = new TestData.Server("0".getBytes());
        // @ before index 2; no dot after @; dot under 3 after @; under 3 after the dot
        for (String bad : new String[]{"a@bcd.ru", "abcde@fgh", "abc@d.ru", "ab@cd.r"}) {
            feedback form = fill(bad, "Hello", "send");
            assertEquals(bad, form.getString(R.string.fbe_err), ShadowToast.getTextOfLatestToast());
            assertFalse(bad, form.isFinishing());
            assertEquals(bad, ((EditText) form.findViewById(R.id.e_mail)).getText().toString());
        }
        // An empty text is rejected with the hint string, and the two-letter "Hi" with the length
        // error.
        assertFalse(fill("ab@cd.ru", "", "send").isFinishing());
        assertEquals(TestData.context().getString(R.string.fbt_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(fill("ab@cd.ru", "Hi", "send").isFinishing());
        assertEquals(TestData.context().getString(R.string.fbt_err), ShadowToast.getTextOfLatestToast());
        // None of the rejected attempts reached the server.
        assertTrue(server.form.isEmpty());
        server.stop();

        // The server was stopped, so this send gets no reply: the form still finishes, shows the
        // no-connection toast and keeps the draft in "lfb" and "lfb_m".
        assertTrue(fill("ab@cd.ru", "Hello", "send").isFinishing());
        assertEquals(TestData.context().getString(R.string.update_no_inet), ShadowToast.getTextOfLatestToast());
        assertEquals("Hello", settings.getSetting("lfb"));
        assertEquals("ab@cd.ru", settings.getSetting("lfb_m"));
    }
}
