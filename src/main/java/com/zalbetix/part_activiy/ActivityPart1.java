/*
 * Runs the home screen. onCreate starts a thread that fetches up to 10 merchant activities for the
 * saved city and position, parses them with ShangjiahuodongListFragment.parseJson and hands the
 * Data to handler, which fills or hides the banner on the main thread. It then opens the news tab.
 * onResume refreshes the header texts and reloads both tab lists when the saved community has
 * changed since they were loaded. things routes every button tap.
 */
package com.zalbetix.part_activiy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dramerel.bbs.BBSListActivity;
import com.dramerel.usermsg.UserLiaoTianActivity;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_fragment.ShangjiahuodongListFragment;
import com.zalbetix.part_fragment.WuGuanPhoneListFragment;
import com.zalbetix.part_fragment.ZixunListFragment;
import com.zalbetix.setting.SettingActivity;

/**
 * 首页: the shared header, the banner of the city's merchant activities, the buttons of the
 * screens that nothing else opens, and the news and property-phone tabs.
 */
public class ActivityPart1 extends BaseFragmentActivity {
	/**
	 * The tab currently attached; the next switch detaches it.
	 */
	private Fragment frag = null;
	/** The community that the news and phone lists were loaded for. */
	String villageid = PerfHelper.getStringData("xiaoquuservillageid");
	ViewPager banner;

	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there
	 * and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A failed fetch also arrives here, as an empty Data, so errors simply hide the
			// banner.
			Data data = (Data) msg.obj;
			// The adapter shows at most 3 pages unless told otherwise; an empty list hides the banner.
			if (data.list.size() == 0) {
				banner.setVisibility(View.GONE);
				return;
			}
			HeadADFragmentAdapter adapter = new HeadADFragmentAdapter(getSupportFragmentManager(), data);
			// At most 10 pages, which matches pageNum=10 in the request.
			adapter.setCount(Math.min(data.list.size(), 10));
			banner.setAdapter(adapter);
			banner.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_part1);
		banner = (ViewPager) findViewById(R.id.sy_banner);
		// The list of merchant activities parses the reply; its handler needs the main thread.
		final ShangjiahuodongListFragment parser = new ShangjiahuodongListFragment();
		new Thread() {
			public void run() {
				try {
					// cityId comes from p_city_no, while log and dim come from the values
					// GpsUtils.save writes. Without a saved fix they are sent empty.
					String json = DNDataSource.list_FromNET(getResources().getString(R.string.citylife_huodong_url) + "1&cityId="
							+ PerfHelper.getStringData("p_city_no") + "&log=" + PerfHelper.getStringData("p_location_long")
							+ "&dim=" + PerfHelper.getStringData("p_location_la") + "&pageNo=1&pageNum=10", null);
					// Success and failure both send what 0, so the handler only inspects the Data.
					handler.obtainMessage(0, parser.parseJson(json)).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(0, new Data()).sendToTarget();
				}
			}
		}.start();
		// Starts on the news tab by passing the title_yes view itself.
		changePart(findViewById(R.id.title_yes));
	}

	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.title_back)).setText(PerfHelper.getStringData("p_city"));
		((TextView) findViewById(R.id.title_title)).setText(PerfHelper.getStringData("nowxiaoqu"));
		// Only a changed community triggers a reload. villageid is updated first, so the next
		// resume without a change reloads nothing.
		if (!villageid.equals(PerfHelper.getStringData("xiaoquuservillageid"))) {
			villageid = PerfHelper.getStringData("xiaoquuservillageid");
			for (String type : new String[] { "ZixunListFragment", "WuGuanPhoneListFragment" }) {
				LoadMoreListFragment<?> list = (LoadMoreListFragment<?>) getSupportFragmentManager().findFragmentByTag(type);
				// A tab never opened has no fragment under its tag yet and is skipped. It loads
				// the new community when it is first created.
				if (list != null) {
					list.reFlush();
				}
			}
		}
	}

	/** 社区头条 and 物业电话: each list is added once under its type and then detached or attached. */
	public void changePart(View view) {
		// Any view other than title_yes selects the phone tab.
		String type = view.getId() == R.id.title_yes ? "ZixunListFragment" : "WuGuanPhoneListFragment";
		((TextView) findViewById(R.id.title_yes)).setTextColor(getResources().getColor(view.getId() == R.id.title_yes ? R.color.blue : R.color.list_item_title_n));
		((TextView) findViewById(R.id.title_no)).setTextColor(getResources().getColor(view.getId() == R.id.title_no ? R.color.blue : R.color.list_item_title_n));
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(type);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Detaching keeps the fragment and its tag in the manager, so findFragmentByTag finds it
		// on the next switch and it is reattached instead of recreated.
		if (frag != null) {
			fragmentTransaction.detach(frag);
		}
		// Tapping the tab already shown detaches and reattaches the same fragment in one
		// transaction.
		if (findresult != null) {
			fragmentTransaction.attach(findresult);
			frag = findresult;
		} else {
			frag = type.equals("ZixunListFragment") ? ZixunListFragment.newInstance(type, type) : WuGuanPhoneListFragment.newInstance(type, type);
			fragmentTransaction.add(R.id.part_content, frag, type);
		}
		// Allows the switch even after the activity state is saved, at the cost of the change
		// being lost if that state is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	public void things(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.title_left_view:
			intent.setClass(this, CityListActivity.class);
			break;
		case R.id.title_center:
			intent.setClass(this, ActivityXiaoQuList.class);
			break;
		case R.id.title_yes:
		case R.id.title_no:
			changePart(view);
			return;
		case R.id.sy_btn_baoxiu:
			intent.setClass(this, ActivityWoYaoBaoXiu.class);
			break;
		case R.id.sy_btn_fangwu:
			intent.setClass(this, ActivityPart4.class);
			break;
		case R.id.sy_btn_bbs:
			intent.setClass(this, BBSListActivity.class);
			break;
		case R.id.sy_btn_yaoyiyao:
			// Without a login, the tap shows a toast and opens the login screen instead.
			if (!PerfHelper.getBooleanData("p_user_login")) {
				Utils.showToast("请先登录");
				intent.setClass(this, UserLogin.class);
			} else {
				intent.setClass(this, YaoYiYaoActivity.class);
			}
			break;
		case R.id.sy_btn_linju:
			intent.setClass(this, UserLiaoTianActivity.class);
			break;
		case R.id.sy_btn_gengduo:
			intent.setClass(this, ActivityPart5.class);
			break;
		case R.id.sy_btn_bianmin:
			intent.setClass(this, ConvenienceActivity.class);
			break;
		case R.id.sy_btn_shezhi:
			intent.setClass(this, SettingActivity.class);
			break;
		// Ids not listed do nothing.
		default:
			return;
		}
		// Every branch that sets a class ends here.
		startActivity(intent);
	}
}
