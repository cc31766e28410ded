package com.volley.msg;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * A memory-only image cache for Volley's ImageLoader (10 MB), for pictures that change online.
 */
public class BitmapOnlineCache implements ImageLoader.ImageCache {
	private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(1024 * 1024 * 10) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
