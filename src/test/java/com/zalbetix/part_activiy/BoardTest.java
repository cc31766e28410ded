/*
 * Walks the community hub and its boards: headers and navigation, a board's post list, sharing a
 * post with a photo, reading and writing comments, and a favourite's long press. The helpers seed
 * login preferences and a sample post, and tests that add posts or comments on the backend remove
 * them before returning.
 */
package com.zalbetix.part_activiy;

import static com.zalbetix.part_activiy.AccountTest.click;
import static com.zalbetix.part_activiy.AccountTest.type;
import static com.zalbetix.part_activiy.CommunityTest.list;
import static com.zalbetix.part_activiy.CommunityTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramerel.fragmentactivity.WodexiaoquArticleActivity;
import com.google.gson.JsonObject;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.part_fragment.WoDeXiaoQuListFragment;
import com.zalbetix.ui.AritcleCommentActivity;
import com.zalbetix.ui.ArticleCommentsActivity;
import com.zalbetix.ui.PicInfoActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.State;

public class BoardTest extends AppTest {
	/**
	 * The title view id comes from the shared library's resources, not the app's.
	 */
	static final int TITLE = com.example.palmtrends_utils.R.id.listitem_title;

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the class name of the next Activity that a started, waiting for it.
	 */
	static String started(Activity a) {
		return next(a).getComponent().getClassName();
	}

	/**
	 * Marks user 1 as logged in with village 2701 through preferences alone, without a login
	 * request.
	 */
	static void login() {
		PerfHelper.setInfo("p_user_login", true);
		PerfHelper.setInfo("xiaoquuserid", "1");
		PerfHelper.setInfo("xiaoquuservillageid", "2701");
	}

	/**
	 * Builds the backend's post 1 with its single image, as the detail screen receives it.
	 */
	static Listitem post1() {
		Listitem item = new Listitem();
		item.nid = "1";
		item.title = "小张";
		item.img_list_1 = backend.img("post1");
		return item;
	}

	@Test
	public void hubShowsHeaderAndOpensBoards() {
		PerfHelper.setInfo("p_city", "重庆市");
		PerfHelper.setInfo("nowxiaoqu", "山城花园");
		ActivityPart2 a = start(ActivityPart2.class, new Intent());
		assertEquals("重庆市", text(a, R.id.title_back));
		assertEquals("山城花园", text(a, R.id.title_title));
		// The left view opens the city list and the centre opens the community list.
		click(a, R.id.title_left_view);
		assertEquals(CityListActivity.class.getName(), started(a));
		click(a, R.id.title_center);
		assertEquals(ActivityXiaoQuList.class.getName(), started(a));
		click(a, R.id.wdxq_img_btn_8);
		Intent i = next(a);
		assertEquals(WdxqListActivity.class.getName(), i.getComponent().getClassName());
		// Button 8 opens the board list with that board's title and type.
		assertEquals("二手家电", i.getStringExtra("title"));
		assertEquals("8", i.getStringExtra("type"));
	}

	@Test
	public void listsPostsOfBoard() {
		PerfHelper.setInfo("xiaoquuservillageid", "2701");
		// The location equals the post's place, which is why the distance reads "0m".
		PerfHelper.setInfo("p_location_yes", true);
		PerfHelper.setInfo("p_location_long", "106.551557");
		PerfHelper.setInfo("p_location_la", "29.563009");
		WdxqListActivity a = start(WdxqListActivity.class, new Intent().putExtra("title", "小区分享").putExtra("type", "1"));
		assertEquals("小区分享", text(a, R.id.title_title));
		// The fragment's tag is the class name followed by the board type "1".
		ListView l = list(a, "WoDeXiaoQuListFragment1");
		assertEquals(1, l.getAdapter().getCount());
		View r = l.getAdapter().getView(0, null, l);
		assertEquals("小张", row(l, 0, TITLE));
		assertEquals("2026-12-15 10:00", row(l, 0, com.example.palmtrends_utils.R.id.listitem_date));
		assertEquals("3", row(l, 0, R.id.listitem_zan));
		assertEquals("1", row(l, 0, R.id.listitem_pinlun));
		assertEquals("0m", row(l, 0, R.id.listitem_juli));
		// The picture grid shows because the post carries images.
		assertEquals(View.VISIBLE, r.findViewById(R.id.GridView1).getVisibility());
		CommunityTest.tap(l, 0);
		Intent i = next(a);
		assertEquals("1", ((Listitem) i.getSerializableExtra("item")).nid);
		// sharing needs a login
		click(a, R.id.title_btn_right);
		assertEquals("请登录才能分享", toast());
		assertEquals(UserLogin.class.getName(), started(a));
	}

	@Test
	public void sharesPostWithPhoto() throws Exception {
		login();
		PerfHelper.setInfo("p_city_no", "27");
		WodexiaoquFenxiangActivity a = start(WodexiaoquFenxiangActivity.class, new Intent().putExtra("type", "5"));
		// Sending with no content is refused before any request.
		click(a, R.id.title_send);
		assertEquals("请输入分享内容", toast());
		((GridView) a.findViewById(R.id.paizhao_gridview)).performItemClick(null, 0, 0);
		Intent pick = next(a);
		assertEquals("com.uploadmsg.SelectPicActivity", pick.getComponent().getClassName());
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// The picker's result carries the photo path, which is uploaded when the post is sent.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
		type(a, R.id.fenxiang_title, "羽毛球");
		type(a, R.id.fenxiang_content, "周末有人一起打羽毛球吗？");
		click(a, R.id.title_send);
		waitFor(a::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The new post is taken off the backend so later tests see the usual list.
		JsonObject p = backend.state.posts.remove(0);
		assertEquals("周末有人一起打羽毛球吗？", State.str(p, "bife"));
		// Type comes from the Intent, while village, city and user id come from the stored
		// preferences.
		assertEquals("5 2701 27 1 小张", String.join(" ", State.str(p, "type"), State.str(p, "villageId"),
				State.str(p, "cityId"), State.str(p, "userId"), State.str(p, "userName")));
		// The images field holds paths of the uploaded files.
		assertTrue(State.str(p, "images").contains("/img/"));
	}

	@Test
	public void readsPostCommentsAndPictures() {
		WodexiaoquArticleActivity a = start(WodexiaoquArticleActivity.class, new Intent().putExtra("item", post1()));
		assertEquals("小张", text(a, TITLE));
		// The link text changes once the comments have loaded.
		waitFor(() -> text(a, R.id.pinglun_text).equals("查看全部评论>"));
		ListView l = (ListView) a.findViewById(R.id.listv_detail_comment);
		assertEquals("物业王师傅", row(l, 0, R.id.name_text));
		assertEquals("物业会在广场准备桌椅。", row(l, 0, R.id.content_text1));
		((GridView) a.findViewById(R.id.GridView1)).performItemClick(null, 0, 0);
		Intent pic = next(a);
		assertEquals(PicInfoActivity.class.getName(), pic.getComponent().getClassName());
		assertArrayEquals(new String[] { backend.img("post1") }, pic.getStringArrayExtra("img_list"));
		click(a, R.id.pinglun_text);
		Intent all = next(a);
		// The all-comments screen receives the post id and the comment count.
		assertEquals("1", all.getStringExtra("id"));
		assertEquals("1", all.getStringExtra("count"));
		// commenting needs a login
		click(a, R.id.btn_detail_comment);
		assertEquals("必须登录才能评论", toast());
		assertEquals(UserLogin.class.getName(), started(a));
	}

	@Test
	public void commentsOnPost() {
		login();
		AritcleCommentActivity a = start(AritcleCommentActivity.class, new Intent().putExtra("id", "2").putExtra("type", "2"));
		click(a, R.id.title_btn_right);
		assertEquals("请输入评论内容", toast());
		// The padding spaces are trimmed before sending, as the stored text below shows.
		type(a, R.id.user_xiugai_edit, " 我家有，来拿吧 ");
		click(a, R.id.title_btn_right);
		waitFor(a::isFinishing);
		assertEquals("添加评论成功", ShadowToast.getTextOfLatestToast());
		// The screen finishes with result code 2.
		assertEquals(2, shadowOf(a).getResultCode());
		// The comment is removed from the backend so other tests see the usual thread.
		JsonObject c = backend.state.comments.remove("2").get(0);
		assertEquals("我家有，来拿吧", State.str(c, "conent"));
		assertEquals("小张", State.str(c, "userName"));
	}

	@Test
	public void listsAllCommentsAndReloadsAfterComment() {
		login();
		ArticleCommentsActivity a = start(ArticleCommentsActivity.class,
				new Intent().putExtra("id", "1").putExtra("type", "2").putExtra("count", "1"));
		// The fragment's list is created asynchronously, so the test waits for it and its adapter.
		waitFor(() -> a.fragment.mListview != null && a.fragment.mListview.getAdapter() != null);
		ListView l = a.fragment.mListview;
		assertEquals("物业王师傅", row(l, 0, R.id.name_text));
		waitFor(() -> text(a, R.id.how_comments).equals("1条"));
		click(a, R.id.article_comment_img);
		Intent i = next(a);
		assertEquals(AritcleCommentActivity.class.getName(), i.getComponent().getClassName());
		JsonObject c = new JsonObject();
		c.addProperty("id", 99);
		c.addProperty("userName", "小张");
		// A comment is added on the backend directly, as if written on the comment screen.
		backend.state.comments.get("1").add(0, c);
		// Delivering result code 2 makes the screen reload the list and the count.
		shadowOf(a).receiveResult(i, 2, null);
		waitFor(() -> text(a, R.id.how_comments).equals("2条") && l.getAdapter().getCount() == 2);
		assertEquals("小张", row(l, 0, R.id.name_text));
		// The added comment is taken off again to restore the backend.
		backend.state.comments.get("1").remove(0);
	}

	@Test
	public void favouriteLongPressOnlyAsks() throws Exception {
		// A favourites board list must consume the long press and show the delete question.
		assertTrue(CommunityTest.longPressed(CommunityTest.favourites(WoDeXiaoQuListFragment.newInstance("FAV_TAGfav", "FAV_TAGfav"))));
	}
}
