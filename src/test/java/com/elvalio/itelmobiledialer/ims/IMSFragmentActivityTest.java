/*
 * Tests the messages tab of the root activity over messages written with ImsTestUtil.message and a
 * groups row inserted directly. The conversation list shows one row per number or group with its
 * latest text and unread count. A row opens a chat that marks messages read and sends through a
 * local broadcast. Search filters the list, selected or all rows can be deleted, and a camera
 * result becomes the profile picture. Loading is asynchronous, so steps wait with
 * TestLooper.waitFor and then lay the list out by hand so getChildAt has rows.
 */
package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.itelmobiledialer.ims.ImsTestUtil.message;
import static com.elvalio.itelmobiledialer.TestLooper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.ProfilePictureUploader;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IMSFragmentActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private IMSFragmentActivity ims;
    private ListView list;

    private void openTab() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        root.getTabHost().setCurrentTabByTag("messages");
        ims = (IMSFragmentActivity) root.getCurrentActivity();
        // The list view is looked up inside the wait, since it may not exist right after the tab
        // switch.
        waitFor(() -> (list = (ListView) ims.findViewById(R.id.ims_history)) != null);
    }

    private void waitRows(int n) {
        // Waits for exactly n rows, then lays the list out so its child views exist.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        layout();
    }

    private void layout() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Measure specs of 0 mean UNSPECIFIED, and the 480x2000 px layout is tall enough for every
        // row used here to be attached as a child.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
    }

    private View row(int i) {
        // Builds a fresh row view for position i instead of reading an attached child.
        return list.getAdapter().getView(i, null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void conversationOpensTheChatWhichSends() {
        long now = System.currentTimeMillis();
        // The two messages written with 1 give the unread count of 2 checked below; the row shows
        // the text with the latest time.
        message(app, "5551", "hello", 1, now - 3000, null);
        message(app, "5551", "me too", 0, now - 2000, null);
        message(app, "5551", "newest", 1, now - 1000, null);
        openTab();
        waitRows(1);
        View row = row(0);
        assertEquals("newest", text(row, R.id.pcl_duration));
        assertEquals("2", text(row, R.id.notification));

        // Tapping the content starts the chat activity; the test builds it from the intent that
        // was started.
        row.findViewById(R.id.pcl_content).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SendMessageActivity.class.getName(), started.getComponent().getClassName());
        SendMessageActivity chat = Robolectric.buildActivity(SendMessageActivity.class, started).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.message_list);
        waitFor(() -> messages.getAdapter().getCount() == 3);
        // Opening the chat resets the unread count for that number to zero.
        assertEquals(0, DatabaseHelper.getInstance(app).getUnreadMessageCount("5551"));

        List<Intent> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        SIPProvider.registered = true;
        EditText input = (EditText) chat.findViewById(R.id.message_out);
        input.setText("hi :)");
        chat.findViewById(R.id.button_send).performClick();
        waitFor(() -> sent.size() == 1);
        // The outgoing message extra is a string array of number then text, and the input box is
        // cleared after sending.
        assertArrayEquals(new String[] { "5551", "hi :)" }, sent.get(0).getStringArrayExtra("outgoingmessage"));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void searchFiltersAndGroupRowsShowNameAndParticipants() {
        ContentValues g = new ContentValues();
        g.put("groupid", "g1");
        g.put("name", "Friends");
        // Three members separated by ';' are shown as "3 Participants".
        g.put("members", "111;222;333");
        DatabaseHelper.getInstance(app).getWritableDatabase().insert("groups", null, g);
        long now = System.currentTimeMillis();
        // A message from 111 tagged g1 is listed under the group's name rather than the number.
        message(app, "111", "in group", 2, now - 1000, "g1");
        message(app, "4444", "alone", 1, now - 2000, null);
        openTab();
        waitRows(2);
        View group = row(0);
        assertEquals("Friends", text(group, R.id.pcl_name));
        assertEquals("3 Participants", text(group, R.id.pcl_number));
        assertEquals("1", text(group, R.id.notification));

        ((EditText) ims.findViewById(R.id.searchText)).setText("44");
        waitRows(1);
        assertEquals("4444", text(row(0), R.id.pcl_name));
        ((EditText) ims.findViewById(R.id.searchText)).setText("Frie");
        // The count is already 1 from the previous filter, so the row text is checked too; waiting
        // on the count alone could pass before "Frie" takes effect.
        waitFor(() -> list.getAdapter().getCount() == 1 && text(row(0), R.id.pcl_name).equals("Friends"));
    }

    @Test
    public void aCameraPictureReturnedWithoutActionBecomesTheProfilePicture() {
        openTab();
        StatusChangeFragment status = (StatusChangeFragment) ims.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.ims_pager + ":2");
        status.getView().findViewById(R.id.upload_image).performClick();
        // Request code 100 returned OK with an intent that has no action must leave a profile
        // picture file behind.
        status.onActivityResult(100, Activity.RESULT_OK, new Intent());
        assertTrue(ProfilePictureUploader.getProfilePictureFile(app, null).exists());
    }

    @Test
    public void deleteSelectedKeepsTheOthersAndSelectAllDeletesAll() {
        long now = System.currentTimeMillis();
        message(app, "111", "one", 2, now - 1000, "g1");
        message(app, "222", "two", 1, now - 2000, null);
        message(app, "333", "three", 0, now - 3000, null);
        openTab();
        waitRows(3);
        ims.findViewById(R.id.delete_ims_log).performClick();
        assertEquals(View.VISIBLE, ims.findViewById(R.id.select_all_header).getVisibility());
        layout();
        // The first attached child is the group row, the newest conversation.
        View first = list.getChildAt(0);
        CheckBox box = (CheckBox) first.findViewById(R.id.item_select);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.setChecked(true);
        list.getAdapter().getView(1, first, list); // the checked group row reused for another
        ims.findViewById(R.id.take_action).performClick();
        waitRows(2);
        // After the delete, selection mode ends and the select-all header hides again. Only the
        // row ticked before reuse is gone, so the check follows the conversation, not the recycled
        // view.
        assertEquals(View.GONE, ims.findViewById(R.id.select_all_header).getVisibility());
        assertEquals("222", text(row(0), R.id.pcl_name));

        ims.findViewById(R.id.delete_ims_log).performClick();
        // Select-all followed by the action removes every row, which waitRows(0) then confirms.
        ims.findViewById(R.id.edit_option_select_all).performClick();
        ims.findViewById(R.id.take_action).performClick();
        waitRows(0);
    }
}
