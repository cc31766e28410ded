/*
 * Robolectric tests for house listings. ActivityPart4 has a rent tab and a sale tab.
 * FangWuChuZuMsgActivity shows a listing with its pictures, phone, map and routes. Sale listings
 * are published through UserShangJiaSendYaoCanPinActivity, and the record the backend stores in
 * backend.state.houses is then inspected. @Before fixes city 27 and community 2701 for every test;
 * the fragment tags and the published villageId depend on them. The publishing test removes its
 * record again so the seed's two listings per tab hold for the other tests.
 */
package com.zalbetix.part_activiy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidumap.BaiduLocationMarkActivity;
import com.baidumap.BaiduLocationOverlayActivity;
import com.dramerel.usermsg.UserShangJiaSendYaoCanPinActivity;
import com.google.gson.JsonObject;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

public class HouseTest extends AppTest {
	/**
	 * Row title id from the palmtrends_utils R class, not the app's own R.
	 */
	static final int TITLE = com.example.palmtrends_utils.R.id.listitem_title;

	/**
	 * Runs before each test: "27" ends every fragment tag used here, and "2701" comes back as the
	 * villageId of a published house.
	 */
	@Before
	public void place() {
		PerfHelper.setInfo("p_city", "重庆市");
		PerfHelper.setInfo("p_city_no", "27");
		PerfHelper.setInfo("xiaoquuservillageid", "2701");
	}

	/** The houses tab; with sale, the sale tab is shown. */
	static ListView tab(ActivityPart4 a, boolean sale) {
		if (sale) {
			// Switching tabs commits a fragment transaction; executing pending transactions now
			// makes the sale fragment findable by tag straight away.
			a.findViewById(R.id.title_no).performClick();
			a.getSupportFragmentManager().executePendingTransactions();
		}
		return CommunityTest.list(a, sale ? "FangWuMaimaiListFragment27" : "FangWuListFragment27");
	}

	/**
	 * Reads a TextView's current text as a String; throws if the id is not a TextView in the
	 * activity.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listsRentAndSale() {
		ActivityPart4 a = start(ActivityPart4.class, new Intent());
		ListView l = tab(a, false);
		// The seed holds two rent listings for city 27, and two sale listings checked below.
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("山城花园两室一厅出租", CommunityTest.row(l, 0, TITLE));
		assertEquals("￥2200", CommunityTest.row(l, 0, R.id.listitem_dangqianjiage));
		l = tab(a, true);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("山城花园三室出售", CommunityTest.row(l, 0, TITLE));
		assertEquals("3室2厅", CommunityTest.row(l, 0, R.id.listitem_size));
		// back on the first tab: its first list is attached again, no second one is built
		a.findViewById(R.id.title_yes).performClick();
		a.getSupportFragmentManager().executePendingTransactions();
		assertFalse(a.getSupportFragmentManager().findFragmentByTag("FangWuListFragment27").isDetached());
		// not logged in: publishing asks for the login first
		a.findViewById(R.id.rend_btn).performClick();
		assertEquals(UserLogin.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void showsHouseWithPicturesDialMapAndRoute() {
		// These preferences become the route origin "29.57,106.56", latitude first, in both
		// direction URLs below.
		PerfHelper.setInfo("p_location_yes", true);
		PerfHelper.setInfo("p_location_long", "106.56");
		PerfHelper.setInfo("p_location_la", "29.57");
		ActivityPart4 a = start(ActivityPart4.class, new Intent());
		CommunityTest.tap(tab(a, false), 0);
		// The detail Intent is kept and reused at the end to open a second detail screen with no
		// location known.
		Intent open = next(a);
		FangWuChuZuMsgActivity d = start(FangWuChuZuMsgActivity.class, open);
		assertEquals("山城花园两室一厅出租", text(d, R.id.article_title));
		assertEquals("联系人:王先生(个人)", text(d, R.id.article_name));
		assertTrue(text(d, R.id.article_des).contains("户型:2室1厅\n楼层:8/18"));
		d.findViewById(R.id.imgv_sc_listv).performClick();
		assertEquals(2, next(d).getStringArrayExtra("img_list").length);
		d.findViewById(R.id.article_phone).performClick();
		assertEquals("tel:13911110001", next(d).getDataString());

		d.findViewById(R.id.article_address_view).performClick();
		// The mark screen passes the listing's coordinates on as a web marker URL and finishes
		// itself.
		BaiduLocationMarkActivity m = start(BaiduLocationMarkActivity.class, next(d));
		assertTrue(next(m).getDataString().startsWith("http://api.map.baidu.com/marker?location=29.563009,106.551557&title="));
		assertTrue(m.isFinishing());
		// Route choice 0 goes through BaiduLocationOverlayActivity, which adds mode=transit;
		// choice 1 starts a direction URL straight from the detail screen.
		route(d, 0);
		BaiduLocationOverlayActivity o = start(BaiduLocationOverlayActivity.class, next(d));
		assertTrue(next(o).getDataString().startsWith(
				"http://api.map.baidu.com/direction?origin=29.57,106.56&destination=29.563009,106.551557&mode=transit"));
		route(d, 1);
		assertTrue(next(d).getDataString().startsWith("http://api.map.baidu.com/direction?origin=29.57,106.56&destination=29.563009,106.551557"));

		// no place known: a toast instead of a route or a map
		PerfHelper.setInfo("p_location_yes", false);
		PerfHelper.setInfo("p_location_long", "");
		route(start(FangWuChuZuMsgActivity.class, open), 1);
		assertEquals("对不起由于无法获取相关定位信息，无法使用该功能", ShadowToast.getTextOfLatestToast());
		// Reset so the next check sees only the toast raised by the mark screen for a Listitem
		// with no position.
		ShadowToast.reset();
		start(BaiduLocationMarkActivity.class, new Intent().putExtra("item", new Listitem()));
		assertEquals("暂无位置信息", toast());
	}

	/**
	 * Opens the route dialog and picks item which (0 or 1) of the newest AlertDialog.
	 */
	static void route(FangWuChuZuMsgActivity d, int which) {
		d.findViewById(R.id.article_daohang_view).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(which);
		waitFor(() -> true);
	}

	@Test
	public void publishesSaleListing() throws Exception {
		// Logged in, so the publish button opens the form instead of UserLogin.
		PerfHelper.setInfo("p_user_login", true);
		ActivityPart4 a = start(ActivityPart4.class, new Intent());
		tab(a, true);
		a.findViewById(R.id.rend_btn).performClick();
		Intent i = next(a);
		// Publishing from the sale tab passes type "2", which is also stored as the house's type.
		assertEquals("2", i.getStringExtra("type"));
		UserShangJiaSendYaoCanPinActivity f = start(UserShangJiaSendYaoCanPinActivity.class, i);
		// Sending the empty form is refused with a toast and nothing is posted.
		f.findViewById(R.id.title_send).performClick();
		assertEquals("请将资料填写完整在发布", toast());
		// ids and values are paired by index; the & and # in the title and description check that
		// both reach the server unchanged.
		int[] ids = { R.id.shouhuoren_title, R.id.shouhuoren_name, R.id.shouhuoren_address, R.id.shouhuoren_huxin,
				R.id.shouhuoren_jiage, R.id.shouhuoren_louceng, R.id.shouhuoren_mianji, R.id.shouhuoren_des,
				R.id.shouhuoren_ren, R.id.shouhuoren_phone };
		String[] values = { "江景房 急售&包税", "山城花园", "民族路18号", "2室1厅", "98万", "6/18", "80", "看江#采光好", "赵女士", "13900001111" };
		for (int k = 0; k < ids.length; k++) {
			((EditText) f.findViewById(ids[k])).setText(values[k]);
		}
		GridView g = (GridView) f.findViewById(R.id.paizhao_gridview);
		// The last grid cell is taken as the add-picture cell; tapping it starts a picker,
		// answered below with a temp PNG path.
		g.performItemClick(null, g.getAdapter().getCount() - 1, 0);
		Intent pick = next(f);
		shadowOf(f).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("photo_path", File.createTempFile("house", ".png").getPath()));
		// Reset so toast() reads the upload result, not the earlier refusal.
		ShadowToast.reset();
		f.findViewById(R.id.title_send).performClick();
		assertEquals("上传成功", toast());
		assertTrue(f.isFinishing());
		// The new house is expected first in the backend list.
		JsonObject h = backend.state.houses.get(0);
		assertEquals("江景房 急售&包税", State.str(h, "title"));
		assertEquals("看江#采光好", State.str(h, "bife"));
		// Five fields joined with "|" in one check: type 2, villageId 2701 from @Before, floor
		// 6/18, area 80 and the phone.
		assertEquals("2|2701|6/18|80|13900001111", State.str(h, "type") + "|" + State.str(h, "villageId") + "|"
				+ State.str(h, "floor") + "|" + State.str(h, "area") + "|" + State.str(h, "iphone"));
		assertTrue(State.str(h, "images").contains("/img/house"));

		// A fresh ActivityPart4 shows three sale listings, the new one on top.
		ListView l = tab(start(ActivityPart4.class, new Intent()), true);
		assertEquals(3, l.getAdapter().getCount());
		assertEquals("江景房 急售&包税", CommunityTest.row(l, 0, TITLE));
		// Removes the new house so the seed's counts hold for later tests.
		backend.state.houses.remove(h);

		// a community the server does not know: its refusal shows as a failure
		f = start(UserShangJiaSendYaoCanPinActivity.class, i);
		// Same form and Intent, but a community name the backend refuses.
		values[1] = "无名小区";
		for (int k = 0; k < ids.length; k++) {
			((EditText) f.findViewById(ids[k])).setText(values[k]);
		}
		g = (GridView) f.findViewById(R.id.paizhao_gridview);
		g.performItemClick(null, g.getAdapter().getCount() - 1, 0);
		shadowOf(f).receiveResult(next(f), Activity.RESULT_OK,
				new Intent().putExtra("photo_path", File.createTempFile("house", ".png").getPath()));
		ShadowToast.reset();
		f.findViewById(R.id.title_send).performClick();
		assertEquals("上传失败", toast());
	}
}
