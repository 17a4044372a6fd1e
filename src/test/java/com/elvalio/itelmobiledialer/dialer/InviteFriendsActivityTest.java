/*
 * Tests the invite screen against a stub contacts provider holding three contacts: one with a
 * number, one with two numbers and one with none. setUp waits until the loader lists two rows,
 * which shows the contact without a phone is left out. Selected contacts go into one SMS intent
 * after a confirm dialog. Typing in the search box narrows the list by name, and inviting with
 * nothing selected shows a dialog instead.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.dialer.DialerTestUtil.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsActivityTest {
    private InviteFriendsActivity invite;
    private ListView list;

    @Before
    public void setUp() throws InterruptedException {
        ContactsProviderStub contacts = Robolectric.setupContentProvider(ContactsProviderStub.class,
                ContactsContract.AUTHORITY);
        contacts.addContact("Bob", null, "5550101");
        contacts.addContact("Ann", null, "5550102", "5550109");
        contacts.addContact("No Phone", null);
        invite = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
        list = (ListView) invite.findViewById(android.R.id.list);
        // Up to 250 rounds of 20 ms, about 5 s, before the count assertion below fails.
        for (int i = 0; i < 250 && list.getAdapter().getCount() < 2; i++) { // the loader runs on its own thread
            idle();
            Thread.sleep(20);
        }
        assertEquals(2, list.getAdapter().getCount());
    }

    private String lastDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void smsInvitationGoesToBothSelectedNumbers() {
        for (int i = 0; i < 2; i++) {
            // Passing null makes the adapter build a fresh row view, whose checkbox is clicked to
            // select that contact.
            list.getAdapter().getView(i, null, list).findViewById(R.id.contact_check).performClick();
        }
        invite.findViewById(R.id.invite_by_sms).performClick();
        // The dialog's count matches the two selections.
        assertEquals("Invite 2 friends by SMS?", lastDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Numbers are joined with ';' in one smsto URI, and for the contact with two numbers only
        // 5550102 is used, not 5550109.
        assertEquals("smsto:5550102;5550101", shadowOf(invite).getNextStartedActivity().getDataString()); // Ann, Bob
    }

    @Test
    public void searchFiltersByNameAndNobodySelectedIsTold() throws InterruptedException {
        ((EditText) invite.findViewById(R.id.searchText)).setText("an");
        for (int i = 0; i < 250 && list.getAdapter().getCount() != 1; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(1, list.getAdapter().getCount()); // Ann

        invite.findViewById(R.id.invite_by_sms).performClick();
        // The one remaining row is unselected, so the SMS button shows the none-selected message
        // instead of a confirm.
        assertEquals(invite.getString(R.string.invite_none_sms), lastDialogMessage());
    }
}
