/*
 * Maps named storage slots onto IOUtil: each FILETYPE constant carries the string used as file
 * name or key, and a SAVETYPE picks which IOUtil routine saveData or loadData calls. A slot must
 * be loaded with the same SAVETYPE it was saved with, since each type uses its own format: LOCATE
 * writes JSON and SERIALIZABLE writes Java serialization, both into underscore-prefixed private
 * files, while SDCARD and FILE write strings to plain files. deleteData removes the
 * underscore-prefixed private file, which is where LOCATE and SERIALIZABLE saves live.
 */
package com.jalsaria.util;

import android.content.Context;

/**
 * Purpose: 封装数据存储管理类，目前仅仅支持本地存储的管理，使用的方式尽量方便一些
 */
public class StoreManager {
	
	/**
	 * Folder name under the external storage root, used only by SDCARD saves.
	 */
	private static final String ROOT_PATH = "jalsaria";
	public static final String SENDER_DIR = "sender_dir";
	public static final String SENDER_FILE_SUFFIX = ".log";
	
	/**
	 * 存储的方式
	 */
	public static enum SAVETYPE{
		/**
		 * SDCARD writes <external root>/jalsaria/<value>.txt and FILE writes <files
		 * dir>/<relativeDir>/<value>; loadData has no SDCARD case.
		 */
		SDCARD, SERIALIZABLE, FILE, LOCATE
	};
	
	/**
	 * 文件存储的类型定义，方便对文件进行管理
	 */
	public static enum FILETYPE{
		LASTCRASH ("last_crash"),//上次崩溃日志
		SENDLISTLOG ("sender_sendlistlog"),//发送器log日志
		TRACKLOG ("tracker_addlog"),//tracker的log
		LASTLOG ("last_log"),//上一次的log
		LISTMYSTORE ("listMyStore"),//收藏的
		TITLENOTICE ("title_notice"),
		LOCALPOSTADTASK ("postadtask"),//发单任务
		POST_DATA_LOCATE ("PostCache"),//发单信息
		META_BEAN_LOCATE ("MetaBeanCache"),//目录信息或者地点信息
		LOCATE_SEND_RESUME ("com.jalsaria.service.sendResume"),
		PHONE_HISTORY_LOCATE ("PhoneCache"),//电话缓存
		HOTLISTHIS ("hotlisthistory"),//热门列表
		JOBLISTHIS ("joblisthistory"),//工作列表
		TODAYHOTLIST ("todayhotlisting"),
		ALERTMSG ("alertmsg"),//记录提示的一些信息
		UMENG ("umeng_update_check_flg"),//umeng更新缓存
		PUSHCODE ("pushCode"),//记录推送的push code 
		CITYNAME ("cityName"),
	    LOCATE_EVENT_INFO("PromoEventInfo"),
	    LOCATE_EVENT_URL("PromoEventUrl"),

		STRATEGY_FILE ("subscribe_strategy"),//推送的策略
		CITY ("city.3.6.0"),//城市目录信息
		CITYCATE("category"), //大分类信息
		AUTOLOGINUSER ("user"),//自动登录的用户
        AUTOLOGINTOKEN ("loginToken"),
		LASTUSEDCATE ("lastUsedCategories"),//最近使用的分类
		LOCATIONDATA ("location_data"),//定位查询的信息
		ISPROMOTER ("isPromoter"),
		
		STRING_ACCESS_TOKEN ("qzoneaccess"),
		STRING_OPENID ("qzonopenid"),
		STRING_EXPIRES_IN ("expires_in"),
		EXTRA_MSG_SHARED_AD_ID ("extra.message.shared.ad.id"),
		STRING_WEIBO_ACCESS_TOKEN ("weiboaccesstoken"),
		PHOTO_LIST_LOCATE ("PhotoCache"),
		SHOWDEBUGPUSH ("showDebugPush"),
		LOCATE_UPDATE_RESUME ("com.jalsaria.service.updateResume"),
		LISTREMARK ("listRemark"),
		USERPROFILE ("userProfile"),
		FILE_LAST_CATEGORY ("lastCategory"),
		RESUMELOCATE ("ResumeLocate"),
		FIRSTINVAD ("firstInVad"),
		CONTACTCOUNT ("contactCount1"),
		LOCATE_SENT_RESUME_IDS ("sentResumeAdIds"), //发送之后对应的id
		DEBUGLIST ("debugList"),
		BLACKLIST ("blacklist");
		
		
		/**
		 * v is the file name or key handed to IOUtil for this slot.
		 */
		FILETYPE(final String v){
			value = v;
		}
		
		private String value;

		public final String getValue(){
			return value;
		}
		
	};
	
	/**
	 * @param ctx
	 * @param saveType 存储的方式
	 * @param fileType 文件类型
	 * @param data
	 * @param relativeDir SAVETYPE.FILE时使用的相对目录
	 * @param append 是否接着写
	 * @return
	 */
	public static String saveData(final Context ctx, final SAVETYPE saveType, final FILETYPE fileType, final Object data,String relativeDir,Boolean append){
		// Null data or fileType returns null before any I/O; a null saveType would throw in the
		// switch.
		if(data == null |fileType == null){
			return null;
		}
		String ret = null;
		switch(saveType){
		case SDCARD:
			// SDCARD and FILE accept only exactly String data; anything else leaves ret null,
			// meaning nothing was written. A null append would throw when unboxed.
			if(data.getClass()==String.class){
				ret = IOUtil.saveDataToSdCard(ROOT_PATH, fileType.getValue(), (String) data,append);
			}
			break;
		case SERIALIZABLE:
			ret = IOUtil.saveSerializableLocate(ctx, fileType.getValue(), data);
			break;
		case FILE:
			if(data.getClass()==String.class){
				ret= IOUtil.saveDataToFile(ctx, relativeDir, fileType.getValue(), (String) data,append);
			}
			break;
		case LOCATE:
			ret = IOUtil.saveDataToLocate(ctx, fileType.getValue(), data);
			break;
		}
		return ret ;
	}
	
	public static String saveData(final Context ctx, final SAVETYPE saveType, final FILETYPE fileType, final Object data){
		// No directory and no append, so FILE writes straight into the files dir and overwrites.
		return saveData(ctx, saveType, fileType, data,null,false);
	}

	public static Object loadData(final Context ctx, final SAVETYPE loadType, final FILETYPE fileType, final Object dataClass){
		// For SDCARD no case matches and this non-null placeholder is returned.
		Object obj=new Object();
		switch(loadType){
		case SERIALIZABLE:
			obj = IOUtil.loadSerializableLocate(ctx, fileType.getValue());
			break;
		case FILE:
			// Reads raw bytes through openFileInput by the plain value, with no prefix, and
			// returns a byte array.
			obj = IOUtil.loadData(ctx, fileType.getValue());
			break;
		case LOCATE:
			// dataClass must be a Class, or the cast throws.
			obj = IOUtil.loadDataFromLocate(ctx, fileType.getValue(),(Class)dataClass);
			break;
		}
			return obj ;
	}
	
	public static Object loadData(final Context ctx, final SAVETYPE loadType, final FILETYPE fileType ) {
		return loadData(ctx, loadType, fileType,null);
	}
	
	public static void deleteData(final Context ctx, final FILETYPE fileType ){
		// The key gets the same underscore prefix as LOCATE and SERIALIZABLE saves.
		IOUtil.deleteDataFromLocate(ctx, fileType.getValue());
	}
	
	

	 
}
