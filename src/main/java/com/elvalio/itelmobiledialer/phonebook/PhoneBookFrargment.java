/*
 * Shows the phone book as a swipeable pager of contact lists, with text tabs that jump to pages.
 * The subscribed-contacts page is created only when the SIP configuration's IM flag is set;
 * otherwise its tab is hidden and favourites moves up one slot. Tab clicks map to fixed page
 * indices. Page changes reach onPageSelected through PhoneBookPageChangeListener, which refreshes
 * a list only while a details fragment is in the activity layout.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.ArrayList;

public class PhoneBookFrargment extends Fragment implements View.OnClickListener,
		PageSelectionListener {

	View rootView;

	private ViewPager viewPager;
	private PhoneBookPagerAdapter pagerAdapter;

	private AllContactsFragment allContactsFragment;
	private SubscribedContactsFragment subscribedContactsFragment;
	private FavouriteContactsFragment favouriteContactsFragment;

	TextView allTab, favouritesTab, subscribedTab;

	@Override
	public final View onCreateView(final LayoutInflater layoutInflater,
			final ViewGroup viewGroup, final Bundle bundle) {
		this.rootView = layoutInflater.inflate(R.layout.phonebook_main,
				viewGroup, false);
		this.viewPager = (ViewPager) this.rootView
				.findViewById(R.id.viewPager);
		// The order of adds fixes the page indices that onClick and onPageSelected rely on: with
		// IM, all=0, subscribed=1, favourites=2.
		final ArrayList<Fragment> pages = new ArrayList<Fragment>();
		this.allContactsFragment = new AllContactsFragment();
		this.favouriteContactsFragment = new FavouriteContactsFragment();
		
		allTab = (TextView) rootView.findViewById(R.id.all_tab);
		subscribedTab = (TextView) rootView.findViewById(R.id.subscribed_numbers_tab);
		favouritesTab = (TextView) rootView.findViewById(R.id.favourites_tab);

		pages.add(this.allContactsFragment);

		// Read each time the view is created, so the page count is two or three depending on the
		// configuration at that moment.
		if (SIPProvider.getConfig().IM) {
			this.subscribedContactsFragment = new SubscribedContactsFragment();
			pages.add(this.subscribedContactsFragment);
		} else {
			subscribedTab.setVisibility(View.GONE);
		}
		
		pages.add(this.favouriteContactsFragment);
		
		// The adapter receives this fragment along with the pages list built above.
		this.pagerAdapter = new PhoneBookPagerAdapter(this, pages);
		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.setCurrentItem(0);
		
		allTab.setOnClickListener(this);
		subscribedTab.setOnClickListener(this);
		favouritesTab.setOnClickListener(this);
		
		// Only the all tab gets the selected style here, matching setCurrentItem(0) just above.
		allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
		allTab.setTextColor(getResources().getColor(R.color.white));
		
		viewPager.setOnPageChangeListener(new PhoneBookPageChangeListener(this));

		return this.rootView;
	}

	@Override
	public final void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public final void onPageSelected(int position) {
		// Refresh the visible list only while the details pane is shown beside it
		if (getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
			// Page 1 is the subscribed page when IM is enabled and favourites without it.
			if (position == 1) {
				Log.d("PhoneBook", "From Contact View");
				((ContactListFragment) pagerAdapter.instantiateItem(viewPager, 1)).refresh();
			} else if (position == 2) {
				// Choosing page 2 refreshes the all-contacts list at index 0, not the page that
				// was just selected.
				Log.d("PhoneBook", "From Show Fav");
				((AllContactsFragment) pagerAdapter.instantiateItem(viewPager, 0)).refresh();
			}
		}
	}
	
	@Override
	public void onClick(View v) {

		Log.v("Tab id", ""+v.getId());
		
		// Example: tapping the favourites tab always asks for index 2, and tapping the subscribed
		// tab for index 1, whatever the page count.
		switch (v.getId()) {
		
			case R.id.all_tab:
				viewPager.setCurrentItem(0);
				break;
				
			case R.id.subscribed_numbers_tab:
				viewPager.setCurrentItem(1);
				break;
				
			case R.id.favourites_tab:
				viewPager.setCurrentItem(2);
				break;
		}
		
	}
}
