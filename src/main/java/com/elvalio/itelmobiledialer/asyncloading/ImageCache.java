package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

/**
 * The memory cache of loaded pictures, kept by a retained fragment so it outlives a screen's
 * re-creation. It keeps no disk cache: the disk-cache calls have nothing to do.
 */
public final class ImageCache {

	private static final String TAG = "ImageCache";

	private final LruCache<String, BitmapDrawable> memoryCache;

	private ImageCache(final ImageCacheParams params) {
		memoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
			@Override
			protected int sizeOf(final String key, final BitmapDrawable value) {
				return Math.max(1, value.getBitmap().getRowBytes() * value.getBitmap().getHeight() / 1024);
			}
		};
	}

	/** The cache the fragment manager keeps, made now when it has none. */
	public static ImageCache findOrCreateCache(final FragmentManager fragmentManager, final ImageCacheParams params) {
		RetainFragment retain = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
		if (retain == null) {
			retain = new RetainFragment();
			fragmentManager.beginTransaction().add(retain, TAG).commitAllowingStateLoss();
		}
		if (retain.cache == null) {
			retain.cache = new ImageCache(params);
		}
		return retain.cache;
	}

	public void addBitmapToCache(final String key, final BitmapDrawable value) {
		if (key != null && value != null) {
			memoryCache.put(key, value);
		}
	}

	public BitmapDrawable getBitmapFromMemCache(final String key) {
		return memoryCache.get(key);
	}

	public void removeBitmapFromCache(final String key) {
		memoryCache.remove(key);
	}

	public void clearCache() {
		memoryCache.evictAll();
	}

	public void initDiskCache() {
	}

	public void flush() {
	}

	public void close() {
	}

	/** Holds the cache across re-creations of its screen. */
	public static final class RetainFragment extends Fragment {
		ImageCache cache;

		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
