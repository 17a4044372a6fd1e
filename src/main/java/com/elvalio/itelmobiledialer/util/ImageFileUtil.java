package com.elvalio.itelmobiledialer.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Files for pictures taken with the camera.
 */
public final class ImageFileUtil {

	private ImageFileUtil() {
	}

	/** A new empty JPEG file in the public pictures folder. */
	public static File createImageFile() throws IOException {
		final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return File.createTempFile("JPEG_" + System.currentTimeMillis() + "_", ".jpg", dir);
	}
}
