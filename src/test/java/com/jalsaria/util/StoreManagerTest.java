/*
 * Drives StoreManager across its storage kinds, pairing a FILETYPE with a SAVETYPE key, and checks
 * that each save reads back in the form that kind returns.
 */
package com.jalsaria.util;

import static com.jalsaria.util.StoreManager.FILETYPE.*;
import static com.jalsaria.util.StoreManager.SAVETYPE.*;
import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreManagerTest {
	private Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void roundTrips() {
		StoreManager.saveData(ctx, FILE, LASTLOG, "log");
		// The FILE kind hands back raw bytes as an Object, so the cast to byte[] is needed.
		assertEquals("log", new String((byte[]) StoreManager.loadData(ctx, FILE, LASTLOG)));
		StoreManager.saveData(ctx, SERIALIZABLE, CITY, 7);
		// The SERIALIZABLE kind returns the saved object itself, here a boxed Integer.
		assertEquals(7, StoreManager.loadData(ctx, SERIALIZABLE, CITY));
		StoreManager.saveData(ctx, LOCATE, CITYNAME, "bj");
		// The LOCATE kind needs the target class to rebuild the value.
		assertEquals("bj", StoreManager.loadData(ctx, LOCATE, CITYNAME, String.class));
		StoreManager.deleteData(ctx, CITYNAME);
		assertNull(StoreManager.loadData(ctx, LOCATE, CITYNAME, String.class));
		// SDCARD saves report the status text instead of returning nothing.
		assertEquals("保存成功", StoreManager.saveData(ctx, SDCARD, TRACKLOG, "t"));
	}
}
