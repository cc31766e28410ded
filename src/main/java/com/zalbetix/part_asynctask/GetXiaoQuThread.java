/*
 * Fetches a list of XiaoQuItem records for the city number stored under the preference key
 * "p_city_no" and reports the result to the Handler given to the constructor. run builds the
 * request URL and downloads the JSON, then hands it to parseJson, which checks responseCode and
 * passes the text to initparts_bianming to build the items. On success the handler receives
 * message 1001 with an ArrayList<XiaoQuItem> in obj, and an empty list gives an empty message
 * 1004. A non-zero responseCode, a network or parse exception, or a missing "list" array sends
 * nothing, so the caller hears nothing in those cases.
 */
package com.zalbetix.part_asynctask;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.zalbetix.entity.XiaoQuItem;
import com.tellevan.app.ShareApplication;
import com.tellevan.dao.DBHelper;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetXiaoQuThread extends Thread {
    private Handler mHandler;
    private Context mContext;

    public GetXiaoQuThread(Context mContext,
                                 Handler handler) {
        mHandler = handler;
        this.mContext = mContext;
    }

    @Override
    public void run() {
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        try {
            // The city number is appended to the URL resource as is, with no separator added; the
            // parameter list passed alongside stays empty.
            String json = DNDataSource.list_FromNET(mContext.getResources().getString(R.string.citylife_xqlist_url)+"cityId="+ PerfHelper.getStringData("p_city_no"), param);
            if (ShareApplication.debug)
                System.out.println("小区列表接口返回:" + json);
            parseJson(json);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The thread was built without a Runnable, so super.run() adds no further work.
        super.run();
    }

    /**
     * 解析json
     *
     * @param json
     * @throws Exception
     */
    public Data parseJson(String json) throws Exception {
        Data data = new Data();
        JSONObject jsonobj = new JSONObject(json);
        // A response that has no responseCode field at all is treated as success and parsed
        // further.
        if (jsonobj.has("responseCode")) {
            int code = jsonobj.getInt("responseCode");
            if (code != 0) {//失败
                data.obj1 = jsonobj.getString("responseCode");
                // On a failure code the caller gets a Data whose obj1 holds the code as text;
                // after a successful dispatch this method returns null instead.
                return data;
            }else{
                data.obj1 = jsonobj.getString("responseCode");
            }
        }
        // The same JSON text is parsed again inside initparts_bianming rather than reusing
        // jsonobj.
        initparts_bianming(json, "xiaoqulist");
        return null;
    }

    public void initparts_bianming(String json, String parttype)
            throws Exception {
        DBHelper.getDBHelper();
        JSONObject jsonobj = new JSONObject(json);
        if (jsonobj.has("responseCode")) {
            int code = jsonobj.getInt("responseCode");
            if (code != 0) {//失败
                return;
            }
        }
        // getJSONArray throws if "list" is absent, and the exception reaches the catch in run, so
        // no message is sent.
        JSONArray jsonay = jsonobj.getJSONArray("list");
        int count = jsonay.length();
        ArrayList<XiaoQuItem> list_item = new ArrayList<XiaoQuItem>();
        for (int i = 0; i < count; i++) {
            JSONObject obj = jsonay.getJSONObject(i);
            XiaoQuItem item = new XiaoQuItem();
            // A field that fails to read leaves the remaining fields of that item unset, but the
            // item is still added to the list.
            try {
                if (obj.has("id")) item.xiaoquid = obj.getString("id");
                if (obj.has("name")) item.xiaoquname = obj.getString("name");
                if (obj.has("cityId")) item.cityId = obj.getString("cityId");

                if (obj.has("dim")) item.dim = obj.getString("dim");
                if (obj.has("log")) item.log = obj.getString("log");
                if (obj.has("address")) item.address = obj.getString("address");
                if (obj.has("brief")) item.brief = obj.getString("brief");

            } catch (Exception e) {

            }
            list_item.add(item);
        }
        // list_item is created just above and is never null here, so the size alone decides
        // between 1001 and 1004.
        if (list_item.size() != 0&&list_item!=null) {
            Message msg = new Message();
            msg.obj = list_item;
            msg.what = 1001;
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendEmptyMessage(1004);
        }
    }
}
