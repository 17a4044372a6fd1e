/*
 * Binds each row of a group-member cursor to a row showing the member's name or number, presence
 * icon and note, contact picture, and call, add-contact and remove buttons. newView inflates a row
 * and stores its child views in a GroupMembersViewHolder as the view tag, and bindView reads that
 * holder back and fills it from the cursor's current row. The adapter shares state with its
 * IMSGroupMembersFragment: the fragment's imageLoader, its removable flag, and the static
 * recentlyAddedNumbers collection, from which a number is taken out after its first bind.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.PresenceFormatter;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class GroupMembersOptionsAdapter extends android.support.v4.widget.CursorAdapter {
	final IMSGroupMembersFragment fragment;

	public GroupMembersOptionsAdapter(IMSGroupMembersFragment fragment) {
		// The adapter starts with no cursor and no auto-requery, so no rows show until the
		// fragment supplies a cursor, for example through swapCursor.
		super(fragment.getActivity(), null, false);
		
		this.fragment = fragment;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater li = LayoutInflater.from(fragment.getActivity());
		// Passing the parent with attachToRoot false gives the row layout params from the list
		// without adding it; the list attaches the row itself.
		View view = li.inflate(R.layout.ims_group_members_options_row, parent,false);

		GroupMembersViewHolder holder = new GroupMembersViewHolder();
		holder.nameText = (TextView) view.findViewById(R.id.textViewContactName);
		holder.stateImage = (ImageView) view.findViewById(R.id.state);
		holder.statusText = (TextView) view.findViewById(R.id.textViewContactStatus);
		holder.contactImage = (ImageView) view.findViewById(R.id.imageViewContactImage);
		holder.callButton = (ImageButton) view.findViewById(R.id.imageButtonCall);
		holder.addButton = (ImageButton) view.findViewById(R.id.imageButtonAddToContact);
		holder.removeButton = (ImageButton) view.findViewById(R.id.imageButtonRemove);

		// The holder is kept as the tag so bindView, which runs for every recycled row, needs no
		// findViewById lookups.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		GroupMembersViewHolder holder = (GroupMembersViewHolder)view.getTag();
		// The cursor must carry the number, name, presencestate and presencenote columns, since
		// getColumnIndex gives -1 for a missing column.
		String number = cursor.getString(cursor.getColumnIndex("number"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		int stateType = cursor.getInt(cursor.getColumnIndex("presencestate"));
		String note = cursor.getString(cursor.getColumnIndex("presencenote"));
		// A member with no name, or whose name equals the number, shows the number and gets the
		// add-contact button. For example, name "555" with number "555" shows "555" with the
		// button visible.
		if (name == null || name.equals("") || name.equals(number)) {
			holder.nameText.setText(number);
			holder.addButton.setVisibility(View.VISIBLE);
		} else {
			holder.nameText.setText(name);
			holder.addButton.setVisibility(View.GONE);
		}
		holder.statusText.setText(PresenceFormatter.format(context, note));
		// 1 = online, 3 = away, 2 = busy, anything else = offline
		if (stateType == 1)
			holder.stateImage.setImageResource(android.R.drawable.presence_online);
		else if (stateType == 3)
			holder.stateImage.setImageResource(android.R.drawable.presence_away);
		else if (stateType == 2)
			holder.stateImage.setImageResource(android.R.drawable.presence_busy);
		else
			holder.stateImage.setImageResource(android.R.drawable.presence_offline);
		
		// A recently added number is loaded with the flag true once and then removed from the set,
		// so later binds of the same number pass false.
		if (IMSGroupMembersFragment.recentlyAddedNumbers.contains(number)) {
			fragment.imageLoader.loadImage(number, holder.contactImage, true);
			IMSGroupMembersFragment.recentlyAddedNumbers.remove(number);
		} else 
			fragment.imageLoader.loadImage(number, holder.contactImage, false);
		
		// With only one member in the cursor, the remove button is hidden on that row.
		if (cursor.getCount() == 1)
			holder.removeButton.setVisibility(View.GONE);
		else
			holder.removeButton.setVisibility(View.VISIBLE);
		
		// New listeners are set on every bind, so a recycled row acts on the number it shows now,
		// not the one it first held.
		holder.callButton.setOnClickListener(new CallClickListener(this, number));
		holder.addButton.setOnClickListener(new AddToContactClickListener(this, number));
		
		// This check runs after the count check, so a fragment that is not removable hides the
		// button even when several members remain. The remove listener is set in both cases.
		if (!fragment.removable)
			holder.removeButton.setVisibility(View.GONE);
		holder.removeButton.setOnClickListener(new RemoveClickListener(this, number));
	}
}
