/*
 * Loads one picture in the background and then shows it. doInBackground waits while the worker's
 * pause flag is set, gets the bitmap from the worker's processBitmap, wraps it and caches it under
 * String.valueOf(data). onPostExecute hands the result to the worker to show. Both steps drop the
 * result once the view no longer names this task.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads one picture off the main thread, puts it in the cache and shows it, unless the view has
 * been handed to other data meanwhile.
 */
final class BitmapWorkerTask extends AsyncTask<Object, Void, BitmapDrawable> {

	private final ImageWorker worker;
	private final WeakReference<ImageView> viewReference;
	Object data;

	BitmapWorkerTask(final ImageWorker worker, final ImageView imageView) {
		this.worker = worker;
		this.viewReference = new WeakReference<ImageView>(imageView);
	}

	void cancelTask() {
		cancel(true);
	}

	@Override
	protected BitmapDrawable doInBackground(final Object... params) {
		data = params[0];
		// Waits on the worker's shared lock while work is paused. The loop checks the flag again
		// after each wake-up, and an interrupt ends the task with no result.
		synchronized (worker.pauseWorkLock) {
			while (worker.pauseWorkFlag && !isCancelled()) {
				try {
					worker.pauseWorkLock.wait();
				} catch (final InterruptedException e) {
					return null;
				}
			}
		}
		// Skips the decode when the task is cancelled, or when the view is gone or now belongs to
		// another task.
		if (isCancelled() || getAttachedImageView() == null) {
			return null;
		}
		final Bitmap bitmap = worker.processBitmap(data);
		if (bitmap == null) {
			return null;
		}
		final BitmapDrawable drawable = new BitmapDrawable(worker.resources, bitmap);
		if (worker.imageCache != null) {
			worker.imageCache.addBitmapToCache(String.valueOf(data), drawable);
		}
		return drawable;
	}

	@Override
	protected void onPostExecute(final BitmapDrawable value) {
		final ImageView imageView = getAttachedImageView();
		if (value != null && imageView != null && !isCancelled()) {
			worker.setImageDrawable(imageView, value);
		}
	}

	private ImageView getAttachedImageView() {
		final ImageView imageView = viewReference.get();
		// Gives null unless ImageWorker.getBitmapWorkerTask still reports this task for the view,
		// so a view reused for other data gets no picture from this task.
		return ImageWorker.getBitmapWorkerTask(imageView) == this ? imageView : null;
	}
}
