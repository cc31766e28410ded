/*
 * Uploads a temporary file with UploadUtil to the local backend and checks the code and message
 * its listener reports, for a good endpoint and a missing one.
 */
package com.uploadmsg;

import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

import com.youxiangxinxi.xiaoquzhushou.AppTest;

public class UploadUtilTest extends AppTest {
	@Test
	public void reportsDone() throws Exception {
		File f = File.createTempFile("upl", ".png");
		String ok = upload(f, "http://127.0.0.1:18080/api/updateUserInfo?type=pengyou");
		// Code 10 with the server's reply, holding response code 0 and an uploaded image path,
		// marks success.
		assertTrue(ok, ok.startsWith("10 ") && ok.contains("\"responseCode\":0") && ok.contains("/img/up"));
		// A missing endpoint ends with code 7.
		assertTrue(upload(f, "http://127.0.0.1:18080/api/none").startsWith("7 "));
	}

	/**
	 * UploadUtil is a shared instance, so each call installs its own listener before starting the
	 * upload.
	 */
	static String upload(File f, String url) {
		// A one-slot array lets the anonymous listener hand its result back to this method.
		String[] r = new String[1];
		UploadUtil u = UploadUtil.getInstance();
		u.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			public void onUploadDone(int code, String message) {
				r[0] = code + " " + message;
			}

			public void onUploadProcess(int size) {
			}

			public void initUpload(int size) {
			}
		});
		u.uploadFile(new ArrayList<String>(Collections.singletonList(f.getPath())), "file1", url,
				Collections.singletonMap("id", "1"));
		// The result arrives through the listener, so the looper runs until it is set.
		waitFor(() -> r[0] != null);
		return r[0];
	}
}
