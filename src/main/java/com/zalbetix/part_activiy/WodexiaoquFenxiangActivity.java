/*
 * Composes and uploads a shared post: an optional title, required text, and photos picked through
 * SelectPicActivity. pathlist backs the photo grid, with the placeholder "jia" kept last so the
 * last cell acts as the add button; picked paths are inserted before it. On send, the fields and
 * stored preferences are joined into a query URL, and UploadUtil posts the photos under file1. Its
 * done callback passes the response code to the handler, which toasts success and closes, or
 * toasts a failure. encode and divide are static helpers for other forms.
 */
package com.zalbetix.part_activiy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.tellevan.loadimage.Utils;
import com.uploadmsg.SelectPicActivity;
import com.uploadmsg.UploadUtil;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享: a post of the board category "type" (the forum sends "1"), with an optional title, its text
 * and photos, uploaded under file1 with the fields in the query.
 */
public class WodexiaoquFenxiangActivity extends Activity implements View.OnClickListener,
		UploadUtil.OnUploadProcessListener {
	/**
	 * Request code for the photo picker, matched again in onActivityResult.
	 */
	static final int TO_SELECT_PHOTO = 3;
	/**
	 * onUploadDone passes UploadUtil's response code as the message's what, so only these two
	 * codes get a reaction and any other code is ignored.
	 */
	static final int UPLOAD_FILE_DONE = 10;
	static final int UPLOAD_SERVER_ERROR_CODE = 7;
	private EditText title, content;
	private ImageAdapter imgadapter;
	/** The picked photos, then "jia", the add-photo cell, always last. */
	private ArrayList<String> pathlist = new ArrayList<String>();

	/**
	 * Created while the activity is built on the main thread, so upload results handled here can
	 * safely toast and finish.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_FILE_DONE:
				Utils.showToast("分享成功");
				finish();
				break;
			case UPLOAD_SERVER_ERROR_CODE:
				Utils.showToast("上传失败");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wodexiaoqu_fenxiang);
		title = (EditText) findViewById(R.id.fenxiang_title);
		content = (EditText) findViewById(R.id.fenxiang_content);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_send).setOnClickListener(this);
		// Added before the adapter is set, so the list always has at least one cell and size() - 1
		// is never negative.
		pathlist.add("jia");
		GridView grid = (GridView) findViewById(R.id.paizhao_gridview);
		imgadapter = new ImageAdapter(this);
		grid.setAdapter(imgadapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the last cell, the add-photo placeholder, opens the picker; taps on photos
				// do nothing. With no photos yet, position 0 is that cell.
				if (position == pathlist.size() - 1) {
					startActivityForResult(new Intent(WodexiaoquFenxiangActivity.this, SelectPicActivity.class),
							TO_SELECT_PHOTO);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_send:
			// Only the content is required; an empty title is still sent, encoded as an empty
			// string.
			if (content.getText().toString().trim().equals("")) {
				Utils.showToast("请输入分享内容");
			} else {
				toUploadFile();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TO_SELECT_PHOTO && resultCode == RESULT_OK) {
			// Inserted at size() - 1, just before "jia": for example, [a, jia] becomes [a, b,
			// jia]. A RESULT_OK reply is taken to come with data carrying photo_path.
			pathlist.add(pathlist.size() - 1, data.getStringExtra("photo_path"));
			imgadapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void toUploadFile() {
		// Built by plain concatenation. Only the title and content pass through encode; type, ids
		// and coordinates go in exactly as stored. The URL resource must end where "type=" can
		// follow.
		String url = getResources().getString(R.string.citylife_wdxq_send_url) + "type="
				+ getIntent().getStringExtra("type") + "&villageId=" + PerfHelper.getStringData("xiaoquuservillageid")
				+ "&cityId=" + PerfHelper.getStringData("p_city_no") + "&userId="
				+ PerfHelper.getStringData("xiaoquuserid") + "&title=" + encode(title) + "&bife=" + encode(content)
				+ "&log=" + PerfHelper.getStringData("p_location_long") + "&dim="
				+ PerfHelper.getStringData("p_location_la");
		// The shared instance gets this activity as its listener again before each upload.
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		// Sends every path except the last, so the "jia" placeholder is never uploaded; with no
		// photos the list is empty. The extra-params map is empty because the fields already
		// travel in the URL.
		uploadUtil.uploadFile(new ArrayList<String>(pathlist.subList(0, pathlist.size() - 1)), "file1", url,
				new HashMap<String, String>());
	}

	/** The trimmed text of a field, URL-encoded for a request's query (also the other upload forms). */
	public static String encode(EditText edit) {
		return encode(edit.getText().toString().trim());
	}

	/** A text URL-encoded for a request's query (also the stored values of the profile forms). */
	public static String encode(String text) {
		// Any exception from encoding returns an empty string instead of propagating.
		try {
			return URLEncoder.encode(text, "utf-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** a / b rounded half up to scale decimals (the upload progress of the profile screens). */
	public static double divide(double a, double b, int scale) {
		// Going through Double.toString keeps each double's short decimal form. For example,
		// divide(1, 3, 2) gives 0.33 and divide(2, 3, 2) gives 0.67. A b of zero throws
		// ArithmeticException.
		return new BigDecimal(Double.toString(a)).divide(new BigDecimal(Double.toString(b)), scale,
				RoundingMode.HALF_UP).doubleValue();
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		handler.sendEmptyMessage(responseCode);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}

	/**
	 * Reads the outer pathlist directly, so calling notifyDataSetChanged after a change is enough
	 * to redraw the grid.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;

		ImageAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return pathlist.size();
		}

		@Override
		public Object getItem(int position) {
			return pathlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_paizhao, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.ItemImage);
			// The last cell always shows the add icon, whatever string it holds.
			if (position == pathlist.size() - 1) {
				img.setImageResource(R.drawable.paizhao_jia_img);
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 4 decodes a quarter of each side (1/16 of the pixels), keeping
				// thumbnails small. The decode runs on the main thread in every getView call.
				options.inSampleSize = 4;
				img.setImageBitmap(BitmapFactory.decodeFile(pathlist.get(position), options));
			}
			return convertView;
		}
	}
}
