/*
 * Shows a grid of twelve image buttons that each open WdxqListActivity with a display title and a
 * numeric type string, and keeps a shared title bar in step with stored preferences. The layout is
 * inflated once in onCreate. On every resume, onResume refills the title bar from PerfHelper
 * values ("p_city", "nowxiaoqu") and attaches listeners that open the community list and the city
 * list screens. Because that refresh repeats on every resume, a value stored while another screen
 * was in front shows up when the user comes back here.
 */
package com.zalbetix.part_activiy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

public class ActivityPart2 extends BaseFragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity_main_part2 has to contain title_back, title_title, title_center and
        // title_left_view, since onResume looks them up and uses them directly.
        setContentView(R.layout.activity_main_part2);
    }

    /**
     * Maps the clicked view's id to one list category. Button wdxq_img_btn_N sends type "N", so
     * wdxq_img_btn_7 opens WdxqListActivity with type "7" and its own title. The type travels as a
     * String, not an int, so the receiving screen reads it with getStringExtra. Any other id
     * matches no case, and nothing is started.
     */
    public void things(View v) {
        Intent intent = new Intent();
        // The intent is built before the switch but is only sent inside a matching case. Each case
        // sets both extras before startActivity, so the target always receives a title and a type
        // together.
        switch (v.getId()) {
            case R.id.wdxq_img_btn_1:
                intent.setClass(ActivityPart2.this, WdxqListActivity.class);
                intent.putExtra("title", "小区分享");
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.wdxq_img_btn_2:
                intent.setClass(ActivityPart2.this, WdxqListActivity.class);
                intent.putExtra("title", "活动组织");
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
            case R.id.wdxq_img_btn_3:
                intent.setClass(ActivityPart2.this, WdxqListActivity.class);
                intent.putExtra("title", "邻里求助");
                intent.putExtra("type", "3");
                startActivity(intent);
                break;
            case R.id.wdxq_img_btn_4:
                intent.setClass(ActivityPart2.this, WdxqListActivity.class);
                intent.putExtra("title", "家有宠物");
                intent.putExtra("type", "4");
                startActivity(intent);
                break;
            case R.id.wdxq_img_btn_5:
                intent.setClass(ActivityPart2.this, WdxqListActivity.class);
                intent.putExtra("title", "小孩结对");
                intent.putExtra("type", "5");
                startActivity(intent);
                break;
            case R.id.wdxq_img_btn_6:
                intent.setClass(ActivityPart2.this, WdxqListActivity.class);
                intent.putExtra("title", "兴趣爱好");
                intent.putExtra("type", "6");
                startActivity(intent);
                break;
            case R.id.wdxq_img_btn_7:
                intent.setClass(ActivityPart2.this, WdxqListActivity.class);
                intent.putExtra("title", "母婴玩具");
                intent.putExtra("type", "7");
                startActivity(intent);
                break;
            case R.id.wdxq_img_btn_8:
                intent.setClass(ActivityPart2.this, WdxqListActivity.class);
                intent.putExtra("title", "二手家电");
                intent.putExtra("type", "8");
                startActivity(intent);
                break;
            case R.id.wdxq_img_btn_9:
                intent.setClass(ActivityPart2.this, WdxqListActivity.class);
                intent.putExtra("title", "二手数码");
                intent.putExtra("type", "9");
                startActivity(intent);
                break;
            case R.id.wdxq_img_btn_10:
                intent.setClass(ActivityPart2.this, WdxqListActivity.class);
                intent.putExtra("title", "二手房");
                intent.putExtra("type", "10");
                startActivity(intent);
                break;
            case R.id.wdxq_img_btn_11:
                intent.setClass(ActivityPart2.this, WdxqListActivity.class);
                intent.putExtra("title", "二手车");
                intent.putExtra("type", "11");
                startActivity(intent);
                break;
            case R.id.wdxq_img_btn_12:
                intent.setClass(ActivityPart2.this, WdxqListActivity.class);
                intent.putExtra("title", "其他二手");
                intent.putExtra("type", "12");
                startActivity(intent);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        ((TextView) (findViewById(R.id.title_back))).setText(PerfHelper.getStringData("p_city"));
        // The same title text and both listeners are set whichever way the login flag reads. Only
        // the flag check differs between the branches.
        if (PerfHelper.getBooleanData("p_user_login")) {// 登陆状态
            ((TextView) (findViewById(R.id.title_title))).setText(PerfHelper.getStringData("nowxiaoqu"));
            // setOnClickListener replaces any listener attached on an earlier resume, so repeated
            // resumes leave one listener per view rather than stacking them.
            findViewById(R.id.title_center).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ActivityPart2.this, ActivityXiaoQuList.class);
                    startActivity(intent);
                }
            });
            findViewById(R.id.title_left_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ActivityPart2.this, CityListActivity.class);
                    startActivity(intent);
                }
            });
        } else {// 未登陆
            ((TextView) (findViewById(R.id.title_title))).setText(PerfHelper.getStringData("nowxiaoqu"));
            findViewById(R.id.title_center).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ActivityPart2.this, ActivityXiaoQuList.class);
                    startActivity(intent);
                }
            });
            findViewById(R.id.title_left_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ActivityPart2.this, CityListActivity.class);
                    startActivity(intent);
                }
            });
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
