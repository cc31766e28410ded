package com.zalbetix.part_asynctask;

import android.content.Context;
import android.content.res.Resources;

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
 * Fetches the convenience categories of the city stored under "p_city_no" and keeps them in
 * part_list under part_type "convenience"+p_city_no (part_sa = id, part_name = the name, part_touch
 * = the logo), in place of that city's old rows. ConvenienceActivity shows them. Network or parse
 * failures are only printed, and the old rows stay then.
 */
public class GetBianMingPartThread extends Thread {
    private Context mContext;

    public GetBianMingPartThread(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void run() {
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        String city = PerfHelper.getStringData("p_city_no");
        try {
            String json = DNDataSource.list_FromNET(mContext.getResources().getString(R.string.citylife_xiaoqu_bianming_url)
                    + "&cityId=" + city, param);
            if (ShareApplication.debug)
                System.out.println("便民分类接口返回:" + json);
            JSONObject jsonobj = new JSONObject(json);
            if (jsonobj.has("responseCode") && jsonobj.getInt("responseCode") != 0) {//失败
                return;
            }
            JSONArray jsonay = jsonobj.getJSONArray("list");
            List<part> parts = new ArrayList<part>();
            for (int i = 0; i < jsonay.length(); i++) {
                JSONObject obj = jsonay.getJSONObject(i);
                part pt = new part();
                pt.part_type = "convenience" + city;
                pt.part_index = i;
                pt.part_sa = obj.optString("id");
                pt.part_name = obj.optString("type");
                pt.part_touch = obj.optString("logo");
                parts.add(pt);
            }
            DBHelper.getDBHelper().delete("part_list", "part_type=?", new String[] { "convenience" + city });
            DBHelper.getDBHelper().insert(parts, "part_list", part.class);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.run();
    }
}
