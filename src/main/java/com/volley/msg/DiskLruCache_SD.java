package com.volley.msg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A small disk cache of images: one JPEG (PNG when it has transparency) file per key in a folder.
 * When the folder grows past its size, the least recently used files are deleted.
 */
public class DiskLruCache_SD {
	private File mDir;
	private long mMaxBytes;

	private DiskLruCache_SD(File dir, long maxBytes) {
		mDir = dir;
		mMaxBytes = maxBytes;
	}

	/** The folder subdir in the app's cache folder, FileUtils.sdPath, which the cache size and clearing cover. */
	public static File getDiskCacheDir(Context context, String subdir) {
		return new File(FileUtils.sdPath, subdir);
	}

	public static DiskLruCache_SD openCache(Context context, File dir, int maxBytes) {
		dir.mkdirs();
		return new DiskLruCache_SD(dir, maxBytes);
	}

	/** The app folder on external storage, where local copies of the user's photos are kept. */
	public static String getAlbumDir() {
		return Environment.getExternalStorageDirectory() + "/xiaoquzhushou";
	}

	public Bitmap get(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		file.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(file.getPath());
	}

	public synchronized void put(String key, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(file(key));
			bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		File[] files = mDir.listFiles();
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		long size = 0;
		for (File f : files) {
			size += f.length();
		}
		for (int i = 0; size > mMaxBytes; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}

	public synchronized void clearCache() {
		for (File f : mDir.listFiles()) {
			f.delete();
		}
	}

	private File file(String key) {
		try {
			return new File(mDir, new BigInteger(1, MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))).toString(16));
		} catch (Exception e) {
			return new File(mDir, String.valueOf(key.hashCode()));
		}
	}
}
