/*
 * Hosts a single list fragment keyed by the "type" extra, with the title taken from the "title"
 * extra. The right title button opens the share screen with the same type when the stored
 * p_user_login flag is true; otherwise it shows a toast and opens the login screen. initFragment
 * looks for a fragment tagged "WoDeXiaoQuListFragment" plus type and reuses it if the fragment
 * manager already holds one, otherwise creates it. The fragment is added to the part_content
 * container only when it is not already added.
 */
package com.zalbetix.part_activiy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_fragment.WoDeXiaoQuListFragment;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

/**
 * 我的小区, 推荐小区list列表
 */
public class WdxqListActivity extends BaseFragmentActivity {
	private Fragment mContent;
	private TextView where;
	private Fragment m_list_frag_1 = null;
	private Fragment frag = null;
	private String type = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_part_fh);
		// Overwrites the "1" default; without the extra, type is null and string concatenation
		// makes the tag "WoDeXiaoQuListFragmentnull".
		type = getIntent().getStringExtra("type");
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setBackgroundResource(
				R.drawable.forwarding_btn);
		findViewById(R.id.title_btn_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (PerfHelper.getBooleanData("p_user_login") == true) {
							Intent intent = new Intent();
							intent.setClass(WdxqListActivity.this,
									WodexiaoquFenxiangActivity.class);
							intent.putExtra("type", type);
							startActivity(intent);
						} else {
							Utils.showToast("请登录才能分享");
							Intent intent = new Intent();
							intent.setClass(WdxqListActivity.this,
									com.zalbetix.part_activiy.UserLogin.class);
							startActivity(intent);

						}
					}
				});

		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) findViewById(R.id.title_title)).setText(getIntent()
				.getStringExtra("title"));
		initFragment();
	}

	public void initFragment() {
		// Reusing a fragment already registered under this tag, for example one restored after the
		// activity is recreated, keeps a second copy with the same tag from being created.
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(
				"WoDeXiaoQuListFragment" + type);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		if (findresult != null)
			m_list_frag_1 = (WoDeXiaoQuListFragment) findresult;
		if (m_list_frag_1 == null)
			m_list_frag_1 = WoDeXiaoQuListFragment
					.newInstance("WoDeXiaoQuListFragment" + type,
							"WoDeXiaoQuListFragment" + type);
		if (frag != null) {
			fragmentTransaction.remove(frag);
		}
		frag = m_list_frag_1;
		// The isAdded check keeps a restored fragment, which is already attached, from being added
		// a second time.
		if (!frag.isAdded()) {
			fragmentTransaction.add(com.example.palmtrends_utils.R.id.part_content, frag,
					"WoDeXiaoQuListFragment" + type);
		}
		fragmentTransaction.commit();
	}

	public void things(View view) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
