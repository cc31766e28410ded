/*
 * Shows a screen with a back button, titled from the launching intent's "title" extra, and fills
 * its content with one WoDeXiaoQuListFragment picked by the "type" extra. The fragment's tag is
 * built from type, so onCreate reads type before it calls initFragment. initFragment reuses a
 * fragment already under that tag, such as one kept across recreation, and creates one only when
 * none is found.
 */
package com.dramerel.fragmentactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_fragment.WoDeXiaoQuListFragment;
import com.youxiangxinxi.xiaoquzhushou.R;

public class BianMingListActivity extends BaseFragmentActivity {
	private TextView where;
	private Fragment m_list_frag_1 = null;
	private Fragment frag = null;
	private Fragment mContent;
	/**
	 * onCreate replaces the default "13" with the intent extra. If the extra is missing, type
	 * becomes null and the tags end in "null".
	 */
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
		((TextView)findViewById(R.id.title_title)).setText(getIntent().getStringExtra("title"));
		type =getIntent().getStringExtra("type");
		initFragment();
	}

	/**
	 * 初始化Fragment
	 */
	public void initFragment() {

		Fragment findresult = getSupportFragmentManager()
				.findFragmentByTag("WoDeXiaoQuListFragment"+type);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (findresult != null) {
			// Any fragment under this tag is cast to WoDeXiaoQuListFragment, so a different
			// fragment type under the tag throws ClassCastException.
			m_list_frag_1 = (WoDeXiaoQuListFragment) findresult;
		}
		if (m_list_frag_1 == null) {
			// Both arguments are the same type-specific string. For example, type "13" gives
			// "WoDeXiaoQuListFragment13".
			m_list_frag_1 = WoDeXiaoQuListFragment.newInstance(
					"WoDeXiaoQuListFragment"+type, "WoDeXiaoQuListFragment"+type);
		}
		// frag starts null, so the first call on a new activity removes nothing.
		if (frag != null) {
			fragmentTransaction.remove(frag);
		}
		frag = m_list_frag_1;
		// A fragment restored after recreation (a rotation) is already added.
		if (!frag.isAdded()) {
			fragmentTransaction.add(com.example.palmtrends_utils.R.id.part_content,
					frag, "WoDeXiaoQuListFragment"+type);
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
