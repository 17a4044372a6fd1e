/*
 * onCreateView builds the list. It reads the group id and decides whether members may be removed.
 * It then fills an in-memory cursor with one row per member: number, contact name, presence state
 * and note. That cursor goes to a GroupMembersOptionsAdapter, which reaches back for the image
 * loader, the removable flag and the group id kept in fields. recentlyAddedNumbers is static,
 * shared by every instance.
 */
package com.elvalio.itelmobiledialer.ims;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.asyncloading.ContactImageWorker;
import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.util.ContactUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * The members of a group (arguments "members", "groupid") with their presence; each can be called,
 * added to the contacts or, by the group's admin, removed.
 */
public class IMSGroupMembersFragment extends DialogFragment {

	/** Numbers just added: their next row reloads the picture. */
	static final Set<String> recentlyAddedNumbers = new HashSet<String>();

	/**
	 * Created anew on each onCreateView.
	 */
	ContactImageWorker imageLoader;
	/**
	 * True only for a group whose admin flag in the database is 1; a null group id never allows
	 * removal.
	 */
	boolean removable;
	String groupId;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();
		final DatabaseHelper db = DatabaseHelper.getInstance(activity);
		groupId = getArguments().getString("groupid");
		removable = groupId != null && db.getGroupAdminFlag(groupId) == 1;
		imageLoader = new ContactImageWorker(activity);
		// CursorAdapter needs an _id column; the member's index in the array fills it.
		final MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "number", "name", "presencestate",
				"presencenote" });
		final String[] members = getArguments().getStringArray("members");
		// Names and presence are read once here, so the list does not follow later changes until
		// the view is built again.
		for (int i = 0; i < members.length; i++) {
			cursor.addRow(new Object[] { i, members[i], ContactUtil.getContactName(activity, members[i]),
					db.getPresenceStatus(members[i]), db.getPresenceNote(members[i]) });
		}
		final ListView list = new ListView(activity);
		final GroupMembersOptionsAdapter adapter = new GroupMembersOptionsAdapter(this);
		adapter.changeCursor(cursor);
		list.setAdapter(adapter);
		return list;
	}
}
