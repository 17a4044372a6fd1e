/*
 * Fragment form of the contact details screen, placed in PhoneBookContainerActivity's container.
 * It takes the contact from its arguments, or after recreation from the saved "dataKey" bundle;
 * with neither, it shows an empty layout and records that in the static noArguments. updateDetails
 * loads a different contact into the same view: name, star, number list and photo. The photo is
 * set as the parallax view of a ParallaxScrollView. The option buttons broadcast the digits-only
 * number and then just hide their panel, leaving the fragment open.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment implements View.OnClickListener {
    private ImageButton favouriteButton = null;
    /**
     * Static, so it holds the outcome of the last onCreateView of any instance, not of this one.
     */
    public static boolean noArguments;
    private ImageButton editButton = null;
    private String contactName = null;
    Long contactId = null;
    String phoneNumber = "";
    /**
     * Saved under "dataKey" in onSaveInstanceState, so a contact loaded through updateDetails also
     * survives recreation.
     */
    private Bundle arguments;
    private LinearLayout optionsLayout = null;
    private ImageButton callButton = null;
    private ImageButton smsButton = null;
    private ImageButton imsButton = null;
    private Bitmap contactPhoto = null;
    private ImageView contactImage;
    private TextView contactNameView;
    private ListView phoneNumberList;
    ParallaxScrollView scrollView;

    /**
     * Static; set true by updateDetails, and nothing here sets it back to false.
     */
    public static boolean argsUpdated = false;
    private View rootView;
    private Handler handler;
    
    /**
     * Any lookup exception shows the star as off; its log line uses the activity's class name as
     * the tag.
     */
    final void updateFavouriteIcon() {

        boolean favourite = false;
        try {
            favourite = ContactUtil.isFavourite(getActivity(), contactId + "");
        } catch (Exception e) {
            Log.e(ShowDetailsActivity.class.getSimpleName(), "Could not load favourite data. cause (" + e.getMessage() + ")");
            favourite = false;
        }

        if (favourite) {
            favouriteButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
        } else {
            favouriteButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
        }

    }

    private BroadcastReceiver dialerReceiver = new DialpadFragmentReceiver(this);

    private void sendDialerBroadcast(final String extra, final String number) {
        final Intent localIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        localIntent.putExtra(extra, number);
        // Needs the fragment to be attached, since getActivity() supplies the context.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(localIntent);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.phonebook_show_details, container, false);
        
        // Arguments come from the fragment itself or, after recreation, from the saved state
        Bundle args = null;
        if (getArguments() != null) {
            args = getArguments();
        } else if (savedInstanceState != null) {
            args = savedInstanceState.getBundle("dataKey");
        }

        // Written on every view creation, overwriting whatever an earlier instance stored.
        noArguments = (args == null);

        if (!noArguments) {
            this.arguments = args;
            contactName = arguments.getString("name");
            contactId = arguments.getLong("_id", -1);
        }

        handler = new Handler(getActivity().getMainLooper());

        optionsLayout = (LinearLayout) rootView.findViewById(R.id.show_options_layout);
        callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
        callButton.setOnClickListener(this);
        smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(this);
        imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
        imsButton.setOnClickListener(this);
        optionsLayout.setVisibility(View.GONE);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dialerReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        contactNameView = (TextView) rootView.findViewById(R.id.display_name);
        phoneNumberList = (ListView) rootView.findViewById(R.id.phoneno);

        favouriteButton = (ImageButton) rootView.findViewById(R.id.fav);
        editButton = (ImageButton) rootView.findViewById(R.id.edit);

        favouriteButton.setOnClickListener(new FavouriteFragmentButtonListener(this));
        editButton.setOnClickListener(new EditButtonListener(this));

        contactImage = (ImageView) rootView.findViewById(R.id.contact_image);
        // Without arguments, the photo, star, name and number list keep their layout defaults.
        if (!noArguments) {
            scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
            loadContactPhoto();
        }

        if (!noArguments) {
            updateFavouriteIcon();
            ArrayList numbers = ContactUtil.getPhoneNumbers(getActivity(), contactId + "");
            contactNameView.setText(contactName);
            phoneNumberList.setAdapter(new PhoneNumberFragmentAdapter(this, getActivity(), numbers));
        }

        return rootView;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // With no arguments nothing is saved, so a fragment rebuilt from that state also comes up
        // empty.
        if (arguments != null)
            outState.putBundle("dataKey", arguments);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Uses views bound in onCreateView, so it must only be called after the view exists; the
     * container activity calls it for a details fragment found in its layout.
     */
    public final void updateDetails(Bundle arguments) {
        ShowDetailsFragment.argsUpdated = true;

        this.arguments = arguments;
        contactName = this.arguments.getString("name");
        contactId = this.arguments.getLong("_id", -1);

        updateFavouriteIcon();
        ArrayList numbers = ContactUtil.getPhoneNumbers(getActivity(), contactId + "");
        contactNameView.setText(contactName);
        phoneNumberList.setAdapter(new PhoneNumberFragmentAdapter(this, getActivity(), numbers));

        // The photo loads last; loadContactPhoto looks up the scroll view itself if the first view
        // had no arguments.
        loadContactPhoto();
    }

    private void loadContactPhoto() {
        // API 15 and above use getContactPhoto; older releases use the legacy loader.
        if (Build.VERSION.SDK_INT > 14) {
            contactPhoto = ContactUtil.getContactPhoto(getActivity(), contactId);
        } else {
            contactPhoto = ContactUtil.getContactPhotoLegacy(getActivity(), contactId);
        }
        // A null photo leaves whatever image the view already shows.
        if (contactPhoto != null)
            contactImage.setImageBitmap(contactPhoto);

        // scrollView is null here when onCreateView ran without arguments and skipped the lookup.
        if (scrollView == null)
            scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);

        scrollView.setParallaxView(contactImage);
    }

    public void onCall(View view) {
    }

    public void onSMS(View view) {
    }

    public void onChat(View view) {
    }

    @Override
    public void onClick(View v) {
        phoneNumber = phoneNumber.replaceAll("\\D", "");
        switch (v.getId()) {
            case R.id.call_button:
                sendDialerBroadcast("startcall", phoneNumber);
                Log.d("Call", phoneNumber);
                break;

            case R.id.sms_button:
                sendDialerBroadcast("startsms", phoneNumber);
                Log.d("Call", phoneNumber);
                break;

            case R.id.ims_button:
                sendDialerBroadcast("startims", phoneNumber);
                Log.d("Call", phoneNumber);
                break;

            default:
                break;
        }
        // Runs after every click, known id or not, and unlike the activity the fragment stays
        // open.
        optionsLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.activityResumed();
    }

    @Override
    public final void onDestroy() {
        // Pairs with the registration in onCreateView and runs before super.onDestroy while the
        // activity is still reachable.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dialerReceiver);
        super.onDestroy();
    }
}
