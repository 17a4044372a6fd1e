package com.elvalio.itelmobiledialer.asyncloading;

/**
 * Settings of an ImageCache.
 */
public final class ImageCacheParams {

	/** Size of the memory cache in kilobytes. */
	public int memCacheSize = 1024;

	/** A memory cache of about the given share (0.05 to 0.8) of the app's memory. */
	public void setMemCacheSizePercent(final float percent) {
		memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
	}
}
