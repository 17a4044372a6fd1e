/*
 * Keeps CallLogActivity's three tab headers in step with its ViewPager and ends selection mode
 * when the pager's scroll state changes. onPageSelected gives the tab at the selected position (0
 * left, 1 middle, 2 right) its selected background and white text, and resets the other two to
 * plain backgrounds and black text; other positions change nothing. onPageScrollStateChanged sends
 * each state value to one fragment's exitSelectionMode, as its comment explains, and
 * onPageScrolled does nothing.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.view.ViewPager;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class CallLogPageListener implements ViewPager.OnPageChangeListener {
    final CallLogActivity activity;

    CallLogPageListener(CallLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 0 ends selection in tabFragment, or in callLogFragment when tabFragment is null. 1 ends it
        // in callLogFragment, 2 in historyFragment, and other values do nothing.
        switch (state) {
            // ViewPager reports 0 when idle, 1 while dragging and 2 while settling.
            case 0:
                if (activity.tabFragment != null) {
                    activity.tabFragment.exitSelectionMode();
                    // The break sits inside the if, so case 0 reaches callLogFragment only when
                    // tabFragment is null.
                    break;
                }
                activity.callLogFragment.exitSelectionMode();
                break;
            case 1:
                activity.callLogFragment.exitSelectionMode();
                break;
            case 2:
                activity.historyFragment.exitSelectionMode();
        }
    }

    /**
     * Needed by the listener interface; per-pixel scroll progress is not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each case sets all three tabs, so the result does not depend on which tab was
        // highlighted before.
        switch (position) {
            case 0:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                activity.leftTab.setTextColor(activity.getResources().getColor(R.color.white));
                activity.middleTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.rightTab.setTextColor(activity.getResources().getColor(R.color.black));
                break;
            case 1:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
                activity.leftTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.middleTab.setTextColor(activity.getResources().getColor(R.color.white));
                activity.rightTab.setTextColor(activity.getResources().getColor(R.color.black));
                break;
            case 2:
                activity.leftTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
                activity.middleTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
                activity.rightTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
                activity.leftTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.middleTab.setTextColor(activity.getResources().getColor(R.color.black));
                activity.rightTab.setTextColor(activity.getResources().getColor(R.color.white));
        }
    }
}
