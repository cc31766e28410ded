/*
 * Home screen holding a TabHost of five sections, each backed by its own activity. changePart
 * swaps the highlighted button icon, adds a section's tab the first time it is chosen, and later
 * just switches to it; tabmap records which tabs exist. onCreate picks the starting section from
 * saved state or the intent, starts or stops the polling service according to a preference, asks
 * once for a city, and checks for an app update. Back must be pressed twice within two seconds to
 * exit.
 */
package com.zalbetix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.zalbetix.entity.CityLifeApplication;
import com.zalbetix.part_activiy.ActivityPart1;
import com.zalbetix.part_activiy.ActivityPart2;
import com.zalbetix.part_activiy.ActivityPart3;
import com.zalbetix.part_activiy.CityListActivity;
import com.zalbetix.part_activiy.UserCenter;
import com.imofan.android.basic.update.MFUpdateListener;
import com.imofan.android.basic.update.MFUpdateService;
import com.push.example.PollingService;
import com.push.example.PollingUtils;
import com.tellevan.app.ShareApplication;
import com.tellevan.baseui.BaseMainActivity;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.dramerel.gouwuzhan.GouWuZhanListActivity;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends BaseMainActivity {

	TabHost mTabHost;
	/**
	 * Maps a tab tag to true once its tab has been added to mTabHost.
	 */
	HashMap<String, Boolean> tabmap = new HashMap<String, Boolean>();
	HashSet<String> tabset = new HashSet<String>();
	/**
	 * A button view id. onCreate sets it and onSaveInstanceState stores it under "current_key".
	 */
	public int currentpart = R.id.m_part_1;
	Handler mahandler;
	View mOldView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mahandler =  new Handler();
	    checkupdate();
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// Setup with the local activity manager is needed because each tab's content is an
		// activity started from an Intent.
		mTabHost.setup(this.getLocalActivityManager());
		if (savedInstanceState != null) {
			currentpart = savedInstanceState.getInt("current_key");
		} else {
			currentpart = getIntent().getIntExtra("current_key",
					R.id.m_part_1);
		}
		// The polling service runs only while the "p_push_setting" preference is true.
		if(PerfHelper.getBooleanData("p_push_setting")){
			 PollingUtils.startPollingService(this, 600, PollingService.class, 
		                "com.ryantang.service.PollingService");   
		}else{
			PollingUtils.stopPollingService(this, PollingService.class, "com.ryantang.service.PollingService");   
		}
		// The flag is stored before the dialog is shown, so the city prompt appears only on the
		// first run, whichever button is pressed.
		if(!PerfHelper.getBooleanData("isone")){
			PerfHelper.setInfo("isone", true);
			new AlertDialog.Builder(this).setMessage("首次登陆选择城市").setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, CityListActivity.class);
					startActivity(intent);
				}
			}).setNegativeButton("否", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
		}
		// Selects the starting section. mOldView is still null here, so the tab is always set up.
		changePart(findViewById(currentpart));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("current_key", currentpart);
		super.onSaveInstanceState(outState);
	}

	public void changePart(View view) {
		// Choosing the button that is already active does nothing.
		if(null == mOldView || view.getId() != mOldView.getId()){
			if(null != mOldView){
				// Clears the old button's background and restores its normal icon before the new
				// one is highlighted.
				mOldView.setBackgroundDrawable(null);
				switch (mOldView.getId()) {
				case R.id.m_part_1: 
					((ImageView) mOldView).setImageResource(R.drawable.main_part_1_n); 
					break;
				case R.id.m_part_2: 			
					((ImageView) mOldView).setImageResource(R.drawable.main_part_2_n);  
					break;
				case R.id.m_part_3:	
					((ImageView) mOldView).setImageResource(R.drawable.main_part_3_n); 
					break;
				case R.id.m_part_4:	
					((ImageView) mOldView).setImageResource(R.drawable.main_part_4_n);  
					break;
				case R.id.m_part_5:     
					((ImageView) mOldView).setImageResource(R.drawable.main_part_5_n);  
					break;		
				default: break;
				}
			}		
		
			mOldView = view;
			String tag = "";
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.m_part_1: //一级首页
				tag = "parg1";
				intent.setClass(this, ActivityPart1.class);
				intent.putExtra("title", "一级栏目首页");
				((ImageView) view).setImageResource(R.drawable.main_part_1_h);						
				break;
			case R.id.m_part_2: //一级购物站
				tag = "parg2";
				intent.setClass(this, GouWuZhanListActivity.class);
				intent.putExtra("title", "一级购物站");
				((ImageView) view).setImageResource(R.drawable.main_part_2_h); 
				break;
			case R.id.m_part_3://便民
				tag = "parg3";
				intent.setClass(this, ActivityPart3.class);
				intent.putExtra("title", "便民");
				((ImageView) view).setImageResource(R.drawable.main_part_3_h); 
				break;
			case R.id.m_part_4: // 我的小区
				tag = "parg4";
				intent.setClass(this, ActivityPart2.class);
				intent.putExtra("title", "我的小区");
				((ImageView) view).setImageResource(R.drawable.main_part_4_h);  		
				break;
			case R.id.m_part_5: // 个人中心			
				tag = "parg5";
				intent.setClass(this, UserCenter.class);
				// The login type is read only when this tab is first created. Later visits reuse
				// the existing tab, so its activity keeps the value from that first creation.
				intent.putExtra("type", PerfHelper.getStringData("xiaoqulogintype"));
				((ImageView) view).setImageResource(R.drawable.main_part_5_h);									
				break;					
			default:
				break;
			}
			view.setSelected(false);
			// tabmap.get returns null for a tag never shown. Tapping part 3, then part 1, then
			// part 3 again creates "parg3" once and then only switches back to it.
			if (tabmap.get(tag) != null && tabmap.get(tag) == true) {
				mTabHost.setCurrentTabByTag(tag);
			} else {
				intent.putExtra("data", tag);
				TabHost.TabSpec mspec = buildTabSpec(mTabHost, tag, intent);
				mTabHost.addTab(mspec);
				tabmap.put(tag, true);
				mTabHost.setCurrentTabByTag(tag);
			}
		}
	}

	public void things(View view) {
		switch (view.getId()) {
		case R.id.title_home:
			this.finish();
			break;		
		default:
			break;
		}
	}

	/**
	 * Time of the last Back press that showed the exit toast.
	 */
	private long exitTime = 0;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first Back press shows the toast and records the time. Another press within 2000
			// ms ends the process. After 2000 ms the toast shows again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				System.exit(0);
			          android.os.Process.killProcess(android.os.Process.myPid());
				this.finish();
			}
			// Returning true consumes the Back press so the default handling does not run.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	protected void onResume() {
		super.onResume();	
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the map manager held on the application object and clears the stored current
		// city before the process exits.
		CityLifeApplication app = (CityLifeApplication)getApplication();
		if (app.mBMapManager != null) {
			app.mBMapManager.destroy();
			app.mBMapManager = null;
		}
		PerfHelper.setInfo("p_now_city", "");
		System.exit(0);
		super.onDestroy();
	}
	
	/**
	 * Splits on commas and keeps empty pieces. "a,,b" gives ["a", "", "b"], and text with no comma
	 * gives a one-element list.
	 */
	private List<String> getTagsList(String originalText) {
		List<String> tags = new ArrayList<String>();
		int index = originalText.indexOf(',');
		while (index != -1) {
			final String tag = originalText.substring(0, index);
			tags.add(tag);
			originalText = originalText.substring(index + 1);

			index = originalText.indexOf(',');
		}
		tags.add(originalText);
		return tags;
	}
	
	/**
	 * Starts the update check. mahandler must already exist, which is why onCreate creates it
	 * before calling this method. The three no-update callbacks only print when
	 * ShareApplication.debug is set.
	 */
	public void checkupdate(){
		MFUpdateService.check(this,new MFUpdateListener() {

			@Override
			public void onWifiOff(Activity activity) {
				if(ShareApplication.debug) System.out.println("没更新");
			}

			@Override
			public void onFailed(Activity activity) {
				if(ShareApplication.debug) System.out.println("没更新");
			}

			@Override
			public void onDetectedNothing(Activity activity) {
				if(ShareApplication.debug) System.out.println("没更新");
			}

			@Override
			public void onPerformUpdate(Activity activity, int versionCode,
					String versionName, String description, String apk) {
			}

			@Override
			public void onDetectedNewVersion(Activity activity, int versionCode,
					final String versionName, final String description, final String apk) {
					System.out.println("检查有更新");
					// The version name is compared as digits with its dots removed. "1.2.3"
					// becomes 123, so a versionCode of 124 shows the dialog.
					if(versionCode>Integer.parseInt(ShareApplication.getVersion().replace(".", ""))){//有新版本
						// The dialog is built through mahandler, so it runs on the thread that
						// created that Handler in onCreate.
						mahandler.post(new Runnable() {
							@Override
							public void run() {
								  new AlertDialog.Builder(MainActivity.this)
							 			.setTitle("发现新版本，是否更新") //设置对话框标题
										.setMessage(description)//设置显示的内容
										.setPositiveButton("是",new DialogInterface.OnClickListener() {//添加确定按钮
											@Override
											public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
												if(apk.startsWith("http://")){
													Uri uri = Uri.parse(apk);  
												    Intent it = new Intent(Intent.ACTION_VIEW, uri);  
												    try {
														// startActivity throws when no installed app can
														// view the link, and the catch turns that into a
														// toast.
														startActivity(it);
													} catch (Exception e) {
														Utils.showToast("请安装浏览器");
														e.printStackTrace();
													} 
													Utils.dismissProcessDialog();
												}else{
													Utils.showToast("参数错误");
												}										
											}
										}).setNegativeButton("否",new DialogInterface.OnClickListener() {	//添加返回按钮
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									}).show();//在按键响应事件中显示此对话框
							}
						});
					}
			}
			
		}, false, true);
	}
}
