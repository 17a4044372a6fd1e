/*
 * Selects the last row of the chat list (count minus one), so the newest message is in view.
 */
package com.elvalio.itelmobiledialer.ims;

/**
 * Shows the newest message after a send.
 */
final class ScrollToEndRunnable implements Runnable {
	private final SendMessageActivity activity;

	ScrollToEndRunnable(final SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
	}
}
