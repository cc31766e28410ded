/*
 * Shows search results for the keyword passed in the "keyword` intent extra, reusing the
 * community-list layout with its search bar hidden. The results are shown by a
 * `XiaoQuSearchListFragment` built from the keyword. The current-community label is set once in
 * `onCreate`.
 */
package com.zalbetix.part_activiy;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.part_fragment.XiaoQuSearchListFragment;
import com.tellevan.baseui.BaseActivity;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.HashMap;
import java.util.List;

/**
 * 小区搜索
 * 
 */
public class ActivityXiaoQuSearch extends BaseActivity {
	String[] books;
	private TextView where;
	private Fragment mContent;
	private HashMap<String, Integer> mMap;
	
	private XiaoQuSearchListFragment m_list_frag_1 = null;
	private Fragment frag = null;
	private List<Listitem> mlist;
	private Handler mHandler;
	private String type = "";
	private String keyword = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiaoqulist);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Null if the launching intent carries no "keyword" extra; the value is then passed on
		// as-is to the fragment.
		keyword = getIntent().getStringExtra("keyword");
		((TextView) findViewById(R.id.title_title)).setText("搜索结果");
		((TextView)findViewById(R.id.now_xiaoqu)).setText("当前选择小区:" + PerfHelper.getStringData("nowxiaoqu"));
		// The search bar is hidden because this screen already shows results.
		findViewById(R.id.search_view).setVisibility(View.GONE);
		initFragment();
	}

	/**
	 * The tag is the literal "keyword", not the search text, so after recreation whatever fragment
	 * was restored under it is reused.
	 */
	public void initFragment() {
		/* 显示FRAGMENT */
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(
				"keyword");
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (findresult != null) {
			m_list_frag_1 = (XiaoQuSearchListFragment) findresult;
		}
		if (m_list_frag_1 == null) {
			// The keyword is passed as all three `newInstance` arguments.
			m_list_frag_1 = (XiaoQuSearchListFragment) XiaoQuSearchListFragment
					.newInstance(keyword, keyword, keyword);
		}
		if (frag != null) {
			fragmentTransaction.remove(frag);
		}
		frag = m_list_frag_1;
		if (!frag.isAdded()) {
			fragmentTransaction.add(com.example.palmtrends_utils.R.id.part_content, frag, "keyword");
		}
		fragmentTransaction.commit();
	}
	
	@Override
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
