package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/** The contacts pages, in the order PhoneBookFrargment lists them. */
final class PhoneBookPagerAdapter extends FragmentPagerAdapter {
	private final FragmentManager fragmentManager;
	private final List<Fragment> pages;

	PhoneBookPagerAdapter(final Fragment owner, final List<Fragment> pages) {
		super(owner.getFragmentManager());
		this.fragmentManager = owner.getFragmentManager();
		this.pages = pages;
	}

	@Override
	public Fragment getItem(final int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		// The pages of the owner's previous view (the details replaced it) still hold the pager's
		// tags, with their views in the old pager: they give way to this view's pages.
		final Fragment previous = fragmentManager.findFragmentByTag("android:switcher:" + container.getId() + ":" + position);
		if (previous != null && previous != pages.get(position)) {
			fragmentManager.beginTransaction().remove(previous).commit();
			fragmentManager.executePendingTransactions();
		}
		return super.instantiateItem(container, position);
	}
}
