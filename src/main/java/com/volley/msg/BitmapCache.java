/*
 * Looks in memory first and then on disk, where a disk hit is copied into memory so the next
 * lookup skips the decode. putBitmap writes to both levels. The disk files live in the
 * "thumbnails" folder of the app's cache folder.
 */
package com.volley.msg;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Image cache for Volley's ImageLoader: 10 MB in memory, then up to 20 MB of files on disk.
 */
public class BitmapCache implements ImageLoader.ImageCache {
	private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(1024 * 1024 * 10) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizes are counted in bytes, so the 10 MB limit bounds pixel memory. A 480x800
			// ARGB_8888 image is 1536000 bytes, so about six of them fit.
			return value.getRowBytes() * value.getHeight();
		}
	};
	private DiskLruCache_SD mDiskCache;

	public BitmapCache(Context context) {
		mDiskCache = DiskLruCache_SD.openCache(context,
				DiskLruCache_SD.getDiskCacheDir(context, "thumbnails"), 1024 * 1024 * 20);
	}

	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap == null) {
			bitmap = mDiskCache.get(url);
			if (bitmap != null) {
				mMemoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
		mDiskCache.put(url, bitmap);
	}

	/** Empties both levels (the "clear cache" setting). */
	public void clearCaches() {
		mMemoryCache.evictAll();
		mDiskCache.clearCache();
	}
}
