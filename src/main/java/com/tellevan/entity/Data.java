package com.tellevan.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed reply: list holds Listitem rows, obj1 the response code, obj and date extras.
 */
public class Data {
	@SuppressWarnings("rawtypes")
	public List list = new ArrayList<Listitem>();
	public Object obj;
	public String obj1;
	public String date;
}
