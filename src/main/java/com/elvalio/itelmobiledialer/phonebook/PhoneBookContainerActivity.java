/*
 * Hosts the phone book list and a contact details pane inside a parent RootActivity. showDetails
 * either refreshes a details fragment that the layout already holds, or swaps a new
 * ShowDetailsFragment into the shared container and pushes it onto the back stack. The back-press
 * logic first hides a visible options panel, then pops the back stack while details are shown, and
 * otherwise hands the press to the parent. onCreate adds the list fragment only when the layout
 * has a container and the activity is not being restored.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

public class PhoneBookContainerActivity extends FragmentActivity implements ShowDetailsListener
{
    /**
     * Assigned only on first creation in onCreate; after a restore it stays null because the
     * fragment manager brings back the list fragment itself.
     */
    private PhoneBookFrargment phoneBookFragment;

    @Override
    public final void showDetails(final Bundle bundle) {
        // If a details fragment sits in the layout under this id, it is updated in place and
        // nothing is added to the back stack.
        final ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment)this.getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
        if (showDetailsFragment != null) {
            showDetailsFragment.updateDetails(bundle);
        }
        else {
            final ShowDetailsFragment newDetailsFragment = new ShowDetailsFragment();
            newDetailsFragment.setArguments(bundle);
            final android.support.v4.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            // The "showDetailsFragment" tag is how closeOptionsOrGoBack and onBackPressed later
            // detect that details are showing in the container.
            transaction.replace(R.id.fragment_container, newDetailsFragment, "showDetailsFragment");
            // The back-stack entry makes the next back press after this pop the details and bring
            // the list back.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
    
    public final void closeOptionsOrGoBack() {
        // Only acts while the details fragment is shown, either in the layout or on the back stack
        if ((this.getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null || this.getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null) == true) {
            final View optionsView = this.findViewById(R.id.show_options_layout);
            final ListView listView = (ListView)this.findViewById(R.id.phoneno);
            if (optionsView != null) {
                // A visible options panel is closed first and the call ends there, so it takes a
                // second call to pop the back stack.
                if (optionsView.getVisibility() == View.VISIBLE) {
                    optionsView.setVisibility(View.GONE);
                    listView.setClickable(true);
                    return;
                }
                super.onBackPressed();
            }
        }
    }

    /**
     * Requires this activity to be embedded as a child of a RootActivity; getParent() returns null
     * for a standalone activity.
     */
    public final void notifyRoot() {
        ((RootActivity)this.getParent()).onChildRequest();
    }
    
    /**
     * Follows the same steps as closeOptionsOrGoBack, but when details are not showing or the
     * options view is absent, the press goes to the parent RootActivity.
     */
    @Override
    public void onBackPressed() {
        if ((this.getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null || this.getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null) == true) {
            final View optionsView = this.findViewById(R.id.show_options_layout);
            final ListView listView = (ListView)this.findViewById(R.id.phoneno);
            if (optionsView != null) {
                if (optionsView.getVisibility() == View.VISIBLE) {
                    optionsView.setVisibility(View.GONE);
                    listView.setClickable(true);
                    return;
                }
                super.onBackPressed();
                // Returning here keeps the parent from also handling a press that already popped
                // the details.
                return;
            }
        }
        ((RootActivity)this.getParent()).onChildBackPressed();
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_phone_book_container);
        // The container exists only in the layout variant meant to host fragments; the other
        // variant hides its title instead.
        if (this.findViewById(R.id.fragment_container) != null) {
            // A non-null bundle means the fragment manager is restoring the earlier list fragment,
            // so adding one again would stack a duplicate.
            if (bundle == null) {
                this.phoneBookFragment = new PhoneBookFrargment();
                this.phoneBookFragment.setArguments(this.getIntent().getExtras());
                this.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, this.phoneBookFragment).commit();
            }
        }
        else {
            this.findViewById(R.id.title).setVisibility(View.GONE);
        }
    }
}
