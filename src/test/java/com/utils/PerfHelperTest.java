/*
 * Checks PerfHelper's defaults for unset keys, "", false and 0, and that set values of each type
 * read back.
 */
package com.utils;

import static org.junit.Assert.*;

import org.junit.Test;

import com.youxiangxinxi.xiaoquzhushou.AppTest;

public class PerfHelperTest extends AppTest {
	@Test
	public void defaultsAndRoundTrips() {
		assertEquals("", PerfHelper.getStringData("s"));
		assertFalse(PerfHelper.getBooleanData("b"));
		assertEquals(0, PerfHelper.getIntData("i"));
		PerfHelper.setInfo("s", "v");
		PerfHelper.setInfo("b", true);
		PerfHelper.setInfo("i", 7);
		assertEquals("v", PerfHelper.getStringData("s"));
		assertTrue(PerfHelper.getBooleanData("b"));
		assertEquals(7, PerfHelper.getIntData("i"));
	}
}
