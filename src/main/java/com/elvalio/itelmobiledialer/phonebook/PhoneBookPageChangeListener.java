/*
 * Restyles the three tabs on each page change, giving only the tab of the page shown the selected
 * background and white text, then passes the position on to PhoneBookFrargment.onPageSelected. The
 * index of the favourites page depends on whether the subscribed tab is visible.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/** Styles the tab strip for the page shown and tells the pager's fragment. */
final class PhoneBookPageChangeListener implements ViewPager.OnPageChangeListener {
	private final PhoneBookFrargment fragment;

	PhoneBookPageChangeListener(final PhoneBookFrargment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The flag picks both the background, selected or plain, and the text colour, white or black.
	 */
	private void style(final TextView tab, final boolean selected, final int background, final int selectedBackground) {
		tab.setBackgroundResource(selected ? selectedBackground : background);
		tab.setTextColor(fragment.getResources().getColor(selected ? R.color.white : R.color.black));
	}

	@Override
	public void onPageSelected(final int position) {
		// Without IM the subscribed tab is gone and favourites is page 1.
		final int favourites = fragment.subscribedTab.getVisibility() == TextView.VISIBLE ? 2 : 1;
		style(fragment.allTab, position == 0, R.drawable.viewpager_tab_background_left,
				R.drawable.viewpager_tab_background_left_selected);
		// With the subscribed tab hidden, position 1 gives favourites == 1, so this tab stays
		// plain and favouritesTab is selected on the next call.
		style(fragment.subscribedTab, position == 1 && favourites == 2, R.drawable.viewpager_tab_background_middle,
				R.drawable.viewpager_tab_background_middle_selected);
		style(fragment.favouritesTab, position == favourites, R.drawable.viewpager_tab_background_right,
				R.drawable.viewpager_tab_background_right_selected);
		fragment.onPageSelected(position);
	}

	@Override
	public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
	}
}
