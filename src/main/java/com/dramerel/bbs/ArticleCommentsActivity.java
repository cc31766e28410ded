/*
 * Shows the comment list for the item whose id arrives in the launching intent, and lets a
 * logged-in user post a comment or a reply. SelectComment fetches the list in the background and
 * fills the ListView. Two bottom bars are swapped: rl1 shows the list's count and an entry field,
 * and rl2 holds the input. Posting through AddComment sends mId, plus pid and receiverId when a
 * reply target is set. After a successful post it clears that state and runs SelectComment again.
 */
package com.dramerel.bbs;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbetix.fragment.CommentsFragment;
import com.zalbetix.part_activiy.UserLogin;
import com.tellevan.app.ShareApplication;
import com.tellevan.baseui.BaseActivity;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.dao.Urls;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章评论列表
 */
public class ArticleCommentsActivity extends BaseActivity {
	private ListView comment_lv;
	public EditText comment_view;
	private Button  pinglun_btn;
	/**
	 * Item id from the intent extra "id"; it is sent as shareId when listing and posting, and as
	 * id when counting.
	 */
	private String  mId;
	public TextView how_text;
	private ReviewAdapter adapter;
	public CommentsFragment fragment;
	public FragmentManager fragmentManager = null;
	/**
	 * The default "1" is replaced by the intent extra, which is null if the extra is absent.
	 */
	private String type = "1";
	/**
	 * Number of items in the last loaded list, bumped by one after each successful post.
	 */
	private int count = 0;
	/**
	 * When pid is non-empty, AddComment sends pid and receiverId, so the post goes in as a reply;
	 * it is reset to "" after closing the input bar or after a successful post.
	 */
	public String pid = "";
	public String receiverId = "";
	public String shareId = "";
	ImageView pinglun_close_btn;
	ImageView pinglun_fabiao_btn;
	EditText pinglun_content;
	RelativeLayout	pinglun_rl1;
	RelativeLayout	pinglun_rl2;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏
		if(getIntent()!=null){
			mId = getIntent().getStringExtra("id");
			type = getIntent().getStringExtra("type");
			shareId = mId;
		}
		setContentView(R.layout.article_comment_list);
		// The task starts before the views are looked up, but onPostExecute runs on the main
		// thread only after onCreate has returned, so comment_lv and how_text are already assigned
		// by then.
		new SelectComment().execute(new Void[]{null});
		comment_lv=(ListView) findViewById(R.id.comment_lv);
		comment_view=(EditText) findViewById(R.id.pinglun_ed);
		how_text=(TextView) findViewById(R.id.how_comments);

		pinglun_rl1 = (RelativeLayout) findViewById(R.id.kanpinglun_rl);
		pinglun_rl2 = (RelativeLayout) findViewById(R.id.pinglun_bottom_rl);
		// Starts with the view bar shown and the input bar hidden; every handler below shows
		// exactly one of the two.
		pinglun_rl1.setVisibility(View.VISIBLE);
		pinglun_rl2.setVisibility(View.GONE);
		pinglun_btn=(Button) findViewById(R.id.pinglun_btn);
		pinglun_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pinglun_close_btn = (ImageView) findViewById(R.id.pinglun_close_btn);
		pinglun_fabiao_btn = (ImageView) findViewById(R.id.pinglun_fabiao_btn);
		pinglun_content = (EditText) findViewById(R.id.pinglun_content);
		//点击评论,进入评论页面
		comment_view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The login flag comes from stored preferences; without it the user is sent to
				// UserLogin with this id and type instead of opening the input bar.
				if(PerfHelper.getBooleanData("p_user_login")){
					pinglun_rl2.setVisibility(View.VISIBLE);
					pinglun_rl1.setVisibility(View.GONE);
					pinglun_content.clearFocus();
					pinglun_content.requestFocus();
					CommUtils.openJianpang2(ArticleCommentsActivity.this);
				} else {
					Utils.showToast("必须登录才能评论");
					Intent intent = new Intent();
					intent.putExtra("id", mId);
					intent.putExtra("type", type);
					intent.setClass(ArticleCommentsActivity.this, UserLogin.class);
					startActivity(intent);
				}
				
			}
		});
		pinglun_close_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing discards the draft and the reply target, so the next post is a top-level
				// comment.
				pinglun_rl1.setVisibility(View.VISIBLE);
				pinglun_rl2.setVisibility(View.GONE);
				pinglun_content.setText("");
				pid = "";
				receiverId = "";
			}
		});
		
		pinglun_fabiao_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = pinglun_content.getText().toString().trim();
				// The text is trimmed first, so input made only of whitespace is rejected with a
				// toast and nothing is sent.
				if(!"".equals(content)&&content!=null){
					new AddComment().execute(new Void[]{null});
				}else{
					Utils.showToast("请填写评论内容");
				}
			}
		});
		
		CommUtils.closeJianpang2(ArticleCommentsActivity.this,comment_view);
	}

	@Override
	public void things(View v) {

	}

	public void onClick(View v){
		int id = v.getId();
		// Only the view with id comment_back is handled; clicks from any other view do nothing.
		if(R.id.comment_back==id){
			finish();
		}
	}
	
	/**
	 * The Handler is created on whatever thread calls onReflash, so that thread must have a
	 * Looper; the text becomes data.date followed by the suffix.
	 */
	public CommentsFragment.OnReflashTotal mOnReflashTotal = new CommentsFragment.OnReflashTotal() {
		
		@Override
		public void onReflash(final Data data) {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(null != data){
						how_text.setText(data.date+"条");
					}
				}
			});
		}
	};
	
	/**
	 * Fetches the count on a plain thread, stores it in total, then formats it on the Utils.h
	 * handler: "" or "0" shows "0条", "42" shows "42条", and "1500" shows "999+条".
	 */
	public void getComment(){
		new Thread(){
			public void run(){
				try {
						
					total =getCommentCount();
				 
					Utils.h.post(new Runnable() {
						@Override
						public void run() {
							TextView countview=(TextView) findViewById(R.id.how_comments);
								
							if(TextUtils.isEmpty(total) || "0".equals(total)){
								countview.setText("0条");
							} else {
								if(Integer.parseInt(total) > 999){
									countview.setText("999+条");
								} else {
									countview.setText(total + "条");
								}
							}
							
						}
					});
						 
					 
					 
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}.start();
	}
	/**
	 * Written by the worker thread in getComment and read by the runnable it posts.
	 */
	String total = "0";
	/**
	 * Blocking network call, so it must run off the main thread; it throws if the response is not
	 * JSON or lacks "count".
	 */
	public String getCommentCount() throws Exception {
			
			  List<NameValuePair> param= new ArrayList<NameValuePair>();
			  param.add(new BasicNameValuePair("action", "commentcount"));
			  param.add(new BasicNameValuePair("id",mId));
			  String strs=MySSLSocketFactory.getinfo(Urls.app_api, param );
			  JSONObject jsonobj= new JSONObject(strs);
			return jsonobj.getString("count");
	}
	
	class SelectComment extends AsyncTask<Void, Void, HashMap<String, Object>> {
		TextView countNum;
		public SelectComment() {
		}
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param= new ArrayList<NameValuePair>();
			// Requests page 1 with pageNum 100, together with the stored user id.
			param.add(new BasicNameValuePair("shareId",mId));
			param.add(new BasicNameValuePair("userId",PerfHelper.getStringData("xiaoquuserid")));
			param.add(new BasicNameValuePair("pageNo", "1"));
			param.add(new BasicNameValuePair("pageNum", "100"));
		    HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				String json = DNDataSource
						.list_FromNET(
								getResources().getString(R.string.citylife_user_select_bbs_list_url),param);
				if(ShareApplication.debug){
					System.out.println("评论返回:"+json);
				}
				Data data = parseJson(json);
				// The map carries the item count, the response code string and the parsed Listitem
				// list to onPostExecute.
				mhashmap.put("countNum", data.obj);
				mhashmap.put("responseCode", data.obj1);
				
				mhashmap.put("results", data.list);
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
				mhashmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				mhashmap = null;
			}
			return mhashmap ;
		}
		
		public Data parseJson(String json) throws Exception {
			Data data=new Data();
			 JSONObject jsonobj = new JSONObject(json);
				if(jsonobj.has("code")){
					// If a code other than 1 comes back, parsing stops, the list stays unread, and
					// only the code is returned; if "code" is absent, obj1 is not set here.
					if(jsonobj.getInt("code")!=1){//数据请求失败
						data.obj1 = jsonobj.getString("code");
						return data;
					}else{
						data.obj1=jsonobj.getString("code");
					}
				}
				JSONArray jsonay = jsonobj.getJSONArray("list");
				int count =jsonay.length();
				// Stored as a boxed Integer, which onPostExecute casts back.
				data.obj=count;
				for(int i=0;i<count;i++){
					Listitem item = new Listitem();
					JSONObject obj = jsonay.getJSONObject(i);
					item.nid = obj.getString("id");
					
					// A missing or bad optional field ends this block early, but the item is still
					// added with the fields read so far.
					try {
					
					if(obj.has("conent")){
						item.des = obj.getString("conent");
					}
					if(obj.has("level")){
						item.level = obj.getString("level");
					}
					if(obj.has("userName")){
						item.title = obj.getString("userName");
					}
					if(obj.has("user")){
						item.shangjia = obj.getString("user");
					}
					if(obj.has("addtime")){
						item.u_date = obj.getString("addtime");
					}
					if(obj.has("cs")){
						item.img_list_2 = obj.getString("cs");
					}
					// isad holds the 1-based position, e.g. "3" for the third entry.
					item.isad = (i+1)+"";
					} catch (Exception e) {
					}
					item.getMark();
					data.list.add(item);
					
				}
			return data;
		}
	
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			// Only the code string "1" counts as success; a null map or any other code shows an
			// error toast.
			if (result != null&&"1".equals(result.get("responseCode"))) {
				if("1".equals(result.get("responseCode"))){
					// count becomes the number of items in this response, so it replaces the local
					// increment made by AddComment.
					count = (Integer)result.get("countNum");
					how_text.setText(count+"条");
					// The adapter is given both bars, the input field and this activity.
					adapter = new ReviewAdapter(ArticleCommentsActivity.this, (List) result.get("results"),pinglun_rl1,pinglun_rl2,pinglun_content,ArticleCommentsActivity.this,"2");
					comment_lv.setAdapter(adapter);
				}
			} else {
				Utils.showToast("查询评论出错");
			}
		}
	}
	
	class AddComment extends AsyncTask<Void, Void, HashMap<String, Object>> {
		TextView countNum;
		public AddComment() {
		}
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param= new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("shareId",mId));
			param.add(new BasicNameValuePair("userId",PerfHelper.getStringData("xiaoquuserid")));
			param.add(new BasicNameValuePair("content",pinglun_content.getText().toString().trim()));
			// Reply fields are added only when a reply target was set; otherwise the post is
			// top-level.
			if(pid != null && !"".equals(pid)){
				param.add(new BasicNameValuePair("pid",pid));
				param.add(new BasicNameValuePair("receiverId",receiverId));
			}
		    HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				String json = DNDataSource
						.list_FromNET(
								getResources().getString(R.string.citylife_user_add_bbs_url),param);
				if(ShareApplication.debug){
					System.out.println("评论返回:"+json);
				}
				mhashmap.put("responseCode", parseJson(json).obj1);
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
		 * Both branches store the code as a string; when "code" is missing, obj1 is not set here
		 * and the post is treated as failed.
		 */
		public Data parseJson(String json) throws Exception {
			Data data = new Data();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("code")) {
				if (jsonobj.getInt("code") != 1) {// 数据请求失败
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
			if (result != null && "1".equals(result.get("responseCode"))) {
				if("1".equals(result.get("responseCode"))) {
					pinglun_content.setText("");
					pid = "";
					receiverId = "";
					pinglun_rl1.setVisibility(View.VISIBLE);
					pinglun_rl2.setVisibility(View.GONE);
					Utils.showToast("添加评论成功");
					// The count is bumped immediately, then SelectComment below reloads the list
					// and resets count from the fetched items.
					count++;
					how_text.setText(count+"条");
					CommUtils.closeJianpang(ArticleCommentsActivity.this);
					new SelectComment().execute(new Void[]{null});
				} 
			} else {
				// On failure the input bar stays open with its text, so the user can retry without
				// retyping.
				pinglun_rl2.setVisibility(View.VISIBLE);
				pinglun_rl1.setVisibility(View.GONE);
				Utils.showToast("添加评论出错");
			}
		}
	}
}
