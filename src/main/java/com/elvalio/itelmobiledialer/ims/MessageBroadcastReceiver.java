package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Messages or groups changed: the chat loads its messages again, and a group chat its members and
 * name. When the group this screen creates gets its id (extra "groupid"), the chat takes it (the
 * statics too while they are this chat's) and may send.
 */
final class MessageBroadcastReceiver extends BroadcastReceiver {
	private final SendMessageActivity activity;

	MessageBroadcastReceiver(final SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (activity.chatIsGroup && activity.chatGroupId == null && intent.hasExtra("groupid")) {
			activity.chatGroupId = intent.getStringExtra("groupid");
			if (SendMessageActivity.isGroup && SendMessageActivity.groupId == null) {
				SendMessageActivity.groupId = activity.chatGroupId;
			}
			activity.messageInput.setEnabled(true);
			activity.messageInput.setHint(null);
			SendMessageActivity.showMessageSendingLayout(activity);
		}
		if (activity.chatGroupId != null) {
			activity.reloadGroup();
		}
		activity.getSupportLoaderManager().restartLoader(0, null, activity);
	}
}
