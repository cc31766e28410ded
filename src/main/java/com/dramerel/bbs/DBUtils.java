/*
 * Stores and queries rows of the part_list table through the shared DBHelper; insertData writes
 * one row per Listitem, while delteDate and selectDate both match rows on the pair part_type and
 * part_sa.
 */
package com.dramerel.bbs;

import com.tellevan.dao.DBHelper;
import com.tellevan.entity.Listitem;
import com.tellevan.entity.part;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据操作
 *
 */
public class DBUtils {


	/**
	 * 插入数据
	 * @param lists
	 */
	public static void insertData(List<Listitem> lists){
		DBHelper db = DBHelper.getDBHelper();
		List<part> design_patrs =new ArrayList<part>();
		int count = lists.size();
		for(int i=0;i<count;i++){
			part item = new part();
			Listitem li = lists.get(i);
			// part_index is the item's 0-based position in lists, part_sa its nid and part_type
			// its des; e.g. the third item gets index 2.
			item.part_index = i;
			item.part_sa = li.nid;
			item.part_type = li.des;
			design_patrs.add(item);	
		}
		try {
			db.insert(design_patrs, "part_list", part.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除数据
	 * @param part_type
	 * @param part_sa
	 */
	public static void delteDate(String part_type,String part_sa){
		DBHelper db = DBHelper.getDBHelper();
		db.delete("part_list", "part_type=? and part_sa=?", new String[] {part_type,part_sa});
	}
	
	/**
	 * 查询数据
	 * @param part_type
	 * @param part_sa
	 */
	public static boolean selectDate(String part_type,String part_sa){
		DBHelper db = DBHelper.getDBHelper();
		String str = db.select("part_list", "*", "part_type=? and part_sa=?",  new String[] {part_type,part_sa});
		// True only for a non-null, non-empty select result; null or "" counts as no matching row.
		return (str!=null&&!"".equals(str));
	}
}
