package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The contacts pages, in the order PhoneBookFrargment lists them, as fragments of the activity.
 * Each view of the owner brings its own pages: the pages of a previous view (the details replaced
 * it) give way to them. Transactions are only committed, never run at once, as the pager is also
 * filled while the back stack is popped.
 */
final class PhoneBookPagerAdapter extends PagerAdapter {
	private final FragmentManager fragmentManager;
	private final List<Fragment> pages;
	private FragmentTransaction transaction;

	PhoneBookPagerAdapter(final Fragment owner, final List<Fragment> pages) {
		this.fragmentManager = owner.getFragmentManager();
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		final Fragment page = pages.get(position);
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		if (page.getTag() != null) {
			transaction.attach(page);
		} else {
			final String tag = "phonebook:" + position;
			final Fragment previous = fragmentManager.findFragmentByTag(tag);
			if (previous != null) {
				transaction.remove(previous);
			}
			transaction.add(container.getId(), page, tag);
		}
		return page;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object page) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		transaction.detach((Fragment) page);
	}

	@Override
	public void finishUpdate(final ViewGroup container) {
		if (transaction != null) {
			transaction.commit();
			transaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(final View view, final Object page) {
		return ((Fragment) page).getView() == view;
	}
}
