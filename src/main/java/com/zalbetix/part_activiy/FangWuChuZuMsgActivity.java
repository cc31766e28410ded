/*
 * Shows the details of a rental listing that arrives as a serialized Listitem, fills the text
 * views from its fields, and turns taps into actions: a picture viewer, a map marker screen, the
 * phone dialer, or a route choice. findview copies the start coordinates (from saved preferences)
 * and the end coordinates (from the listing) into fields that the handler reads later. Route
 * choices go through a Handler whose message codes select bus, drive or walk planning in
 * BaiduLocationOverlayActivity, or Baidu Map navigation. That navigation uses the native app when
 * it is installed and the web page otherwise. findview must run after item is set, since every
 * view and coordinate field depends on it.
 */
package com.zalbetix.part_activiy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidumap.BaiduLocationMarkActivity;
import com.baidumap.BaiduLocationOverlayActivity;
import com.zalbetix.ui.PicInfoActivity;
import com.tellevan.app.ShareApplication;
import com.tellevan.baseui.BaseActivity;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FangWuChuZuMsgActivity extends BaseActivity implements
		View.OnClickListener {

	Fragment m_list_frag_1 = null;
	Fragment frag = null;
	private TextView title;
	private TextView msg;
	private TextView jiaotong;
	private ImageView head_img;

	private TextView titles;
	private TextView jiage;
	private TextView lianxiren;
	private TextView phone;
	private TextView dizi;
	private TextView des;
	/**
	 * Listing shown by this screen; onCreate sets it once from the "item" extra, and it is passed
	 * unchanged to the picture and marker screens.
	 */
	Listitem item;

	/**
	 * Both are filled from string-array resources in findview; getParentList builds one map per
	 * listName entry.
	 */
	private String[] listName;
	private String[] childTitle;
	final String[] routeChoices = new String[] { "公交线路", "语音导航" };

	@Override
	protected void onCreate(Bundle savedInstanceState)

	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.article_fangwuzhushou_activity);

		// The cast expects the launching intent to carry a Listitem under "item"; findview reads
		// it right away, so it must be set before that call.
		item = (Listitem) getIntent().getSerializableExtra("item");
		findview();
	}

	public void findview() {

		
		ImageView icon = (ImageView) findViewById(R.id.imgv_sc_listv);

		if (item.icon != null && item.icon.length() > 10)
		{
			if (item.icon.startsWith("http://"))
			{
				ShareApplication.mImageWorker.loadImage(item.icon.split(",")[0], icon);
			}
		}
		else 
		{ 
			icon.setImageResource(R.drawable.default_picture);
		}
		
          icon.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			
				// img_list_1 holds comma-separated picture URLs; it is split into an array and
				// sent with the item to the viewer, while a null or empty value shows a toast
				// instead.
				if(item.img_list_1 != null && !item.img_list_1.equals(""))
				{
					String[] str_pro =item.img_list_1.split(",");
					Intent intent=new Intent();
					intent.setClass(FangWuChuZuMsgActivity.this, PicInfoActivity.class);
					intent.putExtra("item", item);
					intent.putExtra("img_list",str_pro);
					startActivity(intent);
				}else
				{

					Utils.showToast("暂无更多图片");
				}
			

			}});

		titles = (TextView) findViewById(R.id.article_title);
		titles.setText(item.title);
		jiage = (TextView) findViewById(R.id.article_jiage);
		// other2 holds the price; it appears again in the des block below.
		jiage.setText("¥" + item.other2);
		lianxiren = (TextView) findViewById(R.id.article_name);
		// A vip_id of "1" marks the contact as a private person and any other value as an agent;
		// equals is called on vip_id, so it must not be null.
		if(item.vip_id.equals("1")){
			lianxiren.setText("联系人:" + item.other+"(个人)");
		}else {
			lianxiren.setText("联系人:" + item.other+"(中介)");
		}
		phone = (TextView) findViewById(R.id.article_phone);
		// The phone view gets no text here; tapping it dials item.phone through onClick.
		phone.setOnClickListener(this);
		dizi = (TextView) findViewById(R.id.article_address);
		dizi.setText(item.address);
		des = (TextView) findViewById(R.id.article_des);
		// Builds a four-line summary of price, layout (other3), floor (level) and address, each
		// line ending with "\n" except the last.
		des.setText("价格:" + item.other2 + "\n" + "户型:" + item.other3 + "\n"
				+ "楼层:" + item.level + "\n" + "位置:" + item.address);

		msg = (TextView) findViewById(R.id.article_msg);
		msg.setText(item.des);
		jiaotong = (TextView) findViewById(R.id.article_jiaotong_des);
		jiaotong.setText(item.shangjia);

		head_img = (ImageView) findViewById(R.id.article_img);

		findViewById(R.id.article_address_view).setOnClickListener(this);
		listName = getResources().getStringArray(R.array.routeQuery);

		childTitle = getResources().getStringArray(R.array.queryMode);
		// 返回按钮
		findViewById(R.id.title_back).setOnClickListener(this);
		// 当前定位经纬度作为出发地，信息所在地作为目的地
		statrLongitude = PerfHelper.getStringData("p_location_long")
				+ "";
		// Appending "" turns a missing preference into the text "null" rather than a null
		// reference, which is why the handler compares against the string "null".
		startLatitude = PerfHelper.getStringData("p_location_la") + "";
		// End coordinates stay the listing's strings and are parsed to doubles only when native or
		// web navigation starts.
		endLongitude = item.longitude;

		endLatitude = item.latitude;

		address = item.address;
		findViewById(R.id.article_daohang_view).setOnClickListener(this);
	}

	/**
	 * Returns one map per listName entry, each holding that name under the key "List", in resource
	 * order; an empty array gives an empty list.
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

	/**
	 * Registers this activity as click listener on two buttons; onClick has no case for their ids,
	 * so they reach the default branch.
	 */
	public void initFragment() {
		findViewById(R.id.huodong_yaoyiyao_btn).setOnClickListener(this);
		findViewById(R.id.huodong_wodejianghao_btn).setOnClickListener(this);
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
		// One listener serves the back button and the navigation, address and phone views; any
		// other id does nothing.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.article_daohang_view:
			// The item index maps to a handler message: 0 (bus route) sends 0 and 1 (voice
			// navigation) sends 3. Reordering routeChoices means changing this switch too.
			Dialog alertDialog = new AlertDialog.Builder(this)
					.setTitle("选择线路").setIcon(null)
					.setItems(routeChoices, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int which) {
							switch (which) {
							case 0:
								handler.sendEmptyMessage(0);
								break;
							case 1:
								handler.sendEmptyMessage(3);
								break;
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).create();
			alertDialog.show();
			break;

		case R.id.article_address_view:
			Intent intents = new Intent();
			// The whole listing is passed under the same "item" key that this screen itself
			// received.
			intents.putExtra("item", item);
			intents.setClass(this, BaiduLocationMarkActivity.class);
			startActivity(intents);
			break;
		case R.id.article_phone:
			/* 调用系统拨号 */
			Intent intent = new Intent();
			Intent dialIntent = new Intent(
					Intent.ACTION_DIAL,
					Uri.parse("tel:" + item.phone));
			// ACTION_DIAL opens the dialer with the number filled in, and the user still places
			// the call; the new-task flag starts it in its own task.
			dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialIntent);
			break;

		default:
			break;
		}

	}

	@Override
	public void things(View v) {
	}

	String cityName;
	String travelMode = null;// 出行方式
	String statrLongitude;// 出发地经度
	String startLatitude;// 出发地 纬度
	String endLongitude;// 目的地经度
	String endLatitude;// 目的地纬度
	String address;// 目的地地址
	String endPlace;// 目的地
	String startPlace;// 出发地

	/* 创建一个到达地图显示页面的方法 */
	public void toMapActivity(String cityName, String travelMode,
			String statrLongitude, String startLatitude, String endLongitude,
			String endLatitude, String address, Context context) {
		/* 任一数据为空时，不允许跳转到地图界面 */
		if (!"".equals(travelMode) && !"".equals(statrLongitude)
				&& !"".equals(startLatitude) && !"".equals(endLongitude)
				&& !"".equals(endLatitude) && !"".equals(cityName)
				&& !"".equals(address)) {
			/* 创建一个意图 */
			Intent intent = new Intent(context, BaiduLocationOverlayActivity.class);
			/* 创建一个bundle 实例 */
			Bundle bundle = new Bundle();
			/* 将各属性添加至bundle中 */
			bundle.putString("cityName", cityName);
			bundle.putString("travelMode", travelMode);
			bundle.putString("statrLongitude", statrLongitude);
			bundle.putString("startLatitude", startLatitude);
			bundle.putString("endLongitude", endLongitude);
			bundle.putString("endLatitude", endLatitude);
			bundle.putString("address", address);

			// The seven values travel as one Bundle under "map", keyed by the same names as the
			// parameters.
			intent.putExtra("map", bundle);

			/* context 不一定是 Activity，因此以新任务方式启动 */
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			/* 启动Activity */
			context.startActivity(intent);
		} else {
			/* 如果传递的数据有空值，跳出提示框 */
			Toast.makeText(context, "传递地址信息不能有空值", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Messages run on the thread that created the activity, so dialog choices are handled in
	 * order; codes 0 to 2 set a travel mode for route planning and code 3 starts turn-by-turn
	 * navigation.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			/* 公交 */
			case 0:
				travelMode = "bus";// 公共交通
				// Bus routing uses the city saved in preferences, while the drive and walk cases
				// below use a fixed city name.
				cityName = PerfHelper.getStringData("p_city");

				// A coordinate is usable only if it is not the text "null" and not blank after
				// trimming; e.g. a missing location preference becomes "null", fails here and
				// shows the toast, so toMapActivity is not reached.
				if (!statrLongitude.equals("null")
						&& statrLongitude.trim().length() > 0
						&& !startLatitude.equals("null")
						&& startLatitude.trim().length() > 0
						&& !endLongitude.equals("null")
						&& endLongitude.trim().length() > 0
						&& !endLatitude.equals("null")
						&& endLatitude.trim().length() > 0) {
					toMapActivity(cityName, travelMode, statrLongitude,
							startLatitude, endLongitude, endLatitude, address,
							FangWuChuZuMsgActivity.this);
				} else {
					Toast.makeText(FangWuChuZuMsgActivity.this, "对不起由于无法获取相关定位信息，无法使用该功能",
							Toast.LENGTH_LONG).show();
				}
				break;
			/* 自驾 */
			case 1:
				travelMode = "drive";// 自驾
				cityName = "重庆市";
				if (!statrLongitude.equals("null")
						&& statrLongitude.trim().length() > 0
						&& !startLatitude.equals("null")
						&& startLatitude.trim().length() > 0
						&& !endLongitude.equals("null")
						&& endLongitude.trim().length() > 0
						&& !endLatitude.equals("null")
						&& endLatitude.trim().length() > 0) {
					toMapActivity(cityName, travelMode, statrLongitude,
							startLatitude, endLongitude, endLatitude, address,
							FangWuChuZuMsgActivity.this);
				} else {
					Toast.makeText(FangWuChuZuMsgActivity.this, "对不起由于无法获取相关定位信息，无法使用该功能",
							Toast.LENGTH_LONG).show();
				}
				break;
			/* 步行规划 */
			case 2:
				travelMode = "walk";// 步行

				cityName = "重庆市";
				if (!statrLongitude.equals("null")
						&& statrLongitude.trim().length() > 0
						&& !startLatitude.equals("null")
						&& startLatitude.trim().length() > 0
						&& !endLongitude.equals("null")
						&& endLongitude.trim().length() > 0
						&& !endLatitude.equals("null")
						&& endLatitude.trim().length() > 0) {
					toMapActivity(cityName, travelMode, statrLongitude,
							startLatitude, endLongitude, endLatitude, address,
							FangWuChuZuMsgActivity.this);
				} else {
					Toast.makeText(FangWuChuZuMsgActivity.this, "对不起由于无法获取相关定位信息，无法使用该功能",
							Toast.LENGTH_LONG).show();
				}
				break;
			// The condition is the exact negation of the checks in cases 0 to 2, so the same
			// inputs pass or fail; the strings are parsed to doubles only after they pass.
			case 3:
				// Uses the installed Baidu Map app when its package is present, otherwise the web
				// navigation page. Without a location it shows the same toast as the cases above.
				if (statrLongitude.equals("null")
						|| statrLongitude.trim().length() == 0
						|| startLatitude.equals("null")
						|| startLatitude.trim().length() == 0
						|| endLongitude.equals("null")
						|| endLongitude.trim().length() == 0
						|| endLatitude.equals("null")
						|| endLatitude.trim().length() == 0) {
					Toast.makeText(FangWuChuZuMsgActivity.this, "对不起由于无法获取相关定位信息，无法使用该功能",
							Toast.LENGTH_LONG).show();
				} else if (isAvilible(getApplicationContext(), "com.baidu.BaiduMap")) {
					// 传入指定起、终点经纬度
					startNavi(Double.parseDouble(startLatitude), Double
							.parseDouble(endLatitude), Double
							.parseDouble(statrLongitude), Double
							.parseDouble(endLongitude));

				} else {
					// 传入指定起、终点经纬度
					startWebNavi(Double.parseDouble(startLatitude), Double
							.parseDouble(endLatitude), Double
							.parseDouble(statrLongitude), Double
							.parseDouble(endLongitude));
				}
				break;

			}
		};

	};

	/**
	 * 启动百度地图导航(Native)
	 */
	public void startNavi(double lat1, double lat2, double lon1, double lon2) {
		// E6 scales degrees to integer micro-degrees for GeoPoint, which takes latitude first;
		// e.g. 29.5631234 becomes 29563123 because the cast drops digits past the sixth decimal.
		// Parameters arrive as start lat, end lat, start lon, end lon, matching the call in case
		// 3.
		int E6 = 1000000;
		// 构建 导航参数
		GeoPoint pt1 = new GeoPoint((int) (lat1 * E6), (int) (lon1 * E6));
		GeoPoint pt2 = new GeoPoint((int) (lat2 * E6), (int) (lon2 * E6));

		NaviPara para = new NaviPara();
		para.startPoint = pt1;
		para.startName = "从这里开始";
		para.endPoint = pt2;
		para.endName = "到这里结束";

		// When the installed map app cannot navigate, the exception leads to a dialog that offers
		// to fetch the latest app, and confirming calls GetLatestBaiduMapApp.
		try {

			BaiduMapNavigation.openBaiduMapNavi(para, this);

		} catch (BaiduMapAppNotSupportNaviException e) {
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							BaiduMapNavigation
									.GetLatestBaiduMapApp(FangWuChuZuMsgActivity.this);
						}
					});

			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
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
	public void startWebNavi(double lat1, double lat2, double lon1, double lon2) {
		// Builds the points the same way as startNavi but sets no start or end names, and it
		// catches no exception.
		int E6 = 1000000;
		// 构建 导航参数
		GeoPoint pt1 = new GeoPoint((int) (lat1 * E6), (int) (lon1 * E6));
		GeoPoint pt2 = new GeoPoint((int) (lat2 * E6), (int) (lon2 * E6));
		NaviPara para = new NaviPara();
		para.startPoint = pt1;
		para.endPoint = pt2;

		BaiduMapNavigation.openWebBaiduMapNavi(para, this);
	}

	// 判断是否安装目标应用
	private boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// 用于存储所有已安装程序的包名
		List<String> pName = new ArrayList<String>();
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			// Collects the names of all installed packages for the contains check below; a null
			// list leaves pName empty, so the result is false.
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
		return pName.contains(packageName);
	}
}
