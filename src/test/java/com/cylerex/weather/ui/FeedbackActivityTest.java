/*
 * Robolectric tests of FeedbackActivity against StubServer, which is started once for the class
 * and stores each feedback it receives as one JSON line in the kept file. Each test builds the
 * activity, fills the content and contact fields, clicks send, and judges the result by four
 * things: the latest toast, the send button's state, whether the activity finishes, and how many
 * lines the kept file gained. Volley answers off the main thread, so waitFor keeps idling the main
 * looper until a condition holds.
 */
package com.cylerex.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cylerex.weather.R;
import com.cylerex.weather.WeatherAppState;
import com.cylerex.weather.rating.RatingPrompt;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Lines read from this file are counted before and after a send, and a file that does not
     * exist counts as zero lines.
     */
    private static final File KEPT = new File(StubServer.KEEP_DIR, "feedback.jsonl");

    @BeforeClass
    public static void startServer() {
        // The server is started only once for the whole class, so a test that stops it must start
        // it again before returning.
        StubServer.start();
    }

    /** Idles the main looper while Volley's answer comes. */
    private static void waitFor(BooleanSupplier done) {
        // Polls for at most 15 s of wall time, idling the main looper and sleeping 5 ms between
        // checks; the final assertTrue fails the test on timeout rather than letting it go on
        // quietly.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> kept() throws Exception {
        return KEPT.exists() ? Files.readAllLines(KEPT.toPath()) : List.of();
    }

    /**
     * The toast record is reset first so that the asserted toast comes from this click and not
     * from an earlier one.
     */
    private static void assertSendToasts(FeedbackActivity activity, Button send, int message) {
        ShadowToast.reset();
        send.performClick();
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tagsArriveAsChipsAndTheSignedFeedbackEndsWithSuccess() throws Exception {
        RatingPrompt.init();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ViewGroup tags = activity.findViewById(R.id.feedback_tag);
        // The tag chips are built from a server answer, so the test waits until all six exist
        // before clicking any of them.
        waitFor(() -> tags.getChildCount() == 6);
        assertEquals("Wrong weather", ((TextView) tags.getChildAt(0)).getText().toString());
        // Chip 2 is clicked, then chip 0, then chip 2 again, which turns chip 2 back off and
        // leaves only chip 0 chosen; that is why the sent tags are just "Wrong weather," with its
        // trailing separator.
        tags.getChildAt(2).performClick();
        tags.getChildAt(0).performClick();
        tags.getChildAt(2).performClick();
        ((EditText) activity.findViewById(R.id.feedback_content_edit)).setText("Rain all day, no sun");
        // The counter reads the typed length over 500: "Rain all day, no sun" has 20 characters,
        // giving 20/500.
        assertEquals("20/500", ((TextView) activity.findViewById(R.id.feedback_content_length)).getText().toString());
        ((EditText) activity.findViewById(R.id.feedback_contact_edit)).setText(" ann.lee@mail.example ");
        // The count is taken before the send, so the new record sits at index before in the list
        // read afterwards.
        int before = kept().size();

        // Send can be scrolled wholly into the window (Robolectric's screen is 320x470 dp)
        View send = activity.findViewById(R.id.feedback_send_button);
        // Scrolls immediately, then idles the looper so the scroll settles; a visible-rect height
        // equal to the full height means no part of the button is clipped.
        send.requestRectangleOnScreen(new Rect(0, 0, send.getWidth(), send.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        assertTrue(send.getGlobalVisibleRect(shown));
        assertEquals(send.getHeight(), shown.height());
        send.performClick();
        // A successful send finishes the activity, so waiting for finishing covers the whole round
        // trip.
        waitFor(activity::isFinishing);

        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        List<String> lines = kept();
        assertEquals(before + 1, lines.size());
        JsonObject sent = new Gson().fromJson(lines.get(before), JsonObject.class);
        assertEquals("Wrong weather,", sent.get("tags").getAsString());
        assertEquals("Rain all day, no sun", sent.get("content").getAsString());
        // The contact was typed with spaces around it, and the sent value is trimmed.
        assertEquals("ann.lee@mail.example", sent.get("contact").getAsString());
        // Sent feedback ends the rating prompts for good
        assertTrue(WeatherAppState.getInstance().getPreferences().getBoolean("scoreFinished", false));
    }

    @Test
    public void eachCheckShowsItsMessageAndSendsNothing() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Button send = activity.findViewById(R.id.feedback_send_button);
        EditText content = activity.findViewById(R.id.feedback_content_edit);
        EditText contact = activity.findViewById(R.id.feedback_contact_edit);
        int before = kept().size();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the no-network check.
        NetworkInfo network = cm.getActiveNetworkInfo();

        content.setText("Wrong icon");
        contact.setText("13800138000");
        // With no active network the send is refused before the content or contact is looked at.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertSendToasts(activity, send, R.string.feedback_no_network);
        // Restoring the network lets the following sends reach the content and contact checks.
        shadowOf(cm).setActiveNetworkInfo(network);

        content.setText("   ");
        // Content made only of whitespace counts as empty.
        assertSendToasts(activity, send, R.string.feedback_no_content);
        content.setText("Wrong icon");
        contact.setText("  ");
        assertSendToasts(activity, send, R.string.feedback_no_contact);
        contact.setText("ann@mail");
        // A non-empty contact of this form gets the format message rather than the empty one.
        assertSendToasts(activity, send, R.string.feedback_error_contact);

        // After four refusals the button stays enabled and the activity stays open; idling the
        // looper lets any stray request run, so an unchanged line count shows that none reached
        // the server.
        assertTrue(send.isEnabled());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, kept().size());
    }

    @Test
    public void serverDownShowsTheErrorAndAllowsSendingAgain() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ViewGroup tags = activity.findViewById(R.id.feedback_tag);
        // Waits for the tag request to finish while the server is still up, so only the send meets
        // the stopped server.
        waitFor(() -> tags.getChildCount() > 0);
        Button send = activity.findViewById(R.id.feedback_send_button);
        ((EditText) activity.findViewById(R.id.feedback_content_edit)).setText("Wrong icon");
        ((EditText) activity.findViewById(R.id.feedback_contact_edit)).setText("13800138000");
        StubServer.stop();
        try {
            send.performClick();
            // The button is disabled as soon as the request goes out and is enabled again only
            // when the request fails.
            assertFalse(send.isEnabled());
            waitFor(send::isEnabled);
        } finally {
            // Restarted in finally, so later tests in this class, which rely on the single start,
            // still reach the server even if an assertion above fails.
            StubServer.start();
        }
        assertEquals(activity.getString(R.string.feedback_error), ShadowToast.getTextOfLatestToast());
        // After the failure the button label returns to its normal send text.
        assertEquals(activity.getString(R.string.weather_feedback_send), send.getText().toString());
        assertFalse(activity.isFinishing());
    }
}
