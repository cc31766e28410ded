package com.tellevan.datasource;

import java.util.List;

import org.apache.http.NameValuePair;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tellevan.dao.DBHelper;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;

/**
 * Server calls and the local lists. Each call returns the reply body; pages start at 1.
 */
public class DNDataSource {

	/** Posts params as a form to url, keeping its query. */
	public static String list_FromNET(String url, List<? extends NameValuePair> params) throws Exception {
		return MySSLSocketFactory.getinfo(url, params);
	}

	/** GET of url with &pageNo=page&pageNum=count added. */
	public static String list_FromNET(String url, String oldtype, int page, int count, String parttype,
			boolean isFirst) throws Exception {
		if (!url.endsWith("?") && !url.endsWith("&")) {
			url += "&";
		}
		return MySSLSocketFactory.getinfo(url + "pageNo=" + page + "&pageNum=" + count, null);
	}

	/** As list_FromNET; offline it gives the page cached under oldtype + page, if any. */
	public static String CityLift_list_FromNET(String url, String oldtype, int page, int count, String parttype,
			boolean isFirst) throws Exception {
		try {
			return list_FromNET(url, oldtype, page, count, parttype, isFirst);
		} catch (Exception e) {
			String json = list_FromDB(oldtype + page, page, count, oldtype);
			if (json == null) {
				throw e;
			}
			return json;
		}
	}

	/** Saved rows (listitemfa) whose show_type is type. */
	public static Data list_Fav(String type, int page, int count) throws Exception {
		Data data = new Data();
		data.list = DBHelper.getDBHelper().select("listitemfa", Listitem.class, "show_type=?", new String[] { type },
				(page - 1) * count, count);
		return data;
	}

	public static String list_FromDB(String key, int page, int count, String listtype) {
		return DBHelper.getDBHelper().select("listinfo", "json", "key=?", new String[] { key });
	}

	/** Sets column to value in the row of n_mark, adding the row if there is none. */
	public static void updateRead(String table, String n_mark, String column, String value) {
		SQLiteDatabase db = DBHelper.getDBHelper().getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		if (db.update(table, cv, "n_mark=?", new String[] { n_mark }) == 0) {
			cv.put("n_mark", n_mark);
			db.insert(table, null, cv);
		}
	}
}
