package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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
        long deadline = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getCount() < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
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
            list.getAdapter().getView(i, null, list).findViewById(R.id.contact_check).performClick();
        }
        invite.findViewById(R.id.invite_by_sms).performClick();
        assertEquals("Invite 2 friends by SMS?", lastDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:5550102;5550101", sms.getDataString()); // sorted by name: Ann, Bob
        assertEquals(invite.getString(R.string.invite_text), sms.getStringExtra("sms_body"));
    }

    @Test
    public void nobodySelectedIsToldForSmsAndEmail() {
        invite.findViewById(R.id.invite_by_sms).performClick();
        assertEquals(invite.getString(R.string.invite_none_sms), lastDialogMessage());
        invite.findViewById(R.id.invite_by_email).performClick();
        assertEquals(invite.getString(R.string.invite_none_email), lastDialogMessage());
    }
}
