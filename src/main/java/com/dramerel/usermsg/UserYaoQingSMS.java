package com.dramerel.usermsg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.utils.PerfHelper;

/**
 * 我要邀请: no screen of its own; it hands an invitation, with the user's id as the referrer to
 * enter at registration, to the SMS app.
 */
public class UserYaoQingSMS extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", "我在用小区助手，邻里互助、物业报修、便民服务都很方便。注册时推荐人请填写：" + PerfHelper.getStringData("xiaoquuserid"));
		startActivity(intent);
		finish();
	}
}
