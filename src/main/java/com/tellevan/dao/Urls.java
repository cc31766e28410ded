package com.tellevan.dao;

public class Urls {
	/** The server; relative image paths are appended to it. */
	public static String main = "http://127.0.0.1:18080/";
	public static String app_api = main + "api/app?";
}
