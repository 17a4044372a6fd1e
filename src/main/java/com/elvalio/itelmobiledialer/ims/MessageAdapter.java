/*
 * Binds message rows from the chat loader's cursor. Paging runs from binding: when the top row
 * binds and the cursor holds exactly 50 × pageCount rows, pageCount grows and the loader restarts.
 * Each row's sender name comes from the activity's nameCache, falling back to the number. Each
 * row's click listener carries the message id and text.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.PresenceFormatter;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * The chat's message rows: sent ones on the right, received ones on the left with the sender's
 * name. Showing the first row of a full set of pages asks for the next older page; a tap on a row
 * opens its options.
 */
final class MessageAdapter extends android.support.v4.widget.CursorAdapter {
	private final SendMessageActivity activity;

	MessageAdapter(final SendMessageActivity activity) {
		// Starts with no cursor and no auto-requery; the loader's cursors are swapped in later.
		super(activity, null, false);
		this.activity = activity;
	}

	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.ims_message_row, parent, false);
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {
		// Example: pageCount 2 makes the loader ask for 100. A 100-row cursor may have older
		// messages behind it, so pageCount becomes 3 and 150 are requested. An 87-row cursor is
		// complete, so nothing more loads.
		if (cursor.getPosition() == 0 && cursor.getCount() == 50 * activity.pageCount) {
			activity.pageCount++;
			activity.getSupportLoaderManager().restartLoader(0, null, activity);
		}
		final String number = cursor.getString(cursor.getColumnIndex("number"));
		final String text = cursor.getString(cursor.getColumnIndex("messagecontent"));
		// messagetype 0 marks a sent message; any other value is drawn as received.
		final boolean outgoing = cursor.getInt(cursor.getColumnIndex("messagetype")) == 0;
		final String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(
				new Date(cursor.getLong(cursor.getColumnIndex("date"))));
		// A sender missing from nameCache is shown by the raw number.
		String sender = (String) activity.nameCache.get(number);
		if (sender == null) {
			sender = number;
		}
		((LinearLayout) view).setGravity(outgoing ? Gravity.RIGHT : Gravity.LEFT);
		final TextView textView = (TextView) view.findViewById(R.id.ims_message_text);
		textView.setText(PresenceFormatter.format(context, text));
		textView.setBackgroundResource(outgoing ? R.color.ims_bubble_out : R.color.ims_bubble_in);
		((TextView) view.findViewById(R.id.ims_message_info)).setText(outgoing ? time : sender + "  " + time);
		// A new listener on every bind, so a recycled row carries its current message's id and
		// text.
		view.setOnClickListener(new MessageOptionsListener(activity,
				cursor.getLong(cursor.getColumnIndex("_id")), text));
	}
}
