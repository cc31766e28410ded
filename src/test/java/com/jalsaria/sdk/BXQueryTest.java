/*
 * Checks BXQuery.getItem: given the key "b/", it returns the very same second Item instance, and
 * it returns null when nothing matches or when the list is null.
 */
package com.jalsaria.sdk;

import static org.junit.Assert.*;

import com.jalsaria.sdk.data.Item;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BXQueryTest {
	@Test
	public void getItem() {
		BXQuery q = BXQuery.getInstance(RuntimeEnvironment.getApplication());
		List<Item> items = Arrays.asList(new Item("http://a/1"), new Item("http://b/2"));
		assertSame(items.get(1), q.getItem(items, "b/"));
		assertNull(q.getItem(items, "c"));
		assertNull(q.getItem(null, "a"));
	}
}
