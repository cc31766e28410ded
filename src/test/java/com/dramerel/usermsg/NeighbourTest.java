/*
 * Tests the neighbour list, a one-to-one chat, and the member list through their
 * LoadMoreListFragment lists, against backend.state. The static helpers are public and work
 * together: list fetches a fragment by tag and waits for a row count, text renders one row and
 * reads a child view's text, rowOf finds a row by its title, and recreatedWithOneList inspects the
 * fragment manager after a recreate. The chat test appends to backend.state.chats and clears it at
 * the end, and it asserts a single stored chat after its first send, so it expects that list to be
 * empty on entry.
 */
package com.dramerel.usermsg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dramerel.fragmentactivity.WodeHuiYuanListActivity;
import com.google.gson.JsonObject;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.State;

public class NeighbourTest extends AppTest {
	/** The list fragment of tag, once it shows at least n rows. */
	@SuppressWarnings("unchecked")
	public static LoadMoreListFragment<Listitem> list(FragmentActivity a, String tag, int n) {
		// The fragment is looked up once, before waiting, so it must already be added when list is
		// called. The wait then watches its adapter's data, and n = 0 only requires that an
		// adapter exists.
		LoadMoreListFragment<Listitem> f = (LoadMoreListFragment<Listitem>) a.getSupportFragmentManager().findFragmentByTag(tag);
		waitFor(() -> f.mlistAdapter != null && f.mlistAdapter.datas.size() >= n);
		return f;
	}

	/** Recreates the screen (a rotation); true when its manager then holds one fragment, added once. */
	public static boolean recreatedWithOneList(Class<? extends FragmentActivity> cls, Intent intent) {
		StringWriter w = new StringWriter();
		// dump writes the manager's state as text, listing fragments as numbered entries "#0: ",
		// "#1: ". A first entry with no second one means a single fragment survived the recreate.
		Robolectric.buildActivity(cls, intent).setup().recreate().get().getSupportFragmentManager().dump("", null, new PrintWriter(w), null);
		return w.toString().contains("#0: ") && !w.toString().contains("#1: ");
	}

	public static String text(LoadMoreListFragment<Listitem> f, int i, int id) {
		// Builds a fresh row view for index i with no convertView, so it reflects the adapter's
		// current data, and returns the text of the child with the given id.
		return ((TextView) f.mlistAdapter.getView(i, null, f.mListview).findViewById(id)).getText().toString();
	}

	/**
	 * Linear scan of the adapter data by exact title; the first match wins, and -1 is returned
	 * when none matches.
	 */
	public static int rowOf(LoadMoreListFragment<Listitem> f, String title) {
		for (int i = 0; i < f.mlistAdapter.datas.size(); i++) {
			if (f.mlistAdapter.datas.get(i).title.equals(title)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void listsNeighboursAndChatsWithOne() {
		// User 41 is the sender; the stored chat record later asserts "41" as its userId.
		PerfHelper.setInfo("xiaoquuservillageid", "2701");
		PerfHelper.setInfo("p_user_setting", "41");
		UserLiaoTianActivity a = start(UserLiaoTianActivity.class, new Intent());
		assertEquals("邻居", ((TextView) a.findViewById(R.id.title_title)).getText().toString());
		// Waits for at least five neighbour rows before searching them by title.
		LoadMoreListFragment<Listitem> f = list(a, "UserLinJuListFragment", 5);
		int i = rowOf(f, "邻居老刘");
		assertEquals("小区:山城花园", text(f, i, com.example.palmtrends_utils.R.id.listitem_des));
		// 邻居老刘 is a man (stored sex "1")
		View mark = f.mlistAdapter.getView(i, null, f.mListview).findViewById(R.id.listitem_xinbie_img);
		assertEquals(R.drawable.geren_man_mark, shadowOf(mark.getBackground()).getCreatedFromResId());
		// Clicking the row starts the chat screen; the intent that next returns carries the
		// neighbour's name as its title.
		f.mListview.performItemClick(null, i, i);
		Intent chat = next(a);
		assertEquals("邻居老刘", chat.getStringExtra("title"));

		UserLiaoTianActivity c = start(UserLiaoTianActivity.class, chat);
		assertEquals("邻居老刘", ((TextView) c.findViewById(R.id.title_title)).getText().toString());
		// The chat fragment's tag ends with the friend id 42, the same id the sent message stores
		// as friendId. With no messages yet, the fragment shows its no-data view.
		LoadMoreListFragment<Listitem> d = list(c, "UserLinJuDuiHuaFragment42", 0);
		waitFor(() -> d.mLoading_nodate.getVisibility() == View.VISIBLE);
		// Clearing toasts first lets assertNull prove that the empty-box click showed none.
		ShadowToast.reset();
		// an empty box sends nothing
		c.findViewById(R.id.item_send).performClick();
		assertNull(ShadowToast.getLatestToast());
		((EditText) c.findViewById(R.id.item_eidtext)).setText("晚上一起散步吗");
		c.findViewById(R.id.item_send).performClick();
		assertEquals("发送成功,请刷新...", toast());
		// The last stored chat carries sender and recipient, and the size check confirms only one
		// record was saved.
		JsonObject m = backend.state.chats.get(backend.state.chats.size() - 1);
		assertEquals("41", State.str(m, "userId"));
		assertEquals("42", State.str(m, "friendId"));
		assertEquals(1, backend.state.chats.size());

		// the neighbour answers; the chat opened again shows both, oldest first
		JsonObject r = new JsonObject();
		r.addProperty("id", 2);
		r.addProperty("userId", "42");
		r.addProperty("friendId", "41");
		r.addProperty("title", "好，七点楼下见");
		backend.state.chats.add(r);
		// A freshly started chat screen loads again and must now show two rows.
		LoadMoreListFragment<Listitem> h = list(start(UserLiaoTianActivity.class, chat), "UserLinJuDuiHuaFragment42", 2);
		assertEquals("晚上一起散步吗", text(h, 0, com.example.palmtrends_utils.R.id.listitem_title));
		assertEquals("好，七点楼下见", text(h, 1, com.example.palmtrends_utils.R.id.listitem_title));
		// Clearing restores the empty chat list this test relies on at its start.
		backend.state.chats.clear();
	}

	@Test
	public void listsMyMembers() {
		// Merchant 2 has exactly one member in the backend data.
		PerfHelper.setInfo("xiaoquuserid", "2");
		WodeHuiYuanListActivity a = start(WodeHuiYuanListActivity.class, new Intent());
		assertEquals("我的会员", ((TextView) a.findViewById(R.id.title_title)).getText().toString());
		LoadMoreListFragment<Listitem> f = list(a, "WodeHuiyuanListFragment", 1);
		assertEquals(1, f.mlistAdapter.datas.size());
		assertEquals("邻居小陈", text(f, 0, com.example.palmtrends_utils.R.id.listitem_title));
		// Clicking the member opens a screen titled with that member's name.
		f.mListview.performItemClick(null, 0, 0);
		assertEquals("邻居小陈", next(a).getStringExtra("title"));
		assertTrue(recreatedWithOneList(WodeHuiYuanListActivity.class, new Intent()));
	}
}
