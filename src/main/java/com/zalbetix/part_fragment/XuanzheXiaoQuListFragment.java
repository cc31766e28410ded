/*
 * A list fragment that loads every entry for the city saved in preferences and shows each one's
 * distance from the saved location. Each page of a non-empty reply is cached in the database. A
 * tap stores the choice under separate "xuanzhe" preference keys and closes the activity without
 * contacting the server. onResume compares the saved city with nowcity and, when it has changed,
 * reloads on a new thread. A type starting with FAV_TAG loads locally stored favorites instead and
 * turns on long-press deletion.
 */
package com.zalbetix.part_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbetix.entity.DensityUtil;
import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.Urls;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.utils.GpsUtils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class XuanzheXiaoQuListFragment extends LoadMoreListFragment<Listitem> {
	public static BaseFragment<Listitem> newInstance(String type,
			String partType, String url) {
		XuanzheXiaoQuListFragment tf = new XuanzheXiaoQuListFragment();
		tf.initType(type, partType, url);
		return tf;
	}

	// -------------跳转到指定位置
	public void ScrllTo(int position) {
		if (ShareApplication.debug) {
			System.out.println("跳转到:" + position);
		}

		// One is added to the position, so position 0 selects the list's second row.
		mListview.setSelection(position + 1);
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		// These keys are kept apart from the ones holding the current selection, so choosing here
		// leaves that selection unchanged.
		PerfHelper.setInfo("nowxiaoquxuanzhe",item.title);
		PerfHelper.setInfo("xiaoquuservillageidxuanzhe",item.nid);
		getActivity().finish();
		return true;
	}

	public void findView() {
		super.findView();
		// Sizes scale with the stored screen width in integer math. For example, at width 720: w1
		// = 720*105/480 = 157, h1 = 139 and the margin is 12.
		int h = (PerfHelper.getIntData(PerfHelper.P_PHONE_W) - DensityUtil
				.dip2px(mContext, 20)) * 235 / 445;
		mHead_Layout = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, h);
		int w1 = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 105 / 480;
		int h1 = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 93 / 480;
		mIcon_Layout = new LinearLayout.LayoutParams(w1, h1);
		mIcon_Layout.rightMargin = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 8 / 480;
	}

	public View getListItemview(View view, Listitem item, int position) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_xiaoqu, null);
		}
		TextView title = (TextView) view
				.findViewById(com.example.palmtrends_utils.R.id.listitem_title);
		TextView juli = (TextView) view.findViewById(R.id.listitem_juli);
		title.setText(item.title);
		// Longitude goes before latitude, for both the item and the stored location. Any empty
		// coordinate or disabled location shows "未知".
		if (PerfHelper.getBooleanData("p_location_yes") && !item.longitude.equals("")
				&& !item.latitude.equals("")) {
			Double distance = GpsUtils.getDistance(
					Double.parseDouble(item.longitude),
					Double.parseDouble(item.latitude),
					Double.parseDouble(PerfHelper
							.getStringData("p_location_long")),
					Double.parseDouble(PerfHelper
							.getStringData("p_location_la")));
			String distance_str = null;
			if (distance != null) {
				// toPlainString avoids exponent notation, so cutting at the dot leaves digits
				// only.
				distance_str = BigDecimal.valueOf(distance).toPlainString();
			}
			if (distance_str != null) {
				int first_index = distance_str.indexOf(".");
				if (first_index > 0) {
					distance_str = distance_str.substring(0, first_index);
				}
			}
			int dis = Integer.valueOf(distance_str);

			// 2480 metres gives 2.48, shown as "2.48km". Anything above 100 km shows "未知".
			if (dis > 1000) {
				DecimalFormat dt = (DecimalFormat) DecimalFormat.getInstance();
				dt.applyPattern("0.00");
				Double size = Double.valueOf(distance_str) / 1000;
				if (size > 100) {
					juli.setText("未知");
				} else {
					juli.setText(dt.format(size) + "km");
				}
				juli.setTextSize(12);
			} else {

				juli.setText(distance_str + "m");
			}
		} else {
			juli.setText("未知");
		}
		return view;
	}

	public void addListener() {
		super.addListener();

		// Long-press deletion is active only for favorites lists.
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, final int arg2, long arg3) {
							final Listitem li = (Listitem) arg0
									.getItemAtPosition(arg2);
							new AlertDialog.Builder(getActivity())
									.setMessage("您确认要删除本条记录吗？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Header rows count in AdapterView positions, so
													// they are subtracted before removing the row from
													// the adapter.
													mlistAdapter.datas
															.remove(arg2
																	- mListview
																			.getHeaderViewsCount());
													mlistAdapter
															.notifyDataSetChanged();
													DBHelper.getDBHelper()
															.delete("listitemfa",
																	"n_mark=?",
																	new String[] { li.n_mark });
												}
											})
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
							return true;
						}
					});
		}
	}

	View headview;

	/**
	 * This overload sizes the icon but leaves the title and image unset.
	 */
	public View getListHeadview(Object obj, int type) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView view = (TextView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		return headview;
	}

	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {

		String json = null;
		Data data = null;
		// Unlike a keyword search, the network request here carries only the stored city number.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""),
					page, count);
		} else {
			String mainUrl = ShareApplication.share.getResources().getString(
					R.string.citylife_xqlist_url);
			json = DNDataSource.list_FromNET(mainUrl + "cityId="+ PerfHelper.getStringData("p_city_no"), oldtype,
					page, count, parttype, isfirst);
			data = parseJson(json);



			// 是否缓存
			if (null != data && null != data.list && data.list.size() > 0) {
				if (isfirst) {
					DBHelper.getDBHelper()
							.delete("listinfo", "listtype=?",
									new String[] { oldtype });
				}
				DBHelper.getDBHelper().insert(oldtype + page, json, oldtype);
			}



		}
		return data;
	}

	public View getListHeadview(Listitem item) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		// The image address is Urls.main followed by the item's icon path.
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, iv);
		tv.setText(item.title);
		return headview;
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A nonzero responseCode posts message 1004 and returns an empty Data.
		if (jsonobj.has("responseCode")) {
			int code = jsonobj.getInt("responseCode");
			if (code != 0) {// 说明数据有问题
				mHandler.sendEmptyMessage(1004);
				return data;
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// 小区id
			o.nid = obj.getString("id");
			try {
				// 小区name
				if (obj.has("name")) {
					o.title = obj.getString("name");
				}
				if (obj.has("address")) {
					o.des = obj.getString("address");
				}
				if (obj.has("imgUrl")) {
					o.icon = obj.getString("imgUrl");
				}
				if (obj.has("phone")) {
					o.phone = obj.getString("phone");
				}
				if (obj.has("dim")) {
					o.latitude = obj.getString("dim");
				}
				if (obj.has("log")) {
					o.longitude = obj.getString("log");
				}

				if (obj.has("brief")) {
					o.other3 = obj.getString("brief");
				}
			} catch (Exception e) {

			}
			o.getMark();
			data.list.add(o);
		}
		return data;

	}

	/**
	 * This is read once when the fragment is constructed, and onResume compares against it.
	 */
	String nowcity = PerfHelper.getStringData("p_city");
	@Override
	public void onResume() {
		super.onResume();
		// When the city changes, nowcity is updated before the reload so the next resume does not
		// reload again. The loading view is shown first and reFlush runs off the main thread.
		if(!nowcity.equals(PerfHelper.getStringData("p_city"))){
			nowcity = PerfHelper.getStringData("p_city");
			mMain_layout.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			 new Thread(new Runnable() {

			 @Override
			 public void run() {
			 reFlush();
			 }
			 }).start();
		}
	}
	

}
