/*
 * Shows one listing passed in as the "item" intent extra: its text fields, icon, an optional grid
 * of thumbnails, a distance from the saved location, and its latest comments. onCreate reads the
 * item, wires the back and comment buttons, then calls initFragment to fill the fixed views once.
 * Each onResume starts a new CurrentAync task, which fetches up to 100 comments in the background,
 * parses them into Listitem objects and then, on the UI thread, binds them to the comment list or
 * shows the no-comment text. Every listener and the task read the shared item field, which
 * onCreate sets before any of them can run.
 */
package com.dramerel.fragmentactivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_activiy.CommentAdapter;
import com.zalbetix.part_activiy.UserLogin;
import com.zalbetix.ui.AritcleCommentActivity;
import com.zalbetix.ui.ArticleCommentsActivity;
import com.zalbetix.ui.PicInfoActivity;
import com.tellevan.app.ShareApplication;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.utils.GpsUtils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WodexiaoquArticleActivity extends BaseFragmentActivity {
	private Fragment mContent;
	private TextView where;
	private Fragment m_list_frag_1 = null;
	private Fragment frag = null;

	private String type = "13";

	/**
	 * Comment total passed on as the "count" extra; it starts at "0" and is replaced with the
	 * server's countNum whenever a reply with responseCode "0" arrives.
	 */
	String pinglun_how = "0";

	private Listitem item;

	private ListView pinlun_list;
	private ArrayList<Listitem> adapter_list;
	private CommentAdapter listview_adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_wodexiaoqu_activity);
		item = (Listitem) getIntent().getSerializableExtra("item");
		// 返回
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.btn_detail_comment).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Login state comes from a stored preference flag: logged-in users get the
						// comment editor for this item (type "2"), others get a toast and the
						// login screen.
						if (PerfHelper.getBooleanData("p_user_login")) {
							Intent intent;
							intent = new Intent();
							intent.putExtra("id", item.nid);
							intent.putExtra("type", "2");
							intent.setClass(WodexiaoquArticleActivity.this,
									AritcleCommentActivity.class);
							// Started with request code 1; the comment list is reloaded anyway,
							// because onResume runs again when this screen comes back to the
							// front.
							startActivityForResult(intent, 1);
						} else {
							Utils.showToast("必须登录才能评论");
							Intent intent = new Intent();
							intent.setClass(WodexiaoquArticleActivity.this,
									UserLogin.class);
							startActivity(intent);
						}
					}
				});

		initFragment();
	}

	public void initFragment() {
		// gridview
		GridView grid = (GridView) findViewById(R.id.GridView1);
		// One sixth of the stored phone width, the same size MyAdapter gives each thumbnail cell,
		// so six images fit per row.
		grid.setColumnWidth(PerfHelper.getIntData(PerfHelper.P_PHONE_W) / 6);
		if (item.img_list_1.length() > 10) {
			// Final so that the click listener can hand the whole array and the tapped position to
			// PicInfoActivity.
			final String[] imgs = item.img_list_1.split(",");
			if (imgs[0].startsWith("http://")) {
				grid.setVisibility(View.VISIBLE);
				grid.setAdapter(new MyAdapter(this, imgs));
				// 事件
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						intent.setClass(WodexiaoquArticleActivity.this,
								PicInfoActivity.class);
						intent.putExtra("item", item);
						intent.putExtra("img_list", imgs);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				});
			} else {
				grid.setVisibility(View.GONE);
			}
		}

		pinlun_list = (ListView) findViewById(R.id.listv_detail_comment);

		ImageView icon = (ImageView) findViewById(com.example.palmtrends_utils.R.id.listitem_icon);
		TextView title = (TextView) findViewById(com.example.palmtrends_utils.R.id.listitem_title);
		TextView juli = (TextView) findViewById(R.id.listitem_juli);
		TextView des = (TextView) findViewById(com.example.palmtrends_utils.R.id.listitem_des);
		TextView update = (TextView) findViewById(com.example.palmtrends_utils.R.id.listitem_date);
		TextView zan = (TextView) findViewById(R.id.listitem_zan);
		TextView pinlun = (TextView) findViewById(R.id.listitem_pinlun);
		des.setText(item.des);
		title.setText(item.title);
		update.setText(item.u_date);
		zan.setText(item.other2);
		pinlun.setText(item.other1);
		// The icon is loaded through the shared image worker only when it looks like an http URL
		// longer than 10 characters; otherwise the default picture is shown.
		if (item.icon != null && item.icon.length() > 10) {
			if (item.icon.startsWith("http://")) {
				ShareApplication.mImageWorker
						.loadImage(item.icon, icon);
			} else {
				icon.setImageResource(R.drawable.default_picture);
			}
		} else {
			icon.setImageResource(R.drawable.default_picture);
		}

		// 计算距离
		if (PerfHelper.getBooleanData("p_location_yes")
				&& !item.latitude.equals("") && !item.longitude.equals("")
				&& !item.latitude.equals("null")
				&& !item.longitude.equals("null")) {
			// Runs only when location use is enabled and the item's coordinates are neither empty
			// nor the literal "null"; each point is passed longitude first, the item's and then
			// the stored user position. The code treats the result as metres.
			Double distance = GpsUtils.getDistance(
					Double.parseDouble(item.longitude),
					Double.parseDouble(item.latitude),
					Double.parseDouble(PerfHelper
							.getStringData("p_location_long")),
					Double.parseDouble(PerfHelper
							.getStringData("p_location_la")));
			String distance_str = null;
			if (distance != null) {
				distance_str = distance.toString();
			}
			// Drops the fraction by cutting the string at the decimal point, so "1534.87" becomes
			// "1534".
			if (distance_str != null) {
				int first_index = distance_str.indexOf(".");
				if (first_index > 0) {
					distance_str = distance_str.substring(0, first_index);
				}
			}
			// Worked cases: 800 shows "800m"; 1534 gives 1.534 and shows "1.53km" in 12-point
			// text; 150000 gives 150, which is over 100 km and shows "未知" instead.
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
	}

	public void things(View view) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh task is created on every resume, because an AsyncTask instance can be executed
		// only once; this also refreshes the list after a comment is posted.
		new CurrentAync().execute(new Void[] { null });
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 更新最新评论数据
	class CurrentAync extends AsyncTask<Void, Void, HashMap<String, Object>> {

		TextView countNum;

		public CurrentAync() {
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			// The request asks for page 1 with 100 entries for this item's id, using the same type
			// "2" that is passed to the comment screens.
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("sellerId", item.nid));
			param.add(new BasicNameValuePair("pageNo", "1"));
			param.add(new BasicNameValuePair("pageNum", "100"));
			param.add(new BasicNameValuePair("type", "2"));
			// 获取总数
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				String json = DNDataSource.list_FromNET(
						WodexiaoquArticleActivity.this.getResources()
								.getString(R.string.citylife_getComment_list_url),
						param);
				if (ShareApplication.debug) {
					System.out.println("评论返回:" + json);
				}
				Data data = parseJson(json);
				mhashmap.put("countNum", data.obj);
				mhashmap.put("responseCode", data.obj1);
				mhashmap.put("results", data.list);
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
		 * A present non-zero responseCode returns at once with only obj1 set and an empty list.
		 * Otherwise countNum is read if present and "list" is required, so its absence throws to
		 * doInBackground. Each entry needs "id", while the other fields are optional; an error on
		 * them is swallowed and the entry is still added with what was read.
		 */
		public Data parseJson(String json_str) throws Exception {
			Data data = new Data();
			JSONObject jsonobj = new JSONObject(json_str);
			if (jsonobj.has("responseCode")) {
				int code = jsonobj.getInt("responseCode");
				if (code != 0) {
					data.obj1 = jsonobj.getString("responseCode");
					return data;
				}
				data.obj1 = jsonobj.getString("responseCode");
			}
			if (jsonobj.has("countNum")) {
				data.obj = jsonobj.getString("countNum");
			}
			JSONArray jsonay = jsonobj.getJSONArray("list");
			int count = jsonay.length();
			for (int i = 0; i < count; i++) {
				Listitem o = new Listitem();
				JSONObject obj = jsonay.getJSONObject(i);
				o.nid = obj.getString("id");
				try {
					if (obj.has("conent")) {
						o.des = obj.getString("conent");
					}
					if (obj.has("level")) {
						o.level = obj.getString("level");
					}
					if (obj.has("nickName")) {
						o.title = obj.getString("nickName");
					}
					if (obj.has("addtime")) {
						o.u_date = obj.getString("addtime");
					}
				} catch (Exception e) {
				}
				o.getMark();
				data.list.add(o);
			}
			return data;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			// responseCode is compared as a string. Null results and "1", "-1" or "-2" show
			// "暂无评论"; "0" binds the list; any other code, or a missing one, only hides the loading
			// row.
			if (result != null && !"1".equals(result.get("responseCode"))) {
				if ("-2".equals(result.get("responseCode")) || "-1".equals(result.get("responseCode"))) {
					findViewById(R.id.refurbish_linear).setVisibility(View.GONE);
					findViewById(R.id.look_pinglun).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.pinglun_text)).setText("暂无评论");
					
				}else if ("0".equals(result.get("responseCode"))) {
					pinglun_how = (String) result.get("countNum");
					adapter_list = (ArrayList<Listitem>) result
							.get("results");
					// A new adapter is built on each load and replaces the previous list contents.
					listview_adapter = new CommentAdapter(
							WodexiaoquArticleActivity.this, adapter_list);
					pinlun_list.setAdapter(listview_adapter);
					findViewById(R.id.look_pinglun).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.pinglun_text))
							.setText("查看全部评论>");;
							((TextView) findViewById(R.id.pinglun_text)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
										Intent intent = new Intent();
										intent.putExtra("mCurrentItem", item);
										intent.setClass(
												WodexiaoquArticleActivity.this,
												ArticleCommentsActivity.class);
										intent.putExtra("id", item.nid);
										intent.putExtra("type", "2");
										// pinglun_how holds the countNum of the last reply.
										intent.putExtra("count",pinglun_how);
										startActivity(intent);
									}
								});
				}
				findViewById(R.id.refurbish_linear).setVisibility(View.GONE);
			} else {
				findViewById(R.id.refurbish_linear).setVisibility(View.GONE);
				findViewById(R.id.look_pinglun).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.pinglun_text)).setText("暂无评论");
			}
		}
	}

	/**
	 * Shows each URL as a square, centre-cropped thumbnail one sixth of the phone width wide;
	 * getItem returns the position, not the URL.
	 */
	class MyAdapter extends BaseAdapter {
		private String[] imgs = new String[0];
		private Context context;
		MyAdapter(Context context, String[] imgs) {
			this.context = context;
			this.imgs = imgs;
		}
		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public Object getItem(int item) {
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// Reuses a recycled cell when one is given. Only entries longer than 10 characters
			// start a load; otherwise the cell's image is left unchanged.
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(PerfHelper
						.getIntData(PerfHelper.P_PHONE_W) / 6, PerfHelper
						.getIntData(PerfHelper.P_PHONE_W) / 6));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(1, 1, 1, 1);
			} else {
				imageView = (ImageView) convertView;
			}
			if (imgs[position] != null && imgs[position].length() > 10) {
				ShareApplication.mImageWorker.loadImage(imgs[position],
						imageView);
			}
			return imageView;
		}
	}
}
