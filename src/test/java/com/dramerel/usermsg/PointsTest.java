/*
 * Tests the points mall, ordering with points, the two order tabs, and spending with a merchant's
 * password, against backend.state, where user "1" holds 120 points and the first mall item has 3
 * units at 50 points. login stores the user id and city before each test. Tests that change
 * orders, points or stock put the original values back at their end, so each test starts from the
 * same numbers. click clears toasts before acting so the latest toast belongs to that click, and
 * list advances the clock before reading a tab's fragment.
 */
package com.dramerel.usermsg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dramerel.fragmentactivity.WodeDingdanListActivity;
import com.dramerel.gouwuzhan.JiFenMalldanQuren;
import com.google.gson.JsonObject;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.part_activiy.ActivityWoYaoXiaoFei;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.State;

public class PointsTest extends AppTest {
	@Before
	public void login() {
		PerfHelper.setInfo("p_user_setting", "1");
		PerfHelper.setInfo("p_city_no", "27");
	}

	/**
	 * Fills an EditText found by id.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Reads the text of a TextView found by id as a String.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Resets toasts before clicking so getTextOfLatestToast reports only what this click showed,
	 * not a toast left from an earlier step.
	 */
	static void click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
	}

	/**
	 * Reads user 1's points straight from backend.state, independent of what the screen displays.
	 */
	static int integral() {
		return backend.state.user("1").get("integral").getAsInt();
	}

	@Test
	public void pointsMallListsItems() {
		UserJifenDuiHuanActivity a = start(UserJifenDuiHuanActivity.class, new Intent());
		// The list is the first child of the content container rather than a tagged fragment; the
		// wait requires exactly two items.
		ListView l = (ListView) ((android.view.ViewGroup) a.findViewById(com.example.palmtrends_utils.R.id.part_content)).getChildAt(0);
		waitFor(() -> l.getAdapter().getCount() == 2);
		assertEquals("50积分 剩余3份", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.listitem_des)).getText());
		// Clicking the first item passes price, shop id and remaining stock to the confirm screen
		// as strings.
		l.performItemClick(null, 0, 0);
		Intent i = next(a);
		assertEquals(JiFenMalldanQuren.class.getName(), i.getComponent().getClassName());
		assertEquals("50", i.getStringExtra("price"));
		assertEquals("1", i.getStringExtra("shopId"));
		assertEquals("3", i.getStringExtra("last"));
	}

	@Test
	public void ordersWithinStockToAnAddress() {
		// Built directly with the extras the mall list sends, so the confirm screen runs without
		// going through the list.
		ActivityController<JiFenMalldanQuren> c = Robolectric.buildActivity(JiFenMalldanQuren.class,
				new Intent().putExtra("price", "50").putExtra("shopId", "1").putExtra("last", "3")).setup();
		JiFenMalldanQuren a = c.get();
		click(a, R.id.gouwu_queren);
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		click(a, R.id.gouwu_address_view);
		// The address row starts the address screen; the test builds it from the started intent
		// and fills it in.
		UserShouHuoAddressActivity s = start(UserShouHuoAddressActivity.class, next(a));
		click(s, R.id.title_send);
		assertEquals("请将收货信息填写完整", ShadowToast.getTextOfLatestToast());
		type(s, R.id.shouhuoren_name, "小张");
		type(s, R.id.shouhuoren_phone, "13800000001");
		type(s, R.id.shouhuoren_address, "山城花园3栋");
		click(s, R.id.title_send);
		assertTrue(s.isFinishing());
		// After pause and resume, the confirm screen shows the saved address as name and phone
		// separated by two spaces, then the address on a new line.
		c.pause().resume();
		assertEquals("小张  13800000001\n山城花园3栋", text(a, R.id.gouwu_address_text));
		// Starting at quantity 1 with 3 left, three increments try to reach 4. The last one is
		// refused with the stock toast, and one decrement leaves 2, so the total is 2 × 50 = 100.
		for (int n = 0; n < 3; n++) {
			click(a, R.id.jifenmall_jia);
		}
		assertEquals("超过剩余份数", ShadowToast.getTextOfLatestToast());
		click(a, R.id.jifenmall_jian);
		assertEquals("100", text(a, R.id.gouwu_zonge));
		click(a, R.id.gouwu_queren);
		assertEquals("提交订单成功", toast());
		assertTrue(a.isFinishing());
		// Two units cost 100 points, so 120 becomes 20, and stock drops from 3 to 1.
		JsonObject order = backend.state.orders.get(backend.state.orders.size() - 1);
		assertEquals("2", State.str(order, "num"));
		assertEquals("2", State.str(order, "type"));
		assertEquals(20, integral());
		assertEquals("1", State.str(backend.state.mall.get(0), "num"));
		// Restores the order list, the user's points and the stock, so other tests start from 120
		// points and 3 units.
		backend.state.orders.remove(order);
		backend.state.user("1").addProperty("integral", 120);
		backend.state.mall.get(0).addProperty("num", 3);
	}

	static ListView list(FragmentActivity a, int tab, int n) {
		// Advances the main looper clock 250 ms before the lookup, so a fragment added after a
		// delay is present. The fragment is tagged with the tab view's id.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		LoadMoreListFragment<?> f = (LoadMoreListFragment<?>) a.getSupportFragmentManager().findFragmentByTag(tab + "");
		// The wait requires exactly n rows, not at least n.
		waitFor(() -> f.mListview.getAdapter() != null && f.mListview.getAdapter().getCount() == n);
		return f.mListview;
	}

	@Test
	public void listsMyOrdersAndPointsOrders() {
		// Adds a type 2 order for user 1. It appears on the title_no tab, while the title_yes tab
		// shows only the order already in the backend.
		JsonObject order = new JsonObject();
		order.addProperty("id", 99);
		order.addProperty("userId", "1");
		order.addProperty("type", 2);
		order.addProperty("title", "电饭煲");
		order.addProperty("num", 1);
		order.addProperty("price", 500);
		order.addProperty("status", "待发货");
		backend.state.orders.add(order);
		WodeDingdanListActivity a = start(WodeDingdanListActivity.class, new Intent());
		ListView l = list(a, R.id.title_yes, 1);
		assertEquals("新鲜苹果", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.listitem_title)).getText());
		// The description gives the quantity and the total with two decimals.
		assertEquals("数量 2 共 25.00", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.listitem_des)).getText());
		click(a, R.id.title_no);
		l = list(a, R.id.title_no, 1);
		assertEquals("电饭煲", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.listitem_title)).getText());
		backend.state.orders.remove(order);
	}

	@Test
	public void spendsWithMerchantPassword() {
		ActivityWoYaoXiaoFei a = start(ActivityWoYaoXiaoFei.class, new Intent());
		click(a, R.id.wybx_queren);
		assertEquals("请将数据填写完整在提交", ShadowToast.getTextOfLatestToast());
		type(a, R.id.wyxf_jine, "30");
		type(a, R.id.wyxf_zhanghao, "13800000002");
		type(a, R.id.wyxf_mima, "654321");
		// A wrong password is refused, and the points stay at 120.
		click(a, R.id.wybx_queren);
		assertEquals("消费失败", toast());
		assertEquals(120, integral());
		// With the right password, spending 30 adds 30 points, taking 120 to 150 both in
		// backend.state and in the stored xiaoquuserinter preference.
		type(a, R.id.wyxf_mima, "123456");
		click(a, R.id.wybx_queren);
		assertEquals("消费成功", toast());
		assertTrue(a.isFinishing());
		assertEquals("150", PerfHelper.getStringData("xiaoquuserinter"));
		assertEquals(150, integral());
		// Restores the starting 120 points.
		backend.state.user("1").addProperty("integral", 120);
	}
}
