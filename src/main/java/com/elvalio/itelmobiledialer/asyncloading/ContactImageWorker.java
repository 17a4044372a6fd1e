/*
 * Supplies contact photos to the image worker. Each row's data is taken as a phone number. The
 * no-picture image shows while a photo loads, and finished photos go into the shared memory cache.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/**
 * Loads the contact picture of a number for the lists, with the no-picture image meanwhile.
 */
public final class ContactImageWorker extends ImageWorker {

	private final Context context;

	public ContactImageWorker(final FragmentActivity activity) {
		super(activity);
		// The application context is kept for the photo look-ups that processBitmap makes later,
		// from the task's background thread.
		context = activity.getApplicationContext();
		setLoadingImage(BitmapFactory.decodeResource(resources, R.drawable.pic_phonebook_no_image));
		initImageCache(activity.getSupportFragmentManager(), new ImageCacheParams());
	}

	@Override
	protected Bitmap processBitmap(final Object data) {
		// A null data object becomes the string "null" here.
		return ContactUtil.getContactPhoto(context, String.valueOf(data));
	}
}
