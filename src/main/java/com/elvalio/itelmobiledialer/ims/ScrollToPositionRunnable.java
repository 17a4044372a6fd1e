package com.elvalio.itelmobiledialer.ims;

/**
 * Keeps the row that was on top in view after an older page arrives above it.
 */
final class ScrollToPositionRunnable implements Runnable {
	private final SendMessageActivity activity;

	ScrollToPositionRunnable(final SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.messageList.setSelection(activity.visiblePosition);
	}
}
