/*
 * Checks how GetRequest builds its URL. Parameters are percent-encoded, with a space as %20 and &
 * as %26. They are appended in map order, joined to an existing query with &, and a null map
 * leaves the URL unchanged.
 */
package com.jalsaria.network.impl;

import static org.junit.Assert.*;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetRequestTest {
	@Test
	public void urlCarriesParams() {
		// LinkedHashMap keeps insertion order, which the expected strings depend on.
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("a", "1 2");
		p.put("b", "&");
		assertEquals("http://h/x?a=1%202&b=%26", new GetRequest("http://h/x", p, true).getUrl());
		assertEquals("http://h/x?c=3&a=1%202&b=%26", new GetRequest("http://h/x?c=3", p, true).getUrl());
		assertEquals("http://h/x", new GetRequest("http://h/x", null, false).getUrl());
	}
}
