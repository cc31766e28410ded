/*
 * Robolectric tests of the community news: the per-village list, opening an item, the cover screen
 * with past issues, the article page's link handling and the plain web page. news hosts
 * ZixunListFragment in a bare activity for the village stored in preferences. list waits until the
 * fragment's ListView has an adapter with rows, then lays it out so item clicks have child views.
 * Each started Intent is fed into the next screen by hand.
 */
package com.zalbetix.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.dao.MySSLSocketFactory;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.part_activiy.CommunityTest;
import com.zalbetix.part_activiy.ZixunArticleActivity;
import com.zalbetix.part_fragment.AraticleFragment;
import com.zalbetix.part_fragment.ZixunListFragment;
import com.zalbetix.setting.ArticleActivityWeb;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsTest extends AppTest {
	static ListView list(FragmentActivity a, String tag) {
		// The cast fails if the tag names a fragment of another type.
		LoadMoreListFragment<?> f = (LoadMoreListFragment<?>) a.getSupportFragmentManager().findFragmentByTag(tag);
		// Both the list and its adapter are set up asynchronously, so all three conditions are
		// polled.
		waitFor(() -> f.mListview != null && f.mListview.getAdapter() != null && f.mListview.getAdapter().getCount() > 0);
		// Without a layout pass the ListView has no children, and getChildAt would return null.
		f.mListview.layout(0, 0, 480, 1600);
		return f.mListview;
	}

	static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		// Searches the whole window from the decor view.
		return text(a.getWindow().getDecorView(), id);
	}

	/** The news list of a community, as the home tab shows it. */
	static FragmentActivity news(String village) {
		// Written before hosting so the fragment's first load is for this village.
		PerfHelper.setInfo("xiaoquuservillageid", village);
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ZixunListFragment.newInstance("zixun", "zixun"), "zixun").commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return a;
	}

	@Test
	public void listsNewsAndOpensItem() {
		// Village 2703 has no news, so the empty result is reported by toast.
		news("2703");
		assertEquals("暂无数据", toast());
		FragmentActivity a = news("2701");
		ListView l = list(a, "zixun");
		assertEquals("年终业主大会", text(l, com.example.palmtrends_utils.R.id.head_title));
		assertEquals(3, l.getCount());
		assertEquals("2026-12-12 15:00", text(l.getAdapter().getView(1, null, l), R.id.listitem_update));
		// Clicking the row at position 1 starts the article screen for that item.
		l.performItemClick(l.getChildAt(1), 1, 1);
		ZixunArticleActivity z = start(ZixunArticleActivity.class, next(a));
		assertEquals("冬季消防演练", text(z, R.id.txtview_information_title_id));
		assertEquals("下周三下午三点在中心广场进行消防演练，欢迎业主参加。", text(z, R.id.txtview_information_news_id));
	}

	@Test
	public void favouriteLongPressOnlyAsks() throws Exception {
		assertTrue(CommunityTest.longPressed(CommunityTest.favourites(ZixunListFragment.newInstance("FAV_TAGfav", "FAV_TAGfav"))));
	}

	@Test
	public void coverListsPastNewsAndOpensArticleAndLinks() throws Exception {
		FragmentActivity a = news("2701");
		ListView l = list(a, "zixun");
		// Position 0 opens the cover screen instead of an article.
		l.performItemClick(l.getChildAt(0), 0, 0);
		FMInfoActivity fm = start(FMInfoActivity.class, next(a));
		assertEquals("封面 年终业主大会", text(fm, R.id.title_title) + " " + text(fm, R.id.wq_title));
		// Only the start of the date label is fixed, so only a prefix is checked.
		assertTrue(text(fm, R.id.wq_date).startsWith("2026年12月 16日"));
		ListView past = list(fm, "wangqiinfo");
		assertEquals(2, past.getCount());
		past.performItemClick(past.getChildAt(0), 0, 0);
		Intent toArticle = next(fm);
		// the cover keeps its one list when it is made again (a turn)
		FMInfoActivity again = Robolectric.buildActivity(FMInfoActivity.class, fm.getIntent()).setup().recreate().get();
		assertEquals(1, ((android.view.ViewGroup) again.findViewById(com.example.palmtrends_utils.R.id.part_content)).getChildCount());
		AraticleFragment art = start(AraticleFragment.class, toArticle);
		String url = shadowOf(art.mWebView).getLastLoadedUrl();
		// A fontsize parameter follows, and its value is not fixed, so only the prefix is checked.
		assertTrue(url, url.startsWith("http://127.0.0.1:18080/api/article?id=2&fontsize="));
		String link = "http://127.0.0.1:18080/api/article?id=1";
		// Fetches the article HTML to confirm it contains a link to article 1.
		String html = MySSLSocketFactory.getinfo(url, null);
		assertTrue(html, html.contains("冬季消防演练") && html.contains("<a href=\"" + link + "\">小区停水通知</a>"));
		// Returning true means the WebView does not load the link itself; the article starts
		// another screen for it.
		assertTrue(shadowOf(art.mWebView).getWebViewClient().shouldOverrideUrlLoading(art.mWebView, link));
		Intent i = next(art);
		// A plain article link is expected to resolve to ArticleActivityWeb.
		assertEquals(ArticleActivityWeb.class.getName(), art.getPackageManager().resolveActivity(i, 0).activityInfo.name);
		WebView web = (WebView) start(ArticleActivityWeb.class, i).findViewById(R.id.article_webvew);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		// a picture link opens the picture viewer
		assertTrue(shadowOf(art.mWebView).getWebViewClient().shouldOverrideUrlLoading(art.mWebView, "http://127.0.0.1:18080/img/post1.png"));
		i = next(art);
		assertEquals(PicInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/img/post1.png", i.getStringArrayExtra("img_list")[0]);
		// opened without a page (官方网站 in the settings) it shows the app's site
		web = (WebView) start(ArticleActivityWeb.class, new Intent()).findViewById(R.id.article_webvew);
		// The address comes from the app_site_url string resource.
		assertEquals(art.getString(R.string.app_site_url), shadowOf(web).getLastLoadedUrl());
		assertTrue(MySSLSocketFactory.getinfo(shadowOf(web).getLastLoadedUrl(), null).contains("<h1>小区助手</h1>"));
	}
}
