package com.elvalio.itelmobiledialer.calllog;

/** Starts the first load of CallLogFragment's list. */
final class InitialLoadTask implements Runnable {
	private final CallLogFragment fragment;

	InitialLoadTask(final CallLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
