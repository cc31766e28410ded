/*
 * Logs a community owner in, or jumps straight to XiaoQuZhuGuanLi_list_Activity when the
 * xiaoquzhu_islogin preference is already true. It reuses the user login layout with the title
 * row, registration and forgot-password buttons hidden. A click with both fields non-blank shows a
 * progress dialog and runs CurrentAync. On a zero responseCode it stores the owner id, the village
 * id and the login flag, which XiaoQuZhuKaiTong and later starts of this screen read. It then
 * opens management and closes.
 */
package com.zalbetix.part_activiy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.dramerel.fragmentactivity.XiaoQuZhuGuanLi_list_Activity;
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
 * 小区主登录: logs a community owner in (seller "2") and opens the shop management.
 */
public class XiaoQuZhuLogin extends Activity implements View.OnClickListener {
	private EditText edit_userPwd;
	private EditText edit_userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Checked before setContentView, so a stored login never builds the form. The return stops
		// the setup below, because guanli has already finished the activity.
		if (PerfHelper.getBooleanData("xiaoquzhu_islogin")) {
			guanli();
			return;
		}
		setContentView(R.layout.user_login);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.btn_login_login).setOnClickListener(this);
		((View) findViewById(R.id.title_btn_one).getParent()).setVisibility(View.GONE);
		findViewById(R.id.btn_zhuce).setVisibility(View.GONE);
		findViewById(R.id.btn_mimawangji).setVisibility(View.GONE);
		edit_userName = (EditText) findViewById(R.id.editt_user_login_userName);
		edit_userPwd = (EditText) findViewById(R.id.editt_user_login_userPwd);
	}

	void guanli() {
		startActivity(new Intent(this, XiaoQuZhuGuanLi_list_Activity.class));
		// Finishing keeps the login screen off the back stack, so going back from management does
		// not return here.
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		} else if (!edit_userName.getText().toString().trim().equals("") && !edit_userPwd.getText().toString().trim().equals("")) {
			Utils.showProcessDialog(this, "正在登录...");
			new CurrentAync().execute((Void) null);
		} else {
			Utils.showToast("账号或者密码不能为空");
		}
	}

	/** The login with seller "2"; gives the reply, or null when the request fails. */
	class CurrentAync extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userName", edit_userName.getText().toString()));
			param.add(new BasicNameValuePair("userPwd", edit_userPwd.getText().toString()));
			param.add(new BasicNameValuePair("seller", "2"));
			param.add(new BasicNameValuePair("type", "pengyou"));
			try {
				return new JSONObject(DNDataSource.list_FromNET(getResources().getString(R.string.citylife_loginUserInfo_url), param));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			Utils.dismissProcessDialog();
			if (result == null) {
				Toast.makeText(XiaoQuZhuLogin.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else if (result.optInt("responseCode") != 0) {
				// optInt gives 0 for a missing responseCode, so such a reply takes the success
				// branch.
				Toast.makeText(XiaoQuZhuLogin.this, "登录失败，请输入正确的用户名和密码", Toast.LENGTH_SHORT).show();
			} else {
				JSONObject obj = result.optJSONObject("list");
				// optString stores an empty string for any field missing from the list object.
				PerfHelper.setInfo("xiaoquzhu_id", obj.optString("id"));
				PerfHelper.setInfo("xiaoquzhu_villageid", obj.optString("villageId"));
				// Once this flag is true, later starts of this screen skip the form.
				PerfHelper.setInfo("xiaoquzhu_islogin", true);
				guanli();
			}
		}
	}
}
