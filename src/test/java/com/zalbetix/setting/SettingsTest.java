/*
 * Robolectric tests of the settings screens: text size and push toggles, cache clearing, the rows'
 * targets, the bind and web pages, Version, FeedBack and the help screen's first-run step. target
 * resolves an Intent through the package manager and returns an alias's targetActivity, so the
 * tests compare real classes. art reads which drawable resource a view's background was made from.
 * Shared steps such as tapping a row, filling and clearing the cache and the update check come
 * from MoreMenuTest.
 */
package com.zalbetix.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dramerel.gouwuzhan.GouWuListActivity;
import com.google.gson.JsonObject;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.part_activiy.MoreMenuTest;
import com.zalbetix.ui.HelpActivity;
import com.zalbetix.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.State;

public class SettingsTest extends AppTest {
	/** The class an implicit Intent opens (an alias names its target). */
	static String target(Activity a, Intent i) {
		// resolveActivity returns null when no activity matches, and reading activityInfo then
		// throws.
		ActivityInfo ai = a.getPackageManager().resolveActivity(i, 0).activityInfo;
		return ai.targetActivity != null ? ai.targetActivity : ai.name;
	}

	static int art(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void setsTextSizeAndPush() {
		SettingActivity a = start(SettingActivity.class, new Intent());
		// The size choices start hidden; tapping the bar shows them and gives the bar
		// setting_more_h.
		assertFalse(a.findViewById(R.id.big).isShown());
		a.findViewById(R.id.setting_text_size_bar).performClick();
		assertTrue(a.findViewById(R.id.big).isShown());
		assertEquals(R.drawable.setting_more_h, art(a, R.id.setting_text_size_bar));
		assertEquals(R.drawable.text_size_n, art(a, R.id.middle));
		a.findViewById(R.id.big_content).performClick();
		// Choosing big is expected to store "b" and swap which choice carries which art.
		assertEquals("b", PerfHelper.getStringData("p_text_setting"));
		assertEquals(R.drawable.text_size_n, art(a, R.id.big));
		assertEquals(R.drawable.text_size_h, art(a, R.id.middle));

		// Push starts off (bind_bind); each tap flips both the stored flag and the art.
		assertEquals(R.drawable.bind_bind, art(a, R.id.setting_tuisong));
		a.findViewById(R.id.setting_tuisong_view).performClick();
		assertTrue(PerfHelper.getBooleanData("p_push_setting"));
		assertEquals(R.drawable.bind_binded, art(a, R.id.setting_tuisong));
		a.findViewById(R.id.setting_tuisong_view).performClick();
		assertFalse(PerfHelper.getBooleanData("p_push_setting"));
		assertEquals(R.drawable.bind_bind, art(a, R.id.setting_tuisong));
	}

	@Test
	public void clearsCache() throws Exception {
		MoreMenuTest.fillCache();
		SettingActivity a = start(SettingActivity.class, new Intent());
		// After filling, the size label must not read "0B", so the clear has something to show.
		assertNotEquals("0B", ((TextView) a.findViewById(R.id.st_clear_size)).getText().toString());
		MoreMenuTest.clearsCache(a, R.id.setting_clear, R.id.st_clear_size);
	}

	@Test
	public void rowsOpenTheirScreens() {
		SettingActivity a = start(SettingActivity.class, new Intent());
		assertEquals(HelpActivity.class.getName(), target(a, MoreMenuTest.tap(a, R.id.setting_help)));
		assertEquals(Version.class.getName(), target(a, MoreMenuTest.tap(a, R.id.setting_about)));
		assertEquals(FeedBack.class.getName(), target(a, MoreMenuTest.tap(a, R.id.setting_feedback)));
		// The favourites row is expected to open GouWuListActivity with addresstype "0".
		Intent fav = MoreMenuTest.tap(a, R.id.setting_fav);
		assertEquals(GouWuListActivity.class.getName(), target(a, fav));
		assertEquals("0", fav.getStringExtra("addresstype"));
		// An Intent built from the activity_st_share_manager action string must resolve back to
		// SettingActivity.
		Intent manager = new Intent(a.getString(R.string.activity_st_share_manager));
		assertEquals(SettingActivity.class.getName(), target(a, manager));
	}

	@Test
	public void opensBindPageAndWebPage() {
		// User id "1" is expected to reach the bind URL as uid=1.
		PerfHelper.setInfo("p_user_setting", "1");
		SettingActivity a = start(SettingActivity.class, new Intent());
		// The first row of manager_content is expected to be the 新浪微博 entry.
		View sina = ((ViewGroup) a.findViewById(R.id.manager_content)).getChildAt(0);
		assertEquals("新浪微博", ((TextView) sina.findViewById(R.id.manager_title)).getText().toString());
		sina.findViewById(R.id.manager_btn).performClick();
		Intent bind = next(a);
		assertEquals(ArticleActivityWeb.class.getName(), target(a, bind));
		ArticleActivityWeb w = start(ArticleActivityWeb.class, bind);
		// The bind URL combines fixed pid and cid values with the user's uid and the row's sname.
		assertEquals("http://push.cms.example/wb/bind_v2.php?pid=1&cid=3&uid=1&sname=sina",
				shadowOf((WebView) w.findViewById(R.id.article_webvew)).getLastLoadedUrl());
		// Given a url extra, the web page loads that address unchanged.
		w = start(ArticleActivityWeb.class, new Intent().putExtra("url", "http://127.0.0.1:18080/api/article?id=1"));
		assertEquals("http://127.0.0.1:18080/api/article?id=1", shadowOf((WebView) w.findViewById(R.id.article_webvew)).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsVersionAndChecksForUpdate() {
		PerfHelper.setInfo("p_user_setting", "1");
		Version v = start(Version.class, new Intent());
		assertEquals("版本号: 1.0.0", ((TextView) v.findViewById(R.id.version_code)).getText().toString());
		assertEquals("UID: 1", ((TextView) v.findViewById(R.id.version_uid)).getText().toString());
		assertEquals(FeedBack.class.getName(), MoreMenuTest.tap(v, R.id.item_4).getComponent().getClassName());
		assertEquals(ArticleActivityWeb.class.getName(), MoreMenuTest.tap(v, R.id.item_5).getComponent().getClassName());
		// The update check is reached through the item_1 row.
		MoreMenuTest.checksForUpdate(v, R.id.item_1);
	}

	@Test
	public void sendsFeedback() {
		FeedBack f = start(FeedBack.class, new Intent());
		// With empty content the send is refused with a prompt toast.
		f.findViewById(R.id.title_btn_right).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.user_xiugai_edit)).setText("楼道灯坏了");
		// The user id is set only before the second send; it is expected back as userId.
		PerfHelper.setInfo("xiaoquuserid", "1");
		ShadowToast.reset();
		f.findViewById(R.id.title_btn_right).performClick();
		assertEquals("感谢您的反馈", toast());
		waitFor(f::isFinishing);
		// The sent feedback is the last entry in the shared list, and removing it there reads it
		// and cleans up.
		JsonObject sent = backend.state.feedback.remove(backend.state.feedback.size() - 1);
		assertEquals("1", State.str(sent, "userId"));
		assertEquals("楼道灯坏了", State.str(sent, "content"));
	}

	@Test
	public void helpGoesOnToMainOnlyOnFirstRun() {
		// "1" marks a first run: entering must start MainActivity, write "0" and finish.
		PerfHelper.setInfo("xiaoquisfrist", "1");
		HelpActivity h = start(HelpActivity.class, new Intent());
		h.findViewById(R.id.help_enter).performClick();
		assertEquals(MainActivity.class.getName(), next(h).getComponent().getClassName());
		assertEquals("0", PerfHelper.getStringData("xiaoquisfrist"));
		assertTrue(h.isFinishing());
		// On the next run entering only finishes, with no activity started.
		h = start(HelpActivity.class, new Intent());
		h.findViewById(R.id.help_enter).performClick();
		assertTrue(h.isFinishing());
		assertNull(shadowOf(h).getNextStartedActivity());
	}
}
