/*
 * Shows a paged list of merchant activity items. getDataFromNet reads saved favourites when the
 * type starts with FAV_TAG. Otherwise it builds a request from stored city and location
 * preferences, turns the JSON into Listitem objects through parseJson, and caches the raw page in
 * the database. getListItemview binds each item to a row with price, remaining count, a badge
 * chosen by rootQode and a distance from the stored user location. part_name, looked up in
 * findView, is stamped into the sa of every item parseJson builds; tapping an item opens
 * ShangJiaHuodongyaoyiyaoActivity, and favourites lists also allow deletion by long press.
 */
package com.zalbetix.part_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbetix.part_activiy.ShangJiaHuodongyaoyiyaoActivity;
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
import com.dramerel.gouwuzhan.GouWuZhanListActivity;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShangjiahuodongListFragment extends LoadMoreListFragment<Listitem> implements
		GouWuZhanListActivity.resume_up {

	ColorStateList csl_n;
	ColorStateList csl_r;

	View headview;

	RelativeLayout.LayoutParams mLa;

	int p_count[] = { R.id.listitem_tag, R.id.listitem_tag_1, R.id.listitem_tag_2 };

	TextView tags[] = new TextView[5];
	private GouWuZhanListActivity.resume_up re_up;
	LinearLayout.LayoutParams frla;
	Handler bar_ani_hanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};
	RelativeLayout.LayoutParams relal;

	/**
	 * The type, part type and url go through initType on the base class before the fragment is
	 * returned as a BaseFragment.
	 */
	public static BaseFragment<Listitem> newInstance(String type, String partType, String url) {
		ShangjiahuodongListFragment tf = new ShangjiahuodongListFragment();
		tf.initType(type, partType, url);
		return tf;
	}

	private String part_name;
	/**
	 * Captures the city preference when the fragment is created; onResume compares it with the
	 * current preference to detect a city change.
	 */
	String nowcity = PerfHelper.getStringData("p_city");

	@Override
	public void findView() {
		super.findView();
		csl_r = getResources().getColorStateList(R.color.list_item_title_r);
		csl_n = getResources().getColorStateList(R.color.list_item_title_n);
		// Sizes scale with the screen width stored under P_PHONE_W against a 640 px design, using
		// integer division: a 720 px screen gives a header height of 720*330/640 = 371 and a
		// square icon of 720*170/640 = 191.
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 330 / 640;
		mHead_Layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, h);
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 170 / 640;
		int h1 = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 170 / 640;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h1);
		mLa = new RelativeLayout.LayoutParams(w, h1);

		frla = new LinearLayout.LayoutParams(w, h1);
		// These use a 480 px design instead: a 720 px screen gives 720*120/480 = 180 by 720*92/480
		// = 138.
		int w1 = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 120 / 480;
		int h2 = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 92 / 480;
		relal = new RelativeLayout.LayoutParams(w1, h2);
		relal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relal.rightMargin = 10;
		// The part name is the part_list row whose part_sa equals mOldtype; if the lookup throws,
		// part_name stays null and parseJson then writes the text "null" after the underscore in
		// sa.
		try {
			part_name = DBHelper.getDBHelper().select("part_list", "part_name", "part_sa=?",
					new String[] { mOldtype });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {

		if (view == null) {
			// A row is inflated only when the adapter has no recycled view to pass in; the badge,
			// distance text and icon below are set in every branch, so a reused row shows the new
			// item's values.
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_shangjiahuodong, null);
		}
		// The remaining count and price go inside orange font tags, and &nbsp; keeps a space
		// before the number.
		String str_fenshu = "剩余:<font color='#FF4E00'>&nbsp;" + item.other2 + "</font>份";
		String str_jiage = "<font color='#FF4E00'>&nbsp;" + item.other1 + "</font>";

		ImageView icon = (ImageView) view.findViewById(com.example.palmtrends_utils.R.id.listitem_icon);
		ImageView vip = (ImageView) view.findViewById(R.id.listitem_vip);
		TextView title = (TextView) view.findViewById(com.example.palmtrends_utils.R.id.listitem_title);
		TextView juli = (TextView) view.findViewById(R.id.listitem_juli);
		TextView address = (TextView) view.findViewById(R.id.listitem_address);
		TextView jiage = (TextView) view.findViewById(R.id.listitem_dangqianjiage);
		TextView fenshu = (TextView) view.findViewById(R.id.listitem_fen);
		// The icon uses the square size computed in findView.
		icon.setLayoutParams(frla);
		jiage.setText(Html.fromHtml(str_jiage));
		fenshu.setText(Html.fromHtml(str_fenshu));
		// 判断奖池类型，显示奖池图片
		if (item.vip_id.equals("1")) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.shangjia_huodong_juan);
		} else if (item.vip_id.equals("2")) {
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.shangjia_huodong_mian);
		} else {
			vip.setVisibility(View.GONE);
		}
		// 判断用户是否打开位置服务，项目判断距离
		if (PerfHelper.getBooleanData("p_location_yes") && !item.longitude.equals("")
				&& !item.latitude.equals("")) {

			// Item coordinates come first and the user's stored longitude and latitude second.
			Double distance = GpsUtils.getDistance(Double.parseDouble(item.longitude),
					Double.parseDouble(item.latitude),
					Double.parseDouble(PerfHelper.getStringData("p_location_long")),
					Double.parseDouble(PerfHelper.getStringData("p_location_la")));
			String distance_str = null;
			if (distance != null) {
				// toPlainString avoids scientific notation, so cutting at the decimal point leaves
				// whole metres: 1234.56 becomes "1234.56" and then "1234".
				distance_str = BigDecimal.valueOf(distance).toPlainString();
			}
			if (distance_str != null) {
				int first_index = distance_str.indexOf(".");
				if (first_index > 0) {
					distance_str = distance_str.substring(0, first_index);
				}
			}
			// 如果大于1000米，单位km，否则单位m
			if (Integer.valueOf(distance_str) > 1000) {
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

		// An icon string of ten characters or fewer counts as missing, and the default picture is
		// shown.
		if (item.icon != null && item.icon.length() > 10) {
			ShareApplication.mImageWorker.loadImage(item.icon, icon);
		} else {
			icon.setImageResource(R.drawable.default_picture);
		}
		title.setText(item.title);
		address.setText(item.address);
		return view;
	}

	public void getDistance(Listitem item) {

	}
	@Override
	public void addListener() {
		super.addListener();
		// Long-press deletion is installed only for favourites lists, whose type starts with
		// FAV_TAG.
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(final AdapterView<?> arg0, final View arg1,
						final int arg2, long arg3) {
					final Listitem li = (Listitem) arg0.getItemAtPosition(arg2);
					new AlertDialog.Builder(getActivity())
							.setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定",
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The clicked position counts header rows, so the
											// header count is subtracted to reach the adapter's
											// data index. The row is removed from memory and the
											// list redrawn before the favourite is deleted from
											// listitemfa by its n_mark.
											mlistAdapter.datas.remove(arg2 - mListview.getHeaderViewsCount());
											mlistAdapter.notifyDataSetChanged();
											DBHelper.getDBHelper().delete("listitemfa", "n_mark=?",
													new String[] { li.n_mark });
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
					// Returning true consumes the long press, so no item click follows it.
					return true;
				}
			});
		}
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		// The detail screen opens only when the adapter holds data and an item was given; the
		// return value reports whether the click was handled.
		if (mlistAdapter != null && mlistAdapter.datas.size() > 0 && item != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, ShangJiaHuodongyaoyiyaoActivity.class);
			// Passing the whole Listitem as an extra requires it to be Serializable or Parcelable.
			intent.putExtra("item", item);
			intent.putExtra("title", item.title);
			intent.putExtra("tag", "huodong");
			startActivity(intent);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public View getListHeadview(Object obj, int type) {
		// One header view is inflated once and shared by both getListHeadview overloads, which
		// overwrite its title and image size on each call.
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		TextView tv_1 = (TextView) headview.findViewById(R.id.head_title_des);
		ImageView iv = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		tv.setText("========");
		return headview;
	}

	@Override
	public View getListHeadview(Listitem item) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		TextView des = (TextView) headview.findViewById(R.id.head_title_des);
		des.setText(item.des);

		iv.setLayoutParams(mHead_Layout);
		// The header image URL is Urls.main followed by item.icon, while list rows load item.icon
		// as given.
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, iv);
		tv.setText(item.title.trim());
		return headview;
	}

	@Override
	public Data parseJson(String json) throws Exception {

		Data data = new Data();

		JSONObject jsonobj = new JSONObject(json);
		// A missing responseCode counts as success; a nonzero one posts message 1004 to mHandler
		// and returns the Data with no items added.
		if (jsonobj.has("responseCode")) {
			int code = jsonobj.getInt("responseCode");
			if (code != 0) {
				mHandler.sendEmptyMessage(1004);
				return data;
			}
		}
		// The list array is required: getJSONArray throws when it is absent, and the exception
		// leaves this method through its throws clause.
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			o.nid = obj.getString("id");
			// sa joins the list type and part name with an underscore, e.g. type "hd" and part
			// "food" give "hd_food".
			o.sa = mOldtype + "_" + part_name;

			// If any read below throws, copying stops at that field, yet the item is still added
			// with its id and sa set.
			try {
				// 详情
				if (obj.has("bife")) {
					o.des = obj.getString("bife");
				}
				// 标题
				if (obj.has("title")) {
					o.title = obj.getString("title");
				}
				//时间
				if (obj.has("addtime")) {
					o.u_date = obj.getString("addtime");
				}
				//图标
				if(obj.has("logo")){
					o.icon=obj.getString("logo");
				}
				// vip_id状态（1优惠券，2免单）
				if (obj.has("rootQode")) {
					o.vip_id = obj.getString("rootQode");
				}
				// 电话
				if (obj.has("iphone")) {
					o.phone = obj.getString("iphone");
				}
				//地址
				if (obj.has("address")) {
					o.address = obj.getString("address");
				}
//经度
				if (obj.has("log")) {
					o.longitude = obj.getString("log");
				}
//纬度
				if (obj.has("dim")) {
					o.latitude = obj.getString("dim");
				}
				// lotteryAddtime 开奖时间
				if (obj.has("lotteryAddtime")) {
					o.other = obj.getString("lotteryAddtime");
				}
//当前价格
				if (obj.has("price")) {
					o.other1 = obj.getString("price");
				}
				//剩余份数
				if (obj.has("num")) {
					o.other2 = obj.getString("num");
				}
				if (obj.has("villageId")) {
					o.other3 = obj.getString("villageId");
				}

			} catch (Exception e) {

			}
			o.getMark();
			data.list.add(o);
		}
		return data;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst,
			String parttype) throws Exception {
		Data data;
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, count);
		} else {
			// The request URL is the citylife_huodong_url resource followed by "1", the stored
			// city number, and the stored longitude and latitude; page and count travel as
			// separate arguments.
			String json = DNDataSource.CityLift_list_FromNET(
					ShareApplication.share.getResources().getString(R.string.citylife_huodong_url)
							+ "1" + "&cityId=" + PerfHelper.getStringData("p_city_no") + "&log="
							+ PerfHelper.getStringData("p_location_long") + "&dim="
							+ PerfHelper.getStringData("p_location_la"), oldtype, page, count,
					parttype, isfirst);

			data = parseJson(json);

			// Only a page with items is cached. A first page first deletes that type's listinfo
			// rows so older pages are dropped, then the raw JSON is stored under the type plus
			// page number, e.g. "hd2" for page 2.
			if (data != null && data.list != null && data.list.size() > 0) {
				if (isfirst)
					DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[] { oldtype });
				DBHelper.getDBHelper().insert(oldtype + page, json, oldtype);
			}
		}
		return data;
	}

	@Override
	public void onResume() {
		super.onResume();
		// nowcity is updated before the refresh starts, so later resumes in the same city do not
		// reload again; reFlush runs on a new thread, off the main thread.
		if (!nowcity.equals(PerfHelper.getStringData("p_city"))) {
			nowcity = PerfHelper.getStringData("p_city");
			new Thread(new Runnable() {

				@Override
				public void run() {
					reFlush();

				}
			}).start();

		}

	}

	/**
	 * Required by GouWuZhanListActivity.resume_up; this fragment does nothing when it is called.
	 */
	@Override
	public void up() {
		
	}
}
