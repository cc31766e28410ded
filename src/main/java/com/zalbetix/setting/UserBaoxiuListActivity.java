/*
 * Hosts one UserBaoxiuListFragment below a title bar whose back button finishes the activity.
 * onCreate calls initFragment after it reads the passed item. If a fragment already sits under the
 * tag "userbaoxiujilu", it is attached again; otherwise a new one is built with that tag as both
 * its types and added to part_content. Commits allow state loss, so a commit made after the state
 * is saved does not throw.
 */
package com.zalbetix.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_fragment.UserBaoxiuListFragment;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

public class UserBaoxiuListActivity extends BaseFragmentActivity {

	Listitem item;
	private Fragment frag = null;
	/**
	 * Serves as both the fragment tag and the list type; if it changes, a fragment saved under the
	 * old tag is no longer found.
	 */
	private String type = "userbaoxiujilu";
	String nowcity = PerfHelper.getStringData("p_city");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_part_fh);
   findViewById(R.id.title_back).setVisibility(View.VISIBLE);
   findViewById(R.id.title_btn_right).setVisibility(View.GONE);
   findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_title)).setText("报修记录");
		item = (Listitem) getIntent().getSerializableExtra("item");
		initFragment();
	}

	public void initFragment() {
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(
				type);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();

		// frag is null on the first call, so a detach happens only when initFragment runs again on
		// the same activity.
		if (frag != null)
			fragmentTransaction.detach(frag);

		if (findresult != null) {
			fragmentTransaction.attach(findresult);
			frag = findresult;
			fragmentTransaction.commitAllowingStateLoss();
		} else {

			// The same string is passed as type and part type, so the fragment and its tag stay
			// tied together.
			frag = UserBaoxiuListFragment.newInstance(type, type);

			fragmentTransaction.add(
					com.example.palmtrends_utils.R.id.part_content, frag, type);

			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void things(View view) {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
