/*
 * Sets a new password for the phone number verified on the previous screen, taking the number and
 * code from the "sms" and "sms_code" intent extras. The submit click requires a non-empty password
 * that Double.parseDouble accepts and that matches the confirmation field, then CurrentAync posts
 * the code and password with the URL-encoded number appended to the resource URL. A zero response
 * code closes the screen with a success toast, a nonzero one shows the server's msg text, and any
 * exception shows a generic failure toast.
 */
package com.zalbetix.part_activiy;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevan.app.ShareApplication;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.loadimage.Utils;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetUserSMSqueren extends Activity implements View.OnClickListener{
	private View btn_return;
	private View btn_register;
    private EditText edit_pwd;
    private EditText edit_pwd_affirm;
    private int sex_register=1;
    /**
     * Starts as the verified code from the intent and is sent with the request; after the response
     * it is overwritten with the parsed response value.
     */
    String sms_code="";
    String sms_no="";
    int sex=1;//1=男 2=女 
    private int recLen = 60;
    Timer timer = new Timer();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.user_sms_xiugai);
		
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title_title)).setText("密码修改");
		// getStringExtra gives null when the extra is absent, and String.valueOf then makes the
		// URL end in the text "null".
		sms_no=getIntent().getStringExtra("sms");
		sms_code=getIntent().getStringExtra("sms_code");
		initView();
	}
	
	private void initView() {
		btn_return=findViewById(R.id.title_back);
		btn_register=findViewById(R.id.btn_user_register_accomplish_register);
	 	
		edit_pwd=(EditText) findViewById(R.id.editt_user_register_postbox);
		edit_pwd_affirm=(EditText) findViewById(R.id.editt_user_register_nickName);

		btn_return.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.rl_register_choose_man:
			sex_register=1;
			sex=1;
			break;
		case R.id.rl_register_choose_woman:
			sex_register=2;
			sex=2;
			break;
		// Checks run in order and stop at the first failure: empty gives the empty toast, "abc"
		// gives the digits-only toast, and "123" against "124" gives the mismatch toast.
		case R.id.btn_user_register_accomplish_register:
			if(edit_pwd.getText().toString().equals("")){
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(isNumberic(edit_pwd.getText().toString())){
				Toast.makeText(this, "密码只能为数字", Toast.LENGTH_SHORT).show();
				break;
			}
			
			if(!edit_pwd.getText().toString().equals(edit_pwd_affirm.getText().toString())){
				Toast.makeText(this, "两次密码输入不相同，请重新输入", Toast.LENGTH_SHORT).show();
				break;
			}
			// The progress dialog shown here is dismissed by onPostExecute on every outcome.
			Utils.showProcessDialog(this, "正在请求修改...");
			new CurrentAync().execute((Void)null);
			break;
		default:
			break;
		}
	}
	
	 class CurrentAync extends AsyncTask<Void, Void, HashMap<String, Object>>
		{			

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
				// The body carries the fixed type, the verified code and the new password; the
				// phone number goes only into the URL.
				ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
				BasicNameValuePair mPair01 = new BasicNameValuePair("type", "pengyou");
				BasicNameValuePair mPair02 = new BasicNameValuePair("code", sms_code);
				BasicNameValuePair mPair03 = new BasicNameValuePair("passWord", edit_pwd.getText().toString());
				list.add(mPair01);
				list.add(mPair02);
				list.add(mPair03);
				HashMap<String, Object> mhashmap = new HashMap();
				try {
					String json_str = DNDataSource.list_FromNET(getResources().getString(R.string.citylife_getuserxiugai_sms_url)+URLEncoder.encode(String.valueOf(sms_no), "UTF-8"), list);
					if(ShareApplication.debug){
	    				System.out.println("短信确认修改密码返回:"+json_str);
	    			}
					Data data=parseJson(json_str);
					mhashmap.put("responseCode", data.obj1);
					mhashmap.put("results", data.obj);
					sms_code=String.valueOf(data.obj);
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
		 * Unlike the SMS screen's parser, a nonzero responseCode stores the server's msg text in
		 * obj1, so the failure toast can show it. A zero code sets both obj1 and obj to "0". If
		 * msg is missing, getString throws and the task reports a null map.
		 */
		public Data parseJson(String json) throws Exception {
			Data data = new Data();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("responseCode")) {
				int code = jsonobj.getInt("responseCode");
				if (code != 0) {
					data.obj1 = jsonobj.getString("msg");
					return data;
				} else {
					data.obj1 = jsonobj.getString("responseCode");
				}
			}
			if (jsonobj.has("responseCode")) {
				data.obj=jsonobj.getString("responseCode");
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, Object> reslut) {
			super.onPostExecute(reslut);
		      Utils.dismissProcessDialog();
		      
		     if(reslut==null){
					Toast.makeText(GetUserSMSqueren.this, "修改失败，请稍后再试", Toast.LENGTH_SHORT).show();
		    }else if("0".equals(reslut.get("responseCode"))){
				Toast.makeText(GetUserSMSqueren.this, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
				finish();
			}else {
				// Here the value under "responseCode" is the server's msg text, not the numeric
				// code.
				Toast.makeText(GetUserSMSqueren.this, "修改失败,"+reslut.get("responseCode"), Toast.LENGTH_SHORT).show();
		    }
		  }
		}

	 /**
	  * Returns true when Double.parseDouble rejects the string, so a password like "abc123" is
	  * refused and "123456" accepted.
	  */
	 public static boolean isNumberic(String str) {
         try {
              Double.parseDouble(str);
             } 
         catch (NumberFormatException e) {
                   return true;
              }
         return false;
         }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
}
