/*
 * Lets the user edit a profile held in PerfHelper: committed values live under one set of keys,
 * and initView copies each into a matching "…test" draft key. The dialogs here and the
 * UserMsgXiugaiNext screens work on the drafts, and onResume shows committed values the first time
 * and drafts on every later return. A grid keeps two lists in step: display paths (remote URLs or
 * local files) plus a trailing "jia" add cell, and the local files to upload. The submit button
 * posts to the handler, toUploadFile sends the drafts and files through UploadUtil, and
 * onUploadDone feeds the response back into the handler, which commits the drafts and finishes on
 * success.
 */
package com.dramerel.usermsg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zalbetix.part_activiy.UserCenter;
import com.zalbetix.part_activiy.WodexiaoquFenxiangActivity;
import com.zalbetix.part_activiy.XuanzheActivityXiaoQuList;
import com.tellevan.app.ShareApplication;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.uploadmsg.PictureUtil;
import com.uploadmsg.UploadUtil;
import com.utils.PerfHelper;
import com.volley.msg.DiskLruCache_SD;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户修改资料界面
 * 
 */
public class UserMsgXiugai extends Activity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on them, and the
	 * crop result (PHOTORESOULT) is the only one that adds a picture to the grid.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int NONE = 0;
	/**
	 * A result code that onActivityResult ignores just like RESULT_CANCELED.
	 */
	public static final int XIAOQU_NO = 10;
	protected static final int TO_YASHUO = 0x69;
	// 性别
	private TextView user_sex;
	// 情感
	private TextView user_feeling;

	/**
	 * One Volley queue per activity, shared by the image loader that fills the grid's remote cells
	 * through BitmapCache.
	 */
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	
	String sms_code = "";// 短信验证码

	/** ----------------相册-------------------------------- */
	private GridView mGridView;// 相册
	// 加载中
	private ProgressDialog progressDialog;
	/**
	 * Display paths for the grid, in the same order as pathlists, with one extra "jia" entry that
	 * is always kept last as the add-picture cell.
	 */
	private ArrayList<String> pathlist;// 相册图片地址种类
	/**
	 * Local files handed to uploadFile; index i here matches index i of pathlist, which is why
	 * every move, insert and delete below touches both lists.
	 */
	public ArrayList<String> pathlists;// 选中图片地址
	private ImageAdapter imgadapter;// 相片适配器
	/** ---------------- 拍照-------------------------------- */
	private String ImageName;// 照片名字
	
	/** ---------------- 情感对话框-------------------------------- */
	Dialog alertDialog;
	/** ---------------- 头像-------------------------------- */
	private ImageView headimg;
	
	private List<HashMap<String, Object>> dataSourceList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Makes onResume read committed keys only on its first run, and the draft keys after returning
	 * from an edit screen.
	 */
	private boolean isfrist = true;

	/**
	 * The stored emotion is the chosen text itself, and its position in this array is the
	 * preselected index of the emotion dialog.
	 */
	final String[] emotionChoices = new String[] { "保密", "单身", "恋爱中", "已婚" };// 情感
	/**
	 * Index of the current emotion in emotionChoices; it stays 0 ("保密") when the stored value
	 * matches no entry.
	 */
	int item_id = 0;

	/**
	 * The request URL must be read before any upload, and the image loader must exist before
	 * initView sets the grid adapter, because getView uses it for remote paths.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_msg_xiugai);

		requestURL = getResources().getString(R.string.citylife_updateUserInfo_url);

		mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache(UserMsgXiugai.this ));

		initView();

	}

	/**
	 * The first branch also seeds the community drafts "nowxiaoquxuanzhe" and
	 * "xiaoquuservillageidxuanzhe" from the committed community. toUploadFile sends that id as
	 * villageId, and a successful upload commits both back.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (isfrist) {
			isfrist = false;

			((TextView) findViewById(R.id.user_nickname)).setText(PerfHelper.getStringData("xiaoquusername"));
			((TextView) findViewById(R.id.user_age)).setText(PerfHelper.getStringData("xiaoquuserage"));
			// 设置性别
			if (PerfHelper.getStringData("xiaoquusersex").equals("0")) {
				((TextView) findViewById(R.id.user_sex)).setText("女");
			} else {
				((TextView) findViewById(R.id.user_sex)).setText("男");
			}
			((TextView) findViewById(R.id.user_job)).setText(PerfHelper.getStringData("xiaoqujob"));
			((TextView) findViewById(R.id.user_xiaoqu_name)).setText(PerfHelper.getStringData("myxiaoqu"));
			PerfHelper.setInfo("nowxiaoquxuanzhe", PerfHelper.getStringData("myxiaoqu"));
			PerfHelper.setInfo("xiaoquuservillageidxuanzhe", PerfHelper.getStringData("myxiaoquid"));

			((TextView) findViewById(R.id.user_xiaoqu_menpai)).setText(PerfHelper.getStringData("xiaoxiaoquloupai"));
			((TextView) findViewById(R.id.user_feeling)).setText(PerfHelper.getStringData("xiaoquqinggan"));
			((TextView) findViewById(R.id.user_like)).setText(PerfHelper.getStringData("xiaoqulike"));
			((TextView) findViewById(R.id.user_often_address)).setText(PerfHelper.getStringData("xiaoqucaddress"));
			
			((TextView) findViewById(R.id.user_bio)).setText(PerfHelper.getStringData("xiaoqugerensuom"));
		} else {
			((TextView) findViewById(R.id.user_nickname)).setText(PerfHelper.getStringData("xiaoquusernametest"));
			((TextView) findViewById(R.id.user_age)).setText(PerfHelper.getStringData("xiaoquuseragetest"));
			// 设置性别
			if (PerfHelper.getStringData("xiaoquusersextest").equals("0")) {
				((TextView) findViewById(R.id.user_sex)).setText("女");
			} else {
				((TextView) findViewById(R.id.user_sex)).setText("男");
			}
			((TextView) findViewById(R.id.user_job)).setText(PerfHelper.getStringData("xiaoqujobtest"));
			((TextView) findViewById(R.id.user_xiaoqu_name)).setText(PerfHelper.getStringData("nowxiaoquxuanzhe"));
			((TextView) findViewById(R.id.user_xiaoqu_menpai)).setText(PerfHelper.getStringData("xiaoxiaoquloupaitest"));
			((TextView) findViewById(R.id.user_feeling)).setText(PerfHelper.getStringData("xiaoquqinggantest"));
			((TextView) findViewById(R.id.user_like)).setText(PerfHelper.getStringData("xiaoquliketest"));
			((TextView) findViewById(R.id.user_often_address)).setText(PerfHelper.getStringData("xiaoqucaddresstest"));
			//个人说明
			((TextView) findViewById(R.id.user_bio)).setText(PerfHelper.getStringData("xiaoqugerensuomtest"));
		}
	}

	/**
	 * Copies every committed field into its draft key before anything can edit it, so cancelling
	 * with the back button leaves the committed values untouched.
	 */
	private void initView() {

		PerfHelper.setInfo("xiaoquusernametest", PerfHelper.getStringData("xiaoquusername"));
		PerfHelper.setInfo("xiaoquuseragetest", PerfHelper.getStringData("xiaoquuserage"));
		PerfHelper.setInfo("xiaoquusersextest", PerfHelper.getStringData("xiaoquusersex"));
		PerfHelper.setInfo("xiaoqujobtest", PerfHelper.getStringData("xiaoqujob"));
		PerfHelper.setInfo("nowxiaoqutest", PerfHelper.getStringData("nowxiaoqu"));
		//小小区楼牌test
		PerfHelper.setInfo("xiaoxiaoquloupaitest", PerfHelper.getStringData("xiaoxiaoquloupai"));
		PerfHelper.setInfo("xiaoquqinggantest", PerfHelper.getStringData("xiaoquqinggan"));
		PerfHelper.setInfo("xiaoquliketest", PerfHelper.getStringData("xiaoqulike"));
		PerfHelper.setInfo("xiaoqucaddresstest", PerfHelper.getStringData("xiaoqucaddress"));
		PerfHelper.setInfo("xiaoqugerensuomtest", PerfHelper.getStringData("xiaoqugerensuom"));
		PerfHelper.setInfo("xiaoqudianhuatest", PerfHelper.getStringData("xiaoqudianhua"));

		user_sex = (TextView) findViewById(R.id.user_sex);
		user_feeling = (TextView) findViewById(R.id.user_feeling);

		// 设置情绪
		int size = emotionChoices.length;
		// Finds the stored emotion's index; with distinct choices at most one entry can match.
		for (int i = 0; i < size; i++) {
			if (emotionChoices[i].equals( PerfHelper.getStringData("xiaoquqinggan"))) {
				item_id = i;
			}
		}

		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.geren_item_1).setOnClickListener(this);
		findViewById(R.id.geren_item_2).setOnClickListener(this);
		findViewById(R.id.geren_item_3).setOnClickListener(this);
		findViewById(R.id.geren_item_4).setOnClickListener(this);
		findViewById(R.id.geren_item_5).setOnClickListener(this);
		findViewById(R.id.geren_item_6).setOnClickListener(this);
		findViewById(R.id.geren_item_7).setOnClickListener(this);
		findViewById(R.id.geren_item_8).setOnClickListener(this);
		findViewById(R.id.geren_item_9).setOnClickListener(this);
		findViewById(R.id.geren_item_10).setOnClickListener(this);
		findViewById(R.id.title_right).setOnClickListener(this);

		// The dialog is built once here and reused by the handler: TO_UPLOAD_FILE shows it, and
		// onUploadDone dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在压缩，请稍等...");
		progressDialog.setProgress(100);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);

		mGridView = (GridView) findViewById(R.id.paizhao_gridview);
		// Each column is a quarter of the stored screen width, matching the square cell size set
		// in getView.
		mGridView.setColumnWidth(PerfHelper.getIntData(PerfHelper.P_PHONE_W) / 4);

		pathlist = new ArrayList<String>();
		pathlists = new ArrayList<String>();

		// The stored list is comma separated with a trailing comma, for example
		// "u/1.jpg,u/2.jpg,"; String.split drops the trailing empty piece, giving two entries. The
		// local path for each is the album directory plus "/1.jpg", the same name keepCopy saves
		// the downloaded bitmap under.
		if (PerfHelper.getStringData("xiaoqugerenimglist").length() > 5) {
			String[] imgs = PerfHelper.getStringData("xiaoqugerenimglist").split(",");
			for (int i = 0; i < imgs.length; i++) {
				pathlist.add(imgs[i]);
				pathlists.add(DiskLruCache_SD.getAlbumDir() + imgs[i].substring(imgs[i].lastIndexOf("/")));
			}
		}
		// Added after the stored images, so the add cell sits at index pathlist.size() - 1, the
		// index the click handlers test for.
		pathlist.add("jia");

		imgadapter = new ImageAdapter(this);
		mGridView.setAdapter(imgadapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				// The last cell opens the gallery or the camera; any other cell offers to make
				// that picture the first entry.
				if (arg2 == pathlist.size() - 1) {
					// ------------判断是否选择用户头像------------//
					new AlertDialog.Builder(UserMsgXiugai.this).setMessage("选择图片")
							.setPositiveButton("相册", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									Intent intent = new Intent(Intent.ACTION_PICK, null);
									intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
									startActivityForResult(intent, PHOTOZOOM);
								}
							}).setNegativeButton("拍照", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// 照片文件名
									ImageName = "/" + UserCenter.getStringToday() + ".jpg";
									Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
									// 下面这句指定调用相机拍照后的照片存储的路径
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/xiaoquzhushou/", ImageName)));
									startActivityForResult(intent, PHOTOHRAPH);
								}
							}).create().show();
					// ------------判断是否选择用户头像------------//
				} else {
					new AlertDialog.Builder(UserMsgXiugai.this).setMessage("设为头像")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									// Moves the picture to index 0 in both lists, so it becomes
									// the first file uploaded. With three pictures, choosing index
									// 2 turns [a, b, c, jia] into [c, a, b, jia].
									String url = pathlist.get(arg2);
									pathlist.remove(arg2);
									pathlist.add(0, url);

									String urls = pathlists.get(arg2);
									pathlists.remove(arg2);
									pathlists.add(0, urls);

									if (imgadapter != null) {
										imgadapter.notifyDataSetChanged();
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							}).create().show();
				}

			}

		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				// The add cell cannot be deleted; for any other cell the same index is removed
				// from both lists so they stay aligned.
				if (arg2 != pathlist.size() - 1) {
					new AlertDialog.Builder(UserMsgXiugai.this).setMessage("是否删除此照片？").setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pathlist.remove(arg2);
							pathlists.remove(arg2);
							if (imgadapter != null) {
								imgadapter.notifyDataSetChanged();
							}
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

						}
					}).show();
				}

				// Consumes the long press, so the item click ("设为头像") does not also run for it.
				return true;
			}
		});
	}

	/**
	 * Only cancelled and XIAOQU_NO results are ignored; every other result code, not only
	 * RESULT_OK, is processed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED && resultCode != XIAOQU_NO) {
			switch (requestCode) {
			// This case runs before the null check because the camera writes to the EXTRA_OUTPUT
			// file and may return no Intent; the saved file is then sent to the cropper.
			case PHOTOHRAPH:
				// 拍照保存的文件路径
				File picture = new File(Environment.getExternalStorageDirectory() + "/xiaoquzhushou/" + ImageName);
				startPhotoZoom(Uri.fromFile(picture));
				break;
			}
			if (data == null) return;
			switch (requestCode) {
			case PHOTOZOOM:
				// The gallery returns the picked image's Uri in the Intent, and that Uri is
				// cropped the same way as a camera shot.
				startPhotoZoom(data.getData());
				break;
			case PHOTORESOULT:
				Bundle extras = data.getExtras();
				if (extras != null) {
					// startPhotoZoom asks for return-data, so the cropped 100x100 bitmap arrives
					// in the "data" extra instead of as a file.
					Bitmap photo = extras.getParcelable("data");
					// 保存文件
					String file = PictureUtil.saveMyBitmap("/" + UserCenter.getStringToday() + ".jpg", photo).getPath();

					// Inserted just before the "jia" cell. pathlists has no such cell, so
					// appending there gives the new picture the same index in both lists.
					pathlist.add(pathlist.size() - 1, file);
					pathlists.add(file);
					if (imgadapter != null) imgadapter.notifyDataSetChanged();
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Text fields go to UserMsgXiugaiNext with a title and a type string from "1" to "10". Sex,
	 * emotion and community are handled here with dialogs, and the dialogs write their choice
	 * straight into draft keys.
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_back: {
			finish();
		}
			break;
		case R.id.title_right: {
			// //提交上传
			handler.sendEmptyMessage(TO_UPLOAD_FILE);
		}
			break;
		case R.id.geren_item_1: { // 名字
			intent = new Intent();
			intent.setClass(UserMsgXiugai.this, UserMsgXiugaiNext.class);
			intent.putExtra("title", "名字");
			intent.putExtra("type", "1");
			startActivity(intent);
		}
			break;
		case R.id.geren_item_2: { // 年龄
			intent = new Intent();
			intent.setClass(UserMsgXiugai.this, UserMsgXiugaiNext.class);
			intent.putExtra("title", "年龄");
			intent.putExtra("type", "2");
			startActivity(intent);
		}
			break;
		case R.id.geren_item_3: { // 性别

			new AlertDialog.Builder(UserMsgXiugai.this).setMessage("选择性别").setPositiveButton("男", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					user_sex.setText("男");
					// "1" stands for male and "0" for female, the same mapping onResume uses to
					// show the text and toUploadFile uses to build the sex parameter.
					PerfHelper.setInfo("xiaoquusersextest", "1");
				}
			}).setNegativeButton("女", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					user_sex.setText("女");
					PerfHelper.setInfo("xiaoquusersextest", "0");
				}
			}).create().show();

		}
			break;
		case R.id.geren_item_4: { // 小区
			// 当小区名称存在的情况
			if (PerfHelper.getStringData("myxiaoqu").length() > 2 && !PerfHelper.getStringData("myxiaoqu").equals("选择小区")) {
				Utils.showToast("小区只能修改一次");
				return;
			} else {
				Utils.showToast("小区只能修改一次,请谨慎修改");
			}

			// The buttons are reversed: the positive "取消" does nothing, and the negative "修改"
			// opens the community list.
			new AlertDialog.Builder(UserMsgXiugai.this).setMessage("修改小区").setPositiveButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).setNegativeButton("修改", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setClass(UserMsgXiugai.this, XuanzheActivityXiaoQuList.class);
					startActivity(intent);
				}
			}).create().show();

		}
			break;
		case R.id.geren_item_5: { // 楼牌门牌
			intent = new Intent();
			intent.setClass(UserMsgXiugai.this, UserMsgXiugaiNext.class);
			intent.putExtra("type", "5");
			intent.putExtra("title", "楼栋门牌");
			startActivity(intent);
		}
			break;
		case R.id.geren_item_6: { // 情感

			// The dialog is kept in a field so the posted Runnable can reach it after the builder
			// chain has returned.
			alertDialog = new AlertDialog.Builder(this).setTitle("情感状态").setSingleChoiceItems(emotionChoices, item_id, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					user_feeling.setText(emotionChoices[which]);
					item_id = which;
					PerfHelper.setInfo("xiaoquqinggantest", emotionChoices[which]);

					// 销毁层
					handler.post(new Runnable() {
						public void run() {
							if (alertDialog != null && alertDialog.isShowing()) {
								alertDialog.dismiss();
							}
						}
					});

				}
			}).create();

			alertDialog.show();
		}
			break;
		case R.id.geren_item_7: { // 职业
			intent = new Intent();
			intent.setClass(UserMsgXiugai.this, UserMsgXiugaiNext.class);
			intent.putExtra("type", "7");
			intent.putExtra("title", "职业");
			startActivity(intent);
		}
			break;

		case R.id.geren_item_8: { // 兴趣爱好
			intent = new Intent();
			intent.setClass(UserMsgXiugai.this, UserMsgXiugaiNext.class);
			intent.putExtra("type", "8");
			intent.putExtra("title", "兴趣爱好");
			startActivity(intent);
		}
			break;

		case R.id.geren_item_9: { // 常出没地
			intent = new Intent();
			intent.setClass(UserMsgXiugai.this, UserMsgXiugaiNext.class);
			intent.putExtra("type", "9");
			intent.putExtra("title", "常出没地");
			startActivity(intent);
		}
			break;
		case R.id.geren_item_10: { // 个人说明
			intent = new Intent();
			intent.setClass(UserMsgXiugai.this, UserMsgXiugaiNext.class);
			intent.putExtra("type", "10");
			intent.putExtra("title", "个人说明");
			startActivity(intent);
		}
			break;

		default:
			break;
		}

	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Requests a square crop scaled to 100x100 and returned inline; the result comes back to
		// onActivityResult as PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/***************************** 上传 **************************************/
	protected final int TO_UPLOAD_FILE = 1;
	/**
	 * These codes are compared in the handler with msg.what; onUploadDone sets msg.what to the
	 * server response code, so UPLOAD_FILE_DONE (10) and UPLOAD_SERVER_ERROR_CODE (7) are the
	 * codes that finish the screen.
	 */
	protected final int UPLOAD_FILE_DONE = 10; // 上传文件完成
	private final int UPLOAD_SERVER_ERROR_CODE = 7;
	public final int TO_SELECT_PHOTO = 3;
	private final int UPLOAD_INIT_PROCESS = 4;
	private final int UPLOAD_IN_PROCESS = 5;
	private String requestURL = "....";
	/**
	 * Starts at 1 so a progress message received before the init message divides by 1 and not by
	 * zero.
	 */
	private float filesize = 1;
	/**
	 * Built on the main thread, so every case runs on the UI thread even when onUploadDone is
	 * called from another thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
				toUploadFile();
				break;
			case UPLOAD_INIT_PROCESS:
				filesize = msg.arg1;
				progressDialog.setMessage("正在上传，请稍等...");
				progressDialog.setProgress(0);
				break;
			case UPLOAD_IN_PROCESS:
				// The sent size from arg1 is divided by the total stored from the init message and
				// scaled by 100 to give the dialog's 0–100 progress.
				progressDialog.setProgress((int) (WodexiaoquFenxiangActivity.divide(msg.arg1, filesize, 2) * 100));
				break;
			case UPLOAD_SERVER_ERROR_CODE:
				Utils.showToast("上传失败");
				finish();
				break;
			// The drafts are committed and the success toast is shown even when the JSON parsing
			// above throws, because that exception is caught and only printed. A nonzero
			// responseCode finishes without committing them, as UPLOAD_SERVER_ERROR_CODE does.
			case UPLOAD_FILE_DONE:
				String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时：" + UploadUtil.getRequestTime() + "秒";
				if (ShareApplication.debug) System.out.println("上传状态:" + result);
				try {
					JSONObject jsonobj = new JSONObject(msg.obj.toString());
					if (jsonobj.has("responseCode") && jsonobj.getInt("responseCode") != 0) {
						Utils.showToast("上传失败");
						finish();
						break;
					}

					// List返回
					JSONObject obj = jsonobj.getJSONObject("list");

					Listitem o = new Listitem();

					// 头像地址
					if (obj.has("imgUrl")) {
						// The avatar URL starts the stored list, and each imagesList URL is
						// appended with a trailing comma: imgUrl "a" with images [b, c] gives
						// "a,b,c,", which initView later splits into three cells.
						o.icon = obj.getString("imgUrl");
						o.img_list_1 = o.icon + ",";
					}
					if (obj.has("imagesList")) {
						JSONArray jsonay = obj.getJSONArray("imagesList");
						int count = jsonay.length();
						for (int i = 0; i < count; i++) {
							JSONObject obj_imglist = jsonay.getJSONObject(i);

							try {
								if (obj_imglist.has("imgUrl")) {
									o.img_list_1 += obj_imglist.getString("imgUrl") + ",";
								}
							} catch (Exception e) {

							}

						}
					}
					PerfHelper.setInfo("xiaoquuserlogo", o.icon);
					PerfHelper.setInfo("xiaoqugerenimglist", o.img_list_1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Utils.showToast("上传成功");

				// Promotes each draft to its committed key, including the drafted community name
				// and id, so the next visit shows the saved profile.
				PerfHelper.setInfo("xiaoquusername", PerfHelper.getStringData("xiaoquusernametest"));
				PerfHelper.setInfo("xiaoquuserage", PerfHelper.getStringData("xiaoquuseragetest"));
				PerfHelper.setInfo("xiaoquusersex", PerfHelper.getStringData("xiaoquusersextest"));

				PerfHelper.setInfo("xiaoqujob", PerfHelper.getStringData("xiaoqujobtest"));
				PerfHelper.setInfo("myxiaoqu", PerfHelper.getStringData("nowxiaoquxuanzhe"));
				PerfHelper.setInfo("myxiaoquid", PerfHelper.getStringData("xiaoquuservillageidxuanzhe"));

				PerfHelper.setInfo("xiaoxiaoquloupai", PerfHelper.getStringData("xiaoxiaoquloupaitest"));
				PerfHelper.setInfo("xiaoquqinggan", PerfHelper.getStringData("xiaoquqinggantest"));
				PerfHelper.setInfo("xiaoqulike", PerfHelper.getStringData("xiaoquliketest"));
				PerfHelper.setInfo("xiaoqucaddress", PerfHelper.getStringData("xiaoqucaddresstest"));
				PerfHelper.setInfo("xiaoqugerensuom", PerfHelper.getStringData("xiaoqugerensuomtest"));

				finish();

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Volley image cache with two levels: a bitmap memory cache capped at 10 MB and a 20 MB disk
	 * cache in the "thumbnails" directory.
	 */
	class BitmapCache implements ImageLoader.ImageCache {
		private static final String DISK_CACHE_SUBDIR = "thumbnails";
		// 极限情况下sd卡的最大缓存大小（20M）
		private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20;

		private LruCache<String, Bitmap> mMemoryCache;
		public DiskLruCache_SD mDiskCache;

		public BitmapCache(Context context) {
			// 给内存缓存最大值
			int maxSize = 1024 * 1024 * 10;
			mMemoryCache = new LruCache<String, Bitmap>(maxSize) {

				@Override
				protected int sizeOf(String key, Bitmap value) {

					// Counts the bitmap's pixel bytes against the 10 MB limit; a 100x100 ARGB_8888
					// bitmap costs 400 bytes per row times 100 rows, or 40,000.
					return value.getRowBytes() * value.getHeight();
				}
			};

			// 初始化sd卡磁盘缓存
			File cacheDir = DiskLruCache_SD.getDiskCacheDir(context, DISK_CACHE_SUBDIR);
			mDiskCache = DiskLruCache_SD.openCache(context, cacheDir, DISK_CACHE_SIZE);
		}

		@Override
		public Bitmap getBitmap(String key) {
			Bitmap bitmap = null;
			// 先从内存中找
			bitmap = mMemoryCache.get(key);
			// 找不到去sd卡找
			if (bitmap == null) {
				// A disk hit is returned without being put back into memory, so the next lookup of
				// that key reads from disk again.
				bitmap = mDiskCache.get(key);
			}
			return bitmap;
		}

		@Override
		public void putBitmap(String key, Bitmap value) {
			// 磁盘缓存
			mDiskCache.put(key, value);
			// 内存缓存
			mMemoryCache.put(key, value);
		}
	}

	public void initUpload(int fileSize) {}

	public void onUploadProcess(int uploadSize) {}

	/**
	 * Dismisses the progress dialog, then passes the code and response body to the handler; the
	 * body is parsed there as JSON with "responseCode" and "list".
	 */
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = responseCode;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * 上传服务器
	 */

	private void toUploadFile() {

		// The query is built by hand from the draft keys. Free-text fields are UTF-8 encoded here,
		// age and phone go through WodexiaoquFenxiangActivity.encode, and the images go as files
		// from pathlists under the key "file1".
		String fileKey = "file1";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态

		Map<String, String> params = new HashMap<String, String>();

		String sex_no = "0";
		// Sex is taken from the text shown in user_sex and not from the draft key; both are set
		// together by the sex dialog, so "男" becomes "1" and anything else becomes "0".
		if (user_sex.getText().toString().equals("男")) {
			sex_no = "1";
		} else {
			sex_no = "0";
		}

		String username = PerfHelper.getStringData("xiaoquusernametest");
		// Text fields are URL-encoded as UTF-8 because they are appended to the query string. id
		// and villageId are appended without encoding.
		try {
			username = URLEncoder.encode(username, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String menpai = PerfHelper.getStringData("xiaoxiaoquloupaitest");
		try {
			menpai = URLEncoder.encode(menpai, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String qinggan = PerfHelper.getStringData("xiaoquqinggantest");
		try {
			qinggan = URLEncoder.encode(qinggan, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String job = PerfHelper.getStringData("xiaoqujobtest");
		try {
			job = URLEncoder.encode(job, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String like = PerfHelper.getStringData("xiaoquliketest");
		try {
			like = URLEncoder.encode(like, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String caddress = PerfHelper.getStringData("xiaoqucaddresstest");
		try {
			caddress = URLEncoder.encode(caddress, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String shuoming = PerfHelper.getStringData("xiaoqugerensuomtest");
		try {
			shuoming = URLEncoder.encode(shuoming, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// Logs the same values as the request, but unencoded, so the logged line differs from the
		// URL actually sent.
		System.out.println("请求地址:" + requestURL + "&id=" + PerfHelper.getStringData("xiaoquuserid") + "&sex =" + sex_no + "&nickName=" + PerfHelper.getStringData("xiaoquusernametest")
				+ "&villageId=" + PerfHelper.getStringData("xiaoquuservillageidxuanzhe") + "&age=" + PerfHelper.getStringData("xiaoquuseragetest") + "&iphone="
				+ PerfHelper.getStringData("xiaoqudianhuatest") + "&doorplate=" + PerfHelper.getStringData("xiaoxiaoquloupaitest") + "&emotion=" + PerfHelper.getStringData("xiaoquqinggantest")
				+ "&job=" + PerfHelper.getStringData("xiaoqujobtest") + "&interest=" + PerfHelper.getStringData("xiaoquliketest") + "&interestplace="
				+ PerfHelper.getStringData("xiaoqucaddresstest") + "&signature=" + PerfHelper.getStringData("xiaoqugerensuomtest"));

		uploadUtil.uploadFile(pathlists, fileKey, requestURL + "&id=" + PerfHelper.getStringData("xiaoquuserid") + "&sex=" + sex_no + "&nickName=" + username + "&villageId="
				+ PerfHelper.getStringData("xiaoquuservillageidxuanzhe") + "&age=" + WodexiaoquFenxiangActivity.encode(PerfHelper.getStringData("xiaoquuseragetest")) + "&iphone="
				+ WodexiaoquFenxiangActivity.encode(PerfHelper.getStringData("xiaoqudianhuatest")) + "&doorplate=" + menpai + "&emotion=" + qinggan + "&job=" + job + "&interest=" + like + "&interestplace=" + caddress
				+ "&signature=" + shuoming, params);
	}

	/********************************** 上传 ************************************/
	/**************************** 选择相册 ******************************************/
	/** Shows a stored photo and keeps its local copy in the album folder: pathlists uploads that file. */
	ImageLoader.ImageListener keepCopy(final ImageView img, final String path) {
		// Wraps Volley's default listener, which shows geren_head_bg while loading and on error.
		// The null check matters because Volley calls onResponse right away with a null bitmap
		// when the image is not cached; only a real bitmap is saved, under the URL's last segment.
		final ImageLoader.ImageListener show = ImageLoader.getImageListener(img, R.drawable.geren_head_bg, R.drawable.geren_head_bg);
		return new ImageLoader.ImageListener() {
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				show.onResponse(response, isImmediate);
				if (response.getBitmap() != null) {
					PictureUtil.saveMyBitmap(path.substring(path.lastIndexOf("/")), response.getBitmap());
				}
			}

			public void onErrorResponse(VolleyError error) {
				show.onErrorResponse(error);
			}
		};
	}

	/**
	 * Reads pathlist directly, so its count includes the "jia" cell. Callers must call
	 * notifyDataSetChanged after changing the list.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			super();
			mContext = c;
		}

		public int getCount() {
			return pathlist.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each cell is sized to a square of a quarter of the screen width, for example 270x270 on
		 * a 1080-pixel-wide screen. "jia" shows the add icon, "http" paths load through the image
		 * loader, and anything else is decoded from a local file.
		 */
		@SuppressWarnings("static-access")
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.griditem_paizhao, null);
			}
			convertView.setLayoutParams(new AbsListView.LayoutParams(PerfHelper.getIntData(PerfHelper.P_PHONE_W) / 4, PerfHelper.getIntData(PerfHelper.P_PHONE_W) / 4));
			ImageView img = (ImageView) convertView.findViewById(R.id.ItemImage);

			String path = pathlist.get(position);

			if (path.startsWith("jia")) {
				img.setImageResource(R.drawable.paizhao_jia_img); // 显示加加图标
			} else if (path.startsWith("http")) {
				if (path != null && path.length() > 5) {
					ImageLoader.ImageListener listener = keepCopy(img, path);
					mImageLoader.get(path, listener);
				}
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bm = BitmapFactory.decodeFile(path, options);// pathlist

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);

				img.setImageBitmap(bm);
			}

			return convertView;
		}
	}
}
