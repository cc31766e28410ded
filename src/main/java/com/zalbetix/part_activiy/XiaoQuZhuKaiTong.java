/*
 * Reuses the user registration layout so a community owner can open a merchant account: unneeded
 * rows are hidden and the postbox field becomes the phone field. onClick validates the form, shows
 * a progress dialog and runs CurrentAync. CurrentAync posts the fields together with the owner id
 * and village id that XiaoQuZhuLogin stores after a login. onPostExecute closes the dialog and
 * toasts one of three outcomes: request failure, the server's msg on a non-zero responseCode, or
 * success followed by closing.
 */
package com.zalbetix.part_activiy;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevan.datasource.DNDataSource;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 商家开通: a community owner opens a merchant account in the owner's community (the registration
 * with isNo "1", no SMS code).
 */
public class XiaoQuZhuKaiTong extends Activity implements View.OnClickListener {
	private EditText edit_name;
	private EditText edit_phone;
	private EditText edit_pwd;
	private EditText edit_pwd_affirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_register);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_title)).setText("商家开通");
		((View) findViewById(R.id.editt_user_register_xiaoqu).getParent()).setVisibility(View.GONE);
		((View) findViewById(R.id.zhuce_man_img).getParent()).setVisibility(View.GONE);
		edit_name = (EditText) findViewById(R.id.editt_user_register_nickName);
		edit_phone = (EditText) findViewById(R.id.editt_user_register_postbox);
		// The postbox field is reused for the phone number, which is sent as iphone.
		edit_phone.setHint("手机号");
		edit_pwd = (EditText) findViewById(R.id.editt_user_register_pwd);
		edit_pwd_affirm = (EditText) findViewById(R.id.editt_user_register_pwd_affirm);
		findViewById(R.id.btn_user_register_accomplish_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button and the register button get this listener, so every click that is
		// not back reaches validation.
		if (v.getId() == R.id.title_back) {
			finish();
		} else if (edit_name.getText().toString().trim().length() == 0 || edit_phone.getText().toString().trim().length() == 0
				|| edit_pwd.getText().toString().length() < 6) {
			Toast.makeText(this, "注意：信息不能为空，密码不能低于6位", Toast.LENGTH_SHORT).show();
		} else if (!edit_pwd.getText().toString().equals(edit_pwd_affirm.getText().toString())) {
			Toast.makeText(this, "注意：两次输入的密码必须一致", Toast.LENGTH_SHORT).show();
		} else {
			Utils.showProcessDialog(this, "正在开通...");
			// The dialog is dismissed in onPostExecute on every outcome.
			new CurrentAync().execute((Void) null);
		}
	}

	/** The registration of the owner's new merchant; gives the reply, or null when the request fails. */
	class CurrentAync extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			// Name and password are sent untrimmed; only the phone is trimmed.
			list.add(new BasicNameValuePair("userName", edit_name.getText().toString()));
			list.add(new BasicNameValuePair("userPwd", edit_pwd.getText().toString()));
			list.add(new BasicNameValuePair("iphone", edit_phone.getText().toString().trim()));
			// Both values come from the preferences XiaoQuZhuLogin writes after a successful
			// login.
			list.add(new BasicNameValuePair("recommended", PerfHelper.getStringData("xiaoquzhu_id")));
			list.add(new BasicNameValuePair("villageId", PerfHelper.getStringData("xiaoquzhu_villageid")));
			list.add(new BasicNameValuePair("isNo", "1"));
			list.add(new BasicNameValuePair("code", ""));
			try {
				// Any failure, whether network or JSON, becomes null, which onPostExecute reports
				// as a failed request.
				return new JSONObject(DNDataSource.list_FromNET(getResources().getString(R.string.citylife_registerUserInfo_url), list));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			Utils.dismissProcessDialog();
			if (result == null) {
				Toast.makeText(XiaoQuZhuKaiTong.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
			} else if (result.optInt("responseCode") != 0) {
				Toast.makeText(XiaoQuZhuKaiTong.this, "开通失败，" + result.optString("msg"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(XiaoQuZhuKaiTong.this, "开通成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
