package com.zalbetix.entity;

/** A community (xiaoqu) of a city; also a row of table xiaoqu_item. */
public class XiaoQuItem {
	public String xiaoquid;
	public String xiaoquname;
	public String cityId;
	public String dim;
	public String log;
	public String address;
	public String brief;
}
