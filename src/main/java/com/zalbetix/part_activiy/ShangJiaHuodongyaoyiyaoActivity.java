/*
 * Shows the detail screen for one merchant prize or promotion, built from a serialized Listitem
 * passed in the launching intent under "item". From it the user can submit a consumption form,
 * open the draw screen, view the location, dial the merchant or pick a route. onCreate sets up
 * Volley image loading, then findview binds texts and listeners, then initFragment copies start
 * coordinates from preferences and end coordinates from the item into fields. The route dialog
 * only posts a message to handler, which reads those fields, so initFragment must have run first.
 * The form is posted off the main thread by XiaoFeiAync, which reports the result and closes the
 * progress dialog.
 */
package com.zalbetix.part_activiy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidumap.BaiduLocationMarkActivity;
import com.baidumap.BaiduLocationOverlayActivity;
import com.tellevan.app.ShareApplication;
import com.tellevan.baseui.BaseActivity;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.volley.msg.BitmapCache;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Registered in findview as the click listener of every clickable view, so onClick dispatches
 * purely on view id.
 */
public class ShangJiaHuodongyaoyiyaoActivity extends BaseActivity implements View.OnClickListener {

    private EditText jine;
    private EditText zhanghao;
    private EditText mima;
    private TextView title;
    private TextView kaijiang_tiem;
    private TextView jiage;
    private TextView huodong_des;
    private TextView dizi;

    /**
     * Set once in onCreate from the intent and read by findview, initFragment, the click paths and
     * the background request; nothing reloads it afterwards.
     */
    Listitem item;
    Fragment m_list_frag_1 = null;
    Fragment    frag = null;
    private ImageLoader mImageLoader;
    private RequestQueue mQueue;
    private String[] listName; // 导航路线查询的父列表
    private String[] childTitle; // 导航路线查询的子列表
    /**
     * The position chosen in the route dialog indexes this array: position 0 posts message 0
     * (route on map), position 1 posts message 3 (navigation).
     */
    final String[] routeChoices = new String[] { "公交线路","语音导航",
    };
    /**
     * Coordinates and address are filled by initFragment; cityName is set by the handler just
     * before each route request.
     */
    String cityName;//城市名称
    String statrLongitude;//起点经度
    String startLatitude;//起点纬度
    String endLongitude;//终点经度
    String endLatitude;//终点纬度
    String address;//起始点名称
    String startPlace;//起始位置
    String endPlace;//目的地
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shouye_yaoyiyao_shangjia);
        // Created per activity instance and used only through mImageLoader.
        mQueue = Volley.newRequestQueue(this);
        mImageLoader = new ImageLoader(mQueue, new BitmapCache(this));
        // Must be present before findview runs, since findview reads its fields directly.
        item = (Listitem) getIntent().getSerializableExtra("item");
        findview();
        initFragment();
    }

    public void findview() {
        // A "tag" of "huodong" hides the consumption form and keeps the draw button; any other
        // value does the reverse. Listeners below are still attached to whichever view is hidden.
        if (getIntent().getStringExtra("tag").equals("huodong")) {
            findViewById(R.id.view_xiaofei).setVisibility(View.GONE);
        } else {
            findViewById(R.id.huodong_yaoyiyao_btn).setVisibility(View.GONE);
        }
        findViewById(R.id.textv_detail_phone_number).setOnClickListener(this);
        ((TextView) findViewById(R.id.textv_detail_phone_number)).setText(item.phone);
        jine = (EditText) findViewById(R.id.wyxf_jine);
        zhanghao = (EditText) findViewById(R.id.wyxf_zhanghao);
        mima = (EditText) findViewById(R.id.wyxf_mima);
        findViewById(R.id.wybx_queren).setOnClickListener(this);
        title = ((TextView) findViewById(R.id.title_title));
        title.setText("商家活动抽奖");
        kaijiang_tiem = (TextView) findViewById(R.id.kaijiang_time);
        kaijiang_tiem.setText(item.other);
        jiage = (TextView) findViewById(R.id.article_jiazhi);
        // Only the price value is coloured. &nbsp; keeps the space after the colon from collapsing
        // in HTML.
        String str_jiage = "价值:<font color='#FF4E00'>&nbsp;" + item.other1 + "</font>";
        jiage.setText(Html.fromHtml(str_jiage));
        huodong_des = (TextView) findViewById(R.id.huodong_des);
        // Title and description share one view, separated by a line break.
        huodong_des.setText(item.title + "\n" + item.des);
        dizi = (TextView) findViewById(R.id.textv_detail_address);
        dizi.setText(item.address);
        findViewById(R.id.rl_detail_business_location).setOnClickListener(this);
        listName = getResources().getStringArray(R.array.routeQuery);
        childTitle = getResources().getStringArray(R.array.queryMode);
        findViewById(R.id.title_back).setOnClickListener(this);
        getParentList();
        findViewById(R.id.rl_detail_phone).setOnClickListener(this);
        findViewById(R.id.huodong_yaoyiyao_btn).setOnClickListener(this);
        findViewById(R.id.article_daohang_view).setOnClickListener(this);
    }

    /**
     * Builds one single-entry map per route-query name, keyed "List", in array order; e.g. an
     * array of three names yields three maps.
     */
    public List<Map<String, Object>> getParentList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < listName.length; i++) {
            Map<String, Object> curGroupMap = new HashMap<String, Object>();
            list.add(curGroupMap);
            curGroupMap.put("List", listName[i]);
        }
        return list;
    }

    public void initFragment() {
    	// String concatenation turns a missing preference (null) into the text "null", which is
    	// why the handler checks for "null" as well as blank values.
    	statrLongitude = PerfHelper.getStringData("p_location_long")+"";
    	startLatitude = PerfHelper.getStringData("p_location_la")+"";
    	endLongitude = item.longitude;
    	endLatitude = item.latitude;
    	address = item.address;
        if (item != null) {
            ImageView headicon = ((ImageView) findViewById(R.id.yaojiang_head));
            // Only icon strings longer than 10 characters are requested; the same drawable serves
            // as placeholder and as error image.
            if (item.icon != null && item.icon.length() > 10) {
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(headicon, R.drawable.gengduo_bg_img,
                        R.drawable.gengduo_bg_img);
                mImageLoader.get(item.icon, listener);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back:
            finish();
            break;
        case R.id.wybx_queren:
            // All three fields must be non-blank after trimming; otherwise a toast asks for
            // completion and nothing is sent.
            if (jine.getText().toString().trim().equals("") || zhanghao.getText().toString().trim().equals("") || mima.getText().toString().trim().equals("")) {
                Utils.showToast("请将数据填写完整在提交");
            } else {
                // Shown before the task starts and dismissed in onPostExecute whether the request
                // succeeds or fails.
                Utils.showProcessDialog(this, "正在提交...");
                XiaoFeiAync xiaofei = new XiaoFeiAync();
                // The single null argument is ignored; doInBackground reads the input fields
                // directly.
                xiaofei.execute(new Void[] { null });
            }
            break;
        case R.id.huodong_yaoyiyao_btn:
            // Only the stored login flag is checked; the draw screen receives the same item.
            if (PerfHelper.getBooleanData("p_user_login")) {
                Intent intent = new Intent();
                intent.putExtra("item", item);
                intent.setClass(this, YaoYiYaoShangjiaActivity.class);
                startActivity(intent);
            } else {
                Utils.showToast("您必需登录才能抽取该奖品");
            }
            break;
            
        case R.id.rl_detail_business_location:
            Intent goToMap = new Intent();
            goToMap.putExtra("item", item);
            goToMap.setClass(this, BaiduLocationMarkActivity.class);
            startActivity(goToMap);
            break;
            
        case R.id.article_daohang_view:
            // The cancel button only closes the dialog; picking an item hands the choice to
            // handler as a message.
            Dialog alertDialog = new AlertDialog.Builder(this)  
            .setTitle("选择线路")  
            .setIcon(null)
            .setItems(routeChoices, new DialogInterface.OnClickListener() {  
                      
                @Override  
                public void onClick(DialogInterface dialog, int which) {  
                    switch(which){
                    case 0:
                        handler.sendEmptyMessage(0);
                        break;
                    case 1:
                        handler.sendEmptyMessage(3);
                        break;
                    }
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
                          
                public void onClick(DialogInterface dialog, int which) {  
                                      
                }  
            })  
            .create();  
        alertDialog.show();
            break;
        case R.id.rl_detail_phone:
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
            // item.phone is appended after "tel:" as it stands.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri
            .parse("tel:" + item.phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            break;
        case R.id.textv_detail_phone_number:
            Intent intentPhone = new Intent();
            intent= new Intent(Intent.ACTION_DIAL, Uri
            .parse("tel:" + item.phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            break;
        }
    }

    
    @Override
    public void things(View v) {
        
    }
    
    /**
     * 消费请求
     *
     */
    class XiaoFeiAync extends AsyncTask<Void, Void, HashMap<String, Object>> {
        public XiaoFeiAync() {
        }

        @Override
        protected HashMap<String, Object> doInBackground(Void... params) {
            // money and userName are sent as typed while passWord is trimmed; userId comes from
            // the "p_user_setting" preference, winId from item.fuwu, and type and consumption are
            // fixed values.
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("money", jine.getText().toString()));
            param.add(new BasicNameValuePair("userName", zhanghao.getText().toString()));
            param.add(new BasicNameValuePair("passWord", mima.getText().toString().trim()));
            param.add(new BasicNameValuePair("userId", PerfHelper.getStringData("p_user_setting")));
            param.add(new BasicNameValuePair("type", "pengyou"));
            param.add(new BasicNameValuePair("winId", item.fuwu));
            param.add(new BasicNameValuePair("consumption", "2"));
            HashMap<String, Object> mhashmap = new HashMap<String, Object>();
            try {
                // Posts the parameters to the URL held in a string resource; any exception from
                // the request or from parsing leaves a null map, which onPostExecute reports as
                // failure.
                String json = DNDataSource.list_FromNET(getResources().getString(R.string.citylife_user_xiaofei_url), param);
                if (ShareApplication.debug) {
                    System.out.println("报修返回:" + json);
                }
                mhashmap.put("responseCode", parseJson(json).obj1);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                mhashmap = null;
            } catch (Exception e) {
                e.printStackTrace();
                mhashmap = null;
            }
            return mhashmap;
        }

        /**
         * Both branches store responseCode as a string in obj1; for 0, getString yields "0", and a
         * "total" field, if present, is also saved to the "xiaoquuserinter" preference. A
         * non-numeric responseCode makes getInt throw, which becomes failure. If the key is
         * absent, obj1 stays as Data created it.
         */
        public Data parseJson(String json) throws Exception {
            Data data = new Data();
            JSONObject jsonobj = new JSONObject(json);
            if (jsonobj.has("responseCode")) {
                int status = jsonobj.getInt("responseCode");
                if (status != 0) {
                    data.obj1 = jsonobj.getString("responseCode");
                } else {
                    data.obj1 = jsonobj.getString("responseCode");
                    if (jsonobj.has("total")) {
                        PerfHelper.setInfo("xiaoquuserinter", jsonobj.getString("total"));
                    }
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> data) {
            super.onPostExecute(data);
            Utils.dismissProcessDialog();
            if (data == null) {
                Utils.showToast("消费失败");
            } else {
                Object responseCode = data.get("responseCode");
                // Only the exact string "0" counts as success; e.g. a responseCode of 1 arrives as
                // "1", shows the failure toast and keeps the screen open.
                if ("0".equals(responseCode)) {
                    Utils.showToast("消费成功");
                    finish();
                } else {
                    Utils.showToast("消费失败");
                }
            }
        }
    }
    
    /**
     * 跳转到显示地图界面，展示覆盖物以及定位路线
     * <p>
     * @param cityName
     * @param travelMode
     * @param statrLongitude
     * @param startLatitude
     * @param endLongitude
     * @param endLatitude
     * @param address 
     * @param context 
     */
    public void toMapActivity(String cityName, String travelMode, String statrLongitude, String startLatitude, String endLongitude,
            String endLatitude, String address, Context context) {
        // Only exactly empty strings are rejected here; the handler has already rejected blank and
        // "null" coordinates. Accepted values travel unchanged in a Bundle under the "map" extra.
        if ("".equals(travelMode) || "".equals(statrLongitude) || "".equals(startLatitude) || "".equals(endLongitude)
                || "".equals(endLatitude) || "".equals(cityName) || "".equals(address)) {
            Toast.makeText(context, "传递地址信息不能有空值", Toast.LENGTH_LONG).show();
        }else{
            Intent intent = new Intent(context, BaiduLocationOverlayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cityName", cityName);
            bundle.putString("travelMode", travelMode);
            bundle.putString("statrLongitude", statrLongitude);
            bundle.putString("startLatitude", startLatitude);
            bundle.putString("endLongitude", endLongitude);
            bundle.putString("endLatitude", endLatitude);
            bundle.putString("address", address);
            intent.putExtra("map", bundle);
            // The flag lets startActivity work from whatever Context is passed in, not only an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    
    /**
     * Overwritten by the handler before every route request.
     */
    String travelMode = null;
  //处理所选的路线方式
    Handler  handler=new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		switch(msg.what)
    		{
    		case 0:
    			travelMode = "bus";
                cityName = PerfHelper.getStringData("p_city");
                // All four coordinate strings must be neither "null" nor blank; e.g. a start
                // longitude of "null" from a missing preference shows the toast instead of opening
                // the map.
                if(!statrLongitude.equals("null") && statrLongitude.trim().length()>0 && !startLatitude.equals("null") && startLatitude.trim().length()>0
                			&& !endLongitude.equals("null") && endLongitude.trim().length()>0  && !endLatitude.equals("null") && endLatitude.trim().length()>0)
                {
                	toMapActivity(cityName, travelMode, statrLongitude, startLatitude, endLongitude, endLatitude,address,
                			ShangJiaHuodongyaoyiyaoActivity.this);
                }
                else
                {
                    Toast.makeText(ShangJiaHuodongyaoyiyaoActivity.this, "对不起由于无法获取相关定位信息，无法使用该功能", Toast.LENGTH_LONG).show();
                }
    			
    			
    			
    			break;
    		case 1:
    			travelMode = "drive";
                // Unlike the bus case, this and the walk case use a fixed city name rather than
                // the "p_city" preference.
                cityName = "重庆市";
                if(!statrLongitude.equals("null") && statrLongitude.trim().length()>0 && !startLatitude.equals("null") && startLatitude.trim().length()>0
            			&& !endLongitude.equals("null") && endLongitude.trim().length()>0  && !endLatitude.equals("null") && endLatitude.trim().length()>0)
	            {
	                toMapActivity(cityName, travelMode, statrLongitude, startLatitude, endLongitude, endLatitude,address,
                			ShangJiaHuodongyaoyiyaoActivity.this);
	            }
                else
                {
                    Toast.makeText(ShangJiaHuodongyaoyiyaoActivity.this, "对不起由于无法获取相关定位信息，无法使用该功能", Toast.LENGTH_LONG).show();
                }
    			
    			break;
    		case 2:
    			travelMode = "walk";
	                cityName = "重庆市";
	                if(!statrLongitude.equals("null") && statrLongitude.trim().length()>0 && !startLatitude.equals("null") && startLatitude.trim().length()>0
                			&& !endLongitude.equals("null") && endLongitude.trim().length()>0  && !endLatitude.equals("null") && endLatitude.trim().length()>0)
	                {
	                    toMapActivity(cityName, travelMode, statrLongitude, startLatitude, endLongitude, endLatitude,address,
                    			ShangJiaHuodongyaoyiyaoActivity.this);
	                }
	                else
	                {
	                    Toast.makeText(ShangJiaHuodongyaoyiyaoActivity.this, "对不起由于无法获取相关定位信息，无法使用该功能", Toast.LENGTH_LONG).show();
	                }
    			
			
    			break;
    	//语音导航
    		case 3:
    			// Uses the installed map app when the package is present, otherwise falls back to
    			// web navigation. Coordinates are checked as in the route cases above.
    			if(statrLongitude.equals("null") || statrLongitude.trim().length()==0 || startLatitude.equals("null") || startLatitude.trim().length()==0
    					|| endLongitude.equals("null") || endLongitude.trim().length()==0 || endLatitude.equals("null") || endLatitude.trim().length()==0){
    				Toast.makeText(ShangJiaHuodongyaoyiyaoActivity.this, "对不起由于无法获取相关定位信息，无法使用该功能", Toast.LENGTH_LONG).show();
    			}else if(isAvilible(getApplicationContext(), "com.baidu.BaiduMap")){//传入指定应用包名
					// Arguments go latitudes first, then longitudes, matching the parameter order
					// of startNavi and startWebNavi.
					startNavi(Double.parseDouble(startLatitude),Double.parseDouble(endLatitude),Double.parseDouble(statrLongitude),Double.parseDouble(endLongitude));
				}else{//未安装
					startWebNavi(Double.parseDouble(startLatitude),Double.parseDouble(endLatitude),Double.parseDouble(statrLongitude),Double.parseDouble(endLongitude));
				}
    			break;
    		}
    	}
    };
    
    /**
	 * 启动百度地图导航(Native)
	 */
	public void startNavi(double startlat,double endlat,double startlng,double endlng) {
		// Degrees become integer micro-degrees for GeoPoint by multiplying by 1E6 and truncating;
		// e.g. 29.563 becomes 29563000.
		int lat = (int) (1E6 * startlat);
		int lon = (int) (1E6 * startlng);
		GeoPoint pt1 = new GeoPoint(lat, lon);
		lat = (int) (1E6 * endlat);
		lon = (int) (1E6 * endlng);
		GeoPoint pt2 = new GeoPoint(lat, lon);
		NaviPara para = new NaviPara();
		para.startPoint = pt1;
		para.startName = "从这里开始";
		para.endPoint = pt2;
		para.endName  = "到这里结束";
		
		try {
			
			// When the installed app cannot navigate, the exception is handled by a dialog whose
			// confirm button calls GetLatestBaiduMapApp and whose cancel button only closes it.
			BaiduMapNavigation.openBaiduMapNavi(para,this);
		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					BaiduMapNavigation.GetLatestBaiduMapApp(ShangJiaHuodongyaoyiyaoActivity.this);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
	
			builder.create().show();
		}
	}
	
	/**
	 * 启动百度地图导航(Web)
	 */
	public void startWebNavi(double startlat,double endlat,double startlng,double endlng) {
		// 构建 导航参数
		int lat = (int) (1E6 * startlat);
		int lon = (int) (1E6 * startlng);
		GeoPoint pt1 = new GeoPoint(lat, lon);
		lat = (int) (1E6 * endlat);
		lon = (int) (1E6 * endlng);
		GeoPoint pt2 = new GeoPoint(lat, lon);
		NaviPara para = new NaviPara();
		para.startPoint = pt1;
		para.endPoint = pt2;
		// Same coordinate conversion as startNavi, but no start or end names are set before
		// opening web navigation.
		BaiduMapNavigation.openWebBaiduMapNavi(para, this);
	}
    
    /**
	 * 判断百度地图app是否安装
	 * @param context
	 * @param packagename
	 * @return
	 */
	private boolean isAvilible(Context context, String packagename) {
        // Lists every installed package with flags 0, collects their names and checks for an exact
        // match; a null list yields false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packagename);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

}
