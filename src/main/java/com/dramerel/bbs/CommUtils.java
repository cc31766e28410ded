package com.dramerel.bbs;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CommUtils {
	
	/**
	 * 关闭输入法:
	 * 
	 * @param activity
	 */
	public static void closeJianpang(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// isActive() reports whether a view is active for input, not whether the keyboard is
		// showing, and toggleSoftInput flips the current state.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 打开输入法:
	 * 
	 * @param activity
	 */
	public static void openJianpang(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (!imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 关闭输入法:
	 * 
	 * @param acitivity
	 * @param ed
	 */
	public static void closeJianpang2(Activity acitivity, EditText ed) {
		InputMethodManager imm = (InputMethodManager) acitivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides without toggling, through the window of the given EditText.
		imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);

	}

	/**
	 * 打开输入法:
	 * 
	 * @param acitivity
	 */
	public static void openJianpang2(Activity acitivity) {
		InputMethodManager imm = (InputMethodManager) acitivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the keyboard for the view the caller has just focused; a keyboard already up stays.
		imm.showSoftInput(acitivity.getCurrentFocus(), 0);
	}
}
