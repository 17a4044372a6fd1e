package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a row of the people picker.
 */
final class ContactViewHolder {
	TextView nameView, statusView, notificationView;
	ImageView stateView, contactImage;
	CheckBox checkBox;
}
