/*
 * Hosts list fragments in a bare FragmentActivity and checks paging against the local backend:
 * twenty rows on the first page, a footer that loads the rest, and a toast when there is nothing
 * to show. The backend's community list is extended for one test and restored in a finally block
 * so later tests see the usual data.
 */
package com.tellevan.basefragment;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.zalbetix.part_fragment.XiaoQuListFragment;
import com.zalbetix.part_fragment.ZixunListFragment;

public class LoadMoreListFragmentTest extends AppTest {
	/**
	 * Commits and then executes pending transactions so the fragment has its views before it is
	 * returned.
	 */
	static LoadMoreListFragment<Listitem> show(BaseFragment<Listitem> f) {
		FragmentManager m = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
		m.beginTransaction().add(android.R.id.content, f).commit();
		m.executePendingTransactions();
		return (LoadMoreListFragment<Listitem>) f;
	}

	/**
	 * The city number is stored before the fragment is built, so the first request asks for that
	 * city's communities.
	 */
	static LoadMoreListFragment<Listitem> xiaoqu(String city) {
		PerfHelper.setInfo("p_city_no", city);
		return show(XiaoQuListFragment.newInstance("XiaoQuListFragment", "XiaoQuListFragment", "url"));
	}

	@Test
	public void pages() {
		List<JsonObject> added = new ArrayList<JsonObject>();
		// Twenty-five rows are one more than a full page of twenty, which leaves five for the
		// second page.
		for (int i = 0; i < 25; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("id", 9900 + i);
			c.addProperty("name", "c" + i);
			c.addProperty("cityId", 99);
			added.add(c);
		}
		backend.state.communities.addAll(added);
		try {
			LoadMoreListFragment<Listitem> f = xiaoqu("99");
			ListView l = f.mListview;
			// A footer appears only once the first page is in and more rows are expected.
			waitFor(() -> l.getFooterViewsCount() > 0);
			assertEquals(20, f.mlistAdapter.getCount());
			assertEquals("c19", f.mlistAdapter.datas.get(19).title);
			// A click on the footer row, the last position, asks for the next page.
			l.performItemClick(f.mList_footer, l.getCount() - 1, 0);
			// The footer goes away when the short last page of five arrives.
			waitFor(() -> l.getFooterViewsCount() == 0);
			assertEquals(25, f.mlistAdapter.getCount());
			assertEquals("c20", f.mlistAdapter.datas.get(20).title);
		} finally {
			backend.state.communities.removeAll(added);
		}
	}

	@Test
	public void emptyAndError() {
		// City 98 has no communities on the backend, so the empty view and its toast show.
		LoadMoreListFragment<Listitem> f = xiaoqu("98");
		waitFor(() -> f.mLoading_nodate.getVisibility() == View.VISIBLE);
		assertEquals(0, f.mlistAdapter.getCount());
		assertEquals("暂无数据", toast());
		// Village "0" makes the news fragment toast that the community has no news.
		PerfHelper.setInfo("xiaoquuservillageid", "0");
		show(ZixunListFragment.newInstance("ZixunListFragment", "ZixunListFragment"));
		waitFor(() -> "暂无该小区资讯".equals(toast()));
	}
}
