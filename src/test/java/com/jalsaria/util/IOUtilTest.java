/*
 * Checks that IOUtil writes, appends, reads back and clears data in app files, serialized objects,
 * JSON-backed local storage and external storage, all under Robolectric with the test application
 * as the Context. Each test saves through one IOUtil call and reads back through its matching
 * loader, so a change to one side of a pair fails the other.
 */
package com.jalsaria.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IOUtilTest {
	private Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void fileRoundTrip() {
		assertNotNull(IOUtil.saveDataToFile(ctx, null, "f", "ab"));
		// The trailing true appends to the file written just before, which is why the next read
		// gives "ab" followed by "c".
		IOUtil.saveDataToFile(ctx, null, "f", "c", true);
		assertEquals("abc", new String(IOUtil.loadData(ctx, "f")));
		// With a directory given, the full path of the written file comes back, and that path
		// alone is enough to load it again.
		String path = IOUtil.saveDataToFile(ctx, "/d", "g", "x");
		assertEquals("x", new String(IOUtil.loadData(path)));
		// Once cleared, loading by path yields null, not an empty array.
		IOUtil.clearFile(path);
		assertNull(IOUtil.loadData(path));
		path = IOUtil.saveSerializableToPath(ctx, "d", "s", 5);
		assertTrue(new File(path).length() > 0);
	}

	@Test
	public void serializableRoundTrip() {
		// The returned status text is the success message, not a path or a boolean.
		assertEquals("保存成功", IOUtil.saveSerializableLocate(ctx, "k", "v"));
		// The value saved under "k" is read back through the name "_k", so a caller must load with
		// that prefix.
		assertEquals("v", IOUtil.loadSerializableLocate(ctx, "_k"));
		assertTrue(IOUtil.clearSerializableLocate(ctx, "k"));
		assertNull(IOUtil.loadSerializableLocate(ctx, "k"));
	}

	@Test
	public void jsonRoundTrip() {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("a", "1");
		assertEquals("保存成功", IOUtil.saveDataToLocate(ctx, "j", m));
		assertEquals(m, IOUtil.loadDataFromLocate(ctx, "j", HashMap.class));
		IOUtil.deleteDataFromLocate(ctx, "j");
		assertNull(IOUtil.loadDataFromLocate(ctx, "j", HashMap.class));
		assertEquals(m, IOUtil.json2Obj(IOUtil.obj2Json(m), HashMap.class));
	}

	@Test
	public void sdCardSave() {
		// The file ends up at dir/name.txt under the external storage root, which the next two
		// lines rebuild by hand.
		assertEquals("保存成功", IOUtil.saveDataToSdCard("jal", "t", "x", false));
		File f = new File(Environment.getExternalStorageDirectory(), "jal/t.txt");
		assertEquals("x", new String(IOUtil.loadData(f.getPath())));
		// the parent of "no/dir" is missing, so the file cannot be created
		assertEquals("保存失败", IOUtil.saveDataToSdCard("no/dir", "t", "x", false));
	}
}
