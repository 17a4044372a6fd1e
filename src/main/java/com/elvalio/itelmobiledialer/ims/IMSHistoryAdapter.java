/*
 * Renders the message history list, one row per cursor entry. Each row has a date header when the
 * day changes, a name or group name, a number or participant count, a time, a direction icon, a
 * picture, the message text and an unread badge. newView builds the row with an
 * IMSHistoryViewHolder tag, and bindView fills it. The adapter works through IMSHistoryFragment's
 * fields: it reads the selection mode and selected numbers and group ids, fills the name and image
 * caches, writes the scroll position, and restarts the fragment's loader when the last loaded row
 * is bound.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.signalling.ProfilePictureUploader;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.PresenceFormatter;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class IMSHistoryAdapter extends android.support.v4.widget.CursorAdapter {
	final IMSHistoryFragment fragment;

	public IMSHistoryAdapter(IMSHistoryFragment fragment) {
		super(fragment.getActivity(), null, false);
		this.fragment = fragment;
		// The caches are replaced whenever an adapter is built and are keyed by number. A null
		// name or bitmap is stored too, so a number with no contact is looked up only once.
		fragment.nameCache = new HashMap();
		fragment.imageCache = new HashMap();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The row is inflated without a parent, so the layout params on the XML root are not
		// applied and the list supplies its defaults.
		LayoutInflater li = fragment.getLayoutInflater(fragment.savedState);
		View view = li.inflate(R.layout.ims_history_items, null);

		IMSHistoryViewHolder holder = new IMSHistoryViewHolder();
		holder.header = (TextView) view.findViewById(R.id.pcl_header);
		holder.itemSelect = (CheckBox) view.findViewById(R.id.item_select);
		holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
		holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
		holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
		holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
		holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
		holder.messageText = (TextView) view.findViewById(R.id.pcl_duration);
		holder.notificationText = (TextView) view
				.findViewById(R.id.notification);
		holder.contentLayout = (LinearLayout) view.findViewById(R.id.pcl_content);
		holder.headerLayout = (LinearLayout) view.findViewById(R.id.header); 

		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final IMSHistoryViewHolder holder = (IMSHistoryViewHolder) view.getTag();

		// Remember the scroll position so it can be restored after the next page loads
		fragment.scrollPosition = fragment.listView.getFirstVisiblePosition();
		View v = fragment.listView.getChildAt(0);
		// The offset is 0 while the list has no children yet. onLoadFinished passes this offset
		// and scrollPosition to setSelectionFromTop.
		fragment.scrollOffset = (v == null) ? 0 : v.getTop();

		// Outside selection mode the box is hidden and cleared, so a recycled row shows no stale
		// check. The reused row's old listener is removed first, so no check here reaches it.
		holder.itemSelect.setOnCheckedChangeListener(null);
		if (fragment.selectionMode == true)
			holder.itemSelect.setVisibility(View.VISIBLE);
		else {
			holder.itemSelect.setVisibility(View.GONE);
			holder.itemSelect.setChecked(false);
		}
		
		// Reaching the last loaded row requests the next page
		if (cursor.getPosition() == fragment.totalCount - 1
				&& fragment.noMoreData == false)
			fragment.getLoaderManager().restartLoader(0, null, fragment);

		// All column values are read here, before the cursor is moved for the header check below.
		final String number = cursor
				.getString(cursor
						.getColumnIndex("number"));
		final String message = cursor.getString(cursor
				.getColumnIndex("messagecontent"));
		final int type = cursor.getInt(cursor
				.getColumnIndex("messagetype"));
		final long time = cursor.getLong(cursor
				.getColumnIndex("date"));
		final long id = cursor.getLong(cursor
				.getColumnIndex("_id"));
		final String groupId = cursor.getString(cursor
				.getColumnIndex("groupid"));

		// The position is saved because the cursor is moved to the previous row to compare days,
		// then put back so it is left on the row being bound.
		int curPosition = cursor.getPosition();
		DateFormat df = new SimpleDateFormat("dd, MMM yyyy");
		String currentDate = df.format(cursor.getLong(cursor
				.getColumnIndex("date")));
		String previousDate = "";
		// For the first row moveToPosition(-1) returns false, so previousDate stays empty and that
		// row always gets a header.
		if (cursor.moveToPosition(curPosition - 1))
			previousDate = df.format(cursor.getLong(cursor
					.getColumnIndex("date")));
		cursor.moveToPosition(curPosition);
		boolean needToDisplayHeader = false;
		// The header is hidden only when a previous row exists and has the same formatted day.
		// Rows at 10:00 and 09:00 on one day show a header on the first only, and a change of day
		// shows a new header.
		if (previousDate.equalsIgnoreCase("") == false
				&& currentDate.equalsIgnoreCase(previousDate) == true)
			needToDisplayHeader = false;
		else
			needToDisplayHeader = true;
		if (needToDisplayHeader == true) {
			holder.headerLayout.setVisibility(View.VISIBLE);
			DateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
			String formattedString = dateFormat.format(time);
			// Header text becomes the today string for the current day, or the yesterday string
			// for the day 86,400,000 ms (24 hours) earlier. Any other day keeps its "dd, MMM yyyy"
			// text.
			if (formattedString.equals(dateFormat.format(new Date())))
				formattedString = fragment.getString(R.string.today);
			else if (formattedString.equals(dateFormat.format(new Date(System
					.currentTimeMillis() - 86400000))))
				formattedString = fragment.getString(R.string.yesterday);
			holder.header.setText(formattedString);
		} else {
			holder.headerLayout.setVisibility(View.GONE);
		}

		holder.number = number;
		holder.groupId = groupId;
		
		// The box is checked when the row's number or group id is in the fragment's selection
		// lists. The checked listener was cleared above, so this restore triggers nothing.
		if (fragment.selectedNumbers.contains(number) || fragment.selectedGroupIds.contains(groupId)) 
			holder.itemSelect.setChecked(true);
		else 
			holder.itemSelect.setChecked(false);

		// Only the time of day appears in the row, since the header carries the day.
		holder.timeText.setText(DateFormat.getTimeInstance(
				java.text.DateFormat.SHORT).format(new Date(time)));
		// 1 = incoming, 0 = outgoing, 2 = incoming group message
		if (type == 1)
			holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
		else if (type == 0)
			holder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
		else if (type == 2)
			holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);

		String name = null;
		// containsKey is used rather than a null test, so a cached null name counts as already
		// looked up.
		if (fragment.nameCache.containsKey(number) == false) {
				name = ContactUtil.getContactName(fragment.getActivity(), number);
			fragment.nameCache.put(number, name);
		} else
			name = (String) fragment.nameCache.get(number);

		// Group rows take their name and member count from the database, ignoring the contact
		// name. For example, 3 members gives "3 Participants".
		if(groupId != null){
			holder.nameText.setText(DatabaseHelper.getInstance(fragment.getActivity()).getGroupName(groupId));
			holder.numberText.setText(DatabaseHelper.getInstance(fragment.getActivity()).getGroupMembers(groupId).length + " Participants");
		}
		else if (name == null || name.equals("")) {
			holder.nameText.setText(number);
			holder.numberText.setText(fragment.getString(R.string.unknown));
		} else {
			holder.nameText.setText(name);
			holder.numberText.setText(number);
		}

		Bitmap bitmap = null;
		// The 96×96 bitmap is loaded and cached per number even for group rows, which show the
		// group icon instead.
		if (fragment.imageCache.containsKey(number) == false) {
			bitmap = ProfilePictureUploader.loadContactBitmap(context, number, 96, 96);
			fragment.imageCache.put(number, bitmap);
		} else {
			bitmap = (Bitmap) fragment.imageCache.get(number);
		}

		if(groupId!=null)
			holder.contactImage.setImageResource(R.drawable.ic_action_group);
		else if (bitmap == null) {
			holder.contactImage
					.setImageResource(R.drawable.pic_phonebook_no_image);
		} else {
			holder.contactImage.setImageBitmap(bitmap);
		}

		holder.messageText.setText(PresenceFormatter.format(context, message));
		
		int unreadCount;
		// The unread count is queried on every bind, by number for one-to-one rows and by group id
		// for group rows. The badge is hidden when the count is 0.
		if(groupId == null)
			unreadCount = DatabaseHelper.getInstance(fragment.getActivity()).getUnreadMessageCount(number);
		else
			unreadCount = DatabaseHelper.getInstance(fragment.getActivity()).getUnreadGroupMessageCount(groupId);
		if (unreadCount > 0) {
			holder.notificationText.setVisibility(View.VISIBLE);
			holder.notificationText.setText("" + unreadCount);
		} else {
			holder.notificationText.setVisibility(View.GONE);
		}

		holder.contentLayout.setOnClickListener(new HistoryItemClickListener(this, id, groupId, number));
		// The checked listener is attached last, so the setChecked calls earlier in this bind
		// never reach it.
		holder.itemSelect.setOnCheckedChangeListener(new HistoryCheckedChangeListener(this, groupId));
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView ask isEnabled for each position instead of treating every
		// item as enabled.
		return false;
	}
}
