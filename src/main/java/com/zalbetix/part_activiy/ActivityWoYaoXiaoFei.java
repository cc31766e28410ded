/*
 * Lets the user spend money from a community account: they fill in an amount, an account name and
 * a password, and the code sends these to a server. `findview` wires the back button and a confirm
 * button, which checks that all three fields are filled and then starts `CurrentAync`. That task
 * posts the form from a background thread, parses the JSON reply into a response code, and passes
 * it back to the UI thread. There the progress dialog is closed, and a toast reports the result;
 * the screen closes only when the code is "0".
 */
package com.zalbetix.part_activiy;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.tellevan.app.ShareApplication;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 我要消费
 * 
 */
public class ActivityWoYaoXiaoFei extends BaseFragmentActivity {

	private static final int TIME_DIALOG = 1;

	private static final int DATE_DIALOG = 0;

	// 金额、账号、密码
	private EditText jine, zhanghao, mima;

	private ImageView isshi, isfou;

	private View rili_view;

	// 时间选择器
	private Button dateBtn = null, timeBtn = null;

	private TextView title, wybx_date = null;

	private Calendar c = null;

	private String isSure = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_part1_woyaoxiaofei);
		findview();
	}

	/**
	 * Must run after `setContentView` in `onCreate`, because every lookup here reads the inflated
	 * layout. The back button goes through `things`, while the confirm button has its own
	 * listener.
	 */
	public void findview() {
		jine = (EditText) findViewById(R.id.wyxf_jine);
		zhanghao = (EditText) findViewById(R.id.wyxf_zhanghao);
		mima = (EditText) findViewById(R.id.wyxf_mima);

		title = (TextView) findViewById(R.id.title_title);
		title.setText("我要消费");

		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				things(v);
			}
		});
		findViewById(R.id.wybx_queren).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming means a field holding only spaces counts as empty. That blocks the
				// request and shows a toast instead.
				if (jine.getText().toString().trim().equals("")
						|| zhanghao.getText().toString().trim().equals("")
						|| mima.getText().toString().trim().equals("")
						) {
					Utils.showToast("请将数据填写完整在提交");
				} else {
					// The dialog is dismissed in `onPostExecute` on every outcome, including a
					// null result, so the UI never stays blocked.
					Utils.showProcessDialog(ActivityWoYaoXiaoFei.this,
							"正在提交...");
					// The single null argument is ignored; `doInBackground` reads the fields
					// directly.
					new CurrentAync().execute(new Void[] { null });

				}
			}
		});

	}

	/**
	 * Dispatches clicks by view id. The confirm-button case only finishes the activity and is
	 * separate from the submit listener set up in `findview`.
	 */
	public void things(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.wybx_rili_btn:
			showDialog(DATE_DIALOG);// 调用showDialog监听函数来获得它
			break;
		case R.id.wybx_queren:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	class CurrentAync extends AsyncTask<Void, Void, HashMap<String, Object>> {

		public CurrentAync() {
		}

		/**
		 * Builds the POST form from the field text and the stored user id, plus the fixed values
		 * "pengyou" and "2". Any exception, including a missing URL resource or unparsable JSON,
		 * makes the result null, which `onPostExecute` reports as a failure.
		 */
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// Amount and account are sent untrimmed; only the password is trimmed.
			param.add(new BasicNameValuePair("money", jine.getText().toString()));
			param.add(new BasicNameValuePair("userName", zhanghao.getText()
					.toString()));
			param.add(new BasicNameValuePair("passWord", mima.getText()
					.toString().trim()));
			param.add(new BasicNameValuePair("userId", PerfHelper
					.getStringData("p_user_setting")));
			param.add(new BasicNameValuePair("type", "pengyou"));
			param.add(new BasicNameValuePair("consumption", "2"));

			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			Data mData;
			String json;

			try {
				json = DNDataSource.list_FromNET(getResources().getString(
						R.string.citylife_user_xiaofei_url), param);
				if (ShareApplication.debug) {
					System.out.println("报修返回:" + json);
				}
				mData = parseJson(json);
				mhashmap.put("responseCode", mData.obj1);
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
		 * Reads "responseCode" as an int only to branch, and stores it as a string. For example,
		 * {"responseCode":0,"total":"12"} gives obj1 "0" and saves "12" under the preference key
		 * "xiaoquuserinter". A nonzero code skips "total". A reply without "responseCode" leaves
		 * the new `Data` untouched.
		 */
		public Data parseJson(String json) throws Exception {
			String items = "";
			Data data = new Data();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("responseCode")) {
				int code = jsonobj.getInt("responseCode");
				if (code != 0) {
					data.obj1 = jsonobj.getString("responseCode");
				} else {
					data.obj1 = jsonobj.getString("responseCode");
					if (jsonobj.has("total")) {
						items = jsonobj.getString("total");
						PerfHelper.setInfo("xiaoquuserinter", items);
					}
				}
			}
			return data;
		}

		protected void onPostExecute(HashMap<String, Object> result) { // 用于在doInBackground执行完后进行一些UI操作，
			// 参数类型需和父类一至，该参数为doInBackground的返回类型。
			super.onPostExecute(result);
			Utils.dismissProcessDialog();

			if (result == null) {
				Utils.showToast("消费失败");
			} else {
				// Comparing from the literal side means a missing or null code simply falls
				// through to the failure toast.
				if ("0".equals(result.get("responseCode"))) {
					Utils.showToast("消费成功");
					finish();
				} else {
					Utils.showToast("消费失败");
				}
			}

		}
	}

}
