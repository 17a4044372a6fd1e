package com.elvalio.itelmobiledialer.asyncloading;

/**
 * Settings of an ImageCache.
 */
public final class ImageCacheParams {

	/** Size of the memory cache in kilobytes. */
	public int memCacheSize = 4096;
}
