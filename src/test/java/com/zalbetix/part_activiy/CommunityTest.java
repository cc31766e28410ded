/*
 * Drives city and community choice, community search and favourites lists against the local
 * backend. The helpers find a list fragment by tag, wait for its rows, lay the list out so rows
 * exist as child views, then read or tap them; the tests rely on this to act on rows. Tests that
 * store a village for user 1 on the backend reset it to "" at the end.
 */
package com.zalbetix.part_activiy;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.dao.DBHelper;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.part_fragment.XiaoQuListFragment;
import com.zalbetix.part_fragment.XiaoQuSearchListFragment;
import com.zalbetix.part_fragment.XuanzheXiaoQuListFragment;
import com.zalbetix.part_fragment.XuanzheXiaoQuSearchListFragment;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

public class CommunityTest extends AppTest {
	/**
	 * performItemClick needs the row's child view, so the list must be laid out first.
	 */
	public static void tap(ListView l, int position) {
		l.performItemClick(l.getChildAt(position), position, position);
	}

	/**
	 * Builds a fresh row view from the adapter, so reading works without layout.
	 */
	static String row(ListView l, int position, int id) {
		return ((TextView) l.getAdapter().getView(position, null, l).findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	public static ListView list(android.support.v4.app.FragmentActivity a, String tag) {
		LoadMoreListFragment<?> f = (LoadMoreListFragment<?>) a.getSupportFragmentManager().findFragmentByTag(tag);
		// Waits until the list exists and has rows, failing after ten seconds if none arrive.
		waitFor(() -> f.mListview != null && f.mListview.getAdapter() != null && f.mListview.getAdapter().getCount() > 0);
		// A tall layout makes the first rows real child views, which tap and longPressed use.
		f.mListview.layout(0, 0, 480, 1600);
		return f.mListview;
	}

	/** List f (type FAV_TAGfav) over a saved row with no place, hosted as "fav". */
	public static ListView favourites(Fragment f) throws Exception {
		// Only one favourite row is saved, however many fragments are shown.
		if (DBHelper.getDBHelper().counts("listitemfa", "show_type='fav'") == 0) {
			Listitem saved = new Listitem();
			saved.title = "收藏的一条";
			// Both fields are set to "0", the saved row having no place.
			saved.other1 = saved.other2 = "0";
			saved.show_type = "fav";
			DBHelper.getDBHelper().insert(Arrays.asList(saved), "listitemfa", Listitem.class);
		}
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f, "fav").commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return list(a, "fav");
	}

	/** Long-presses row 0: true when the press is consumed and the delete question shows. */
	public static boolean longPressed(ListView l) {
		// The listener is called directly, and its boolean tells whether the press was consumed.
		boolean consumed = l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(0), 0, 0);
		return consumed && ((AlertDialog) ShadowAlertDialog.getLatestDialog()).isShowing();
	}

	@Test
	public void favouritesWithoutPlaceShowUnknownAndLongPressOnlyAsks() throws Exception {
		PerfHelper.setInfo("p_location_yes", true);
		PerfHelper.setInfo("p_location_long", "106.551557");
		PerfHelper.setInfo("p_location_la", "29.563009");
		// Each of the four community list fragments is checked with the same favourite row.
		for (Fragment f : new Fragment[] { XiaoQuListFragment.newInstance("FAV_TAGfav", "FAV_TAGfav", ""),
				XiaoQuSearchListFragment.newInstance("FAV_TAGfav", "FAV_TAGfav", ""), XuanzheXiaoQuListFragment.newInstance("FAV_TAGfav", "FAV_TAGfav", ""),
				XuanzheXiaoQuSearchListFragment.newInstance("FAV_TAGfav", "FAV_TAGfav", "") }) {
			ListView l = favourites(f);
			// With no place on the row, the distance reads "未知" rather than a number.
			assertEquals("未知", row(l, 0, R.id.listitem_juli));
			assertTrue(f.getClass().getSimpleName(), longPressed(l));
		}
	}

	@Test
	public void choosesCityThenCommunity() {
		CityListActivity a = start(CityListActivity.class, new Intent());
		ListView l = (ListView) ((ViewGroup) a.findViewById(com.example.palmtrends_utils.R.id.part_content)).getChildAt(0);
		l.layout(0, 0, 480, 1600);
		// Row 3 is the city with number 27, and choosing it stores name and number.
		tap(l, 3);
		assertEquals("重庆市", PerfHelper.getStringData("p_city"));
		assertEquals("27", PerfHelper.getStringData("p_city_no"));
		waitFor(() -> "选择小区".equals(((TextView) a.findViewById(R.id.title_title)).getText().toString()));
		// The same list is reused for the chosen city's four communities.
		assertEquals(4, l.getAdapter().getCount());
		assertEquals("南山雅居", l.getAdapter().getItem(2));
		// The adapter changed, so the list is laid out again before the tap.
		l.layout(0, 0, 480, 1600);
		tap(l, 2);
		assertEquals("南山雅居", PerfHelper.getStringData("nowxiaoqu"));
		assertEquals("2703", PerfHelper.getStringData("xiaoquuservillageid"));
		// Choosing a community stores it and closes the screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void choosesCurrentCommunityAndTellsServer() {
		PerfHelper.setInfo("p_city_no", "27");
		PerfHelper.setInfo("xiaoquuserid", "1");
		PerfHelper.setInfo("userhasxiaoquxiaoqulogintype", "false");
		// The location matches the first community, which is why it reads "0m" and the second
		// "5.33km".
		PerfHelper.setInfo("p_location_yes", true);
		PerfHelper.setInfo("p_location_long", "106.551557");
		PerfHelper.setInfo("p_location_la", "29.563009");
		ActivityXiaoQuList a = start(ActivityXiaoQuList.class, new Intent());
		ListView l = list(a, "XiaoQuListFragment");
		assertEquals("山城花园", row(l, 0, com.example.palmtrends_utils.R.id.listitem_title));
		assertEquals("0m", row(l, 0, R.id.listitem_juli));
		assertEquals("5.33km", row(l, 1, R.id.listitem_juli));
		tap(l, 1);
		waitFor(a::isFinishing);
		assertEquals("江北嘉苑", PerfHelper.getStringData("myxiaoqu"));
		assertEquals("2702", PerfHelper.getStringData("myxiaoquid"));
		// Choosing the row also sends the village to the server for user 1.
		assertEquals("2702", State.str(backend.state.user("1"), "villageId"));
		// User 1's village is cleared so later tests start with no community.
		backend.state.user("1").addProperty("villageId", "");
	}

	/** Waits, without running the main looper, until the server holds village v for user 1. */
	static void serverHas(String v) throws InterruptedException {
		// Polls at most 500 times, 20 ms apart, about ten seconds, and returns without failing if
		// the value never appears.
		for (int n = 0; n < 500 && !v.equals(State.str(backend.state.user("1"), "villageId")); n++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void searchesCommunities() throws Exception {
		PerfHelper.setInfo("p_city_no", "27");
		ActivityXiaoQuList a = start(ActivityXiaoQuList.class, new Intent());
		// An empty search box is refused with a toast before any search.
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入正确的搜索条件", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_sendmessage)).setText(" 南山 ");
		a.findViewById(R.id.btn_send).performClick();
		ActivityXiaoQuSearch s = start(ActivityXiaoQuSearch.class, next(a));
		// The search box is hidden when the search screen gets its keyword from the Intent.
		assertEquals(View.GONE, s.findViewById(R.id.search_view).getVisibility());
		// Search results sit in the fragment tagged "keyword".
		ListView l = list(s, "keyword");
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("南山雅居", row(l, 0, com.example.palmtrends_utils.R.id.listitem_title));
		tap(l, 0);
		assertEquals("2703", PerfHelper.getStringData("xiaoquuservillageid"));
		// a signed-in user who leaves before the server answers keeps the choice
		PerfHelper.setInfo("xiaoquuserid", "1");
		PerfHelper.setInfo("userhasxiaoquxiaoqulogintype", "false");
		// A controller is used so the screen can be destroyed while the server's answer is still
		// queued.
		ActivityController<ActivityXiaoQuList> c = Robolectric.buildActivity(ActivityXiaoQuList.class, new Intent()).setup();
		tap(list(c.get(), "XiaoQuListFragment"), 1);
		// The server has stored the village, but the main looper has not run its reply yet.
		serverHas("2702");
		c.pause().stop().destroy();
		// The reply runs after destroy, and the choice is still saved locally.
		waitFor(() -> "2702".equals(PerfHelper.getStringData("myxiaoquid")));
		ActivityController<ActivityXiaoQuSearch> cs = Robolectric.buildActivity(ActivityXiaoQuSearch.class, new Intent().putExtra("keyword", "南山")).setup();
		tap(list(cs.get(), "keyword"), 0);
		serverHas("2703");
		cs.pause().stop().destroy();
		waitFor(() -> "2703".equals(PerfHelper.getStringData("myxiaoquid")));
		// User 1's village is cleared so later tests start with no community.
		backend.state.user("1").addProperty("villageId", "");
	}
}
