package com.utils;

public class FinalVariable {
	/** Product id sent as pid= in page URLs. */
	public static final String pid = "1";
}
