package com.zalbetix.part_asynctask;

import android.content.Context;

import com.tellevan.app.ShareApplication;
import com.tellevan.dao.DBHelper;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.part;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the shopping categories (two levels) of the city stored under "p_city_no" and writes them
 * to part_list as the category popup of GouWuZhanListActivity reads them: the first level under
 * part_type "gouwuzanpart"+city, the second level of each under its part_type + part_sa. Each level
 * starts with an "所有" row (part_sa "-1"). An empty reply leaves no rows, so the popup shows its
 * built-in categories. Network or parse failures are only printed.
 */
public class GouWuZanPartThread extends Thread {
	private Context mContext;

	public GouWuZanPartThread(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public void run() {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			String json = DNDataSource.list_FromNET(mContext.getResources().getString(R.string.citylife_gouwuzhan_part_url) + "cityId=" + PerfHelper.getStringData("p_city_no"), param);
			if (ShareApplication.debug)
				System.out.println("购物站分类返回:" + json);
			initparts(json, "gouwuzanpart" + PerfHelper.getStringData("p_city_no"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initparts(String json, String parttype) throws Exception {
		JSONObject jsonobj = new JSONObject(json);
		if (jsonobj.has("responseCode") && jsonobj.getInt("responseCode") != 0) {
			return;
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");
		List<part> parts = new ArrayList<part>();
		if (jsonay.length() > 0) {
			parts.add(newPart(parttype, "-1", "所有", null, 0));
			parts.add(newPart(parttype + "-1", "-1", "所有", null, 0));
		}
		for (int i = 0; i < jsonay.length(); i++) {
			JSONObject obj = jsonay.getJSONObject(i);
			part pt = newPart(parttype, obj.getString("id"), obj.getString("name"), obj, i + 1);
			parts.add(pt);
			parts.add(newPart(parttype + pt.part_sa, "-1", "所有", null, 0));
			JSONArray second = obj.optJSONArray("list");
			for (int z = 0; second != null && z < second.length(); z++) {
				JSONObject o = second.getJSONObject(z);
				parts.add(newPart(parttype + pt.part_sa, o.getString("id"), o.getString("name"), o, z + 1));
			}
		}
		// The old rows of this city go first: each first-level row's second level, then the first level.
		DBHelper db = DBHelper.getDBHelper();
		for (part old : db.select("part_list", part.class, "part_type=?", new String[] { parttype }, 0, 100)) {
			db.delete("part_list", "part_type=?", new String[] { parttype + old.part_sa });
		}
		db.delete("part_list", "part_type=?", new String[] { parttype });
		db.insert(parts, "part_list", part.class);
	}

	/** A category row; without obj (or its fields) grey text and no icons ("null"). */
	private part newPart(String type, String sa, String name, JSONObject obj, int index) {
		part pt = new part();
		pt.part_type = type;
		pt.part_sa = sa;
		pt.part_name = name;
		pt.part_index = index;
		pt.part_rgb = obj == null ? "#979797" : obj.optString("rgb", "#979797");
		pt.part_touch = obj == null ? "null" : obj.optString("touch", "null");
		pt.part_untouch = obj == null ? "null" : obj.optString("untouch", "null");
		return pt;
	}
}
