/*
 * Checks the requests that SDK commands build. A URI command built with false becomes a GET on an
 * /api/v2/ path, with its params in the query. A raw command keeps the given URL's path and writes
 * its query pairs and params to the body. Three headers are set, one carrying the version passed
 * to init.
 */
package com.jalsaria.sdk.network;

import static org.junit.Assert.*;

import android.content.Context;
import android.util.Pair;

import com.jalsaria.network.api.ApiParams;
import com.jalsaria.network.impl.IHttpRequest;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDKApiCommandTest {
	private Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void uriRequest() {
		ApiParams p = new ApiParams();
		p.addParam("id", "9");
		IHttpRequest r = SDKUriRequest.createCommand("ads", false, p).buildRequest(ctx);
		assertTrue(r.isGetRequest());
		// Any host is accepted; only the path and the query are fixed.
		assertTrue(r.getUrl().matches("http://[^/]+/api/v2/ads\\?id=9"));
	}

	@Test
	public void rawRequest() throws Exception {
		ApiParams p = new ApiParams();
		p.addParam("id", "9");
		IHttpRequest r = SDKRawRequest.createCommand("http://o.example/a/b?x=1&y&z=2", true, p).buildRequest(ctx);
		assertTrue(r.getUrl().matches("http://[^/]+/a/b"));
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		r.writeContent(os);
		// The query pairs x=1 and z=2 come first, then the added id; the bare key y, which has no
		// value, is not sent.
		assertEquals("x=1&z=2&id=9", os.toString());
	}

	@Test
	public void headers() {
		// init is static, and the version it is given shows up in the headers of requests built
		// afterwards.
		SDKApiCommand.init("2.0", "b");
		List<Pair<String, String>> h = SDKUriRequest.createRequest("a", false, null).buildRequest(ctx).getHeaders();
		assertEquals(3, h.size());
		for (Pair<String, String> e : h) {
			assertNotNull(e.second);
			if (e.first.equals("ADUNION-VERSION")) assertEquals("2.0", e.second);
		}
	}
}
