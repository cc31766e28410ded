/*
 * Shows an orders screen with two tabs, shopping orders on title_yes and points orders on
 * title_no, each backed by its own list fragment in part_content. findview labels the tabs, makes
 * the activity their click listener and opens on the shopping-orders tab. Every tab click goes
 * through update_view. After a 200 ms delay it restyles both tabs, detaches the fragment held in
 * frag and shows the chosen tab's fragment, either found by a tag made from the tab view's id or
 * newly created. frag is the state these steps share.
 */
package com.dramerel.fragmentactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.tellevan.loadimage.Utils;
import com.dramerel.usermsg.UserJiFengdingdanListFragment;
import com.dramerel.usermsg.UserWodedingdanListFragment;
import com.youxiangxinxi.xiaoquzhushou.R;

public class WodeDingdanListActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private TextView where;
	private TextView o_text, t_text;
	private Fragment m_list_frag_1 = null;
	/**
	 * Holds the fragment update_view last showed. Each switch detaches it rather than removing it,
	 * so it stays in the fragment manager under its tag.
	 */
	private Fragment frag = null;
	private Fragment mContent;
	private String type = "13";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huojiangmsg);
		// findview later sets the activity itself as this button's listener, replacing this one,
		// and that onClick also calls finish.
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findview();
	}

	public void findview() {
		o_text = (TextView) findViewById(R.id.title_yes);
		t_text = (TextView) findViewById(R.id.title_no);
		// the layout is the prize screen's: these tabs are the shopping orders and the points orders
		o_text.setText("购物订单");
		t_text.setText("积分订单");
		findViewById(R.id.title_yes).setOnClickListener(this);
		findViewById(R.id.title_no).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		// Opens on the shopping-orders tab.
		update_view(findViewById(R.id.title_yes), 1);
	}

	/**
	 * 初始化Fragment
	 */
	public void initFragment() {

		Fragment findresult = getSupportFragmentManager().findFragmentByTag(
				"UserWodedingdanListFragment");
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (findresult != null) {
			m_list_frag_1 = (UserWodedingdanListFragment) findresult;
		}
		if (m_list_frag_1 == null) {
			m_list_frag_1 = UserWodedingdanListFragment.newInstance(
					"UserWodedingdanListFragment",
					"UserWodedingdanListFragment");
		}
		if (frag != null) {
			fragmentTransaction.remove(frag);
		}
		frag = m_list_frag_1;
		fragmentTransaction.add(com.example.palmtrends_utils.R.id.part_content,
				frag, "UserWodedingdanListFragment");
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_yes:
			// A click on the tab already shown runs the same switch as a tab change, detaching and
			// re-attaching that tab's fragment in one transaction.
			update_view(findViewById(R.id.title_yes), 0);
			break;
		case R.id.title_no:
			update_view(findViewById(R.id.title_no), 0);
			break;
		}
	}

	public void update_view(final View view, int position) {

		// The tab switch runs 200 ms later on the handler in Utils.h. By then the activity may
		// have saved its state, and a plain commit would then throw. That is why both commits use
		// commitAllowingStateLoss. A screen left within the 200 ms commits nothing, as its
		// activity may be destroyed by then.
		Utils.h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFinishing())
					return;
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				Fragment findresult = getSupportFragmentManager()
						.findFragmentByTag(view.getId() + "");
				switch (view.getId()) {
				case R.id.title_yes:
					o_text.setTextColor(getResources().getColor(R.color.blue));
					t_text.setTextColor(getResources().getColor(R.color.white));
					o_text.setBackgroundResource(R.drawable.renmen_btn_h);
					t_text.setBackgroundResource(R.drawable.jingping_btn_n);
					// Detaching destroys the fragment's view but leaves the fragment in the
					// manager. That is why the tag lookup above finds it on the next switch.
					if (frag != null) {
						fragmentTransaction.detach(frag);
					}
					if (findresult != null) {
						fragmentTransaction.attach(findresult);
						frag = findresult;
						fragmentTransaction.commitAllowingStateLoss();
						// A fragment that was found is already in the manager and must not be
						// added again, so this branch commits and returns here.
						return;
					} else {
						frag = UserWodedingdanListFragment.newInstance(
								"UserWodedingdanListFragment",
								"UserWodedingdanListFragment");
					}
					break;
				case R.id.title_no:
					o_text.setTextColor(getResources().getColor(R.color.white));
					t_text.setTextColor(getResources().getColor(R.color.blue));
					o_text.setBackgroundResource(R.drawable.renmen_btn_n);
					t_text.setBackgroundResource(R.drawable.jingping_btn_h);
					if (frag != null) {
						fragmentTransaction.detach(frag);
					}
					if (findresult != null) {
						fragmentTransaction.attach(findresult);
						frag = findresult;
						fragmentTransaction.commitAllowingStateLoss();
						return;
					} else {
						frag = UserJiFengdingdanListFragment.newInstance(
								"UserJiFengdingdanListFragment",
								"UserJiFengdingdanListFragment");
					}
					break;
				}
				// Only a newly created fragment reaches this step. It is added under the tab's id
				// tag so that later switches find it.
				fragmentTransaction.add(
						com.example.palmtrends_utils.R.id.part_content, frag,
						view.getId() + "");
				fragmentTransaction.commitAllowingStateLoss();
			}
		}, 200);
	}
}
