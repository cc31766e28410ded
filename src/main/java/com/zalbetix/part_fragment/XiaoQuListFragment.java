/*
 * Shows a paged list of residential communities for the city stored in preferences, fetching it
 * from a server and caching each page in the local database. A separate mode, used when the list
 * type starts with "FAV_TAG", reads saved favourites instead and allows deleting them with a long
 * press. Tapping a row saves that community's title, id and brief in preferences. Depending on a
 * stored login flag, the tap then either sends the choice to the server through the inner
 * AsyncTask or closes the activity. On resume, a change of the stored city triggers a full reload
 * on a background thread.
 */
package com.zalbetix.part_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbetix.entity.DensityUtil;
import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.Urls;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.utils.GpsUtils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 页面类:小区列表
 * */

public class XiaoQuListFragment extends LoadMoreListFragment<Listitem> {

	/**
	 * A single header view, inflated once and reused by both getListHeadview overloads.
	 */
	View headview;
	/**
	 * Captured when the fragment is created; onResume compares it with the current preference to
	 * detect a city change.
	 */
	String nowcity = PerfHelper.getStringData("p_city");

	public static BaseFragment<Listitem> newInstance(String type, String partType,
			String url) {
		XiaoQuListFragment tf = new XiaoQuListFragment();
		tf.initType(type, partType, url);
		return tf;
	}

	public void ScrllTo(int position) {
		if (ShareApplication.debug) {
			System.out.println("跳转到:" + position);
		}
		// The requested position is shifted by one before it is passed to setSelection.
		mListview.setSelection(position + 1);
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		// 跳转
		PerfHelper.setInfo("nowxiaoqu", item.title);
		// These keys must be written before the task starts, because doInBackground reads
		// "xiaoquuservillageid" back from preferences.
		PerfHelper.setInfo("xiaoquuservillageid", item.nid);
		PerfHelper.setInfo("xiaoquuservillagemsg", item.other3);
		if (PerfHelper.getStringData("userhasxiaoquxiaoqulogintype").equals("false")) {
			new XiaoQuXiuGaiAync().execute(new Void[] { null });
		} else {
			this.getActivity().finish();
		}
		return true;
	}

	@Override
	public void findView() {
		super.findView();
		// The header height is the screen width minus 20dp, scaled by 235/445 with integer
		// division; e.g. a width of 480 with 20dp equal to 30px gives 450*235/445 = 237.
		int h=(PerfHelper.getIntData(PerfHelper.P_PHONE_W)-DensityUtil.dip2px(mContext, 20))*235/445;
		mHead_Layout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, h);
		// The icon is sized in proportion to a 480-wide layout; e.g. a width of 720 gives 157x139
		// with a right margin of 12.
		int  w=PerfHelper.getIntData(PerfHelper.P_PHONE_W)*105/480;
		h=PerfHelper.getIntData(PerfHelper.P_PHONE_W)*93/480; 
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		mIcon_Layout.rightMargin = PerfHelper.getIntData(PerfHelper.P_PHONE_W)*8/480;
	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_xiaoqu, null);
		}
		TextView tv = (TextView) view
				.findViewById(com.example.palmtrends_utils.R.id.listitem_title);
		// 定义距离
		TextView juli = (TextView) view.findViewById(R.id.listitem_juli);
		tv.setText(item.title);
		// 获取距离
		if (PerfHelper.getBooleanData("p_location_yes") && !item.longitude.equals("")
				&& !item.latitude.equals("")) {
			// 定位成功后可以显示
			Double distance = GpsUtils.getDistance(
					Double.parseDouble(item.longitude), // 网络返回的机构经度
					Double.parseDouble(item.latitude),// 网络返回的机构纬度
					Double.parseDouble(PerfHelper.getStringData("p_location_long")), // 我的经度
					Double.parseDouble(PerfHelper.getStringData("p_location_la")) // 我的纬度
					);
			// 转化距离
			// 首先分开点的信息
			String distance_str = null;
			// The distance goes through BigDecimal.toPlainString so that large or small values
			// print without exponent notation, which keeps the substring below simple.
			if (distance != null) {
				distance_str = BigDecimal.valueOf(distance).toPlainString();
			}
			if (distance_str != null) {
				int first_index = distance_str.indexOf(".");

				if (first_index > 0) {
					// Truncates to whole metres; e.g. "1534.7" becomes "1534".
					distance_str = distance_str.substring(0, first_index);

				}

			}
			if (Integer.valueOf(distance_str) > 1000) {
				// 说明大于1公里
				DecimalFormat dt =(DecimalFormat)DecimalFormat.getInstance();
				dt.applyPattern("0.00");
				//大于1km
				Double size=Double.valueOf(distance_str)/1000;
				if(size>100){
					juli.setText("未知");
				}else{
					juli.setText(dt.format(size)+"km");
				}
				// 大于1000m，除以1000，再保留两位小数。
				juli.setTextSize(12);
			} else {
				// 小于1000m
				juli.setText(distance_str + "m");
			}
		} else {
			// 无法获取距离
			juli.setText("未知");
		}
		return view;
	}

	@Override
	public void addListener() {
		super.addListener();
		// Long-press deletion is only attached in favourites mode.
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						final int arg2, long arg3) {
					// 弹出一个对话框提示是否删除
					final Listitem li = (Listitem) arg0
							.getItemAtPosition(arg2);
					new AlertDialog.Builder(getActivity())
							.setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// arg2 counts the header rows, so subtracting
											// getHeaderViewsCount turns it into an index into the
											// adapter's data list.
											mlistAdapter.datas
													.remove(arg2
															- mListview
																	.getHeaderViewsCount());
											mlistAdapter
													.notifyDataSetChanged();
											// 从数据库删除
											DBHelper.getDBHelper().delete(
													"listitemfa", "n_mark=?",
													new String[] { li.n_mark });
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
					// Returning true consumes the long press, so no item click follows it.
					return true;
				}
			});
		}
	}

	@Override
	public View getListHeadview(Object obj, int type) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		// This overload only sizes the icon; the item-based overload below also loads the image
		// and sets the title.
		iv.setLayoutParams(mHead_Layout);
		return headview;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int nowpage, int size, boolean flush, String parttype) throws Exception {
		if (oldtype.startsWith("FAV_TAG")) {
			// Favourites come from local storage, keyed by the list type with the prefix removed.
			return DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), nowpage, size);
		} else {
			String url_xiaoqulist=	ShareApplication.share.getResources().getString(R.string.citylife_xqlist_url);
			// The city number from preferences is appended directly to the configured URL.
			url_xiaoqulist+="cityId="+PerfHelper.getStringData("p_city_no");
			String json=DNDataSource.list_FromNET(url_xiaoqulist, oldtype, nowpage, size, parttype,flush);
			Data data = parseJson(json); // 数据源解析
			// The cache changes only when a page actually contains items, so an empty or failed
			// response keeps the pages that were stored before.
			if (data != null && data.list != null) {
				if (data.list.size() > 0) {
					if (flush) {
						// On a refresh, all cached pages of this list type are cleared before the
						// new first page is stored.
						DBHelper.getDBHelper().delete("listinfo",
								"listtype=?", new String[] { oldtype });
					}
					// Each page is cached under the list type plus the page number, with the raw
					// JSON as the value.
					DBHelper.getDBHelper().insert(
							oldtype + nowpage,
							json, oldtype);
				}
			}
			return data;
		}
	}

	@Override
	public View getListHeadview(Listitem item) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		// The icon field is a path that is resolved against Urls.main.
		ShareApplication.mImageWorker.loadImage(Urls.main+ item.icon, iv);
		tv.setText(item.title);
		return headview;

	}

	@Override
	public Data parseJson(String jsonData) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(jsonData);
		// A missing responseCode is treated as success; any non-zero code sends message 1004 to
		// the handler and returns a Data with no parsed items.
		if (jsonobj.has("responseCode")) {
			int code=jsonobj.getInt("responseCode");
			if(code==0){
				// 说明可以返回数据
			}else{
				//说明不能够得到小区列表
				mHandler.sendEmptyMessage(1004);
				return data;
			}
		}
		
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// "id" is read outside the try block, so an item without it throws out of parseJson.
			o.nid = obj.getString("id");
			// A failure on one optional field skips the fields after it, but the item is still
			// added with whatever was already set.
			try{
				if(obj.has("name")){
					o.title = obj.getString("name");
				}
				if(obj.has("address")){
					o.des = obj.getString("address");
				}
				if(obj.has("imgUrl")){
					o.icon = obj.getString("imgUrl");
				}
				if(obj.has("phone")){
					o.phone = obj.getString("phone");
				}
				if(obj.has("dim")){
					o.latitude = obj.getString("dim");
				}
				if(obj.has("log")){
					o.longitude =obj.getString("log");
				}
				if(obj.has("brief")){
					o.other3 = obj.getString("brief");
				}
			}catch(Exception e){
				
			}
			// getMark is called once all fields are filled, before the item joins the list.
			o.getMark();
			data.list.add(o);
		}
		return data;
	}

	// 刷新小区列表
	@Override
	public void onResume() {
		super.onResume();
		// Only a change of city triggers a reload; returning with the same city keeps the current
		// list.
		if (!nowcity.equals(PerfHelper.getStringData("p_city"))) {
			// 重新加载数据刷新小区列表
			nowcity = PerfHelper.getStringData("p_city");
			// 表明城市发生了变化,那么刷新需要
			mMain_layout.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			// reFlush runs off the UI thread after the loading view has been made visible.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 刷新一下数据
					reFlush();
				}
			}).start();
		}
	}

	 /**
	  * Sends the selected community to the server for the current user and closes the activity on
	  * success.
	  */
	 class XiaoQuXiuGaiAync extends AsyncTask<Void, Void, HashMap<String, Object>>{

		public XiaoQuXiuGaiAync(){
		}
		
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// Both ids come from preferences, so the task depends on dealClick having stored the
			// village id first.
			param.add(new BasicNameValuePair("userId",PerfHelper.getStringData("xiaoquuserid")));
			param.add(new BasicNameValuePair("villageId",PerfHelper.getStringData("xiaoquuservillageid")));
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			String json = null;
			try {
				String url= getResources().getString(R.string.citylife_user_xiaoqu_xiugai_url);
				json=DNDataSource.list_FromNET(url,param);
				if(ShareApplication.debug){
					System.out.println("用户登录返回:"+ json );
				}
				//解析
				Data data = parseJson(json);
				// obj1 holds the "code" field as a string, or null when the response has no code.
				mhashmap.put("responseCode", data.obj1);
				mhashmap.put("results", data.list);
			} catch (Resources.NotFoundException e) {
				mhashmap = null;
				e.printStackTrace();
			} catch (Exception e) {
				mhashmap = null;
				e.printStackTrace();
			}
			return mhashmap;
		}

		public Data parseJson(String json) throws Exception {
			Data mdata = new Data();
			JSONObject jsonobj = new JSONObject(json);
			// This parser reads "code" rather than "responseCode" and does not fill the list.
			if (jsonobj.has("code")) {
				int code = jsonobj.getInt("code");
				if (code != 0) {
					mdata.obj1 = jsonobj.getString("code");
				} else {
					mdata.obj1 = jsonobj.getString("code");
				}
			}
			return mdata;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			// The network check comes before the result check, so when offline only the network
			// message is shown, even if a result arrived.
			if (!Utils.isNetworkAvailable(mContext)) {
				Utils.showToast(R.string.network_error);
				return;
			}
			if (result == null) {
				Toast.makeText(mContext, "请求失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else {
				// Codes other than "0" and "1" produce no feedback.
				if ("1".equals(result.get("responseCode"))) {
					Toast.makeText(mContext, "修改失败，请重新修改", Toast.LENGTH_SHORT)
							.show();
				} else if ("0".equals(result.get("responseCode"))) {
					PerfHelper.setInfo("nowxiaoqu",PerfHelper.getStringData("nowxiaoqu"));
					// On success the chosen community name and id are also copied into the
					// "myxiaoqu" and "myxiaoquid" keys.
					PerfHelper.setInfo("myxiaoqu",PerfHelper.getStringData("nowxiaoqu"));
					PerfHelper.setInfo("xiaoquuservillageid",PerfHelper.getStringData("xiaoquuservillageid"));
					PerfHelper.setInfo("myxiaoquid",PerfHelper.getStringData("xiaoquuservillageid"));
					// The fragment may already be detached when the task finishes, so the activity
					// is checked before it is closed.
					if (getActivity() != null) {
						XiaoQuListFragment.this.getActivity().finish();
					}
				}
			}
			
		}

	}
}
