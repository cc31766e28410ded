/*
 * Settings and about screen: it shows the stored user id, a fixed "A M" value, the app version,
 * and the total size of files under FileUtils.sdPath, which getFilesInfo sums recursively into
 * size. onClick routes each item by id: item_1 runs an update check through MFUpdateService,
 * item_2 opens the dialer, item_4 opens feedback, item_5 opens a web article page and item_6
 * clears the cache. Cache clearing runs on a worker thread: it clears the image cache, deletes
 * files under sdPath, runs the app_sql_delete statements, then sets the size label to "0kb".
 * item_3 gets a listener but matches no case.
 */
package com.zalbetix.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.imofan.android.basic.update.MFUpdateListener;
import com.imofan.android.basic.update.MFUpdateService;
import com.tellevan.app.ShareApplication;
import com.tellevan.baseui.BaseActivity;
import com.tellevan.dao.DBHelper;
import com.tellevan.loadimage.Utils;
import com.utils.FileUtils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.io.File;

public class Version extends BaseActivity implements View.OnClickListener {
    View actionbar_title;
    TextView t_uid;
    TextView t_aid;
    TextView t_mail;
    TextView t_version;
    private Handler mhand;
    /**
     * Running byte total filled by getFilesInfo; it is not reset, and only onCreate computes it.
     */
    long size = 0;
    TextView text;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_st_version);
        // Created in onCreate on the main thread; the update callback posts its dialog through it.
        mhand = new Handler();
        t_uid = (TextView) findViewById(R.id.version_uid);
        t_uid.setText("UID: " + PerfHelper.getStringData("p_user_setting"));

        t_aid = (TextView) findViewById(R.id.version_aid);
        t_aid.setText("A M: " + "1.0.0");

        t_mail = (TextView) findViewById(R.id.version_email);

        t_version = (TextView) findViewById(R.id.version_code);
        t_version.setText("版本号: " + ShareApplication.getVersion());

        text = (TextView) findViewById(R.id.gengduo_neicun);

        getFilesInfo(FileUtils.sdPath);
        // The long total is narrowed to int, so 2^31 bytes or more wrap before formatting.
        text.setText(FileUtils.formatFileSize((int) size));
        findViewById(R.id.item_1).setOnClickListener(this);
        findViewById(R.id.item_2).setOnClickListener(this);
        findViewById(R.id.item_3).setOnClickListener(this);
        findViewById(R.id.item_4).setOnClickListener(this);
        findViewById(R.id.item_5).setOnClickListener(this);
        findViewById(R.id.item_6).setOnClickListener(this);

    }

    /**
     * Runs only when an alarm time is stored. The part after the first space must have at least
     * five characters; for example "... 08:30:00" gives "08:30". After the toast it opens
     * FeedBack.
     */
    public void showTime(View v) {
        String time = PerfHelper.getStringData("p_alarm_time_setting");
        if (time != null && !"".equals(time)) {
            Utils.showToast("提醒时间：" + time.split(" ")[1].substring(0,5)
                    + "\n" + "UID: "+PerfHelper.getStringData("p_user_setting")+"\nA M: "
                    + "1.0.0");
            Intent intent=new Intent();
            intent.setClass(this, FeedBack.class);
            startActivity(intent);
        }
    }

    public void things(View v) {
        // Reacts only to the title back button.
        if (v.getId() == R.id.title_back) {
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_1:
                // The progress dialog is dismissed by the wifi-off, failed, nothing-found and
                // new-version callbacks; onPerformUpdate leaves it open.
                Utils.showProcessDialog(this, "正在检查更新...");


                MFUpdateService.check(this, new MFUpdateListener() {

                    @Override
                    public void onWifiOff(Activity activity) {
                        Utils.showToast("你目前版本是最新版本");
                        Utils.dismissProcessDialog();
                    }

                    @Override
                    public void onPerformUpdate(Activity activity, int versionCode, String versionName,
                                                String description, String apk) {
                    }

                    @Override
                    public void onFailed(Activity activity) {
                        Utils.showToast("你目前版本是最新版本");
                        Utils.dismissProcessDialog();
                    }

                    @Override
                    public void onDetectedNothing(Activity activity) {
                        Utils.showToast("你目前版本是最新版本");
                        Utils.dismissProcessDialog();
                    }

                    @Override
                    public void onDetectedNewVersion(Activity activity, int versionCode,
                                                     String versionName, String description, final String apk) {
                        Log.v("onDetectedNothing :", "检查有更新");
                        Utils.dismissProcessDialog();
                        // the version name with dots removed is compared as an integer code
                        if (versionCode > Integer.parseInt(ShareApplication
                                .getVersion().replace(".", ""))) {
                            // The dialog is built and shown through mhand, the handler created in
                            // onCreate.
                            mhand.post(new Runnable() {
                                public void run() {
                                    new android.app.AlertDialog.Builder(Version.this)
                                            .setMessage("发现新版本，是否更新")
                                            .setPositiveButton("是",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            if (!apk.startsWith("http://")) {
                                                                Utils.showToast("参数错误");
                                                            } else {
                                                                Uri uri = Uri.parse(apk);
                                                                Intent it = new Intent(
                                                                        Intent.ACTION_VIEW, uri);
                                                                // startActivity throws when no app can view the
                                                                // link; the exception is caught and the user is
                                                                // asked to install a browser.
                                                                try {
                                                                    startActivity(it);
                                                                } catch (Exception e) {
                                                                    Utils.showToast("请安装浏览器");
                                                                    e.printStackTrace();
                                                                }
                                                                Utils.dismissProcessDialog();
                                                            }
                                                        }

                                                    })
                                            .setNegativeButton("否",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface arg0, int arg1) {
                                                        }
                                                    }).show();
                                }
                            });

                        } else {
                            Utils.showToast("你目前版本是最新版本");
                        }
                    }
                }, false, true);

                break;
            case R.id.item_2:
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:4000000000"));
                // NEW_TASK starts the dialer in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.item_4:
                Intent intent3 = new Intent();
                intent3.setClass(this, FeedBack.class);
                startActivity(intent3);
                break;
            case R.id.item_5:
                Intent intent4 = new Intent();
                intent4.setClass(this, ArticleActivityWeb.class);

                startActivity(intent4);

                break;
            case R.id.item_6:
                new AlertDialog.Builder(this).setMessage("是否清除缓存？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.showProcessDialog(Version.this, "正在清除缓存...");
                                // Clearing runs off the main thread; only the label update is
                                // posted back through Utils.h.
                                new Thread() {
                                    public void run() {
                                        ShareApplication.mImageWorker.mImageCache
                                                .clearCaches();
                                        // Deletes files only; the folder tree under sdPath stays.
                                        deleteFilesInfo(FileUtils.sdPath);
                                        DBHelper db = DBHelper.getDBHelper();
                                        String[] sqlinfos = getApplicationContext()
                                                .getResources()
                                                .getStringArray(
                                                        com.example.palmtrends_utils.R.array.app_sql_delete);
                                        // The delete statements come from the app_sql_delete
                                        // string array resource.
                                        db.deleteall(sqlinfos);
                                        Utils.dismissProcessDialog();
                                        Utils.showToast("缓存清理完毕");
                                        Utils.h.post(new Runnable() {
                                            public void run() {
                                                // The label is set to the literal "0kb", not through
                                                // formatFileSize, and size itself keeps its old
                                                // value.
                                                text.setText("0kb");
                                            }
                                        });
                                    }

                                    ;
                                }.start();
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Recurses into subfolders and deletes only files. listFiles returns null for a missing path
     * or a non-directory, and then nothing happens.
     */
    public void deleteFilesInfo(String path) {
        File f = new File(path);
        if (f.listFiles() != null) {
            for (File c : f.listFiles()) {
                if (c.isDirectory()) {
                    deleteFilesInfo(c.getAbsolutePath());
                } else
                    c.delete();
            }
        }
    }

    /**
     * Adds each file's length to the size field and walks subfolders by recursion; a missing or
     * unreadable path adds nothing.
     */
    private void getFilesInfo(String path) {
        File f = new File(path);
        if (f.listFiles() != null) {
            for (File c : f.listFiles()) {
                if (c.isDirectory()) {
                    getFilesInfo(c.getAbsolutePath());
                } else
                    size += c.length();
            }
        }
    }

}
