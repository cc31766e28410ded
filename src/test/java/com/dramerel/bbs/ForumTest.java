/*
 * Drives the forum screens end to end under Robolectric against shared in-memory backend state. It
 * covers listing, posting, liking, commenting and replying, the full comment list, sharing,
 * pictures, recreation and deleting favourites, plus time formatting and local like records.
 * Helpers log in by setting stored flags, open the city list with an expected row count, and read
 * backend posts and comments. Tests that change backend data restore it in finally blocks,
 * resetting post 1 to 3 likes and trimming added comments, so later tests see the same seeded
 * data.
 */
package com.dramerel.bbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramerel.usermsg.NeighbourTest;
import com.google.gson.JsonObject;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.part_activiy.UserLogin;
import com.zalbetix.part_activiy.CommunityTest;
import com.zalbetix.part_activiy.WodexiaoquFenxiangActivity;
import com.zalbetix.ui.PicInfoActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.State;

public class ForumTest extends AppTest {
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Types text (unless null) into the comment box of panel v and sends it; gives the toast that follows. */
	static String send(View v, String text) {
		if (text != null) {
			((EditText) v.findViewById(R.id.pinglun_content)).setText(text);
		}
		// Clearing earlier toasts makes the returned toast the one this click produced.
		ShadowToast.reset();
		v.findViewById(R.id.pinglun_fabiao_btn).performClick();
		return toast();
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	static LoadMoreListFragment<Listitem> forum(int rows) {
		// The list is requested for city 27, the city of the seeded posts.
		PerfHelper.setInfo("p_city_no", "27");
		return NeighbourTest.list(start(BBSListActivity.class, new Intent()), "BBSListFragment", rows);
	}

	static void login() {
		// Logs in as user id 1 by setting the stored flag and id, with no server call.
		PerfHelper.setInfo("p_user_login", true);
		PerfHelper.setInfo("xiaoquuserid", "1");
	}

	static JsonObject post1() {
		// Throws NoSuchElementException if post 1 is no longer in the backend.
		return backend.state.posts.stream().filter(o -> State.str(o, "id").equals("1")).findFirst().get();
	}

	static List<JsonObject> comments(String post) {
		return backend.state.comments.get(post);
	}

	@Test
	public void browsesForumAndOpensTopic() {
		LoadMoreListFragment<Listitem> f = forum(1);
		assertEquals("七嘴八舌", text(root(f.getActivity()), R.id.title_title));
		View r = f.mlistAdapter.getView(0, null, f.mListview);
		// Title, author, like count and time are checked as one string, so a mismatch shows every
		// field at once.
		assertEquals("周末跳蚤市场 小张 3 2026-12-15 10:00:00", String.join(" ", text(r, com.example.palmtrends_utils.R.id.listitem_title),
				text(r, R.id.listitem_name), text(r, R.id.listitem_zan_count), text(r, R.id.listitem_time)));
		// The seeded post has a picture, so its picture grid is visible.
		assertEquals(View.VISIBLE, r.findViewById(R.id.list_imgs).getVisibility());
		f.mListview.performItemClick(r, 0, 0);
		Intent i = next(f.getActivity());
		assertEquals(BBSArticleActivity.class.getName(), i.getComponent().getClassName());
		// The tapped row's post id travels in the item's other3 field.
		assertEquals("1", ((Listitem) i.getSerializableExtra("item")).other3);
	}

	@Test
	public void startsTopic() {
		login();
		// The posting screen needs the stored community id, as well as the login.
		PerfHelper.setInfo("xiaoquuservillageid", "2701");
		LoadMoreListFragment<Listitem> f = forum(1);
		f.getActivity().findViewById(R.id.title_btn_right).performClick();
		Intent i = next(f.getActivity());
		assertEquals(WodexiaoquFenxiangActivity.class.getName(), i.getComponent().getClassName());
		WodexiaoquFenxiangActivity w = start(WodexiaoquFenxiangActivity.class, i);
		((EditText) w.findViewById(R.id.fenxiang_title)).setText("拼车去机场");
		((EditText) w.findViewById(R.id.fenxiang_content)).setText("明早六点去机场，有同路的吗？");
		w.findViewById(R.id.title_send).performClick();
		waitFor(w::isFinishing);
		try {
			// Two rows are expected now, with the new post first, ahead of the seeded one.
			assertEquals("拼车去机场", forum(2).mlistAdapter.datas.get(0).other);
		} finally {
			// The new post is removed from the front even if the list check fails, and its stored
			// type, city and user are checked on the way out.
			JsonObject p = backend.state.posts.remove(0);
			assertEquals("1 27 1", String.join(" ", State.str(p, "type"), State.str(p, "cityId"), State.str(p, "userId")));
		}
	}

	@Test
	public void likesAndCommentsFromList() {
		login();
		JsonObject other = new JsonObject();
		// A second post, from another user and community, is inserted first, so post 1 becomes row
		// 1.
		for (String[] kv : new String[][] { { "id", "900" }, { "type", "1" }, { "villageId", "2702" }, { "cityId", "27" }, { "userId", "2" },
				{ "userName", "李记便利店" }, { "bife", "新到年货" }, { "addtime", "2026-12-16 09:30" }, { "images", "" } }) {
			other.addProperty(kv[0], kv[1]);
		}
		// praise is added as a number, unlike the string fields above.
		other.addProperty("praise", 0);
		backend.state.posts.add(0, other);
		try {
			LoadMoreListFragment<Listitem> f = forum(2);
			// Both rows are bound before any click, so the later bind of row 1 cannot redirect row
			// 0's comment.
			View r0 = f.mlistAdapter.getView(0, null, f.mListview), r1 = f.mlistAdapter.getView(1, null, f.mListview);
			r1.findViewById(R.id.listitem_zan).performClick();
			// The row's count goes from 3 to 4 at once; the backend count and the local like
			// record are then awaited.
			assertEquals("4", text(r1, R.id.listitem_zan_count));
			waitFor(() -> DBUtils.selectDate("1", "1"));
			assertEquals("4", State.str(post1(), "praise"));
			r1.findViewById(R.id.listitem_zan).performClick();
			// A second like on the same post is refused because of the local record.
			assertEquals("您已经点过赞了", toast());
			// the comment goes to the row it was started from, not to the last row bound
			r0.findViewById(R.id.listitem_gentie).performClick();
			View panel = f.mMain_layout.findViewById(R.id.pinglun_bottom_rl);
			assertEquals(View.VISIBLE, panel.getVisibility());
			// A single space counts as empty.
			assertEquals("评论内容不能为空", send(panel, " "));
			assertEquals("添加评论成功", send(panel, "年货有哪些？"));
			assertEquals(View.GONE, panel.getVisibility());
			assertEquals("年货有哪些？", State.str(comments("900").get(0), "conent"));
			// Post 1 still holds just its seeded comment.
			assertEquals(1, comments("1").size());
			// the list of one community, shown in place of the city's
			PerfHelper.setInfo("xiaoquuservillageid", "2702");
			((BBSListFragment) f).keyword_update("1", "1");
			waitFor(() -> f.mListview.getCount() == 1);
		} finally {
			backend.state.posts.remove(other);
			backend.state.comments.remove("900");
			// Restores post 1's seeded like count of 3.
			post1().addProperty("praise", 3);
		}
	}

	@Test
	public void readsTopicLikesCommentsRepliesSharesAndOpensPictures() {
		login();
		// The first row's item is handed to the detail screen the way the list passes it.
		Listitem item = forum(1).mlistAdapter.datas.get(0);
		BBSArticleActivity a = start(BBSArticleActivity.class, new Intent().putExtra("item", item));
		assertEquals("周末跳蚤市场 小张 3", String.join(" ", text(root(a), R.id.title_text), text(root(a), R.id.name_text), text(root(a), R.id.zan_count_text)));
		ListView l = (ListView) a.findViewById(R.id.pinglun_lv);
		// The comment list fills asynchronously, and post 1 starts with one comment.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 1);
		View c = l.getAdapter().getView(0, null, l);
		assertEquals("物业王师傅 物业会在广场准备桌椅。", text(c, R.id.name_text) + " " + text(c, R.id.title_text));
		View bar = a.findViewById(R.id.kanpinglun_rl), panel = a.findViewById(R.id.pinglun_bottom_rl);
		try {
			a.findViewById(R.id.zan_iv).performClick();
			assertEquals("4", text(root(a), R.id.zan_count_text));
			waitFor(() -> DBUtils.selectDate("1", "1"));
			assertEquals("4", State.str(post1(), "praise"));
			// a comment, then a reply to the first comment, then a comment that is no reply
			bar.findViewById(R.id.pinglun_ed).performClick();
			InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Tapping the comment bar opens the soft keyboard for the panel.
			assertTrue(shadowOf(imm).isSoftInputVisible());
			// The detail panel's empty-text message differs from the list panel's.
			assertEquals("请填写评论内容", send(panel, ""));
			assertEquals("添加评论成功", send(panel, "我去摆摊"));
			waitFor(() -> l.getAdapter().getCount() == 2);
			// The new comment is listed first, so row 1 is now the seeded comment, whose reply
			// button turns the panel into a reply to it.
			c = l.getAdapter().getView(1, null, l);
			c.findViewById(R.id.pinglun_btn).performClick();
			assertEquals(View.VISIBLE, panel.getVisibility());
			assertEquals("添加评论成功", send(panel, "谢谢物业"));
			// After a reply is sent, the next send is a plain comment again.
			assertEquals("添加评论成功", send(panel, "几点开始？"));
			waitFor(() -> comments("1").size() == 4);
			// Backend comments are newest first: the last plain comment, the reply with pid 11,
			// then the first plain comment.
			assertEquals(Arrays.asList("", "11", ""), Arrays.asList(State.str(comments("1").get(0), "pid"),
					State.str(comments("1").get(1), "pid"), State.str(comments("1").get(2), "pid")));
			assertEquals("3", State.str(comments("1").get(1), "receiver"));
			// the reply shows under the first comment, now the third row
			waitFor(() -> l.getAdapter().getCount() == 3 && text(l.getAdapter().getView(2, null, l), R.id.content_text1).matches("(?s)小张.*回复.*物业王师傅.*谢谢物业.*"));

			bar.findViewById(R.id.pinglun_btn).performClick();
			Intent all = next(a);
			// The all-comments screen receives post id 1 and type 1.
			assertEquals(ArticleCommentsActivity.class.getName() + " 1 1", all.getComponent().getClassName() + " " + all.getStringExtra("id") + " " + all.getStringExtra("type"));
			a.findViewById(R.id.btn_detail_comment).performClick();
			// Sharing goes through a chooser, so the actual share intent sits in its EXTRA_INTENT.
			Intent share = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("text/plain", share.getType());
			// The share text puts the forum name, user, topic and content on separate lines.
			assertEquals("小区助手论坛\n用户：小张\n发表主题：周末跳蚤市场\n发表内容：周六上午中心广场有跳蚤市场，欢迎大家来逛。", share.getStringExtra(Intent.EXTRA_TEXT));
			((GridView) a.findViewById(R.id.GridView1)).performItemClick(null, 0, 0);
			Intent pic = next(a);
			assertEquals(PicInfoActivity.class.getName(), pic.getComponent().getClassName());
			// The post's single picture is the whole array passed on.
			assertArrayEquals(new String[] { backend.img("post1") }, pic.getStringArrayExtra("img_list"));
		} finally {
			// Keeps only the last, seeded comment and restores 3 likes, whatever failed above.
			comments("1").subList(0, comments("1").size() - 1).clear();
			post1().addProperty("praise", 3);
		}
	}

	@Test
	public void listSurvivesRecreationAndDeletesFavourites() throws Exception {
		PerfHelper.setInfo("p_city_no", "27");
		// Recreating the list activity must leave exactly one list.
		assertTrue(NeighbourTest.recreatedWithOneList(BBSListActivity.class, new Intent()));
		// a favourites list: the long press that offers the delete is used up
		assertTrue(CommunityTest.longPressed(CommunityTest.favourites(BBSListFragment.newInstance("FAV_TAGfav", "FAV_TAGfav"))));
	}

	@Test
	public void marksTheAuthorsReplies() {
		Listitem c = new Listitem();
		// other3 of 1 makes user 1 the topic's author; the reply's user is also 1, so it earns the
		// author badge.
		c.other3 = "1";
		c.img_list_2 = "[{\"user\":\"1\",\"receiver\":\"\",\"userName\":\"小张\",\"receiverName\":\"\",\"conent\":\"谢谢\",\"addtime\":\"\",\"pid\":\"11\"}]";
		// The adapter is built straight from one item, without a list screen.
		View r = new ReviewAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(c), null, null, null, null, "0").getView(0, null, null);
		TextView t = (TextView) r.findViewById(R.id.content_text1);
		// the badge came through Volley (RGB_565), in place of the missing-picture box
		waitFor(() -> {
			// Advances the main looper in 100 ms steps so the badge request can finish and replace
			// the placeholder.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Drawable d = ((Spanned) t.getText()).getSpans(0, t.length(), ImageSpan.class)[0].getDrawable().getCurrent();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getConfig() == Bitmap.Config.RGB_565;
		});
	}

	@Test
	public void listsAllCommentsAndAddsOne() {
		ArticleCommentsActivity a = start(ArticleCommentsActivity.class, new Intent().putExtra("id", "1").putExtra("type", "1"));
		// The label shows the comment count followed by 条.
		waitFor(() -> text(root(a), R.id.how_comments).equals("1条"));
		ListView l = (ListView) a.findViewById(R.id.comment_lv);
		// The time text starts with the floor number, 1楼.
		assertEquals("1楼        2026-12-15 11:00:00", text(l.getAdapter().getView(0, null, l), R.id.time_text));
		// commenting needs a login
		a.findViewById(R.id.pinglun_ed).performClick();
		// Without a login, the comment bar only shows a toast and opens the login screen.
		assertEquals("必须登录才能评论", toast());
		assertEquals(UserLogin.class.getName(), next(a).getComponent().getClassName());
		login();
		a.findViewById(R.id.pinglun_ed).performClick();
		try {
			assertEquals("添加评论成功", send(a.findViewById(R.id.pinglun_bottom_rl), "支持"));
			waitFor(() -> text(root(a), R.id.how_comments).equals("2条") && l.getAdapter().getCount() == 2);
			// The new comment is listed first, under the logged-in user's name.
			assertEquals("小张", text(l.getAdapter().getView(0, null, l), R.id.name_text));
		} finally {
			// The added comment is first in the backend list, so removing index 0 restores the
			// seed.
			comments("1").remove(0);
		}
	}

	@Test
	public void timeDifferenceAndLikeRecords() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// 5400000 ms is 1 hour 30 minutes, and 300000 ms is 5 minutes.
		assertEquals("1小时30分钟前", BBSService.GetTimeDifference(f.format(new Date(now - 5400000))));
		assertEquals("5分钟前", BBSService.GetTimeDifference(f.format(new Date(now - 300000))));
		String old = f.format(new Date(now - 2 * 86400000L));
		// Two days back is past the relative range, so the input comes back unchanged.
		assertEquals(old, BBSService.GetTimeDifference(old));
		// A time without seconds still gives 0分钟前 rather than an error.
		assertEquals("0分钟前", BBSService.GetTimeDifference("2026-12-15 10:00"));

		Listitem like = new Listitem();
		like.des = "7";
		like.nid = "1";
		// A like record pairs des with nid, and lookups take them in that order: des 7, nid 1.
		DBUtils.insertData(Arrays.asList(like));
		assertTrue(DBUtils.selectDate("7", "1"));
		assertFalse(DBUtils.selectDate("7", "2"));
		// Deleting the pair removes only that record.
		DBUtils.delteDate("7", "1");
		assertFalse(DBUtils.selectDate("7", "1"));
	}
}
