/*
 * Runs the "more" screen: on creation it sums the sizes of all files under FileUtils.sdPath and
 * shows the total as the cache size. things dispatches layout clicks by view id to the user center
 * or login, other screens, the dialer, an update check and a cache clear. The update check reports
 * a newer version in a dialog posted through mhand, and the cache clear runs on a worker thread
 * that empties the image cache, the files under sdPath and database tables, then resets the size
 * label to "0kb".
 */
package com.zalbetix.part_activiy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.setting.FeedBack;
import com.zalbetix.setting.Version;
import com.zalbetix.ui.HelpActivity;
import com.imofan.android.basic.update.MFUpdateListener;
import com.imofan.android.basic.update.MFUpdateService;
import com.tellevan.app.ShareApplication;
import com.tellevan.dao.DBHelper;
import com.tellevan.loadimage.Utils;
import com.utils.FileUtils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.io.File;

/**
 * 更多界面
 */
public class ActivityPart5 extends BaseFragmentActivity {
	private Handler mhand;
	/**
	 * Running total in bytes filled by getFilesInfo; it is only ever added to, so it holds one
	 * full scan when read in initobject.
	 */
	long size = 0;
	private TextView text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_part5);
		initobject();

	}

	public void initobject() {
		mhand = new Handler();
		// The scan must finish before the label is set, since the label shows size as it stands
		// after this call.
		getFilesInfo(FileUtils.sdPath);
		text = (TextView) findViewById(R.id.gengduo_neicun);
		text.setText(com.utils.FileUtils.formatFileSize((int) size));
	}

	public void things(View view) {
		switch (view.getId()) {
		case R.id.title_right:
			// Logged-in users go to the user center with the stored xiaoqutype as "type"; others
			// are sent to the login screen.
			if (PerfHelper.getBooleanData("p_user_login")) {
				Intent intent = new Intent();
				intent.setClass(this, UserCenter.class);
				intent.putExtra("type", PerfHelper.getStringData("xiaoqutype"));
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, UserLogin.class);
				startActivity(intent);
			}

			break;
		case R.id.gengduo_xiaoquzhu:
			Intent intent = new Intent();
			intent.setClass(this, XiaoQuZhuLogin.class);
			startActivity(intent);
			break;
		case R.id.gengduo_fuwurexian:
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
			dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialIntent);
			break;
		case R.id.gengduo_gongnengjieshao:
			Intent intent1 = new Intent();
			intent1.setClass(this, HelpActivity.class);
			startActivity(intent1);
			break;
		case R.id.gengduo_banbengengxin:
			Utils.showProcessDialog(this,"正在检查更新...");
			// The progress dialog opened just above is closed in every reporting callback except
			// onPerformUpdate; wifi off, failure and no new version all show the same
			// latest-version toast.
			MFUpdateService.check(this, new MFUpdateListener() {

				@Override
				public void onWifiOff(Activity activity) {
					Utils.showToast("你目前版本是最新版本");
					Utils.dismissProcessDialog();
				}
				
				@Override
				public void onFailed(Activity activity) {
					Utils.showToast("你目前版本是最新版本");
					Utils.dismissProcessDialog();
				}
				
				@Override
				public void onDetectedNothing(Activity activity) {
					Utils.showToast("你目前版本是最新版本");
					Utils.dismissProcessDialog();
				}
				
				@Override
				public void onDetectedNewVersion(Activity activity, int versionCode, String versionName, final String description,final String apk) {
					Log.v("onDetectedNothing :", "检查有更新");
					Utils.dismissProcessDialog();
					// 发现新版本 比较一下
					String appversionnum = ShareApplication.getVersion().replace(".", "");// 当前客户端版本
					if (versionCode > Integer.parseInt(appversionnum)) {

						// mhand was created in onCreate, so the dialog is built on the thread that
						// owns this activity's views whatever thread delivers the callback.
						mhand.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(ActivityPart5.this).setMessage("发现新版本，是否更新")
										.setPositiveButton("是", new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												if (apk.startsWith("http://")) {
													android.net.Uri uri = android.net.Uri.parse(apk);
													Intent it = new Intent(Intent.ACTION_VIEW, uri);
													try {
														startActivity(it);
													} catch (Exception e) {
														Utils.showToast("请安装浏览器");
														e.printStackTrace();
													}
													Utils.dismissProcessDialog();
												} else {
													Utils.showToast("参数错误");
												}
											}
										}).setNegativeButton("否", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
											}
										}).show();
							}
						});
					} else {
						Utils.showToast("你目前版本是最新版本");
					}
				}

				@Override
				public void onPerformUpdate(Activity activity, int versionCode, String versionName, String description, String apk) {
					
				}
			}, false, true);
			break;
		case R.id.gengduo_yonghufankui:
			Intent intent2 = new Intent();
			intent2.setClass(this, FeedBack.class);
			startActivity(intent2);

			break;
		case R.id.gengduo_guanyuwomen:

			Intent intent3 = new Intent();
			intent3.setClass(this, Version.class);
			startActivity(intent3);

			break;
		case R.id.gengduo_clean:
			new AlertDialog.Builder(ActivityPart5.this).setMessage("是否清除缓存？").setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.showProcessDialog(ActivityPart5.this, "正在清除缓存...");
					// Clearing touches files and the database, so it runs off the click thread;
					// the label change is posted through Utils.h instead of being made here.
					new Thread() {
						public void run() {
							ShareApplication.mImageWorker.mImageCache.clearCaches();
							deleteFilesInfo(FileUtils.sdPath);
							DBHelper db = DBHelper.getDBHelper();
							Resources res = getApplicationContext().getResources();
							// The app_sql_delete string array from the resources is handed to
							// deleteall in one call.
							String[] upgrade = res.getStringArray(R.array.app_sql_delete);
							db.deleteall(upgrade); 
							
							Utils.dismissProcessDialog();
							Utils.showToast("缓存清理完毕");
							Utils.h.post(new Runnable() {
								public void run() {
									text.setText("0kb");
								}
							});
						}
					}.start();
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {

				}
			}).show();
			break;
		}
	}

	// 获取某个文件夹目录下文件的大小
	private void getFilesInfo(String path) {
		// listFiles returns null when the path is not a readable directory, so such a path adds
		// nothing; subdirectories are walked recursively and only file lengths are added.
		File file = new File(path);
		if (file.listFiles() != null) {
			for (File s : file.listFiles()) {
				if (s.isDirectory()) {
					getFilesInfo(s.getAbsolutePath());
				} else {
					
					size += s.length();
				}

			}
		}

	}

	// 删除文件
	public void deleteFilesInfo(String path) {
		// Walks the tree like getFilesInfo and deletes only files; directories, including emptied
		// ones, stay in place.
		File file = new File(path);
		if (file.listFiles() != null) {
			for (File s : file.listFiles()) {
				if (s.isDirectory()) {
					deleteFilesInfo(s.getAbsolutePath());
				} else {
					s.delete();
				}

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time this screen comes to the front, both stored selection values are reset to
		// empty strings.
		PerfHelper.setInfo("nowxiaoquxuanzhe", "");
		PerfHelper.setInfo("xiaoquuservillageidxuanzhe", "");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
