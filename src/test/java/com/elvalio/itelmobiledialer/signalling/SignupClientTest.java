package com.elvalio.itelmobiledialer.signalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.stubs.SignupServiceStub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

/** The engine's sign-up client with the sign-up service stand-in, through the local broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class SignupClientTest {

    private static final String NUMBER = "4917011111";

    private SignupServiceStub service;
    private SharedPreferences prefs;
    private final List<String> answers = new ArrayList<>();
    private final AtomicInteger registrations = new AtomicInteger();
    private final BroadcastReceiver screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            answers.add(intent.getStringExtra("requesttype"));
        }
    };

    @Before
    public void start() throws Exception {
        service = SignupServiceStub.start(0);
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MobileDialer", 0);
        prefs.edit().putInt("signup_port", service.getPort()).putString("signup_number", NUMBER).commit();
        SignupClient.start(app, registrations::incrementAndGet);
        LocalBroadcastManager.getInstance(app).registerReceiver(screen, new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
    }

    @After
    public void stop() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(screen);
        SignupClient.stop();
        service.stop();
    }

    @Test
    public void theRightPinFromTheSmsStoresTheAccountAndRegistersOnce() throws Exception {
        request("signup");
        waitFor(() -> answers.contains("sms_ack"));
        String pin = service.pinFor(NUMBER);
        assertNotNull(pin);
        prefs.edit().putString("TEMP_PIN", pin).commit();

        request("pinverification");
        waitFor(() -> registrations.get() == 1);
        assertEquals("[sms_ack, success]", answers.toString());
        assertEquals(NUMBER, prefs.getString("username", null));
        assertEquals(pin, prefs.getString("password", null));

        request("pinverification"); // the PIN timer's next tick: success again, no second registration
        waitFor(() -> answers.size() == 3);
        assertEquals("success", answers.get(2));
        assertEquals(1, registrations.get());
    }

    @Test
    public void aWrongPinAnswersNothingAndStoresNoAccount() throws Exception {
        request("signup");
        waitFor(() -> answers.contains("sms_ack"));
        String wrong = String.format("%04d", (Integer.parseInt(service.pinFor(NUMBER)) + 1) % 10000);
        prefs.edit().putString("TEMP_PIN", wrong).commit();

        request("pinverification");
        long until = System.currentTimeMillis() + 1500;
        assertFalse(waitUntil(() -> answers.size() > 1, until));
        assertEquals("[sms_ack]", answers.toString());
        assertNull(prefs.getString("username", null));
        assertEquals(0, registrations.get());
    }

    @Test
    public void aPinInTheServicesAnswerIsStoredAsTempPin() throws Exception {
        service.setPinInAnswer(true);
        request("signup");
        waitFor(() -> answers.contains("pin_received"));
        assertEquals("[pin_received]", answers.toString());
        assertEquals(service.pinFor(NUMBER), prefs.getString("TEMP_PIN", null));
    }

    private void request(String type) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("requesttype", type));
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        assertTrue(waitUntil(condition, System.currentTimeMillis() + 5000));
    }

    private static boolean waitUntil(BooleanSupplier condition, long deadline) throws Exception {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        while (true) {
            main.idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            main.poll(Math.min(left, 50));
        }
    }
}
