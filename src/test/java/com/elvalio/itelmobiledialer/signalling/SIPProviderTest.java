/*
 * Tests drive the dialer end to end under Robolectric against a VoipServerStub on the local host.
 * Each test stores the server address and the account in the "MobileDialer" preferences and builds
 * RootActivity. It then acts through view clicks, local broadcasts on the GUI intent action, and
 * the server's call, cancel and hangUp. Results are read from the status text, from the extras the
 * dialer broadcasts (gathered in toScreen), from the calllog table and from what the server
 * received. The main looper is paused, so every step that posts work is followed by idle, idleFor
 * or poll, or by waitFor on a condition.
 */
package com.elvalio.itelmobiledialer.signalling;

import static com.elvalio.itelmobiledialer.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.stubs.VoipServerStub;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPausedLooper;

@RunWith(RobolectricTestRunner.class)
public class SIPProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Paused looper of the main thread: posted tasks and timers run only when a test idles it,
     * idles it for a time or polls it.
     */
    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    /**
     * Holds every extra of every dialer broadcast as key=value, such as display_status=Connected,
     * so a test can check that a state was shown at some point, not only the last one.
     */
    private final List<String> toScreen = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver screen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each extra is read with getStringExtra, so an extra that is not a String is recorded
            // as key=null.
            for (String key : intent.getExtras().keySet()) {
                toScreen.add(key + "=" + intent.getStringExtra(key));
            }
        }
    };
    private VoipServerStub server;
    private Activity dialPad;

    @Before
    public void setUp() throws Exception {
        server = new VoipServerStub();
        server.addAccount("1001", "secret");
        LocalBroadcastManager.getInstance(app).registerReceiver(screen, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
    }

    @After
    public void tearDown() {
        // The SIPProvider singleton is stopped before the server closes, and the receiver is
        // removed so no later test sees this test's broadcasts.
        SIPProvider.getInstance().stop();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(screen);
        server.close();
    }

    private void startApp(String password) {
        // commit writes synchronously, so host, port and credentials are stored before the
        // activity below is built.
        app.getSharedPreferences("MobileDialer", 0).edit().putString("sip_server_host", "127.0.0.1")
                .putInt("sip_server_port", server.port()).putString("username", "1001")
                .putString("password", password).commit();
        // dialPad is the activity that RootActivity reports as current; status() and dial() look
        // up their views in it.
        dialPad = Robolectric.buildActivity(RootActivity.class).setup().get().getCurrentActivity();
    }

    private void startRegistered() {
        startApp("secret");
        waitFor(() -> status().equals("Registered"));
    }

    private String status() {
        return ((TextView) dialPad.findViewById(R.id.status_text)).getText().toString();
    }


    /**
     * Sends one key/value on the GUI action and idles the looper, so the dialer's receiver has run
     * before the method returns.
     */
    private void command(String key, String value) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(key, value));
        main.idle();
    }

    private Intent assertCallScreen(String state, String number) {
        // getNextStartedActivity consumes the intent, so each call checks the next activity
        // started. The intent is returned so a test can build the call screen from it.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals("com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity", screen.getComponent().getClassName());
        assertEquals(state, screen.getStringExtra("from_dialer"));
        assertEquals(number, screen.getStringExtra("number"));
        return screen;
    }

    private String callLog() {
        try (Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT number, duration, type FROM calllog", null)) {
            StringBuilder rows = new StringBuilder();
            while (c.moveToNext()) {
                rows.append(c.getString(0)).append(',').append(c.getString(1)).append(',').append(c.getInt(2)).append(';');
            }
            return rows.toString();
        }
    }

    private boolean hasResponse(String method, int code) {
        // A response is matched by its status code, for example INVITE with 180 when the app
        // reports ringing. Requests have code 0 (see the REGISTER check below).
        return server.received(method).stream().anyMatch(m -> m.code() == code);
    }

    private void dial() {
        dialPad.findViewById(R.id.key_5).performClick();
        dialPad.findViewById(R.id.key_7).performClick();
        // Keys 5 and 7, then call, give the number "57" that the later asserts expect.
        dialPad.findViewById(R.id.call_button).performClick();
        main.idle();
    }

    private void dialAndConnect() {
        dial();
        assertCallScreen("outgoing", "57");
        // Waits on the broadcast rather than on a view, because no CallFrameGUIActivity is built
        // here.
        waitFor(() -> toScreen.contains("display_status=Connected"));
    }

    /** The first sample of a frame played from now on (the second written after the clearing, so none in flight). */
    private static int nextPlayed(List<Integer> played) {
        played.clear();
        waitFor(() -> played.size() > 1);
        return played.get(1);
    }

    @Test
    public void dialledCallConnectsTicksEchoesAudioAndIsLoggedOutgoing() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
                // Every microphone sample is 1000, so each played sample depends only on the gains
                // and the echo.
                Arrays.fill(samples, offset, offset + size, (short) 1000);
                return size;
            }
        });
        List<Integer> played = new CopyOnWriteArrayList<>();
        // Decodes the first sample as little-endian 16-bit: low byte masked, high byte shifted,
        // and the short cast restores the sign. Bytes 0xE8 then 0x03 give 1000.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add((int) (short) ((data[0] & 0xff) | (data[1] << 8))));
        startRegistered();
        dial();
        CallFrameGUIActivity call = Robolectric.buildActivity(CallFrameGUIActivity.class,
                assertCallScreen("outgoing", "57")).setup().get();
        TextView status = (TextView) call.findViewById(R.id.statustview);
        waitFor(() -> status.getText().toString().equals("Connected"));
        assertTrue(toScreen.contains("display_status=Ringing…"));

        // five seconds on the wall clock: the duration ticks and the fifth tick shows the link quality
        long until = System.currentTimeMillis() + 5500;
        // Advances the looper clock by the real nanoseconds elapsed, so timers fire in step with
        // the audio threads. The 5500 ms end leaves a margin past the fifth one-second tick.
        for (long last = System.nanoTime(); System.currentTimeMillis() < until; main.poll(10)) {
            long now = System.nanoTime();
            main.idleFor(Duration.ofNanos(now - last));
            last = now;
        }
        assertTrue(toScreen.contains("display_duration=00:05"));
        assertEquals("Good", ((TextView) call.findViewById(R.id.link_quality)).getText().toString());

        // the gain bars: out level 3 plays the echoed frame three times as loud, then in level 2 sends it twice as loud
        int level1 = nextPlayed(played);
        ((SeekBar) call.findViewById(R.id.out_control)).setProgress(2);
        main.idle();
        // Progress 2 is out level 3, so the echoed sample triples: a level1 of 1000 must play as
        // 3000.
        assertEquals(3 * level1, nextPlayed(played));
        ((SeekBar) call.findViewById(R.id.in_control)).setProgress(1);
        main.idle();
        // Progress 1 is in level 2, so the sent sample doubles; the echo is then tripled on
        // playback, for 2 × 3 = 6 times level1. A ratio within 0.2 of 6 passes.
        assertEquals(6.0, nextPlayed(played) / (double) level1, 0.2);

        // reject also ends a connected call: the server must receive exactly one BYE.
        command("from_call", "reject");
        waitFor(() -> server.received("BYE").size() == 1);
        assertTrue(toScreen.contains("display_status=Call ended"));
        assertTrue(toScreen.contains("call_finish=57"));
        assertEquals("57,5,0;", callLog());
    }

    @Test
    public void incomingAcceptedAndHungUpRemotelyIsLoggedIncoming() {
        startRegistered();
        // The call id returned here is needed later to hang up the same call.
        String callId = server.call("777", "1001");
        waitFor(() -> hasResponse("INVITE", 180));
        CallFrameGUIActivity call = Robolectric.buildActivity(CallFrameGUIActivity.class,
                assertCallScreen("incoming", "777")).setup().get();

        call.findViewById(R.id.accept_button).performClick();
        main.idle();
        // The 200 on INVITE is the app's answer; echoed packets above zero show that media flows.
        waitFor(() -> hasResponse("INVITE", 200) && server.echoedPackets() > 0);
        assertTrue(toScreen.contains("display_status=Connected"));
        // Advancing the looper clock by 3 seconds is what the log records as duration 3.
        main.idleFor(Duration.ofSeconds(3));
        server.hangUp(callId);
        waitFor(() -> toScreen.contains("call_finish=777"));
        assertTrue(call.isFinishing());
        assertTrue(hasResponse("BYE", 200));
        assertEquals("777,3,1;", callLog());
    }

    @Test
    public void callsEndedBeforeTheAnswer() {
        startRegistered();
        // missed: the caller withdraws
        String callId = server.call("777", "1001");
        waitFor(() -> hasResponse("INVITE", 180));
        server.cancel(callId);
        // The app must confirm the CANCEL with 200 and end the INVITE with 487 Request Terminated.
        waitFor(() -> hasResponse("CANCEL", 200) && hasResponse("INVITE", 487));
        assertTrue(toScreen.contains("stop_dialogue=777"));
        // declined
        server.call("778", "1001");
        // Two 180 responses mean the second incoming call is ringing as well.
        waitFor(() -> server.received("INVITE").stream().filter(m -> m.code() == 180).count() == 2);
        command("from_call", "reject");
        // 603 Decline is the answer for a rejected incoming call.
        waitFor(() -> hasResponse("INVITE", 603));
        // outgoing, cancelled while it rings
        server.answerDelayMillis = 60000;
        dial();
        waitFor(() -> toScreen.contains("display_status=Ringing…"));
        command("from_call", "reject");
        // The server confirms the CANCEL, and one ACK arrives for the final answer to the
        // cancelled INVITE.
        waitFor(() -> hasResponse("CANCEL", 200) && server.received("ACK").size() == 1);
        assertEquals("777,0,2;778,0,2;57,0,0;", callLog());
    }

    @Test
    public void dtmfReachesTheServerAndMuteAndSpeakerReachAudioManager() {
        startRegistered();
        dialAndConnect();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        command("send_dtmf", "5");
        command("from_call", "start_mute");
        command("from_call", "start_speaker");
        // No wait is needed here, because command has already idled the looper.
        assertTrue(audio.isMicrophoneMute());
        assertTrue(audio.isSpeakerphoneOn());
        waitFor(() -> !server.received("INFO").isEmpty());
        // The digit reaches the server as a SIP INFO whose body starts with "Signal=5".
        assertTrue(server.received("INFO").get(0).body.startsWith("Signal=5"));

        command("from_call", "reject");
        // Ending the call turns mute and speaker off again.
        assertFalse(audio.isMicrophoneMute());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void accessNumberSmsAndChatAreHandedToTheirApps() {
        startApp("wrong");
        // With CALLTHROUGH set, dialling does not place a SIP call. It starts ACTION_CALL on a tel
        // uri of the access number, a comma, and the digits.
        SIPProvider.getInstance().CALLTHROUGH = true;
        dial();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The comma is encoded as %2C in the uri string, so it is decoded before comparing.
        assertEquals("tel:1800100200,57", call.getData().toString().replace("%2C", ","));
        assertEquals("57,0,3;", callLog());

        command("startsms", "58");
        assertEquals("smsto:58", shadowOf(app).getNextStartedActivity().getData().toString());
        command("startims", "59");
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.elvalio.itelmobiledialer.ims.SendMessageActivity", chat.getComponent().getClassName());
        assertEquals("59", chat.getStringExtra("number"));
    }

    @Test
    public void registrationRefusedOrUnansweredShowsNotRegistered() {
        startApp("wrong");
        // A REGISTER request (code 0) that carries Authorization is the second attempt, answering
        // the server's challenge with the wrong password.
        waitFor(() -> server.received("REGISTER").stream().anyMatch(m -> m.code() == 0 && m.header("Authorization") != null));
        // Waits up to 300 ms for the refusal to be posted, then runs it.
        main.poll(300);
        main.idle();
        assertEquals("Not registered", status());
        assertFalse(SIPProvider.registered);
        // Stopped so the next startRegistered begins a new registration in the same test.
        SIPProvider.getInstance().stop();

        startRegistered();
        assertTrue(SIPProvider.registered);
        server.close();
        // With the server closed, the status falls back to Not registered only once the looper
        // clock has passed the app's timers; 300 seconds is enough here.
        main.idleFor(Duration.ofSeconds(300));
        assertEquals("Not registered", status());
        assertFalse(SIPProvider.registered);
    }
}
