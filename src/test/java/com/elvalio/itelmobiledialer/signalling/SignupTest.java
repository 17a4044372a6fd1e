/*
 * Each test starts a VoipServerStub and a SignupServiceStub, points the preferences at both,
 * builds RootActivity, and builds the sign-up screen from the activity it starts, with NUMBER
 * typed in. The sign-up service hands each account it creates to voip.addAccount, so a finished
 * sign-up can register at once. Outcomes are read from the preferences, the form's visibility, the
 * latest toast, the progress dialog and SIPProvider.registered.
 */
package com.elvalio.itelmobiledialer.signalling;

import static com.elvalio.itelmobiledialer.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivity;
import com.elvalio.itelmobiledialer.stubs.SignupServiceStub;
import com.elvalio.itelmobiledialer.stubs.VoipServerStub;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

/** Sign-up through the real SignupActivity, the engine and the sign-up and VoIP server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    private static final String NUMBER = "4917011111";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MobileDialer", 0);
    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private VoipServerStub voip;
    private SignupServiceStub service;
    private Activity signup;

    @Before
    public void setUp() throws Exception {
        voip = new VoipServerStub();
        service = SignupServiceStub.start(0);
        // Accounts the service creates are added to the VoIP server, so registration with the new
        // credentials can succeed.
        service.setAccountListener(voip::addAccount);
        prefs.edit().putString("sip_server_host", "127.0.0.1").putInt("sip_server_port", voip.port())
                .putInt("signup_port", service.getPort()).commit();
        Robolectric.buildActivity(RootActivity.class).setup();
        // The intent that RootActivity started is the one used to build the SignupActivity under
        // test.
        signup = Robolectric.buildActivity(SignupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) signup.findViewById(R.id.phone_number)).setText(NUMBER);
    }

    @After
    public void tearDown() {
        SIPProvider.getInstance().stop();
        service.stop();
        voip.close();
    }

    private void sms(String body) {
        // Delivers an SMS_RECEIVED broadcast with one PDU built from the app's sign-up token and
        // the given body, as the activity's receiver would get it from the phone.
        signup.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
                new Object[] { SignupServiceStub.smsPdu(app.getString(R.string.signup_sms_token), body) }));
    }


    @Test
    public void thePinSmsSignsUpAndTheAppRegistersWithTheNewAccount() {
        signup.findViewById(R.id.signup_button).performClick();
        waitFor(() -> signup.findViewById(R.id.signup_form).getVisibility() == View.GONE); // sms_ack
        sms(service.pinFor(NUMBER));
        // Registration succeeding shows that the account the SMS confirmed is the one in use.
        waitFor(() -> SIPProvider.registered);
        assertEquals(NUMBER, prefs.getString("username", null));
        assertEquals(service.pinFor(NUMBER), prefs.getString("password", null));
        assertTrue(signup.isFinishing());
    }

    @Test
    public void aWrongPinEndsInInvalidPasswordAndTheFormAgain() throws Exception {
        signup.findViewById(R.id.signup_button).performClick();
        waitFor(() -> signup.findViewById(R.id.signup_form).getVisibility() == View.GONE);
        // The PIN plus one, modulo 10000 and padded to four digits, always differs from the right
        // one: 9999 becomes "0000".
        sms(String.format("%04d", (Integer.parseInt(service.pinFor(NUMBER)) + 1) % 10000));
        for (int tick = 0; tick < 5; tick++) { // each 2 s tick asks again; the service refuses each
            main.idle();
            // The 300 ms sleep gives the service time to answer before the looper clock jumps two
            // seconds.
            Thread.sleep(300);
            main.idleFor(Duration.ofSeconds(2));
        }
        assertEquals(app.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, signup.findViewById(R.id.signup_form).getVisibility());
        // A refused PIN leaves no username stored.
        assertNull(prefs.getString("username", null));
    }

    @Test
    public void withTheServiceDownTheWaitEndsOnTheForm() {
        // Stopped before the click, so the first request already finds no server.
        service.stop();
        signup.findViewById(R.id.signup_button).performClick();
        waitFor(() -> app.getString(R.string.not_connected_to_server).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, signup.findViewById(R.id.signup_form).getVisibility());
        // The wait dialog is dismissed once the toast is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPinInTheServicesAnswerIsVerifiedWithoutTheSms() {
        // With the PIN in the service's answer, sign-up completes without any sms() call.
        service.setPinInAnswer(true);
        signup.findViewById(R.id.signup_button).performClick();
        waitFor(() -> SIPProvider.registered);
        assertEquals(service.pinFor(NUMBER), prefs.getString("password", null));
    }
}
