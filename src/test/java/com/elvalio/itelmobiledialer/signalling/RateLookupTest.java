/*
 * The tests register the app as 1001 with the server and then wait on shown text rather than on
 * internal state. Each step sets a field or presses a key, then polls the main looper until a
 * TextView reads exactly the expected string. Registration is confirmed by "Registered" appearing
 * on the first tab's screen before any test starts.
 */
package com.elvalio.itelmobiledialer.signalling;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RateActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.stubs.VoipServerStub;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

/** Rate look-ups through the rates screen and the dial pad, answered by the VoIP server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RateLookupTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Paused looper: posted results from network threads show up only after idle runs the queued
     * tasks.
     */
    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private VoipServerStub server;
    private RootActivity root;

    @Before
    public void setUp() throws Exception {
        server = new VoipServerStub();
        server.addAccount("1001", "secret");
        app.getSharedPreferences("MobileDialer", 0).edit().putString("sip_server_host", "127.0.0.1")
                .putInt("sip_server_port", server.port()).putString("username", "1001").putString("password", "secret").commit();
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The first tab is the dial pad, which the second test uses as getCurrentActivity.
        waitFor(root.getCurrentActivity(), R.id.status_text, "Registered");
    }

    @After
    public void tearDown() {
        SIPProvider.getInstance().stop();
        server.close();
    }

    /**
     * Runs queued main tasks, compares the text, and fails after 5000 ms with the last shown text.
     * poll waits up to 20 ms for new messages between checks.
     */
    private void waitFor(Activity screen, int id, String text) {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            main.idle();
            String shown = ((TextView) screen.findViewById(id)).getText().toString();
            if (shown.equals(text)) {
                return;
            }
            assertTrue("waiting for " + text + ", shown: " + shown, System.currentTimeMillis() < deadline);
            main.poll(20);
        }
    }

    @Test
    public void rateScreenShowsTheRateOfTheLongestMatchingPrefix() {
        root.getTabHost().setCurrentTabByTag("more");
        GridView grid = (GridView) root.getCurrentActivity().findViewById(R.id.more_grid);
        // The first item of the "more" grid opens the rates screen; it is built from the recorded
        // intent.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.menu_icon).performClick();
        Activity rates = Robolectric.buildActivity(RateActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The two 44 numbers begin alike but must get different rates, so the more specific prefix
        // has to win. A number with no matching prefix gets the "No rate" text.
        String[][] cases = {{"442071234567", "442071234567: 0.05 per minute"},
                {"447700900123", "447700900123: 0.15 per minute"}, {"3312345", "No rate for 3312345"}};
        for (String[] c : cases) {
            ((EditText) rates.findViewById(R.id.rate_number)).setText(c[0]);
            rates.findViewById(R.id.rate_lookup).performClick();
            waitFor(rates, R.id.info, c[1]);
        }
    }

    @Test
    public void dialPadDurationFollowsTheBalance() {
        Activity dialPad = root.getCurrentActivity();
        dialPad.findViewById(R.id.key_4).performClick();
        dialPad.findViewById(R.id.key_4).performClick();
        // Typing "44" shows rate 0.05 and 100:00; after the balance drops to 0.50, the next key
        // gives 10:00. Both fit minutes = balance / rate (0.50 / 0.05 = 10).
        waitFor(dialPad, R.id.duration_text, "Duration: 100:00");
        waitFor(dialPad, R.id.rate_text, "Rate: 0.05");
        // Only the server changes; the next key press starts a lookup that picks up the new
        // balance.
        server.setBalance("1001", "0.50");
        dialPad.findViewById(R.id.key_1).performClick();
        waitFor(dialPad, R.id.duration_text, "Duration: 10:00");
        // Three deletes clear "441", and an empty number leaves the rate text with no value.
        for (int digit = 0; digit < 3; digit++) {
            dialPad.findViewById(R.id.key_delete).performClick();
        }
        waitFor(dialPad, R.id.rate_text, "Rate: ");
    }
}
