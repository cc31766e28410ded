/*
 * Robolectric tests for the convenience screens. ActivityPart3 shows a category grid filtered by
 * the city number stored in PerfHelper. BianMingListActivity lists the posts of one type.
 * ConvenienceActivity shows the categories that GetBianMingPartThread saved to the local database.
 * The static helpers set the city, count seed records in backend.state, read grid cells and tap
 * them to capture the Intent they start. The city must be written before an activity starts;
 * changing it later only shows up after the same activity instance is paused and resumed.
 */
package com.zalbetix.part_activiy;

import static com.zalbetix.part_activiy.BoardTest.TITLE;
import static com.zalbetix.part_activiy.BoardTest.text;
import static com.zalbetix.part_activiy.CommunityTest.list;
import static com.zalbetix.part_activiy.CommunityTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramerel.fragmentactivity.BianMingListActivity;
import com.dramerel.usermsg.NeighbourTest;
import com.tellevan.app.ShareApplication;
import com.tellevan.dao.DBHelper;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.part_asynctask.GetBianMingPartThread;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.State;

public class ConvenienceTest extends AppTest {
	/**
	 * Writes both preferences together: the title shows the name, and the grid and the database
	 * tags (part_type "convenience" plus number, e.g. "convenience27") use the number.
	 */
	static void city(String name, String no) {
		PerfHelper.setInfo("p_city", name);
		PerfHelper.setInfo("p_city_no", no);
	}

	/**
	 * Counts records whose field, read through State.str, equals value as a string; the stream
	 * count is a long cast to int.
	 */
	static int count(java.util.List<com.google.gson.JsonObject> l, String key, String value) {
		return (int) l.stream().filter(o -> State.str(o, key).equals(value)).count();
	}

	/**
	 * Builds a fresh row view from the adapter with no convertView instead of reading a laid-out
	 * child, so a position off screen, such as 19 in the 20-cell grid, can still be read.
	 */
	static String cell(GridView g, int position) {
		return ((TextView) g.getAdapter().getView(position, null, g).findViewById(R.id.bm_text_view)).getText().toString();
	}

	/** Taps a cell and gives the listing it opens, as "type title". */
	static String tap(android.app.Activity a, GridView g, int position) {
		// The clicked view is passed as null and the position doubles as the item id, so only
		// listeners that ignore the view argument can be exercised this way.
		g.performItemClick(null, position, position);
		Intent i = next(a);
		assertEquals(BianMingListActivity.class.getName(), i.getComponent().getClassName());
		// E.g. tapping cell 0 of Chongqing yields "13 送餐服务": the type comes from the category
		// data, not from the position.
		return i.getStringExtra("type") + " " + i.getStringExtra("title");
	}

	/** Waits until an image came through Volley, which decodes as RGB_565 (the placeholder is ARGB_8888) and hands over in batches 100 ms later. */
	static void loaded(ImageView image) {
		// Each check first idles the main looper by 100 ms so a pending batch can be handed over,
		// then retests the bitmap's config. The cast assumes the drawable is a BitmapDrawable.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return ((BitmapDrawable) image.getDrawable()).getBitmap().getConfig() == Bitmap.Config.RGB_565;
		});
	}

	@Test
	public void gridShowsCityCategoriesWithIcons() {
		city("重庆市", "27");
		ActivityPart3 a = start(ActivityPart3.class, new Intent());
		GridView g = (GridView) a.findViewById(R.id.part_gridview);
		// The adapter is set once the categories arrive, so it is null until then.
		waitFor(() -> g.getAdapter() != null);
		// The first check ties the grid to the seed for city 27; the second pins that count at 20.
		assertEquals(count(backend.state.services, "cityId", "27"), g.getAdapter().getCount());
		assertEquals(20, g.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
		assertEquals("重庆市", text(a, R.id.title_back));
		assertEquals("房产", cell(g, 19));
		// The icon belongs to a freshly built row view, not an on-screen one, and loaded() then
		// waits for that view's image.
		ImageView icon = (ImageView) g.getAdapter().getView(0, null, g).findViewById(R.id.bm_img_view);
		loaded(icon);
		assertEquals("13 送餐服务", tap(a, g, 0));
	}

	@Test
	public void gridReloadsWhenCityChanges() {
		city("重庆市", "27");
		// A controller rather than start() so the same instance can be paused and resumed after
		// the city changes.
		ActivityController<ActivityPart3> c = Robolectric.buildActivity(ActivityPart3.class, new Intent()).setup();
		GridView g = (GridView) c.get().findViewById(R.id.part_gridview);
		waitFor(() -> g.getAdapter() != null);
		// a city with no categories: the grid empties, and nothing is left loading
		city("北京市", "1");
		c.pause().resume();
		// The emptied grid is shown by a null adapter, not an adapter with zero items.
		waitFor(() -> g.getAdapter() == null);
		assertEquals("北京市", text(c.get(), R.id.title_back));
		assertEquals(View.GONE, c.get().findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void listingShowsCategoryAcrossCity() {
		// Community 2702 is set, yet both posts of type 13 are expected, so the listing is not
		// limited to this community.
		PerfHelper.setInfo("xiaoquuservillageid", "2702");
		BianMingListActivity a = start(BianMingListActivity.class, new Intent().putExtra("type", "13").putExtra("title", "送餐服务"));
		assertEquals("送餐服务", text(a, R.id.title_title));
		// The list fragment's tag is its class name followed by the type extra "13".
		ListView l = list(a, "WoDeXiaoQuListFragment13");
		// both listings of Chongqing, the one of another community too
		assertEquals(count(backend.state.posts, "type", "13"), l.getAdapter().getCount());
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("李记便利店", row(l, 0, TITLE));
		assertEquals("江北饺子馆", row(l, 1, TITLE));
		assertTrue(NeighbourTest.recreatedWithOneList(BianMingListActivity.class, a.getIntent()));
	}

	/**
	 * start() then join() runs the fetch to completion on its own thread, so database writes are
	 * finished before the caller asserts.
	 */
	static void fetchParts() throws InterruptedException {
		Thread t = new GetBianMingPartThread(ShareApplication.share);
		t.start();
		t.join();
	}

	@Test
	public void homeShowsFetchedCategories() throws Exception {
		city("重庆市", "27");
		fetchParts();
		// Fetching twice and still counting 20 rows checks that a second fetch does not duplicate
		// the stored categories.
		fetchParts();
		assertEquals(20, DBHelper.getDBHelper().counts("part_list", "part_type='convenience27'"));
		ConvenienceActivity a = start(ConvenienceActivity.class, new Intent());
		assertEquals("重庆市", text(a, R.id.title_btn_right));
		// The grid is found as the first child of the root view of the fragment tagged
		// "convenience27".
		GridView g = (GridView) ((ViewGroup) a.getSupportFragmentManager().findFragmentByTag("convenience27").getView()).getChildAt(0);
		assertEquals(20, g.getAdapter().getCount());
		assertEquals("医疗卫生", cell(g, 17));
		// Cell 17 opens type 30, again taken from the category and not from the position.
		assertEquals("30 医疗卫生", tap(a, g, 17));
	}

	@Test
	public void homeOfCityWithoutCategoriesShowsToast() throws Exception {
		city("重庆市", "27");
		// Categories for 27 are stored before the screen starts, so the first fragment is built;
		// city 1 is fetched only afterwards and has none.
		fetchParts();
		ActivityController<ConvenienceActivity> c = Robolectric.buildActivity(ConvenienceActivity.class, new Intent()).setup();
		city("北京市", "1");
		fetchParts();
		c.pause().resume();
		assertEquals("暂无该城市便民资讯", toast());
		// The old city's fragment is detached, not removed, when the new city has nothing to show.
		assertTrue(c.get().getSupportFragmentManager().findFragmentByTag("convenience27").isDetached());
		assertEquals("北京市", text(c.get(), R.id.title_btn_right));
	}
}
