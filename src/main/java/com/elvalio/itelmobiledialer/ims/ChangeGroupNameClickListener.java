/*
 * Closes the chat's options, then shows a dialog whose text field starts with the current group
 * name. OK hands the edited text to changeGroupName, and cancel just dismisses the dialog.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/**
 * Asks the group's new name and renames the group.
 */
final class ChangeGroupNameClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	ChangeGroupNameClickListener(final SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.toggleOptions();
		final EditText input = new EditText(activity);
		// Prefilled so the user edits the present name instead of typing it anew.
		input.setText(activity.groupName);
		new AlertDialog.Builder(activity).setTitle(R.string.ims_change_group_name).setView(input)
				.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// The text is read when OK is pressed, so it holds what the user typed; an
						// empty field is passed on as an empty string.
						SendMessageActivity.changeGroupName(activity, input.getText().toString());
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
