package com.tellevan.dao;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.tellevan.entity.Listitem;
import com.youxiangxinxi.xiaoquzhushou.AppTest;

/**
 * Exercises DBHelper's key/value table "listinfo" and its object table "listitemfa" through
 * insert, select, count and delete.
 */
public class DBHelperTest extends AppTest {
	@Test
	public void roundTrips() throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		db.insert("a1", "old", "a");
		// A second insert under the same key replaces the first, so the select returns "new".
		db.insert("a1", "new", "a");
		db.insert("b1", "b", "b");
		assertEquals("new", db.select("listinfo", "json", "key=?", new String[] { "a1" }));
		// Deleting by list type removes "a1" and leaves "b1", which has type "b".
		db.delete("listinfo", "listtype=?", new String[] { "a" });
		assertNull(db.select("listinfo", "json", "key=?", new String[] { "a1" }));
		assertEquals("b", db.select("listinfo", "json", "key=?", new String[] { "b1" }));

		Listitem x = new Listitem(), y = new Listitem();
		x.title = "t";
		x.show_type = "fav";
		// y has no show_type, so the filtered select below finds x alone although two rows were
		// stored.
		db.insert(Arrays.asList(x, y), "listitemfa", Listitem.class);
		assertEquals(2, db.counts("listitemfa", null));
		List<Listitem> l = db.select("listitemfa", Listitem.class, "show_type=?", new String[] { "fav" }, 0, 9);
		assertEquals(1, l.size());
		assertEquals("t", l.get(0).title);
		// deleteall empties every named table in one call.
		db.deleteall(new String[] { "listinfo", "listitemfa" });
		assertEquals(0, db.counts("listinfo", null) + db.counts("listitemfa", null));
	}
}
