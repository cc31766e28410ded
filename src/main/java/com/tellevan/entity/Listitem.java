package com.tellevan.entity;

import java.io.Serializable;

/**
 * One list row. What each field holds depends on the endpoint; every field starts as "".
 */
public class Listitem extends Entity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String nid = "";
	public String title = "";
	public String des = "";
	public String icon = "";
	public String phone = "";
	public String latitude = "";
	public String longitude = "";
	public String address = "";
	public String u_date = "";
	public String other = "";
	public String other1 = "";
	public String other2 = "";
	public String other3 = "";
	public String fuwu = "";
	public String shangjia = "";
	public String img_list_1 = "";
	public String img_list_2 = "";
	public String level = "";
	public String vip_id = "";
	public String preferential = "";
	public String author = "";
	public String isad = "";
	public String ishead = "";
	public String list_type = "";
	public String show_type = "";
	public String sa = "";
	public String n_mark = "";

	/** Fills n_mark, the key of a saved row, from nid and list_type. */
	public String getMark() {
		n_mark = nid + "_" + list_type;
		return n_mark;
	}
}
