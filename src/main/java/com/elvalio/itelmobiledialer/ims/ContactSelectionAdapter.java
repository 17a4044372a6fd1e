/*
 * Shows a cursor of contacts as checkable rows and reflects the numbers held in selectedNumbers in
 * each row's checkbox. newView inflates a row and caches its child views in a ContactViewHolder
 * set as the view's tag. bindView fills that cached holder from the current cursor row: name or
 * number, presence icon and note, contact image through the activity's image loader, and the
 * unread-message count from the database. The adapter starts with a null cursor, so rows appear
 * only once a cursor is supplied.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.util.PresenceFormatter;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.ArrayList;

final class ContactSelectionAdapter extends android.support.v4.widget.CursorAdapter {
	final IMSPeopleSelectionActivity activity;
	
	/**
	 * Read by bindView to restore each checkbox and handed out as the same list by
	 * getSelectedNumbers; the constructor always replaces the null with an empty list.
	 */
	ArrayList selectedNumbers = null;

	public ContactSelectionAdapter(IMSPeopleSelectionActivity activity) {
		// No cursor yet and autoRequery off.
		super(activity, null, false);
		this.activity = activity;
		selectedNumbers = new ArrayList();
	}

	@Override
	public final View newView(final Context context, final Cursor cur,
			ViewGroup parent) {
		final LayoutInflater li = LayoutInflater.from(context);

		final View v = li.inflate(R.layout.ims_contact_selection_row, null);

		ContactViewHolder holder = new ContactViewHolder();
		holder.nameView = (TextView) v.findViewById(R.id.name);
		holder.stateView = (ImageView) v.findViewById(R.id.state);
		holder.statusView = (TextView) v.findViewById(R.id.status);
		holder.notificationView = (TextView) v.findViewById(R.id.notification);
		holder.contactImage = (ImageView) v.findViewById(R.id.contact_image);
		holder.checkBox = (CheckBox) v.findViewById(R.id.checkBoxSelection);
		// The holder kept as the tag lets bindView reach the child views on recycled rows without
		// searching again.
		v.setTag(holder);
		return v;
	}

	@Override
	public final void bindView(View v, final Context context, Cursor cursor) {
		final ContactViewHolder holder = (ContactViewHolder) v.getTag();
		// The cursor must provide columns named number, presencestate, presencenote and name.
		final String number = cursor.getString(cursor
				.getColumnIndex("number"));
		final int state = cursor.getInt(cursor
				.getColumnIndex("presencestate"));
		final String status = cursor.getString(cursor
				.getColumnIndex("presencenote"));
		String name = cursor.getString(cursor
				.getColumnIndex("name"));

		// Rows without a name, whether null or empty, show the number instead.
		if (name == null || name.equals(""))
			holder.nameView.setText(number);
		else
			holder.nameView.setText(name);
		holder.statusView.setText(PresenceFormatter.format(context, status));
		
		// 1 = online, 3 = away, 2 = busy, anything else = offline
		int stateResource = android.R.drawable.presence_offline;
		if (state == 1) {
			stateResource = android.R.drawable.presence_online;
		} else if (state == 3) {
			stateResource = android.R.drawable.presence_away;
		} else if (state == 2) {
			stateResource = android.R.drawable.presence_busy;
		}

		holder.stateView.setBackgroundResource(stateResource);

		// True is passed only on the first bind after a number is put in changedImageNumbers;
		// removing it makes later binds of that number pass false.
		if (IMSPeopleSelectionActivity.changedImageNumbers.contains(number)) {
			activity.imageLoader.loadImage(number, holder.contactImage, true);
			IMSPeopleSelectionActivity.changedImageNumbers.remove(number);
		} else
			activity.imageLoader.loadImage(number, holder.contactImage, false);

		// One database query per bound row.
		final int unreadCount = DatabaseHelper.getInstance(activity)
				.getUnreadMessageCount(number);

		// The count is turned into a String because TextView.setText(int) would treat the int as a
		// resource id.
		final String unreadCountStr = new StringBuilder().append(unreadCount).toString();

		TextView notificationView = holder.notificationView;
		if (unreadCount > 0) {
			notificationView.setVisibility(View.VISIBLE);
			notificationView.setText(unreadCountStr);
		} else
			notificationView.setVisibility(View.GONE);

		// A new listener is attached on every bind because a recycled row now stands for a
		// different contact.
		v.setOnClickListener(new ContactRowClickListener(this, holder));
		
		//Initialising Sllected Number
		holder.checkBox.setOnCheckedChangeListener(null);
		if(selectedNumbers.contains(number)){
			holder.checkBox.setChecked(true);			
		}else{
			holder.checkBox.setChecked(false);
		}
		
		// The reused row's old listener is removed and this row's attached after the checked state
		// is restored, so restoring it calls neither.
		holder.checkBox.setOnCheckedChangeListener(new ContactCheckListener(this, number));
	}
	
	public final ArrayList getSelectedNumbers() {
		return selectedNumbers;
	}

}
