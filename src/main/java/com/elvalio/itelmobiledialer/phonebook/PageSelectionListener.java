package com.elvalio.itelmobiledialer.phonebook;

/** Told which page of the contacts pager is shown. */
public interface PageSelectionListener {
	void onPageSelected(int position);
}
