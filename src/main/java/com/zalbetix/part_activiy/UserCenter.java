/*
 * Shows one of four user-center screens, chosen by a login type read from preferences: "0" builds
 * the resident layout, "1" the merchant layout, "3" the property-management layout, and any other
 * value a login prompt. Each onResume starts a points refresh, reads the login type again and
 * rebuilds the whole layout through creadview, so every screen's views and listeners are found and
 * bound again. Clicks from all layouts except the prompt meet in one onClick switch. Changing the
 * avatar runs as a chain: a dialog starts the gallery or camera, onActivityResult passes the image
 * to a crop, the cropped JPEG is written to external storage, and handler message 1 starts the
 * upload. UploadUtil callbacks come back through the same handler, and the returned image address
 * is stored for later avatar loads. Shared state is held mostly in PerfHelper preferences.
 */
package com.zalbetix.part_activiy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zalbetix.entity.CityLifeApplication;
import com.zalbetix.setting.UserBaoxiuListActivity;
import com.zalbetix.setting.Version;
import com.zalbetix.setting.WuguanBaoxiuListActivity;
import com.push.example.PollingService;
import com.push.example.PollingUtils;
import com.tellevan.app.ShareApplication;
import com.tellevan.dao.DBHelper;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.uploadmsg.UploadUtil;
import com.utils.FileUtils;
import com.utils.PerfHelper;
import com.volley.msg.BitmapCache;
import com.dramerel.fragmentactivity.WodeDingdanListActivity;
import com.dramerel.fragmentactivity.WodeHuiYuanListActivity;
import com.zalbetix.part_activiy.User_HuoJiangMsg;
import com.dramerel.usermsg.UserJiangHaoListActivity;
import com.dramerel.usermsg.UserJifenDuiHuanActivity;
import com.dramerel.usermsg.UserMsgXiugai;
import com.dramerel.usermsg.UserShangJiaHuiZongActivity;
import com.dramerel.usermsg.UserShangJiaSendYaoCanPinActivity;
import com.dramerel.usermsg.UserShangJiaSendYaoJiangHuoDongActivity;
import com.dramerel.usermsg.ShangjiaMsgXiugai;
import com.dramerel.usermsg.UserShouHuoAddressActivity;
import com.dramerel.usermsg.UserYaoQingSMS;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so that view clicks and upload progress callbacks are
 * delivered to this one instance.
 */
public class UserCenter extends FragmentActivity implements UploadUtil.OnUploadProcessListener, View.OnClickListener {
	/*** 拍照 */
	public static final int PHOTOHRAPH = 1;
	/*** 缩放 */
	public static final int PHOTOZOOM = 2;
	/*** 结果 */
	public static final int PHOTORESOULT = 3;
	/*** 显示 */
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Has the same value as Activity.RESULT_CANCELED (0), so onActivityResult ends on any
	 * cancelled pick, capture or crop.
	 */
	public static final int NONE = 0;

	/*** 上传文件存储目录 */
	static String file_str = Environment.getExternalStorageDirectory().getPath();
	/*** 上传图片路径 */
	private String picPath = null;
	/**
	 * Set just before the camera starts and read when it returns, so both steps build the same
	 * path: external storage root plus "/" plus a 14-digit yyyyMMddHHmmss stamp plus ".jpg".
	 */
	private String ImageName;
	/**
	 * Overwritten from the intent in onCreate and again from the preference in onResume, so the
	 * preference value is the one creadview and onClick act on.
	 */
	public String tyep = "4";

	/**
	 * Created in toUploadFile and dismissed when handler message 2 arrives.
	 */
	private ProgressDialog progressDialog;

	TextView user_age;
	ImageView user_sex;
	Button btn_center_name;
	ImageView imgv_head;
	/**
	 * Assigned only by the resident and merchant builders, and the target of the cropped bitmap in
	 * onActivityResult.
	 */
	private ImageView headimg;
	private ImageView img_kaiguan;
	/**
	 * Stays null until a resident (logged-in) or merchant layout has been built; onResume checks
	 * it before loading an avatar.
	 */
	private ImageLoader mImageLoader;
	/**
	 * Created on first need and then kept, so layout rebuilds reuse one Volley queue.
	 */
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content view is set, and that first happens later, in creadview
		// during onResume.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉窗体标题
		super.onCreate(savedInstanceState);
		// Returns null if the starter sent no "type" extra; onResume replaces the value before it
		// is first compared.
		tyep = getIntent().getStringExtra("type");
	}

	/**
	 * Each call sets a new content view and replaces the whole view tree, which is why each branch
	 * goes on to an init method that finds and binds every view again. For example, logout stores
	 * "-1", and a rebuild then falls through to the login-prompt layout.
	 */
	public void creadview() {
		if (tyep.equals("0")) {
			setContentView(R.layout.user_center);
			findViewById(R.id.title_back).setVisibility(View.GONE);// 登录时不显示
			((TextView) findViewById(R.id.title_title)).setText("个人中心");
			initview();
		} else if (tyep.equals("1")) {
			setContentView(R.layout.user_shangjia_center);
			findViewById(R.id.title_back).setVisibility(View.GONE);// 登录时不显示
			((TextView) findViewById(R.id.title_title)).setText("商家中心");
			// Runs in the background and writes the seller's fields into preferences while
			// initview1 binds the merchant views.
			new GetShangjiMsgAdAncT().execute(new Void[] { null });
			initview1();
		} else if (tyep.equals("3")) {
			setContentView(R.layout.user_wuguan_item);
			findViewById(R.id.title_back).setVisibility(View.GONE);// 登录时不显示
			((TextView) findViewById(R.id.title_title)).setText("物管中心");

			initview2();
		} else {
			// Reached for "-1", which logout stores, and for any other value apart from "0", "1"
			// and "3".
			setContentView(R.layout.main_user_center);
			initview3();
		}
	}

	/**
	 * Runs on every return to this screen, so a return from login, profile edit or upload shows a
	 * freshly built layout.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Asynchronous: the points it fetches go into the "xiaoquuserinter" preference, which
		// initview reads, so a new value appears on the next resume rather than this one.
		new GetJifenAdAncT().execute(new Void[] { null });
		// The stored login type decides the layout and takes precedence over the intent extra read
		// in onCreate.
		tyep = PerfHelper.getStringData("xiaoqulogintype");
		creadview();
		// Only some layouts contain this view, so the null check leaves the others alone.
		if (findViewById(R.id.my_xiaoqu_text) != null)
			((TextView) findViewById(R.id.my_xiaoqu_text)).setText(PerfHelper.getStringData("myxiaoqu"));

		if (mImageLoader != null) {
			if (tyep.equals("0")) {
				String user_icon = PerfHelper.getStringData("xiaoquuserlogo");
				// A stored address of five characters or fewer, such as the empty string written
				// at logout, falls through to the default head image.
				if (user_icon != null && user_icon.length() > 5) {
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(
							(ImageView) findViewById(R.id.user_img), R.drawable.geren_head_bg,
							R.drawable.geren_head_bg);
					mImageLoader.get(user_icon, listener);
				} else {
					((ImageView) findViewById(R.id.user_img)).setImageResource(R.drawable.geren_head_bg);
				}
			}
		}
	}

	/**
	 * 用户
	 */
	public void initview() {
		// When the login flag is false, the resident layout shows only its login prompt and binds
		// only the login button.
		if (PerfHelper.getBooleanData("p_user_login")) {
			findViewById(R.id.login_title).setVisibility(View.GONE);
			findViewById(R.id.two_title).setVisibility(View.VISIBLE);
			
			((TextView) findViewById(R.id.my_xiaoqu_text)).setText(PerfHelper.getStringData("myxiaoqu"));
			
			((TextView) findViewById(R.id.item_nick)).setText("昵称:" + PerfHelper.getStringData("xiaoquusername"));
			// Kept in a field because a finished crop later sets its bitmap on this view.
			headimg = (ImageView) findViewById(R.id.user_img);
			// create the RequestQueue and ImageLoader objects that will be used
			// throughout the application.
			if (mQueue == null)
				mQueue = Volley.newRequestQueue(this);
			// One queue serves every resume; a new loader is built on every creadview call for this layout.
			mImageLoader = new ImageLoader(mQueue, new BitmapCache(this));
			String user_icon = PerfHelper.getStringData("xiaoquuserlogo");
			// Same length rule as in onResume: an address must be longer than five characters
			// before a request is made.
			if (user_icon != null && user_icon.length() > 5) {
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(headimg, R.drawable.geren_head_bg,
						R.drawable.geren_head_bg);
				mImageLoader.get(user_icon, listener);
			}
			TextView textview = (TextView) findViewById(R.id.dangqian_jifen);

			// Shows the points stored by the last GetJifenAdAncT result, or the "0" written at
			// logout.
			textview.setText(PerfHelper.getStringData("xiaoquuserinter"));

			// All these ids go to this activity's onClick, whose switch picks the action by view
			// id.
			findViewById(R.id.geren_item_1).setOnClickListener(this);
			findViewById(R.id.title_right).setOnClickListener(this);
			findViewById(R.id.geren_item_2).setOnClickListener(this);
			findViewById(R.id.geren_item_4).setOnClickListener(this);
			findViewById(R.id.geren_item_5).setOnClickListener(this);
			findViewById(R.id.geren_item_6).setOnClickListener(this);
			findViewById(R.id.geren_item_7).setOnClickListener(this);
			findViewById(R.id.geren_item_8).setOnClickListener(this);
			findViewById(R.id.withme).setOnClickListener(this);
			findViewById(R.id.geren_item_9).setOnClickListener(this);
			findViewById(R.id.geren_item_10).setOnClickListener(this);
			findViewById(R.id.geren_item_11).setOnClickListener(this);
			findViewById(R.id.geren_item_5_1).setOnClickListener(this);
			findViewById(R.id.geren_baoxiu).setOnClickListener(this);
			findViewById(R.id.login_out).setOnClickListener(this);
			img_kaiguan = (ImageView) findViewById(R.id.img_kaiguan);
			img_kaiguan.setOnClickListener(this);
			// A true setting starts polling, with an interval argument of 600, and a false one stops
			// it, as MainActivity does. The toggle at img_kaiguan only changes the preference and
			// icon; polling itself changes the next time this layout is built.
			if (PerfHelper.getBooleanData("p_push_setting")) {
				img_kaiguan.setImageResource(R.drawable.bind_binded);
				PollingUtils.startPollingService(this, 600, PollingService.class,
						"com.ryantang.service.PollingService");
			} else {
				img_kaiguan.setImageResource(R.drawable.bind_bind);
				PollingUtils.stopPollingService(this, PollingService.class,
						"com.ryantang.service.PollingService");
			}
		} else {
			// Logged-out branch: after UserLogin finishes, onResume rebuilds this layout from the
			// updated preferences.
			findViewById(R.id.login_title).setVisibility(View.VISIBLE);
			findViewById(R.id.two_title).setVisibility(View.GONE);
			findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserCenter.this, UserLogin.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Merchant layout, built with no login check of its own; the seller details come from
	 * GetShangjiMsgAdAncT, started just before this.
	 */
	public void initview1() {

		headimg = (ImageView) findViewById(R.id.user_img);
		// create the RequestQueue and ImageLoader objects that will be used
		// throughout the application.
		if (mQueue == null)
			mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache(this));
		String user_icon = PerfHelper.getStringData("xiaoquuserlogo");
		// Loads the merchant logo through the same avatar preference and five-character rule as
		// the resident layout.
		if (user_icon != null && user_icon.length() > 5) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(headimg, R.drawable.geren_head_bg,
					R.drawable.geren_head_bg);
			mImageLoader.get(user_icon, listener);
		}

		// For this layout tyep is "1", so onClick opens ShangjiaMsgXiugai instead of
		// UserMsgXiugai.
		findViewById(R.id.title_right).setOnClickListener(this);
		findViewById(R.id.geren_item_shangjia_1).setOnClickListener(this);
		findViewById(R.id.geren_item_shangjia_2).setOnClickListener(this);
		findViewById(R.id.geren_item_shangjia_3).setOnClickListener(this);
		findViewById(R.id.geren_item_shangjia_4).setOnClickListener(this);
		findViewById(R.id.geren_item_shangjia_5).setOnClickListener(this);
		findViewById(R.id.withme).setOnClickListener(this);
		findViewById(R.id.shangjia_view_1).setOnClickListener(this);
		findViewById(R.id.shangjia_view_2).setOnClickListener(this);
		findViewById(R.id.login_out).setOnClickListener(this);
	}

	/**
	 * Property-management layout: it repeats the resident push-setting handling, starting or
	 * stopping polling to match the stored flag each time it is built.
	 */
	public void initview2() {
		img_kaiguan = (ImageView) findViewById(R.id.img_kaiguan);
		img_kaiguan.setOnClickListener(this);
		if (PerfHelper.getBooleanData("p_push_setting")) {
			img_kaiguan.setImageResource(R.drawable.bind_binded);
			PollingUtils.startPollingService(this, 600, PollingService.class,
					"com.ryantang.service.PollingService");
		} else {
			img_kaiguan.setImageResource(R.drawable.bind_bind);
			PollingUtils.stopPollingService(this, PollingService.class,
					"com.ryantang.service.PollingService");
		}
		// Here tyep is not "0", so onClick sends the repair entry to WuguanBaoxiuListActivity.
		findViewById(R.id.geren_baoxiu).setOnClickListener(this);
		findViewById(R.id.wuguan_item_2).setOnClickListener(this);
		findViewById(R.id.withme).setOnClickListener(this);
		findViewById(R.id.wuguan_item_4).setOnClickListener(this);
		findViewById(R.id.login_out).setOnClickListener(this);

	}

	/**
	 * Login-prompt layout, whose two buttons have their own anonymous listeners instead of the
	 * shared onClick.
	 */
	public void initview3() {
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenter.this, UserLogin.class);
				startActivity(intent);
			}
		});
		// In this layout the first item opens Version directly.
		findViewById(R.id.geren_item_1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenter.this, Version.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One switch serves every layout; an id that is missing from the current layout simply
		// never arrives.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right:
			// The edit screen depends on the login type: merchants ("1") get ShangjiaMsgXiugai and
			// everyone else gets UserMsgXiugai.
			if (tyep.equals("1")) {
				Intent intent = new Intent();
				intent.setClass(this, ShangjiaMsgXiugai.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, UserMsgXiugai.class);
				startActivity(intent);
			}

			break;
		case R.id.user_img:// 用户头像
			// Positive button picks from the gallery (request PHOTOZOOM), negative button takes a
			// photo (request PHOTOHRAPH); both end in onActivityResult.
			new AlertDialog.Builder(this).setMessage("选择图片").setPositiveButton("相册", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent, PHOTOZOOM);
				}
			}).setNegativeButton("拍照", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Stored in a field so that onActivityResult can rebuild the same file path
					// after the camera returns.
					ImageName = "/" + getStringToday() + ".jpg";
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// With EXTRA_OUTPUT the camera writes the full image to this file, which is
					// why the camera result is read from the file and not from the returned
					// intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ImageName)));
					startActivityForResult(intent, PHOTOHRAPH);
				}
			}).create().show();

			break;
		case R.id.geren_item_2:// 我的优惠
			new AlertDialog.Builder(this).setTitle("即将开放").setIcon(null).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			break;
		case R.id.geren_item_5:// 我的订单
			Intent intent = new Intent();
			intent.setClass(this, WodeDingdanListActivity.class);
			startActivity(intent);
			break;
		case R.id.geren_item_8:// 我要邀请
			Intent intent1 = new Intent();
			intent1.setClass(this, UserYaoQingSMS.class);
			startActivity(intent1);
			break;

		case R.id.geren_item_9:// 我的低价券
			Intent intent2 = new Intent();
			intent2.setClass(this, UserJiangHaoListActivity.class);
			startActivity(intent2);
			break;
		case R.id.geren_baoxiu:// 我要报修
			// Residents ("0") open their own repair list; every other login type reaching this
			// case opens the property-management list.
			if (tyep.equals("0")) {
				Intent intent3 = new Intent();
				intent3.setClass(this, UserBaoxiuListActivity.class);
				startActivity(intent3);
			} else {
				Intent intent3 = new Intent();
				intent3.setClass(this, WuguanBaoxiuListActivity.class);
				startActivity(intent3);
			}
			break;
		case R.id.img_kaiguan:// 推送开关
			// Reads the current flag and stores its negation, changing the icon and showing a
			// toast to match.
			if (PerfHelper.getBooleanData("p_push_setting")) {
				img_kaiguan.setImageResource(R.drawable.bind_bind);
				Utils.showToast("推送已关闭");
				PerfHelper.setInfo("p_push_setting", false);
			} else {
				Utils.showToast("推送已打开");
				img_kaiguan.setImageResource(R.drawable.bind_binded);
				PerfHelper.setInfo("p_push_setting", true);
			}

			break;
		case R.id.geren_item_5_1:// 收货地址
			Intent intent4 = new Intent();
			intent4.setClass(this, UserShouHuoAddressActivity.class);
			// Opens the address screen with "addresstype" set to "-1".
			intent4.putExtra("addresstype", "-1");
			startActivity(intent4);
			break;
		case R.id.geren_item_6:// 积分兑换
			Intent intent5 = new Intent();
			intent5.setClass(this, UserJifenDuiHuanActivity.class);
			startActivity(intent5);

			break;
		case R.id.geren_item_7:// 我要消费
			Intent intent6 = new Intent();
			intent6.setClass(this, ActivityWoYaoXiaoFei.class);
			startActivity(intent6);

			break;
		case R.id.geren_item_10:// 我的活动
			Intent intent7 = new Intent();
			intent7.setClass(this, User_HuoJiangMsg.class);
			startActivity(intent7);
			break;
		case R.id.geren_item_11:
			Intent intent8 = new Intent();
			intent8.setClass(this, GetUserSMS.class);
			// Same target and title as the merchant's password entry further down.
			intent8.putExtra("title", "修改密码");
			startActivity(intent8);
			break;
		case R.id.withme:// 关于我们

			Intent intent_one = new Intent(this, Version.class);
			startActivity(intent_one);
			break;
		case R.id.login_out:// 退出登录
			// Resets every stored user field to its logged-out default; "p_user_setting" set to
			// "0" is the userId that the next points request sends.
			PerfHelper.setInfo("p_user_setting", "0");
			PerfHelper.setInfo("p_user_login", false);
			// Clears the static favourites list kept on the application class.
			CityLifeApplication.fav_list_id = null;
			PerfHelper.setInfo("xiaoquuserid", "0");
			PerfHelper.setInfo("xiaoqudianhua", "10000");
			PerfHelper.setInfo("xiaoquuserinter", "0");
			PerfHelper.setInfo("xiaoquusername", "0");
			PerfHelper.setInfo("xiaoquuserlogo", "");
			PerfHelper.setInfo("xiaoqugerenimglist", ""); // 商家图片
			PerfHelper.setInfo("xiaoquusersex", "1");
			PerfHelper.setInfo("xiaoqutype", "-1");
			// Storing "-1" here is what makes the rebuild below choose the login-prompt layout.
			PerfHelper.setInfo("xiaoqulogintype", "-1");

			PerfHelper.setInfo("xiaoqujob", "");
			PerfHelper.setInfo("xiaoxiaoquloupai", "");
			PerfHelper.setInfo("xiaoquqinggan", "");
			PerfHelper.setInfo("xiaoqulike", "");
			PerfHelper.setInfo("xiaoqucaddress", "");
			PerfHelper.setInfo("xiaoqugerensuom", "");

			Utils.showToast("退出登录成功");
			tyep = PerfHelper.getStringData("xiaoqulogintype");
			// Rebuilds at once so the logged-out screen appears without waiting for a resume.
			creadview();
			break;
		case R.id.shangjia_view_1:// 招聘信息
			Utils.showToastView(this, "即将开通", Toast.LENGTH_LONG);

			break;
		case R.id.shangjia_view_2:// 活动汇总
			Intent intent_huizong = new Intent();
			intent_huizong.setClass(this, UserShangJiaHuiZongActivity.class);
			startActivity(intent_huizong);
			break;
		case R.id.geren_item_shangjia_1:// 邀请好友
			Intent intent_tuiguang = new Intent();
			intent_tuiguang.setClass(this, UserShangJiaSendYaoJiangHuoDongActivity.class);
			startActivity(intent_tuiguang);

			break;
		case R.id.geren_item_shangjia_2:// 优惠信息
			Intent intent_youhui = new Intent();
			intent_youhui.setClass(this, UserShangJiaSendYaoCanPinActivity.class);
			intent_youhui.putExtra("type","1");
			startActivity(intent_youhui);

			break;
		case R.id.geren_item_shangjia_4:// 会员列表
			Intent intent_fans = new Intent();
			intent_fans.setClass(this, WodeHuiYuanListActivity.class);
			startActivity(intent_fans);
			break;

		case R.id.geren_item_shangjia_5:// 修改密码

			Intent intent_change_pwd = new Intent();
			intent_change_pwd.setClass(this, GetUserSMS.class);
			intent_change_pwd.putExtra("title", "修改密码");
			startActivity(intent_change_pwd);

			break;
		case R.id.wuguan_item_4:// 清除缓存
			// Cache clearing runs only after the user confirms; the "否" button just closes the
			// dialog.
			new AlertDialog.Builder(this).setMessage("是否清除缓存？").setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.showProcessDialog(UserCenter.this, "正在清除缓存...");
					// The clearing work runs on a new thread, away from the UI thread, because it
					// deletes files and database rows.
					new Thread() {
						@Override
						public void run() {
							// Clears the shared image worker's caches first, then the files under
							// FileUtils.sdPath, then the tables named in app_sql_delete.
							ShareApplication.mImageWorker.mImageCache.clearCaches();
							deleteFilesInfo(FileUtils.sdPath);
							DBHelper db = DBHelper.getDBHelper();
							String[] upgrade = UserCenter.this.getApplicationContext().getResources()
									.getStringArray(com.example.palmtrends_utils.R.array.app_sql_delete);

							db.deleteall(upgrade);
							Utils.dismissProcessDialog();
							Utils.showToast("缓存清理完毕");
						}
					}.start();
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			break;
		}
	}

	/**
	 * Deletes files depth-first and keeps the folders themselves. For example, for sdPath/a/b.jpg
	 * it descends into a, deletes b.jpg, and leaves a empty.
	 */
	public void deleteFilesInfo(String path) {
		File f = new File(path);
		// listFiles returns null when the path is missing or is not a folder, and the method then
		// returns with nothing deleted.
		if (f.listFiles() != null) {
			for (File file : f.listFiles()) {
				if (file.isDirectory()) {
					deleteFilesInfo(file.getAbsolutePath());
				} else {
					file.delete();
				}
			}
		} else {
			return;
		}
	}

	public void set_user_headerveiw() {
		btn_center_name.setText(PerfHelper.getStringData("p_share_name_setting"));
		// Only the exact stored value "男" shows the man icon; any other value, including empty,
		// shows the woman icon.
		if ((PerfHelper.getStringData("p_share_sex_setting")).equals("男")) {
			user_sex.setImageResource(R.drawable.sex_man);
		} else {
			user_sex.setImageResource(R.drawable.sex_woman);
		}
		user_age.setText(PerfHelper.getStringData("p_share_age_setting"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code of 0 stops the chain here, before any file or intent is read.
		if (resultCode == NONE)
			return;

		// Checked before the data null check because a camera result with EXTRA_OUTPUT may carry
		// no intent data; the file named at capture time is used instead.
		if (requestCode == PHOTOHRAPH) {
			// 设置文件保存路径这里放在跟目录下
			File picture = new File(Environment.getExternalStorageDirectory() + ImageName);
			startPhotoZoom(Uri.fromFile(picture));
		}

		if (data == null)
			return;

		// Gallery result: the chosen image's URI goes on to the same crop step as a camera photo.
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}

		// The crop step was started with return-data set to true, so the cropped bitmap arrives in
		// the "data" extra.
		if (requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// JPEG at quality 75 of the 100-by-100 crop; these bytes are what is written to
				// picPath.
				photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);// (0 -
																		// 100)压缩文件
				headimg.setImageBitmap(photo);
				// kept as a file in the upload folder and sent as the new avatar
				picPath = file_str + "/" + getStringToday() + ".jpg";
				// The upload starts only once the file has been fully written, through handler
				// message 1 and not by a direct call.
				try {
					FileOutputStream out = new FileOutputStream(picPath);
					out.write(stream.toByteArray());
					out.close();
					handler.sendEmptyMessage(1);
				} catch (IOException e) {
					// A failed write shows the upload-failure toast, and no upload starts.
					Utils.showToast("上传失败");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** Reaches the UI thread through handler as what 2, with the reply in obj. */
	@Override
	public void onUploadDone(int responseCode, String message) {
		// Message.obtain reuses a pooled message instead of allocating a new one per callback.
		Message msg = Message.obtain();
		msg.what = 2;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = 5;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = 4;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

	/**
	 * Created with no Looper argument while the activity is being constructed, so it is bound to
	 * that thread's looper and runs upload callbacks there whatever thread sends them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				toUploadFile();
				break;
			case 2:
				String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时："
						+ UploadUtil.getRequestTime() + "秒";
				progressDialog.dismiss();
				// The reply is the profile, with the new avatar's address in imgUrl.
				try {
					// Expects a reply shaped like {"list":{"imgUrl":...}}; the stored address is
					// what later avatar loads in onResume and initview use.
					PerfHelper.setInfo("xiaoquuserlogo", new JSONObject(msg.obj.toString()).getJSONObject("list").getString("imgUrl"));
				} catch (Exception e) {
					// Any reply that does not parse to that shape, including a server error page,
					// shows the upload-failure toast.
					Utils.showToast("上传失败");
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/***
	 * 上传文件地方
	 */
	private void toUploadFile() {
		// The dialog shown here stays up until the upload's done callback arrives as message 2.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在上传文件...");
		progressDialog.show();
		UploadUtil uploadUtil = UploadUtil.getInstance();
		// The uploader is a shared instance, so this activity is set as its listener again before
		// each upload.
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态
		HashMap<String, String> params = new HashMap<String, String>();
		// Sent as a constant form field alongside the image on every avatar upload.
		params.put("orderId", "11111");
		ArrayList<String> files = new ArrayList<String>();
		// The one file sent is the cropped JPEG saved in onActivityResult, posted under the form
		// name "file1".
		files.add(picPath);
		// The profile update of UserMsgXiugai with only the user's id: the other stored values stay.
		uploadUtil.uploadFile(files, "file1", getResources().getString(R.string.citylife_updateUserInfo_url) + "&id="
				+ PerfHelper.getStringData("xiaoquuserid"), params);
	}

	static boolean is_down_img = false; // 默认图片没有下载

	/**
	 * 裁剪
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square crop (aspect 1:1) scaled to 100 by 100 pixels and returned as a bitmap
		// in the result extras, under request code PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * 获取现在时间
	 * 
	 * @return 返回时间格式 yyyyMMddHHmmss
	 */
	public static String getStringToday() {
		// Second-level precision: two calls within the same second return the same name, so a
		// later file with that name overwrites an earlier one.
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		return formatter.format(currentTime);
	}

	/**
	 * Fetches the user's points and stores them in "xiaoquuserinter" for the resident layout to
	 * show.
	 */
	class GetJifenAdAncT extends AsyncTask<Void, Void, HashMap<String, Object>> {
		public GetJifenAdAncT() {
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>(); // 提交数据参数
			// The userId sent is the "p_user_setting" preference, which logout sets to "0".
			param.add(new BasicNameValuePair("userId", PerfHelper.getStringData("p_user_setting")));
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();

			try {
				// Any network or parse exception leaves the map empty, so onPostExecute finds no
				// code and stores nothing.
				String json = DNDataSource.list_FromNET(
						getResources().getString(R.string.citylife_getjifen_url), param);
				Data data = parseJson(json);
				mhashmap.put("responseCode", data.obj1);
				mhashmap.put("results", data.obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mhashmap;
		}

		/**
		 * Example: {"responseCode":0,"number":"120"} gives obj1 "0" and obj "120". A nonzero code
		 * returns early without reading "number", and a reply with no responseCode key leaves obj1
		 * at its default.
		 */
		public Data parseJson(String json) throws Exception {
			Data data = new Data();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("responseCode")) {
				int code = jsonobj.getInt("responseCode");
				if (code != 0) {
					// getString turns the numeric code into text, which is why onPostExecute
					// compares against the strings "1" and "0".
					data.obj1 = jsonobj.getString("responseCode");
					return data;
				} else {
					data.obj1 = jsonobj.getString("responseCode");
				}
			}

			try {
				if (jsonobj.has("number")) {
					data.obj = jsonobj.getString("number");
				}

			} catch (Exception e) {

			}

			return data;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			if (result != null) {
				if ("1".equals(result.get("responseCode"))) {
				} else if ("0".equals(result.get("responseCode"))) {
					String jifen = (String) result.get("results");
					// Only a "0" response stores points; the text view picks up the value on its
					// next build.
					PerfHelper.setInfo("xiaoquuserinter", jifen);
				}
			} else {
			}
		};
	}

	/**
	 * Fetches the logged-in merchant's seller profile and copies its fields into preferences that
	 * other merchant screens read.
	 */
	class GetShangjiMsgAdAncT extends AsyncTask<Void, Void, HashMap<String, Object>> {
		public GetShangjiMsgAdAncT() {
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>(); // 提交数据参数
			param.add(new BasicNameValuePair("type", "pengyou"));
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			try {
				// The merchant's id is appended to the URL, while "type" is sent as a posted
				// parameter.
				String json = DNDataSource.list_FromNET(getResources().getString(
						R.string.citylife_shangjia_msg_url)
						+ "&id=" + PerfHelper.getStringData("xiaoquuserid"), param);
				Data data = parseJson(json);
				mhashmap.put("responseCode", data.obj1);
				mhashmap.put("results", data);
			} catch (Exception e) {
				e.printStackTrace();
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
			Listitem o = new Listitem();
			// A reply without a "seller" object throws here; doInBackground catches it and returns
			// an empty map.
			JSONObject obj = jsonobj.getJSONObject("seller");

			// The seller id is required, while every field after it is optional and is stored only
			// when present.
			o.nid = obj.getString("id");
			try {
				if (obj.has("logo")) {
					o.icon = obj.getString("logo");
				}
				if (obj.has("recruitment")) {
					// These preference keys are the same ones logout resets, so a merchant's
					// details are cleared on logout and refetched on the next merchant build.
					PerfHelper.setInfo("xiaoqujob", obj.getString("recruitment"));
				}
				if (obj.has("name")) {
					PerfHelper.setInfo("xiaoxiaoquloupai", obj.getString("name"));
				}
				if (obj.has("brief")) {
					PerfHelper.setInfo("xiaoquqinggan", obj.getString("brief"));
				}
				if (obj.has("phone")) {
					PerfHelper.setInfo("xiaoqudianhua", obj.getString("phone"));
				}

				if (obj.has("address")) {
					PerfHelper.setInfo("xiaoqucaddress", obj.getString("address"));
				}
				if (obj.has("productImgs")) {
					PerfHelper.setInfo("xiaoqugerenimglist", obj.getString("productImgs"));
				}
				if (obj.has("sellerImgs")) {
					PerfHelper.setInfo("xiaoqugerenimglist2", obj.getString("sellerImgs"));
				}

			} catch (Exception e) {

			}
			o.getMark();
			data.list.add(o);
			return data;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			// Returns from doInBackground are never null, so a failed request shows up as a
			// missing responseCode, not a null map.
			if (result != null) {
				if ("1".equals(result.get("responseCode"))) {
				} else if ("0".equals(result.get("responseCode"))) {
					Data data = (Data) result.get("results");
				}
			} else {
			}
		};
	}
}
