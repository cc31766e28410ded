/*
 * Shows a paged list of community posts, each row with an avatar, an optional title, body text,
 * relative time, an image grid, a like count, and like and comment buttons. getDataFromNet builds
 * the list request from stored preferences, and parseJson maps each JSON "list" entry to a
 * Listitem. Non-empty pages are then cached through DBHelper. A like runs CurrentAync, which
 * records the like locally and reloads the list. Comments go through one shared bottom bar whose
 * target post is held in pinglun_nid and sent by AddComment. Types starting with "FAV_TAG" read
 * saved favorites instead and allow long-press deletion.
 */
package com.dramerel.bbs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zalbetix.part_activiy.UserLogin;
import com.zalbetix.ui.PicInfoActivity;
import com.zalbetix.view.MyGridView;
import com.tellevan.app.ShareApplication;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.Urls;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List fragment whose rows are built by getListItemview. The image loader, bottom comment bar
 * views and like animation it uses are created in findView.
 */
public class BBSListFragment extends LoadMoreListFragment<Listitem> {
	private ListAdapter adapter;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	ColorStateList csl_r;
	ColorStateList csl_n;
	LinearLayout.LayoutParams frla;
	RelativeLayout.LayoutParams mLa;
	RelativeLayout.LayoutParams relal;
	private String part_name;
	private RelativeLayout bottom_rl;
	private ImageView close_btn;
	private ImageView fabiao_btn;
	private EditText pinglun_content;
	private String pinglun_nid;

	@SuppressWarnings("deprecation")
	private Display display;
	private WindowManager windowManager;

	public static BaseFragment<Listitem> newInstance(String id, String parttype) {
		BaseFragment<Listitem> mFragment = new BBSListFragment();
		((BBSListFragment) mFragment).initType(id, parttype, "x");
		return mFragment;
	}

	Handler bar_ani_hanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	boolean zan_flag = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, vgroup, savedInstanceState);
	}

	/**
	 * Sets up the image loader, title colors and the layout params sized from the stored phone
	 * width. It also looks up the part name and wires the shared comment bar.
	 */
	@Override
	public void findView() {
		super.findView();
		mQueue = Volley.newRequestQueue(mContext);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache(mContext));
		csl_r = getResources().getColorStateList(
				R.color.list_item_title_r);
		csl_n = getResources().getColorStateList(
				R.color.list_item_title_n);
		{
			// The header is 330/640 of the phone width; for a width of 720 that is 720*330/640 =
			// 371 px after integer division.
			int h = (PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 330) / 640;
			mHead_Layout = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, h);
			// Icons are square at 160/640 of the width; for 720 that is 180 x 180 px.
			int w = (PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 160) / 640;
			h = (PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 160) / 640;
			mIcon_Layout = new LinearLayout.LayoutParams(w, h);
			mLa = new RelativeLayout.LayoutParams(w, h);
			frla = new LinearLayout.LayoutParams(w, h);
		}

		{
			// A 120:92 box on a 480 base; for 720 that is 180 x 138 px, pinned to the parent's
			// right edge with a 10 px margin.
			int w = (PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 120) / 480;
			int h = (PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 92) / 480;
			relal = new RelativeLayout.LayoutParams(w, h);
			relal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relal.rightMargin = 10;
		}
		// If the lookup throws, part_name stays null, and parseJson then builds sa as
		// "<type>_null" through string concatenation.
		try {
			part_name = DBHelper.getDBHelper().select("part_list", "part_name",
					"part_sa=?", new String[] { mOldtype });
		} catch (Exception e) {
			e.printStackTrace();
		}
		windowManager = getActivity()
				.getWindowManager();
		display = windowManager.getDefaultDisplay();

		// The comment bar stays hidden until a row's comment area is tapped by a logged-in user.
		bottom_rl = (RelativeLayout) mMain_layout
				.findViewById(R.id.pinglun_bottom_rl);
		bottom_rl.setVisibility(View.GONE);
		close_btn = (ImageView) mMain_layout
				.findViewById(R.id.pinglun_close_btn);
		// Closing the bar discards any typed text and closes the soft keyboard.
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottom_rl.setVisibility(View.GONE);
				pinglun_content.setText("");
				CommUtils.closeJianpang(getActivity());
			}
		});
		fabiao_btn = (ImageView) mMain_layout
				.findViewById(R.id.pinglun_fabiao_btn);
		pinglun_content = (EditText) mMain_layout
				.findViewById(R.id.pinglun_content);

		animation = AnimationUtils.loadAnimation(mContext,
				R.anim.zan_anim);
	}

	// ListView
	@SuppressWarnings("unused")
	@Override
	public View getListItemview(View view, final Listitem item,
			final int pos, final ListAdapter list) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_bbs_item, null);
		}
		String[] imgs = item.img_list_1.split(",");
		ImageView icon_iv = (ImageView) view
				.findViewById(com.example.palmtrends_utils.R.id.listitem_icon);
		TextView title_tv = (TextView) view
				.findViewById(com.example.palmtrends_utils.R.id.listitem_title);
		TextView time_tv = (TextView) view
				.findViewById(R.id.listitem_time);
		TextView tuijian_tv = (TextView) view
				.findViewById(R.id.listitem_summary);
		final TextView zan_count_tv = (TextView) view
				.findViewById(R.id.listitem_zan_count);
		TextView name_tv = (TextView) view
				.findViewById(R.id.listitem_name);

		// Only icon strings longer than 10 characters are requested; shorter or null ones show the
		// placeholder. The same placeholder is used while loading and on error.
		if (item.icon != null && item.icon.length() > 10) {
			// 获取图片监听器
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(icon_iv,
					R.drawable.pinglun_ic, R.drawable.pinglun_ic);
			// 根据监听器加载图片
			mImageLoader.get(item.icon, listener);
		} else {
			icon_iv.setImageResource(R.drawable.pinglun_ic);
		}

		MyGridView list_imgs = (MyGridView) view
				.findViewById(R.id.list_imgs);
		list_imgs.setOnTouchBlankPositionListener(list, pos);
		list_imgs.setColumnWidth(PerfHelper
				.getIntData(PerfHelper.P_PHONE_W) / 6);
		if (item.img_list_1.length() > 10) {
			final String[] imgs1 = item.img_list_1.split(",");
			if (imgs1[0].startsWith("http://")) {
				list_imgs.setVisibility(View.VISIBLE);
				MyAdapter myAdapter = new MyAdapter(mContext, imgs1);
				list_imgs.setAdapter(myAdapter);
				// Tapping a cell opens the picture viewer with the whole URL array and the tapped
				// index, so the viewer can start at that image.
				list_imgs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						System.out.println("点击ID" + position);
						Intent intent = new Intent();
						intent.setClass(mContext, PicInfoActivity.class);
						intent.putExtra("item", item);
						intent.putExtra("img_list", imgs1);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				});
			} else {
				list_imgs.setVisibility(View.GONE);
			}
		} else {
			list_imgs.setVisibility(View.GONE);
		}

		final ImageView zan_iv = (ImageView) view
				.findViewById(R.id.listitem_gentie_iv);
		RelativeLayout zan_rl = (RelativeLayout) view
				.findViewById(R.id.listitem_zan);
		final RelativeLayout gentie_rl = (RelativeLayout) view
				.findViewById(R.id.listitem_gentie);

		zan_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login state comes from a stored preference. A repeat like is detected locally by
				// DBUtils.selectDate on the post id and user id, the same pair CurrentAync stores
				// after a successful like.
				if (PerfHelper.getBooleanData("p_user_login")) {//登录的情况下
					zan_flag = DBUtils.selectDate(item.nid,
							PerfHelper.getStringData("xiaoquuserid"));//查询点赞
					if (zan_flag) {
						Utils.showToast("您已经点过赞了");
					} else {
						// The count is raised on screen right away, before the server answers. For
						// example, "5" becomes "6" while the request runs.
						zan_iv.startAnimation(animation);
						zan_count_tv.setText((Integer
								.valueOf(zan_count_tv.getText().toString().trim()) + 1)
								+ "");
						CurrentAync task = new CurrentAync(item.nid,
								zan_count_tv, item.other2);
						task.execute((Void) null);
					}
				} else {//未登录的情况下
					Utils.showToast("必须登录才能点赞");
					Intent intent = new Intent();
					intent.putExtra("id", item.nid);
					intent.putExtra("type", "1");
					intent.setClass(mContext, UserLogin.class);
					startActivity(intent);
				}
			}
		});

		// This listener is set again on every row bind, but each copy behaves the same. It sends
		// for pinglun_nid, the post chosen last through a comment tap, not for the row being
		// bound.
		fabiao_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pinglun_str = pinglun_content.getText().toString()
						.trim();
				// The text is trimmed first, so input made only of spaces counts as empty and
				// nothing is sent.
				if (pinglun_str != null && !"".equals(pinglun_str)) {
					AddComment task = new AddComment(pinglun_nid);
					task.execute((Void) null);
				} else {
					Utils.showToast("评论内容不能为空");
				}
			}
		});

		// 评论
		gentie_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean islogin = PerfHelper
						.getBooleanData("p_user_login");
				if (islogin) {//登录的情况
					// Remembers which post the shared bar now comments on. Clearing and then
					// requesting focus moves focus to the input before the keyboard opens.
					pinglun_nid = item.nid;
					bottom_rl.setVisibility(View.VISIBLE);
					pinglun_content.clearFocus();
					pinglun_content.requestFocus();
					CommUtils.openJianpang2(getActivity());
				} else {
					Utils.showToast("必须登录才能评论");
					Intent intent = new Intent();
					intent.putExtra("id", item.nid);
					intent.putExtra("type", "1");
					intent.setClass(mContext, UserLogin.class);
					startActivity(intent);
				}
			}
		});

		// org.json returns the text "null" for a JSON null, so that literal is treated like a
		// missing title.
		if (item.other == null || item.other.equals("")
				|| item.other.equals("null")) {
			title_tv.setVisibility(View.GONE);
		} else {
			title_tv.setText(item.other);
			title_tv.setVisibility(View.VISIBLE);
		}
		tuijian_tv.setText(item.des);
		name_tv.setText(item.title);
		// The raw addtime string is turned into a relative time by BBSService.
		time_tv.setText(BBSService.GetTimeDifference(item.u_date));
		zan_count_tv.setText(item.other2);
		return view;
	}

	/**
	 * Captured when the fragment is created; onResume compares it with the current city to decide
	 * whether to reload.
	 */
	String nowcity = PerfHelper.getStringData("p_city");

	@Override
	public void isClickGone(int pos) {
		// Opens the article view for the entry at pos in mData.list, then lets the base class run
		// its own handling.
		Intent intent = new Intent(mContext, BBSArticleActivity.class);
		intent.putExtra("item", (Listitem) mData.list.get(pos));
		startActivity(intent);
		super.isClickGone(pos);
	}

	public void getDistance(Listitem item) {
	}

	@Override
	public void addListener() {
		super.addListener();
		// Long-press deletion is offered only in favorites mode; normal lists keep the base
		// class's long-press behavior.
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity())
							.setMessage("您确认要删除本条记录吗？")// 设置显示的内容
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {// 添加确定按钮
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {// 确定按钮的响应事件
											// The list position counts header rows, so the header
											// count is subtracted to index the adapter data. With
											// one header, a long press at position 3 removes
											// datas[2]. The favorite is then deleted from storage
											// by its n_mark.
											mlistAdapter.datas
													.remove(position - mListview.getHeaderViewsCount());
											mlistAdapter.notifyDataSetChanged();
											DBHelper.getDBHelper().delete(
													"listitemfa", "n_mark=?",
													new String[] { li.n_mark });
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {// 添加取消按钮
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {// 响应事件
										}
									}).show();// 在按键响应事件中显示此对话框
					// The long press is consumed, so no item click follows when the finger lifts.
					return true;
				}
			});
		}
	}

	@Override
	public boolean dealClick(Listitem o, int pos) {// 返回true,跳转到内容页
		// Returns false and stays put when there is no adapter, no data or no item. Otherwise it
		// opens the article and returns true.
		if (mlistAdapter != null && mlistAdapter.datas.size() > 0 && o != null) {
			Intent intent = new Intent(mContext, BBSArticleActivity.class);
			intent.putExtra("item", o);
			startActivity(intent);
			return true;
		} else {// 不跳转
			return false;
		}
	}

	View headview;

	@Override
	public View getListHeadview(Object obj, int type) {
		// A single header view is inflated once and reused. Both getListHeadview overloads fill
		// the same instance.
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		TextView des_tv = (TextView) headview
				.findViewById(R.id.head_title_des);
		ImageView iv = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		return headview;
	}

	@Override
	public View getListHeadview(Listitem o) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		TextView des = (TextView) headview
				.findViewById(R.id.head_title_des);
		des.setText(o.des);
		iv.setLayoutParams(mHead_Layout);
		// The icon is loaded as a path relative to Urls.main, unlike the row avatars, which use
		// item.icon as a full URL.
		ShareApplication.mImageWorker
				.loadImage(Urls.main + o.icon, iv);
		tv.setText(o.title.trim());
		return headview;
	}

	// 解析Json成数据
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		if (jsonobj.has("responseCode")) {
			int code = jsonobj.getInt("responseCode");
			if (code != 0) {
				mHandler.sendEmptyMessage(1004);
				return data;
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			o.nid = obj.getString("id");
			// sa combines the list type and the part name looked up in findView, for example
			// "3_News".
			o.sa = mOldtype + "_" + part_name;
			// Every field below is optional. If reading one throws, the remaining fields of that
			// entry are skipped, but the entry is still added with what was read.
			try {
				if (obj.has("userName")) {// 用户名称
					o.title = obj.getString("userName");
				}
				if (obj.has("bife")) {
					o.des = obj.getString("bife");
				}
				if (obj.has("title")) {
					o.other = obj.getString("title");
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
				if (obj.has("images")) {// 图片组
					o.img_list_1 = obj.getString("images");
				}
				if (obj.has("productImgs")) {
					o.img_list_2 = obj.getString("productImgs");
				}
				if (obj.has("address")) {
					o.address = obj.getString("address");
				}
				if (obj.has("log")) {// 经度
					o.longitude = obj.getString("log");
				}
				if (obj.has("dim")) {// 纬度
					o.latitude = obj.getString("dim");
				}
				if (obj.has("level")) {// 级别
					o.level = obj.getString("level");
				}
				if (obj.has("sort")) {
					o.vip_id = obj.getString("sort");
				}
				if (obj.has("userImage")) {// 头像链接
					o.icon = obj.getString("userImage");
				}
				if (obj.has("preferential")) {
					o.preferential = obj.getString("preferential");
				}
				if (obj.has("phone")) {// 电话
					o.phone = obj.getString("phone");
				}
				if (obj.has("number")) {
					o.other1 = obj.getString("number");
				}
				if (obj.has("praise")) {
					o.other2 = obj.getString("praise");
				}
				if (obj.has("userId")) {
					o.other3 = obj.getString("userId");
				}
				if (obj.has("userSex")) {
					o.isad = obj.getString("userSex");
				}
			} catch (Exception e) {
			}
			// getMark runs after all fields are filled, so it can use any of them.
			o.getMark();
			data.list.add(o);
		}
		return data;
	}

	@Override
	public Data getDataFromNet(String id, String oldtype, int page, int pagecount,
			boolean isfirst, String parttype) throws Exception {
		Data data = null;
		// In favorites mode the prefix is stripped and the rest is passed to list_Fav. Nothing is
		// fetched from the network or cached.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(
					oldtype.replace("FAV_TAG", ""), page,
					pagecount);
		} else {
			// Query parameters come from stored preferences: village id, longitude (log), latitude
			// (dim) and city id. They are appended directly after the base URL string.
			String json = DNDataSource
					.CityLift_list_FromNET(
							ShareApplication.share.getResources().getString(
									R.string.citylife_wdxq_url)
									+ "type=1"
									+ "&villageId="
									+ PerfHelper
											.getStringData("xiaoquuservillageid")
									+ "&log="
									+ PerfHelper
											.getStringData("p_location_long")
									+ "&dim="
									+ PerfHelper
											.getStringData("p_location_la")
									+ "&cityId="
									+ PerfHelper
											.getStringData("p_city_no"),
							oldtype, page, pagecount, parttype, isfirst);
			data = parseJson(json);
			// Only non-empty results touch the cache, so a failed or empty page leaves earlier
			// cached pages in place.
			if (data != null && data.list != null && data.list.size() > 0) {
				// A first load clears every cached page of this type before storing the new one.
				if (isfirst) {
					DBHelper.getDBHelper().delete("listinfo", "listtype=?",
							new String[] { oldtype });
				}
				// Each page is stored under its type joined with the page number. For example,
				// type "abc" at page 2 is keyed "abc2".
				DBHelper.getDBHelper().insert(oldtype + page, json, oldtype);
			}
		}
		return data;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when the stored city has changed since the last check. reFlush runs on a
		// new background thread.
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
	 * 根据条件展示
	 */
	public void keyword_update(final String type, final String parttype) {
		// This replaces the fragment's type fields, then reloads page 1 with up to 100 entries.
		// Unlike getDataFromNet, the request carries no cityId. parseJson may post 1004 from this
		// worker thread; the rows are shown through mHandler (1001) on the UI thread.
		this.mOldtype = type;
		this.mParttype = parttype;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String json;
				try {
					json = DNDataSource
							.CityLift_list_FromNET(
									ShareApplication.share.getResources().getString(
											R.string.citylife_wdxq_url)
											+ "type=1"
											+ "&villageId="
											+ PerfHelper
													.getStringData("xiaoquuservillageid")
											+ "&log="
											+ PerfHelper
													.getStringData("p_location_long")
											+ "&dim="
											+ PerfHelper
													.getStringData("p_location_la"),
									"1", 1, 100, "1", false);
					Data data = parseJson(json);
					// When there is no adapter yet, the parsed data is dropped and mData is left
					// unchanged.
					if (mlistAdapter != null) {
						mData = data;
						mHandler.sendEmptyMessage(1001);
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 点赞
	 */
	class CurrentAync extends AsyncTask<Void, Void, HashMap<String, Object>> {
		private String shareId = "";
		private TextView zan;
		private String zan_count;

		public CurrentAync(String shareId, TextView zan, String zan_count) {
			this.shareId = shareId;
			this.zan = zan;
			this.zan_count = zan_count;
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("shareId", shareId));
			param.add(new BasicNameValuePair("userId", PerfHelper
					.getStringData("xiaoquuserid")));
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				String json = DNDataSource
						.list_FromNET(
								getResources().getString(
										R.string.citylife_user_zan_url), param);
				if (ShareApplication.debug) {
					System.out.println("点赞返回:" + json);
				}
				Data temp = parseJson(json);
				mhashmap.put("responseCode", temp.obj1);
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
				mhashmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				mhashmap = null;
			}
			return mhashmap;
		}

		/**
		 * Shadows the fragment's parseJson, so a like reply never posts message 1004 and never
		 * reads a "list" array. The code is stored as text whatever its value, and obj1 is left
		 * unset when the key is missing.
		 */
		public Data parseJson(String json) throws Exception {
			Data data = new Data();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("responseCode")) {
				int code = jsonobj.getInt("responseCode");
				if (code != 0) {
					data.obj1 = jsonobj.getString("responseCode");
				} else {
					data.obj1 = jsonobj.getString("responseCode");
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			// Only a responseCode of "0" counts as success. Null from a failure and any other code
			// do nothing more.
			if (result != null
					&& "0".equals((String) result.get("responseCode"))) {
				if ("0".equals((String) result.get("responseCode"))) {
					List<Listitem> lists = new ArrayList<Listitem>();
					// The local record keeps the post id in des and the user id in nid. This is
					// the pair the like click later checks before allowing another like.
					Listitem li = new Listitem();
					li.des = shareId;
					li.nid = PerfHelper.getStringData("xiaoquuserid");
					lists.add(li);
					DBUtils.insertData(lists);
					// Reloading replaces the count raised on screen with the server's value.
					reFlush();
				}
			}
		}
	}

	/**
	 * 添加评论
	 */
	class AddComment extends AsyncTask<Void, Void, HashMap<String, Object>> {
		private String shareId = "";
		TextView countNum;

		public AddComment(String shareId) {
			this.shareId = shareId;
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("shareId", shareId));
			param.add(new BasicNameValuePair("userId", PerfHelper
					.getStringData("xiaoquuserid")));
			// The content is read from the input at send time, so text typed after the tap is
			// still included.
			param.add(new BasicNameValuePair("content", pinglun_content
					.getText().toString().trim()));
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				String json = DNDataSource
						.list_FromNET(
								getResources().getString(
										R.string.citylife_user_add_bbs_url),
								param);
				if (ShareApplication.debug) {
					System.out.println("评论返回:" + json);
				}

				Data temp = parseJson(json);
				mhashmap.put("responseCode", temp.obj1);
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
				mhashmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				mhashmap = null;
			}
			return mhashmap;
		}

		/**
		 * Reads "code" instead of "responseCode", but doInBackground still stores it under the
		 * "responseCode" key, which onPostExecute reads.
		 */
		public Data parseJson(String json) throws Exception {
			Data data = new Data();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("code")) {
				int code = jsonobj.getInt("code");
				if (code != 1) {
					data.obj1 = jsonobj.getString("code");
				} else {
					data.obj1 = jsonobj.getString("code");
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			// Success is a code of "1". The input is then cleared, the bar hidden and the keyboard
			// closed. A null result or any other code shows an error toast and keeps the typed
			// text.
			if (result != null && "1".equals((String) result.get("responseCode"))) {
				if ("1".equals((String) result.get("responseCode"))) {
					Utils.showToast("添加评论成功");
					pinglun_content.setText("");
					bottom_rl.setVisibility(View.GONE);
					CommUtils.closeJianpang(getActivity());
				}
			} else {
				Utils.showToast("添加评论出错");
			}
		}
	}

	/**
	 * Adapter for a row's image grid, with one cell per URL in the array it is given. getItem and
	 * getItemId both return the position itself.
	 */
	class MyAdapter extends BaseAdapter {
		private String[] imgs = new String[0];
		private Context context;

		MyAdapter(Context context, String[] imgs) {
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

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// New cells are square at one sixth of the phone width, matching the grid's column
			// width. For example, 720 / 6 = 120 px. Recycled cells keep their size.
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView
						.setLayoutParams(new AbsListView.LayoutParams(
								PerfHelper
										.getIntData(PerfHelper.P_PHONE_W) / 6,
								PerfHelper
										.getIntData(PerfHelper.P_PHONE_W) / 6));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(1, 1, 1, 1);
			} else {
				imageView = (ImageView) convertView;
			}
			// Entries of 10 characters or fewer show the default picture. Longer ones get it as a
			// background while the real image loads.
			if (imgs[position] != null && imgs[position].length() > 10) {
				imageView.setBackgroundResource(R.drawable.default_picture);
				ShareApplication.mImageWorker.loadImage(
						imgs[position], imageView);
			} else {
				imageView.setImageResource(R.drawable.default_picture);
			}
			return imageView;
		}
	}

	/**
	 * Loaded once in findView and shared by all rows' like icons.
	 */
	private Animation animation;
}
