/*
 * Robolectric tests for the chat screen and the people picker, driven through their list rows and
 * buttons. Rows are written straight into the app database first: messages through
 * ImsTestUtil.message, and subscribed people through ContentValues. The screen is then built
 * through its whole start-up with the intent extras it reads. The chat list is filled off the main
 * thread, so a test waits for the adapter count before it touches rows, and waits again after any
 * change that reloads the list.
 */
package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.itelmobiledialer.ims.ImsTestUtil.message;
import static com.elvalio.itelmobiledialer.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SendMessageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the chat for number "777" and returns it only once the list holds exactly the
     * expected number of rows, so callers can index rows 0..rows-1 straight away.
     */
    private SendMessageActivity chat(int rows) {
        SendMessageActivity chat = Robolectric.buildActivity(SendMessageActivity.class,
                new Intent(app, SendMessageActivity.class).putExtra("number", "777")).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.message_list);
        waitFor(() -> list.getAdapter().getCount() == rows);
        return chat;
    }

    @Test
    public void optionsPopupCopiesAndDeletesTheMessage() {
        // The dates 1000 and 2000 put "first" before "second", so row 1 is "second", which the
        // clipboard check below depends on.
        message(app, "777", "first", 1, 1000, null);
        message(app, "777", "second", 0, 2000, null);
        SendMessageActivity chat = chat(2);
        ListView list = (ListView) chat.findViewById(R.id.message_list);

        // Tapping a row opens the options popup for that message; copying must both fill the
        // clipboard and dismiss the popup.
        list.getAdapter().getView(1, null, list).performClick();
        chat.optionsPopup.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(chat.optionsPopup.isShowing());

        // Row 0 is now "first"; deleting it reloads the list asynchronously, hence the wait before
        // checking the count.
        list.getAdapter().getView(0, null, list).performClick();
        chat.optionsPopup.deleteButton.performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Queries the table as well as the adapter, so the delete must reach the database and not
        // only the shown list.
        assertEquals(1, DatabaseHelper.getInstance(app).getMessages("777", null, 50).getCount());
    }

    @Test
    public void peopleSelectionReturnsTheCheckedNumbersAndGroupName() {
        // Three subscribed people: 100, 200 and 300, named "N100", "N200" and "N300".
        for (String n : new String[] { "100", "200", "300" }) {
            ContentValues v = new ContentValues();
            v.put("number", n);
            v.put("name", "N" + n);
            v.put("presencestate", 1);
            DatabaseHelper.getInstance(app).getWritableDatabase().insert("subscribed", null, v);
        }
        // The "showgroupname" extra makes the picker show the group name field read at the end.
        IMSPeopleSelectionActivity pick = Robolectric.buildActivity(IMSPeopleSelectionActivity.class,
                new Intent(app, IMSPeopleSelectionActivity.class).putExtra("showgroupname", true)).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.ims_people_list);
        assertEquals(3, list.getAdapter().getCount());
        // Checks rows 0 and 2 (100 and 300) and leaves 200 unchecked.
        list.getAdapter().getView(0, null, list).performClick();
        list.getAdapter().getView(2, null, list).performClick();
        // Row 1 is bound into a view built for the checked row 0; if a reused view kept its
        // checked state, 200 would wrongly join the result.
        list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list); // a checked row reused
        ((EditText) pick.findViewById(R.id.ims_group_name)).setText("Team");
        pick.findViewById(R.id.ims_people_done).performClick();

        // Done must finish with RESULT_OK and return only the checked numbers, in list order,
        // together with the typed group name.
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals(Arrays.asList("100", "300"), result.getStringArrayListExtra("selectednumbers"));
        assertEquals("Team", result.getStringExtra("groupname"));
    }
}
