package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Messages changed: the chat loads them again. When the group this screen creates gets its id
 * (extra "groupid"), the chat takes it and may send.
 */
final class MessageBroadcastReceiver extends BroadcastReceiver {
	private final SendMessageActivity activity;

	MessageBroadcastReceiver(final SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (SendMessageActivity.isGroup && SendMessageActivity.groupId == null && intent.hasExtra("groupid")) {
			SendMessageActivity.groupId = intent.getStringExtra("groupid");
			activity.messageInput.setEnabled(true);
			activity.messageInput.setHint(null);
			SendMessageActivity.showMessageSendingLayout(activity);
		}
		activity.getSupportLoaderManager().restartLoader(0, null, activity);
	}
}
