package com.zalbetix.entity;

import com.baidu.mapapi.BMapManager;
import com.tellevan.app.ShareApplication;
import com.tellevan.dao.DBHelper;
import com.tellevan.loadimage.ImageWorker;
import com.utils.PerfHelper;

/**
 * The application: sets up preferences, the database and the image loader before any screen runs.
 */
public class CityLifeApplication extends ShareApplication {
	public static String fav_list_id;
	public BMapManager mBMapManager;

	@Override
	public void onCreate() {
		super.onCreate();
		share = this;
		PerfHelper.getPerferences(this);
		DBHelper.getDBHelper();
		mImageWorker = new ImageWorker(this);
	}
}
