/*
 * Shows the comment list for one article and keeps the comment count label current. onCreate reads
 * the article id, type and starting count from the intent, then adds a CommentsFragment for that
 * id and type. The fragment reports new totals through mOnReflashTotal. Tapping the comment button
 * opens the compose screen for a result if the user is logged in, or the login screen if not. A
 * result code of 2 from the compose screen makes the fragment reload.
 */
package com.zalbetix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalbetix.fragment.CommentsFragment;
import com.zalbetix.part_activiy.UserLogin;
import com.tellevan.baseui.BaseActivity;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.dao.Urls;
import com.tellevan.entity.Data;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 文章评论评论列表
 */
public class ArticleCommentsActivity extends BaseActivity {

	public FragmentManager fragmentManager = null;
	private String mId;
	public CommentsFragment fragment;
	/**
	 * Starts as "1", but onCreate always replaces it with the intent's "type" extra, which is null
	 * when the caller did not set one.
	 */
	private String type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, because window features must be requested before the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mId = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		setContentView(R.layout.article_comments);
		comment_view = findViewById(R.id.article_comment_img);
		how_text = (TextView) findViewById(R.id.how_comments);
		// The caller supplies the starting count. Later totals arrive through mOnReflashTotal.
		how_text.setText(getIntent().getStringExtra("count") + "条");

		comment_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The login flag is read from PerfHelper preferences. Only a logged-in user
				// reaches the compose screen.
				if (PerfHelper.getBooleanData("p_user_login")) {
					Intent intent = new Intent();
					intent.putExtra("id", mId);
					intent.putExtra("type", type);
					intent.setClass(ArticleCommentsActivity.this,
							AritcleCommentActivity.class);
					// ADD_COMMENT lets onActivityResult recognise the return from the compose
					// screen.
					startActivityForResult(intent, ADD_COMMENT);
				} else {
					Utils.showToast("必须登录才能评论");
					Intent intent = new Intent();
					intent.putExtra("id", mId);
					intent.putExtra("type", type);
					intent.setClass(ArticleCommentsActivity.this,
							UserLogin.class);
					// Started without a request code, so returning from login does not refresh the
					// list.
					startActivity(intent);

				}
			}
		});

		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 异步刷新数据
		fragment = CommentsFragment.newInstance(mId, type);
		// Set on the instance before the transaction commits, so the fragment carries it when it
		// is attached.
		fragment.nodata_tip = com.example.palmtrends_utils.R.string.comment_list_no;// 无数据值
		fragment.mOnReflashTotal = mOnReflashTotal;
		transaction.add(R.id.content, fragment);
		transaction.commit();
	}

	public TextView how_text;

	// 通知刷新评论数据
	public CommentsFragment.OnReflashTotal mOnReflashTotal = new CommentsFragment.OnReflashTotal() {

		@Override
		public void onReflash(final Data data) {
			// The Handler binds to the looper of the thread that calls onReflash, and the label
			// update runs there. The total arrives in the date field of Data.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (data != null)
						how_text.setText(data.date + "条");
				}
			});
		}
	};

	public View comment_view;

	@SuppressWarnings("static-access")
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.comment_back) {
			this.finish();
		}
	}

	/**
	 * Fetches the count off the main thread, then formats it on Utils.h. An empty value or "0"
	 * shows "0条". Above 1000 shows "999+条", so 1500 gives 999+, but exactly 1000 shows "1000条". A
	 * failure in the network call or JSON parse is only printed.
	 */
	public void getComment() {
		new Thread() {
			public void run() {
				try {
					total = getCommentCount();
					Utils.h.post(new Runnable() {
						@Override
						public void run() {
							TextView countview = (TextView) findViewById(R.id.how_comments);
							if (TextUtils.isEmpty(total) || "0".equals(total)) {
								countview.setText("0条");
							} else {
								if (Integer.parseInt(total) > 1000)
									countview.setText("999+条");
								else
									countview.setText(total + "条");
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
	 * Written by the worker thread in getComment and read by the Runnable it posts.
	 */
	String total = "0";

	/**
	 * Sends action=commentcount plus the article id to Urls.app_api and returns the "count" field
	 * of the JSON reply. JSONObject.getString throws when that field is absent.
	 */
	public String getCommentCount() throws Exception {
		String count = "";
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "commentcount"));
		param.add(new BasicNameValuePair("id", mId));
		String strs = MySSLSocketFactory.getinfo(Urls.app_api, param);
		JSONObject jsonobject = new JSONObject(strs);
		count = jsonobject.getString("count");
		return count;
	}

	static final int ADD_COMMENT = 1;

	// 当发送评论后刷新数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Only the compose screen's result code 2 triggers a reload. Any other result leaves the
		// list as it is.
		if (requestCode == ADD_COMMENT && resultCode == 2) {
			// reFlush runs on a new thread rather than the main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (fragment != null){
						fragment.reFlush();
					}
				}
			}).start();
		}
	}

	@Override
	public void things(View view) {

	}

}
