/*
 * Robolectric tests for the contacts tab: its page lists, the details view of one contact, calling
 * from it, favourites, the back button and the page set when the "im" preference is off. Before
 * anything queries contacts, each test registers ContactsProviderStub under the contacts authority
 * with Ann (two numbers) and Bob (one number). openContacts builds RootActivity and switches to
 * the contacts tab. page then waits for a pager fragment's list to be laid out, and openDetails
 * taps a name on page 0 and waits for the details number list. The tests read views off the
 * container activity and, for calls, the local broadcast that carries the number.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static com.elvalio.itelmobiledialer.TestLooper.waitFor;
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
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.stubs.ContactsProviderStub;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class PhoneBookContainerActivityTest {
    /**
     * Provider for contact queries; addContact returns the new contact's id, kept in ann for the
     * favourite checks.
     */
    private ContactsProviderStub contacts;
    private long ann;
    private RootActivity root;
    private FragmentActivity container;

    @Before
    public void setUp() {
        // Must run before any activity is built, so the app's first contact queries already reach
        // this provider.
        contacts = Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        // Ann has two numbers, so her details list has two rows; Bob's "0300" is also the number
        // marked subscribed in the first test.
        ann = contacts.addContact("Ann", null, "+1 555 0100", "0200");
        contacts.addContact("Bob", null, "0300");
    }


    /**
     * The contacts tab runs its own activity inside the tab host; getCurrentActivity returns it,
     * and it hosts the pages as support fragments.
     */
    private void openContacts() {
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
        root.getTabHost().setCurrentTabByTag("contacts");
        container = (FragmentActivity) root.getCurrentActivity();
    }

    /**
     * Returns the list of the pager fragment tagged "phonebook:" plus its position, once it has
     * data and laid-out rows.
     */
    private ListView page(final int position) throws Exception {
        // A one-element array lets the lambda hand the found list back, because a captured local
        // must be effectively final.
        final ListView[] list = new ListView[1];
        waitFor(() -> {
            final ListFragment page = (ListFragment) container.getSupportFragmentManager()
                    .findFragmentByTag("phonebook:" + position);
            // The fragment may not be attached yet, or may not have created its view; getListView
            // needs that view, so both cases count as not ready.
            list[0] = page == null || page.getView() == null ? null : page.getListView();
            // A non-zero child count is required as well as adapter rows, because callers read
            // rows through getChildAt.
            return list[0] != null && list[0].getAdapter().getCount() > 0 && list[0].getChildCount() > 0;
        });
        return list[0];
    }

    private ListView openDetails(final String name) throws Exception {
        final ListView all = page(0);
        for (int i = 0; i < all.getCount(); i++) {
            // Compares each laid-out row's text with the name, and clicks a match the way a tap
            // would, with its position and id, so the list's item listener opens the details.
            if (name.equals(((TextView) all.getChildAt(i)).getText().toString())) {
                all.performItemClick(all.getChildAt(i), i, all.getItemIdAtPosition(i));
            }
        }
        // The phoneno list only exists once the details view is shown, and it is read only after
        // its rows are laid out.
        waitFor(() -> container.findViewById(R.id.phoneno) != null
                && ((ListView) container.findViewById(R.id.phoneno)).getChildCount() > 0);
        return (ListView) container.findViewById(R.id.phoneno);
    }

    private View options() {
        return container.findViewById(R.id.show_options_layout);
    }

    @Test
    public void allListsContactsAndANumberOfTheDetailsIsCalled() throws Exception {
        // Marks Bob's "0300" as subscribed with the note "here", which the first row of page 1
        // must then show.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).setSubscribed(java.util.Collections.singletonList(new String[] { "0300", "Bob", "1", "here" }));
        final Intent[] sent = new Intent[1];
        // Captures the command broadcast the app sends on this action, so the number passed under
        // "startcall" can be checked.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                sent[0] = intent;
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        openContacts();
        assertEquals(2, page(0).getCount());
        assertEquals("here", ((TextView) page(1).getChildAt(0).findViewById(R.id.subscribed_note)).getText());

        final ListView numbers = openDetails("Ann");
        assertEquals("Ann", ((TextView) container.findViewById(R.id.display_name)).getText().toString());
        assertEquals(2, numbers.getCount());
        // The number is shown as stored; the call below sends it without the plus sign and spaces,
        // so "+1 555 0100" goes out as "15550100".
        assertEquals("+1 555 0100", ((TextView) numbers.getChildAt(0)).getText().toString());
        numbers.getChildAt(0).performClick();
        assertTrue(options().isShown());
        container.findViewById(R.id.call_button).performClick();
        // LocalBroadcastManager delivers through the main looper, so the looper has to run before
        // sent[0] is set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15550100", sent[0].getStringExtra("startcall"));
        // the engine hands over to the dial pad: the details close and the dial pad comes forward
        waitFor(() -> container.getSupportFragmentManager().findFragmentByTag("showDetailsFragment") == null);
        assertEquals("dialpad", root.getTabHost().getCurrentTabTag());
    }

    @Test
    public void theStarMovesAContactIntoFavourites() throws Exception {
        openContacts();
        openDetails("Ann");
        container.findViewById(R.id.fav).performClick();
        // The favourite lookup takes the contact id as a string, hence ann + "".
        assertTrue(ContactUtil.isFavourite(container, ann + ""));
        // Back closes the details, so the favourites tab can be tapped on the page set.
        container.onBackPressed();
        container.findViewById(R.id.favourites_tab).performClick();
        final ListView favourites = page(2);
        assertEquals(1, favourites.getCount());
        assertEquals("Ann", ((TextView) favourites.getChildAt(0)).getText().toString());
        // The selected tab's label must be drawn in white.
        assertEquals(container.getResources().getColor(R.color.white),
                ((TextView) container.findViewById(R.id.favourites_tab)).getCurrentTextColor());

        // A second tap on the star in the details toggles Ann back out of favourites.
        container.findViewById(R.id.all_tab).performClick();
        openDetails("Ann");
        container.findViewById(R.id.fav).performClick();
        assertFalse(ContactUtil.isFavourite(container, ann + ""));
    }

    @Test
    public void backClosesOptionsThenDetailsThenGoesToTheDialPad() throws Exception {
        openContacts();
        // Tapping Ann's second number shows the options. Back then hides the options first, a
        // second back closes the details but stays on contacts, and only a third back moves to the
        // dial pad.
        openDetails("Ann").getChildAt(1).performClick();
        container.onBackPressed();
        assertFalse(options().isShown());
        assertNotNull(container.findViewById(R.id.phoneno));
        container.onBackPressed();
        waitFor(() -> container.findViewById(R.id.phoneno) == null);
        assertEquals("contacts", root.getTabHost().getCurrentTabTag());
        container.onBackPressed();
        assertEquals("dialpad", root.getTabHost().getCurrentTabTag());
    }

    @Test
    public void withoutImThereAreTwoPagesAndFavouritesIsTheSecond() throws Exception {
        // Committed before the activity is built, so the container reads "im" as off when it
        // creates its pages.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putBoolean("im", false).commit();
        openContacts();
        assertEquals(View.GONE, container.findViewById(R.id.subscribed_numbers_tab).getVisibility());
        final ViewPager pager = (ViewPager) container.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        container.findViewById(R.id.favourites_tab).performClick();
        assertEquals(1, pager.getCurrentItem());
        // No fragment exists for a third position, so favourites is pager item 1 and no third page
        // is ever created.
        assertNull(container.getSupportFragmentManager().findFragmentByTag("phonebook:2"));
    }
}
