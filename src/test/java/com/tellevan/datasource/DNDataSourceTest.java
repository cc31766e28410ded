/*
 * Calls DNDataSource against the local backend for paged GET lists and a form POST, and checks the
 * cache fallback when the server cannot answer.
 */
package com.tellevan.datasource;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import com.tellevan.dao.DBHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;

public class DNDataSourceTest extends AppTest {
	/**
	 * Base URL of the backend server the tests start on port 18080.
	 */
	static final String API = "http://127.0.0.1:18080/api/";

	@Test
	public void pagesAndPosts() throws Exception {
		// With two rows a page, page 1 ends at id 2702 and page 2 begins at 2703.
		String p1 = DNDataSource.list_FromNET(API + "xqlist?cityId=27", "x", 1, 2, "", true);
		String p2 = DNDataSource.list_FromNET(API + "xqlist?cityId=27", "x", 2, 2, "", false);
		assertTrue(p1.contains("\"id\":2702") && !p1.contains("\"id\":2703"));
		assertTrue(p2.contains("\"id\":2703") && p2.contains("\"id\":2704") && !p2.contains("\"id\":2702"));
		// The name-value pairs go as a form post, and a correct login answers with response code
		// 0.
		String r = DNDataSource.list_FromNET(API + "loginUserInfo", Arrays.asList(new BasicNameValuePair("userName",
				"13800000001"), new BasicNameValuePair("userPwd", "123456"), new BasicNameValuePair("seller", "0")));
		assertTrue(r.contains("\"responseCode\":0"));
	}

	@Test
	public void cachedPageWhenServerFails() throws Exception {
		try {
			// An unknown endpoint with nothing cached for type "z" must throw.
			DNDataSource.CityLift_list_FromNET(API + "none?", "z", 1, 20, "", true);
			fail();
		} catch (Exception e) {
		}
		// Port 1 is unreachable, so page 1 of type "z" falls back to the row stored under key
		// "z1".
		DBHelper.getDBHelper().insert("z1", "{}", "z");
		assertEquals("{}", DNDataSource.CityLift_list_FromNET("http://127.0.0.1:1/", "z", 1, 20, "", true));
	}
}
