package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of a More page item and the screen it opens. */
final class MorePageItemHolder {
	TextView titleView;
	ImageView iconView;
	String className;
}
