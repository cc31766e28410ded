/*
 * Shows one of two list fragments in a shared container, switched by the title_yes and title_no
 * buttons, starting with title_yes. update_view posts each switch 200 ms later on Utils.h. The
 * switch detaches the fragment held in frag, then reattaches a fragment already tagged with the
 * clicked button's id, or creates the matching fragment and adds it under that tag. frag tracks
 * the fragment last shown, so the previous tab is detached rather than destroyed.
 */
package com.zalbetix.part_activiy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_fragment.HuangJiangListFragment;
import com.zalbetix.part_fragment.ShangjiahuodongListFragment;
import com.tellevan.loadimage.Utils;
import com.youxiangxinxi.xiaoquzhushou.R;

/*
 * 获奖信息
 */
public class User_HuoJiangMsg extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * The fragment currently shown; null until the first delayed switch runs.
	 */
	private Fragment frag = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huojiangmsg);
		findViewById(R.id.title_yes).setOnClickListener(this);
		findViewById(R.id.title_no).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		update_view(findViewById(R.id.title_yes), 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
	
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void update_view(final View view, int i) {

			// The switch runs 200 ms later on the handler, so it commits with
			// commitAllowingStateLoss, which does not throw if the activity's state was already
			// saved by then.
			Utils.h.postDelayed(new Runnable() {
				@Override
				public void run() {
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					Fragment findresult = getSupportFragmentManager()
							.findFragmentByTag(view.getId() + "");
					switch (view.getId()) {
					case R.id.title_yes:
						if (frag != null)
							fragmentTransaction.detach(frag);
						if (findresult != null) {
							fragmentTransaction.attach(findresult);
							frag = findresult;
							fragmentTransaction.commitAllowingStateLoss();
							return;
						} else {
		
							frag = HuangJiangListFragment.newInstance("HuangJiangListFragment",
									"HuangJiangListFragment", "xx");
						}
						break;
					case R.id.title_no:
						if (frag != null)
							fragmentTransaction.detach(frag);
						if (findresult != null) {
							fragmentTransaction.attach(findresult);
							frag = findresult;
							fragmentTransaction.commitAllowingStateLoss();
							return;
						} else {
		
							frag = ShangjiahuodongListFragment.newInstance("ShangjiahuodongListFragment",
									"ShangjiahuodongListFragment", "xx");
						}
						break;

					default:
						break;
					}
					// Reached only when no tagged fragment existed; the new one is added under the
					// button-id tag so the next switch finds it.
					fragmentTransaction.add(com.example.palmtrends_utils.R.id.part_content, frag,
							view.getId() + "");
					fragmentTransaction.commitAllowingStateLoss();
				}
			}, 200);
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_yes:
			update_view(findViewById(R.id.title_yes), 0);
			break;
		case R.id.title_no:
			update_view(findViewById(R.id.title_no), 0);
			break;
		}
	}

}
