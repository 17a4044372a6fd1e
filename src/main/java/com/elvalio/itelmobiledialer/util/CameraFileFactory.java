package com.elvalio.itelmobiledialer.util;

import android.text.format.DateUtils;

/**
 * Formatting helpers for the screens.
 */
public final class CameraFileFactory {

	private CameraFileFactory() {
	}

	/** A duration in whole seconds as MM:SS, or H:MM:SS from an hour on. */
	public static String formatDuration(final long seconds) {
		return DateUtils.formatElapsedTime(seconds);
	}
}
