/*
 * Hosts the community picker. onCreate adds XuanzheXiaoQuListFragment to part_content, and a
 * non-blank search keyword replaces it with XuanzheXiaoQuSearchListFragment. The header shows the
 * current pick from nowxiaoquxuanzhe as read at creation.
 */
package com.zalbetix.part_activiy;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbetix.part_fragment.XuanzheXiaoQuListFragment;
import com.zalbetix.part_fragment.XuanzheXiaoQuSearchListFragment;
import com.tellevan.baseui.BaseActivity;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

/**
 * 选择小区 for the profile: the community list, or the search results in its place; the chosen one
 * is stored under the xuanzhe keys and the screen closes.
 */
public class XuanzheActivityXiaoQuList extends BaseActivity {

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
		((TextView) findViewById(R.id.title_title)).setText("选择小区");
		((TextView) findViewById(R.id.now_xiaoqu)).setText("当前选择小区:" + PerfHelper.getStringData("nowxiaoquxuanzhe"));
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = ((EditText) findViewById(R.id.et_sendmessage)).getText().toString().trim();
				if (!keyword.equals("")) {
					// replace swaps out either the list or the previous results. The keyword fills
					// all three arguments. Without addToBackStack, back closes the screen rather
					// than returning to the list.
					getSupportFragmentManager().beginTransaction().replace(com.example.palmtrends_utils.R.id.part_content,
							XuanzheXiaoQuSearchListFragment.newInstance(keyword, keyword, keyword)).commit();
				} else {
					Utils.showToast("请输入正确的搜索条件");
				}
			}
		});
		// The initial list; the three newInstance strings are passed as they stand.
		getSupportFragmentManager().beginTransaction().add(com.example.palmtrends_utils.R.id.part_content,
				XuanzheXiaoQuListFragment.newInstance("XuanzheXiaoQuListFragment", "XuanzheXiaoQuListFragment", "url")).commit();
	}

	/**
	 * Required by BaseActivity; no action here.
	 */
	@Override
	public void things(View view) {
	}
}
