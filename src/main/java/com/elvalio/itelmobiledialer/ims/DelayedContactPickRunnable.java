package com.elvalio.itelmobiledialer.ims;


/**
 * Creates the group the screen was opened for, with the picked numbers and name.
 */
final class DelayedContactPickRunnable implements Runnable {
	private final SendMessageActivity activity;

	DelayedContactPickRunnable(final SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		SendMessageActivity.createGroup(activity, activity.participants, activity.groupName);
	}
}
