package com.tellevan.loadimage;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;

import com.youxiangxinxi.xiaoquzhushou.AppTest;

/**
 * Checks that Utils toasts and shows or dismisses its progress dialog even when called from a
 * worker thread, with the results appearing once the main looper runs.
 */
public class UtilsTest extends AppTest {
	@Test
	public void uiFromWorkerThread() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The calls run off the main thread, and the test joins before checking so both have been
		// posted.
		Thread t = new Thread(() -> {
			Utils.showToast("hi");
			Utils.showProcessDialog(a, "wait");
		});
		t.start();
		t.join();
		assertEquals("hi", toast());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Dismissal also comes from a worker thread, and waitFor runs the looper until the dialog
		// is closed.
		t = new Thread(Utils::dismissProcessDialog);
		t.start();
		t.join();
		waitFor(() -> !d.isShowing());
	}
}
