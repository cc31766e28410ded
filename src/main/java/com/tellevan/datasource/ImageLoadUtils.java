/*
 * Downloads an image URL into FileUtils.sdPath + "image/", named by FileUtils.converPathToName.
 * The stream is copied straight to the file.
 */
package com.tellevan.datasource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.utils.FileUtils;

public class ImageLoadUtils {

	/** Saves the image at url as FileUtils.sdPath + "image/" + its file name. */
	public static void downloadFile(String url, Object unused) throws Exception {
		File file = new File(FileUtils.sdPath + "image/" + FileUtils.converPathToName(url));
		// Creates the image folder on first use.
		file.getParentFile().mkdirs();
		InputStream in = new URL(url).openStream();
		try {
			// An earlier file with the same name is overwritten.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
	}
}
