/*
 * Robolectric tests for ActivityPart5, the More screen: its rows open their screens, clear the
 * cache and check for updates, and MainActivity offers a new version at start. fillCache,
 * clearsCache and checksForUpdate are public and take the activity and view ids, so other tests
 * can run them against other screens. clearsCache expects exactly what fillCache stored: one
 * listinfo row keyed cached1, one cached image, one useraddress row and one convenience27
 * category. checksForUpdate changes the shared backend.state.update and sets versionCode back to
 * 101 in a finally block.
 */
package com.zalbetix.part_activiy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.tellevan.dao.DBHelper;
import com.tellevan.entity.Listitem;
import com.tellevan.entity.part;
import com.utils.PerfHelper;
import com.volley.msg.BitmapCache;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.setting.FeedBack;
import com.zalbetix.setting.Version;
import com.zalbetix.ui.HelpActivity;
import com.zalbetix.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreMenuTest extends AppTest {
	/** Taps a row and gives the Intent it starts. */
	public static Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return next(a);
	}

	/** Waits for a dialog that is not the progress dialog. */
	public static AlertDialog dialog() {
		// A ProgressDialog shown while work runs is also the latest dialog; skipping it makes the
		// caller get the confirmation or result dialog.
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Taps the row, says no, then yes: the cache filled by fillCache goes, the rest stays. */
	public static void clearsCache(Activity a, int row, int size) throws Exception {
		TextView label = (TextView) a.findViewById(size);
		a.findViewById(row).performClick();
		// Declining must leave the cached row in place before the second tap confirms.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, DBHelper.getDBHelper().counts("listinfo", "key='cached1'"));
		a.findViewById(row).performClick();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("缓存清理完毕", toast());
		// Waits for the size label to read "0kb", since it is refreshed after the toast.
		waitFor(() -> label.getText().toString().equals("0kb"));
		// A null condition counts every row, so the whole listinfo table must be empty.
		assertEquals(0, DBHelper.getDBHelper().counts("listinfo", null));
		// A new BitmapCache instance still finds no image, so the cleared image is gone beyond the
		// instance that held it.
		assertNull(new BitmapCache(a).getBitmap(IMAGE));
		// The saved address and the convenience categories are not cache and must survive.
		assertEquals(1, DBHelper.getDBHelper().counts("listitemfa", "n_mark='useraddress'"));
		assertEquals(1, DBHelper.getDBHelper().counts("part_list", "part_type='convenience27'"));
	}

	/**
	 * Key under which fillCache stores a bitmap; it is only used as a cache key in these helpers.
	 */
	static final String IMAGE = "http://127.0.0.1:18080/img/cached.png";

	/** The cache (an image of the image cache, a cached list page), and what is not cache (a saved address, the convenience categories). */
	public static void fillCache() throws Exception {
		// A 32×32 RGB_565 bitmap written straight into the image cache.
		new BitmapCache(RuntimeEnvironment.getApplication()).putBitmap(IMAGE, Bitmap.createBitmap(32, 32, Bitmap.Config.RGB_565));
		// Stores the listinfo row keyed "cached1" that clearsCache counts.
		DBHelper.getDBHelper().insert("cached1", "{}", "part3");
		Listitem address = new Listitem();
		address.n_mark = "useraddress";
		DBHelper.getDBHelper().insert(new ArrayList<Listitem>(Arrays.asList(address)), "listitemfa", Listitem.class);
		part category = new part();
		category.part_type = "convenience27";
		DBHelper.getDBHelper().insert(new ArrayList<part>(Arrays.asList(category)), "part_list", part.class);
	}

	/** Asks for an update: the newest version is first this one (versionCode 1), then the seed's 101. */
	public static void checksForUpdate(Activity a, int row) {
		try {
			// versionCode 1 is not newer than the running app, so the check ends in the up-to-date
			// toast.
			backend.state.update.addProperty("versionCode", 1);
			a.findViewById(row).performClick();
			assertEquals("你目前版本是最新版本", toast());
			// 101 is newer, so a dialog appears and accepting it opens the download URL with
			// ACTION_VIEW.
			backend.state.update.addProperty("versionCode", 101);
			a.findViewById(row).performClick();
			AlertDialog d = dialog();
			assertEquals("发现新版本，是否更新", shadowOf(d).getMessage().toString());
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent view = next(a);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://127.0.0.1:18080/img/app101.png", view.getDataString());
		} finally {
			// Restores the seed's 101 even when an assertion above fails, since backend.state is
			// shared by later tests.
			backend.state.update.addProperty("versionCode", 101);
		}
	}

	@Test
	public void rowsOpenTheirScreens() {
		ActivityPart5 a = start(ActivityPart5.class, new Intent());
		// Before login the title button opens UserLogin; after login it opens UserCenter with
		// xiaoqutype passed as "type".
		assertEquals(UserLogin.class.getName(), tap(a, R.id.title_right).getComponent().getClassName());
		PerfHelper.setInfo("p_user_login", true);
		PerfHelper.setInfo("xiaoqutype", "3");
		Intent centre = tap(a, R.id.title_right);
		assertEquals(UserCenter.class.getName(), centre.getComponent().getClassName());
		assertEquals("3", centre.getStringExtra("type"));
		assertEquals(XiaoQuZhuLogin.class.getName(), tap(a, R.id.gengduo_xiaoquzhu).getComponent().getClassName());
		assertEquals(HelpActivity.class.getName(), tap(a, R.id.gengduo_gongnengjieshao).getComponent().getClassName());
		assertEquals(FeedBack.class.getName(), tap(a, R.id.gengduo_yonghufankui).getComponent().getClassName());
		assertEquals(Version.class.getName(), tap(a, R.id.gengduo_guanyuwomen).getComponent().getClassName());
		Intent dial = tap(a, R.id.gengduo_fuwurexian);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void clearsCache() throws Exception {
		fillCache();
		ActivityPart5 a = start(ActivityPart5.class, new Intent());
		// The size label must show something other than "0B" before clearing, so the later "0kb"
		// shows a change.
		assertNotEquals("0B", ((TextView) a.findViewById(R.id.gengduo_neicun)).getText().toString());
		clearsCache(a, R.id.gengduo_clean, R.id.gengduo_neicun);
	}

	@Test
	public void checksForUpdate() {
		checksForUpdate(start(ActivityPart5.class, new Intent()), R.id.gengduo_banbengengxin);
	}

	@Test
	public void mainOffersNewVersionAtStart() {
		// With "isone" set, starting MainActivity leads to the update dialog, with title and
		// message from the seeded update record.
		PerfHelper.setInfo("isone", true);
		start(MainActivity.class, new Intent());
		AlertDialog d = dialog();
		assertEquals("发现新版本，是否更新", shadowOf(d).getTitle().toString());
		assertEquals("修复若干问题", shadowOf(d).getMessage().toString());
	}
}
