package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The views of a row of the all-calls page (calllog_items) and the row id it shows. */
final class CallLogViewHolder2 {
	CheckBox selectCheckBox;
	LinearLayout logItem;
	boolean firstOfDay;
	TextView headerText;
	TextView nameText;
	ImageView typeIcon;
	TextView numberText;
	TextView timeText;
	ImageView contactImage;
	LinearLayout headerLayout;
	TextView durationText;
	long id;
}
