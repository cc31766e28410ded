/*
 * Tests for prizes and shake draws. User_HuoJiangMsg has a tab for my prizes and one for city
 * activities. ShangJiaHuodongyaoyiyaoActivity shows one activity with dialing, map, routes,
 * redeeming and a draw button. The shake screens YaoYiYaoShangjiaActivity and YaoYiYaoActivity are
 * driven by synthetic accelerometer events. UserJiangHaoListActivity lists prize codes and copies
 * a tapped code to the clipboard. Draws and redemption change shared backend state, so @After
 * empties the prizes and resets the stock of activities 9000 and 9001 and user 1's points.
 */
package com.zalbetix.part_activiy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidumap.BaiduLocationMarkActivity;
import com.baidumap.BaiduLocationOverlayActivity;
import com.dramerel.usermsg.UserJiangHaoListActivity;
import com.google.gson.JsonObject;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.part_fragment.ShangjiahuodongListFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import backend.State;

public class PrizeTest extends AppTest {
	/**
	 * Row title id from the palmtrends_utils R class.
	 */
	static final int TITLE = com.example.palmtrends_utils.R.id.listitem_title;

	/**
	 * xiaoqudianhua matches the "sms" of every prize seeded by prize(), so those prizes belong to
	 * this user.
	 */
	@Before
	public void user() {
		PerfHelper.setInfo("p_city", "重庆市");
		PerfHelper.setInfo("p_city_no", "27");
		PerfHelper.setInfo("p_user_setting", "1");
		PerfHelper.setInfo("xiaoqudianhua", "13800000001");
		PerfHelper.setInfo("p_location_long", "106.55");
		PerfHelper.setInfo("p_location_la", "29.56");
	}

	@After
	public void restore() {
		backend.state.prizes.clear();
		huodong("9000").addProperty("num", 50);
		huodong("9001").addProperty("num", 5);
		backend.state.user("1").addProperty("integral", 120);
	}

	/**
	 * Linear search by id as a string; returns null when absent, and callers use the result
	 * without a check.
	 */
	static JsonObject huodong(String id) {
		for (JsonObject o : backend.state.huodong) {
			if (State.str(o, "id").equals(id)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Seeds a prize straight into backend state, not yet received, with fixed id, phone, win text
	 * and draw code; returned so a test can read the fields the server later changes.
	 */
	JsonObject prize(String official, String huodongId) {
		JsonObject z = new JsonObject();
		for (String[] kv : new String[][] { { "id", "8001" }, { "sms", "13800000001" }, { "official", official }, { "huodongId", huodongId },
				{ "win", "免费洗车一次" }, { "draw", "12345678" }, { "isPast", "0" }, { "isReceiving", "0" } }) {
			z.addProperty(kv[0], kv[1]);
		}
		backend.state.prizes.add(z);
		return z;
	}

	/** The prizes screen with one of its tabs (title_yes: my prizes, title_no: activities). */
	ListView tab(int id) {
		User_HuoJiangMsg a = start(User_HuoJiangMsg.class, new Intent());
		if (id == R.id.title_no) {
			a.findViewById(id).performClick();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(id + "") != null);
		return CommunityTest.list(a, id + "");
	}

	/**
	 * The list's context is the prizes activity, whose next Intent is the detail screen.
	 */
	Intent open(int tab, int position) {
		ListView l = tab(tab);
		CommunityTest.tap(l, position);
		return next((Activity) l.getContext());
	}

	@Test
	public void listsMyPrizesAndCityActivities() {
		prize("2", "9001");
		ListView l = tab(R.id.title_yes);
		assertEquals("免费洗车一次", CommunityTest.row(l, 0, TITLE));
		// A prize not yet received shows the use button.
		assertEquals("立即使用", CommunityTest.row(l, 0, R.id.listitem_issure));
		l = tab(R.id.title_no);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("满50减10优惠券", CommunityTest.row(l, 1, TITLE));
		assertTrue(CommunityTest.row(l, 0, R.id.listitem_fen).contains("5"));
	}

	@Test
	public void showsActivityDialsMapsAndRoutes() {
		ShangJiaHuodongyaoyiyaoActivity a = start(ShangJiaHuodongyaoyiyaoActivity.class, open(R.id.title_no, 0));
		// The detail opened from the activities tab is not a won prize, so the spending form stays
		// hidden.
		assertTrue(((TextView) a.findViewById(R.id.huodong_des)).getText().toString().startsWith("免费洗车一次"));
		assertEquals(View.GONE, a.findViewById(R.id.view_xiaofei).getVisibility());
		a.findViewById(R.id.rl_detail_phone).performClick();
		assertEquals("tel:13800000002", next(a).getDataString());
		a.findViewById(R.id.rl_detail_business_location).performClick();
		BaiduLocationMarkActivity m = start(BaiduLocationMarkActivity.class, next(a));
		assertTrue(next(m).getDataString().startsWith("http://api.map.baidu.com/marker?location=29.563009,106.551557&title="));
		a.findViewById(R.id.article_daohang_view).performClick();
		// Route choice 0 carries the shop address in the "map" bundle, and the overlay screen adds
		// mode=transit.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent route = next(a);
		assertEquals("重庆市渝中区民族路18号", route.getBundleExtra("map").getString("address"));
		assertTrue(next(start(BaiduLocationOverlayActivity.class, route)).getDataString().contains("destination=29.563009,106.551557&mode=transit"));
		// a shop without coordinates: voice navigation tells why it can't start
		Intent open = open(R.id.title_no, 0);
		com.tellevan.entity.Listitem item = (com.tellevan.entity.Listitem) open.getSerializableExtra("item");
		// The string "null" in both coordinates is what makes voice navigation refuse with a
		// toast.
		item.longitude = "null";
		item.latitude = "null";
		ShangJiaHuodongyaoyiyaoActivity n = start(ShangJiaHuodongyaoyiyaoActivity.class, open.putExtra("item", item));
		ShadowToast.reset();
		n.findViewById(R.id.article_daohang_view).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("对不起由于无法获取相关定位信息，无法使用该功能", toast());
		// logged out: no draw
		PerfHelper.setInfo("p_user_login", false);
		a.findViewById(R.id.huodong_yaoyiyao_btn).performClick();
		assertEquals("您必需登录才能抽取该奖品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void redeemsWonPrize() {
		JsonObject z = prize("2", "9001");
		ShangJiaHuodongyaoyiyaoActivity a = start(ShangJiaHuodongyaoyiyaoActivity.class, open(R.id.title_yes, 0));
		// A won prize shows no draw button.
		assertEquals(View.GONE, a.findViewById(R.id.huodong_yaoyiyao_btn).getVisibility());
		a.findViewById(R.id.wybx_queren).performClick();
		assertEquals("请将数据填写完整在提交", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.wyxf_jine)).setText("50");
		((EditText) a.findViewById(R.id.wyxf_zhanghao)).setText("13800000002");
		((EditText) a.findViewById(R.id.wyxf_mima)).setText("123456");
		// Filled form: the prize becomes received and the local points go from 120 to 170.
		a.findViewById(R.id.wybx_queren).performClick();
		waitFor(a::isFinishing);
		assertEquals("消费成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", State.str(z, "isReceiving"));
		assertEquals("170", PerfHelper.getStringData("xiaoquuserinter"));
	}

	/**
	 * One event with x as the sideways force and 9.8 on z; in these tests 5 is not a shake, while
	 * 20 and -20 are.
	 */
	static void shake(Activity a, float x) {
		SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, 0, 9.8f }).setTimestamp(1).build());
	}

	static String result(Activity a) {
		TextView t = (TextView) a.findViewById(R.id.yaoyaiyao_no);
		// Returns "" when the result view is gone, as it is after tapping continue.
		return t == null ? "" : t.getText().toString();
	}

	/**
	 * The accelerometer is registered before the activity starts, so the activity finds a default
	 * sensor when it sets up its listener.
	 */
	Activity shakeScreen(Class<? extends Activity> cls, Intent intent) {
		SensorManager sm = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return start(cls, intent);
	}

	@Test
	public void drawsForActivityWhenLoggedIn() {
		PerfHelper.setInfo("p_user_login", true);
		ShangJiaHuodongyaoyiyaoActivity d = start(ShangJiaHuodongyaoyiyaoActivity.class, open(R.id.title_no, 0));
		d.findViewById(R.id.huodong_yaoyiyao_btn).performClick();
		Activity a = shakeScreen(YaoYiYaoShangjiaActivity.class, next(d));
		shake(a, 20);
		waitFor(() -> result(a).startsWith("恭喜您抽中：免费洗车一次"));
		JsonObject z = backend.state.prizes.get(0);
		assertTrue(result(a).endsWith(State.str(z, "draw")));
		// The win takes one from 9001's stock, 5 down to 4.
		assertEquals("4", State.str(huodong("9001"), "num"));
		// one prize per person: shaking again wins nothing
		a.findViewById(R.id.yaoyiyao_jixutext).performClick();
		// Continuing removes the result view; the second shake then wins nothing, since one prize
		// is allowed per person.
		waitFor(() -> a.findViewById(R.id.yaoyaiyao_no) == null);
		shake(a, -20);
		waitFor(() -> result(a).equals("未中奖，再接再厉"));
		assertEquals(1, backend.state.prizes.size());
		a.findViewById(R.id.yaoyiyao_chakantext).performClick();
		assertEquals(User_HuoJiangMsg.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void shakesForOfficialPrizeAndCopiesCode() {
		// Stock 0 makes the first real shake lose; stock 50 afterwards lets the next shake win.
		huodong("9000").addProperty("num", 0);
		Activity a = shakeScreen(YaoYiYaoActivity.class, new Intent());
		shake(a, 5);
		// a mere tilt is no shake
		assertTrue(((YaoYiYaoActivity) a).yaobuyao);
		shake(a, 20);
		waitFor(() -> result(a).equals("未中奖，再接再厉"));
		huodong("9000").addProperty("num", 50);
		a.findViewById(R.id.yaoyiyao_jixutext).performClick();
		shake(a, 20);
		waitFor(() -> result(a).startsWith("恭喜您抽中：10元话费充值卡"));
		// The prize code is the won prize's "draw" field; the list shows it as the title, and
		// tapping copies it.
		String code = State.str(backend.state.prizes.get(0), "draw");

		UserJiangHaoListActivity j = start(UserJiangHaoListActivity.class, new Intent());
		ListView l = CommunityTest.list(j, "GFHuangJiangListFragment");
		assertEquals(code, CommunityTest.row(l, 0, TITLE));
		CommunityTest.tap(l, 0);
		assertEquals("已经将奖号复制到剪贴板", ShadowToast.getTextOfLatestToast());
		assertEquals(code, ((ClipboardManager) j.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void refusesPrizeCodesOfUnknownPhone() {
		// A phone with no account makes the prize-code screen refuse with a toast.
		PerfHelper.setInfo("xiaoqudianhua", "10000");
		start(UserJiangHaoListActivity.class, new Intent());
		assertEquals("请先登录", toast());
	}

	@Test
	public void favouriteLongPressOnlyAsks() throws Exception {
		// Builds the favourites list fragment with the FAV_TAGfav tag and checks it through
		// CommunityTest.longPressed.
		assertTrue(CommunityTest.longPressed(CommunityTest.favourites(ShangjiahuodongListFragment.newInstance("FAV_TAGfav", "FAV_TAGfav", ""))));
	}
}
