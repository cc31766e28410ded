/*
 * Shows a housing screen with two tabs, each backed by a list fragment placed in the part_content
 * container. onCreate builds the views and then shows the first tab's list; tapping a tab recolors
 * both tab labels, records the active tab in part and calls changePart to swap lists. Lists are
 * detached rather than removed, so the fragment manager keeps them and a later lookup by tag
 * reattaches the same instance. The send button opens a posting screen with the active tab number
 * for a logged-in user, otherwise the login screen.
 */
package com.zalbetix.part_activiy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.part_fragment.FangWuListFragment;
import com.zalbetix.part_fragment.FangWuMaimaiListFragment;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

public class ActivityPart4 extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Tag of the list currently shown: a list prefix followed by the city number read from
	 * preferences, so each city keeps its own list instance.
	 */
	private String type = "";
	/**
	 * Active tab, "1" for the first and "2" for the second; passed as the "type" extra when the
	 * send button is pressed.
	 */
	private String part = "1";
	private TextView o_text;
	private TextView t_text;
	/**
	 * Fragment currently attached to part_content; it is detached before another is attached so
	 * only one list occupies the container.
	 */
	private Fragment frag = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fangwuzhushou);
		initview();
		initfragment();
	}

	public void initview() {
		// Marks the first tab as chosen, matching the list that initfragment shows at start.
		PerfHelper.setInfo("userfangwuzushou", "1");
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.rend_btn).setOnClickListener(this);
		o_text = (TextView) findViewById(R.id.title_yes);
		o_text.setOnClickListener(this);
		t_text = (TextView) findViewById(R.id.title_no);
		t_text.setOnClickListener(this);
		findViewById(R.id.rend_btn).setOnClickListener(this);
	}

	
	//初始化第一个fragment
	public void initfragment() {
		// For city number 3 the tag is "FangWuListFragment3"; if the manager still holds a
		// fragment under that tag it is reattached instead of adding a second one.
		type = "FangWuListFragment"+PerfHelper.getStringData("p_city_no");
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(type);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (frag != null) {
			fragmentTransaction.detach(frag);//移除容器中refresh的fragment，并不销毁，把自己和布局对container中取消就算移除
		}
		if (null != findresult) {
			fragmentTransaction.attach(findresult);//重新添加之前的fragment，自己和布局对container中关联起来
			frag = findresult;
			// commitAllowingStateLoss lets the transaction run even after the activity state was
			// saved, accepting that it may be lost on restore.
			fragmentTransaction.commitAllowingStateLoss();
		} else {
			frag = FangWuListFragment.newInstance(type,type, "url");
			fragmentTransaction.add(R.id.part_content, frag, type);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	//切换fragment的方法
	public void changePart(View current_view) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Each list is tagged with its type, as initfragment tags the first one, so a tab finds the
		// list it showed before for the current city.
		Fragment findresult;
		if (frag != null) {
			fragmentTransaction.detach(frag);//移除容器中refresh的fragment，并不销毁，把自己和布局对container中取消就算移除
		}
		switch (current_view.getId()) {
		case R.id.title_yes:
			type = "FangWuListFragment"+PerfHelper.getStringData("p_city_no");
			findresult = getSupportFragmentManager().findFragmentByTag(type);
			if (frag != null) {
				fragmentTransaction.detach(frag);
			}
			if (null != findresult) {
				fragmentTransaction.attach(findresult);
				frag = findresult;
				fragmentTransaction.commitAllowingStateLoss();
				return;
			}
			// No list exists yet for this tab and city, so a new one is created here and added
			// with its tag after the switch.
			frag = FangWuListFragment.newInstance(type, type,"");
			break;
		case R.id.title_no:
			type = "FangWuMaimaiListFragment"+PerfHelper.getStringData("p_city_no");
			findresult = getSupportFragmentManager().findFragmentByTag(type);
			if (frag != null) {
				fragmentTransaction.detach(frag);
			}
			if (null != findresult) {
				fragmentTransaction.attach(findresult);
				frag = findresult;
				fragmentTransaction.commitAllowingStateLoss();
				return;
			}
			frag = FangWuMaimaiListFragment.newInstance(type, type, "s");
			break;
		default:
			break;
		}
		// Reached only when no tagged list was found; adding under the tag lets the next switch to
		// this tab find it.
		fragmentTransaction.add(R.id.part_content, frag, type);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_yes:
			o_text.setTextColor(getResources().getColor(R.color.white));
			t_text.setTextColor(getResources().getColor(R.color.blue));
			o_text.setBackgroundResource(R.drawable.renmen_btn_n);
			t_text.setBackgroundResource(R.drawable.jingping_btn_h);
			PerfHelper.setInfo("userfangwuzushou", "1");
			part = "1";
			changePart(v);
			break;
		case R.id.title_no:
			o_text.setTextColor(getResources().getColor(R.color.blue));
			t_text.setTextColor(getResources().getColor(R.color.white));
			o_text.setBackgroundResource(R.drawable.renmen_btn_h);
			t_text.setBackgroundResource(R.drawable.jingping_btn_n);
			part = "2";
			changePart(v);
			break;
		case R.id.rend_btn:
			if (PerfHelper.getBooleanData("p_user_login")) {
				Intent intent = new Intent();
				intent.setClass(this, com.dramerel.usermsg.UserShangJiaSendYaoCanPinActivity.class);
				intent.putExtra("type", part);
				startActivity(intent);
			}else {
				Intent intent = new Intent();
				intent.setClass(this, UserLogin.class);
				startActivity(intent);
			}
			break;
		}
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
