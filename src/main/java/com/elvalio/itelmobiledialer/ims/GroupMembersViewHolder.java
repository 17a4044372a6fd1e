package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a group member row.
 */
final class GroupMembersViewHolder {
	TextView nameText, statusText;
	ImageView stateImage, contactImage;
	ImageButton callButton, addButton, removeButton;
}
