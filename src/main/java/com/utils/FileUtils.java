package com.utils;

import java.io.File;
import java.text.DecimalFormat;

import android.os.Environment;

public class FileUtils {
	/** The app's cache folder on external storage; article images go under "image/". */
	public static String sdPath = Environment.getExternalStorageDirectory() + "/xiaoquzhushou/cache/";

	/** 0 gives "0B", 524288 "512KB", 1258291 "1.2MB". */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.#");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}

	/** The last part of a URL: "http://h/img/a.jpg" gives "a.jpg". */
	public static String converPathToName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static boolean isFileExist(String path) {
		return new File(sdPath + path).exists();
	}
}
