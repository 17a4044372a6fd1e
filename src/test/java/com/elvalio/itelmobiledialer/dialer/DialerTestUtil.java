/*
 * Shared helpers for the dialer screen tests: a recorder for commands that screens send to the
 * engine, a sender that plays engine messages to a screen, and a main-looper drain. Both
 * directions go through LocalBroadcastManager. toScreen idles the looper after sending, so
 * receivers have run before the caller checks the UI.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

final class DialerTestUtil {
    /** Commands to the engine, on a new LocalBroadcastManager (earlier tests' screens keep the old). */
    static List<String> engineCommands() {
        // Clearing the singleton field makes getInstance build a new manager bound to this test's
        // application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        final List<String> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each extra becomes one key=value string; a non-string extra is recorded with the
                // value null, since getStringExtra returns null for it.
                for (String key : intent.getExtras().keySet()) {
                    sent.add(key + "=" + intent.getStringExtra(key));
                }
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        return sent;
    }

    /**
     * sendBroadcast only queues delivery on the main looper; idle is what runs the receivers.
     */
    static void toScreen(String action, String key, String value) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(action).putExtra(key, value));
        idle();
    }

    /**
     * Runs every task already due on the paused main looper.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
