/*
 * Drives the login, registration and password-reset screens against the local backend, typing into
 * fields and clicking views by id, then checks toasts, stored preferences and the backend's user
 * records. The type and click helpers are also used by BoardTest. Tests that change backend users
 * put the data back at the end so other tests see the usual accounts.
 */
package com.zalbetix.part_activiy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.AppTest;
import com.youxiangxinxi.xiaoquzhushou.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;

public class AccountTest extends AppTest {
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * The tab id chosen before typing decides which kind of account the screen logs in as.
	 */
	UserLogin login(int tab, String phone, String pwd) {
		UserLogin a = start(UserLogin.class, new Intent());
		click(a, tab);
		type(a, R.id.editt_user_login_userName, phone);
		type(a, R.id.editt_user_login_userPwd, pwd);
		click(a, R.id.btn_login_login);
		return a;
	}

	@Test
	public void logsInEachIdentity() {
		UserLogin a = login(R.id.title_btn_one, "13800000001", "123456");
		// The login screen finishes after a successful login, so finishing marks the server's
		// answer.
		waitFor(a::isFinishing);
		assertTrue(PerfHelper.getBooleanData("p_user_login"));
		assertEquals("1", PerfHelper.getStringData("xiaoquuserid"));
		assertEquals("小张", PerfHelper.getStringData("xiaoquusername"));
		// no community yet: the community list opens, and a choice is sent to the server
		assertEquals(ActivityXiaoQuList.class.getName(), next(a).getComponent().getClassName());
		assertEquals("false", PerfHelper.getStringData("userhasxiaoquxiaoqulogintype"));

		// The second tab stores login type "1" and the account's own community and village id.
		a = login(R.id.title_btn_two, "13800000002", "123456");
		waitFor(a::isFinishing);
		assertEquals("1", PerfHelper.getStringData("xiaoqulogintype"));
		assertEquals("山城花园", PerfHelper.getStringData("nowxiaoqu"));
		assertEquals("2701", PerfHelper.getStringData("xiaoquuservillageid"));

		a = login(R.id.title_btn_three, "13800000003", "123456");
		waitFor(a::isFinishing);
		assertEquals("3", PerfHelper.getStringData("xiaoqutype"));
	}

	@Test
	public void refusesBlankFieldsAndWrongPassword() {
		// A password of one space is refused at once, before any request, so the toast is read
		// without waiting.
		login(R.id.title_btn_one, "13800000001", " ");
		assertEquals("账号或者密码不能为空", ShadowToast.getTextOfLatestToast());
		// Clearing the toasts makes toast() wait for the next one instead of returning the old
		// text.
		ShadowToast.reset();
		UserLogin a = login(R.id.title_btn_one, "13800000001", "654321");
		assertEquals("登录失败，请输入正确的用户名和密码", toast());
		assertFalse(a.isFinishing());
		// the merchant account is not a resident
		ShadowToast.reset();
		// The second account exists, but the first tab still refuses it.
		login(R.id.title_btn_one, "13800000002", "123456");
		assertEquals("登录失败，请输入正确的用户名和密码", toast());
		assertFalse(PerfHelper.getBooleanData("p_user_login"));
	}

	@Test
	public void registersWithSmsCode() {
		// The extra "isno" set to "0" puts the screen into registration mode, where a registered
		// number is refused.
		UserSMS sms = start(UserSMS.class, new Intent().putExtra("isno", "0"));
		type(sms, R.id.editt_user_register_postbox, "13800000002");
		click(sms, R.id.send_sms);
		assertEquals("此手机号已经被注册", toast());

		ShadowToast.reset();
		type(sms, R.id.editt_user_register_postbox, "13900000009");
		click(sms, R.id.send_sms);
		assertEquals("验证码成功，请注意查收", toast());
		// the reply carries no code: the server checks the one typed
		assertNotEquals(backend.state.codes.get("13900000009"), sms.sms_code);
		TextView send = (TextView) sms.findViewById(R.id.send_sms);
		// After a send the button counts down from 59 seconds and cannot be clicked meanwhile.
		waitFor(() -> send.getText().toString().equals("(59)秒后再次发送"));
		assertFalse(send.isClickable());
		type(sms, R.id.editt_user_register_nickName, backend.state.codes.get("13900000009"));
		click(sms, R.id.btn_user_register_accomplish_register);
		Intent next = next(sms);
		sms.timer.cancel(); // the countdown would post into the tests that follow

		// The chosen community is stored before registering, so the new user gets village 2703 on
		// the server.
		PerfHelper.setInfo("nowxiaoqu", "南山雅居");
		PerfHelper.setInfo("xiaoquuservillageid", "2703");
		UserRegister reg = start(UserRegister.class, next);
		type(reg, R.id.editt_user_register_nickName, "小李");
		type(reg, R.id.editt_user_register_pwd, "abcdef");
		type(reg, R.id.editt_user_register_pwd_affirm, "abcdeg");
		click(reg, R.id.btn_user_register_accomplish_register);
		// Mismatched passwords are caught locally, before the confirm dialog.
		assertEquals("注意：两次输入的密码必须一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.editt_user_register_pwd_affirm, "abcdef");
		// Choosing the woman image is stored as sex "2" on the server.
		click(reg, R.id.zhuce_woman_img);
		click(reg, R.id.btn_user_register_accomplish_register);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确认注册？", shadowOf(confirm).getMessage().toString());
		ShadowToast.reset();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("注册成功，并登录", toast());
		assertTrue(PerfHelper.getBooleanData("p_user_login"));
		JsonObject u = backend.state.userByPhone("13900000009");
		assertEquals("小李", State.str(u, "nickName"));
		assertEquals("2", State.str(u, "sex"));
		assertEquals("2703", State.str(u, "villageId"));
		// The id kept locally after registering is the one the server gave the new user.
		assertEquals(State.str(u, "id"), PerfHelper.getStringData("xiaoquuserid"));
	}

	@Test
	public void resetsPassword() {
		GetUserSMS sms = start(GetUserSMS.class, new Intent().putExtra("title", "修改密码"));
		// An unknown number makes the send fail, and the button stays clickable for another try.
		type(sms, R.id.editt_user_register_postbox, "13700000000");
		click(sms, R.id.send_sms);
		assertEquals("验证码发送失败，请稍后再试", toast());
		assertTrue(sms.findViewById(R.id.send_sms).isClickable());

		ShadowToast.reset();
		type(sms, R.id.editt_user_register_postbox, "13800000003");
		click(sms, R.id.send_sms);
		assertEquals("验证码成功，请注意查收", toast());
		type(sms, R.id.editt_user_register_nickName, backend.state.codes.get("13800000003"));
		click(sms, R.id.btn_user_register_accomplish_register);
		Intent next = next(sms);
		sms.timer.cancel(); // the countdown would post into the tests that follow
		GetUserSMSqueren set = start(GetUserSMSqueren.class, next);
		// Both fields take the new password, and the server stores it as typed.
		type(set, R.id.editt_user_register_postbox, "112233");
		type(set, R.id.editt_user_register_nickName, "112233");
		ShadowToast.reset();
		click(set, R.id.btn_user_register_accomplish_register);
		assertEquals("密码修改成功，请重新登录", toast());
		assertEquals("112233", State.str(backend.state.userByPhone("13800000003"), "userPwd"));

		// the code is used up: a second change is refused with the server's reason
		ShadowToast.reset();
		set = start(GetUserSMSqueren.class, next);
		type(set, R.id.editt_user_register_postbox, "123456");
		type(set, R.id.editt_user_register_nickName, "123456");
		click(set, R.id.btn_user_register_accomplish_register);
		assertEquals("修改失败,验证码错误", toast());
		// The first password is put back so other tests can still log in with it.
		backend.state.userByPhone("13800000003").addProperty("userPwd", "123456");
	}
}
