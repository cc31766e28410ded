/*
 * Tests editing resident and merchant profiles, including the photo grid, the one-time community
 * change, refused uploads, and the SMS invite. resident stores a resident's id, phone, name, sex
 * and screen width in PerfHelper, then builds UserMsgXiugai. edit opens a row's edit screen from
 * the started intent and saves a value, copies waits for the photo files, and press clicks a
 * button on the latest dialog and then runs the looper. Each test that uploads first snapshots the
 * backend user with deepCopy and calls restore at its end, so the shared user records are
 * unchanged for the next test.
 */
package com.dramerel.usermsg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.utils.PerfHelper;
import com.volley.msg.DiskLruCache_SD;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.part_activiy.UserCenter;
import com.zalbetix.part_activiy.XuanzheActivityXiaoQuList;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

public class ProfileTest extends AppTest {
	/**
	 * Takes the most recent AlertDialog, so it must be called right after the dialog in question
	 * is shown. Idling the main looper lets work posted by the button's listener run before the
	 * caller checks the results.
	 */
	static void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types a value on the edit screen a profile row opens. */
	static void edit(Activity a, int row, String value) {
		// The row click starts UserMsgXiugaiNext. The test builds that screen from the started
		// intent, types the value, and saves with the right title button, which must finish the
		// screen.
		a.findViewById(row).performClick();
		UserMsgXiugaiNext n = start(UserMsgXiugaiNext.class, shadowOf(a).getNextStartedActivity());
		((EditText) n.findViewById(R.id.user_xiugai_edit)).setText(value);
		n.findViewById(R.id.title_btn_right).performClick();
		assertTrue(n.isFinishing());
	}

	/** Waits, with the clock running, until the stored photos have their local copies. */
	static void copies(ArrayList<String> paths) {
		// Each check advances the looper 100 ms so posted copy work can progress. The condition
		// holds only once every path in the list exists as a file.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return paths.stream().allMatch(p -> new File(p).exists());
		});
	}

	/**
	 * Clears u in place rather than replacing it, because backend.state keeps this same
	 * JsonObject. Keys are copied into a new list first, since removing entries while iterating
	 * keySet throws ConcurrentModificationException. Values from saved are then added back under
	 * their keys.
	 */
	public static void restore(JsonObject u, JsonObject saved) {
		for (String k : new ArrayList<String>(u.keySet())) {
			u.remove(k);
		}
		saved.entrySet().forEach(e -> u.add(e.getKey(), e.getValue()));
	}

	static ActivityController<UserMsgXiugai> resident() {
		// Stored before setup so the activity finds these values when it is created.
		PerfHelper.setInfo(PerfHelper.P_PHONE_W, 480);
		PerfHelper.setInfo("xiaoquuserid", "1");
		PerfHelper.setInfo("xiaoqudianhua", "13800000001");
		PerfHelper.setInfo("xiaoquusername", "小张");
		PerfHelper.setInfo("xiaoquusersex", "1");
		return Robolectric.buildActivity(UserMsgXiugai.class, new Intent()).setup();
	}

	@Test
	public void editsProfileWithPhotos() {
		// Snapshot of user 1, taken so restore can undo the upload at the end.
		JsonObject saved = backend.state.user("1").deepCopy();
		// Both album copies are deleted, so copies must wait for freshly made files named after pa
		// and pb.
		String a = backend.img("pa"), b = backend.img("pb");
		new File(DiskLruCache_SD.getAlbumDir(), "pa.png").delete();
		new File(DiskLruCache_SD.getAlbumDir(), "pb.png").delete();
		// The image list preference is comma-separated and ends with a trailing comma.
		PerfHelper.setInfo("xiaoqugerenimglist", a + "," + b + ",");
		ActivityController<UserMsgXiugai> c = resident();
		UserMsgXiugai m = c.get();
		assertEquals("小张", text(m, R.id.user_nickname));
		copies(m.pathlists);
		edit(m, R.id.geren_item_1, "张小张");
		edit(m, R.id.geren_item_2, "三十五");
		// After pause and resume, the header shows the edited nickname.
		c.pause().resume();
		assertEquals("张小张", text(m, R.id.user_nickname));

		// add a photo from the album, cropped
		GridView grid = (GridView) m.findViewById(R.id.paizhao_gridview);
		// Position 2 is the slot after the two photos. Its dialog's positive button starts an
		// album pick, that result leads to a crop request, and the cropped bitmap returned as data
		// is saved as a third path.
		grid.performItemClick(null, 2, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
		shadowOf(m).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(m).getNextStartedActivityForResult().intent;
		shadowOf(m).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		assertEquals(3, m.pathlists.size());
		String added = m.pathlists.get(2);
		// the second photo becomes the avatar, then the first is deleted with a long press
		grid.performItemClick(null, 1, 0);
		press(DialogInterface.BUTTON_POSITIVE);
		// The long-click listener is called directly with position 1. After confirming, pa is
		// gone, pb leads and the added photo follows, two paths in all.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);
		assertEquals("是否删除此照片？", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(m.pathlists.get(0).endsWith("/pb.png"));
		assertEquals(added, m.pathlists.get(1));
		assertEquals(2, m.pathlists.size());

		// Uploading stores the edits. The backend then holds one entry in imagesList, an imgUrl
		// equal to the stored logo preference, and the stored phone as userName.
		m.findViewById(R.id.title_right).performClick();
		assertEquals("上传成功", toast());
		JsonObject u = backend.state.user("1");
		assertEquals("张小张", State.str(u, "nickName"));
		assertEquals("三十五", State.str(u, "age"));
		assertEquals(1, u.getAsJsonArray("imagesList").size());
		assertEquals(State.str(u, "imgUrl"), PerfHelper.getStringData("xiaoquuserlogo"));
		assertEquals("张小张", PerfHelper.getStringData("xiaoquusername"));
		assertEquals("13800000001", State.str(u, "userName"));
		restore(u, saved);
	}

	@Test
	public void changesCommunityOnce() {
		JsonObject saved = backend.state.user("1").deepCopy();
		// A city id is stored so the community search has a city to search in.
		PerfHelper.setInfo("p_city_no", "27");
		UserMsgXiugai m = resident().get();
		m.findViewById(R.id.geren_item_4).performClick();
		// The community row warns with a toast and a dialog; here it is the negative button that
		// opens the community picker.
		assertEquals("小区只能修改一次,请谨慎修改", ShadowToast.getTextOfLatestToast());
		press(DialogInterface.BUTTON_NEGATIVE);
		XuanzheActivityXiaoQuList x = start(XuanzheActivityXiaoQuList.class, shadowOf(m).getNextStartedActivity());
		x.findViewById(R.id.btn_send).performClick();
		// An empty search box is refused with a toast.
		assertEquals("请输入正确的搜索条件", ShadowToast.getTextOfLatestToast());
		((EditText) x.findViewById(R.id.et_sendmessage)).setText("南山雅居");
		x.findViewById(R.id.btn_send).performClick();
		// Idling lets the search result fragment be added before it is looked up by container id.
		shadowOf(Looper.getMainLooper()).idle();
		LoadMoreListFragment<?> f = (LoadMoreListFragment<?>) x.getSupportFragmentManager().findFragmentById(com.example.palmtrends_utils.R.id.part_content);
		waitFor(() -> f.mListview != null && f.mListview.getAdapter() != null && f.mListview.getAdapter().getCount() > 0);
		ListView l = f.mListview;
		assertEquals(1, l.getAdapter().getCount());
		// The list is laid out by hand so getChildAt(0) returns a real row to click.
		l.layout(0, 0, 480, 1600);
		l.performItemClick(l.getChildAt(0), 0, 0);
		assertTrue(x.isFinishing());
		// Selecting the row finishes the picker and stores the chosen community's name.
		assertEquals("南山雅居", PerfHelper.getStringData("nowxiaoquxuanzhe"));

		ShadowToast.reset();
		m.findViewById(R.id.title_right).performClick();
		assertEquals("上传成功", toast());
		// The upload saves the new community's villageId, 2703, and stores its name as myxiaoqu.
		assertEquals("2703", State.str(backend.state.user("1"), "villageId"));
		assertEquals("南山雅居", PerfHelper.getStringData("myxiaoqu"));
		// only once
		ShadowToast.reset();
		// A fresh profile screen for the same user now refuses the community row with a different
		// toast.
		resident().get().findViewById(R.id.geren_item_4).performClick();
		assertEquals("小区只能修改一次", ShadowToast.getTextOfLatestToast());
		restore(backend.state.user("1"), saved);
	}

	@Test
	public void editsMerchantProfile() {
		// Merchant 2's record is snapshotted for restore; logintype "1" and the type extra make
		// UserCenter load the merchant's profile.
		JsonObject saved = backend.state.user("2").deepCopy();
		PerfHelper.setInfo(PerfHelper.P_PHONE_W, 480);
		PerfHelper.setInfo("myxiaoqu", "山城花园");
		PerfHelper.setInfo("xiaoqulogintype", "1");
		PerfHelper.setInfo("xiaoquuserid", "2");
		UserCenter centre = Robolectric.buildActivity(UserCenter.class, new Intent().putExtra("type", "1")).setup().get();
		// Waiting for the image list preference to end with "," keeps the rest of the test behind
		// that load.
		waitFor(() -> PerfHelper.getStringData("xiaoqugerenimglist").endsWith(","));
		centre.findViewById(R.id.title_right).performClick();
		// The right title button opens ShangjiaMsgXiugai, built here from the started intent.
		ActivityController<ShangjiaMsgXiugai> c = Robolectric.buildActivity(ShangjiaMsgXiugai.class, shadowOf(centre).getNextStartedActivity()).setup();
		ShangjiaMsgXiugai s = c.get();
		assertEquals("李记便利店", text(s, R.id.user_xiaoqu_menpai));
		assertEquals("日用百货、烟酒饮料，送货上门", text(s, R.id.user_feeling));
		s.findViewById(R.id.geren_item_4).performClick();
		// For this merchant the community row is refused outright, with no dialog.
		assertEquals("小区只能修改一次", ShadowToast.getTextOfLatestToast());
		copies(s.pathlists);
		edit(s, R.id.geren_item_5, "李记便利店总店");
		edit(s, R.id.geren_item_9, "山城花园5栋底商");
		c.pause().resume();
		ShadowToast.reset();
		s.findViewById(R.id.title_right).performClick();
		assertEquals("上传成功", toast());
		JsonObject u = backend.state.user("2");
		assertEquals("李记便利店总店", State.str(u, "doorplate"));
		assertEquals("山城花园5栋底商", State.str(u, "interestplace"));
		// userName and villageId keep their values through the upload.
		assertEquals("13800000002", State.str(u, "userName"));
		assertEquals("2701", State.str(u, "villageId"));
		restore(u, saved);
	}

	@Test
	public void keepsDraftsWhenServerRefuses() {
		// an account the server does not know answers responseCode 1
		UserMsgXiugai m = resident().get();
		// The id is switched after the screen is built, so the screen loads user 1's data but the
		// upload goes out for the unknown id 99.
		PerfHelper.setInfo("xiaoquuserid", "99");
		edit(m, R.id.geren_item_1, "张小张");
		m.findViewById(R.id.title_right).performClick();
		assertEquals("上传失败", toast());
		// After a refused upload, the stored name is not replaced by the draft.
		assertEquals("小张", PerfHelper.getStringData("xiaoquusername"));
		ShadowToast.reset();
		// The merchant screen, built without extras, is refused the same way and also leaves the
		// stored name unchanged.
		ShangjiaMsgXiugai s = Robolectric.buildActivity(ShangjiaMsgXiugai.class, new Intent()).setup().get();
		edit(s, R.id.geren_item_1, "李老板");
		s.findViewById(R.id.title_right).performClick();
		assertEquals("上传失败", toast());
		assertEquals("小张", PerfHelper.getStringData("xiaoquusername"));
	}

	@Test
	public void invitesBySms() {
		PerfHelper.setInfo("xiaoquuserid", "1");
		// Only create is run: the activity starts the SMS intent and finishes itself during
		// onCreate. The body ends with the referrer id 1, taken from xiaoquuserid.
		UserYaoQingSMS a = Robolectric.buildActivity(UserYaoQingSMS.class, new Intent()).create().get();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getData().toString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("推荐人请填写：1"));
		assertTrue(a.isFinishing());
	}
}
