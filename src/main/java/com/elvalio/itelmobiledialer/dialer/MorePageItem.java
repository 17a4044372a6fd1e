package com.elvalio.itelmobiledialer.dialer;

/** An item of the More page: its icon, its title and the class name of the screen it opens. */
final class MorePageItem {
	final int iconResId;
	final String title;
	final String className;

	MorePageItem(final int iconResId, final String title, final String className) {
		this.iconResId = iconResId;
		this.title = title;
		this.className = className;
	}
}
