package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.util.ContactUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Profile pictures: the stored copy of the user's own picture, picture decoding, and the upload,
 * which ends with the local broadcast "uploadComplete".
 */
public final class ProfilePictureUploader {

	private final Context context;

	public ProfilePictureUploader(final Context context) {
		this.context = context.getApplicationContext();
	}

	/** The stored picture of the number, or of the user when number is null. */
	public static File getProfilePictureFile(final Context context, final String number) {
		return new File(context.getFilesDir(), (number == null ? "profile" : number) + ".jpg");
	}

	/** The picture in the file, scaled down to about the size given (0 keeps it whole); null when unreadable. */
	public static Bitmap decodeBitmap(final String path, final int reqHeight, final int reqWidth) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The contact's photo scaled to width × height, or null when the contact has none. */
	public static Bitmap loadContactBitmap(final Context context, final String number, final int width, final int height) {
		final Bitmap photo = ContactUtil.getContactPhoto(context, number);
		return photo == null ? null : Bitmap.createScaledBitmap(photo, width, height, true);
	}

	/**
	 * Keeps the picture at path as the user's picture, sends it to the picture server at baseUrl
	 * with the account, and broadcasts "uploadComplete" once the server has taken it.
	 */
	public void upload(final String baseUrl, final ImageView view, final String username, final String password,
			final String path) {
		final File kept = getProfilePictureFile(context, null);
		try {
			final InputStream in = new FileInputStream(path);
			final OutputStream out = new FileOutputStream(kept);
			final byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (final IOException e) {
			Log.e("MobileDialer", "Profile picture not kept " + e);
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try {
				if (ProfilePictureClient.upload(baseUrl, username, password, kept)) {
					main.post(() -> LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("uploadComplete")));
				}
			} catch (final IOException e) {
				Log.e("MobileDialer", "Profile picture not uploaded " + e);
			}
		}, "picture-upload").start();
	}
}
