/*
 * Shows one cover item passed in the intent under "item". A header carries its formatted date,
 * title, description and cover image. Below it, a WQInfoListFragment lists entries for the item's
 * nid. The fragment is tagged with the intent's "data" extra and reused when the fragment manager
 * already holds one under that tag. The title-bar back button and the hardware back key both close
 * the screen.
 */
package com.zalbetix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbetix.fragment.WQInfoListFragment;
import com.tellevan.app.ShareApplication;
import com.tellevan.baseui.BaseActivity;
import com.tellevan.dao.Urls;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

public class FMInfoActivity extends BaseActivity {

	/**
	 * The list fragment to show: either one found by tag or one newly created.
	 */
	Fragment m_list_frag_1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wqinfo);
		initFragment();
	}

	/**
	 * The fragment currently attached by initFragment. When initFragment runs again, it is removed
	 * before the new one is set.
	 */
	Fragment frag = null;

	public void initFragment() {
		Listitem mlistitem = (Listitem) getIntent().getSerializableExtra(
				"item");
		String tag = getIntent().getStringExtra("data");
		// Looking the fragment up by tag first means an existing fragment (for example after the
		// activity is recreated) is reused instead of stacked on top.
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(tag);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (findresult != null) {
			m_list_frag_1 = (WQInfoListFragment) findresult;
		}

		if (m_list_frag_1 == null) {
			// Depends on the "item" extra being present, since mlistitem.nid is read here.
			m_list_frag_1 = WQInfoListFragment.newInstance(mlistitem.nid,
					"wangqiinfo", "wangqiinfo");
		}
		if (frag != null) {
			ft.remove(frag);
		}
		frag = m_list_frag_1;
		// The isAdded check keeps a reused fragment from being added to the transaction a second
		// time.
		if (!frag.isAdded()) {
			ft.add(com.example.palmtrends_utils.R.id.part_content, frag, tag);
		}
		ft.commit();
		
		TextView tv_date = (TextView) findViewById(R.id.wq_date);
		TextView tv_title = (TextView) findViewById(R.id.wq_title);
		TextView tv_des = (TextView) findViewById(R.id.wq_des);
		ImageView iv_head = (ImageView) findViewById(R.id.wq_head);
		
		// Builds HTML for Html.fromHtml. The year is plain, the month and day are black and
		// enlarged with two big tags, and u_date follows six non-breaking spaces in grey.
		String format_date = mlistitem.other + "年"
				+ "<font color='#000000'><big><big>" + mlistitem.other1
				+ "</big></big></font>" + "月" + "<big><big> "
				+ "<font color='#000000'>" + mlistitem.other2
				+ "</font></big></big>" + "日&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
				+ "<font color='#878787'>" + mlistitem.u_date + "</font>";
		tv_date.setText(Html.fromHtml(format_date));
		
		tv_title.setText(mlistitem.title);
		tv_des.setText(mlistitem.des);
		
		//设置图片显示尺寸
		int ivw = PerfHelper.getIntData(PerfHelper.P_PHONE_W)*108/440;
		int ivh = PerfHelper.getIntData(PerfHelper.P_PHONE_W)*157/440;
		RelativeLayout.LayoutParams mIcon_Layout = new RelativeLayout.LayoutParams(ivw, ivh);
		mIcon_Layout.setMargins(0, 0, 20, 0);
		iv_head.setLayoutParams(mIcon_Layout);		
		// The icon path is relative and is prefixed with Urls.main before loading.
		ShareApplication.mImageWorker.loadImage(Urls.main + mlistitem.icon, iv_head);
		
		TextView tv_ctitle = (TextView) findViewById(R.id.title_title);	
		tv_ctitle.setText("封面");								
		// A resource id of 0 clears the title's background.
		tv_ctitle.setBackgroundResource(0);					 
	}

	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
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
