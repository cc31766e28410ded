/*
 * Shows a paged list of shop items for one list type and supplies its data, rows, header and click
 * handling to LoadMoreListFragment. A type beginning with "FAV_TAG" reads saved items through
 * DNDataSource.list_Fav, and a long press on one deletes it. Any other type builds a query URL
 * from stored preferences, downloads JSON, turns each entry into a Listitem and caches the raw
 * JSON in listinfo. findView registers the fragment with a hosting GouWuZhanListActivity so that
 * activity can call up() to clear and reload the list. onResume reloads when the stored city has
 * changed.
 */
package com.dramerel.gouwuzhan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类列表
 * 
 */
@SuppressLint("NewApi")
public class GouWuZhanListFragment extends LoadMoreListFragment<Listitem>
		implements GouWuZhanListActivity.resume_up {

	private GouWuZhanListActivity.resume_up re_up;

	public static BaseFragment<Listitem> newInstance(String type,
			String partType) {
		// GouWuListActivity passes the same "FAV_TAG0"+addresstype value as both type and part
		// type.
		GouWuZhanListFragment tf = new GouWuZhanListFragment();
		tf.initType(type, partType, "xx");
		return tf;
	}

	@Override
	public void findView() {
		super.findView();
		// Only a GouWuZhanListActivity host receives this reference; under any other host nothing
		// is registered for up().
		if (getActivity() instanceof GouWuZhanListActivity)
			((GouWuZhanListActivity) getActivity()).setUp(this);
		csl_r = getResources().getColorStateList(R.color.list_item_title_r);
		csl_n = getResources().getColorStateList(R.color.list_item_title_n);
		// Sizes scale with the stored screen width against a 640-wide design: on a 1080-wide
		// screen the header is 1080*330/640 = 556 px tall (integer division) and the square icon
		// is 270 px.
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 330 / 640;
		mHead_Layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				h);
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 160 / 640;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 160 / 640;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		mLa = new RelativeLayout.LayoutParams(w, h);
		frla = new LinearLayout.LayoutParams(w, h);
		// This pair uses a 480-wide design instead: a 1080-wide screen gives 270 by 207 px.
		w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 120 / 480;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 92 / 480;
		relal = new RelativeLayout.LayoutParams(w, h);
		relal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relal.rightMargin = 10;
		// part_name feeds the sa field built in parseJson; if the lookup throws, it stays null and
		// sa ends in "_null".
		try {
			part_name = DBHelper.getDBHelper().select("part_list", "part_name",
					"part_sa=?", new String[] { mOldtype });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	RelativeLayout.LayoutParams mLa;
	LinearLayout.LayoutParams frla;
	RelativeLayout.LayoutParams relal;
	ColorStateList csl_n, csl_r;
	private String part_name;

	@SuppressLint("HandlerLeak")
	Handler bar_ani_hanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			default:
				break;
			}
		}
	};
	int[] p_count = { R.id.listitem_tag, R.id.listitem_tag_1, R.id.listitem_tag_2 };
	TextView[] tags = new TextView[5];
	/**
	 * Read when the fragment is constructed, so onResume can tell whether the city changed since
	 * then.
	 */
	String nowcity = PerfHelper.getStringData("p_city");

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_nearbay, null);
		}
		ImageView icon = (ImageView) view.findViewById(com.example.palmtrends_utils.R.id.listitem_icon);
		TextView title = (TextView) view.findViewById(com.example.palmtrends_utils.R.id.listitem_title);
		TextView dangqianjiage = (TextView) view.findViewById(R.id.listitem_dangqianjiage);
		TextView yonghuijiage = (TextView) view.findViewById(R.id.listitem_yonghuijiage);
		TextView juli = (TextView) view.findViewById(R.id.listitem_juli);
		yonghuijiage.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
		icon.setLayoutParams(frla);
		if (item.icon == null || item.icon.length() <= 10) {
			icon.setImageResource(R.drawable.default_picture);
		} else {
			if (item.icon.startsWith("http://")) {
				ShareApplication.mImageWorker.loadImage(item.icon, icon);
			} else {
				icon.setImageResource(R.drawable.default_picture);
			}
		}
		title.setText(item.title);
		juli.setText("已售:"+item.other3);
		// other2 holds "price" and other1 holds "otherPrice" as filled in by parseJson; convert
		// turns a missing value into empty text, so the market price line then shows only its
		// label.
		dangqianjiage.setText(convert(item.other2));
		yonghuijiage.setText("市场价:"+convert(item.other1));
		return view;
	}
	/**
	 * The value must be a decimal string: "12.345" gives "12.35" and "5" gives "5.00". A missing
	 * price (null, empty or the text "null") gives empty text; other non-numeric text throws.
	 */
	public String convert(String value){
		if (value == null || value.equals("null") || value.equals(""))
			return "";
		BigDecimal l1 = new BigDecimal(value);  
        // The BigDecimal is built from the text, so "1.005" is exact and rounds to "1.01".
        return l1.setScale(2,BigDecimal.ROUND_HALF_UP ).toString();
	}  
	public void getDistance(Listitem item) {

	}

	@Override
	public void addListener() {
		super.addListener();
		// Only favourites lists get long-press deletion.
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							final Listitem li = (Listitem) parent
									.getItemAtPosition(position);
							new AlertDialog.Builder(getActivity())
									.setMessage("您确认要删除本条记录吗？")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Adapter positions include list header views, so
													// the header count is subtracted: with one header, a
													// long press at position 3 removes datas[2]. The
													// in-memory row is removed first, and the stored
													// favourite is then deleted by its n_mark.
													mlistAdapter.datas
															.remove(position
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
							return true;
						}
					});
		}
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		// Returning false reports the click as unhandled when there is no data or no item.
		if (mlistAdapter == null || mlistAdapter.datas.size() <= 0
				|| item == null) {
			return false;
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, GouWuZhanArticleActivity.class);
			intent.putExtra("item", item);
			intent.putExtra("title", item.title);
			// The part type "city" is passed on as addresstype "1", and any other part type as
			// "0".
			if(mParttype.equals("city")){
				intent.putExtra("addresstype", "1");
			}else{
				intent.putExtra("addresstype", "0");
			}
			startActivity(intent);
			return true;
		}
	}

	View headview;

	@Override
	public View getListHeadview(Object obj, int type) {
		// Both header builders share one cached headview, so whichever runs last decides its
		// content.
		if (headview == null)
			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		TextView tv = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		TextView view = (TextView) headview.findViewById(R.id.head_title_des);
		ImageView iv = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		tv.setText("========");
		return headview;

	}

	@Override
	public View getListHeadview(Listitem item) {
		if (headview == null)
			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		TextView tv = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		TextView des = (TextView) headview.findViewById(R.id.head_title_des);
		des.setText(item.des);
		iv.setLayoutParams(mHead_Layout);
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, iv);
		tv.setText(item.title.trim());
		return headview;
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A missing responseCode is treated as success; any nonzero code sends message 1004
		// through mHandler and returns an empty Data.
		if(jsonobj.has("responseCode")){
			int code = jsonobj.getInt("responseCode");
			if(code != 0){
				mHandler.sendEmptyMessage(1004);
				return data;
			}
		}
		// getJSONArray throws if "list" is absent, which fails the whole parse.
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// "id" is read outside the try, so an entry without it aborts the whole parse, while
			// the other fields are optional.
			o.nid = (obj.getString("id"));
			// Combines the list type with part_name, e.g. "abc_food" for type "abc" and part name
			// "food".
			o.sa = mOldtype + "_" + part_name;
			// An exception stops filling the rest of this entry's fields, but the entry is still
			// added below.
			try {
				if (obj.has("titile"))
					o.title = obj.getString("titile");
				// "brief" fills both des, which the header shows, and shangjia.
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
				// A missing address, or the JSON text "null", is replaced with a fixed placeholder
				// string.
				if (o.address == null || o.address.equals("null")
						|| o.address.equals(""))
					o.address = "暂无地址数据";
				if (obj.has("log"))
					o.longitude = obj.getString("log");
				if (obj.has("dim"))
					o.latitude = obj.getString("dim");
				if (obj.has("level"))
					o.level = obj.getString("level");
				if (obj.has("sort"))
					o.vip_id = obj.getString("sort");
				if (obj.has("logo"))
					o.icon = obj.getString("logo");
				if (obj.has("preferential"))
					o.preferential = obj.getString("preferential");
				if (obj.has("phone"))
					o.phone = obj.getString("phone");
				if (obj.has("otherPrice"))
					o.other1=obj.getString("otherPrice");
				if (obj.has("price"))
					o.other2=obj.getString("price");
				if (obj.has("sales"))
					o.other3=obj.getString("sales");
			} catch (Exception e) {

			}
			o.getMark();
			data.list.add(o);
		}
		return data;
	}

	@Override
	public Data getDataFromDB(String type, int page, int count, String parttype)
			throws Exception {
		return null;
	}

	@Override
	public Data getDataFromNet(String url, String type, int page, int pagecount,
			boolean isReflash, String parttype) throws Exception {
		Data data = null;
		if (type.startsWith("FAV_TAG")) {
			// Stripping the prefix leaves the suffix: "FAV_TAG01" asks list_Fav for "01".
			data = DNDataSource.list_Fav(type.replace("FAV_TAG", ""), page,
					pagecount);
		} else {
			String url1 = "";
			// isCity is 1 for the "city" part type and 0 otherwise. Two stored category ids narrow
			// the query: a first-level id of "-1" sends no column, a second-level id of "-1" sends
			// column alone, and otherwise both column and columnTwo are sent. Village and city ids
			// are sent in every case.
			if(parttype.equals("city")){
				//市级页面
				if(PerfHelper.getStringData("xiaoqugaowuyiji").equals("-1")){
					url1 = ShareApplication.share.getResources().getString(R.string.citylife_nearby_list_url) + "shop=1&isNew=1"+"&isCity=1"+ "&villageId="+ PerfHelper.getStringData("xiaoquuservillageid")+ "&cityId="+PerfHelper.getStringData("p_city_no");
				}else if(PerfHelper.getStringData("xiaoqugaowuerjisa").equals("-1")){
					url1 = ShareApplication.share.getResources().getString(R.string.citylife_nearby_list_url) + "shop=1&isNew=1"+"&isCity=1" +"&column=" +PerfHelper.getStringData("xiaoqugaowuyiji") + "&cityId="+PerfHelper.getStringData("p_city_no")+"&villageId="+PerfHelper.getStringData("xiaoquuservillageid");
				}else{
					url1 = ShareApplication.share.getResources().getString(R.string.citylife_nearby_list_url) + "shop=1&isNew=1"+"&isCity=1" +"&column=" +PerfHelper.getStringData("xiaoqugaowuyiji")+"&columnTwo="+PerfHelper.getStringData("xiaoqugaowuerjisa") + "&cityId="+PerfHelper.getStringData("p_city_no")+"&villageId="+PerfHelper.getStringData("xiaoquuservillageid");
				}
			}else{
				//小区页面
				if(PerfHelper.getStringData("xiaoqugaowuyiji").equals("-1")){
					url1 = ShareApplication.share.getResources().getString(R.string.citylife_nearby_list_url) + "shop=1&isNew=1&isCity=0"+ "&villageId="+ PerfHelper.getStringData("xiaoquuservillageid")+"&cityId="+PerfHelper.getStringData("p_city_no");
				}else if(PerfHelper.getStringData("xiaoqugaowuerjisa").equals("-1")){
					url1 = ShareApplication.share.getResources().getString(R.string.citylife_nearby_list_url) + "shop=1&isNew=1&isCity=0" +"&column=" +PerfHelper.getStringData("xiaoqugaowuyiji")+ "&cityId="+PerfHelper.getStringData("p_city_no")+"&villageId="+PerfHelper.getStringData("xiaoquuservillageid");
				}else{
					url1 = ShareApplication.share.getResources().getString(R.string.citylife_nearby_list_url) + "shop=1&isNew=1&isCity=0" +"&column=" +PerfHelper.getStringData("xiaoqugaowuyiji")+"&columnTwo="+PerfHelper.getStringData("xiaoqugaowuerjisa") +"&cityId="+PerfHelper.getStringData("p_city_no") +"&villageId="+PerfHelper.getStringData("xiaoquuservillageid");
				}
			}
			String json = DNDataSource.CityLift_list_FromNET(url1, type, page,
					pagecount, parttype, isReflash);
			data = parseJson(json);
			// Only a non-empty result touches the cache, so a nonzero responseCode leaves it
			// unchanged. On a refresh, every listinfo row of this type is deleted first; the raw
			// JSON is then stored under type+page, e.g. "abc2" for page 2.
			if (data != null && data.list != null && data.list.size() > 0) {
				if (isReflash) {
					DBHelper.getDBHelper().delete("listinfo", "listtype=?",
							new String[] { type });
				}
				DBHelper.getDBHelper().insert(type + page, json, type);
			}
			return data;
		}
		return data;
	}

	@Override
	public void onResume() {
		super.onResume();
		// reload the list when the selected city has changed
		if (!nowcity.equals(PerfHelper.getStringData("p_city"))) {
			// nowcity is updated before the reload starts on a new thread, so the next resume does
			// not trigger it again.
			nowcity = PerfHelper.getStringData("p_city");
			new Thread(new Runnable() {
				@Override
				public void run() {
					reFlush();
				}
			}).start();
		}
	}

	@Override
	public void reFlush() {
		super.reFlush();
	}

	@Override
	public void up() {
		// Called by the host activity that findView registered with. The loading indicator is
		// switched on through mHandler, then the current rows are cleared and reFlush runs on this
		// worker thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mMain_layout.findViewById(R.id.laoding_no_date).setVisibility(View.GONE);
						mMain_layout.findViewById(R.id.loading).setVisibility(View.VISIBLE);
					}});
				if (mData != null)
					mData.list.clear();
				reFlush();
			}
		}).start();
	}
}
