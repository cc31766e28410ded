/*
 * Sets up the community board screen: a title bar whose back button finishes the activity, a right
 * button that leads to posting, and one BBSListFragment in the part_content container.
 * setContentView must run before initFragment, since the fragment goes into a container inside
 * that layout.
 */
package com.dramerel.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_activiy.UserLogin;
import com.zalbetix.part_activiy.WodexiaoquFenxiangActivity;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

/**
 * 社区BBS入口
 * 
 */
public class BBSListActivity extends BaseFragmentActivity {

	/**
	 * m_list_frag_1 holds the list fragment, whether built here or found in the manager; frag is
	 * the fragment currently placed in the container.
	 */
	private Fragment m_list_frag_1 = null, frag = null;

	private TextView where;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_part_bbs);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setVisibility(View.VISIBLE);
		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView title = (TextView) findViewById(R.id.title_title);
		title.setText("七嘴八舌");

		TextView pinglun_btn = (TextView) findViewById(R.id.title_btn_right);
		pinglun_btn.setBackgroundResource(R.drawable.forwarding_btn);
		pinglun_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 我要评论
				if (PerfHelper.getBooleanData("p_user_login")) {
					Intent intent = new Intent(BBSListActivity.this,
							WodexiaoquFenxiangActivity.class);
					// The string "1" is passed under the key type.
					intent.putExtra("type", "1");
					startActivity(intent);
				} else {
					Utils.showToast("请登录在发心情");
					Intent intent = new Intent();
					intent.setClass(BBSListActivity.this, UserLogin.class);
					startActivity(intent);
				}

			}
		});
		initFragment();
	}

	public void initFragment() {
		// A fragment the manager already holds under the BBSListFragment tag (restored after a
		// rotation) is reused instead of building a new one, and is not added again.
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(
				"BBSListFragment");
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (findresult != null) {
			m_list_frag_1 = (BBSListFragment) findresult;
		}
		if (m_list_frag_1 == null) {
			m_list_frag_1 = BBSListFragment.newInstance("BBSListFragment",
					"BBSListFragment");
		}
		// frag is still null on the first call, so nothing is removed then.
		if (frag != null)
			fragmentTransaction.remove(frag);
		frag = m_list_frag_1;
		if (!frag.isAdded())
			fragmentTransaction.add(com.example.palmtrends_utils.R.id.part_content, frag, "BBSListFragment");
		fragmentTransaction.commit();
	}

	public void things(View v) {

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
