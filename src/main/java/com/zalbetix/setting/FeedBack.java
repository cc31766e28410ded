/*
 * Collects free-text feedback and posts it, with the stored user id, on a background thread. The
 * screen closes only when the server answers responseCode 0. The layout is one used for editing,
 * so the title and the right button's text are set here. The back title button closes at once, and
 * the right title button sends.
 */
package com.zalbetix.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈: a text box and 发送; the text goes to the server with the user's id.
 */
public class FeedBack extends Activity implements View.OnClickListener {
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_msg_xiugai_next);
		((TextView) findViewById(R.id.title_title)).setText("意见反馈");
		((TextView) findViewById(R.id.title_btn_right)).setText("发送");
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_btn_right).setOnClickListener(this);
		content = (EditText) findViewById(R.id.user_xiugai_edit);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		} else if (content.getText().toString().trim().length() == 0) {
			Utils.showToast("请输入反馈内容");
		} else {
			final String text = content.getText().toString();
			// The request runs off the UI thread; each accepted tap starts its own request.
			new Thread() {
				@Override
				public void run() {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("userId", PerfHelper.getStringData("xiaoquuserid")));
					params.add(new BasicNameValuePair("content", text));
					try {
						JSONObject json = new JSONObject(MySSLSocketFactory.getinfo(getString(R.string.citylife_feedback_url), params));
						// Any code other than 0 shows the server's msg, or an empty toast when msg
						// is absent.
						if (json.getInt("responseCode") == 0) {
							Utils.showToast("感谢您的反馈");
							finish();
						} else {
							Utils.showToast(json.optString("msg"));
						}
					} catch (Exception e) {
						// Network failures and unparsable replies end here, including a reply with
						// no responseCode.
						Utils.showToast(R.string.network_error);
					}
				}
			}.start();
		}
	}
}
