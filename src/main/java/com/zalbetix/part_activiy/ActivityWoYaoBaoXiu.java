/*
 * Collects a repair request: a description, address, phone number, a visit date chosen from a date
 * picker and a yes/no choice, then posts them to the server. findview wires the views; the confirm
 * button checks the three text fields and starts CurrentAync, which builds the form fields on a
 * background thread, sends them and reads responseCode from the JSON reply. onPostExecute closes
 * the progress dialog and finishes the screen only when that code is "0". Picking a date rewrites
 * the date label with the weekday from dayOfTheWeek, and the label's text is what the request
 * sends as the time.
 */
package com.zalbetix.part_activiy;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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
 * 我要报修
 */
public class ActivityWoYaoBaoXiu extends BaseFragmentActivity {
	private TextView title;
	private EditText des; // 问题描述
	private EditText address; // 地址
	private EditText phone; // 手机
	private Button dateBtn = null;
	private Button timeBtn = null;
	private TextView wybx_date = null;
	private Calendar c = null;
	private static final int DATE_DIALOG = 0;
	private static final int TIME_DIALOG = 1;
	private ImageView isshi;
	private ImageView isfou;
	/**
	 * Yes/no choice sent as isNo, "1" for yes and "0" for no.
	 */
	private String isSure = "1";
	private View rili_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_part1_woyaobaoxiu);

		findview();
	}

	public void findview() {

		// For a logged-in user the stored home community and its id become the current ones; that
		// id is what the request later sends as villageId.
		if (PerfHelper.getBooleanData("p_user_login")) {
			PerfHelper.setInfo("nowxiaoqu", PerfHelper.getStringData("myxiaoqu"));
			PerfHelper.setInfo("xiaoquuservillageid", PerfHelper.getStringData("myxiaoquid"));
		}

		Calendar cal = Calendar.getInstance();
		final int y = cal.get(cal.YEAR);
		final int m = cal.get(cal.MONTH);
		final int d = cal.get(cal.DATE);
		final int h = cal.get(cal.HOUR_OF_DAY);
		final int min = cal.get(cal.MINUTE);
		final int s = cal.get(cal.SECOND);

		des = (EditText) findViewById(R.id.wybx_neirong);
		address = (EditText) findViewById(R.id.wybx_zhuzhi);
		phone = (EditText) findViewById(R.id.wybx_phone);
		title = (TextView) findViewById(R.id.title_title);
		title.setText("我要报修");
		wybx_date = (TextView) findViewById(R.id.wybx_date_text);
		// Calendar months start at 0, so m + 1 is shown; this first label has no weekday, which
		// appears only after a date is picked.
		wybx_date.setText(y + "年" + (m + 1) + "月" + d + "日");
		isshi = (ImageView) findViewById(R.id.wybx_shifou_shi);
		isfou = (ImageView) findViewById(R.id.wybx_shifou_fou);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityWoYaoBaoXiu.this.things(v);
			}
		});

		wybx_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG);
			}
		});

		findViewById(R.id.wybx_queren).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A field holding only spaces counts as empty, so nothing is sent until all three
				// have visible text.
				if (des.getText().toString().trim().equals("") || address.getText().toString().trim().equals("") || phone.getText().toString().trim().equals("")) {
					Utils.showToast("请将数据填写完整在提交");
				} else {
					Utils.showProcessDialog(ActivityWoYaoBaoXiu.this, "正在提交...");
					new CurrentAync().execute(new Void[] { null });
				}

			}
		});

	}

	public void things(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.wybx_rili_btn:
			showDialog(DATE_DIALOG);
			break;
		case R.id.wybx_shifou_shi:
			isSure = "1";
			isshi.setImageResource(R.drawable.wybx_shifou_h);
			isfou.setImageResource(R.drawable.wybx_shifou_n);
			break;
		case R.id.wybx_shifou_fou:
			isSure = "0";
			isshi.setImageResource(R.drawable.wybx_shifou_n);
			isfou.setImageResource(R.drawable.wybx_shifou_h);
			break;
		case R.id.wybx_queren:
			finish();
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

	// 显示日期
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			// The activity keeps a dialog created through showDialog and reuses it for later calls
			// with the same id, so the picker starts at the date of its first opening.
			c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
					// The picker's month is 0-based while dayOfTheWeek expects 1 to 12.
					int w = dayOfTheWeek(year, month + 1, dayOfMonth, 2);
					String myWeek = null;
					// Index 0 maps to Monday and 6 to Sunday, following the return range of
					// dayOfTheWeek.
					switch (w) {
					case 0:
						myWeek = "一";
						break;
					case 1:
						myWeek = "二";
						break;
					case 2:
						myWeek = "三";
						break;
					case 3:
						myWeek = "四";
						break;
					case 4:
						myWeek = "五";
						break;
					case 5:
						myWeek = "六";
						break;
					case 6:
						myWeek = "日";
						break;
					}

					wybx_date.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日" + "(周" + myWeek + ")");
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;
	}

	/**
	 * 根据日期求星期几
	 * 
	 * @param y
	 *            年
	 * @param m
	 *            月
	 * @param d
	 *            日
	 * @param method
	 *            算法：1、2、3
	 * @return 星期 范围：0-6, 对应 星期一, 二, 三, 四, 五, 六, 日 的值;
	 */
	private int dayOfTheWeek(int y, int m, int d, int method) {
		int w = 0;
		// c holds the century and y the year within it, e.g. 2024 gives c = 20 and y = 24.
		int c = y / 100;

		y = y % 100;
		// January and February count as months 13 and 14 of the year before, so every month index
		// in the formula is above 2.
		if (1 == m || 2 == m) {
			m = m + 12;
			y--;
		}

		// 各分支没有 break，1、2 都会继续执行到 3 的算法
		switch (method) {
		case 1:
			w = (y / 4) + y + (c / 4) - (2 * c) + ((26 * (m + 1)) / 10) + d - 1;
		case 2:
			// For 15 March 2024: 2*3 + 15 + 12/5 + 24 + 24/4 - 0 + 0 = 6 + 15 + 2 + 24 + 6 = 53,
			// and 53 % 7 = 4, which the caller shows as Friday.
			w = 2 * m + d + (3 * (m + 1)) / 5 + y + y / 4 - y / 100 + y / 400;
		case 3:
			w = 2 * m + d + (3 * (m + 1)) / 5 + y + y / 4 - y / 100 + y / 400;
			break;
		}
		w = w % 7;
		// Java's % keeps the sign of a negative sum, so 7 is added to bring w into 0 to 6.
		w = (w < 0 ? (w + 7) : w);
		return w;
	}

	class CurrentAync extends AsyncTask<Void, Void, HashMap<String, Object>> {

		public CurrentAync() {
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			// The date goes out as the label text, weekday included when one was picked, and type
			// is always "pengyou".
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("bife", des.getText().toString()));
			param.add(new BasicNameValuePair("address", address.getText().toString()));
			param.add(new BasicNameValuePair("userId", PerfHelper.getStringData("xiaoquuserid")));
			param.add(new BasicNameValuePair("iphone", phone.getText().toString().trim()));
			param.add(new BasicNameValuePair("outAddtime", wybx_date.getText().toString().trim()));
			param.add(new BasicNameValuePair("isNo", isSure));
			param.add(new BasicNameValuePair("villageId", PerfHelper.getStringData("xiaoquuservillageid")));
			param.add(new BasicNameValuePair("type", "pengyou"));

			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				String json = DNDataSource.list_FromNET(getResources().getString(R.string.citylife_user_baoxiu_url), param);
				if (ShareApplication.debug) {
					System.out.println("报修返回:" + json);
				}
				Data parseJson = parseJson(json);
				// obj1 gets responseCode as a string, so onPostExecute compares it with "0"; a
				// reply without that key leaves obj1 as Data sets it.
				mhashmap.put("responseCode", parseJson.obj1);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				// A null result means the request or parsing threw. onPostExecute then closes the
				// progress dialog and shows the failure toast.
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
				// getInt throws when the code is not numeric, which doInBackground turns into a
				// null result; both branches then store the same string.
				int code = jsonobj.getInt("responseCode");
				if (code != 0) {
					data.obj1 = jsonobj.getString("responseCode");
				} else {
					data.obj1 = jsonobj.getString("responseCode");
				}

			}
			return data;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			if (null != result) {
				// Only code "0" counts as success and closes the screen; any other code keeps the
				// form filled for another try.
				if ("0".equals(result.get("responseCode"))) {
					Utils.showToast("提交成功，工作人员会及时上门服务");
					finish();
				} else {
					Utils.showToast("提交失败");
				}
			} else {
				Utils.showToast("提交失败");
			}
		}
	}

}
