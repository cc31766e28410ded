/*
 * Shows a screen titled 我的会员 with a back button and fills its content area with a
 * WodeHuiyuanListFragment. That class is not imported, so it comes from this same package.
 * initFragment reuses a fragment already under the tag "WodeHuiyuanListFragment", such as one the
 * fragment manager restored after recreation, and creates a new one when none is found.
 */
package com.dramerel.fragmentactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.youxiangxinxi.xiaoquzhushou.R;

public class WodeHuiYuanListActivity extends BaseFragmentActivity {
	private TextView where;
	private Fragment m_list_frag_1 = null;
	private Fragment frag = null;
	private Fragment mContent;
	private String type = "13";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_part_fh);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_back).setOnClickListener(
				new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
		((TextView) findViewById(R.id.title_title)).setText("我的会员");
		initFragment();
	}

	/**
	 * 初始化Fragment
	 */
	public void initFragment() {

		Fragment findresult = getSupportFragmentManager().findFragmentByTag(
				"WodeHuiyuanListFragment");
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (findresult != null) {
			// The cast requires that only a WodeHuiyuanListFragment is ever stored under this tag.
			// Any other fragment there throws ClassCastException.
			m_list_frag_1 = (WodeHuiyuanListFragment) findresult;
		}
		if (m_list_frag_1 == null) {
			m_list_frag_1 = WodeHuiyuanListFragment.newInstance(
					"WodeHuiyuanListFragment", "WodeHuiyuanListFragment");
		}
		// frag starts null, so the first call on an activity removes nothing.
		if (frag != null) {
			fragmentTransaction.remove(frag);
		}
		frag = m_list_frag_1;
		// A fragment restored after recreation (a rotation) is already added.
		if (!frag.isAdded()) {
			fragmentTransaction.add(com.example.palmtrends_utils.R.id.part_content,
					frag, "WodeHuiyuanListFragment");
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
