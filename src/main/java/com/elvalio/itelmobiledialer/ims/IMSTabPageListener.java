/*
 * Keeps the three tab headers of an IMSFragmentActivity in step with its ViewPager. When page 0, 1
 * or 2 is selected, that tab gets its selected background and white text, and the other two get
 * plain backgrounds and black text. It then asks the activity to refresh its page state.
 * Scroll-state changes refresh the history or contacts fragment.
 */
package com.elvalio.itelmobiledialer.ims;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class IMSTabPageListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
	/**
	 * The activity whose tab views, resources and fragments every callback reads; it must have its
	 * tabs and fragments set before the pager reports a page.
	 */
	final IMSFragmentActivity activity;

	IMSTabPageListener(IMSFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageSelected(int position) {
		// The pager has three pages; any other position changes neither the tab styling nor the
		// page state.
		switch (position) {
			case 0:
			activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
			activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);

			activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.white));
			activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.black));
			activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.black));
			IMSFragmentActivity.refreshPageState(activity);
			break;
			case 1:
			activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
			activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);

			activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.black));
			activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.white));
			activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.black));
			IMSFragmentActivity.refreshPageState(activity);
			break;
			case 2:
			activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);

			activity.leftTab.setTextColor(activity.getResources().getColor(android.R.color.black));
			activity.middleTab.setTextColor(activity.getResources().getColor(android.R.color.black));
			activity.rightTab.setTextColor(activity.getResources().getColor(android.R.color.white));
			// Only the third page calls refreshOtherPageState; pages 0 and 1 both call
			// refreshPageState.
			IMSFragmentActivity.refreshOtherPageState(activity);
			break;
			default:
			break;
		}

	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// Value 0 refreshes historyFragment and 1 refreshes contactsFragment. Other values are
		// ignored.
		switch (state) {
			case 0:
			activity.historyFragment.refresh();
			break;
			case 1:
			activity.contactsFragment.refresh();
			break;
			default:
			break;
		}
	}
}
