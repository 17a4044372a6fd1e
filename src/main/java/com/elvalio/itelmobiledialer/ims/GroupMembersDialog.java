/*
 * newInstance packs members, name and group id into the arguments the members fragment reads. Once
 * the activity exists, the dialog is titled with the name.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;

/**
 * The group's members as a dialog, titled with the group's name.
 */
public final class GroupMembersDialog extends IMSGroupMembersFragment {

	static GroupMembersDialog newInstance(final String[] members, final String name, final String groupId) {
		final GroupMembersDialog dialog = new GroupMembersDialog();
		final Bundle args = new Bundle();
		args.putStringArray("members", members);
		args.putString("name", name);
		args.putString("groupid", groupId);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getDialog() returns null unless the fragment is shown as a dialog.
		getDialog().setTitle(getArguments().getString("name"));
	}
}
