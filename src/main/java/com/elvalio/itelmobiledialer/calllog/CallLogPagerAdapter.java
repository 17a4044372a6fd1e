/*
 * Serves the call log's pages to the pager in list order. The page count is the list's size.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** The call log's pages, in the order CallLogActivity adds them. */
final class CallLogPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The list is raw, so getItem casts each element to Fragment; an element of another type fails
	 * there.
	 */
	private final ArrayList fragments;

	CallLogPagerAdapter(final FragmentManager fragmentManager, final ArrayList fragments) {
		super(fragmentManager);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(final int position) {
		return (Fragment) fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
