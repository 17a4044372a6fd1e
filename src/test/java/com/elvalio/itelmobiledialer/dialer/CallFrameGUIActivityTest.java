/*
 * Exercises the in-call screen, opened with an intent whose from_dialer extra picks incoming or
 * outgoing and whose number extra names the other party. The test plays the engine: updates reach
 * the screen as local broadcasts through DialerTestUtil.toScreen, and commands the screen sends
 * back are recorded by engineCommands. It covers accepting a call, the link quality label, DTMF
 * keys with their tones, releasing speaker and mute on close, and the proximity sensor hiding the
 * content.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.dialer.DialerTestUtil.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.media.CallQualityMeter;
import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class CallFrameGUIActivityTest {
    /**
     * Action the screen listens on for status and duration updates.
     */
    private static final String FROM_DIALER = "com.elvalio.dialer.broadcastfromdialer";

    /**
     * Built per test instance, before any activity exists, so its receiver sits on the same new
     * LocalBroadcastManager the screen will use.
     */
    private final List<String> sent = DialerTestUtil.engineCommands();

    /**
     * The number 5550100 matches the stub contact in the first test, so the caller's name is
     * shown.
     */
    private static ActivityController<CallFrameGUIActivity> open(String state) {
        return Robolectric.buildActivity(CallFrameGUIActivity.class, new Intent()
                .putExtra("from_dialer", state).putExtra("number", "5550100")).setup();
    }

    private static int shown(CallFrameGUIActivity call, int id) {
        return call.findViewById(id).getVisibility();
    }

    private static String text(CallFrameGUIActivity call, int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    @Test
    public void incomingCallIsAcceptedConnectedAndTakesDtmf() {
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY)
                .addContact("Alice", null, "5550100");
        CallFrameGUIActivity call = open("incoming").get();
        assertEquals("Alice", text(call, R.id.nametview));

        call.findViewById(R.id.accept_button).performClick();
        // The connected status swaps the accept/decline buttons for the end button and shows the
        // quality bar.
        DialerTestUtil.toScreen(FROM_DIALER, "display_status", call.getString(R.string.connected));
        assertEquals(View.VISIBLE, shown(call, R.id.quality_bar));
        assertEquals(View.VISIBLE, shown(call, R.id.endcall_button_space));
        assertEquals(View.INVISIBLE, shown(call, R.id.accept_decline_button_space));

        // one packet in three lost; each 5th duration tick shows the quality
        CallQualityMeter.reset();
        // Sequence numbers arrive as 0, 1, 3, 4, 6, 7, … (every third skipped), each stamped
        // seq*20 ms, a loss rate the meter labels "Medium".
        for (int seq = 0; seq < 250; seq += seq % 3 == 1 ? 2 : 1) {
            CallQualityMeter.onPacketReceived(seq, seq * 20L);
        }
        // Six ticks, 00:01 to 00:06, go past the fifth, so the label has been updated by the time
        // of the check.
        for (int s = 1; s <= 6; s++) {
            DialerTestUtil.toScreen(FROM_DIALER, "display_duration", "00:0" + s);
        }
        assertEquals("Medium", text(call, R.id.link_quality));

        call.findViewById(R.id.handle).performClick();
        call.findViewById(R.id.cp_five).performClick();
        call.findViewById(R.id.cp_hash).performClick();
        idle();
        assertEquals("5#", text(call, R.id.enternumber));
        // 11 is ToneGenerator's DTMF tone for '#', the second key pressed.
        assertEquals(11, ShadowToneGenerator.getPlayedTones().get(1).type());
        // The accept command comes first, then one send_dtmf per key in press order.
        assertEquals(List.of("from_call=accept", "send_dtmf=5", "send_dtmf=#"), sent);
    }

    @Test
    public void outgoingCallShowsTheEndButtonAndClosingUndoesSpeakerAndMute() {
        ActivityController<CallFrameGUIActivity> controller = open("outgoing");
        CallFrameGUIActivity call = controller.get();
        assertEquals("Calling…", text(call, R.id.statustview));
        assertEquals(View.VISIBLE, shown(call, R.id.endcall_button_space));
        assertEquals(View.INVISIBLE, shown(call, R.id.accept_decline_button_space));

        call.findViewById(R.id.speaker_button).performClick();
        call.findViewById(R.id.mute_button).performClick();
        // Closing the activity sends stop_speaker then stop_mute, after the two start commands, in
        // that order.
        controller.pause().stop().destroy();
        idle();
        assertEquals(List.of("from_call=start_speaker", "from_call=start_mute", "from_call=stop_speaker",
                "from_call=stop_mute"), sent);
    }

    @Test
    public void coveredProximitySensorHidesTheContent() {
        // The proximity sensor is added before the activity opens, so the screen can find it
        // during setup.
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        View content = ((ViewGroup) open("incoming").get().findViewById(android.R.id.content)).getChildAt(0);
        // Distance 0 (covered) must hide the content, then 5 must show it again, so the order of
        // the two values matters.
        for (float distance : new float[] { 0f, 5f }) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { distance }).build());
            assertEquals(distance == 0f ? View.INVISIBLE : View.VISIBLE, content.getVisibility());
        }
    }
}
