/*
 * Checks that the root tab host opens on the dial pad, whose parent is the root activity. Keys
 * append to the number, delete trims the last character, and a number handed over from the call
 * log replaces the typed text while the dial pad tab stays current.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.TextView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    @Test
    public void dialPadIsTheFirstTabAndTakesKeysAndCallLogEntries() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        Activity dialPad = root.getCurrentActivity();
        assertSame(root, dialPad.getParent());

        dialPad.findViewById(R.id.key_1).performClick();
        dialPad.findViewById(R.id.key_2).performClick();
        dialPad.findViewById(R.id.key_star).performClick();
        TextView number = (TextView) dialPad.findViewById(R.id.number_field);
        assertEquals("12*", number.getText().toString());
        // Delete drops only the last character: "12*" becomes "12".
        dialPad.findViewById(R.id.key_delete).performClick();
        assertEquals("12", number.getText().toString());

        // The entry replaces the text rather than appending to it: "12" becomes "12345", not
        // "1212345".
        root.handleCallLogEntry("12345");
        assertEquals("12345", number.getText().toString());
        assertEquals(RootActivity.TAB_DIALPAD, root.getTabHost().getCurrentTabTag());
    }
}
