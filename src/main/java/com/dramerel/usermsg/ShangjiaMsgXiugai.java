/*
 * Edits the user's profile fields and photo set, then uploads both in one request. initView copies
 * each saved PerfHelper profile value into a parallel key ending in "test". The sex and emotion
 * dialogs write those draft keys, and onResume shows the drafts on every visit after the first.
 * Photos live in two aligned lists: pathlist feeds the grid and ends with an add tile, while
 * pathlists holds the local files to send. The title's right button posts TO_UPLOAD_FILE to the
 * handler, which runs toUploadFile; UploadUtil reports back through onUploadDone to the same
 * handler, which on success copies the drafts over the saved keys and closes the screen.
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
 * Implements View.OnClickListener for the profile rows and title buttons, and
 * UploadUtil.OnUploadProcessListener so upload results arrive in onUploadDone.
 */
public class ShangjiaMsgXiugai extends Activity implements View.OnClickListener,UploadUtil.OnUploadProcessListener {
	String sms_code = "";
	private ImageView headimg ;
	private GridView mGridView ;
	/**
	 * Grid source: remote URLs, local file paths, and a final "jia" entry for the add tile. Every
	 * add, move and delete leaves "jia" last, so for each photo index i here matches index i in
	 * pathlists.
	 */
	private ArrayList<String> pathlist;
	/**
	 * Files sent with the upload, one per photo in pathlist and in the same order. For a stored
	 * URL it holds the album-folder path of the copy that keepCopy writes: a URL ending "/p1.jpg"
	 * maps to getAlbumDir() + "/p1.jpg".
	 */
	public ArrayList<String> pathlists;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	/**
	 * True until the first onResume, which shows the saved values; every later resume shows the
	 * draft keys instead.
	 */
	private boolean isfrist = true;
	private ImageAdapter imgadapter;
	 Dialog alertDialog;
	private List<HashMap<String, Object>> dataSourceList = new ArrayList<HashMap<String, Object>>();
	final String[] emotionChoices = { "保密", "单身", "恋爱中", "已婚" };
	private TextView user_sex, user_feeling;
	int item_id = 0;
	/**
	 * Camera output file name, set when the camera is launched and read again in onActivityResult
	 * to rebuild the same path, so both must see one value.
	 */
	private String ImageName;
	private ProgressDialog progressDialog;
	protected static final int TO_YASHUO = 105;
	 /**
	  * Handler message codes. UPLOAD_FILE_DONE (10) and UPLOAD_SERVER_ERROR_CODE (7) are compared
	  * with the response code that onUploadDone forwards as msg.what.
	  */
	 protected final int TO_UPLOAD_FILE = 1;
     protected final int UPLOAD_FILE_DONE =  10;  //上传文件完成
     private final int UPLOAD_SERVER_ERROR_CODE = 7;//上传文件服务器错误
     public final int TO_SELECT_PHOTO = 3;   //选择照片
     private final int UPLOAD_INIT_PROCESS = 4;   //上传初始化
     private final int UPLOAD_IN_PROCESS =5;   //上传中
     
		/**
		 * Request codes for the gallery, camera and crop steps. NONE and XIAOQU_NO are result
		 * codes that onActivityResult treats as nothing to do.
		 */
		public static final String IMAGE_UNSPECIFIED = "image/*";
		public static final int NONE = 0;
		public static final int PHOTOHRAPH = 1;// 拍照
		public static final int PHOTOZOOM = 2; // 缩放
		public static final int PHOTORESOULT = 3;// 结果
		public static final int XIAOQU_NO = 10;

	/**
	 * Overwritten in onCreate by the citylife_updateUserInfo_url resource before any upload can
	 * start.
	 */
	private String requestURL = "....";
    /**
     * Total upload size set by UPLOAD_INIT_PROCESS. It starts at 1, not 0, because it is used as a
     * divisor for progress.
     */
    private float filesize = 1;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_msg_xiugai);
        // Every upload URL in toUploadFile is built on this value.
        requestURL = getResources().getString(R.string.citylife_updateUserInfo_url);
        mQueue = Volley.newRequestQueue(this);
		// Volley's ImageLoader asks this cache before it goes to the network, so grid images are
		// served from memory, then disk, then the network.
		mImageLoader = new ImageLoader(mQueue, new BitmapCache(this));
		// Must follow setContentView, because initView looks up views, and it seeds the draft keys
		// that onResume reads next.
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The first pass shows the saved keys and also seeds the community draft keys, because
		// initView does not copy myxiaoqu or myxiaoquid.
		if (isfrist) {
			isfrist =  false;
			((TextView)findViewById(R.id.user_nickname)).setText(PerfHelper.getStringData("xiaoquusername"));
			((TextView)findViewById(R.id.user_age)).setText(PerfHelper.getStringData("xiaoquuserage"));
			// Sex is stored as "0" for female, and any other value shows as male. The sex dialog
			// and toUploadFile use the same convention.
			if (PerfHelper.getStringData("xiaoquusersex").equals("0")) {
				((TextView)findViewById(R.id.user_sex)).setText("女");
			}else {
				((TextView)findViewById(R.id.user_sex)).setText("男");
			}
			((TextView)findViewById(R.id.user_job)).setText(PerfHelper.getStringData("xiaoqujob"));
			((TextView)findViewById(R.id.user_xiaoqu_name)).setText(PerfHelper.getStringData("myxiaoqu"));
			// These two drafts hold the community choice. The upload sends
			// xiaoquuservillageidxuanzhe, and success copies both back to myxiaoqu and myxiaoquid.
			PerfHelper.setInfo("nowxiaoquxuanzhe", PerfHelper.getStringData("myxiaoqu"));
			PerfHelper.setInfo("xiaoquuservillageidxuanzhe", PerfHelper.getStringData("myxiaoquid"));
			((TextView)findViewById(R.id.user_xiaoqu_menpai)).setText(PerfHelper.getStringData("xiaoxiaoquloupai"));
			((TextView)findViewById(R.id.user_feeling)).setText(PerfHelper.getStringData("xiaoquqinggan"));
			((TextView)findViewById(R.id.user_like)).setText(PerfHelper.getStringData("xiaoqulike"));
			((TextView)findViewById(R.id.user_often_address)).setText(PerfHelper.getStringData("xiaoqucaddress"));
			((TextView)findViewById(R.id.user_bio)).setText(PerfHelper.getStringData("xiaoqugerensuom"));
		}else {
			// 暂时得到数据
			((TextView)findViewById(R.id.user_nickname)).setText(PerfHelper.getStringData("xiaoquusernametest"));
			((TextView)findViewById(R.id.user_age)).setText(PerfHelper.getStringData("xiaoquuseragetest"));
			// Later resumes read only draft keys, so a value written to them while this screen was
			// hidden appears when it returns.
			if (PerfHelper.getStringData("xiaoquusersextest").equals("0")) {
				((TextView)findViewById(R.id.user_sex)).setText("女");
			}else {
				((TextView)findViewById(R.id.user_sex)).setText("男");
			}
			((TextView)findViewById(R.id.user_job)).setText(PerfHelper.getStringData("xiaoqujobtest"));
			((TextView)findViewById(R.id.user_xiaoqu_name)).setText(PerfHelper.getStringData("nowxiaoquxuanzhe"));
			((TextView)findViewById(R.id.user_xiaoqu_menpai)).setText(PerfHelper.getStringData("xiaoxiaoquloupaitest"));
			((TextView)findViewById(R.id.user_feeling)).setText(PerfHelper.getStringData("xiaoquqinggantest"));
			((TextView)findViewById(R.id.user_like)).setText(PerfHelper.getStringData("xiaoquliketest"));
			((TextView)findViewById(R.id.user_often_address)).setText(PerfHelper.getStringData("xiaoqucaddresstest"));
			((TextView)findViewById(R.id.user_bio)).setText(PerfHelper.getStringData("xiaoqugerensuomtest"));
		}
		
	}

	
	
	/**
	 * Two-level cache for Volley's ImageLoader: an LRU in memory bounded by bytes, and a 20 MiB
	 * disk cache in a "thumbnails" directory.
	 */
	class BitmapCache implements ImageLoader.ImageCache {
		private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20;
		private static final String DISK_CACHE_SUBDIR = "thumbnails";
		private LruCache<String, Bitmap> mMemoryCache;
		public DiskLruCache_SD mDiskCache;
		public BitmapCache(Context context) {
			// The limit is counted in bytes because sizeOf returns bytes. A 100x100 ARGB_8888
			// bitmap has 400 row bytes, so it costs 40,000 of the 10,485,760 allowed.
			int maxSize = 10 * 1024 * 1024;
			mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
			// 获得缓存位置
			File cacheDir = DiskLruCache_SD.getDiskCacheDir(context, DISK_CACHE_SUBDIR);
			mDiskCache = DiskLruCache_SD.openCache(context, cacheDir, DISK_CACHE_SIZE);
		}

		@Override
		public Bitmap getBitmap(String url) {
			Bitmap bitmap = mMemoryCache.get(url);

			// A disk hit is returned without being put into memory, so the next request for the
			// same key reads the disk again.
			if (bitmap == null) {  
				bitmap = mDiskCache.get(url); // sd卡缓存
			}
			
			return bitmap;
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			// Stores under the key string that ImageLoader passes, writing disk first and then
			// memory.
			mDiskCache.put(url, bitmap);
			mMemoryCache.put(url, bitmap);
		}
	}
	
	private void initView(){
		// Each draft key starts equal to its saved key, so edits stay apart from the saved profile
		// until an upload succeeds.
		PerfHelper.setInfo("xiaoquusernametest", PerfHelper.getStringData("xiaoquusername"));
		PerfHelper.setInfo("xiaoquuseragetest", PerfHelper.getStringData("xiaoquuserage"));
		PerfHelper.setInfo("xiaoquusersextest", PerfHelper.getStringData("xiaoquusersex"));
		PerfHelper.setInfo("xiaoqujobtest", PerfHelper.getStringData("xiaoqujob"));
		PerfHelper.setInfo("nowxiaoqutest", PerfHelper.getStringData("nowxiaoqu"));
		PerfHelper.setInfo("xiaoxiaoquloupaitest", PerfHelper.getStringData("xiaoxiaoquloupai"));
		PerfHelper.setInfo("xiaoquqinggantest", PerfHelper.getStringData("xiaoquqinggan"));
		PerfHelper.setInfo("xiaoquliketest", PerfHelper.getStringData("xiaoqulike"));
		PerfHelper.setInfo("xiaoqucaddresstest", PerfHelper.getStringData("xiaoqucaddress"));
		PerfHelper.setInfo("xiaoqugerensuomtest", PerfHelper.getStringData("xiaoqugerensuom"));
		PerfHelper.setInfo("xiaoqudianhuatest", PerfHelper.getStringData("xiaoqudianhua"));

		// Kept as fields so the sex and emotion dialogs can update the shown text directly.
		user_sex = (TextView) findViewById(R.id.user_sex);
		user_feeling = (TextView) findViewById(R.id.user_feeling);

		// item_id is the index of the stored emotion in emotionChoices. With no match it stays 0, the
		// first option. It is the preselected choice in the dialog.
		int size = emotionChoices.length;
		for (int i = 0; i < size; i++) {
			if (emotionChoices[i].equals(PerfHelper.getStringData("xiaoquqinggan")))
				item_id = i;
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
		
		
		// 进度条
		progressDialog = new ProgressDialog(this);
		// Horizontal bar labelled as a compress wait. UPLOAD_INIT_PROCESS relabels it and resets
		// it to 0. It can be cancelled with back but not by touching outside.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在压缩，请稍等...");
		progressDialog.setProgress(100);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		mGridView =(GridView) findViewById(R.id.paizhao_gridview);
		
		// A quarter of the stored screen width; getView sizes every cell to the same square.
		mGridView.setColumnWidth(PerfHelper.getIntData(PerfHelper.P_PHONE_W)/4);
		pathlist = new ArrayList<String>();
		pathlists = new ArrayList<String>();
		// A stored list of 5 characters or fewer counts as empty, so only the add tile is shown.
		if(PerfHelper.getStringData("xiaoqugerenimglist").length() > 5){
			String[] imgs = PerfHelper.getStringData("xiaoqugerenimglist").split(",");
			for (int i = 0; i < imgs.length; i++) {
				pathlist.add(imgs[i]);
				// The substring starts at the last "/" and keeps it, so it joins the album
				// directory as a path separator.
				pathlists.add(DiskLruCache_SD.getAlbumDir()+imgs[i].substring(imgs[i].lastIndexOf("/")));
			}
		}
		// Add-tile marker. getView draws it as the add image, and both click handlers treat the
		// last position as this tile.
		pathlist.add("jia");
		imgadapter = new ImageAdapter(this);
		mGridView.setAdapter(imgadapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
					long arg3) {
				// The last position is always the add tile, so it offers a photo source instead of
				// the avatar choice.
				if (arg2 == pathlist.size() -1) {
					new AlertDialog.Builder(ShangjiaMsgXiugai.this)
							.setMessage("选择图片")
							.setPositiveButton("相册",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											Intent intent = new Intent(Intent.ACTION_PICK,null);
											intent.setDataAndType(
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
											// The gallery result comes back with PHOTOZOOM and is
											// sent on to the crop step.
											startActivityForResult(intent, PHOTOZOOM);					
										}
									})
							.setNegativeButton("拍照",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// Stored in ImageName so that onActivityResult can
											// find the same file after the camera returns.
											ImageName = "/" + UserCenter.getStringToday()+ ".jpg";
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(Environment
															.getExternalStorageDirectory()
															+ "/xiaoquzhushou/",ImageName)));
											// The camera writes the full image to the EXTRA_OUTPUT
											// file rather than returning it in the result intent.
											startActivityForResult(intent,PHOTOHRAPH);					
										}
									}).create().show();
				}else {
					new AlertDialog.Builder(ShangjiaMsgXiugai.this)
					.setMessage("设为头像")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Moves the chosen photo to the front of both lists from the
									// same index, which keeps them aligned; the dialog offers this
									// as setting the avatar.
									String url  = pathlist.get(arg2);
									pathlist.remove(arg2);
									pathlist.add(0, url);
									String urls  = pathlists.get(arg2);
									pathlists.remove(arg2);
									pathlists.add(0, urls);
									if (imgadapter != null) {
										imgadapter.notifyDataSetChanged();
									}
								}
							})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
											@Override
										public void onClick(DialogInterface dialog,
												int which) {
											}
														}).create().show();
				}
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// A long press on the add tile shows nothing but is still consumed by the return
				// below.
				if (arg2 != pathlist.size() -1) {
					new AlertDialog.Builder(ShangjiaMsgXiugai.this)
					.setMessage("是否删除此照片？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Both lists lose the same index, so they stay aligned.
									pathlist.remove(arg2);
									pathlists.remove(arg2);
									if (imgadapter != null) {
										imgadapter.notifyDataSetChanged();
									}
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).show();
				}
				// Consumes the long press, so the item click ("设为头像") does not also run for it.
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// 结果码不等于取消时候
			if (resultCode == NONE || resultCode == XIAOQU_NO) {
			return;
			}
			// This comes before the null check because the camera may return no data when it
			// writes to EXTRA_OUTPUT; the path is rebuilt from ImageName.
			if (requestCode == PHOTOHRAPH) {
				File picture = new File(Environment
						.getExternalStorageDirectory()
						+ "/xiaoquzhushou/"
						+ ImageName);
				startPhotoZoom(Uri.fromFile(picture));
			}
			if (data == null)
				return;
			if (requestCode == PHOTOZOOM) {//相册
				// The gallery returns the picked image's content Uri, which is passed to the same
				// crop step as camera photos.
				startPhotoZoom(data.getData());
			}
			if (requestCode == PHOTORESOULT) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// With return-data set in startPhotoZoom, the crop screen returns the small
					// cropped bitmap in the "data" extra.
					Bitmap photo = extras.getParcelable("data");
					
					String file = (PictureUtil.saveMyBitmap("/" + UserCenter.getStringToday()+ ".jpg",photo)).getPath();
					// Inserted before the add tile and appended to pathlists: pathlist [u1, jia]
					// becomes [u1, f, jia] and pathlists [l1] becomes [l1, f].
					pathlist.add(pathlist.size() -1, file);
					pathlists.add( file);
			
					if (imgadapter != null) {
						imgadapter.notifyDataSetChanged();
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
	}



	/** Shows a stored photo and keeps its local copy in the album folder: pathlists uploads that file. */
	ImageLoader.ImageListener keepCopy(final ImageView img, final String path) {
		// The default listener shows geren_head_bg while loading and on error; the wrapper adds
		// saving on success.
		final ImageLoader.ImageListener show = ImageLoader.getImageListener(img, R.drawable.geren_head_bg, R.drawable.geren_head_bg);
		return new ImageLoader.ImageListener() {
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				show.onResponse(response, isImmediate);
				// Volley may call onResponse at once with a null bitmap when the image is not
				// cached, so saving waits for a call that carries a bitmap.
				if (response.getBitmap() != null) {
					// Saves under the name after the last "/", the same name initView used to
					// build this photo's entry in pathlists.
					PictureUtil.saveMyBitmap(path.substring(path.lastIndexOf("/")), response.getBitmap());
				}
			}

			public void onErrorResponse(VolleyError error) {
				show.onErrorResponse(error);
			}
		};
	}

	/**
	 * Renders pathlist, so getCount includes the add tile. The click handlers index pathlist
	 * directly and do not call getItem or getItemId.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return pathlist.size() ;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.griditem_paizhao, null);
			}
			// Set on every call, reused views included, so each cell is a square a quarter of the
			// screen width.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					PerfHelper.getIntData(PerfHelper.P_PHONE_W)/4, PerfHelper.getIntData(PerfHelper.P_PHONE_W)/4));
			ImageView img = (ImageView) convertView.findViewById(R.id.ItemImage);
			 String path = pathlist.get(position);
			// 这里异步加载图片
			if (path.startsWith("jia")) {
				img.setImageResource(R.drawable.paizhao_jia_img);
			}else if(path.startsWith("http")){  //网络图片
					if (path != null && path.length() > 5) {
						ImageLoader.ImageListener listener = keepCopy(img, path);
								mImageLoader.get(path, listener);
					}
			}else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Local photos are decoded at full size with default options each time the cell is
				// drawn.
				Bitmap bm = BitmapFactory.decodeFile(pathlist.get(position), options);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 100, stream); 
				img.setImageBitmap(bm); 
			}
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// Leaves without uploading; saved keys stay as they were, and initView seeds the
			// drafts from them again next time.
			this.finish();
			break;
		case R.id.title_right:
			// The upload starts from the handler, so it shows the progress dialog and then calls
			// toUploadFile.
			handler.sendEmptyMessage(TO_UPLOAD_FILE);
			break;
		case R.id.geren_item_1:
			Intent intent = new Intent();
			// Each row opens UserMsgXiugaiNext with the row's title and a type string from "1" to
			// "10".
			intent.setClass(ShangjiaMsgXiugai.this, UserMsgXiugaiNext.class);
			intent.putExtra("title", "名字");
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case R.id.geren_item_2:
			intent = new Intent();
			intent.setClass(ShangjiaMsgXiugai.this, UserMsgXiugaiNext.class);
			intent.putExtra("title", "年龄");
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		case R.id.geren_item_3:
			new AlertDialog.Builder(ShangjiaMsgXiugai.this)
					.setMessage("选择性别")
					.setPositiveButton("男", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							user_sex.setText("男");
							// Writes the sex draft as "1" for male and "0" for female, matching
							// how onResume reads it.
							PerfHelper.setInfo("xiaoquusersextest", "1");
						}
					})
					.setNegativeButton("女", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									user_sex.setText("女");
									PerfHelper.setInfo("xiaoquusersextest", "0");
								}
							}).create().show();
			break;
		case R.id.geren_item_4:
			//设置默认小区
			if (PerfHelper.getStringData("myxiaoqu").length() > 2 && !PerfHelper.getStringData("myxiaoqu").equals("选择小区")) {
				Utils.showToast("小区只能修改一次");
			}else {
				Utils.showToast("小区只能修改一次,请谨慎修改");
				new AlertDialog.Builder(ShangjiaMsgXiugai.this)
				.setMessage("修改小区")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNegativeButton("修改",
						new DialogInterface.OnClickListener() {
								@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(ShangjiaMsgXiugai.this,
										XuanzheActivityXiaoQuList.class);
								startActivity(intent);
								}
											}).create().show();
			}
			
			break;
		case R.id.geren_item_5:
			intent = new Intent();
			intent.setClass(ShangjiaMsgXiugai.this, UserMsgXiugaiNext.class);
			intent.putExtra("type", "5");
			intent.putExtra("title", "楼栋门牌");
			startActivity(intent);
			break;
		case R.id.geren_item_8:
			intent = new Intent();
			intent.setClass(ShangjiaMsgXiugai.this, UserMsgXiugaiNext.class);
			intent.putExtra("type", "8");
			intent.putExtra("title", "兴趣爱好");
			startActivity(intent);
			break;
		case R.id.geren_item_9:
			intent = new Intent();
			intent.setClass(ShangjiaMsgXiugai.this, UserMsgXiugaiNext.class);
			intent.putExtra("type", "9");
			intent.putExtra("title", "常出没地");
			startActivity(intent);
			break;
			
		case R.id.geren_item_6:
			// Kept in a field so the posted runnable can dismiss this dialog after a choice.
			alertDialog = new AlertDialog.Builder(this)
					.setTitle("情感状态")
					.setSingleChoiceItems(emotionChoices, item_id,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 处理点击该单选项文字后的代码
									user_feeling.setText(emotionChoices[which]);
									// Saved so that reopening the dialog preselects the last
									// choice.
									item_id = which;
									PerfHelper.setInfo("xiaoquqinggantest", emotionChoices[which]);
									// Posted so the dialog is dismissed after the choice callback
									// has returned.
									handler.post(new Runnable() {
										@Override
										public void run() {
											if (alertDialog != null && alertDialog.isShowing()){
												alertDialog.dismiss();
											}
										}
									});
								}
							}).create();
			alertDialog.show();
			break;
		case R.id.geren_item_7:
			intent = new Intent();
			intent.setClass(ShangjiaMsgXiugai.this, UserMsgXiugaiNext.class);
			intent.putExtra("type", "7");
			intent.putExtra("title", "职业");
			startActivity(intent);
			break;
		case R.id.geren_item_10:
			intent = new Intent();
			intent.setClass(ShangjiaMsgXiugai.this, UserMsgXiugaiNext.class);
			intent.putExtra("type", "10");
			intent.putExtra("title", "个人说明");
			startActivity(intent);
			break;
		}
	}

	
	/** 
     * 调用系统裁剪图片 
     * @param uri 
     */  
    public void startPhotoZoom(Uri uri) {  

        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        // 设置裁剪  
        intent.putExtra("crop", "true");  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        // A 1:1 crop at 100x100 with return-data on, so the result arrives as a bitmap in extras
        // and not as a file.
        intent.putExtra("aspectY", 1);  
        // outputX outputY 是裁剪图片宽高  
        intent.putExtra("outputX", 100);  
        intent.putExtra("outputY", 100);  
        intent.putExtra("return-data", true);  
        // The result comes back as PHOTORESOULT, which onActivityResult saves to a file and adds
        // to the grid.
        startActivityForResult(intent, PHOTORESOULT);  
    }


	@Override
	public void onUploadDone(int responseCode, String message) {
		// The dialog is dismissed before the result is handed on, so a failed upload does not
		// leave it showing.
		progressDialog.dismiss();
		Message msg = Message.obtain();
		// The response code becomes msg.what and picks the handler case: 10 reaches
		// UPLOAD_FILE_DONE and 7 reaches UPLOAD_SERVER_ERROR_CODE.
		msg.what = responseCode;
		msg.arg1 = responseCode;
		msg.obj = message;
		// Sent through the handler built on the main thread, so the toasts and finish run there.
		handler.sendMessage(msg);
		
	}
	
	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}

	//执行上传文件
    private void toUploadFile(){
		   // Text fields go in the query string, URL-encoded as UTF-8 so Chinese text and
		   // separators survive. id and villageId are appended as stored. Photos go as
		   // files from pathlists under key "file1", and the params map stays empty.
		   String fileKey = "file1";
           // A shared instance; this call sets the activity as its listener again before each
           // upload.
           UploadUtil uploadUtil = UploadUtil.getInstance();;
           uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态
           String sex_no = "0";
           // Sex is taken from the shown text: "男" sends "1", and anything else sends "0".
           if(user_sex.getText().toString().equals("男")){
        	sex_no = "1";
           }
           String username = PerfHelper.getStringData("xiaoquusernametest");
           try {
			// For example "a b&c" becomes "a+b%26c", so a space or an & in a value cannot split
			// the query.
			username = URLEncoder.encode(username,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
           String menpai = PerfHelper.getStringData("xiaoxiaoquloupaitest");
           try {
        	   menpai = URLEncoder.encode(menpai,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
           String qinggan = PerfHelper.getStringData("xiaoquqinggantest");
           try {
        	   qinggan = URLEncoder.encode(qinggan,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
           String job = PerfHelper.getStringData("xiaoqujobtest");
           try {
        	   job = URLEncoder.encode(job,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
           String like = PerfHelper.getStringData("xiaoquliketest");
           try {
        	   like = URLEncoder.encode(like,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
           String caddress = PerfHelper.getStringData("xiaoqucaddresstest");
           try {
        	   caddress = URLEncoder.encode(caddress,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
           String shuoming = PerfHelper.getStringData("xiaoqugerensuomtest");
           try {
        	   shuoming = URLEncoder.encode(shuoming,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Map<String, String> params = new HashMap<String, String>();
		// Logs the unencoded values, so this line does not match the URL actually sent.
		System.out.println("请求地址:"+requestURL+"&id="+PerfHelper.getStringData("xiaoquuserid")+"&sex ="+sex_no+"&nickName="+PerfHelper.getStringData("xiaoquusernametest")+"&villageId="+PerfHelper.getStringData("xiaoquuservillageidxuanzhe")+"&age="+ PerfHelper.getStringData("xiaoquuseragetest")+
				"&iphone="+PerfHelper.getStringData("xiaoqudianhuatest")+"&doorplate="+PerfHelper.getStringData("xiaoxiaoquloupaitest")+
				"&emotion="+PerfHelper.getStringData("xiaoquqinggantest")+"&job="+PerfHelper.getStringData("xiaoqujobtest")+"&interest="+PerfHelper.getStringData("xiaoquliketest")+
				"&interestplace="+PerfHelper.getStringData("xiaoqucaddresstest")+"&signature="+PerfHelper.getStringData("xiaoqugerensuomtest"));
           // The parameters are joined with "&" only, so requestURL must already carry a query
           // string. pathlists goes as the file list, and the empty params map adds no form
           // fields.
           uploadUtil.uploadFile(pathlists, fileKey, requestURL+"&id="+PerfHelper.getStringData("xiaoquuserid")+"&sex="+sex_no+"&nickName="+username+"&villageId="+PerfHelper.getStringData("xiaoquuservillageidxuanzhe")+"&age="+ WodexiaoquFenxiangActivity.encode(PerfHelper.getStringData("xiaoquuseragetest"))+
        		   "&iphone="+WodexiaoquFenxiangActivity.encode(PerfHelper.getStringData("xiaoqudianhuatest"))+"&doorplate="+menpai+
        		   "&emotion="+qinggan+"&job="+job+"&interest="+like+
      				"&interestplace="+caddress+"&signature="+shuoming,params);	    
				
   }

    
    //上传处理
    private Handler handler =  new Handler(){
	    // This Handler is built during construction on the main thread, so the UI work in each
	    // case runs there. title_right sends TO_UPLOAD_FILE, which starts the upload.
	    public void handleMessage(android.os.Message msg) {
	    	switch (msg.what) {
			// Shows the dialog only if it is not already showing, then starts the upload.
			case TO_UPLOAD_FILE:
				if(progressDialog != null && !progressDialog.isShowing()){
					progressDialog.show();
				}
				toUploadFile();
				break;
			case UPLOAD_INIT_PROCESS:
				// Stores the total size that later progress messages are measured against.
				filesize = msg.arg1;
				progressDialog.setMessage("正在上传，请稍等...");
				progressDialog.setProgress(0);
				break;
			case UPLOAD_IN_PROCESS:
				// Sets the bar to the fraction of filesize sent, times 100.
				progressDialog.setProgress((int)(WodexiaoquFenxiangActivity.divide(msg.arg1,filesize,2)*100));
				break;
			case UPLOAD_FILE_DONE:  //上传完成
				// Builds a summary for the debug log only; it is not shown to the user.
				String result = "响应码："+msg.arg1+"\n响应信息："+msg.obj+"\n耗时："+UploadUtil.getRequestTime()+"秒";
                 if(ShareApplication.debug){
                	 System.out.println( "上传状态:" + result);
                 }
                 try {
						JSONObject jsonobj = new JSONObject(msg.obj.toString());
						// A nonzero responseCode finishes the screen; the break leaves the switch,
						// so the drafts are not copied over the saved keys.
						if(jsonobj.has("responseCode") && jsonobj.getInt("responseCode") != 0){
							Utils.showToast("上传失败");
							finish();
							break;
						}
						JSONObject obj = jsonobj.getJSONObject("list");
						Listitem o = new Listitem();
						// 图片解析
						if (obj.has("imgUrl")) {
							o.icon = obj.getString("imgUrl");
							// The image list starts with the main image, and each entry ends in a
							// comma: imgUrl "a" plus imagesList [b] gives "a,b,".
							o.img_list_1 = o.icon+",";
						}
						if (obj.has("imagesList")) {
						    JSONArray jsonay = obj.getJSONArray("imagesList");
						    int count = jsonay.length();
						    // 保存图片
							for (int i = 0; i < count; i++) {
								JSONObject obj_imglist = jsonay.getJSONObject(i);
								try {
									if (obj_imglist.has("imgUrl")) {
										// A bad entry in imagesList is skipped by the inner catch,
										// so the others are still added.
										o.img_list_1 += obj_imglist.getString("imgUrl")+",";
									
									}
								
								} catch (Exception e) {
								}
							}
						}
						PerfHelper.setInfo("xiaoquuserlogo", o.icon);
						// Saved in the comma-separated form that initView splits on the next
						// visit; split drops the trailing empty entry.
						PerfHelper.setInfo("xiaoqugerenimglist", o.img_list_1);
					} catch (Exception e) {
						e.printStackTrace();
					}
                 // This runs even when the response JSON fails to parse. A nonzero responseCode
                 // has already finished the screen above without committing the drafts.
                 Utils.showToast("上传成功");
                 // Copies each draft over its saved key, so the next first onResume shows the
                 // uploaded values.
                 PerfHelper.setInfo("xiaoquusername", PerfHelper.getStringData("xiaoquusernametest"));
            		PerfHelper.setInfo("xiaoquuserage", PerfHelper.getStringData("xiaoquuseragetest"));
            		PerfHelper.setInfo("xiaoquusersex", PerfHelper.getStringData("xiaoquusersextest"));
            		PerfHelper.setInfo("xiaoqujob", PerfHelper.getStringData("xiaoqujobtest"));
            		// Commits the community chosen on this screen, both the name and the id that
            		// was sent.
            		PerfHelper.setInfo("myxiaoqu", PerfHelper.getStringData("nowxiaoquxuanzhe"));
            		PerfHelper.setInfo("myxiaoquid", PerfHelper.getStringData("xiaoquuservillageidxuanzhe"));
            		PerfHelper.setInfo("xiaoxiaoquloupai", PerfHelper.getStringData("xiaoxiaoquloupaitest"));
            		PerfHelper.setInfo("xiaoquqinggan", PerfHelper.getStringData("xiaoquqinggantest"));
            		PerfHelper.setInfo("xiaoqulike", PerfHelper.getStringData("xiaoquliketest"));
            		PerfHelper.setInfo("xiaoqucaddress", PerfHelper.getStringData("xiaoqucaddresstest"));
            		PerfHelper.setInfo("xiaoqugerensuom", PerfHelper.getStringData("xiaoqugerensuomtest"));
                 // Closes the screen after committing; back navigation does not return here.
                 finish();
				break;
			case UPLOAD_SERVER_ERROR_CODE:
				// A server error from UploadUtil closes the screen without copying the drafts.
				Utils.showToast("上传失败");
				finish();
				break;
			default:
				break;
			}
	    	super.handleMessage(msg);
	    };
    };


}
