/*
 * Robolectric tests of the repair flows: a resident reports a repair, property staff mark one
 * done, a resident rates a finished one, the property phone list dials a number, and a recycled
 * list row drops its rating choice. Each test fakes a login by writing preference keys through
 * login, seeds the shared backend.state.repairs list through repair, then starts the screen and
 * reads rows built straight from the list adapter. On the success path every repair a test adds,
 * or the app adds for it, is removed from that list again before the test returns.
 */
package com.zalbetix.part_activiy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.part_fragment.UserBaoxiuListFragment;
import com.zalbetix.part_fragment.WuGuanPhoneListFragment;
import com.zalbetix.setting.UserBaoxiuListActivity;
import com.zalbetix.setting.WuguanBaoxiuListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

public class RepairTest extends AppTest {
	/** The keys a login writes for the user id and the user's community. */
	static void login(String id, String village) {
		// Callers pass a user id such as "1" for the resident or "3" for staff, with village
		// "2701", and the same id goes into two keys.
		PerfHelper.setInfo("p_user_login", true);
		PerfHelper.setInfo("xiaoquuserid", id);
		PerfHelper.setInfo("p_user_setting", id);
		PerfHelper.setInfo("myxiaoquid", village);
	}

	/** A repair of user 1 in 山城花园, done ("1") or not ("0"). */
	static JsonObject repair(String status) {
		// Gson's parseString accepts this lenient literal with unquoted keys and single quotes;
		// every seeded repair gets id 901, user "1" and village "2701", and status is added
		// afterwards so the caller chooses done or not.
		JsonObject r = JsonParser.parseString("{id:901,userId:'1',villageId:'2701',bife:'门锁坏了',address:'1栋101',iphone:'13800000001',"
				+ "outAddtime:'2027年1月5日',isNo:'1',feedback:'0',completeTime:'2027-01-05 10:00'}").getAsJsonObject();
		r.addProperty("status", status);
		// The object is appended to the shared list and returned, so the caller can remove it
		// later; a caller that seeds two must change one id itself.
		backend.state.repairs.add(r);
		return r;
	}

	/**
	 * Throws if the row has no view with that id or the view is not a TextView.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void reportsRepair() {
		login("1", "2701");
		ActivityWoYaoBaoXiu a = start(ActivityWoYaoBaoXiu.class, new Intent());
		// Only the content is filled at first, so the submit is expected to be refused with the
		// fill-in-everything toast.
		AccountTest.type(a, R.id.wybx_neirong, "厨房水管漏水");
		AccountTest.click(a, R.id.wybx_queren);
		assertEquals("请将数据填写完整在提交", ShadowToast.getTextOfLatestToast());
		// Clears the rejection toast so it cannot be mistaken for the later success toast.
		ShadowToast.reset();
		AccountTest.type(a, R.id.wybx_zhuzhi, "3栋501");
		// The number is padded with spaces, yet the stored iphone is expected without them, so the
		// screen must trim it.
		AccountTest.type(a, R.id.wybx_phone, " 13800000001 ");
		AccountTest.click(a, R.id.wybx_rili_btn);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based: year 2027, month 2, day 15 is 15 March 2027, a Monday,
		// which the label is expected to show as 2027年3月15日(周一).
		d.updateDate(2027, 2, 15);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The label changes only after the dialog's callback runs, so the test polls for it.
		waitFor(() -> ((TextView) a.findViewById(R.id.wybx_date_text)).getText().toString().equals("2027年3月15日(周一)"));
		// Picks the "no" option, which is expected to be stored as isNo "0".
		AccountTest.click(a, R.id.wybx_shifou_fou);
		AccountTest.click(a, R.id.wybx_queren);
		assertEquals("提交成功，工作人员会及时上门服务", toast());
		assertTrue(a.isFinishing());
		// The app's new repair is the last entry in the list; removing it there both reads it and
		// cleans up.
		JsonObject r = backend.state.repairs.remove(backend.state.repairs.size() - 1);
		// Joining the eight fields with spaces lets one assertion check user, village, content,
		// address, trimmed phone, date label, isNo and status "0" in order.
		assertEquals("1 2701 厨房水管漏水 3栋501 13800000001 2027年3月15日(周一) 0 0", String.join(" ", State.str(r, "userId"), State.str(r, "villageId"),
				State.str(r, "bife"), State.str(r, "address"), State.str(r, "iphone"), State.str(r, "outAddtime"), State.str(r, "isNo"), State.str(r, "status")));
	}

	@Test
	public void staffMarksRepairDone() {
		// Seeded with status "0" before the screen starts, so the first load includes it.
		JsonObject r = repair("0");
		login("3", "2701");
		WuguanBaoxiuListActivity a = start(WuguanBaoxiuListActivity.class, new Intent());
		ListView l = CommunityTest.list(a, "baoxiujilu");
		// A null convertView makes the adapter build a fresh row, so nothing depends on laid-out
		// children.
		View row = l.getAdapter().getView(0, null, l);
		// With status "0" and feedback "0" the row is expected to read as not done and not rated.
		assertEquals("门锁坏了 完成时间:未完成 客户评价:未评价", text(row, com.example.palmtrends_utils.R.id.listitem_title) + " "
				+ text(row, R.id.listitem_item4) + " " + text(row, R.id.listitem_item5));
		// Confirming is expected to flip the backend record's status to "1".
		row.findViewById(R.id.listitem_send).performClick();
		assertEquals("确认成功", toast());
		assertEquals("1", State.str(r, "status"));
		// The button text changes only after the list reloads, hence the wait.
		waitFor(() -> "已完成".equals(CommunityTest.row(l, 0, R.id.listitem_send)));
		// a done repair's button sends nothing
		ShadowToast.reset();
		// A fresh row is built because the old one still shows the data from before the confirm.
		l.getAdapter().getView(0, null, l).findViewById(R.id.listitem_send).performClick();
		// getLatestToast stays null after the reset, which is how the test sees that the click did
		// nothing.
		assertNull(ShadowToast.getLatestToast());
		backend.state.repairs.remove(r);
	}

	@Test
	public void residentRatesDoneRepair() {
		// a resident with no repairs yet
		login("1", "2701");
		// No repair is seeded yet for user 1, so the empty list is reported by toast.
		start(UserBaoxiuListActivity.class, new Intent());
		assertEquals("暂无保修记录", toast());
		// Seeded as done, so the row shows its completeTime.
		JsonObject r = repair("1");
		ShadowToast.reset();
		// A second start is needed because the first screen loaded before this repair existed.
		UserBaoxiuListActivity a = start(UserBaoxiuListActivity.class, new Intent());
		ListView l = CommunityTest.list(a, "userbaoxiujilu");
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("完成时间:2027-01-05 10:00", text(row, com.example.palmtrends_utils.R.id.listitem_date));
		// listitem_item3 is a rating choice; it is expected to be sent as feedback "3" and shown
		// as 一般.
		row.findViewById(R.id.listitem_item3).performClick();
		row.findViewById(R.id.listitem_send).performClick();
		assertEquals("确认成功", toast());
		assertEquals("3", State.str(r, "feedback"));
		waitFor(() -> "服务评价:一般".equals(CommunityTest.row(l, 0, R.id.listitem_pingjia)));
		backend.state.repairs.remove(r);
	}

	@Test
	public void listsAndDialsPropertyPhones() {
		// Village 2702 has no phone entries, so the fragment reports that by toast.
		PerfHelper.setInfo("xiaoquuservillageid", "2702");
		host(WuGuanPhoneListFragment.newInstance("wuye", "wuye"));
		assertEquals("暂无该小区物业电话", toast());
		PerfHelper.setInfo("xiaoquuservillageid", "2701");
		// The key is switched to 2701 and a new fragment is hosted, because the first one already
		// loaded for 2702.
		FragmentActivity a = host(WuGuanPhoneListFragment.newInstance("wuye", "wuye"));
		ListView l = CommunityTest.list(a, "wuye");
		assertEquals("维修值班室", CommunityTest.row(l, 1, com.example.palmtrends_utils.R.id.listitem_title));
		// Clicking the second row's description is expected to start an Intent whose data is that
		// row's number under the tel: scheme.
		l.getAdapter().getView(1, null, l).findViewById(com.example.palmtrends_utils.R.id.listitem_des).performClick();
		assertEquals("tel:023-63000002", next(a).getDataString());
	}

	/**
	 * Hosts the fragment in a bare FragmentActivity under the tag "wuye", which is the tag later
	 * given to CommunityTest.list to find it.
	 */
	static FragmentActivity host(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f, "wuye").commit();
		// Runs the commit at once, so the fragment is attached before host returns.
		a.getSupportFragmentManager().executePendingTransactions();
		return a;
	}

	@Test
	public void recycledRowForgetsChosenRatingAndFavouriteLongPressOnlyAsks() throws Exception {
		login("1", "2701");
		// Two done repairs for user 1; the second's id becomes 902 so the rows stand for different
		// records.
		JsonObject r = repair("1"), r2 = repair("1");
		r2.addProperty("id", 902);
		ListView l = CommunityTest.list(start(UserBaoxiuListActivity.class, new Intent()), "userbaoxiujilu");
		View row = l.getAdapter().getView(0, null, l);
		// Choosing a rating on row 0 changes that choice's background.
		row.findViewById(R.id.listitem_item3).performClick();
		// Passing row as the convertView makes the adapter rebind the same view for the second
		// repair.
		l.getAdapter().getView(1, row, l);
		// Removed before the assertions, so the shared list is cleaned even if they fail.
		backend.state.repairs.remove(r);
		backend.state.repairs.remove(r2);
		// After the rebind the choice must show the unselected drawable again, not the one picked
		// for the first repair.
		assertEquals(R.drawable.wybx_shifou_n, shadowOf(row.findViewById(R.id.listitem_item3).getBackground()).getCreatedFromResId());
		// The favourites variant is built with the FAV_TAGfav tag, and a long press on it is
		// expected only to ask.
		assertTrue(CommunityTest.longPressed(CommunityTest.favourites(UserBaoxiuListFragment.newInstance("FAV_TAGfav", "FAV_TAGfav"))));
	}
}
