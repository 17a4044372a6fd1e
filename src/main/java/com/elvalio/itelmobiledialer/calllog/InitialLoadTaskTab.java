/*
 * Starts loader 0 with CallLogTabFragment as its callbacks.
 */
package com.elvalio.itelmobiledialer.calllog;

/** Starts the first load of CallLogTabFragment's list. */
final class InitialLoadTaskTab implements Runnable {
	private final CallLogTabFragment fragment;

	InitialLoadTaskTab(final CallLogTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// An existing loader 0 is kept, not restarted, by initLoader.
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
