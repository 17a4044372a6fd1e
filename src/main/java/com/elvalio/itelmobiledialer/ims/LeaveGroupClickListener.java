/*
 * Asks for the user's removal from the current group by local broadcast. The "removegroupmember"
 * extra holds the pair of group id and username. The chat then closes without waiting for a reply.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * Leaves the group: the user (preference username) is removed from it and the chat closes.
 */
final class LeaveGroupClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	LeaveGroupClickListener(final SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		final Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		i.putExtra("removegroupmember", new String[] { SendMessageActivity.groupId,
				activity.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("username", "") });
		LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
		activity.finish();
	}
}
