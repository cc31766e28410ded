/*
 * Shows convenience information for the city chosen in preferences, with the city name on the
 * right title button, which opens `CityListActivity`. `initFragment` builds a type string from the
 * stored city number and uses it both as a database filter and as the fragment tag. `onResume`
 * compares the stored city name with the one cached at creation and rebuilds the fragment only
 * when it changed.
 */
package com.zalbetix.part_activiy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.fragment.PartFragment;
import com.tellevan.dao.DBHelper;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

/**
 * 便民主页
 * 
 */
public class ConvenienceActivity extends BaseFragmentActivity {
	private Fragment mContent;
	private TextView where;

	private Fragment m_list_frag_1 = null;
	private Fragment frag = null;
	private String type = "";
	/**
	 * Read when the activity object is constructed, before `onCreate`, so it holds the city at
	 * launch.
	 */
	String nowcity = PerfHelper.getStringData("p_city");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_part_ac);
		findViewById(R.id.title_back).setVisibility(View.GONE);
		findViewById(R.id.title_btn_right).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_title)).setText("便民");
		findViewById(R.id.title_btn_right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ConvenienceActivity.this,
								CityListActivity.class);
						startActivity(intent);
					}
				});
		initFragment();
	}

	public void initFragment() {
		// For example, a stored city number "12" gives "convenience12". This becomes the part_type
		// filter and the tag, so each city keeps its own fragment.
		type = "convenience" + PerfHelper.getStringData("p_city_no");
		/* 切换FRAGMENT */
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(
				type);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// A fragment is shown only if part_list has rows for this part_type. Otherwise a toast
		// appears and the previous city's fragment is detached.
		if (DBHelper.getDBHelper().counts("part_list",
				"part_type='" + type + "'") > 0) {
			if (frag != null) {
				// Detaching rather than removing keeps the old city's fragment in the manager, so
				// switching back finds it by tag and reattaches it.
				fragmentTransaction.detach(frag);
			}
			if (findresult != null) {
				fragmentTransaction.attach(findresult);
				frag = findresult;
				// Tolerates running after the activity state was saved, since `initFragment` is
				// also called from `onResume`.
				fragmentTransaction.commitAllowingStateLoss();
			} else {
				frag = PartFragment.newInstance(type);
				fragmentTransaction.add(com.example.palmtrends_utils.R.id.part_content, frag, type);
				fragmentTransaction.commitAllowingStateLoss();
			}
		} else {
			if (frag != null) {
				fragmentTransaction.detach(frag).commitAllowingStateLoss();
				// Cleared so that a later call does not try to detach the same fragment again.
				frag = null;
			}
			Utils.showToast("暂无该城市便民资讯");
		}
	}

	public void things(View view) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.title_btn_right)).setText(PerfHelper
				.getStringData("p_city"));
		// The check uses the city name, while `initFragment` keys on the city number.
		if (!nowcity.equals(PerfHelper.getStringData("p_city"))) {
			nowcity = PerfHelper.getStringData("p_city");
			initFragment();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
