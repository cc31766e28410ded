/*
 * Loads a city's list of convenience-service categories on a background thread, caches the raw
 * response, and shows the categories in a grid whose cells open BianMingListActivity. addview
 * builds the Volley image loader and a main-thread Handler, then starts XiaoQuBianMingThread. The
 * thread fetches JSON for the stored "p_city_no", parses it into Listitem objects, and posts
 * either message 1001 with the list or message 1004. The handler stores that list in item_list,
 * which both GridAdapter and the grid's click listener index by position. onResume repeats the
 * fetch only when the stored city differs from city_str, and refreshes the title bar from
 * preferences.
 */
package com.zalbetix.part_activiy;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.tellevan.app.ShareApplication;
import com.tellevan.dao.DBHelper;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.volley.msg.BitmapOnlineCache;
import com.dramerel.fragmentactivity.BianMingListActivity;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPart3 extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Set only by the 1001 message and null until the first successful load. The grid has no
     * adapter before then, so no item click can reach it early.
     */
    private ArrayList<Listitem> item_list;
    private com.android.volley.toolbox.ImageLoader mImageLoader;
    private RequestQueue mQueue;
    /**
     * Holds the city name the grid was last loaded for. It starts as "x" and is overwritten in
     * addview, so the first onResume after onCreate finds it equal to the stored city and does not
     * start a second fetch.
     */
    String city_str = "x";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_part3);
        addview();
    }

    public void addview() {
        city_str = PerfHelper.getStringData("p_city");
        mQueue = Volley.newRequestQueue(ActivityPart3.this);
        // BitmapOnlineCache acts as Volley's ImageCache here. One loader and one queue are shared
        // by every grid cell.
        mImageLoader = new com.android.volley.toolbox.ImageLoader(mQueue, new BitmapOnlineCache());
        final GridView mgridview = (GridView) findViewById(R.id.part_gridview);
        // Created during onCreate, so messages are handled on the main thread where views may be
        // touched. 1001 fills the grid; 1004, sent for an empty list or a failed fetch, hides the
        // loading view and empties the grid.
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        findViewById(R.id.loading).setVisibility(View.GONE);
                        item_list = (ArrayList<Listitem>) msg.obj;
                        mgridview.setAdapter(new GridAdapter(ActivityPart3.this, item_list));
                        break;
                    case 1004:
                        findViewById(R.id.loading).setVisibility(View.GONE);
                        mgridview.setAdapter(null);
                        break;
                }
            }
        };
        // arg2 is the clicked position, and it indexes item_list directly because GridAdapter
        // renders that same list in the same order. The category's id goes out as "type" and its
        // name as "title", the same extra keys that the fixed buttons in onClick send.
        mgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Listitem item = item_list.get(arg2);
                Intent intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", item.nid);
                intent.putExtra("title", item.title);
                startActivity(intent);
            }
        });
        // Network and database work runs off the main thread. Results come back only through
        // mhandler, which is the one place where the grid's views change.
        new XiaoQuBianMingThread(mhandler).start();
    }

    /**
     * Wires each of the twenty fixed buttons to onClick. It has to run after setContentView so the
     * ids resolve to views.
     */
    public void initview() {
        findViewById(R.id.sy_img_btn_1).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_2).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_3).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_4).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_5).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_6).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_7).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_8).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_9).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_10).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_11).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_12).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_13).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_14).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_15).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_16).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_17).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_18).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_19).setOnClickListener(this);
        findViewById(R.id.sy_img_btn_20).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.sy_img_btn_1:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "13");
                intent.putExtra("title", "送餐服务");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_2:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "14");
                intent.putExtra("title", "美食达人");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_3:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "15");
                intent.putExtra("title", "都市丽人");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_4:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "16");
                intent.putExtra("title", "棋牌娱乐");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_5:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "17");
                intent.putExtra("title", "足浴休闲");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_6:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "18");
                intent.putExtra("title", "管道疏通");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_7:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "19");
                intent.putExtra("title", "修锁开锁");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_8:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "20");
                intent.putExtra("title", "维修服务");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_9:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "21");
                intent.putExtra("title", "早教服务");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_10:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "22");
                intent.putExtra("title", "家教培训");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_11:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "23");
                intent.putExtra("title", "宠物");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_12:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "24");
                intent.putExtra("title", "银行");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_13:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "25");
                intent.putExtra("title", "家政服务");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_14:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "26");
                intent.putExtra("title", "装修装潢");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_15:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "27");
                intent.putExtra("title", "快递服务");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_16:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "28");
                intent.putExtra("title", "搬家公司");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_17:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "29");
                intent.putExtra("title", "电脑宽带");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_18:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "30");
                intent.putExtra("title", "医疗卫生");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_19:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "31");
                intent.putExtra("title", "洗衣护理");
                startActivity(intent);
                break;
            case R.id.sy_img_btn_20:
                intent = new Intent();
                intent.setClass(ActivityPart3.this, BianMingListActivity.class);
                intent.putExtra("type", "32");
                intent.putExtra("title", "房产");
                startActivity(intent);
                break;
        }
    }

    // Click handler referenced from the layout; does nothing here.
    public void things(View view) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume, city_str already equals "p_city" from addview, so no fetch starts.
        // If a new city was stored elsewhere, for example city_str is "A" and the stored value is
        // "B", city_str becomes "B" and a fresh thread reloads the grid through the same handler.
        // The fetch itself uses "p_city_no", not the name compared here.
        if (!city_str.equals(PerfHelper.getStringData("p_city"))) {
            city_str = PerfHelper.getStringData("p_city");
            new XiaoQuBianMingThread(mhandler).start();
        }
        ((TextView) (findViewById(R.id.title_back))).setText(PerfHelper.getStringData("p_city"));
        // Both branches set the same text and the same two listeners, so the login flag does not
        // change what this screen shows.
        if (PerfHelper.getBooleanData("p_user_login")) {// 登陆状态
            ((TextView) (findViewById(R.id.title_title))).setText(PerfHelper.getStringData("nowxiaoqu"));
            findViewById(R.id.title_center).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ActivityPart3.this, ActivityXiaoQuList.class);
                    startActivity(intent);
                }
            });
            findViewById(R.id.title_left_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ActivityPart3.this, CityListActivity.class);
                    startActivity(intent);
                }
            });
        } else {// 未登陆
            ((TextView) (findViewById(R.id.title_title))).setText(PerfHelper.getStringData("nowxiaoqu"));
            findViewById(R.id.title_center).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActivityPart3.this, ActivityXiaoQuList.class);
                startActivity(intent);
              }
            });
            findViewById(R.id.title_left_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ActivityPart3.this, CityListActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Assigned in addview before the first thread starts. onResume passes it to later threads, so
     * onCreate has to have run first.
     */
    private Handler mhandler;

    /**
     * A one-shot worker: each fetch creates a new instance, and it reaches the UI only through
     * messages on the handler it is given. Two fetches can overlap if the city changes quickly,
     * and whichever posts last decides what the grid shows.
     */
    class XiaoQuBianMingThread extends Thread {
        private Handler mHandler;

        public XiaoQuBianMingThread(Handler mHandler) {
            this.mHandler = mHandler;
        }

        @Override
        public void run() {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            try {
                DNDataSource.list_FromDB("part3", 0, 1000, "part3");
                // The city id comes from "p_city_no", a different preference from the "p_city"
                // name that onResume compares.
                String json = DNDataSource.list_FromNET(ShareApplication.share.getResources()
                                                                      .getString(R.string.citylife_xiaoqu_bianming_url) +
                        "&cityId=" + PerfHelper.getStringData("p_city_no"), param);
                // Clears the listinfo rows with listtype "part30" before the new response is
                // inserted under "part30". This way the cache keeps the latest fetch rather than
                // one row per fetch.
                DBHelper.getDBHelper().delete(
                        "listinfo",
                        "listtype=?",
                        new String[]{"part30"});
                DBHelper.getDBHelper().insert("part30", json, "part3");
                // When responseCode is 0 or absent, the grid message (1001 or 1004) is posted from
                // inside initparts_bianming and parseJson returns null. So run adds its own 1004
                // only for a nonzero code.
                if (parseJson(json) != null) {
                    mHandler.sendEmptyMessage(1004);
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(1004);
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(1004);
            }
            super.run();
        }

        /**
         * On a nonzero responseCode, returns a Data holding that code and skips the list.
         * Otherwise it parses the list and returns null, so null means success here. run sends
         * 1004 for a non-null result.
         */
        public Data parseJson(String json) throws Exception {
            Data data = new Data();
            JSONObject jsonobj = new JSONObject(json);

            if (jsonobj.has("responseCode")) {
                int code = jsonobj.getInt("responseCode");
                if (code != 0) {
                    data.obj1 = jsonobj.getString("responseCode");
                    return data;
                }
                data.obj1 = jsonobj.getString("responseCode");
            }
            this.initparts_bianming(json, "xiaoqulist");
            return null;
        }

        public void initparts_bianming(String json, String parttype) throws Exception {
            JSONObject jsonobj = new JSONObject(json);

            if (jsonobj.has("responseCode")) {
                int code = jsonobj.getInt("responseCode");
                if (code != 0) {
                    return;
                }
            }
            // getJSONArray throws if "list" is missing or is not an array. run catches that and
            // sends 1004.
            JSONArray jsonay = jsonobj.getJSONArray("list");
            int count = jsonay.length();
            ArrayList<Listitem> list_item = new ArrayList<Listitem>();
            for (int i = 0; i < count; i++) {
                JSONObject obj = jsonay.getJSONObject(i);
                Listitem item = new Listitem();
                // Fields are read one at a time inside a try, so a bad value leaves that field and
                // the ones after it unset, but the item is still added. The JSON "type" field
                // supplies the display name shown as the cell title.
                try {
                    if (obj.has("id")) {
                        item.nid = obj.getString("id");
                    }
                    if (obj.has("type")) {
                        item.title = obj.getString("type");
                    }
                    if (obj.has("logo")) {
                        item.icon = obj.getString("logo");
                    }
                } catch (Exception e) {
                }

                list_item.add(item);
            }

            // An empty array, as in {"responseCode":0,"list":[]}, posts 1004 so the grid is
            // cleared, and run sends nothing more because parseJson returns null. Otherwise the
            // list travels as msg.obj and becomes item_list on the main thread.
            if (list_item.size() == 0 || list_item == null) {
                mHandler.sendEmptyMessage(1004);
            } else {
                Message msg = new Message();
                msg.obj = list_item;
                msg.what = 1001;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Renders one cell per Listitem in the list it was built with. The handler builds a new
     * adapter for each 1001 message rather than updating an old one.
     */
    public class GridAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<Listitem> items;

        public GridAdapter(Context c, ArrayList<Listitem> items) {
            mContext = c;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId both return the position itself. The click listener reads
            // items from item_list, not through the adapter.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused when one is given, so the title and the icon are both set
            // on every call. Otherwise the cell would keep showing another position's data.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_bianming_grid, null);
            }
            Listitem item = items.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.bm_img_view);
            TextView title = (TextView) convertView.findViewById(R.id.bm_text_view);
            title.setText(item.title);
            // Icon strings of 10 characters or fewer are skipped, so a value such as "null" (4
            // characters) never reaches the loader; a recycled cell gets the placeholder back.
            if (item.icon != null && item.icon.length() > 10) {
                // The listener shows the placeholder while the image loads and again on error,
                // then shows the fetched bitmap.
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(icon,
                        R.drawable.tupanzhanshi_bg,
                        R.drawable.tupanzhanshi_bg);
                mImageLoader.get(item.icon, listener);
            } else {
                icon.setImageResource(R.drawable.tupanzhanshi_bg);
            }
            return convertView;
        }
    }

}
