/*
 * Robolectric tests of UserCenter across the login types the tests use: "0" resident, "1"
 * merchant, "3" property staff and "-1" logged out. centre writes the login preference keys and
 * builds the activity with the same type as an Intent extra, and each test then clicks rows,
 * answers dialogs or feeds activity results back. The checks read started Intents, toasts,
 * preferences, alarms and backend records. waitRunning advances the main looper clock while
 * polling, so loaders that post with a delay still finish.
 */
package com.zalbetix.part_activiy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramerel.fragmentactivity.WodeDingdanListActivity;
import com.dramerel.fragmentactivity.WodeHuiYuanListActivity;
import com.dramerel.usermsg.*;
import com.google.gson.JsonObject;
import com.utils.FileUtils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.setting.UserBaoxiuListActivity;
import com.zalbetix.setting.Version;
import com.zalbetix.setting.WuguanBaoxiuListActivity;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.State;

public class UserCenterTest extends AppTest {
	/** The centre as MainActivity starts it for a login type, with user id (or none). */
	static ActivityController<UserCenter> centre(String type, String id) {
		// p_user_login follows whether an id was given; with no id both id keys get "0".
		PerfHelper.setInfo("p_user_login", id != null);
		PerfHelper.setInfo("xiaoquuserid", id == null ? "0" : id);
		PerfHelper.setInfo("p_user_setting", id == null ? "0" : id);
		PerfHelper.setInfo("xiaoqulogintype", type);
		// setup() runs the lifecycle through resume, so the returned controller holds a resumed
		// centre.
		return Robolectric.buildActivity(UserCenter.class, new Intent().putExtra("type", type)).setup();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Robolectric's getNextStartedActivity takes the Intent off the queue, so each click is
	 * checked against its own start rather than an earlier one.
	 */
	static void opens(Activity a, Class<?> screen, int... rows) {
		for (int row : rows) {
			a.findViewById(row).performClick();
			assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		// Idling the main looper runs whatever the button posted before the caller looks for a
		// started activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits while the clock runs, for loaders that post with a delay. */
	static void waitRunning(BooleanSupplier done) {
		waitFor(() -> {
			// Each poll moves the looper clock forward by 100 ms, so delayed posts come due while
			// the test waits.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}

	@Test
	public void residentSeesNicknameCommunityPointsAndAvatar() {
		// Written before centre so they are in place when the activity is created.
		PerfHelper.setInfo("xiaoquusername", "小张");
		PerfHelper.setInfo("myxiaoqu", "山城花园");
		PerfHelper.setInfo("xiaoquuserlogo", backend.img("avatar1"));
		ActivityController<UserCenter> c = centre("0", "1");
		UserCenter a = c.get();
		new File(UserCenter.file_str).mkdirs();
		assertEquals("昵称:小张", text(a, R.id.item_nick));
		assertEquals("山城花园", text(a, R.id.my_xiaoqu_text));
		ImageView head = (ImageView) a.findViewById(R.id.user_img);
		// The head starts as the geren_head_bg resource, so any other resource id means the avatar
		// has been set.
		waitRunning(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.geren_head_bg);
		// the points reply lands in the preferences; the next resume shows it
		waitFor(() -> "120".equals(PerfHelper.getStringData("xiaoquuserinter")));
		c.pause().resume();
		assertEquals("120", text(c.get(), R.id.dangqian_jifen));
		// logged out, the resident layout only offers the login
		c = centre("0", null);
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.login_title).getVisibility());
		assertEquals(View.GONE, c.get().findViewById(R.id.two_title).getVisibility());
	}

	static long dispatchers() {
		// Counts live Volley NetworkDispatcher threads; starting a RequestQueue starts its own
		// dispatchers, so a higher count means another queue was created.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
	}

	@Test
	public void resumeKeepsOneImageQueue() {
		// Checked for a resident and for a merchant: a pause and resume must leave the dispatcher
		// count unchanged.
		for (String[] user : new String[][] { { "0", "1" }, { "1", "2" } }) {
			ActivityController<UserCenter> c = centre(user[0], user[1]);
			long n = dispatchers();
			c.pause().resume();
			assertEquals(n, dispatchers());
		}
	}

	@Test
	public void merchantCentreFetchesShopInfo() {
		centre("1", "2");
		// The image list is the avatar2 address followed by a trailing comma; once it appears the
		// other shop keys are checked too.
		waitFor(() -> (backend.img("avatar2") + ",").equals(PerfHelper.getStringData("xiaoqugerenimglist")));
		assertEquals("李记便利店", PerfHelper.getStringData("xiaoxiaoquloupai"));
		assertEquals("招店员一名", PerfHelper.getStringData("xiaoqujob"));
		assertEquals("山城花园2栋底商", PerfHelper.getStringData("xiaoqucaddress"));
		assertEquals("13800000002", PerfHelper.getStringData("xiaoqudianhua"));
	}

	@Test
	public void everyRowOpensItsScreen() {
		UserCenter a = centre("0", "1").get();
		opens(a, UserMsgXiugai.class, R.id.title_right);
		opens(a, WodeDingdanListActivity.class, R.id.geren_item_5);
		opens(a, UserShouHuoAddressActivity.class, R.id.geren_item_5_1);
		opens(a, UserJifenDuiHuanActivity.class, R.id.geren_item_6);
		opens(a, ActivityWoYaoXiaoFei.class, R.id.geren_item_7);
		opens(a, UserYaoQingSMS.class, R.id.geren_item_8);
		opens(a, UserJiangHaoListActivity.class, R.id.geren_item_9);
		opens(a, User_HuoJiangMsg.class, R.id.geren_item_10);
		opens(a, UserBaoxiuListActivity.class, R.id.geren_baoxiu);
		opens(a, GetUserSMS.class, R.id.geren_item_11);
		opens(a, Version.class, R.id.withme);
		// This row starts no screen; it shows a dialog titled 即将开放.
		a.findViewById(R.id.geren_item_2).performClick();
		assertEquals("即将开放", shadowOf(dialog()).getTitle().toString());

		// The merchant layout has its own rows, so each is checked separately.
		a = centre("1", "2").get();
		opens(a, ShangjiaMsgXiugai.class, R.id.title_right);
		opens(a, UserShangJiaSendYaoJiangHuoDongActivity.class, R.id.geren_item_shangjia_1);
		opens(a, UserShangJiaSendYaoCanPinActivity.class, R.id.geren_item_shangjia_2);
		opens(a, UserShangJiaHuiZongActivity.class, R.id.shangjia_view_2);
		opens(a, WodeHuiYuanListActivity.class, R.id.geren_item_shangjia_4);
		opens(a, GetUserSMS.class, R.id.geren_item_shangjia_5);
		opens(a, Version.class, R.id.withme);

		// The staff layout is expected to carry the title 物管中心.
		a = centre("3", "3").get();
		assertEquals("物管中心", text(a, R.id.title_title));
		opens(a, WuguanBaoxiuListActivity.class, R.id.geren_baoxiu);
		opens(a, Version.class, R.id.withme);

		// Logged out, geren_item_1 opens Version.
		a = centre("-1", null).get();
		opens(a, UserLogin.class, R.id.login_btn);
		opens(a, Version.class, R.id.geren_item_1);
	}

	@Test
	public void pushTurnsOffAndOn() {
		// Push is on before the centre starts, so a repeating alarm of 600000 ms, ten minutes, is
		// expected.
		PerfHelper.setInfo("p_push_setting", true);
		UserCenter a = centre("3", "3").get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
		assertEquals(600000L, alarms.getNextScheduledAlarm().getIntervalMs());
		// Turns push off from the first centre and checks the flag was stored.
		a.findViewById(R.id.img_kaiguan).performClick();
		assertEquals("推送已关闭", toast());
		assertFalse(PerfHelper.getBooleanData("p_push_setting"));
		// Another centre created with push off must leave the alarm manager with no alarms.
		centre("3", "3").get();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// The first centre's switch is tapped again to turn push on, and a new centre must then
		// schedule exactly one alarm.
		a.findViewById(R.id.img_kaiguan).performClick();
		assertEquals("推送已打开", toast());
		centre("3", "3").get();
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void logsOut() {
		UserCenter a = centre("0", "1").get();
		a.findViewById(R.id.login_out).performClick();
		assertEquals("退出登录成功", toast());
		assertFalse(PerfHelper.getBooleanData("p_user_login"));
		// Logging out sets the type to "-1", and the same activity's login button then opens
		// UserLogin.
		assertEquals("-1", PerfHelper.getStringData("xiaoqulogintype"));
		opens(a, UserLogin.class, R.id.login_btn);
	}

	@Test
	public void clearsCache() throws Exception {
		// A file placed under FileUtils.sdPath must be gone after the clear is confirmed.
		File f = new File(FileUtils.sdPath, "old.txt");
		f.getParentFile().mkdirs();
		f.createNewFile();
		UserCenter a = centre("3", "3").get();
		a.findViewById(R.id.wuguan_item_4).performClick();
		assertEquals("是否清除缓存？", shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("缓存清理完毕", toast());
		assertFalse(f.exists());
	}

	@Test
	public void changesAvatarFromAlbumOrCamera() {
		// User 1's record is deep-copied first because the upload changes it; restore puts it
		// back.
		JsonObject saved = backend.state.user("1").deepCopy();
		ActivityController<UserCenter> c = centre("0", "1");
		UserCenter a = c.get();
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		a.findViewById(R.id.user_img).performClick();
		// The positive button picks from the album; the negative one, used later, opens the
		// camera.
		press(DialogInterface.BUTTON_POSITIVE);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri chosen = Uri.parse("content://media/external/images/media/7");
		// Returning the picked Uri must start a crop on that same Uri.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(chosen, crop.getData());
		// The crop returns the bitmap in the "data" extra, and assertSame checks that this exact
		// bitmap is shown.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		ImageView head = (ImageView) a.findViewById(R.id.user_img);
		assertSame(photo, ((BitmapDrawable) head.getDrawable()).getBitmap());
		// sent as the avatar: the stand-in's address is kept and shown on resume
		waitFor(() -> !PerfHelper.getStringData("xiaoquuserlogo").isEmpty());
		// The stored logo address must equal the imgUrl the backend now holds for user 1.
		assertEquals(State.str(backend.state.user("1"), "imgUrl"), PerfHelper.getStringData("xiaoquuserlogo"));
		// Restored before the resume so the reloaded avatar comes from the original record.
		ProfileTest.restore(backend.state.user("1"), saved);
		c.pause().resume();
		ConvenienceTest.loaded((ImageView) a.findViewById(R.id.user_img));

		a.findViewById(R.id.user_img).performClick();
		press(DialogInterface.BUTTON_NEGATIVE);
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result has no data Intent, so the crop must use the EXTRA_OUTPUT Uri the
		// centre handed to the camera.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
	}
}
