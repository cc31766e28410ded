/*
 * Runs a registration screen: the phone number, recommender and SMS code arrive as intent extras,
 * the user types a nickname and a password twice and picks a sex, and the chosen community comes
 * from PerfHelper preferences. The register button checks the form, asks for confirmation, then
 * starts CurrentAync, which posts the fields as form pairs to the registration URL and parses the
 * JSON reply off the main thread. When the reply's responseCode is "0", the returned user fields
 * are written to PerfHelper, the login flag is set and the screen closes. Otherwise a toast shows
 * the server message or a generic failure.
 */
package com.zalbetix.part_activiy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbetix.entity.XiaoQuItem;
import com.tellevan.app.ShareApplication;
import com.tellevan.dao.DBHelper;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserRegister extends Activity implements View.OnClickListener {
	
	private View btn_return;
	private View btn_register;
	private EditText edit_phone;
	private EditText edit_nickName;
	private EditText edit_pwd;
	private EditText edit_pwd_affirm;
	private ImageView mLayoutMan;
	private ImageView mLayoutWoman;
	private int sex_register = 1;
	private String tuijian;
	private TextView xiaoqu_text;
	/**
	 * Holds the communities read from the local database in initView. setDialog reads it to build
	 * its list of names.
	 */
	private ArrayList<XiaoQuItem> part_list;
	/**
	 * Phone number from the "sms" extra. It is sent to the server as the "iphone" field.
	 */
	private String sms_str;
	private String codext;
	private String isno = "0";
	private String sms_code = "";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_register);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_title)).setText("用户注册");
		// getStringExtra returns null for any extra the launching intent did not set, and that
		// null is then passed on into the request pairs.
		sms_str = getIntent().getStringExtra("sms");
		codext = getIntent().getStringExtra("codext");
		tuijian = getIntent().getStringExtra("recommended");
		isno = getIntent().getStringExtra("isno");
		sms_code = getIntent().getStringExtra("sms_code");
		initView();
	}
	/**
	 * Re-reads "nowxiaoqu" on every resume, so the label shows any change to that preference made
	 * while another screen was in front, such as the one opened by tapping the label.
	 */
	protected void onResume() {
		super.onResume();
		xiaoqu_text = (TextView) findViewById(R.id.editt_user_register_xiaoqu);
		xiaoqu_text.setText(PerfHelper.getStringData("nowxiaoqu"));
	}

	private void initView() {
		xiaoqu_text = (TextView) findViewById(R.id.editt_user_register_xiaoqu);
		xiaoqu_text.setText(PerfHelper.getStringData("nowxiaoqu"));
		xiaoqu_text.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
            	Intent intent = new Intent(); 
                intent.setClass(UserRegister.this, CityListActivity.class);
                startActivity(intent);
            }
        });
		part_list = new ArrayList<XiaoQuItem>();
		// The filter is built by string concatenation, so a p_city_no of "12" gives "type=type12".
		// If the query throws, part_list stays the empty list created just above.
		try {
			part_list = DBHelper.getDBHelper().select("xiaoqu_item",
					XiaoQuItem.class,
					"type=" + "type" + PerfHelper.getStringData("p_city_no"), 1,
					1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLayoutMan = (ImageView) findViewById(R.id.zhuce_man_img);
		mLayoutWoman = (ImageView) findViewById(R.id.zhuce_woman_img);
		btn_return = findViewById(R.id.title_back);
		btn_register = findViewById(R.id.btn_user_register_accomplish_register);
		edit_phone = (EditText) findViewById(R.id.editt_user_register_postbox);
		edit_nickName = (EditText) findViewById(R.id.editt_user_register_nickName);
		edit_pwd = (EditText) findViewById(R.id.editt_user_register_pwd);
		edit_pwd_affirm = (EditText) findViewById(R.id.editt_user_register_pwd_affirm);
		btn_return.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		mLayoutMan.setOnClickListener(this);
		mLayoutWoman.setOnClickListener(this);
	}

	/**
	 * Shows one entry per community, using each item's xiaoquname. If part_list is empty, the
	 * dialog shows only its title and the cancel button.
	 */
	public void setDialog() {
		final int size = part_list.size();
		String names[] = new String[part_list.size()];
		for (int i = 0; i < size; i++) {
			names[i] = part_list.get(i).xiaoquname;
		}
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("选择你所在城市的小区")
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("取消", null).create();
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		// Swaps the highlight image between the two choices. It stores the choice in sex, which is
		// the value CurrentAync sends.
		case R.id.zhuce_man_img:
			sex_register = 1;
			mLayoutMan.setImageResource(R.drawable.wybx_shifou_h);
			mLayoutWoman.setImageResource(R.drawable.wybx_shifou_n);
			sex = "1";
			break;
		case R.id.zhuce_woman_img:
			sex_register = 2;
			mLayoutMan.setImageResource(R.drawable.wybx_shifou_n);
			mLayoutWoman.setImageResource(R.drawable.wybx_shifou_h);
			sex = "2";
			break;
		case R.id.btn_user_register_accomplish_register:
			// These lengths are taken without trimming, while the emptiness check below trims. So
			// "  abc  " passes as non-empty (trimmed length 3) and also passes the 6-character
			// minimum (raw length 7).
			int pwdLength = edit_pwd.getText().toString().length();
			int affirmLength = edit_pwd_affirm.getText().toString().length();
			if (edit_nickName.getText().toString().trim().length() > 0
					&& edit_pwd.getText().toString().trim().length() > 0) {
				// A stored village id of "1" is treated as no community chosen, and registration
				// stops here.
				if (PerfHelper.getStringData("xiaoquuservillageid").equals("1")) {
					Toast.makeText(this, "请选择小区", Toast.LENGTH_SHORT).show();
				} else {
					// Both fields must be 6 to 16 characters inclusive. For example, "abc12"
					// (length 5) gets the too-short toast before the match is checked.
					if (pwdLength >= 6 && affirmLength >= 6) {
						if (pwdLength <= 16 && affirmLength <= 16) {
							if (edit_pwd.getText().toString()
									.equals(edit_pwd_affirm.getText().toString())) {
								new AlertDialog.Builder(this)
										.setMessage("确认注册？")
										.setPositiveButton("是",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														// The progress dialog opens before the task starts.
														// onPostExecute dismisses it on every outcome.
														Utils.showProcessDialog(UserRegister.this, "正在注册...");
														new CurrentAync().execute(new Void[] {null});
													}
												})
										.setNegativeButton("否",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
													}
												}).show();
							} else {
								Toast.makeText(this, "注意：两次输入的密码必须一致",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(this, "注意：密码的长度不能高于16位",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "注意：密码 的长度不能低于6位",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(this, "注册信息不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Defaults to "1", which matches the male image being the initial choice.
	 */
	String sex = "1";
	/**
	 * Non-static inner task. It reads the activity's EditTexts and fields directly and posts
	 * results back on the main thread.
	 */
	class CurrentAync extends AsyncTask<Void, Void, HashMap<String, Object>>{

		public CurrentAync() {
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			// Builds eight form pairs: name, password, phone, isNo, sex, recommender, village id
			// and SMS code.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			String userName1 = edit_nickName.getText().toString();
			NameValuePair mPair01 = new BasicNameValuePair("userName",
					userName1);
			
			NameValuePair mPair02 =new BasicNameValuePair("userPwd",
		            edit_pwd.getText().toString());
			
			NameValuePair mPair03 =new BasicNameValuePair("iphone",
		            sms_str);
			
			NameValuePair mPair06 =new BasicNameValuePair("recommended",
		            tuijian);
			
			NameValuePair mPair07 =new BasicNameValuePair("villageId",
		            PerfHelper.getStringData("xiaoquuservillageid"));
			// isNo is always sent as "0".
			NameValuePair mPair04 = new BasicNameValuePair("isNo", "0");
			
			NameValuePair mPair05=new BasicNameValuePair("sex", sex);
			
			NameValuePair mPair08 = new BasicNameValuePair("code", sms_code);
			
			nameValuePairs.add(mPair01);
			nameValuePairs.add(mPair02);
			nameValuePairs.add(mPair03);
			nameValuePairs.add(mPair04);
			nameValuePairs.add(mPair05);
			nameValuePairs.add(mPair06);
			nameValuePairs.add(mPair07);
			nameValuePairs.add(mPair08);
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				// Any exception, whether from the network call, from JSON parsing or from a
				// missing "id", is caught below and makes the task return null.
				String result = DNDataSource.list_FromNET(getResources().getString(R.string.citylife_registerUserInfo_url), nameValuePairs);
				if(ShareApplication.debug)
					System.out.println("注册返回:"+result);
				Data data = parseJson(result);
				mhashmap.put("responseCode", data.obj1);
				mhashmap.put("results", data.list);
			} catch (Resources.NotFoundException e) {
				mhashmap = null;
				e.printStackTrace();
			} catch (Exception e) {
				mhashmap = null;
				e.printStackTrace();
			}
			return mhashmap;
		}
		
		/**
		 * Turns the reply into a Data holding a status in obj1 and, on success, one Listitem in
		 * list.
		 */
		public Data parseJson(String json) throws Exception{
	    		Data data = new Data();
	    		JSONObject jsonobj = new JSONObject(json);
	    		// When responseCode is absent, obj1 is left unassigned and the code goes straight
	    		// to parsing "list".
	    		if(jsonobj.has("responseCode")){
	    			int code = jsonobj.getInt("responseCode");
	    			// A non-zero code returns early with the server's "msg" in obj1 and no item
	    			// added. onPostExecute then shows that message after "注册失败，".
	    			if(code!=0){
	    				data.obj1 = jsonobj.getString("msg");
	    				return data;
	    			}
	    			data.obj1 = jsonobj.getString("responseCode");
	    		}
	    		Listitem o = new Listitem();
	    		JSONObject obj=jsonobj.getJSONObject("list");
	    		// "id" is required. getString throws if it is missing, and that throw becomes a
	    		// null result in doInBackground.
	    		o.nid=obj.getString("id");
	    		// The remaining fields are optional. Any exception here is swallowed, so fields
	    		// after the failing one stay unset, but the item is still added.
	    		try{
			    			if(obj.has("age"))
			    				o.level=obj.getString("age");
			    			if(obj.has("nickName"))
			    				o.title=obj.getString("nickName");
			    			if(obj.has("sex"))
			    				o.other=obj.getString("sex");
			    			if(obj.has("email"))
			    				o.other1=obj.getString("email");
			    			if(obj.has("imgUrl"))
			    				o.icon=obj.getString("imgUrl");
	    		}catch (Exception e) {
				}
	    		o.getMark();
	    		data.list.add(o);
			return data;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			// A null result means the request or the parsing failed, so only the generic retry
			// toast is shown.
			if(result==null){
				Toast.makeText(UserRegister.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			// obj1 equals "0" only on the success path of parseJson. In that case the list has
			// exactly one item, which index 0 reads.
			if("0".equals(result.get("responseCode"))){
				ArrayList<Listitem> user_listArrayList=(ArrayList<Listitem>)result.get("results");
				PerfHelper.setInfo("p_user_setting", user_listArrayList.get(0).nid);
				PerfHelper.setInfo("xiaoquuserid", user_listArrayList.get(0).nid);
				PerfHelper.setInfo("xiaoquusername", user_listArrayList.get(0).title);
				PerfHelper.setInfo("xiaoquuserlogo", user_listArrayList.get(0).icon);
				PerfHelper.setInfo("xiaoqudianhua", user_listArrayList.get(0).other1);
				// A server sex of "0" is stored as male. Any other value is stored as female.
				if (user_listArrayList.get(0).other.equals("0")) {
					PerfHelper.setInfo("p_share_sex_setting", "男");
				} else {
					PerfHelper.setInfo("p_share_sex_setting", "女");
				}
				// Marks the user as logged in with the type flags set to "0", so registration also
				// counts as a login.
				PerfHelper.setInfo("p_user_login", true);
				PerfHelper.setInfo("xiaoqutype", "0");
				PerfHelper.setInfo("xiaoqulogintype", "0");
				Toast.makeText(UserRegister.this, "注册成功，并登录", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				// On failure responseCode carries the server's msg text, which is shown after the
				// failure prefix.
				Toast.makeText(UserRegister.this, "注册失败，"+result.get("responseCode"), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
}
