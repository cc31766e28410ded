package com.uploadmsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.os.Environment;

public class PictureUtil {

	/** Writes bmp as a JPEG to the app folder; name is like "/20240101120000.jpg". */
	public static File saveMyBitmap(String name, Bitmap bmp) {
		File file = new File(Environment.getExternalStorageDirectory() + "/xiaoquzhushou" + name);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
