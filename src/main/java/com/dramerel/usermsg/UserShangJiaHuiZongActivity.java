/*
 * Shows one of three merchant list tabs in the part_content container and swaps between them when
 * the tab buttons are pressed. onCreate picks up any fragment already restored into the container,
 * then loads the first tab. changePart detaches the shown fragment and either reattaches the one
 * already added under the button's id tag or creates a new one. Each new fragment gets a key built
 * from its class name plus the stored "p_city_no". onClick restyles the three tab buttons and then
 * delegates to changePart. Buttons 1–3 also get this listener, but onClick only handles buttons
 * 4–6, so pressing 1–3 does nothing.
 */
package com.dramerel.usermsg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.tellevan.baseui.BaseActivity;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

/**
 * @ClassName: UserShangJiaHuiZongActivity
 * @Description: 商家汇总界面
 */
public class UserShangJiaHuiZongActivity extends BaseActivity implements OnClickListener {
    ListView mListview;
    private Fragment m_list_frag_1 = null;
    private Fragment m_list_frag_2 = null;
    private Fragment m_list_frag_3 = null;
    /**
     * The fragment now attached in part_content. changePart detaches it before showing another,
     * then points it at the fragment it shows.
     */
    private Fragment frag = null;
    private TextView mTextView1, mTextView2, mTextView3;
    private String type = "";
    Fragment findresult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_shangjia_huizong);
        findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 重建后恢复的当前标签页，切换时先分离它
        frag = getSupportFragmentManager().findFragmentById(com.example.palmtrends_utils.R.id.part_content);
        initFragment();

    }

    public void initFragment() {
        findViewById(R.id.huizong_btn_1).setOnClickListener(this);
        findViewById(R.id.huizong_btn_2).setOnClickListener(this);
        findViewById(R.id.huizong_btn_3).setOnClickListener(this);
        findViewById(R.id.huizong_btn_4).setOnClickListener(this);
        findViewById(R.id.huizong_btn_5).setOnClickListener(this);
        findViewById(R.id.huizong_btn_6).setOnClickListener(this);
        mTextView1 = (TextView) findViewById(R.id.huizong_btn_4);
        mTextView2 = (TextView) findViewById(R.id.huizong_btn_5);
        mTextView3 = (TextView) findViewById(R.id.huizong_btn_6);
        // Loads the first tab directly, skipping onClick's background and colour changes, so its
        // starting look comes from the layout.
        changePart(findViewById(R.id.huizong_btn_4));
    }

    @Override
    public void things(View view) {
    }

    private Fragment mContent;

    /**
     * Uses one transaction per switch, which detaches the current fragment and then either
     * attaches or adds. Detached fragments stay in the FragmentManager, so each tab is created at
     * most once and then reused by its tag.
     */
    public void changePart(View current_view) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The tag is the button id as a string, the same tag used in add below. A tab seen before
        // is therefore found here instead of being rebuilt.
        Fragment findresult = getSupportFragmentManager().findFragmentByTag(current_view.getId() + "");
        // 分离当前显示的Fragment
        if (frag != null)
            transaction.detach(frag);
        // Only the three tab ids set frag. Callers pass only those views.
        switch (current_view.getId()) {
            case R.id.huizong_btn_4:
                // The key joins the class name and the city number; with "p_city_no" of "12" it is
                // "ShangJia_Huizhong_ListFragment12". The same string is passed as both
                // newInstance arguments.
                type = "ShangJia_Huizhong_ListFragment" + PerfHelper.getStringData("p_city_no");
                if (frag != null)
                    transaction.detach(frag);
                // A reused fragment keeps the key it was created with, even if "p_city_no" has
                // changed since.
                if (findresult != null) {
                    transaction.attach(findresult);
                    frag = findresult;
                    // commitAllowingStateLoss lets the switch go through even after the activity
                    // state is saved. The cost is that such a change can be lost on restore.
                    transaction.commitAllowingStateLoss();
                    return;
                }
                frag = ShangJia_Huizhong_ListFragment.newInstance(type, type);
                break;

            case R.id.huizong_btn_5:
                type = "ShangJia_Huizhong_yaojiang_ListFragment" + PerfHelper.getStringData("p_city_no");
                if (frag != null)
                    transaction.detach(frag);
                if (findresult != null) {
                    transaction.attach(findresult);
                    frag = findresult;
                    transaction.commitAllowingStateLoss();
                    return;
                }
                frag = ShangJia_Huizhong_yaojiang_ListFragment.newInstance(type, type);
                break;

            case R.id.huizong_btn_6:
                type = "ShangJia_Huizhong_bianming_ListFragment" + PerfHelper.getStringData("p_city_no");
                if (frag != null)
                    transaction.detach(frag);
                if (findresult != null) {
                    transaction.attach(findresult);
                    frag = findresult;
                    transaction.commitAllowingStateLoss();
                    return;
                }
                frag = ShangJia_Huizhong_bianming_ListFragment.newInstance(type, type);
                break;
        }
        // Adds under the button-id tag so the next press of this tab takes the reattach path
        // above.
        transaction.add(com.example.palmtrends_utils.R.id.part_content, frag, current_view.getId() + "");
        transaction.commitAllowingStateLoss();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // In each case the chosen tab gets its highlighted background and blue text, and the other
        // two get normal backgrounds and white text. The styling happens before changePart swaps
        // the content. getColor(int) is the deprecated overload, hence the suppression.
        switch (v.getId()) {
            case R.id.huizong_btn_4:
                mTextView1.setBackgroundResource(R.drawable.shangjia_top_h);
                mTextView2.setBackgroundResource(R.drawable.shangjia_center_n);
                mTextView3.setBackgroundResource(R.drawable.jingping_btn_n);
                mTextView1.setTextColor(getResources().getColor(R.color.blue));
                mTextView2.setTextColor(getResources().getColor(R.color.white));
                mTextView3.setTextColor(getResources().getColor(R.color.white));
                changePart(v);
                break;
            case R.id.huizong_btn_5:
                mTextView1.setBackgroundResource(R.drawable.shangjia_top_n);
                mTextView2.setBackgroundResource(R.drawable.shangjia_center_h);
                mTextView3.setBackgroundResource(R.drawable.jingping_btn_n);
                mTextView1.setTextColor(getResources().getColor(R.color.white));
                mTextView2.setTextColor(getResources().getColor(R.color.blue));
                mTextView3.setTextColor(getResources().getColor(R.color.white));
                changePart(v);
                break;
            case R.id.huizong_btn_6:
                mTextView1.setBackgroundResource(R.drawable.shangjia_top_n);
                mTextView2.setBackgroundResource(R.drawable.shangjia_center_n);
                mTextView3.setBackgroundResource(R.drawable.jingping_btn_h);
                mTextView1.setTextColor(getResources().getColor(R.color.white));
                mTextView2.setTextColor(getResources().getColor(R.color.white));
                mTextView3.setTextColor(getResources().getColor(R.color.blue));
                changePart(v);
                break;
        }

    }

}
