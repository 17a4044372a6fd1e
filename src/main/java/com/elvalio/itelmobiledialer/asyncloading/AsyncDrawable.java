package com.elvalio.itelmobiledialer.asyncloading;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * The placeholder an ImageView shows while its picture loads; it knows the task that loads it.
 */
final class AsyncDrawable extends BitmapDrawable {

	private final WeakReference<BitmapWorkerTask> taskReference;

	AsyncDrawable(final Resources res, final Bitmap bitmap, final BitmapWorkerTask task) {
		super(res, bitmap);
		taskReference = new WeakReference<BitmapWorkerTask>(task);
	}

	BitmapWorkerTask getBitmapWorkerTask() {
		return taskReference.get();
	}
}
