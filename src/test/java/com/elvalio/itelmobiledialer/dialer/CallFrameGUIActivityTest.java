package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.dialer.DialerTestUtil.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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

import org.junit.Before;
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
    private static final String FROM_DIALER = "com.elvalio.dialer.broadcastfromdialer";

    private List<String> sent;

    @Before
    public void setUp() {
        sent = DialerTestUtil.engineCommands();
    }

    private static ActivityController<CallFrameGUIActivity> open(String state) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallFrameGUIActivity.class)
                .putExtra("from_dialer", state).putExtra("number", "5550100");
        return Robolectric.buildActivity(CallFrameGUIActivity.class, intent).setup();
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
        assertEquals("Incoming call", text(call, R.id.statustview));

        call.findViewById(R.id.accept_button).performClick();
        DialerTestUtil.toScreen(FROM_DIALER, "display_status", call.getString(R.string.connected));
        assertEquals(View.VISIBLE, shown(call, R.id.quality_bar));
        assertEquals(View.VISIBLE, shown(call, R.id.endcall_button_space));
        assertEquals(View.INVISIBLE, shown(call, R.id.accept_decline_button_space));

        // every 5th duration tick shows the link quality measured from the packets received since
        for (int seq = 0; seq < 250; seq++) {
            if (seq % 3 != 2) { // one packet in three lost
                CallQualityMeter.onPacketReceived(seq, seq * 20L);
            }
        }
        for (int s = 1; s <= 6; s++) {
            DialerTestUtil.toScreen(FROM_DIALER, "display_duration", "00:0" + s);
        }
        assertEquals("00:06", text(call, R.id.timertview));
        assertEquals("Medium", text(call, R.id.link_quality));

        call.findViewById(R.id.handle).performClick();
        assertEquals(View.VISIBLE, shown(call, R.id.dtmf_pad));
        call.findViewById(R.id.cp_five).performClick();
        call.findViewById(R.id.cp_hash).performClick();
        idle();
        assertEquals("5#", text(call, R.id.enternumber));
        assertEquals(11, ShadowToneGenerator.getPlayedTones().get(1).type());
        assertEquals(List.of("from_call=accept", "send_dtmf=5", "send_dtmf=#"), sent);

        DialerTestUtil.toScreen(FROM_DIALER, "call_finish", "1");
        assertEquals(View.INVISIBLE, shown(call, R.id.quality_bar));
    }

    @Test
    public void outgoingCallShowsOnlyTheEndButton() {
        CallFrameGUIActivity call = open("outgoing").get();
        assertEquals("Calling…", text(call, R.id.statustview));
        assertEquals(View.VISIBLE, shown(call, R.id.endcall_button_space));
        assertEquals(View.INVISIBLE, shown(call, R.id.accept_decline_button_space));
        assertEquals("unknown", text(call, R.id.nametview));
    }

    @Test
    public void speakerAndMuteAreUndoneWhenTheScreenCloses() {
        ActivityController<CallFrameGUIActivity> controller = open("outgoing");
        controller.get().findViewById(R.id.speaker_button).performClick();
        controller.get().findViewById(R.id.mute_button).performClick();
        assertTrue(CallFrameGUIActivity.speakerOn);
        controller.pause().stop().destroy();
        idle();
        assertEquals(List.of("from_call=start_speaker", "from_call=start_mute", "from_call=stop_speaker",
                "from_call=stop_mute"), sent);
    }

    @Test
    public void coveredProximitySensorHidesTheContent() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        CallFrameGUIActivity call = open("incoming").get();
        View content = ((ViewGroup) call.findViewById(android.R.id.content)).getChildAt(0);

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 0f }).build());
        assertEquals(View.INVISIBLE, content.getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 5f }).build());
        assertEquals(View.VISIBLE, content.getVisibility());
    }
}
