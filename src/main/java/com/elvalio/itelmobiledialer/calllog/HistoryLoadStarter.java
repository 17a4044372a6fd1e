/*
 * Starts loader 0 with CallLogHistoryFragment as its callbacks.
 */
package com.elvalio.itelmobiledialer.calllog;

/** Starts the first load of CallLogHistoryFragment's list. */
final class HistoryLoadStarter implements Runnable {
	private final CallLogHistoryFragment fragment;

	HistoryLoadStarter(final CallLogHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// initLoader reuses an existing loader 0 rather than restarting it.
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
