/*
 * Drives the merchant screens under Robolectric against the in-process backend state: the summary
 * screen's three tabs, how that screen restores after recreation, and publishing a draw activity.
 * The @Before step stores a city id and user id in PerfHelper before any screen starts, and the
 * results depend on them, as switching xiaoquuserid to "1" shows. titles clicks a tab, waits for
 * that tab's list fragment to fill, and joins its row titles into one string that the tests
 * compare. The publish test removes the record it created from backend.state, so later tests see
 * the list as before.
 */
package com.dramerel.usermsg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.uploadmsg.SelectPicActivity;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.State;

public class MerchantTest extends AppTest {
	@Before
	public void merchant() {
		PerfHelper.setInfo("p_city_no", "27");
		PerfHelper.setInfo("xiaoquuserid", "2");
	}

	/**
	 * Clicks the tab view, then looks up the fragment tagged with the tab's id written as a
	 * string, and waits until its list has an adapter with at least one row. The one-slot array
	 * lets the lambda hand the fragment it found back out. Each row view is built without a
	 * recycled view, and its title text is joined with a trailing ";", so two rows "A" and "B"
	 * give "A;B;".
	 */
	static String titles(FragmentActivity a, int tab) {
		a.findViewById(tab).performClick();
		LoadMoreListFragment<?>[] f = new LoadMoreListFragment<?>[1];
		waitFor(() -> (f[0] = (LoadMoreListFragment<?>) a.getSupportFragmentManager().findFragmentByTag(tab + "")) != null
				&& f[0].mListview != null && f[0].mListview.getAdapter() != null && f[0].mListview.getAdapter().getCount() > 0);
		ListView l = f[0].mListview;
		String s = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			s += ((TextView) l.getAdapter().getView(i, null, l).findViewById(com.example.palmtrends_utils.R.id.listitem_title)).getText() + ";";
		}
		return s;
	}

	@Test
	public void summarisesOwnActivitiesDrawsAndServices() {
		// Each expected string lists the rows of one tab in adapter order.
		UserShangJiaHuiZongActivity a = start(UserShangJiaHuiZongActivity.class, new Intent());
		assertEquals("新店开业全场八折;", titles(a, R.id.huizong_btn_4));
		assertEquals("免费洗车一次;满50减10优惠券;", titles(a, R.id.huizong_btn_5));
		assertEquals("桶装水送货上门;", titles(a, R.id.huizong_btn_6));
		// another merchant has none
		PerfHelper.setInfo("xiaoquuserid", "1");
		start(UserShangJiaHuiZongActivity.class, new Intent());
		// With no rows to show, the empty load is reported by a toast rather than by a row.
		assertEquals("暂无数据", toast());
	}

	@Test
	public void showsOneTabAfterRecreation() {
		// Opening a tab before recreate means a fragment exists to be restored. After idling the
		// main looper so the restored transactions run, the content container must hold exactly
		// one child, not the restored fragment plus a fresh one.
		ActivityController<UserShangJiaHuiZongActivity> c = Robolectric.buildActivity(UserShangJiaHuiZongActivity.class, new Intent()).setup();
		titles(c.get(), R.id.huizong_btn_5);
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) c.get().findViewById(com.example.palmtrends_utils.R.id.part_content)).getChildCount());
	}

	/**
	 * Fills an EditText found by id; the cast fails if the id names another kind of view.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void publishesDrawActivity() throws Exception {
		// Stored before the activity starts, so they are in place when the screen is created.
		PerfHelper.setInfo("myxiaoquid", "2701");
		PerfHelper.setInfo("xiaoqudianhua", "13800000002");
		UserShangJiaSendYaoJiangHuoDongActivity a = start(UserShangJiaSendYaoJiangHuoDongActivity.class, new Intent());
		type(a, R.id.huodong_title, "双人火锅套餐");
		a.findViewById(R.id.title_send).performClick();
		// With only the title filled, sending is refused with a validation toast and nothing is
		// published.
		assertEquals("请将资料填写完整在发布", ShadowToast.getTextOfLatestToast());
		type(a, R.id.huodong_bife, "抽中即送双人火锅套餐一份");
		type(a, R.id.huodong_price, "168");
		type(a, R.id.huodong_num, "3");
		type(a, R.id.huodong_time, "2027-03-01 20:00");
		a.findViewById(R.id.huodong_mian).performClick();
		a.findViewById(R.id.huodong_logo).performClick();
		// Clicking the logo starts SelectPicActivity for a result. The test answers it with the
		// path of a three-byte temporary PNG under the photo_path extra.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
		File logo = File.createTempFile("logo", ".png");
		Files.write(logo.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", logo.getPath()));
		a.findViewById(R.id.title_send).performClick();
		// Sending finishes the activity once the backend accepts it, so waiting on isFinishing
		// keeps the assertions below behind the request.
		waitFor(a::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Reads and removes the entry at index 0, which the assertions expect to be the one just
		// published; removing it leaves backend.state as it was for other tests.
		JsonObject h = backend.state.huodong.remove(0);
		assertEquals("双人火锅套餐", State.str(h, "title"));
		assertEquals("3", State.str(h, "num"));
		// rootQode and sellerId both carry the stored xiaoquuserid "2", not the community id set
		// above.
		assertEquals("2", State.str(h, "rootQode"));
		assertEquals("2", State.str(h, "sellerId"));
		assertEquals("106.551557", State.str(h, "log"));
		assertTrue(State.str(h, "logo").endsWith(".png"));
	}
}
