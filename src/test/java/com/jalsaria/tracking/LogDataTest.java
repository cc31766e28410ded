/*
 * Checks LogData. Appended values are read back as JSON strings: true becomes "1", 3.0f becomes
 * "3", and 2.5 stays "2.5". A null string is not added at all, and log(ctx) puts this same object
 * into the logs of the Tracker instance for that context.
 */
package com.jalsaria.tracking;

import static org.junit.Assert.*;

import android.content.Context;

import com.jalsaria.tracking.TrackConfig.TrackMobile.Key;
import com.jalsaria.tracking.TrackConfig.TrackMobile.Value;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogDataTest {
	@Test
	public void buildAndLog() throws Exception {
		LogData d = new LogData(new HashMap<String, String>()).append(new Key("e"), new Value("v"))
				.append(new Key("b"), true).append(new Key("f"), 3.0f).append(new Key("d"), 2.5)
				.append(new Key("s"), (String) null);
		JSONObject o = d.toJsonObj();
		assertEquals("v", o.getString("e"));
		assertEquals("1", o.getString("b"));
		assertEquals("3", o.getString("f"));
		assertEquals("2.5", o.getString("d"));
		assertFalse(o.has("s"));
		Context ctx = RuntimeEnvironment.getApplication();
		d.log(ctx);
		assertTrue(Tracker.getInstance(ctx).logs.contains(d));
	}
}
