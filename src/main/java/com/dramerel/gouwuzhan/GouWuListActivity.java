/*
 * Shows the shopping cart screen: a title bar with a back button and a delete button, and one list
 * fragment placed in part_content. The "addresstype" extra selects which stored cart is shown and
 * cleared. The fragment is created with type "FAV_TAG0"+addresstype. The delete button removes
 * listitemfa rows whose show_type is "0"+addresstype, resets the "shoppingconunt"+addresstype
 * preference to "0" and closes the screen.
 */
package com.dramerel.gouwuzhan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.tellevan.baseui.BaseActivity;
import com.tellevan.dao.DBHelper;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

public class GouWuListActivity extends BaseActivity {
	
	private TextView where;
	private Fragment m_list_frag_1 = null;
	private Fragment mContent,frag = null;
	private String addresstype = "0";
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_main_part_fh);
		findViewById(R.id.title_back).setVisibility(View.VISIBLE);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GouWuListActivity.this.finish();
			}});
		// getStringExtra gives null when the extra is missing, and the keys built from it below
		// then end in "null".
		addresstype = getIntent().getStringExtra("addresstype");
		findViewById(R.id.title_btn_right).setVisibility(View.VISIBLE);
		((TextView)(findViewById(R.id.title_btn_right))).setText("删除");
		((TextView)(findViewById(R.id.title_btn_right))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For addresstype "1" this deletes rows with show_type "01", the same suffix that
				// the fragment's "FAV_TAG01" type carries.
				DBHelper.getDBHelper().delete("listitemfa", "show_type=?", new String[]{"0"+addresstype});
				PerfHelper.setInfo("shoppingconunt"+addresstype, "0");
				GouWuListActivity.this.finish();
			}});
		
		((TextView)(findViewById(R.id.title_title))).setText("购物车");
		initFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reuses a fragment found in the manager (restored after a rotation, already added) if there is
	 * one, otherwise builds a new one for this address type.
	 */
	public void initFragment() {
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(
				"FAV_TAG");
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (findresult != null)
			m_list_frag_1 = (GouWuZhanListFragment) findresult;
		if (m_list_frag_1 == null)
			m_list_frag_1 = GouWuZhanListFragment.newInstance("FAV_TAG0"+addresstype, "FAV_TAG0"+addresstype);
		// frag is null on the first call, so nothing is removed then; a later call takes out the
		// previously shown fragment before the current one is added.
		if (frag != null)
			fragmentTransaction.remove(frag);
		frag = m_list_frag_1;
		// A fragment found by tag is already added, so it is not added a second time.
		if (!frag.isAdded())
			fragmentTransaction.add(com.example.palmtrends_utils.R.id.part_content, frag, "FAV_TAG");
		fragmentTransaction.commit();
	}

	@Override
	public void things(View view) {
		
	}
}
