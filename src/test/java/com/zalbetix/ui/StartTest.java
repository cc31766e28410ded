/*
 * Robolectric tests that drive the app's screens from the start-up flow through the main tabs,
 * push polling and the home screen's buttons and lists. The screens share state only through
 * PerfHelper preferences, so each test sets the keys it relies on before it starts a screen. The
 * first test alone starts with none of them set, which gives it the first-run path. Work that
 * finishes off the main thread is awaited with waitFor, and posted or delayed work is run by
 * advancing the main looper.
 */
package com.zalbetix.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dramerel.bbs.BBSListActivity;
import com.dramerel.usermsg.UserLiaoTianActivity;
import com.push.example.PollingService;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.part_activiy.*;
import com.zalbetix.setting.SettingActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

	@Test
	public void startShowsHelpOnceThenMainWithFirstTab() {
		InitAcitvity init = start(InitAcitvity.class, new Intent());
		// InitAcitvity stores city number "27" on creation, before any looper time has passed.
		assertEquals("27", PerfHelper.getStringData("p_city_no"));
		// Two seconds of looper time let InitAcitvity's posted start-up work run; the next screen
		// is checked only after that.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		HelpActivity help = start(HelpActivity.class, next(init));
		assertTrue(init.isFinishing());
		help.findViewById(R.id.help_enter).performClick();
		// The help button records xiaoquisfrist as "0"; the second launch below then expects
		// MainActivity instead of HelpActivity.
		assertEquals("0", PerfHelper.getStringData("xiaoquisfrist"));
		MainActivity main = start(MainActivity.class, next(help));
		assertEquals("parg1", ((TabHost) main.findViewById(R.id.tabhost)).getCurrentTabTag());
		// the first run asks for the city
		for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
			if ("首次登陆选择城市".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}
		// The positive button of the city prompt starts CityListActivity from MainActivity.
		assertEquals(CityListActivity.class.getName(), next(main).getComponent().getClassName());


		init = start(InitAcitvity.class, new Intent());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// With the preferences left by the first run, the same two-second wait now leads straight
		// to MainActivity.
		assertEquals(MainActivity.class.getName(), next(init).getComponent().getClassName());
	}

	@Test
	public void mainSwitchesTabsAndAsksTwiceToLeave() {
		// isone is set before the start, unlike in the first-run test above.
		PerfHelper.setInfo("isone", true);
		MainActivity main = start(MainActivity.class, new Intent());
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		main.findViewById(R.id.m_part_5).performClick();
		assertEquals("parg5", tabs.getCurrentTabTag());
		// The tab images are checked by the resource each drawable was created from: the chosen
		// tab shows its _h image and the others their _n image.
		assertEquals(R.drawable.main_part_5_h, shadowOf(((android.widget.ImageView) main.findViewById(R.id.m_part_5)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.main_part_1_n, shadowOf(((android.widget.ImageView) main.findViewById(R.id.m_part_1)).getDrawable()).getCreatedFromResId());
		main.findViewById(R.id.m_part_1).performClick();
		assertEquals("parg1", tabs.getCurrentTabTag());
		// Only the first back press is checked; it shows the toast and the test does not press
		// again.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushPollsNewsAndNotifiesOnce() {
		PerfHelper.setInfo("isone", true);
		PerfHelper.setInfo("p_push_setting", true);
		MainActivity main = start(MainActivity.class, new Intent());
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// With push on, MainActivity schedules a repeating alarm every 600000 ms, which is ten
		// minutes.
		assertEquals(600000, shadowOf(alarms).getNextScheduledAlarm().interval);
		PerfHelper.setInfo("p_push_setting", false);
		// A new MainActivity started with push off leaves no alarm scheduled.
		start(MainActivity.class, new Intent());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		PerfHelper.setInfo("xiaoquuservillageid", "2701");
		NotificationManager n = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Arguments are flags 0 and start id 1; the service does its work asynchronously, so the
		// next line waits for the single notification.
		Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
		waitFor(() -> shadowOf(n).size() == 1);
		assertEquals("年终业主大会", shadowOf(shadowOf(n).getAllNotifications().get(0)).getContentText());
		n.cancelAll();
		Robolectric.buildService(PollingService.class).create().startCommand(0, 2);
		// The second poll is awaited through p_push_news_id reaching "4". The extra 300 ms of
		// looper time let any late notification post before the check that none was posted.
		waitFor(() -> "4".equals(PerfHelper.getStringData("p_push_news_id")));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(0, shadowOf(n).size());
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		PerfHelper.setInfo("p_city_no", "27");
		PerfHelper.setInfo("xiaoquuservillageid", "2701");
		ActivityPart1 home = start(ActivityPart1.class, new Intent());
		waitFor(() -> home.findViewById(R.id.sy_banner).getVisibility() == View.VISIBLE);
		// ids and screens are parallel arrays: a click on ids[i] must start screens[i], so the two
		// must keep the same order and length.
		int[] ids = { R.id.sy_btn_baoxiu, R.id.sy_btn_fangwu, R.id.sy_btn_bbs, R.id.sy_btn_linju, R.id.sy_btn_bianmin, R.id.sy_btn_shezhi,
				R.id.sy_btn_gengduo, R.id.title_left_view, R.id.title_center };
		Class<?>[] screens = { ActivityWoYaoBaoXiu.class, ActivityPart4.class, BBSListActivity.class, UserLiaoTianActivity.class,
				ConvenienceActivity.class, SettingActivity.class, ActivityPart5.class, CityListActivity.class, ActivityXiaoQuList.class };
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
		}
		// the shake draw needs a login
		home.findViewById(R.id.sy_btn_yaoyiyao).performClick();
		assertEquals("请先登录", toast());
		assertEquals(UserLogin.class.getName(), next(home).getComponent().getClassName());
		PerfHelper.setInfo("p_user_login", true);
		// The same button, once p_user_login is true, starts the shake screen instead of the login
		// screen.
		home.findViewById(R.id.sy_btn_yaoyiyao).performClick();
		assertEquals(YaoYiYaoActivity.class.getName(), next(home).getComponent().getClassName());

		home.findViewById(R.id.title_no).performClick();
		// The fragment switch is posted, so the looper must idle before the fragment manager shows
		// the new state.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag("WuGuanPhoneListFragment"));
		// The news fragment is detached, not removed, so it can still be found by its tag.
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("ZixunListFragment").isDetached());
	}

	@Test
	public void homeListsFollowTheChosenCommunity() {
		PerfHelper.setInfo("p_city_no", "27");
		// With an empty community id, the news list ends in its no-data view.
		PerfHelper.setInfo("xiaoquuservillageid", "");
		org.robolectric.android.controller.ActivityController<ActivityPart1> c = Robolectric.buildActivity(ActivityPart1.class, new Intent()).setup();
		ActivityPart1 home = c.get();
		LoadMoreListFragment<?> news = (LoadMoreListFragment<?>) home.getSupportFragmentManager().findFragmentByTag("ZixunListFragment");
		waitFor(() -> news.mLoading_nodate.getVisibility() == View.VISIBLE);
		// 山城花园 from the community list: its head and rows, its phones and intro
		c.pause();
		ActivityXiaoQuList x = start(ActivityXiaoQuList.class, new Intent());
		CommunityTest.tap(CommunityTest.list(x, "XiaoQuListFragment"), 0);
		c.resume();
		waitFor(() -> news.mListview.getHeaderViewsCount() == 1 && news.mlistAdapter.getCount() == 2);
		home.findViewById(R.id.title_no).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		LoadMoreListFragment<?> phones = (LoadMoreListFragment<?>) home.getSupportFragmentManager().findFragmentByTag("WuGuanPhoneListFragment");
		waitFor(() -> phones.mlistAdapter != null && phones.mlistAdapter.getCount() == 2);
		TextView intro = (TextView) phones.mMain_layout.findViewById(R.id.text);
		assertEquals("小区介绍:临近解放碑的老小区，生活便利。", intro.getText().toString());
		// 江北嘉苑 from the city list: no head, one row, no phones
		c.pause();
		CityListActivity city = start(CityListActivity.class, new Intent());
		ListView l = (ListView) ((ViewGroup) city.findViewById(com.example.palmtrends_utils.R.id.part_content)).getChildAt(0);
		// The list gets a 480×1600 layout so its rows exist to be tapped; the layout is repeated
		// after the list content changes.
		l.layout(0, 0, 480, 1600);
		// Row 3 picks a city; the title then reads 选择小区, and row 1 picks the community.
		CommunityTest.tap(l, 3);
		waitFor(() -> "选择小区".equals(((TextView) city.findViewById(R.id.title_title)).getText().toString()));
		l.layout(0, 0, 480, 1600);
		CommunityTest.tap(l, 1);
		c.resume();
		waitFor(() -> news.mListview.getHeaderViewsCount() == 0 && news.mlistAdapter.getCount() == 1);
		assertEquals("电梯年检公告", ((Listitem) news.mlistAdapter.getItem(0)).title);
		waitFor(() -> phones.mlistAdapter.getCount() == 0 && phones.mLoading_nodate.getVisibility() == View.VISIBLE);
		assertEquals("小区介绍:江北商圈旁的电梯小区。", intro.getText().toString());
	}
}
