/*
 * An Activity that loads one article into a WebView with JavaScript, DOM storage and a per-package
 * database directory turned on, and routes the links tapped inside it. addoptoins installs the
 * clients: image links open PicInfoActivity, MP4 links go to an external player, other http links
 * go to an activity named by a string-resource action, and "cross" links are swallowed. Message
 * 1001 builds the article URL from a resource base, item.nid, stored preferences and a key from
 * JniUtils. As the page loads, each png or jpg resource hides the loading view and is cached to
 * local storage on its own thread, and urls records where each one is saved. The static helpers
 * start text selection through reflection on WebView.
 */
package com.zalbetix.part_fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.palmtrends_utils.R;
import com.tellevan.app.ShareApplication;
import com.tellevan.baseview.ImageDetailViewPager;
import com.tellevan.dao.Urls;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.datasource.ImageLoadUtils;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.ImageWorker;
import com.tellevan.loadimage.Utils;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.PerfHelper;
import com.zalbetix.ui.PicInfoActivity;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows an article in a WebView. It relies on the static mActivity being set before onCreate, and
 * on ShareApplication.items holding index mArticleNum, which defaults to 0 (both set by the caller,
 * WQInfoListFragment). Message 1001, sent at the end of onCreate, loads the page.
 */
public class AraticleFragment extends Activity {
	public static FragmentActivity mActivity;
	public PopupWindow pop = null;
	public Context mContext;
	public WebView mWebView;
	public int mArticleNum;

	public ImageWorker mImageWorker;
	public static ImageDetailViewPager mPager;
	/**
	 * Static, so it is shared by every instance; selectAndCopyText sets it to true.
	 */
	static boolean mIsSelectingText = false;
	private static final String IMAGE_DATA_EXTRA = "resId";
	public static final String SCROLL_POSITION = "scroll_position";
	public Listitem item;
	public ImageDetailViewPager.OnViewListener mlistener;
	public String title;
	public View view_fav;
	public Map<String, String> urls = new HashMap<String, String>();
	public View loading;
	public boolean isotherArticleback = false;
	/**
	 * Replaced by message 10014 with the title plus the short link received.
	 */
	public String shorturl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		setContentView(com.youxiangxinxi.xiaoquzhushou.R.layout.activity_article_web);
		mContext = this;
		mWebView = (WebView) findViewById(R.id.article_webvew);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		// getDir creates the directory if it is missing, under the app's private storage, named
		// "database" followed by the package name; WebView database storage is pointed at it.
		String dbDir = mActivity.getDir("database" + mActivity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE).getPath();
		mWebView.getSettings().setDatabasePath(dbDir);
    	loading = findViewById(com.youxiangxinxi.xiaoquzhushou.R.id.loading);
		addoptoins();
		// Tags the WebView with its index, e.g. "0_wb" for the default index 0.
		mWebView.setTag(mArticleNum + "_wb");
	
		// List.get throws IndexOutOfBoundsException when ShareApplication.items is shorter than
		// mArticleNum + 1.
		item = ShareApplication.items.get(mArticleNum);
		initdata();
		// The load is posted through the handler rather than done inline, so it runs after
		// onCreate has returned.
		handler.sendEmptyMessage(1001);
	}
	public ImageDetailViewPager.OnViewListener getMlistener() {
		return mlistener;
	}

	public void setMlistener(ImageDetailViewPager.OnViewListener mlistener) {
		this.mlistener = mlistener;
	}
	public  boolean onClickLink(String url){
		return false;
	}

	public void addoptoins() {
		mWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves every touch to the WebView's normal handling.
				return false;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onExceededDatabaseQuota(String url, String databaseIdentifier,
					long currentQuota, long estimatedSize, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Any quota request is answered with 5 * 1024 * 1024 = 5,242,880 bytes, whatever
				// estimatedSize asks for.
				quotaUpdater.updateQuota(5 * 1024 * 1024);

			}

			@Override
			public void onReceivedTitle(WebView view, String t) {
				super.onReceivedTitle(view, t);
			}

		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.indexOf("cross")>0) {//如果是其他文章跳转
					return true;
				}
				// The check is case-sensitive, so ".JPG" does not match; the single URL is passed
				// as a one-element "img_list" array.
				if (url.endsWith(".jpg")||url.endsWith(".png")) {
					Intent i = new Intent(mContext, PicInfoActivity.class);
				 i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				 i.putExtra("img_list", new String[] { url });
				 startActivity(i);
				 return true; 
				}
				String newurl = url;
				if (url.startsWith("file")) {
					newurl = url.replace("file://", Urls.main);
				}
				if (newurl.endsWith(".mp3")) {
					// mp3 links are consumed without further action
				} else if (newurl.endsWith(".MP4")) {
					// The upper- and lower-case branches exist because endsWith is case-sensitive;
					// a mixed suffix such as ".Mp4" falls through to the http branch instead.
					Utils.showToast("推荐使用系统视频播放器");
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Uri uri = Uri.parse(newurl);
					it.setType("video/mp4");
					// setDataAndType sets both the URI and the MIME type, replacing the setType
					// call just before it.
					it.setDataAndType(uri, "video/mp4");
					startActivity(it);
				}else if (newurl.endsWith(".mp4")) {
					Utils.showToast("推荐使用系统视频播放器");
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Uri uri = Uri.parse(newurl);
					it.setType("video/mp4");
					it.setDataAndType(uri, "video/mp4");
					startActivity(it);
				} else if (newurl.startsWith("http")) {
					Intent i = new Intent();
				 // Implicit intent: whichever activity declares this resource-named action
				 // receives the link in the "url" extra.
				 i.setAction(mContext.getResources().getString(com.youxiangxinxi.xiaoquzhushou.R.string.activity_article_showwebinfo));
				 i.putExtra("url", newurl); 
				 startActivity(i);
				}else{
					// Anything that is not http and matched no earlier suffix is left for the
					// WebView to load itself.
					return false;
				}
				return true;
			}

			@Override
			public void onLoadResource(WebView view, final String str) {
				// Local resources only hide the loading view; they are not cached and super is not
				// called for them.
				if (str.startsWith("file")) {
					loading.setVisibility(View.GONE);
				} else {
					// The suffix is tested without the dot, so any URL ending in "png" or "jpg"
					// counts.
					if (str.endsWith("png") || str.endsWith("jpg")) {
						loading.setVisibility(View.GONE);
						final String imagename = FileUtils.converPathToName(str);
						urls.put(str.replace(Urls.main, "").replaceAll("file://", ""),
								"file://" + FileUtils.sdPath + "image/" + imagename);
						// One thread is started per image resource; the download is skipped when
						// "image/<name>" already exists, and any failure is only printed.
						Thread thread = new Thread() {
							@Override
							public void run() {
								try {
									if (!FileUtils.isFileExist("image/" + imagename)) {
										ImageLoadUtils.downloadFile(str, null);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						thread.start();
					}
					super.onLoadResource(view, str);
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				System.out.println(url);
				// postInvalidate queues a redraw of the finished page and can be called from any
				// thread.
				mWebView.postInvalidate();
				
			
			}
		});
	}
	/**
	 * 显示图片
	 * @param url
	 */
	public void showImage(String url, String title){
		// Shows the image in a wrap-content dialog that closes when the image is tapped; the title
		// is shown only when the article_hastitle resource is true.
		View view = LayoutInflater.from(mContext).inflate(R.layout.image, null);
		ImageView image = (ImageView) view.findViewById(R.id.imageview);
		TextView pop_title = (TextView) view.findViewById(R.id.pop_title);
		final Dialog dialog = new Dialog(mContext, R.style.c_dialog);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		image.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		if(!url.startsWith("http")){
			// Relative image paths are resolved against Urls.main, e.g. "img/1.png" becomes
			// Urls.main + "img/1.png".
			url = Urls.main+url;
		}
		if(getResources().getBoolean(R.bool.article_hastitle)){
			pop_title.setText(title);
			pop_title.setVisibility(View.VISIBLE);
		}
		ShareApplication.mImageWorker.loadImage(url, image);
	}

	public void onPageFinish() {

	}

	public void initdata() {
		// The only setup done before the load is a scroll back to the top-left.
		mWebView.scrollTo(0, 0);
		
	}

	@Override
	public void onPause() {
		super.onPause();
	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Returns the whole first match of regex in html (group 0), or null when nothing matches.
	 */
	private String shareURL(String regex, String html) {

		String shareURL = null;
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(html);
		if (matcher.find()) {
			shareURL = matcher.group(0);
		}
		return shareURL;
	}
	/**
	 * Releases the WebView reference and clears isload; message 1001 and initdata both dereference
	 * mWebView, so they must not run after this.
	 */
	public void cancelWork(){
		mWebView = null;
		isload = false;
	}
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// Query suffix: user id from preferences, the key from JniUtils.getkey(), a fixed
				// platform "a", the pid, and the device model URL-encoded, e.g. "Pixel 5" becomes
				// "Pixel+5".
				String str = "&uid=" + PerfHelper.getStringData("p_user_setting")
						+ "&e=" + JniUtils.getkey() + "&"
						+ "platform=a&pid=" + FinalVariable.pid + "&mobile="+URLEncoder.encode(Build.MODEL);
				System.out.println(mContext.getResources().getString(R.string.article_url)+item.nid+"&fontsize="+PerfHelper.getStringData("p_text_setting")+"&mode=" + PerfHelper.getStringData(PerfHelper.P_DATE_MODE) + str);
				// Final URL order: article_url resource + nid + "&fontsize=" + text-size
				// preference + "&mode=" + date-mode preference + the suffix above.
				mWebView
				.loadUrl(mContext.getResources().getString(R.string.article_url)
						+ item.nid
						+ "&fontsize="
						+ PerfHelper.getStringData("p_text_setting")
						+ "&mode="
						
						+ PerfHelper.getStringData(PerfHelper.P_DATE_MODE)
						
						+ str);
				break;
			case 1004:
				Utils.showToast("服务异常请稍后...");
				break;
			case 10014:
				shorturl = "  " + item.title + " " + msg.obj;
				DNDataSource.updateRead("readitem", item.n_mark,"shorturl",shorturl);
				break;
			}
		};
	};
	
	/**
	 * Calls WebView.emulateShiftHeld through reflection: the boolean overload when the target SDK
	 * is ECLAIR or lower, otherwise the no-argument one. Any exception, such as the method being
	 * absent, falls back to sending a synthetic shift press.
	 */
	public static synchronized void selectAndCopyText(WebView v){
		 
		 try{
		  mIsSelectingText = true;
		  if (v.getContext().getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.ECLAIR) 
		  {
		   Method m = WebView.class.getMethod("emulateShiftHeld", new Class[] {boolean.class});
		   m.invoke(v, new Object[] {false});
		  }
		  else
		  {
		   Method m = WebView.class.getMethod("emulateShiftHeld");
		   m.invoke(v);
		  }
		 }catch(Exception e){emulateShiftHeld(v);}
		}
		
		
		public static synchronized void emulateShiftHeld(WebView view)
		{
		 try
		 {
		  // A left-shift key-down with zero down and event times, no repeat and no meta state; any
		  // exception from the dispatch is swallowed.
		  KeyEvent shiftPressEvent = new KeyEvent(0,0,KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_SHIFT_LEFT,0,0);
		  shiftPressEvent.dispatch(view);
		 }catch (Exception e){}
		}
	   /**
	    * Starts true; within this class only cancelWork changes it.
	    */
	   boolean isload = true;
	  
	    
}
