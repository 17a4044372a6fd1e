package com.elvalio.itelmobiledialer.ims;

/**
 * Shows the end of the chat when no older page came.
 */
final class ScrollToBottomRunnable implements Runnable {
	private final SendMessageActivity activity;

	ScrollToBottomRunnable(final SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
	}
}
