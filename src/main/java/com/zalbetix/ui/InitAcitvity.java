/*
 * Splash screen that runs once at launch. It sets up preferences and the database, seeds first-run
 * defaults in firstlogon, and starts two background part threads and a GPS lookup. After 2000 ms
 * it opens HelpActivity while "xiaoquisfrist" is "1", or MainActivity otherwise, and finishes
 * itself.
 */
package com.zalbetix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.WindowManager;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_asynctask.GetBianMingPartThread;
import com.zalbetix.part_asynctask.GouWuZanPartThread;
import com.imofan.android.basic.Mofang;
import com.tellevan.dao.DBHelper;
import com.utils.GpsUtils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.io.File;

public class InitAcitvity extends BaseFragmentActivity {
	Context mContext;
	boolean isfrist = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	// The fullscreen flag is set before super.onCreate and setContentView, so the splash layout is
	// drawn without a status bar.
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	
		mContext = this;
		setContentView(R.layout.activity_init);
		
		// Preferences are initialised before firstlogon and the delayed Runnable read and write
		// them.
		PerfHelper.getPerferences(getApplicationContext());
		DBHelper.getDBHelper();
		firstlogon();
		//启动购物站Part线程
		new GouWuZanPartThread(this).start();
		//启动便民Part线程
		new GetBianMingPartThread(this).start();								
		//获取GPS定位信息
		GpsUtils.getLocation();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent i = new Intent();
				// firstlogon stores "1" here when the key is empty, so a first launch always goes
				// to HelpActivity.
				if (PerfHelper.getStringData("xiaoquisfrist").equals("1")) {
					i.setClass(InitAcitvity.this, HelpActivity.class);
				}else{					
					i.setClass(InitAcitvity.this, MainActivity.class);
				}
				startActivity(i);
				// Finishing the splash keeps Back on the next screen from returning to it.
				InitAcitvity.this.finish();
			}
		}, 2000);
	}
	
	@Override
	protected void onResume() {
		    super.onResume();
		    // Paired with Mofang.onPause in onPause.
		    Mofang.onResume(this,"启动界面");
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    Mofang.onPause(this);
	}
	
	/**
	 * Creates the app's folder on external storage and records the screen width and height on
	 * every launch. Most keys are written only when empty, so values set later survive restarts.
	 * "xiaoqugaowuyiji", however, is reset to "-1" on each launch.
	 */
	public void firstlogon() {
		String path = Environment.getExternalStorageDirectory()
				+ "/xiaoquzhushou/";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		PerfHelper.setInfo(PerfHelper.P_PHONE_W, getResources()
				.getDisplayMetrics().widthPixels);
		PerfHelper.setInfo(PerfHelper.P_PHONE_H, getResources()
				.getDisplayMetrics().heightPixels);
		if (PerfHelper.getStringData("p_user_setting").equals("")) {
			PerfHelper.setInfo("p_user_setting", "0");
		}
		PerfHelper.setInfo("xiaoqugaowuyiji", "-1");
		if (PerfHelper.getStringData("xiaoquuserid").equals("")) {
			PerfHelper.setInfo("xiaoquuserid", "-1");
		}
		if (PerfHelper.getStringData("xiaoqutype").equals("")) {
			PerfHelper.setInfo("xiaoqutype", "-1");
		}
		if (PerfHelper.getStringData("xiaoquuserinter").equals("")) {
			PerfHelper.setInfo("xiaoquuserinter", "0");
		}
		if (PerfHelper.getStringData("nowxiaoqu").equals("")) {
			PerfHelper.setInfo("nowxiaoqu", "选择小区");
		}

		if (PerfHelper.getStringData("xiaoquuservillageid").equals("")) {
			PerfHelper.setInfo("xiaoquuservillageid", "1");
		}
		if (PerfHelper.getStringData("p_city_no").equals("")) {
			PerfHelper.setInfo("p_city_no",
					"27");
		}
		if (PerfHelper.getStringData("shoppingconunt1").equals("")) {
			PerfHelper.setInfo("shoppingconunt1", "0");
		}
		if (PerfHelper.getStringData("shoppingconunt0").equals("")) {
			PerfHelper.setInfo("shoppingconunt0", "0");
		}
		if (PerfHelper.getStringData("xiaoquisfrist").equals("")) {
			PerfHelper.setInfo("xiaoquisfrist", "1");
		}
		if (PerfHelper.getStringData("xiaoquisfrist").equals("")) {
			PerfHelper.setInfo("userhasxiaoquxiaoqulogintype", "true");
		}
		// The first write is replaced at once by the value of "xiaoqutype", which firstlogon has
		// already defaulted to "-1" when empty.
		if (PerfHelper.getStringData("xiaoqulogintype").equals("")) {
			PerfHelper.setInfo("xiaoqulogintype", "-1");
			PerfHelper.setInfo("xiaoqulogintype",
					PerfHelper.getStringData("xiaoqutype"));
		}
	}

}
