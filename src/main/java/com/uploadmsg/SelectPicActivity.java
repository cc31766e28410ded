/*
 * Opens the system picker for images as soon as it is created. When the pick returns, it turns the
 * chosen URI into a file path and finishes, so the caller only ever sees the result Intent.
 */
package com.uploadmsg;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * 选择图片: no screen of its own; it hands the pick to the gallery and returns the picked file's
 * path as photo_path.
 */
public class SelectPicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// onActivityResult does not check request code 1, since this is the only request this
		// screen makes.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			String path = uri.getPath();
			// A file: URI already carries the path. Any other URI is looked up through the
			// MediaStore DATA column, and uri.getPath() is kept when that lookup finds no row.
			if (!"file".equals(uri.getScheme())) {
				Cursor c = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (c != null && c.moveToFirst()) {
					path = c.getString(0);
				}
				if (c != null) {
					c.close();
				}
			}
			setResult(RESULT_OK, new Intent().putExtra("photo_path", path));
		}
		// Every outcome finishes the screen. On cancel no result is set, so the caller receives
		// RESULT_CANCELED and no photo_path.
		finish();
	}
}
