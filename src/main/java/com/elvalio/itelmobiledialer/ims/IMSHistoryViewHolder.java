package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of a conversation row and the conversation it shows.
 */
final class IMSHistoryViewHolder {
	TextView header, nameText, numberText, timeText, messageText, notificationText;
	CheckBox itemSelect;
	ImageView typeIcon, contactImage;
	LinearLayout contentLayout, headerLayout;
	String number, groupId;
}
