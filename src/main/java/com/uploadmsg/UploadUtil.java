/*
 * Uploads files and text fields to a URL on a new thread per call. The full multipart body is
 * built in memory first, and its size goes to initUpload. The body is then written in 8192-byte
 * chunks, with onUploadProcess called after each chunk, before onUploadDone reports the outcome.
 * The instance comes from getInstance and its listener is shared, but each upload keeps the
 * listener that was set when it started. requestTime is static and is overwritten by whichever
 * upload finishes last.
 */
package com.uploadmsg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * Multipart upload of files and text fields, on its own thread. The listener gets onUploadDone
 * once: 10 with the reply body on success, 7 with a message on any error.
 */
public class UploadUtil {
	private static final int UPLOAD_SUCCESS_CODE = 10;
	private static final int UPLOAD_SERVER_ERROR_CODE = 7;

	private static UploadUtil uploadUtil;
	private static int requestTime;
	private OnUploadProcessListener onUploadProcessListener;

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		onUploadProcessListener = listener;
	}

	/** Seconds the last upload took. */
	public static int getRequestTime() {
		return requestTime;
	}

	/** Sends each file under fileKey and each entry of params as a UTF-8 text field. */
	public void uploadFile(final ArrayList<String> filePaths, final String fileKey, final String url,
			final Map<String, String> params) {
		// Capturing the listener here means a later setOnUploadProcessListener does not redirect
		// an upload already running.
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				// The result starts as the error code; only a 200 reply switches it to success.
				int code = UPLOAD_SERVER_ERROR_CODE;
				String message;
				try {
					// A random UUID boundary is very unlikely to appear inside the file bytes or
					// field values.
					String boundary = UUID.randomUUID().toString();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					// Text fields are written before the files. A null params or filePaths throws
					// inside the try and is reported as code 7.
					for (Map.Entry<String, String> e : params.entrySet()) {
						body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n")
								.getBytes("UTF-8"));
					}
					for (String path : filePaths) {
						File file = new File(path);
						body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey
								+ "\"; filename=\"" + file.getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						body.write(Files.readAllBytes(file.toPath()));
						body.write("\r\n".getBytes("UTF-8"));
					}
					body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
					byte[] bytes = body.toByteArray();
					listener.initUpload(bytes.length);

					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					// Fixed-length streaming sends a Content-Length equal to bytes.length instead
					// of chunked encoding, so exactly that many bytes must be written.
					conn.setFixedLengthStreamingMode(bytes.length);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					// For a 20000-byte body the writes are 8192, 8192 and 3616 bytes, and progress
					// reports 8192, 16384 and 20000.
					for (int i = 0; i < bytes.length; i += 8192) {
						int n = Math.min(8192, bytes.length - i);
						out.write(bytes, i, n);
						listener.onUploadProcess(i + n);
					}
					out.close();
					int status = conn.getResponseCode();
					// Only status 200 counts as success. Any other status, even another 2xx, gives
					// code 7 with a message such as "HTTP 201".
					if (status == 200) {
						InputStream in = conn.getInputStream();
						message = new String(in.readAllBytes(), "UTF-8");
						in.close();
						code = UPLOAD_SUCCESS_CODE;
					} else {
						message = "HTTP " + status;
					}
					conn.disconnect();
				} catch (Exception e) {
					message = "上传失败: " + e;
				}
				// Whole seconds, truncated: an upload of 2900 ms records 2.
				requestTime = (int) ((System.currentTimeMillis() - start) / 1000);
				listener.onUploadDone(code, message);
			}
		}.start();
	}

	public static interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}
}
