/*
 * Builds the settings screen: text size choice, push switch, cache size and clearing, links to
 * other screens, and a list of share accounts with bind buttons. onCreateView inflates the layout
 * once and init wires it up. onResume then calls initShare, which recounts the cache and rebuilds
 * the account rows. Most rows go through the shared click listener to things, which switches on
 * the view id, while the three text size rows use the fragment's own onClick. Choices are stored
 * in PerfHelper under keys such as p_text_setting, p_push_setting and p_share_state_setting plus a
 * platform key.
 */
package com.zalbetix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbetix.entity.DensityUtil;
import com.zalbetix.view.Panel;
import com.zalbetix.view.Panel.OnPanelListener;
import com.tellevan.app.ShareApplication;
import com.tellevan.dao.DBHelper;
import com.tellevan.loadimage.Utils;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.io.File;

public class SettingFragment extends Fragment implements OnClickListener {
	Context mContext;
	/**
	 * Inflated layout, kept for the life of the fragment object so init runs only on the first
	 * onCreateView.
	 */
	View main_view;
	View home;
	Intent intent;
	/**
	 * Set through newInstance, saved in onSaveInstanceState and read back in onCreateView only
	 * while it is still null.
	 */
	String parttype;
	TextView text;
	LinearLayout manager_content;
	ImageView big, middle, samll;
	TextView title;
	LinearLayout containers;
	Panel mPanel;
	

	/**
	 * Calls init(String), not the no-argument init, so only parttype is set here and no views are
	 * touched.
	 */
	public static SettingFragment newInstance(String content) {
		SettingFragment tf = new SettingFragment();
		tf.init(content);
		return tf;
	}

	private static final String KEY_CONTENT = "SettingFragment:parttype";

	public void init(String content) {
		parttype = content;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {

		// A fragment rebuilt by the system loses parttype, so the saved value fills it; a value
		// already set is kept.
		if (parttype == null && savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_CONTENT))
				parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		// main_view can have only one parent. On later calls the old container is emptied first to
		// detach it, then it goes into a fresh container; adding it while still attached would
		// throw.
		if (main_view == null) {
			main_view = inflater.inflate(R.layout.setting_frame, null);
			mContext = inflater.getContext();
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
			init();
		} else {
			if (containers != null) {
				containers.removeAllViews();
			}
			containers = new LinearLayout(getActivity());
			containers.addView(main_view);
		}
		return containers;
	}

	OnClickListener click = new OnClickListener() {
		public void onClick(View v) {
			things(v);
		}
	};
	/**
	 * Message 10000 refreshes the share rows through initShare and reports unbinding done; 10002
	 * only closes the progress dialog and reports failure.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				initShare();
				Utils.dismissProcessDialog();
				Utils.showToast("取消绑定成功");
				break;
			case 10002:
				Utils.dismissProcessDialog();
				Utils.showToast("取消绑定失败");
				break;
			}
		};
	};

	/**
	 * Stores "b", "m" or "s" as the text size. The chosen image gets text_size_n and the other two
	 * get text_size_h, the same mapping initTextSize uses when it reads the value back.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.big_content) {
			PerfHelper.setInfo("p_text_setting", "b");
			big.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_n));
			samll.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			middle.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
		} else if (v.getId() == R.id.middle_content) {
			PerfHelper.setInfo("p_text_setting", "m");
			middle.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_n));
			big.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			samll.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
		} else if (v.getId() == R.id.small_content) {
			PerfHelper.setInfo("p_text_setting", "s");
			big.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			middle.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			samll.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_n));
		}
	}

	/**
	 * Runs once, after main_view is inflated and mContext is set, since every lookup here goes
	 * through them.
	 */
	public void init() {
		title = (TextView) main_view.findViewById(R.id.title_title);
		mPanel = (Panel) main_view.findViewById(R.id.setting_text);
		mPanel.setOnPanelListener(new OnPanelListener() {
			
			@Override
			public void onPanelOpened(Panel panel) {
				main_view.findViewById(R.id.setting_text_size_bar).setBackgroundResource(R.drawable.setting_more_h);
			}
			
			@Override
			public void onPanelClosed(Panel panel) {
				main_view.findViewById(R.id.setting_text_size_bar).setBackgroundResource(R.drawable.setting_more_n);
				
			}
		});
		title.setText("设置");
		home = main_view.findViewById(R.id.title_home);
		home.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title home button acts like pressing back.
				getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
		// getFilesInfo adds into the size field, so it must start at zero or the shown total would
		// include an earlier count.
		size = 0;
		getFilesInfo(FileUtils.sdPath);
		text = (TextView) main_view.findViewById(R.id.st_clear_size);
		text.setText(FileUtils.formatFileSize((int) size));
		// With an empty stored value, "m" is written before initTextSize reads it, so the middle
		// image starts highlighted.
		if ("".equals(PerfHelper.getStringData("p_text_setting"))) {
			PerfHelper.setInfo("p_text_setting", "m");
		}
		main_view.findViewById(R.id.setting_clear).setOnClickListener(click);
		main_view.findViewById(R.id.setting_fav).setOnClickListener(click);
		main_view.findViewById(R.id.setting_feedback).setOnClickListener(click);
		main_view.findViewById(R.id.setting_about).setOnClickListener(click);
		main_view.findViewById(R.id.setting_tuisong_view).setOnClickListener(click);
		main_view.findViewById(R.id.setting_help).setOnClickListener(click);
		// The switch shows the stored push state: bind_binded is on, bind_bind is off.
		main_view.findViewById(R.id.setting_tuisong).setBackgroundResource(
				PerfHelper.getBooleanData("p_push_setting") ? R.drawable.bind_binded : R.drawable.bind_bind);
		initTextSize();
	}

	@Override
	public void onResume() {
		super.onResume();
		initShare();
	}

	/**
	 * Only "s", "m" and "b" are matched; any other stored value leaves all three images at their
	 * layout defaults.
	 */
	public void initTextSize() {
		big = (ImageView) main_view.findViewById(R.id.big);
		middle = (ImageView) main_view.findViewById(R.id.middle);
		samll = (ImageView) main_view.findViewById(R.id.samll);
		main_view.findViewById(R.id.big_content).setOnClickListener(this);
		main_view.findViewById(R.id.middle_content).setOnClickListener(this);
		main_view.findViewById(R.id.small_content).setOnClickListener(this);
		String text = PerfHelper.getStringData("p_text_setting");
		if ("s".equals(text)) {
			big.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			middle.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			samll.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_n));
		} else if ("m".equals(text)) {
			big.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			samll.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			middle.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_n));
		} else if ("b".equals(text)) {
			big.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_n));
			middle.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
			samll.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.text_size_h));
		}
	}

	/**
	 * Shared handler for the click listener. Known ids open a screen or act in place, and any
	 * other id falls to the default branch, which serves the share buttons tagged by initShare.
	 */
	public void things(View view) {
		switch (view.getId()) {
		case R.id.setting_share:
			intent = new Intent();
			intent.setAction(mContext.getResources().getString(
					R.string.activity_st_share_manager));
			startActivity(intent);
			break;
		case R.id.setting_fav:
			intent = new Intent();
			intent.setAction(mContext.getResources().getString(
					R.string.activity_st_fav));
			// The favourites are the shopping station's saved goods, kept by GouWuListActivity per address type.
			intent.putExtra("addresstype", "0");
			getActivity().startActivity(intent);
			break;
		case R.id.setting_help:
			intent = new Intent();
			intent.setAction(mContext.getResources().getString(
					R.string.activity_help));
			getActivity().startActivity(intent);
			break;
		case R.id.setting_tuisong_view:
			System.out.println("不科学");
			// Flips the stored flag and swaps the switch image to match, so the image stays in
			// step with what init shows on the next load.
			if(PerfHelper.getBooleanData("p_push_setting")){
				main_view.findViewById(R.id.setting_tuisong).setBackgroundResource(R.drawable.bind_bind);
				PerfHelper.setInfo("p_push_setting", false);
			}else{
				main_view.findViewById(R.id.setting_tuisong).setBackgroundResource(R.drawable.bind_binded);
				PerfHelper.setInfo("p_push_setting", true);
			}
			break;
		case R.id.setting_about:
			intent = new Intent();
			intent.setAction(getActivity().getResources().getString(
					R.string.activity_st_about));
			getActivity().startActivity(intent);
			break;
		case R.id.setting_feedback:
			intent = new Intent();
			intent.setAction(mContext.getResources().getString(
					R.string.activity_st_feedback));
			getActivity().startActivity(intent);
			break;
		case R.id.setting_clear:

			// A "yes" answer starts a worker thread so the cache and database work stays off the
			// UI thread; "no" does nothing.
			new AlertDialog.Builder(mContext)
					.setMessage("是否清除缓存？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Utils.showProcessDialog(mContext, "正在清除缓存...");
									new Thread() {
										public void run() {
											// Clears the image cache, then deletes files under
											// FileUtils.sdPath, then runs every delete statement
											// from the app_sql_delete array through DBHelper.
											ShareApplication.mImageWorker.mImageCache.clearCaches();
											deleteFilesInfo(FileUtils.sdPath);
											DBHelper db = DBHelper
													.getDBHelper();
											String sqlinfos[] = mContext
													.getResources()
													.getStringArray(
															com.example.palmtrends_utils.R.array.app_sql_delete);
											db.deleteall(sqlinfos);
											Utils.dismissProcessDialog();
											Utils.showToast("缓存清理完毕");
											// The size label is a view, so its reset to "0kb" is
											// posted through Utils.h rather than set from the
											// worker thread.
											Utils.h.post(new Runnable() {

												@Override
												public void run() {
													text.setText("0kb");
												}
											});
										}
									}.start();
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							}).show();

			break;
		// Reached by share buttons, whose tag is the platform key. A stored bound flag for that
		// key asks to unbind; otherwise the bind screen opens.
		default:
			if (PerfHelper.getBooleanData("p_share_state_setting"
					+ view.getTag())) {
				new AlertDialog.Builder(mContext)
						.setMessage("是否取消绑定？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Utils.showProcessDialog(mContext,
												"正在取消绑定...");
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {

									}
								}).show();
			} else {
				// The bind address carries FinalVariable.pid, cid 3, the stored user id and, as
				// sname, the platform key; the key is also passed as its own extra.
				String pushbind = "http://push.cms.example/wb/bind_v2.php?pid="
						+ FinalVariable.pid
						+ "&cid=3&uid="
						+ PerfHelper.getStringData("p_user_setting");
				Intent intent = new Intent();
				intent.putExtra("m_mainurl", pushbind + "&sname="
						+ view.getTag().toString());
				intent.putExtra("sname", view.getTag().toString());
				intent.setAction(getResources().getString(
						R.string.activity_share_bind));
				mContext.startActivity(intent);
			}

			break;
		}
	}

	/**
	 * @Title: deleteFilesInfo
	 * @Description: 删除缓存文件
	 */
	public void deleteFilesInfo(String path) {
		// Deletes only files, recursing into subdirectories but leaving the directories
		// themselves. listFiles gives null for a missing path or a plain file, so those are
		// skipped.
		File file = new File(path);
		if (file.listFiles() != null) {
			for (File fileson : file.listFiles()) {
				if (fileson.isDirectory()) {
					deleteFilesInfo(fileson.getAbsolutePath());
				} else {
					fileson.delete();
				}
			}
		}
	}

	/**
	 * Running byte total filled by getFilesInfo; both init and initShare reset it before a count.
	 */
	long size = 0;

	/**
	 * @Title: getFilesInfo
	 * @Description: 获取文件夹下所有文件的大小
	 */
	private void getFilesInfo(String filePath) {
		// Sums the lengths of every file below filePath into size, recursing into directories. A
		// path that is not a listable directory adds nothing.
		File file = new File(filePath);
		if (file.listFiles() != null) {
			for (File fileson : file.listFiles()) {
				if (fileson.isDirectory()) {
					getFilesInfo(fileson.getAbsolutePath());
				} else {
					size += fileson.length();
					System.out.println(fileson.getAbsoluteFile());
				}
			}
		}
	};

	/**
	 * Called from onResume, so the cache size and account rows are rebuilt each time the screen
	 * returns, for instance after the bind screen closes.
	 */
	public void initShare() {
		size = 0;
		getFilesInfo(FileUtils.sdPath);
		text = (TextView) main_view.findViewById(R.id.st_clear_size);
		text.setText(FileUtils.formatFileSize(size));
		manager_content = (LinearLayout) main_view
				.findViewById(R.id.manager_content);
		manager_content.removeAllViews();
		String keys_arrays[] = mContext.getResources().getStringArray(
				R.array.article_wb_list_name_sa);
		// number starts as the count of rows that will be shown, that is the keys not starting
		// with "wx". Example: keys sina, wx, qq give count 3 and number 2.
		int count = keys_arrays.length;
		int number = count;
		for (String key : keys_arrays) {
			if (key.startsWith("wx")) {
				number--;
			}
		}
		for (int i = 0; i < count; i++) {
			String representation = keys_arrays[i];
			if (representation.startsWith("wx")) {
				// a skipped key moves the last row's index one on
				number++;
				continue;
			} else {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_share, null);
				ImageView iv = (ImageView) view.findViewById(R.id.manager_icon);
				TextView title = (TextView) view
						.findViewById(R.id.manager_title);
				TextView name = (TextView) view.findViewById(R.id.manager_name);
				TextView btn = (TextView) view.findViewById(R.id.manager_btn);
				manager_content.addView(view);
				// Adds a one-pixel divider with 10dp side margins after each row except the last
				// one shown. Trace for sina, wx, qq: at i=0 number-1 is 1, so a divider follows
				// sina. At i=1 number becomes 3. At i=2 number-1 is 2, so qq, the last row, gets
				// none.
				if (i != number - 1) {
					View v = new View(mContext);
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 1);
					int px = DensityUtil.dip2px(mContext, 10);
					llp.setMargins(px, 0, px, 0);
					v.setLayoutParams(llp);
					manager_content.addView(v);
				}
				// The tag is the platform key, which things reads to build the bound-state key and
				// the sname parameter.
				btn.setTag(representation);
				btn.setOnClickListener(click);
				// Titles are set for sina, qq, renren and kaixin, icons only for sina and qq;
				// other keys keep the layout's defaults.
				if ("sina".equals(representation)) {
					title.setText("新浪微博");
					iv.setImageResource(R.drawable.icon_sina_h);
				} else if ("qq".equals(representation)) {
					title.setText("腾讯微博");
					iv.setImageResource(R.drawable.icon_qq);
				} else if ("renren".equals(representation)) {
					title.setText("人人网");
				} else if ("kaixin".equals(representation)) {
					title.setText("开心网");
				}

				// A bound account shows its stored name and loads its stored avatar address with
				// "/120" appended. An unbound one clears the name, since rows are rebuilt on each
				// resume.
				if (PerfHelper.getBooleanData("p_share_state_setting"
						+ representation)) {
					btn.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.bind_binded));
					name.setText(PerfHelper.getStringData("p_share_name_setting"
							+ representation));
					ShareApplication.mImageWorker
							.loadImage(PerfHelper
									.getStringData("p_share_user_image_setting"
											+ representation) + "/120", iv);
				} else {
					name.setText("");
					btn.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.bind_bind));
				}
			}

		}
	}

}
