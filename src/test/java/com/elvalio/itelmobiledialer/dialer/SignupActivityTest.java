/*
 * Runs the sign-up flow. The root activity, built on fresh preferences, starts the sign-up screen,
 * which the test then builds from that same intent. The test plays the engine: answers arrive as
 * local broadcasts on the sign-up action, and requests from the screen are recorded by
 * engineCommands. An incoming SMS carries the PIN, which is kept as a temporary value and sent for
 * verification. Success stores number and PIN as the account, while the PIN timer running out
 * without success brings the form back.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.dialer.DialerTestUtil.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.signalling.SignupClient;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;


import java.time.Duration;
import java.util.HexFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {
    private static final String SIGNUP = "com.elvalio.itelmobiledialer.signupintent";
    /**
     * Registered at construction, before any activity, on the fresh broadcast manager the screens
     * will use.
     */
    private final List<String> sent = DialerTestUtil.engineCommands();
    /**
     * The preferences file the app reads and writes its account values in.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0);
    private SignupActivity signup;

    @Before
    public void setUp() {
        Robolectric.buildActivity(RootActivity.class).setup();
        SignupClient.stop(); // the test plays the engine's answers
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), next.getComponent().getClassName());
        signup = Robolectric.buildActivity(SignupActivity.class, next).setup().get();
    }

    /** An SMS from the sign-up token number (12345) with the PIN 4321. */
    private void receivePinSms() {
        // An SMS_RECEIVED broadcast carrying one PDU in the pdus extra, the form the platform's
        // SMS intent uses.
        signup.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
                new Object[] { HexFormat.of().parseHex("000405812143F500004210512103000004B4992C06") }));
        idle();
    }

    @Test
    public void pinFromSmsIsVerifiedAndSuccessStoresTheAccount() {
        ((EditText) signup.findViewById(R.id.phone_number)).setText("5550100");
        signup.findViewById(R.id.signup_button).performClick();
        // The sms_ack answer hides the form while the screen waits for the PIN SMS.
        DialerTestUtil.toScreen(SIGNUP, "requesttype", "sms_ack");
        assertEquals(View.GONE, signup.findViewById(R.id.signup_form).getVisibility());

        receivePinSms();
        assertEquals("4321", prefs.getString("TEMP_PIN", null));
        // The signup request comes from the button; the verification request comes from receiving
        // the PIN.
        assertEquals(List.of("requesttype=signup", "requesttype=pinverification"), sent);

        DialerTestUtil.toScreen(SIGNUP, "requesttype", "success");
        // Success moves the number into username and the PIN into password, and finishes the
        // screen.
        assertEquals("5550100", prefs.getString("username", null));
        assertEquals("4321", prefs.getString("password", null));
        assertTrue(signup.isFinishing());
    }

    @Test
    public void pinTimerEndingWithoutSuccessShowsTheFormAgain() {
        // The sign-up button is never pressed here, so every recorded command is a PIN
        // verification.
        DialerTestUtil.toScreen(SIGNUP, "requesttype", "sms_ack");
        receivePinSms();

        // 9 s of simulated time runs past the 8 s PIN timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, signup.findViewById(R.id.signup_form).getVisibility());
        // The waiting dialog is dismissed along with the timeout.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, sent.size()); // a verification every 2 s of the 8 s
    }
}
