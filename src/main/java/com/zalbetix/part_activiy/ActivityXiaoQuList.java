/*
 * Shows the community list in a `XiaoQuListFragment`, with a search box and a label naming the
 * currently selected community. A non-blank search keyword is trimmed and passed as the "keyword"
 * extra to `ActivityXiaoQuSearch`. The label is refreshed from preferences in `onResume`, so it
 * reflects a selection made on another screen.
 */
package com.zalbetix.part_activiy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbetix.part_fragment.XiaoQuListFragment;
import com.tellevan.baseui.BaseActivity;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.HashMap;
import java.util.List;

/**
 * 小区列表
 * 
 */
public class ActivityXiaoQuList extends BaseActivity {
	
	String[] books;
	private TextView where;
	private Fragment mContent;
	private HashMap<String, Integer> mMap;
	
	private XiaoQuListFragment m_list_frag_1 = null;
	private Fragment frag = null;
	private List<Listitem> mlist;
	private Handler mHandler;
	private String type = "";
	
	/**
	 * Assigned in `onCreate` to the most recently created instance and never cleared in this
	 * class.
	 */
	public static ActivityXiaoQuList instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiaoqulist);
		instance = this;
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_title)).setText("选择小区");
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input shows a toast instead of opening the search
				// screen.
				if (!((EditText)findViewById(R.id.et_sendmessage)).getText().toString().trim().equals("")) {
					Intent intent = new Intent();
					intent.setClass(ActivityXiaoQuList.this, ActivityXiaoQuSearch.class);
					intent.putExtra("keyword", ((EditText)findViewById(R.id.et_sendmessage)).getText().toString().trim());
					startActivity(intent);
				} else {
					Utils.showToast("请输入正确的搜索条件");
				}
			}
		});
		
		initFragment();
	}

	/**
	 * Looks up the fragment by tag first. After the activity is recreated the framework restores
	 * it, so it is reused instead of a duplicate being created.
	 */
	public void initFragment() {
		/* 显示FRAGMENT */
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(
				"XiaoQuListFragment");
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (findresult != null) {
			m_list_frag_1 = (XiaoQuListFragment) findresult;
		}
		if (m_list_frag_1 == null) {
			m_list_frag_1 = (XiaoQuListFragment) XiaoQuListFragment
					.newInstance("XiaoQuListFragment", "XiaoQuListFragment",
							"url");
		}
		// `frag` is null on the first call in this instance, so the remove only happens if
		// `initFragment` runs again.
		if (frag != null) {
			fragmentTransaction.remove(frag);
		}
		frag = m_list_frag_1;
		// A restored fragment is already added, and adding it a second time would throw, so only a
		// new one is added under the tag.
		if (!frag.isAdded()) {
			fragmentTransaction.add(com.example.palmtrends_utils.R.id.part_content, frag, "XiaoQuListFragment");
		}
		fragmentTransaction.commit();
	}
	
	@Override
	public void things(View view) {
		
	}

	/**
	 * Refreshing here covers returning from the search screen after a community was picked.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((TextView)findViewById(R.id.now_xiaoqu)).setText("当前选择小区:" + PerfHelper.getStringData("nowxiaoqu"));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
