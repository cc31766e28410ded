/*
 * Runs phone-number registration by SMS in two steps. Tapping send_sms checks the number and
 * starts CurrentAync, which asks the server for a code; on response code "0" it starts a
 * once-per-second countdown that keeps the button disabled. Tapping the register button starts
 * Yanzheng, which posts the typed code with the number and, on "0", opens UserRegister with the
 * phone, the server's code, the typed code, isno and the referrer. Both tasks parse replies the
 * same way, writing the server message into the shared msg_str and the returned code into
 * sms_code, and report failures through toasts.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/*
 * 短信注册
 */
public class UserSMS extends Activity implements View.OnClickListener{
		private View btn_return,btn_register;
		private EditText edit_phone,edit_code,edit_pwd_affirm;
		private EditText editt_user_register_tuijianren;
		private TextView send_sms;
	
	/**
	 * Seconds left in the resend countdown; each CurrentAync resets it to 60 and its TimerTask
	 * decrements it on the UI thread.
	 */
	private int recLen = 60;
	/**
	 * One Timer for the whole activity; each successful send schedules a new task on it, and
	 * onDestroy cancels it, which also drops any pending countdown.
	 */
	Timer timer = new Timer();
	
	private int sex_register=1;//注册选择的性别，默认1
	/**
	 * Text shown when a task ends with a null result or code "1"; parseJson replaces it with the
	 * server's msg, or a fixed fallback, whenever responseCode is nonzero, so a later network
	 * failure can show the message left by an earlier reply.
	 */
	private String msg_str = "服务异常";
	
	String sms_code = "";//接口返回的验证码
    /**
     * Taken from the launching Intent and only passed on unchanged to UserRegister.
     */
    String isno = "0";
    int sex = 1;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.user_sms_register);
		// getStringExtra returns null when the caller set no "isno", replacing the "0" default.
		isno = getIntent().getStringExtra("isno");
		initView();
	}
	
    
    private void initView(){
		/* 标题 */
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.title_title)).setText("注册");
    	btn_return = findViewById(R.id.title_back);
		btn_register = findViewById(R.id.btn_user_register_accomplish_register);
		
		edit_phone = (EditText) findViewById(R.id.editt_user_register_postbox);
		send_sms = (TextView) findViewById(R.id.send_sms);
		edit_code = (EditText) findViewById(R.id.editt_user_register_nickName);
		editt_user_register_tuijianren = (EditText) findViewById(R.id.editt_user_register_tuijianren);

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
			sex_register = 1;
			sex = 1;
			break;			
		case R.id.rl_register_choose_woman:
			sex_register = 2;
			sex = 2;
			break;
			
		case R.id.btn_user_register_accomplish_register://验证按钮
			if (edit_phone.getText().toString().equals("")) {
				Toast.makeText(UserSMS.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			else if(isNumberic(edit_phone.getText().toString())){
				Toast.makeText(UserSMS.this, "手机号只能为数字", Toast.LENGTH_SHORT).show();
				return;
			}
			Utils.showProcessDialog(this, "正在验证");
			new Yanzheng().execute((Void)null);
			break;

		case R.id.send_sms://短信发送
			if (edit_phone.getText().toString().equals("")) {
				Toast.makeText(UserSMS.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			else if(isNumberic(edit_phone.getText().toString().trim())){
				Toast.makeText(UserSMS.this, "手机号只能为数字", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The button is disabled before the request so repeated taps cannot start a second
			// send; onPostExecute re-enables it on failure, and on success the countdown does so
			// when it ends.
			send_sms.setText("正在发送...");
			send_sms.setBackgroundResource(R.drawable.send_sms_huise);
			send_sms.setClickable(false);
			
			new CurrentAync().execute((Void)null);
			break;
		default:

			break;
		}
	}
    
	    class CurrentAync extends AsyncTask<Void, Void, HashMap<String, Object>> {

	    // 倒计时任务，每次发送各用一个
	    TimerTask task = new TimerTask(){
		    public void run() {
		        // Timer callbacks run on the Timer's own thread, so the view changes are posted to
		        // the UI thread.
		        runOnUiThread(new Runnable() {// UI thread
		           @Override
		           public void run() {
		        	   recLen--;
		        	   
						send_sms.setText("("+recLen+")"+"秒后再次发送"); //显示：计时秒数数字
						send_sms.setBackgroundResource(R.drawable.send_sms_huise);
						send_sms.setClickable(false);
		        	   // Starting from 60, the ticks show 59 down to 0; the 61st tick, about 61 s
		        	   // after scheduling, makes recLen -1, restores the button and stops the
		        	   // task.
		        	   if(recLen < 0){ //计时完毕的方法
		        		   send_sms.setBackgroundResource(R.drawable.send_sms_btn);
		            	   send_sms.setText("获取验证码"); //重新显示
		            	   send_sms.setClickable(true);
		            	   // Stops only this TimerTask; the shared Timer stays usable for the next
		            	   // send.
		            	   cancel();
		            	   return; //跳出计时方法
		               }
		           }
		        });
		    }
		};
	
	    public CurrentAync() {
			super();
	       // The reset happens when the task is built, before the request, so every new send
	       // restarts the count from 60.
	       recLen = 60;
		}
	
	
		/**
		 * 请求发送验证码短信
		 */
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			BasicNameValuePair mPair01 = new BasicNameValuePair("type","pengyou");
			list.add(mPair01);
			
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			String responseString, url;
			Data data;
	
			try {
				// The phone number is appended directly to the configured URL; the only form field
				// sent is type=pengyou.
				url = getResources().getString(R.string.citylife_registerUserInfo_sms_url)+edit_phone.getText().toString();
				responseString = DNDataSource.list_FromNET(url, list);
				if(ShareApplication.debug) {
					System.out.println("短信注册返回:"+responseString);
				}
				data = parseJson(responseString);
	
				// obj1 holds responseCode as a string and obj the "code" field; sms_code becomes
				// the text "null" when no code came back, because String.valueOf(Object) maps null
				// that way.
				mhashmap.put("responseCode", data.obj1);
				mhashmap.put("results", data.obj);
				sms_code = String.valueOf(data.obj);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				// Any failure (missing resource, network error, malformed JSON) yields null, which
				// onPostExecute treats like code "1".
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
			// A nonzero responseCode stores the code, sets msg_str and returns without reading
			// "code"; zero stores "0" and reads "code" if present; with no responseCode key, obj1
			// is left as Data sets it, so onPostExecute matches none of its branches. Example:
			// {"responseCode":0,"code":"4821"} gives obj1 "0" and obj "4821".
			if (jsonobj.has("responseCode")) {
			    //服务器返回错误情况
				
				int code = jsonobj.getInt("responseCode");
				if(code !=0){
					data.obj1 = jsonobj.getString("responseCode");
					if (jsonobj.has("msg")) {
						msg_str = jsonobj.getString("msg");
					} else {
						msg_str = "此手机号已经被注册";
					}
					return data;
				}
				
				data.obj1 = jsonobj.getString("responseCode");
			}
			if (jsonobj.has("code")) {
				data.obj = jsonobj.getString("code");
			}
			return data;
	
		}
	
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			// Null and codes "1", "2" and "3" re-enable the button at once; only "0" starts the
			// countdown.
			if (result == null || "1".equals(result.get("responseCode"))) {
				Toast.makeText(UserSMS.this, msg_str, Toast.LENGTH_SHORT).show();
				send_sms.setBackgroundResource(R.drawable.send_sms_btn);//设置背景图
				send_sms.setText("获取验证码");
				send_sms.setClickable(true);
				return;
			} else if ("2".equals(result.get("responseCode"))) {
				Toast.makeText(UserSMS.this, "验证码发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
	
				send_sms.setBackgroundResource(R.drawable.send_sms_btn);
				send_sms.setText("获取验证码");
				send_sms.setClickable(true);
				return;
			} else if ("3".equals(result.get("responseCode"))) {
				Toast.makeText(UserSMS.this, "验证码发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
				send_sms.setBackgroundResource(R.drawable.send_sms_btn);
				send_sms.setText("获取验证码");
				send_sms.setClickable(true);
				return;
			} else if ("0".equals(result.get("responseCode"))) {
				Toast.makeText(UserSMS.this, "验证码成功，请注意查收", Toast.LENGTH_SHORT).show();
				timer.schedule(task, 1000, 1000);//1秒后启动任务，每1秒执行一次
				return;
			}
	
		}
	
	    }

	/**
     * 判断字符串是否不是数字，不是数字时返回true
     */
	public static boolean isNumberic(String value) {
		boolean isNotNumber;
		try {
			Double.parseDouble(value);
			isNotNumber = false;
		}catch(NumberFormatException e) {
			isNotNumber = true;
		}
		return isNotNumber;
	}

	/*
	 * 提交
	 */
	class Yanzheng extends AsyncTask<Void, Void, HashMap<String, Object>> {
		
		public Yanzheng() {
			super();
		}


		/**
		 * 提交验证码进行验证
		 */
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			 // Sends the typed code and the phone number; the server decides whether they match.
			 BasicNameValuePair mPair01 = new BasicNameValuePair("code",edit_code.getText().toString());
			 BasicNameValuePair mPair02 = new BasicNameValuePair("iphone",edit_phone.getText().toString());
				list.add(mPair01);
				list.add(mPair02);
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			String responseString, url;
			Data data;

			try {
				url = getResources().getString(R.string.citylife_yanzheng_url);
				responseString = DNDataSource.list_FromNET(url, list);
				if(ShareApplication.debug) {
					System.out.println("短信验证返回:"+responseString);
				}
				data = parseJson(responseString);

				mhashmap.put("responseCode", data.obj1);
				mhashmap.put("results", data.obj);
				// Replaces the code kept from the send step with this reply's "code" field, and
				// that value is what reaches UserRegister as sms_code.
				sms_code = String.valueOf(data.obj);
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
			    //服务器返回错误情况
				
				int code = jsonobj.getInt("responseCode");
				if(code !=0){
					data.obj1 = jsonobj.getString("responseCode");
					if (jsonobj.has("msg")) {
						msg_str = jsonobj.getString("msg");
					}else{
						msg_str = "验证失败";
					}
					return data;
				}
				
				data.obj1 = jsonobj.getString("responseCode");
			}
			if (jsonobj.has("code")) {
				data.obj = jsonobj.getString("code");
			}
			return data;

		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			if (result == null || "1".equals(result.get("responseCode"))) {
				Toast.makeText(UserSMS.this, msg_str, Toast.LENGTH_SHORT).show();
				return;
			} else if ("2".equals(result.get("responseCode"))) {
				Toast.makeText(UserSMS.this, "验证码错误", Toast.LENGTH_SHORT).show();
				return;
			} else if ("3".equals(result.get("responseCode"))) {
				Toast.makeText(UserSMS.this, "验证码错误", Toast.LENGTH_SHORT).show();
				return;
				
			} else if ("0".equals(result.get("responseCode"))) {
				// On success everything collected on this screen is handed to UserRegister, and
				// this activity finishes so Back does not return to it.
				Utils.showToast("验证成功，请完成注册信息");
				Intent intent = new Intent();  
				intent.setClass(UserSMS.this, UserRegister.class);
				intent.putExtra("sms", edit_phone.getText().toString().trim());
				intent.putExtra("isno", isno);
				intent.putExtra("sms_code", sms_code);//服务器返回验证码
				intent.putExtra("codext", edit_code.getText().toString().trim());//输入的验证码
				intent.putExtra("recommended", editt_user_register_tuijianren.getText().toString().trim());//推荐人
				UserSMS.this.startActivity(intent);
				finish();
				return;
			}
	
		}
	
	    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();// 离开页面时停止倒计时
	}

}
