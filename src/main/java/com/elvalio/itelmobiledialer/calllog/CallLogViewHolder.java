package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The views of a call-log row (calllog_items) and the row id it shows. */
class CallLogViewHolder {
	CheckBox selectCheckBox;
	LinearLayout itemLayout;
	boolean firstOfDay;
	TextView headerText;
	TextView nameText;
	ImageView callTypeImage;
	TextView numberText;
	TextView timeText;
	ImageView contactImage;
	LinearLayout headerLayout;
	TextView durationText;
	long id;
}
