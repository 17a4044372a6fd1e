package com.elvalio.itelmobiledialer.asyncloading;

import android.os.AsyncTask;

/**
 * Runs a cache job of an ImageWorker off the main thread: 1 sets the disk cache up, 2 clears the
 * cache, 3 flushes it.
 */
final class LoadImageTask extends AsyncTask<Object, Void, Void> {

	private final ImageWorker worker;

	LoadImageTask(final ImageWorker worker) {
		this.worker = worker;
	}

	@Override
	protected Void doInBackground(final Object... params) {
		switch (((Integer) params[0]).intValue()) {
		case 1:
			worker.initDiskCache();
			break;
		case 2:
			worker.clearCache();
			break;
		case 3:
			worker.flushCache();
			break;
		default:
			break;
		}
		return null;
	}
}
