/*
 * Hosts a single GFHuangJiangListFragment in the shared part_content container under a fixed tag,
 * with a back button and the right title button hidden.
 */
package com.dramerel.usermsg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.youxiangxinxi.xiaoquzhushou.R;

/**
 * 我的奖号: the official prize codes; a tap copies a code.
 */
public class UserJiangHaoListActivity extends BaseFragmentActivity {

	/**
	 * Used both as the fragment's tag and as the two type arguments to newInstance.
	 */
	private String type = "GFHuangJiangListFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_part_fh);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_title)).setText("我的奖号");
		// After a recreate, the fragment manager restores the tagged fragment itself. A new one is
		// added only when the lookup misses, so a second list never stacks in the container.
		if (getSupportFragmentManager().findFragmentByTag(type) == null) {
			Fragment frag = GFHuangJiangListFragment.newInstance(type, type);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(com.example.palmtrends_utils.R.id.part_content, frag, type);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
}
