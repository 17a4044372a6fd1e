package com.elvalio.itelmobiledialer.afilechooser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns a picked file's uri into a local file path.
 */
public final class FilePathResolver {

	private FilePathResolver() {
	}

	/** The path of a file: or content: uri, or null when it has none. */
	public static String getPath(final Context context, final Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		final Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null,
				null, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
