/*
 * Tests for the shop-owner flow. XiaoQuZhuLogin checks the credentials against the backend, saves
 * the owner's id and login flag, and opens XiaoQuZhuGuanLi_list_Activity. XiaoQuZhuKaiTong opens a
 * shop under the owner, and the new user then appears in the management list. The second test
 * writes the owner preferences directly instead of logging in, and removes the created user from
 * backend.state.users at the end.
 */
package com.zalbetix.part_activiy;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.dramerel.fragmentactivity.XiaoQuZhuGuanLi_list_Activity;
import com.dramerel.usermsg.NeighbourTest;
import com.google.gson.JsonObject;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.State;

public class OwnerTest extends AppTest {
	@Test
	public void ownerLogsInToShopManagement() {
		XiaoQuZhuLogin a = start(XiaoQuZhuLogin.class, new Intent());
		AccountTest.type(a, R.id.editt_user_login_userName, "13800000004");
		AccountTest.type(a, R.id.editt_user_login_userPwd, "654321");
		AccountTest.click(a, R.id.btn_login_login);
		// A wrong password shows the toast and keeps the login screen open for another try.
		assertEquals("登录失败，请输入正确的用户名和密码", toast());
		assertFalse(a.isFinishing());
		AccountTest.type(a, R.id.editt_user_login_userPwd, "123456");
		AccountTest.click(a, R.id.btn_login_login);
		assertEquals(XiaoQuZhuGuanLi_list_Activity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Owner id 4 comes from the backend record that matched the phone and password.
		assertEquals("4", PerfHelper.getStringData("xiaoquzhu_id"));
		assertTrue(PerfHelper.getBooleanData("xiaoquzhu_islogin"));

		XiaoQuZhuGuanLi_list_Activity m = start(XiaoQuZhuGuanLi_list_Activity.class, new Intent());
		assertEquals("商家管理", ((TextView) m.findViewById(R.id.title_title)).getText().toString());
		AccountTest.click(m, R.id.title_btn_right);
		assertEquals(XiaoQuZhuKaiTong.class.getName(), next(m).getComponent().getClassName());
		assertTrue(NeighbourTest.recreatedWithOneList(XiaoQuZhuGuanLi_list_Activity.class, new Intent()));
	}

	@Test
	public void opensAShopThatTheListShows() {
		// Writes the preferences a login would save; the new shop takes its recommended id and
		// villageId from them.
		PerfHelper.setInfo("xiaoquzhu_id", "4");
		PerfHelper.setInfo("xiaoquzhu_villageid", "2701");
		XiaoQuZhuKaiTong k = start(XiaoQuZhuKaiTong.class, new Intent());
		AccountTest.type(k, R.id.editt_user_register_nickName, "王记水果");
		AccountTest.type(k, R.id.editt_user_register_postbox, "13900000044");
		AccountTest.type(k, R.id.editt_user_register_pwd, "abcdef");
		AccountTest.type(k, R.id.editt_user_register_pwd_affirm, "abcdeg");
		AccountTest.click(k, R.id.btn_user_register_accomplish_register);
		// Mismatched passwords are refused before any request; the reset clears this toast before
		// the next check.
		assertEquals("注意：两次输入的密码必须一致", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		AccountTest.type(k, R.id.editt_user_register_pwd_affirm, "abcdef");
		AccountTest.click(k, R.id.btn_user_register_accomplish_register);
		assertEquals("开通成功", toast());
		assertTrue(k.isFinishing());
		// The created user is marked as a seller, with recommended "4" from xiaoquzhu_id and
		// villageId "2701" from xiaoquzhu_villageid.
		JsonObject u = backend.state.userByPhone("13900000044");
		assertEquals("1", State.str(u, "sellIsNo"));
		assertEquals("4", State.str(u, "recommended"));
		assertEquals("2701", State.str(u, "villageId"));

		LoadMoreListFragment<Listitem> f = NeighbourTest.list(start(XiaoQuZhuGuanLi_list_Activity.class, new Intent()), "XiaoQuzhuListFragment", 1);
		assertEquals("王记水果", NeighbourTest.text(f, 0, com.example.palmtrends_utils.R.id.listitem_title));
		// Removes the created user so later tests see the seeded users only.
		backend.state.users.remove(u);
	}
}
