/*
 * Edits one stored profile value, picked by the numeric "type" string extra, and shows the "title"
 * extra as the screen title. initView reads the current value from PerfHelper into the text box.
 * Confirming writes the text back under the same key and closes the screen. Both switches map each
 * type number to its key, so they must be changed together; for example type "3" reads and writes
 * "xiaoqudianhuatest".
 */
package com.dramerel.usermsg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

/**
 * @ClassName: UserMsgXiugaiNext
 * @Description: 编辑信息界面
 */
public class UserMsgXiugaiNext extends Activity implements OnClickListener {
    String sms_code = "";
    private EditText xiugai_edi;
    private View btn_return;
    /**
     * Picks which stored key this screen edits. The default 1 is always replaced in onCreate
     * before initView reads it.
     */
    private int type = 1;

    // 1-名字   2-年龄  3-电话 4-小区  5-楼牌  6-情感 7-工作
    // 8- 最喜欢  9-常去的地方  10-个人说明
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_msg_xiugai_next);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_btn_right).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_title)).setText(this.getIntent().getStringExtra("title"));
        // Integer.parseInt on the string extra throws NumberFormatException when "type" is absent
        // or not a decimal string. Callers must pass it as a string such as "3", not as an int
        // extra.
        type = Integer.parseInt(this.getIntent().getStringExtra("type"));
        // Must run after type is parsed, because the pre-fill switch in initView reads it.
        initView();
    }

    private void initView() {
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.title_btn_right).setOnClickListener(this);
        xiugai_edi = (EditText) findViewById(R.id.user_xiugai_edit);
        // A type outside 1–10 matches no case, so the field starts empty.
        switch (type) {
            case 1:
                xiugai_edi.setText(PerfHelper.getStringData("xiaoquusernametest"));
                break;
            case 2:
                xiugai_edi.setText(PerfHelper.getStringData("xiaoquuseragetest"));
                break;
            case 3:
                xiugai_edi.setText(PerfHelper.getStringData("xiaoqudianhuatest"));
                break;
            case 4:
                xiugai_edi.setText(PerfHelper.getStringData("nowxiaoqutest"));
                break;
            case 5:
                xiugai_edi.setText(PerfHelper.getStringData("xiaoxiaoquloupaitest"));
                break;
            case 6:
                xiugai_edi.setText(PerfHelper.getStringData("xiaoquqinggantest"));
                break;
            case 7:
                xiugai_edi.setText(PerfHelper.getStringData("xiaoqujobtest"));
                break;
            case 8:
                xiugai_edi.setText(PerfHelper.getStringData("xiaoquliketest"));
                break;
            case 9:
                xiugai_edi.setText(PerfHelper.getStringData("xiaoqucaddresstest"));
                break;
            case 10:
                xiugai_edi.setText(PerfHelper.getStringData("xiaoqugerensuomtest"));
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // The back button closes without saving. Only the right title button writes to PerfHelper.
        switch (v.getId()) {
            case R.id.title_back:
                this.finish();
                break;

            case R.id.title_btn_right:
                // The blank check trims, but the text saved below is not trimmed, so " 25 " is
                // stored with its spaces. Text made only of spaces is rejected with a toast.
                if (xiugai_edi.getText().toString().trim().length() > 0) {
                    // A type outside 1–10 stores nothing here, yet the screen still finishes
                    // below.
                    switch (type) {
                        case 1:
                            PerfHelper.setInfo("xiaoquusernametest", xiugai_edi.getText().toString());
                            break;
                        case 2:
                            PerfHelper.setInfo("xiaoquuseragetest", xiugai_edi.getText().toString());
                            break;
                        case 3:
                            PerfHelper.setInfo("xiaoqudianhuatest", xiugai_edi.getText().toString());
                            break;
                        case 4:
                            PerfHelper.setInfo("nowxiaoqutest", xiugai_edi.getText().toString());
                            break;
                        case 5:
                            PerfHelper.setInfo("xiaoxiaoquloupaitest", xiugai_edi.getText().toString());
                            break;
                        case 6:
                            PerfHelper.setInfo("xiaoquqinggantest", xiugai_edi.getText().toString());
                            break;
                        case 7:
                            PerfHelper.setInfo("xiaoqujobtest", xiugai_edi.getText().toString());
                            break;
                        case 8:
                            PerfHelper.setInfo("xiaoquliketest", xiugai_edi.getText().toString());
                            break;
                        case 9:
                            PerfHelper.setInfo("xiaoqucaddresstest", xiugai_edi.getText().toString());
                            break;
                        case 10:
                            PerfHelper.setInfo("xiaoqugerensuomtest", xiugai_edi.getText().toString());
                            break;
                    }
                    this.finish();
                } else {
                    Utils.showToast("数据不能为空");
                }
                break;
        }

    }
}
