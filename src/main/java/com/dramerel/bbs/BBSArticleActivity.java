/*
 * Shows one forum post passed in as a serialized Listitem, and lets a logged-in user share it,
 * like it and comment on it. onCreate builds the Volley image loader and wires the title bar and
 * share button, then calls initFragment, which fills the post views, the image grid and the two
 * comment bars and starts the first comment load. Three AsyncTask inner classes reach the server
 * through DNDataSource.list_FromNET: CurrentAync loads the comment list into a ReviewAdapter,
 * AddComment posts a comment and then reloads the list, and ZanAync records a like. All of them
 * share the item field; AddComment also reads pid and receiverId.
 */
package com.dramerel.bbs;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_activiy.CommentAdapter;
import com.zalbetix.part_activiy.UserLogin;
import com.zalbetix.ui.PicInfoActivity;
import com.zalbetix.view.TestListView;
import com.tellevan.app.ShareApplication;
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

public class BBSArticleActivity extends BaseFragmentActivity {
	
	/**
	 * zan shows the like count; the like handler in initFragment parses it as an integer and
	 * rewrites it.
	 */
	private TextView where, zan;
	
	private ImageView icon_iv0;
	
	/**
	 * The comment list itself is shown through the adapter field below, which CurrentAync replaces
	 * on every load.
	 */
	private CommentAdapter listview_adapter;
	private Listitem item;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	private ArrayList<Listitem> adapter_list;
	
	private Fragment m_list_frag_1 = null, frag = null;
	private Fragment mContent;
	
	private ImageView img;
	
	private String type = "13";
	
	private RelativeLayout kanpinglun_rl, pinglun_bottom_rl;
	private Button pinglun_btn;
	private ListView pinlun_list;
	private ReviewAdapter adapter;
	private EditText pinglun_content, pinglun_ed;
	private ImageView pinglun_close_btn, pinglun_fabiao_btn;
	
	/**
	 * pid and receiverId stay empty unless set from outside this class; AddComment sends them only
	 * when pid is non-empty. The close button and a successful post reset both to "". shareId is
	 * copied from item.nid in onCreate.
	 */
	public String pid = "", receiverId = "", shareId = "";
	private TestListView pinglun_lv;
	private Animation animation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_bbs_activity);
		
		// The "item" extra is required: every view and request below reads its fields, so a
		// missing extra fails at the shareId assignment.
		item = (Listitem) getIntent().getSerializableExtra("item");
		
		mQueue = Volley.newRequestQueue(this);
		// The image loader is used only for the author icon; grid images go through
		// ShareApplication.mImageWorker instead.
		mImageLoader = new ImageLoader(mQueue, new BitmapCache(this));
		shareId = item.nid;
		
		animation = AnimationUtils.loadAnimation(this, R.anim.zan_anim);
		
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The share button checks the stored p_user_login flag. A logged-in user gets a plain-text
		// chooser built from the author (item.title), topic (item.other) and body (item.des).
		// Anyone else gets a toast and is sent to UserLogin.
		findViewById(R.id.btn_detail_comment).setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (PerfHelper.getBooleanData("p_user_login")) {
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
							intent.putExtra(Intent.EXTRA_TEXT, "小区助手论坛"
									+ "\n用户：" + item.title + "\n发表主题："
									+ item.other + "\n发表内容：" + item.des);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(Intent.createChooser(intent,
									getTitle()));
						} else {
							Utils.showToast("必须登录才能分享");
							Intent intent = new Intent();
							intent.setClass(BBSArticleActivity.this,
									UserLogin.class);
							startActivity(intent);
						}
					}
				});
		// initFragment must run before the keyboard call below, because pinglun_ed is only
		// assigned inside it; called earlier, it would pass null.
		initFragment();
		
		CommUtils.closeJianpang2(this, pinglun_ed);
	}
	
	public void initFragment() {
		
		TextView title = (TextView) findViewById(R.id.title_text);
		TextView name = (TextView) findViewById(R.id.name_text);
		TextView summary = (TextView) findViewById(R.id.summary_text);
		TextView time = (TextView) findViewById(R.id.time_text);
		 zan = (TextView) findViewById(R.id.zan_count_text);
		 pinglun_lv=(TestListView) findViewById(R.id.pinglun_lv);
		
		ImageView sex_iv = (ImageView) findViewById(R.id.sex_iv);
		final ImageView zan_iv = (ImageView) findViewById(R.id.zan_iv);
		
		icon_iv0 = (ImageView) findViewById(com.example.palmtrends_utils.R.id.listitem_icon);
		
		// isad picks the sex icon: "0" and "1" select the two drawables, and any other value
		// leaves the layout's default background.
		if ("0".equals(item.isad))
			sex_iv.setBackgroundResource(R.drawable.nan_tb);
		else if ("1".equals(item.isad))
			sex_iv.setBackgroundResource(R.drawable.nv_tb);
		
		// A like needs login. The local DBUtils record keyed by post id and user id decides
		// whether this user already liked the post, so a second tap only shows a toast.
		zan_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (PerfHelper.getBooleanData("p_user_login")) {
					zan_flag = DBUtils.selectDate(item.nid,
							PerfHelper.getStringData("xiaoquuserid"));
					if (zan_flag) {
						Utils.showToast("您已经点过赞了");
					} else {
						zan_iv.startAnimation(animation);
						// The count is bumped on screen right away, before ZanAync gets a reply.
						// This needs the current text, from item.other2, to parse as an integer;
						// for example "4" becomes "5".
						zan.setText((Integer.valueOf(zan.getText().toString()
								.trim()) + 1)
								+ "");
						new ZanAync().execute((Void) null);
					}
					
				} else {
					Utils.showToast("必须登录才能点赞");
					Intent intent = new Intent();
					intent.putExtra("id", item.nid);
					intent.putExtra("type", "1");
					intent.setClass(BBSArticleActivity.this, UserLogin.class);
					startActivity(intent);
				}
			}
		});
		
		// Two bars swap places: kanpinglun_rl is the resting bar and pinglun_bottom_rl the comment
		// input. Only one is visible at a time, and the page starts with the resting bar.
		kanpinglun_rl = (RelativeLayout) findViewById(R.id.kanpinglun_rl);
		pinglun_bottom_rl = (RelativeLayout) findViewById(R.id.pinglun_bottom_rl);
		kanpinglun_rl.setVisibility(View.VISIBLE);
		pinglun_bottom_rl.setVisibility(View.GONE);
		
		pinglun_close_btn = (ImageView) findViewById(R.id.pinglun_close_btn);
		pinglun_fabiao_btn = (ImageView) findViewById(R.id.pinglun_fabiao_btn);
		pinglun_content = (EditText) findViewById(R.id.pinglun_content);
		pinglun_ed = (EditText) findViewById(R.id.pinglun_ed);
		// Tapping the small input field, when logged in, swaps in the full input bar, moves focus
		// to pinglun_content and opens the keyboard. Without login it sends the user to UserLogin
		// with the post id and type "1".
		pinglun_ed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (PerfHelper.getBooleanData("p_user_login")) {
					kanpinglun_rl.setVisibility(View.GONE);
					pinglun_bottom_rl.setVisibility(View.VISIBLE);
					pinglun_content.clearFocus();
					pinglun_content.requestFocus();
					CommUtils.openJianpang2(BBSArticleActivity.this);
				} else {
					Utils.showToast("必须登录才能评论");
					Intent intent = new Intent();
					intent.putExtra("id", item.nid);
					intent.putExtra("type", "1");
					intent.setClass(BBSArticleActivity.this, UserLogin.class);
					startActivity(intent);
				}
				
			}
		});
		pinglun_btn=(Button) findViewById(R.id.pinglun_btn);
		pinglun_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BBSArticleActivity.this,
						ArticleCommentsActivity.class);
				intent.putExtra("id", item.nid);
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		});
		
		// Closing the input bar also clears pid and receiverId, so the next post goes out without
		// them.
		pinglun_close_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				kanpinglun_rl.setVisibility(View.VISIBLE);
				pinglun_bottom_rl.setVisibility(View.GONE);
				CommUtils.closeJianpang(BBSArticleActivity.this);
				pinglun_content.setText("");
				pid = "";
				receiverId = "";
			}
		});
		
		pinglun_fabiao_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Blank input, including text that is only spaces once trimmed, is stopped here
				// with a toast before any request starts.
				String pinglun_content_s = pinglun_content.getText().toString()
						.trim();
				if ("".equals(pinglun_content_s) || pinglun_content_s == null) {
					Utils.showToast("请填写评论内容");
					return;
				}
				new AddComment().execute((Void) null);
			}
		});
		
		// The topic line is shown only when item.other is non-null, non-empty and not the literal
		// text "null".
		if (item.other != null && !item.other.equals("")
				&& !(item.other.equals("null"))) {
			title.setText(item.other);
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}
		name.setText(item.title);
		summary.setText(item.des);
		zan.setText(item.other2);
		// The time line shows the difference from item.u_date as formatted by
		// BBSService.GetTimeDifference.
		time.setText(BBSService.GetTimeDifference(item.u_date));
		// Icon URLs of 10 characters or fewer count as absent; for example "" or "null" shows the
		// default pinglun_ic. The same placeholder covers a load error and the wait while loading.
		if (item.icon != null && item.icon.length() > 10) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(icon_iv0,
					R.drawable.pinglun_ic, R.drawable.pinglun_ic);
			mImageLoader.get(item.icon, listener);
		} else
			icon_iv0.setImageResource(R.drawable.pinglun_ic);
		
		final GridView grid = (GridView) findViewById(R.id.GridView1);
		// Each grid column is one sixth of the stored phone width; for 720 px that is 120 px, the
		// same size MyAdapter gives each cell.
		grid.setColumnWidth(PerfHelper.getIntData(PerfHelper.P_PHONE_W) / 6);
		
		final String[] imgs;
		if (item.img_list_1.length() > 10) {
			imgs = item.img_list_1.split(",");
			if (imgs[0].startsWith("http://")) {
				grid.setVisibility(View.VISIBLE);
				grid.setAdapter(new MyAdapter(this, imgs));
				
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// The tapped position and the whole URL array go to PicInfoActivity so it
						// can open on that image.
						Intent intent = new Intent();
						intent.setClass(BBSArticleActivity.this,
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
		// 查询评论列表
		new CurrentAync().execute((Void) null);
	}
	
	/**
	 * Adapter for the post's image grid: one square ImageView per URL, with getItem and getItemId
	 * both returning the position.
	 */
	class MyAdapter extends BaseAdapter {
		
		private Context context;
		private String[] imgs;
		
		MyAdapter(Context context, String[] imgs) {
			this.context = context;
			this.imgs = new String[0];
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
			// New cells get fixed sixth-of-width square params; a recycled convertView is reused
			// as is and only gets a new image load.
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						PerfHelper.getIntData(PerfHelper.P_PHONE_W) / 6,
						PerfHelper.getIntData(PerfHelper.P_PHONE_W) / 6));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(1, 1, 1, 1);
			} else {
				imageView = (ImageView) convertView;
			}
			// Entries of 10 characters or fewer are skipped, and the cell is returned without a
			// new load.
			if (imgs[position] != null && imgs[position].length() > 10)
				ShareApplication.mImageWorker.loadImage(imgs[position],
						imageView);
			return imageView;
		}
	}
	
	public void things(View v) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so the list loads once from initFragment and again
		// here. Coming back from UserLogin or ArticleCommentsActivity refreshes the comments.
		new CurrentAync().execute((Void) null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the Volley queue ends its dispatchers, so icon loads still pending no longer
		// deliver.
		mQueue.stop();
	}
	
	/**
	 * Loads this post's comments for the stored user and returns a map with countNum, responseCode
	 * and results. Any exception, including a missing URL resource, makes the map null, which
	 * onPostExecute treats as an error.
	 */
	class CurrentAync extends AsyncTask<Void, Void, HashMap<String, Object>> {
		
		TextView countNum;
		
		public CurrentAync() {
			
		}
		
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("shareId", item.nid));
			param.add(new BasicNameValuePair("userId", PerfHelper
					.getStringData("xiaoquuserid")));
			// Only page 1 is ever requested here; pageNum is sent as 100.
			param.add(new BasicNameValuePair("pageNo", "1"));
			param.add(new BasicNameValuePair("pageNum", "100"));
			
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				String json = DNDataSource.list_FromNET(getResources()
						.getString(R.string.citylife_user_select_bbs_list_url),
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
		 * A code other than 1 returns early with only obj1 set and no list. When code is absent,
		 * obj1 keeps whatever Data gives it and the list is still parsed.
		 */
		public Data parseJson(String json) throws Exception {
			Data data = new Data();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("code")) {
				int code = jsonobj.getInt("code");
				if (code != 1) {
					data.obj1 = jsonobj.getString("code");
					return data;
				} else {
					data.obj1 = jsonobj.getString("code");
				}
			}
			// 总数量
			JSONArray jsonay = jsonobj.getJSONArray("list");
			int count = jsonay.length();
			data.obj = count;
			for (int i = 0; i < count; i++) {
				Listitem o = new Listitem();
				JSONObject obj = jsonay.getJSONObject(i);
				// id is read outside the inner try, so an entry without it throws out of parseJson
				// and the whole load fails.
				o.nid = obj.getString("id");
				
				// If one optional field throws, the rest of that entry's fields are skipped, but
				// the entry is still added.
				try {
					if (obj.has("conent")) {
						o.des = obj.getString("conent");
					}
					if (obj.has("level")) {
						o.level = obj.getString("level");
					}
					if (obj.has("logo")) {
						o.icon = obj.getString("logo");
					}
					if (obj.has("userName")) {
						o.title = obj.getString("userName");
					}
					if (obj.has("addtime")) {
						o.u_date = obj.getString("addtime");
					}
					if (obj.has("user")) {
						o.shangjia = obj.getString("user");
					}
					if (obj.has("cs")) {
						o.img_list_2 = obj.getString("cs");
					}
					
					// isad holds the 1-based position in the response; the third entry gets "3".
					o.isad = (i + 1) + "";
					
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
			// Only a responseCode that stringifies to "1" shows the list. A null map or any other
			// code hides pinglun_lv and shows an error toast.
			if (result == null
					|| !"1".equals(String.valueOf(result.get("responseCode")))) {
				pinglun_lv.setVisibility(View.GONE);
				Utils.showToast("查询评论出错");
			} else {
				if ("1".equals(String.valueOf(result.get("responseCode")))) {
					pinglun_lv.setVisibility(View.VISIBLE);
					// A new ReviewAdapter is built on every load and is given both comment bars,
					// the input field and this activity.
					adapter = new ReviewAdapter(BBSArticleActivity.this,
							(List) result.get("results"), kanpinglun_rl,
							pinglun_bottom_rl, pinglun_content,
							BBSArticleActivity.this, "1");
					pinglun_lv.setAdapter(adapter);
					
				}
			}
			
		}
	}
	
	/**
	 * zan_flag is overwritten from the local database on each like tap before it is read.
	 */
	boolean zan_flag = false;
	String pinglun_how = "0";
	
	/**
	 * Posts the text in pinglun_content. pid and receiverId are public fields set from outside
	 * this class. When pid is null or empty, neither is sent; both are cleared once sent.
	 */
	class AddComment extends AsyncTask<Void, Void, HashMap<String, Object>> {
		
		TextView countNum;
		
		public AddComment() {
			
		}
		
		/**
		 * Runs the post on a worker thread, reading the input text and pid there; parseJson keeps
		 * only the code field as responseCode.
		 */
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("shareId", item.nid));
			param.add(new BasicNameValuePair("userId", PerfHelper
					.getStringData("xiaoquuserid")));
			param.add(new BasicNameValuePair("content", pinglun_content
					.getText().toString().trim()));
			System.out.println("pid=" + pid + ",   receiverId=" + receiverId
					+ ".$#######$");
			if (pid != null && !"".equals(pid)) {
				param.add(new BasicNameValuePair("pid", pid));
				param.add(new BasicNameValuePair("receiverId", receiverId));
			}
			
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				String json = DNDataSource.list_FromNET(getResources()
						.getString(R.string.citylife_user_add_bbs_url), param);
				if (ShareApplication.debug) {
					System.out.println("评论返回:" + json);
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
		 * Only code is inspected; both branches store it in obj1, and no other body field is read.
		 */
		public Data parseJson(String json) throws Exception {
			Data data = new Data();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("code")) {
				int code = jsonobj.getInt("code");
				if (code != 1) {
					data.obj1 = jsonobj.getString("code");
					return data;
				} else {
					data.obj1 = jsonobj.getString("code");
				}
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			// On failure the input bar stays open and the text, pid and receiverId are kept, so
			// the same comment can be sent again.
			if (result == null
					|| !"1".equals(String.valueOf(result.get("responseCode")))) {
				kanpinglun_rl.setVisibility(View.GONE);
				pinglun_bottom_rl.setVisibility(View.VISIBLE);
				Utils.showToast("添加评论出错");
			} else {
				if ("1".equals(String.valueOf(result.get("responseCode")))) {
					// On success the input, pid and receiverId are reset, the resting bar returns,
					// the keyboard closes, and a fresh CurrentAync reloads the list.
					pinglun_content.setText("");
					pid = "";
					receiverId = "";
					 kanpinglun_rl.setVisibility(View.VISIBLE);
					 pinglun_bottom_rl.setVisibility(View.GONE);
					
					Utils.showToast("添加评论成功");
					CommUtils.closeJianpang(BBSArticleActivity.this);
					
					new CurrentAync().execute((Void) null);
				}
			}
			
		}
	}
	
	/**
	 * Sends the like for this post and user. Unlike the comment tasks, success here is a
	 * responseCode of 0, read from a field named responseCode.
	 */
	class ZanAync extends AsyncTask<Void, Void, HashMap<String, Object>> {
		
		public ZanAync() {
			
		}
		
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("shareId", item.nid));
			param.add(new BasicNameValuePair("userId", PerfHelper
					.getStringData("xiaoquuserid")));
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				String json = DNDataSource.list_FromNET(getResources()
						.getString(R.string.citylife_user_zan_url), param);
				if (ShareApplication.debug) {
					System.out.println("点赞返回:" + json);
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
		
		public Data parseJson(String json) throws Exception {
			Data data = new Data();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("responseCode")) {
				int code = jsonobj.getInt("responseCode");
				if (code != 0) {
					data.obj1 = jsonobj.getString("responseCode");
					return data;
				} else {
					data.obj1 = jsonobj.getString("responseCode");
				}
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			// Any failure is silent: no toast, and the count already raised on screen is left as
			// is.
			if (result == null
					|| !"0".equals(String.valueOf(result.get("responseCode")))) {
				
			} else {
				if ("0".equals(String.valueOf(result.get("responseCode")))) {
					// 点赞成功 记录到数据库
					List<Listitem> lists = new ArrayList<Listitem>();
					Listitem li = new Listitem();
					li.des = item.nid;
					li.nid = PerfHelper.getStringData("xiaoquuserid");
					lists.add(li);
					DBUtils.insertData(lists);
					
				}
			}
			
		}
	}
	
}
