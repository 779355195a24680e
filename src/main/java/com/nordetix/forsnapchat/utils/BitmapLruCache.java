/*
 * Process-wide in-memory bitmap cache, created lazily, whose size limit is counted in bytes rather
 * than in entries.
 */
package com.nordetix.forsnapchat.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapLruCache {

	private static BitmapLruCache instance;

	private final LruCache<String, Bitmap> mMemoryCache;

	private BitmapLruCache() {
		// 使用最大可用内存的 1/8，按字节计
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Each entry weighs its pixel bytes, to match the byte-based limit; for example, a
				// 640x640 ARGB_8888 bitmap counts as 1,638,400.
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized BitmapLruCache getInstance() {
		if (instance == null) {
			instance = new BitmapLruCache();
		}
		return instance;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		// LruCache throws on a null key, so a null key gets null back here.
		if (key == null) {
			return null;
		}
		return mMemoryCache.get(key);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		// LruCache.put also rejects nulls, so both the key and the bitmap are checked.
		if (key != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

}
