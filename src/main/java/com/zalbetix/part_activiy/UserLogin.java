/*
 * Runs a login screen where one of three tabs picks the login role, then posts the entered
 * credentials and reads the profile the server returns. isGeren is state shared by the tab clicks,
 * the register button and the background request, which sends it as seller. Pressing login with
 * both fields filled shows a progress dialog and starts CurrentAync. Its doInBackground calls the
 * login URL and turns the JSON reply into a map via parseJson. Its onPostExecute then hands each
 * profile field to PerfHelper.setInfo and either opens ActivityXiaoQuList or just closes.
 */
package com.zalbetix.part_activiy;

import android.app.Activity;
import android.app.AlertDialog;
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

public class UserLogin extends Activity implements View.OnClickListener {
	private AlertDialog mAlertDialog = null;
	private TextView mButtonReturn;
	private TextView mButtonLogin;
	private EditText edit_userPwd;
	private EditText edit_userName;
	private TextView mTextView1,mTextView2,mTextView3;
	private TextView mimawangji;
	private String isGeren="0";//登录身份（按选中的标签为0、1或3），作为seller参数提交
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_login);
		// Runs after setContentView because every findViewById in initView needs the inflated
		// layout.
		initView();
	}
	private void initView() {
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		mTextView1 = (TextView) this.findViewById(R.id.title_btn_one);
		mTextView2 = (TextView) this.findViewById(R.id.title_btn_two);
		mTextView3 = (TextView) this.findViewById(R.id.title_btn_three);
		
		mTextView1.setOnClickListener(this);
		mTextView2.setOnClickListener(this);
		mTextView3.setOnClickListener(this);
		
		mButtonReturn = (TextView) findViewById(R.id.title_back);
		mButtonLogin = (TextView) findViewById(R.id.btn_login_login);
		edit_userName = (EditText) findViewById(R.id.editt_user_login_userName);
		edit_userPwd = (EditText) findViewById(R.id.editt_user_login_userPwd);
		mimawangji = (TextView) findViewById(R.id.btn_mimawangji);
		findViewById(R.id.btn_zhuce).setOnClickListener(this);
		// The password link has its own listener instead of going through onClick. It opens
		// GetUserSMS with a title extra and does not finish this screen, so back returns here.
		mimawangji.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itent = new Intent();
				itent.setClass(UserLogin.this, GetUserSMS.class);
				itent.putExtra("title", "修改密码");
				startActivity(itent);
				
			}
		});
		mButtonReturn.setOnClickListener(this);
		mButtonLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_btn_one:
				mTextView1.setBackgroundResource(R.drawable.shangjia_top_h);
				mTextView2.setBackgroundResource(R.drawable.shangjia_center_n);
				mTextView3.setBackgroundResource(R.drawable.jingping_btn_n);
				
				mTextView1.setTextColor(getResources().getColor(R.color.blue));
				mTextView2.setTextColor(getResources().getColor(R.color.white));
				mTextView3.setTextColor(getResources().getColor(R.color.white));
				// Tab one is the only case that shows the register button, and it also sets
				// isGeren to "0"; tabs two and three hide it.
				findViewById(R.id.btn_zhuce).setVisibility(View.VISIBLE);
				isGeren = "0";
			break;
		case R.id.title_btn_two:
				mTextView1.setBackgroundResource(R.drawable.shangjia_top_n);
				mTextView2.setBackgroundResource(R.drawable.shangjia_center_h);
				mTextView3.setBackgroundResource(R.drawable.jingping_btn_n);
				
				mTextView1.setTextColor(getResources().getColor(R.color.white));
				mTextView2.setTextColor(getResources().getColor(R.color.blue));
				mTextView3.setTextColor(getResources().getColor(R.color.white));
				findViewById(R.id.btn_zhuce).setVisibility(View.GONE);
				isGeren = "1";
			break;
		case R.id.title_btn_three:
				mTextView1.setBackgroundResource(R.drawable.shangjia_top_n);
				mTextView2.setBackgroundResource(R.drawable.shangjia_center_n);
				mTextView3.setBackgroundResource(R.drawable.jingping_btn_h);
				
				mTextView1.setTextColor(getResources().getColor(R.color.white));
				mTextView2.setTextColor(getResources().getColor(R.color.white));
				mTextView3.setTextColor(getResources().getColor(R.color.blue));
				findViewById(R.id.btn_zhuce).setVisibility(View.GONE);
				isGeren = "3";
			break;
		case R.id.btn_zhuce:
			// Passes the current tab value as "isno" and finishes, so pressing back from UserSMS
			// skips this screen.
			intent.setClass(this, UserSMS.class);
			intent.putExtra("isno", isGeren);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_login_login:
			// Trimming is only used for the emptiness check; doInBackground sends the raw text.
			// For example, " bob " passes the check and is sent with its spaces.
			if(!edit_userName.getText().toString().trim().equals("")&&!edit_userPwd.getText().toString().trim().equals("")){
				// This dialog stays up until onPostExecute dismisses it as its first step.
				Utils.showProcessDialog(this, "正在登录...");
				new CurrentAync().execute((Void)null);
			}else{
				Utils.showToast("账号或者密码不能为空");
			}
			break;
		}
	}
	
	/**
	 * doInBackground returns a map holding "responseCode" and "results", or null when anything
	 * throws. onPostExecute then reacts on the UI thread.
	 */
	class CurrentAync extends AsyncTask<Void, Void, HashMap<String, Object>> {
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			// Network state is checked only after the request. With no network the screen shows an
			// error and closes, whatever the result was.
			if (!Utils.isNetworkAvailable(UserLogin.this)) {
				Utils.showToast(R.string.network_error);
				finish();
			} else {
				if (result == null) {
					Toast.makeText(UserLogin.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
				} else {
					// Codes are compared as strings taken from data.obj1. Any value other than "1"
					// or "0", including null, shows nothing and leaves the screen open.
					if("1".equals(result.get("responseCode"))){
						Toast.makeText(UserLogin.this,"登录失败，请输入正确的用户名和密码",Toast.LENGTH_SHORT).show();
					}else if("0".equals(result.get("responseCode"))){
						@SuppressWarnings("unchecked")
						ArrayList<Listitem> user_listArrayList  = ((ArrayList<Listitem>) result.get("results"));
						// The user id is saved under two keys, as other3 is below;
						// readers of either key get the same value.
						PerfHelper.setInfo("xiaoquuserid", user_listArrayList.get(0).nid);
						PerfHelper.setInfo("p_user_setting", user_listArrayList.get(0).nid);
						PerfHelper.setInfo("xiaoqudianhua", user_listArrayList.get(0).other1);
						PerfHelper.setInfo("xiaoquuserinter", user_listArrayList.get(0).level);
						PerfHelper.setInfo("xiaoquusername", user_listArrayList.get(0).title);
						PerfHelper.setInfo("xiaoquuserlogo", user_listArrayList.get(0).icon);
						PerfHelper.setInfo("xiaoqugerenimglist", user_listArrayList.get(0).img_list_1);
						PerfHelper.setInfo("xiaoquusersex", user_listArrayList.get(0).other);
						// other2 (sellIsNo, where an empty value becomes "0") is also stored under
						// two keys.
						PerfHelper.setInfo("xiaoqutype", user_listArrayList.get(0).other2);
						PerfHelper.setInfo("xiaoqulogintype", user_listArrayList.get(0).other2);
						PerfHelper.setInfo("xiaoquuserage", user_listArrayList.get(0).list_type);
						PerfHelper.setInfo("xiaoqujob", user_listArrayList.get(0).isad);
						PerfHelper.setInfo("xiaoxiaoquloupai", user_listArrayList.get(0).address);
						PerfHelper.setInfo("xiaoquqinggan", user_listArrayList.get(0).ishead);
						PerfHelper.setInfo("xiaoqulike", user_listArrayList.get(0).show_type);
						PerfHelper.setInfo("xiaoqucaddress", user_listArrayList.get(0).shangjia);
						PerfHelper.setInfo("xiaoqugerensuom", user_listArrayList.get(0).des);
						PerfHelper.setInfo("xiaoquuservillageid", user_listArrayList.get(0).other3);
						PerfHelper.setInfo("myxiaoquid", user_listArrayList.get(0).other3);
						// The login flag is set before the village check, so it is true on both
						// branches.
						PerfHelper.setInfo("p_user_login", true);
						// author holds villageName. An empty name stores a placeholder for both
						// village keys, prompts the user and opens ActivityXiaoQuList. The flag
						// below is stored as the string "false" or "true", not as a boolean.
						if(user_listArrayList.get(0).author.equals("")){
							PerfHelper.setInfo("nowxiaoqu","选择小区");
							PerfHelper.setInfo("myxiaoqu","选择小区");
							Utils.showToast("小区未选择，请选择你在的小区，以便获得更好的服务");
							Intent intent = new Intent();
							intent.setClass(UserLogin.this, ActivityXiaoQuList.class);
							startActivity(intent);
							PerfHelper.setInfo("userhasxiaoquxiaoqulogintype","false");
						}else{
							PerfHelper.setInfo("userhasxiaoquxiaoqulogintype","true");
							PerfHelper.setInfo("nowxiaoqu",user_listArrayList.get(0).author);
							PerfHelper.setInfo("myxiaoqu",user_listArrayList.get(0).author);
						}
						// Called on both branches, so after a login without a village
						// ActivityXiaoQuList is left on top.
						finish();
					}
				}
			}
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userName", edit_userName.getText().toString()));
			param.add(new BasicNameValuePair("userPwd", edit_userPwd.getText().toString()));
			param.add(new BasicNameValuePair("seller", isGeren));
			param.add(new BasicNameValuePair("type", "pengyou"));
			HashMap<String, Object> mhashmap;
			mhashmap = new HashMap<String, Object>();
			try {
				// Resources.NotFoundException is raised if the URL string is missing. It is caught
				// separately but ends the same way as any other failure: a null map and the "请求失败"
				// toast.
				String json = DNDataSource.list_FromNET(getResources().getString(R.string.citylife_loginUserInfo_url),param);				
				// The raw reply is printed only when ShareApplication.debug is set.
				if (ShareApplication.debug) {
					System.out.println("用户登录返回:" + json);
				}
				// parseJson throws on invalid JSON or a missing "list" object or "id" field. That
				// lands in the catch blocks below.
				Data data = parseJson(json);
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
		 * A nonzero responseCode returns early with only obj1 filled; for example,
		 * {"responseCode":1} gives obj1 "1" and no list item. A zero code, or no responseCode key
		 * at all, goes on to read the "list" object.
		 */
		public Data parseJson(String json) throws Exception {
			Data data = new Data();
			JSONObject jsonobj;
			jsonobj = new JSONObject(json);
			int responseCode = 0;
			if (jsonobj.has("responseCode")) {
				responseCode = jsonobj.getInt("responseCode");
				if(responseCode!=0){
					data.obj1=jsonobj.getString("responseCode");
					return data;
				}
				data.obj1=jsonobj.getString("responseCode");
			}
					// "list" is read as a single object, not an array.
					JSONObject obj = jsonobj.getJSONObject("list");
					Listitem o = new Listitem();
					// id is read outside the try, so a missing id aborts the whole parse. Inside
					// the try, the first field that fails stops the remaining ones, but the item
					// is still added with the fields set so far.
					o.nid = obj.getString("id");
					try {
					if(obj.has("integral")){
						o.level = obj.getString("integral");//积分
					}
					if(obj.has("nickName")){
						o.title = obj.getString("nickName");//昵称
					}
					if(obj.has("imgUrl")){
						o.icon = obj.getString("imgUrl");//头像地址
						// The image list starts as the avatar URL followed by a comma, and each
						// imagesList imgUrl is appended with its own trailing comma. For example,
						// avatar "a.jpg" with one entry "b.jpg" gives "a.jpg,b.jpg,".
						o.img_list_1 = o.icon + ",";
					}
					if(obj.has("imagesList")){
						JSONArray jsonay = obj.getJSONArray("imagesList");
						int count = jsonay.length();
						for (int i = 0; i < count; i++) {
							JSONObject obj_imglist = jsonay.getJSONObject(i);
							// A bad entry is skipped here without stopping the loop over the
							// remaining images.
							try {
								if(obj_imglist.has("imgUrl"))
									o.img_list_1 = o.img_list_1+obj_imglist.getString("imgUrl")+",";
							} catch (Exception e) {
							}
						}
					}
					if(obj.has("sex"))
						o.other = obj.getString("sex");//性别
					if(obj.has("email"))
						o.other1 = obj.getString("email");//电话
					if(obj.has("sellIsNo")){
						// An empty sellIsNo becomes "0", while a missing key leaves other2 unset.
						if(obj.getString("sellIsNo").equals("")){
							o.other2 = "0";
						}else{
							o.other2 = obj.getString("sellIsNo");//个人或者商家
						}
					}
					if(obj.has("villageId"))
						o.other3 = obj.getString("villageId");//用户所在小区
					if(obj.has("villageName"))
						o.author = obj.getString("villageName");//用户所在小区名称
					
					if(obj.has("age"))
						o.list_type = obj.getString("age");//年龄
					if(obj.has("doorplate"))
						o.address = obj.getString("doorplate");//楼盘
					if(obj.has("emotion"))
						o.ishead = obj.getString("emotion");//情感状态
					if(obj.has("job"))
						o.isad = obj.getString("job");//工作
					if(obj.has("interestplace"))
						o.shangjia = obj.getString("interestplace");//感兴趣的地方
					if(obj.has("interest"))
						o.show_type = obj.getString("interest");//兴趣
					if(obj.has("signature"))
						o.des = obj.getString("signature");//个性说明
					} catch (Exception e) {
				}
					
					o.getMark();
					data.list.add(o);
			return data;
		}

	}
	
}
