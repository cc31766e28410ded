/*
 * Picks one of two fragments by whether the intent carries an item. It shows that fragment in the
 * shared part_content container under a tag built from that choice.
 */
package com.dramerel.usermsg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.tellevan.entity.Listitem;
import com.youxiangxinxi.xiaoquzhushou.R;

/**
 * 邻居: without an item the neighbour list; with one (item, title) the chat with that neighbour.
 */
public class UserLiaoTianActivity extends BaseFragmentActivity {

	/**
	 * Null when no item extra was given. It decides both the title text and which fragment
	 * initFragment shows.
	 */
	Listitem item;
	private Fragment frag = null;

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
		item = (Listitem) getIntent().getSerializableExtra("item");
		((TextView) findViewById(R.id.title_title)).setText(item == null ? "邻居" : getIntent().getStringExtra("title"));
		initFragment();
	}

	public void initFragment() {
		// The tag is per conversation. For example, an item with nid 42 gives
		// UserLinJuDuiHuaFragment42, so a restored chat fragment is reused only for the same
		// neighbour. Without an item the tag is fixed.
		String type = item == null ? "UserLinJuListFragment" : "UserLinJuDuiHuaFragment" + item.nid;
		frag = getSupportFragmentManager().findFragmentByTag(type);
		// The tagged fragment survives recreation in the fragment manager, so a new one is created
		// and added only when the lookup misses.
		if (frag == null) {
			frag = item == null ? UserLinJuListFragment.newInstance(type, type) : UserLinJuDuiHuaFragment.newInstance(type, type);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(com.example.palmtrends_utils.R.id.part_content, frag, type);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	public void things(View view) {

	}
}
