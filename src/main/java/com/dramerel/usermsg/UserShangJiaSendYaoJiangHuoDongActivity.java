/*
 * Collects the draw's fields from five text boxes and checks that none is blank. It then hands the
 * picked photo list and a query-string url to the UploadUtil singleton. UploadUtil reports back
 * through onUploadDone, which turns the server's JSON reply into a result code and posts it to the
 * handler. There, success closes the screen and failure shows a toast. The logo is picked through
 * SelectPicActivity and held in pathlist.
 */
package com.dramerel.usermsg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.tellevan.loadimage.Utils;
import com.uploadmsg.SelectPicActivity;
import com.uploadmsg.UploadUtil;
import com.uploadmsg.UploadUtil.OnUploadProcessListener;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.part_activiy.WodexiaoquFenxiangActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发布抽奖活动: the merchant's draw activity with an optional logo photo.
 */
public class UserShangJiaSendYaoJiangHuoDongActivity extends Activity implements OnClickListener, OnUploadProcessListener {
	/**
	 * onUploadDone treats a responseCode equal to this as the upload having gone through, then
	 * checks the server's reply.
	 */
	protected static final int UPLOAD_FILE_DONE = 10;
	/**
	 * Set by onUploadDone for a non-zero server responseCode or an unreadable reply. Codes other
	 * than these two reach the handler and show nothing.
	 */
	private static final int UPLOAD_SERVER_ERROR_CODE = 7;
	/**
	 * Request code for SelectPicActivity. onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	public static final int TO_SELECT_PHOTO = 3;
	private EditText title, bife, price, num, time;
	private ProgressDialog progressDialog;
	/**
	 * Holds at most one path, because each picked photo replaces the last. It stays empty when no
	 * photo was picked, and it is passed to the upload as it is.
	 */
	private ArrayList<String> pathlist = new ArrayList<String>();
	/**
	 * Built when the activity is constructed on the main thread, so the toast and finish run there
	 * whichever thread calls onUploadDone.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_FILE_DONE:
				Utils.showToast("发布成功");
				finish();
				break;
			case UPLOAD_SERVER_ERROR_CODE:
				Utils.showToast("发布失败");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shangjia_send_huodong);
		title = (EditText) findViewById(R.id.huodong_title);
		bife = (EditText) findViewById(R.id.huodong_bife);
		price = (EditText) findViewById(R.id.huodong_price);
		num = (EditText) findViewById(R.id.huodong_num);
		time = (EditText) findViewById(R.id.huodong_time);
		findViewById(R.id.huodong_logo).setOnClickListener(this);
		findViewById(R.id.title_send).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.huodong_logo:
			startActivityForResult(new Intent(this, SelectPicActivity.class), TO_SELECT_PHOTO);
			break;
		case R.id.title_send:
			// All five text fields are required, and blank means empty after trim. The photo is
			// optional.
			if (text(title).equals("") || text(bife).equals("") || text(price).equals("") || text(num).equals("") || text(time).equals("")) {
				Utils.showToast("请将资料填写完整在发布");
			} else {
				toUploadFile();
			}
			break;
		}
	}

	/**
	 * Trims the text, so a field holding only spaces counts as empty.
	 */
	String text(EditText e) {
		return e.getText().toString().trim();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TO_SELECT_PHOTO && resultCode == RESULT_OK) {
			pathlist.clear();
			// Takes the picked photo's path from the photo_path extra. decodeFile loads it at full
			// size for the preview.
			pathlist.add(data.getStringExtra("photo_path"));
			((ImageView) findViewById(R.id.huodong_logo)).setImageBitmap(BitmapFactory.decodeFile(pathlist.get(0)));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void toUploadFile() {
		progressDialog.setMessage("正在上传文件...");
		progressDialog.show();
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		String url = getResources().getString(R.string.citylife_huodong_send_url);
		try {
			// Every field goes into the url's query string. The text fields pass through
			// WodexiaoquFenxiangActivity.encode, and the stored address through URLEncoder with
			// UTF-8. rootQode is 1 when the huodong_juan radio is checked and 2 otherwise. The
			// stored ids and the phone are appended as stored.
			url += "sellerId=" + PerfHelper.getStringData("xiaoquuserid") + "&cityId=" + PerfHelper.getStringData("p_city_no")
					+ "&villageId=" + PerfHelper.getStringData("myxiaoquid") + "&title=" + WodexiaoquFenxiangActivity.encode(title)
					+ "&bife=" + WodexiaoquFenxiangActivity.encode(bife) + "&price=" + WodexiaoquFenxiangActivity.encode(price)
					+ "&num=" + WodexiaoquFenxiangActivity.encode(num) + "&lotteryAddtime=" + WodexiaoquFenxiangActivity.encode(time)
					+ "&rootQode=" + (((RadioButton) findViewById(R.id.huodong_juan)).isChecked() ? "1" : "2")
					+ "&iphone=" + PerfHelper.getStringData("xiaoqudianhua")
					+ "&address=" + URLEncoder.encode(PerfHelper.getStringData("xiaoqucaddress"), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The photos go as the form part named file1, with no extra form fields. The request runs
		// inside UploadUtil and ends in onUploadDone.
		uploadUtil.uploadFile(pathlist, "file1", url, new HashMap<String, String>());
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// Dismissed before the reply is read, so the dialog closes on success and failure alike.
		progressDialog.dismiss();
		try {
			// An upload reported as done still fails if the server's JSON has a non-zero
			// responseCode. A reply that is not JSON, or that lacks responseCode, fails through
			// the catch. Any other incoming code passes through unchanged.
			if (responseCode == UPLOAD_FILE_DONE && new JSONObject(message).getInt("responseCode") != 0) {
				responseCode = UPLOAD_SERVER_ERROR_CODE;
			}
		} catch (Exception e) {
			responseCode = UPLOAD_SERVER_ERROR_CODE;
		}
		handler.sendEmptyMessage(responseCode);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}
}
