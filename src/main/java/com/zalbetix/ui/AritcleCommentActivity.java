/*
 * Posts a comment on the shared post whose id arrives as the "id" extra, under the stored user id.
 * The right title button checks the trimmed text and runs SendAync, which sends shareId, userId
 * and content and returns the reply's code field. Only code "1" sets result 2 and closes. Anything
 * else, including a network error, shows a failure toast and keeps the text for another try.
 */
package com.zalbetix.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellevan.datasource.DNDataSource;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 发表评论 on the post "id" (the callers have checked the login); a comment added gives result 2.
 */
public class AritcleCommentActivity extends Activity {
	private EditText edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_msg_xiugai_next);
		((TextView) findViewById(R.id.title_title)).setText("发表评论");
		((TextView) findViewById(R.id.title_btn_right)).setText("发表");
		edit = (EditText) findViewById(R.id.user_xiugai_edit);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_btn_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input is refused, and the trimmed text is what is sent.
				if (edit.getText().toString().trim().equals("")) {
					Utils.showToast("请输入评论内容");
				} else {
					new SendAync().execute(edit.getText().toString().trim());
				}
			}
		});
	}

	class SendAync extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("shareId", getIntent().getStringExtra("id")));
			param.add(new BasicNameValuePair("userId", PerfHelper.getStringData("xiaoquuserid")));
			param.add(new BasicNameValuePair("content", params[0]));
			try {
				JSONObject json = new JSONObject(DNDataSource.list_FromNET(
						getResources().getString(R.string.citylife_user_add_bbs_url), param));
				// A reply without code yields null, which onPostExecute treats as failure.
				// getString also turns a numeric 1 into "1", so both forms count as success.
				return json.has("code") ? json.getString("code") : null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String code) {
			if ("1".equals(code)) {
				Utils.showToast("添加评论成功");
				// Callers see result code 2 only on success; leaving with the back button keeps
				// the default canceled result.
				setResult(2);
				finish();
			} else {
				Utils.showToast("添加评论出错");
			}
		}
	}
}
