/*
 * Shows a paged list of users fetched for the stored village id and location. Each row has an
 * avatar, a sex mark and a village name, and tapping a row opens UserLiaoTianActivity with that
 * item. getDataFromNet builds the query from preferences, parseJson maps the JSON fields onto
 * Listitem, and non-empty pages are cached as raw JSON. Types starting with "FAV_TAG" read saved
 * favourites and allow long-press deletion. onResume reloads the list when the stored city has
 * changed.
 */
package com.dramerel.usermsg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.Urls;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserLinJuListFragment extends LoadMoreListFragment<Listitem> {

	View headview;
	LinearLayout.LayoutParams frla;
	RelativeLayout.LayoutParams mLa, relal;
	ColorStateList csl_r, csl_n;

	/**
	 * Passes type and partType to initType with an empty third argument. The other methods read
	 * that type back as mOldtype or oldtype.
	 */
	public static BaseFragment<Listitem> newInstance(String type,
			String partType) {
		UserLinJuListFragment tf = new UserLinJuListFragment();
		tf.initType(type, partType, "");
		return tf;
	}

	/**
	 * 控件查找
	 */
	@Override
	public void findView() {
		super.findView();

		csl_r = getResources()
				.getColorStateList(R.color.list_item_title_r);
		csl_n = getResources()
				.getColorStateList(R.color.list_item_title_n);
		// Sizes are scaled from the stored phone width using integer division. For a width of
		// 1080: head height is 1080*330/640 = 556, the icon is 270x270, and relal is 270 by
		// 1080*92/480 = 207.
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 330 / 640;
		mHead_Layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				h);
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 160 / 640;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 160 / 640;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		mLa = new RelativeLayout.LayoutParams(w, h);

		frla = new LinearLayout.LayoutParams(w, h);
		w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 120 / 480;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 92 / 480;
		relal = new RelativeLayout.LayoutParams(w, h);
		relal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relal.rightMargin = 10;
		// If the lookup fails, part_name stays null and items get an sa ending in "_null".
		try {
			part_name = DBHelper.getDBHelper().select("part_list", "part_name",
					"part_sa=?", new String[] { mOldtype });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String part_name;

	/**
	 * 列表数据
	 */
	@Override
	public View getListItemview(View view, Listitem item, int position) {
		// Recycled rows are reused, so every field set below overwrites the old row's values.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_userlinju, null);
		}
		ImageView icon = (ImageView) view
				.findViewById(com.example.palmtrends_utils.R.id.listitem_icon);
		ImageView mark = (ImageView) view
				.findViewById(R.id.listitem_xinbie_img);
		TextView title = (TextView) view
				.findViewById(com.example.palmtrends_utils.R.id.listitem_title);
		TextView des = (TextView) view
				.findViewById(com.example.palmtrends_utils.R.id.listitem_des);

		title.setText(item.title);
		// level holds the JSON "sex" value. "0" selects the man mark and any other value the woman
		// mark. level must be non-null, which holds only when "sex" was present.
		if (item.level.equals("0")) {
			mark.setBackgroundResource(R.drawable.geren_man_mark);
		} else {
			mark.setBackgroundResource(R.drawable.geren_woman_mark);
		}
		des.setText("小区:" + item.other2);
		// An icon that is null or at most 10 characters long shows the default picture. A longer
		// value that does not start with "http" leaves the ImageView as it was.
		if (item.icon == null || item.icon.length() <= 10) {

			icon.setImageResource(R.drawable.default_picture);
		} else {
			if (item.icon.startsWith("http")) {
				ShareApplication.mImageWorker.loadImage(item.icon, icon);
			}
		}
		return view;
	}

	public void getDistance(Listitem item) {
	}

	/**
	 * 添加监听接口
	 */
	@Override
	public void addListener() {
		super.addListener();
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View itemView, final int itemPosition, long itemId) {
							final Listitem li = (Listitem) parent
									.getItemAtPosition(itemPosition);
							new AlertDialog.Builder(
									getActivity()).setMessage("您确认要删除本条记录吗？")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Subtracting the header count turns the list
													// position into an adapter index. For example,
													// position 2 with one header removes datas[1]. The
													// same entry is then deleted from listitemfa by
													// n_mark.
													mlistAdapter.datas
															.remove(itemPosition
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
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).show();
							// Returning false leaves the long press unconsumed.
							return false;
						}
					});
		}
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		boolean isgolist = false;
		// Navigation happens only when the adapter has data and item is non-null. The whole
		// Listitem is passed as the "item" extra, together with its title.
		if (mlistAdapter != null && mlistAdapter.datas.size() > 0 && item != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, UserLiaoTianActivity.class);
			intent.putExtra("item", item);
			intent.putExtra("title", item.title);
			startActivity(intent);
			isgolist = true;

		}

		return isgolist;
	}

	@Override
	public View getListHeadview(Object obj, int type) {
		// A single header view is inflated once and shared by both overloads. This overload sets a
		// placeholder title and the image size only.
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_title);
		TextView view = (TextView) headview.findViewById(R.id.head_title_des);
		ImageView iv = (ImageView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_icon);

		iv.setLayoutParams(mHead_Layout);

		tv.setText("========");
		return headview;
	}

	@Override
	public View getListHeadview(Listitem item) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		TextView des = (TextView) headview.findViewById(R.id.head_title_des);
		des.setText(item.des);
		iv.setLayoutParams(mHead_Layout);
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, iv);
		// item.title must be non-null because it is trimmed. The icon URL is Urls.main followed by
		// item.icon.
		tv.setText(item.title.trim());
		return headview;
	}

	/**
	 * A responseCode other than 0 posts 1004 to the inherited mHandler and returns an empty Data.
	 * A missing responseCode is treated like success. "list" and each entry's "id" are required.
	 * The other fields are copied only when present: nickName to title, brief to both des and
	 * shangjia, sex to level, imgUrl to icon, villageName to other2, log and dim to longitude and
	 * latitude. If one getString throws, the rest of that entry's fields stay unset, but the item
	 * is still added.
	 */
	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();

		JSONObject jsonobj = new org.json.JSONObject(json);
		if (jsonobj.has("responseCode"))
		{
			int code = jsonobj.getInt("responseCode");

			if (code != 0) {
				mHandler.sendEmptyMessage(1004);
				return data;
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");// 列表数组的名字
		int count = jsonay.length();

		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);

			o.nid = obj.getString("id");// "id"列表的数据ID
			o.sa = mOldtype + "_" + part_name;
			try {
				if (obj.has("nickName"))
					o.title = obj.getString("nickName");
				if (obj.has("brief"))
					o.des = obj.getString("brief");
				if (obj.has("addtime"))
					o.u_date = obj.getString("addtime");
				if (obj.has("name"))
					o.fuwu = obj.getString("name");
				if (obj.has("brief"))
					o.shangjia = obj.getString("brief");
				if (obj.has("sellerImgs"))
					o.img_list_1 = obj.getString("sellerImgs");
				if (obj.has("productImgs"))
					o.img_list_2 = obj.getString("productImgs");
				if (obj.has("address"))
					o.address = obj.getString("address");
				if (obj.has("log"))
					o.longitude = obj.getString("log");
				if (obj.has("dim"))
					o.latitude = obj.getString("dim");
				if (obj.has("sex"))
					o.level = obj.getString("sex");
				if (obj.has("imgUrl"))
					o.icon = obj.getString("imgUrl");
				if (obj.has("preferential"))
					o.preferential = obj.getString("preferential");
				if (obj.has("phone"))
					o.phone = obj.getString("phone");
				if (obj.has("otherPrice"))
					o.other1 = obj.getString("otherPrice");
				if (obj.has("villageName"))
					o.other2 = obj.getString("villageName");
			} catch (Exception e) {

			}
			o.getMark();
			data.list.add(o);
		}
		return data;
	}

	/**
	 * The query appends villageId, log and dim from the preferences xiaoquuservillageid,
	 * p_location_long and p_location_la directly after the base URL string.
	 */
	@Override
	public Data getDataFromNet(String url, String oldtype, int page,
			int pagesize, boolean isdownjson, String parttype) throws Exception {
		Data data;

		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(
					oldtype.replace("FAV_TAG", ""), page, pagesize);
		} else {
			String json = DNDataSource
					.CityLift_list_FromNET(
							ShareApplication.share
									.getResources()
									.getString(R.string.citylife_user_linju_list_url)
									+ "villageId="
									+ PerfHelper
											.getStringData("xiaoquuservillageid")
									+ "&log="
									+ PerfHelper
											.getStringData("p_location_long")
									+ "&dim="
									+ PerfHelper
											.getStringData("p_location_la"),
							oldtype, page, pagesize, parttype, isdownjson);
			data = parseJson(json);

			// The cache is written only when items were parsed. A pull-down load clears the type's
			// listinfo rows first, and each page is stored under oldtype followed by the page
			// number.
			if (data != null && data.list != null && data.list.size() > 0) {
				if (isdownjson) {
					DBHelper.getDBHelper().delete("listinfo", "listtype=?",
							new String[] { oldtype });
				}
				DBHelper.getDBHelper().insert("" + oldtype + page, json,
						oldtype);
			}
		}

		return data;
	}

	Handler bar_ani_hanHandler = new Handler() {
		public void handleMessage(Message mess) {
			switch (mess.what) {
			case 1:

				break;
			}
		}
	};

	String nowcity = PerfHelper.getStringData("p_city");

	@Override
	public void onResume() {
		super.onResume();

		// When the stored city changed since the last check, the new value is remembered and
		// reFlush runs on a new thread.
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

}
