/*
 * Shows the shop list under the title "商家管理", with a back button that closes the screen and a
 * right-hand "新增" button that opens XiaoQuZhuKaiTong. onCreate sets up the title bar first and
 * then calls initFragment, which puts the list fragment into the part_content container.
 */
package com.dramerel.fragmentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.part_activiy.XiaoQuZhuKaiTong;
import com.tellevan.baseui.BaseActivity;
import com.youxiangxinxi.xiaoquzhushou.R;

/**
 * 小区主管理activity
 *
 */
public class XiaoQuZhuGuanLi_list_Activity extends BaseActivity{
    private Fragment mContent;
    private TextView where;
    private Fragment m_list_frag_1 = null;
    private Fragment frag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_part_fh);
        //返回
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //新增
        findViewById(R.id.title_btn_right).setVisibility(View.VISIBLE);
        findViewById(R.id.title_btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	startActivity(new Intent(XiaoQuZhuGuanLi_list_Activity.this,XiaoQuZhuKaiTong.class));
            }
        });
        ((TextView)findViewById(R.id.title_title)).setText("商家管理");
        ((TextView)findViewById(R.id.title_btn_right)).setText("新增");
        initFragment();
    }
    /**
     * Shows the shop list fragment under the tag "XiaoQuzhuListFragment". If the fragment manager
     * already holds one with that tag, that instance is used instead of a new one, and not added again.
     */
    public void initFragment() {
         Fragment findresult = getSupportFragmentManager().findFragmentByTag("XiaoQuzhuListFragment");
         FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
         if (findresult != null) {
             m_list_frag_1 = (XiaoQuzhuListFragment) findresult;
         }
         if (m_list_frag_1 == null) {
             m_list_frag_1 = XiaoQuzhuListFragment.newInstance("XiaoQuzhuListFragment","XiaoQuzhuListFragment");
         }
         // frag is the fragment shown by the previous call and is removed in the same transaction;
         // on the first call it is null, so nothing is removed.
         if (frag != null) {
             fragmentTransaction.remove(frag);
         }
         frag = m_list_frag_1;
         if (!frag.isAdded()) {
             fragmentTransaction.add(com.example.palmtrends_utils.R.id.part_content, frag, "XiaoQuzhuListFragment");
         }
        // commit only schedules the transaction, and the fragment manager applies it later on the
        // main thread.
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
