/*
 * Lets a user request an SMS verification code for a phone number, then checks the entered code
 * with the server before opening the password-change screen. Clicks drive two background tasks:
 * CurrentAync asks for the code and, on success, starts a countdown on the activity's shared timer
 * that keeps the send button disabled; Yanzheng submits the phone and entered code and, on a zero
 * response, opens GetUserSMSqueren with both values and closes this screen. Both tasks parse the
 * server JSON by the same rules and hand onPostExecute a null map for any exception. onDestroy
 * cancels the timer.
 */
package com.zalbetix.part_activiy;

import android.app.Activity;
import android.content.Intent;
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
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetUserSMS extends Activity implements View.OnClickListener{
	private View btn_return;
	private View btn_register;
    private EditText edit_phone,edit_nickName,edit_pwd_affirm;
    private TextView send_sms;
    private EditText edit_code;
    private int sex_register=1;
    /**
     * Overwritten by each task with the response's code field, or with the text "null" when the
     * response carried none.
     */
    String sms_code="";
    int sex=1;//1=男 2=女 
	/**
	 * The title text comes from the caller's "title" extra; the back button is shown and the right
	 * title button hidden before initView wires the listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.user_sms_register);
		
		((TextView)findViewById(R.id.tishi_text)).setText("输入手机号，获得验证码，验证成功可修改密码");
		
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title_title)).setText(getIntent().getStringExtra("title"));
		
		initView();
	}
	
	/**
	 * The phone entry uses the layout's postbox field id and the code entry its nickName field id,
	 * so layout changes must keep those ids paired this way.
	 */
	private void initView() {
		findViewById(R.id.tuijian_view).setVisibility(View.GONE);
		btn_return=findViewById(R.id.title_back);
		btn_register=findViewById(R.id.btn_user_register_accomplish_register);
		
		edit_phone=(EditText) findViewById(R.id.editt_user_register_postbox);
		send_sms=(TextView)findViewById(R.id.send_sms);
		edit_code=(EditText) findViewById(R.id.editt_user_register_nickName);
		send_sms.setOnClickListener(this);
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
		// Submit path: reject an empty phone, then any text Double.parseDouble cannot read, and
		// only then show the progress dialog that Yanzheng's onPostExecute dismisses.
		case R.id.btn_user_register_accomplish_register:
			if(edit_phone.getText().toString().equals("")){
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			// isNumberic returns true when parsing fails, so "138abc" shows the digits-only toast
			// while "13800000000" passes.
			if(isNumberic(edit_phone.getText().toString())){
				Toast.makeText(this, "手机号只能为数字", Toast.LENGTH_SHORT).show();
				break;
			}
			Utils.showProcessDialog(this, "正在验证");
			new Yanzheng().execute((Void)null);
			break;
		// Send path: the same two phone checks run on the trimmed text before any request is made.
		case R.id.send_sms://发送短信验证码
			if(edit_phone.getText().toString().equals("")){
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if(isNumberic(edit_phone.getText().toString().trim())){
				Toast.makeText(this, "手机号只能为数字", Toast.LENGTH_SHORT).show();
				break;
			}
			send_sms.setText("正在发送...");
			send_sms.setBackgroundResource(R.drawable.send_sms_huise);
			// Making the button unclickable first stops a second tap from starting another
			// request; onPostExecute re-enables it on failure, and the countdown re-enables it
			// after success.
			send_sms.setClickable(false);
			new CurrentAync().execute((Void)null);
			break;
		default:
			break;
		}
	}
	
	 /**
	  * Requests an SMS code for the phone number and, on a zero response code, schedules its own
	  * countdown task on the activity's timer.
	  */
	 class CurrentAync extends AsyncTask<Void, Void, HashMap<String, Object>>
		{			
		   // 每秒倒计时一次，结束后恢复发送按钮
		   TimerTask task = new TimerTask() {  
		       @Override  
		       public void run() {  
		           // Timer calls run() on its own background thread, so every view change is
		           // posted to the UI thread.
		           runOnUiThread(new Runnable() {      // UI thread  
		               @Override  
		               public void run() {  
							// recLen starts at 60, so the first tick after one second shows 59;
							// the tick that takes it to -1 restores the button, about 61 seconds
							// after success.
							recLen--;  
								send_sms.setText("("+recLen+")秒后再次发送");
								send_sms.setBackgroundResource(R.drawable.send_sms_huise);
								send_sms.setClickable(false);
								if(recLen<0){
									send_sms.setBackgroundResource(R.drawable.send_sms_btn);
									send_sms.setText("获取验证码");
									send_sms.setClickable(true);
									// Cancelling only this task leaves the shared timer usable,
									// and resetting recLen makes the next successful send count
									// down from 60 again.
									task.cancel();
									recLen = 60;
								}
		               }  
		           });  
		       }  
		   }; 

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
				// The request body carries only the fixed type pair; the phone number goes
				// URL-encoded onto the end of the resource URL instead.
				ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
				BasicNameValuePair mPair01 = new BasicNameValuePair("type", "pengyou");
				list.add(mPair01);
				HashMap<String, Object> mhashmap = new HashMap();
				try {
					String json_str = DNDataSource.list_FromNET(getResources().getString(R.string.citylife_getuser_sms_url)+URLEncoder.encode(edit_phone.getText().toString(), "UTF-8"), list);
					if(ShareApplication.debug){
	    				System.out.println("短信注册返回:"+json_str);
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
		 * A nonzero responseCode is stored as text and returned without reading code; a zero one
		 * is stored as "0" and then code is read if present. With no responseCode key, obj1 keeps
		 * the Data default, so onPostExecute matches none of its cases.
		 */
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
			if (jsonobj.has("code")) {
				data.obj=jsonobj.getString("code");
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, Object> reslut) {
			super.onPostExecute(reslut);
		      // Dismissing the progress dialog here is harmless even though the send path does not
		      // show one.
		      Utils.dismissProcessDialog();
		      
		      Utils.dismissProcessDialog();
		      if(reslut!=null){
		    	  // Codes "1", "2" and "3" all give the same failure toast and put the button back
		    	  // to its clickable "get code" state.
		    	  if("1".equals(reslut.get("responseCode"))){
	    				Toast.makeText(GetUserSMS.this, "验证码发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
	    				send_sms.setBackgroundResource(R.drawable.send_sms_btn);
	    				send_sms.setText("获取验证码");
	    				send_sms.setClickable(true);
	    				return;
	    			}else if("2".equals(reslut.get("responseCode"))){
			    		    Toast.makeText(GetUserSMS.this, "验证码发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
		    				send_sms.setBackgroundResource(R.drawable.send_sms_btn);
		    				send_sms.setText("获取验证码");
		    				send_sms.setClickable(true);
			    			return;
	    			}else if("3".equals(reslut.get("responseCode"))){
	    				    Toast.makeText(GetUserSMS.this, "验证码发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
		    				send_sms.setBackgroundResource(R.drawable.send_sms_btn);
		    				send_sms.setText("获取验证码");
		    				send_sms.setClickable(true);
		    				return;
	    			}else if("0".equals(reslut.get("responseCode"))){
					    Toast.makeText(GetUserSMS.this, "验证码成功，请注意查收", Toast.LENGTH_SHORT).show();
					    // First tick after one second, then one tick per second on the shared
					    // timer.
					    timer.schedule(task, 1000, 1000);  
		    		}
		      }else {
		    	  Toast.makeText(GetUserSMS.this, "验证码发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
				  send_sms.setBackgroundResource(R.drawable.send_sms_btn);
				  send_sms.setText("获取验证码");
				  send_sms.setClickable(true);
		      }
	
		  }
		}
	 /**
	  * One timer thread per activity, shared by every countdown task and cancelled in onDestroy.
	  */
	 Timer timer = new Timer(); 
	//Timer来控制任务  
	   private int recLen = 60;  
	  
	 /**
	  * Returns true when the string is not a number Double.parseDouble accepts, so "12.5" and
	  * "1e3" count as numbers and "" returns true.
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
	 
	 /**
	  * Posts the entered code and phone to the verification URL; a zero responseCode moves on to
	  * GetUserSMSqueren.
	  */
	 class Yanzheng extends AsyncTask<Void, Void, HashMap<String, Object>>
		{			

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
				ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
				// The code and phone travel as form pairs here, unlike the send task, which puts
				// the phone in the URL.
				BasicNameValuePair mPair01 = new BasicNameValuePair("code", edit_code.getText().toString());
				BasicNameValuePair mPair02 = new BasicNameValuePair("iphone", edit_phone.getText().toString());
				list.add(mPair01);
				list.add(mPair02);
				HashMap<String, Object> mhashmap = new HashMap();
				try {
					String json_str = DNDataSource.list_FromNET(getResources().getString(R.string.citylife_yanzheng_url), list);
					if(ShareApplication.debug){
	    				System.out.println("短信验证返回:"+json_str);
	    			}
					

					// Same parsing rules as CurrentAync: a nonzero responseCode returns at once, a
					// zero one also reads code.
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
			if (jsonobj.has("code")) {
				data.obj=jsonobj.getString("code");
			}
			return data;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, Object> reslut) {
			super.onPostExecute(reslut);
		      Utils.dismissProcessDialog();
		      // Codes "1", "2", "3" and a null map give the wrong-code toast; any other code only
		      // dismisses the dialog and leaves the user on this screen.
		      if(reslut!=null){
		    	  if("1".equals(reslut.get("responseCode"))){
	    				 Utils.showToast("验证码错误");
	    				return;
	    			}else if("2".equals(reslut.get("responseCode"))){
	    				Utils.showToast("验证码错误");
			    		return;
	    			}else if("3".equals(reslut.get("responseCode"))){
	    				Utils.showToast("验证码错误");
	    				return;
	    			}else if("0".equals(reslut.get("responseCode"))){
	    				Utils.showToast("验证成功，请完成注册信息");
					    // GetUserSMSqueren reads these trimmed values back through the "sms" and
					    // "sms_code" extras.
					    Intent intent=new Intent().setClass(GetUserSMS.this, GetUserSMSqueren.class);
					    intent.putExtra("sms", edit_phone.getText().toString().trim());
					    intent.putExtra("sms_code", edit_code.getText().toString().trim());
					    startActivity(intent);
					    // Finishing here means returning from the password screen skips back past
					    // this one.
					    finish();
		    		}
		      }else {
		    	  Utils.showToast("验证码错误");
		      }
	
		  }
		}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();// 离开页面时停止倒计时
	}
}
