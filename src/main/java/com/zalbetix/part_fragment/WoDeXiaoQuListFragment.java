/*
 * Shows a paged list of posts for the user's community. getDataFromNet builds a request from
 * stored preferences (village id, longitude and latitude), parseJson turns the reply's "list"
 * array into Listitem rows, and getListItemview binds each row with text, an image grid and a
 * distance to the stored location. Types starting with FAV_TAG read saved favourites instead, and
 * they enable a long-press delete that removes the row from both the adapter and the listitemfa
 * table. findView must run before rows are parsed or drawn, because it sets the shared layout
 * params and the part_name that parseJson copies into each item. A change of the stored city seen
 * in onResume, or an up() call from the shopping list screen, reloads the list on a background
 * thread.
 */
package com.zalbetix.part_fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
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
import com.utils.GpsUtils;
import com.utils.PerfHelper;
import com.dramerel.fragmentactivity.WodexiaoquArticleActivity;
import com.dramerel.gouwuzhan.GouWuZhanListActivity;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class WoDeXiaoQuListFragment extends LoadMoreListFragment<Listitem>
		implements GouWuZhanListActivity.resume_up {

	Handler bar_ani_hanHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	@Override
	public View getListHeadview(Object obj, int type) {
		// The header view is inflated once and then reused, so both getListHeadview overloads fill
		// the same view.
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		TextView view = (TextView) headview.findViewById(R.id.head_title_des);
		ImageView iv = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		tv.setText("========");
		return headview;
	}

	/**
	 * Shared by both header overloads; it stays null until the first header is asked for.
	 */
	View headview;


	@Override
	public View getListHeadview(Listitem item) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		TextView des = (TextView) headview.findViewById(R.id.head_title_des);
		des.setText(item.des);
		iv.setLayoutParams(mHead_Layout);
		// item.icon is joined to Urls.main to form the address loaded into the header image.
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, iv);
		tv.setText(item.title.trim());
		return headview;
	}

	@Override
	public void findView() {
		super.findView();
		csl_r = getResources().getColorStateList(R.color.list_item_title_r);
		csl_n = getResources().getColorStateList(R.color.list_item_title_n);
		// All sizes scale from the stored phone width against a 640 or 480 pixel design; on a 640
		// wide screen the header is 330 tall and the icons are 160 by 160.
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 330 / 640;
		this.mHead_Layout = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, h);
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 160 / 640;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 160 / 640;

		this.mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		mLa = new RelativeLayout.LayoutParams(w, h);
		frla = new LinearLayout.LayoutParams(w, h);

		// On a 480 wide screen this gives 120 by 92, anchored to the right edge with a 10 pixel
		// margin.
		w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 120 / 480;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 92 / 480;

		this.relal = new RelativeLayout.LayoutParams(w, h);
		relal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relal.rightMargin = 10;

		// part_name is looked up in part_list by this list's type; if the query throws, it stays
		// null and parseJson writes the text null into each item's sa.
		try {
			part_name = (DBHelper.getDBHelper().select("part_list", "part_name",
					"part_sa=?", new String[] { this.mOldtype }));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	int[] p_count = { R.id.listitem_tag, R.id.listitem_tag_1, R.id.listitem_tag_2 };
	RelativeLayout.LayoutParams relal;
	LinearLayout.LayoutParams frla;
	RelativeLayout.LayoutParams mLa;
	TextView tags[] = new TextView[5];
	ColorStateList csl_r;
	ColorStateList csl_n;
	public View getListItemview(View convertView, final Listitem item,
			final int position) {

		// Rows are recycled and only a null convertView is inflated, so every view below is bound
		// again on each call, including the click listener that captures this row's item and
		// position.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_wodexiaoqu, null);
		}

		ImageView icon = (ImageView) convertView
				.findViewById(com.example.palmtrends_utils.R.id.listitem_icon);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dealClick(item, position);
			}
		});

		TextView title = (TextView) convertView
				.findViewById(com.example.palmtrends_utils.R.id.listitem_title);
		TextView juli = (TextView) convertView.findViewById(R.id.listitem_juli);
		TextView des = (TextView) convertView.findViewById(com.example.palmtrends_utils.R.id.listitem_des);
		TextView update = (TextView) convertView.findViewById(com.example.palmtrends_utils.R.id.listitem_date);

		TextView zan = (TextView) convertView.findViewById(R.id.listitem_zan);
		TextView pinlun = (TextView) convertView
				.findViewById(R.id.listitem_pinlun);

	
		icon.setLayoutParams(frla);

		des.setText(item.des);
		update.setText(item.u_date);
		zan.setText(item.other2);
		pinlun.setText(item.other1);

		title.setText(item.title);
		GridView grid = (GridView) convertView.findViewById(R.id.GridView1);
		// Each grid column is one sixth of the phone width, the same as the cell size set in
		// MyAdapter.
		grid.setColumnWidth(PerfHelper.getIntData(PerfHelper.P_PHONE_W) / 6);
		if (item.img_list_1.length() > 10) {
			String[] imgs = item.img_list_1.split(",");
			if(imgs[0].startsWith("http://")){
			grid.setVisibility(View.VISIBLE);
			grid.setAdapter(new MyAdapter(mContext, imgs));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
			}else{
				grid.setVisibility(View.GONE);
			}
		} else {
			grid.setVisibility(View.GONE);
		}
		
		
		// distance between the item and the current location
		if (PerfHelper.getBooleanData("p_location_yes")) {
			// Coordinates that are empty or the literal text null fall back to the placeholder
			// text; parseJson copies them as raw strings from log and dim.
			if (item.latitude.equals("")|| item.longitude.equals("") || item.latitude.equals("null")
					|| item.longitude.equals("null")) {
				juli.setText("未知");
			} else {
				Double m = GpsUtils.getDistance(
						Double.parseDouble(item.longitude),
						Double.parseDouble(item.latitude),
						Double.parseDouble(PerfHelper
								.getStringData("p_location_long")),
						Double.parseDouble(PerfHelper
								.getStringData("p_location_la")));
				// The plain string form keeps exponent notation out, so the text can be cut at the
				// decimal point and parsed as an int.
				String mm = m != null ? BigDecimal.valueOf(m).toPlainString() : null;

				if (mm != null) {
					int first_index = mm.indexOf(".");
					if (first_index > 0) {
						mm = mm.substring(0, first_index);
					}
				}
				// Worked example: 2500.9 is cut to 2500, which is over 1000, so it shows as
				// 2.50km. A value above 100000 shows the placeholder, and 1000 or less shows whole
				// units with an m suffix, such as 850m.
				int distance = Integer.valueOf(mm);
				if (distance > 1000) {
					DecimalFormat dt = (DecimalFormat) DecimalFormat
							.getInstance();
					dt.applyPattern("0.00");

					Double size = Double.valueOf(mm) / 1000;
					if (size > 100) {
						juli.setText("未知");
					} else {
						juli.setText(dt.format(size) + "km");
					}
					juli.setTextSize(12f);

				} else {
					juli.setText(mm + "m");
				}
			}
		}else{
			juli.setText("未知");
		}

		if (item.icon != null && item.icon.length() > 10) {

			if(item.icon.startsWith("http://")){
				ShareApplication.mImageWorker.loadImage(item.icon, icon);
			}else{
				icon.setImageResource(R.drawable.default_picture);
			}
		}else{
			icon.setImageResource(R.drawable.default_picture);
		}
		return convertView;
	}

	private String part_name;
	/**
	 * City at construction time; onResume compares it with the stored p_city to decide whether to
	 * reload.
	 */
	String nowcity = PerfHelper.getStringData("p_city");

	/**
	 * Creates the fragment and sets its type and part type through initType; the type later drives
	 * the request URL and the FAV_TAG checks.
	 */
	public static BaseFragment<Listitem> newInstance(String type,
			String parttype) {

		WoDeXiaoQuListFragment tf = new WoDeXiaoQuListFragment();
		tf.initType(type, parttype, "ss");
		return tf;
	}

	@Override
	public void addListener() {
		super.addListener();


		// Only favourite lists get long-press deletion.
		if(mOldtype.startsWith("FAV_TAG")){
		this.mListview
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								final View view, final int position, long id) {
							final Listitem li = (Listitem) parent
									.getItemAtPosition(position);

							new AlertDialog.Builder(getActivity())
									.setMessage(
											"您确认要删除本条记录吗？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dlg,
														int sumthin) {
													// The list position counts header views, so the
													// header count is subtracted to index the adapter's
													// data; the database row is then removed by the
													// item's n_mark so the deletion persists.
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
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dlg,
														int sumthin) {

												}
											}).show();

							// Returning true consumes the long press.
							return true;
						}
					});
		}
	
	}

	
	/**
	 * Feeds each row's image grid from the comma-split URLs; getItem returns the position itself,
	 * not the URL.
	 */
	class MyAdapter extends BaseAdapter {
		/**
		 * 自定义适配器
		 */
		private Context context;
		private String imgs[] = new String[0];

		MyAdapter(Context context, String imgs[]) {
			this.context = context;
			this.imgs = imgs;
		}

		public int getCount() {
			return imgs.length;
		}

		public Object getItem(int item) {
			return item;
		}

		public long getItemId(int id) {
			return id;
		}

		// 创建View方法
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(context);
				// New cells are square, one sixth of the phone width, cropped to fill.
				imageView.setLayoutParams(new GridView.LayoutParams(
						PerfHelper.getIntData(PerfHelper.P_PHONE_W) / 6,
						PerfHelper.getIntData(PerfHelper.P_PHONE_W) / 6));
				imageView.setAdjustViewBounds(false);

				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(1, 1, 1, 1);
			} else {
				imageView = (ImageView) convertView;

			}
			// Entries of 10 characters or fewer are not loaded.
			if (imgs[position] != null && imgs[position].length() > 10) {
				ShareApplication.mImageWorker
						.loadImage(imgs[position], imageView);
			}

			return imageView;
		}
	}


	
	@Override
	public boolean dealClick(Listitem item, int position) {
		
		// Opens the article screen with the whole item passed as the "item" extra.
		Intent intent = new Intent();
	
		intent.setClass(mContext, WodexiaoquArticleActivity.class);
		intent.putExtra("item", item);
		startActivity(intent);
		return true;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst,String parttype) throws Exception {
		Data data = null;

		String json = null;

		// Favourite types read saved items through list_Fav with the FAV_TAG prefix removed, and
		// they are neither parsed nor cached here.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, count);
		} else {
			
			// The type parameter is oldtype with this class name removed, so
			// WoDeXiaoQuListFragment3 sends type=3; the village id and the stored longitude and
			// latitude are sent as villageId, log and dim.
			json = DNDataSource.CityLift_list_FromNET(ShareApplication.share.getResources()
					.getString(R.string.citylife_wdxq_url)
					+ "type="
					+ oldtype.replace("WoDeXiaoQuListFragment", "")
					+ "&villageId="
					+ PerfHelper.getStringData("xiaoquuservillageid") + "&log="
					+ PerfHelper.getStringData("p_location_long")
					+ "&dim="
					+ PerfHelper.getStringData("p_location_la"), oldtype,
					page, count, parttype,isfirst);

			data = parseJson(json);
		

		// Only a non-empty result touches the cache: the first page clears the listinfo rows for
		// this type, then each page's raw JSON is stored under oldtype plus page, for example
		// WoDeXiaoQuListFragment30 for page 0.
		if (data != null && data.list != null && data.list.size() > 0) {
			if (isfirst) {

				DBHelper.getDBHelper().delete("listinfo", "listtype=?",
						new String[] { oldtype });
			
			}
			DBHelper.getDBHelper().insert(oldtype + page, json, oldtype);

		
		}
		}
		return data;
	}

	@Override
	public Data getDataFromDB(String oldtype,int page,int count,String parttype) throws Exception {
		// This list has no offline source and returns null here.
		return null;
	}

	@Override
	public Data parseJson(String json) throws Exception {

		Data data = new Data();

		JSONObject jsonobj = new JSONObject(json);
		// A non-zero responseCode posts message 1004 to mHandler and returns an empty Data instead
		// of throwing; a missing responseCode counts as success.
		if (jsonobj.has("responseCode")) {
			int code = jsonobj.getInt("responseCode");
			if (code != 0) {
				mHandler.sendEmptyMessage(1004);
				return data;
			}
		}
		// A missing list array, or a missing id on any entry, throws out of this method.
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			o.nid = obj.getString("id");
			o.sa = mOldtype + "_" + part_name;
			// Optional fields are copied when present; if one read fails, the fields after it keep
			// their defaults, but the entry is still added.
			try {
				if (obj.has("userName")) {
					o.title = obj.getString("userName");
				}
				if (obj.has("bife")) {
					o.des = obj.getString("bife");
				}
				if (obj.has("addtime")) {
					o.u_date = obj.getString("addtime");
				}
				if (obj.has("name")) {
					o.fuwu = obj.getString("name");
				}
				if (obj.has("brief")) {
					o.shangjia = obj.getString("brief");
				}
				if (obj.has("images")) {
					o.img_list_1 = obj.getString("images");
				}
				if (obj.has("productImgs")) {
					o.img_list_2 = obj.getString("productImgs");
				}
				if (obj.has("address")) {
					o.address = obj.getString("address");
				}

				if (obj.has("log")) {
					o.longitude = obj.getString("log");
				}
				if (obj.has("dim")) {
					o.latitude = obj.getString("dim");
				}

				if (obj.has("level")) {
					o.level = obj.getString("level");
				}
				if (obj.has("sort")) {
					o.vip_id = obj.getString("sort");

				}
				if (obj.has("userImage")) {
					o.icon = obj.getString("userImage");

				}
				if (obj.has("preferential")) {
					o.preferential = obj.getString("preferential");

				}
				if (obj.has("phone")) {
					o.phone = obj.getString("phone");

				}
				if (obj.has("number")) {
					// number and praise become other1 and other2, which getListItemview shows in
					// the listitem_pinlun and listitem_zan views.
					o.other1 = obj.getString("number");

				}
				if (obj.has("praise")) {
					o.other2 = obj.getString("praise");

				}

			} catch (Exception ex) {

			}
			o.getMark();
			data.list.add(o);
		}

		return data;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when the stored city has changed since the last check; the field is updated
		// first, so one change triggers one reload.
		if (!nowcity
				.equals(PerfHelper.getStringData("p_city"))) {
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
	 * Callback from GouWuZhanListActivity.resume_up; it reloads off the main thread.
	 */
	@Override
	public void up() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				reFlush();


			}
		}).start();

		
	}

	
	private GouWuZhanListActivity.resume_up re_up;
}
