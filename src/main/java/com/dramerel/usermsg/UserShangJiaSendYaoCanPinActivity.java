/*
 * Collects the fields of a merchant post plus one or more photos and uploads them with UploadUtil.
 * pathlist feeds the photo grid and always ends with a "jia" placeholder that acts as the add
 * tile. Picked photos are inserted in front of it, and the placeholder is dropped just before
 * upload. Pressing send validates the fields and posts TO_UPLOAD_FILE to the handler, which calls
 * toUploadFile. UploadUtil reports back through the OnUploadProcessListener methods. Those turn
 * each callback into a handler message, so the result toast and finish run on the thread that
 * created the activity.
 */
package com.dramerel.usermsg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tellevan.app.ShareApplication;
import com.tellevan.loadimage.Utils;
import com.uploadmsg.SelectPicActivity;
import com.uploadmsg.UploadUtil;
import com.uploadmsg.UploadUtil.OnUploadProcessListener;
import com.utils.PerfHelper;
import com.zalbetix.part_activiy.WodexiaoquFenxiangActivity;
import com.youxiangxinxi.xiaoquzhushou.R;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: UserShangJiaSendYaoCanPinActivity
 * @Description: 商家邀约参观
 */
@SuppressWarnings("deprecation")
public class UserShangJiaSendYaoCanPinActivity extends Activity implements OnClickListener, OnUploadProcessListener {

    private static final String TAG = "uploadImage";
    /**
     * Posted from onClick so that toUploadFile runs from the handler rather than inside the click
     * callback.
     */
    protected static final int TO_UPLOAD_FILE = 1;
    /**
     * onUploadDone puts the response code itself into msg.what, or UPLOAD_SERVER_ERROR_CODE when the
     * body carries a nonzero responseCode. The handler reacts only when that code equals one of its
     * case values.
     */
    protected static final int UPLOAD_FILE_DONE = 10; // 上传文件响应
    /**
     * Set by onUploadDone in place of UPLOAD_FILE_DONE when the JSON body reports a nonzero
     * responseCode. It leads to the failure toast and finish.
     */
    private static final int UPLOAD_SERVER_ERROR_CODE = 7;
    /**
     * This and UPLOAD_IN_PROCESS match no handler case, so progress messages only reach
     * super.handleMessage and change nothing on screen.
     */
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;
    /**
     * Request code for SelectPicActivity, matched again in onActivityResult.
     */
    public static final int TO_SELECT_PHOTO = 3;
    private EditText jiage, huxing, mianji, louceng, des, x_name, l_name, phone, title, address;
    private String requestURL = "....";
    private TextView uploadImageResult;
    private EditText content;
    private ProgressBar progressBar;
    private TextView title_text, type_text;
    /**
     * Stays null until a photo is picked, and send refuses to upload while it is null. It holds
     * the last picked path, not the whole list.
     */
    private String picPath = null;
    private GridView mGridView;
    private ImageAdapter imgadapter;
    private ProgressDialog progressDialog;
    /**
     * Sent as the "personal" parameter: "1" by default, "1" or "2" when the two choice buttons are
     * pressed.
     */
    private String isSure = "1";
    /**
     * Holds picked file paths, newest first, followed by the "jia" placeholder, which must stay
     * last. The grid's add-tile checks use size() - 1, and toUploadFile removes that last entry.
     */
    private ArrayList<String> pathlist;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * these cases can touch views and call finish.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPLOAD_FILE_DONE:
                    // arg1 holds the raw response code and obj the response body, both set in
                    // onUploadDone. This text is printed only in debug builds.
                    String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时：" + UploadUtil.getRequestTime()
                            + "秒";

                    if (ShareApplication.debug) {
                        System.out.println("上传状态:" + result);
                    }
                    Utils.showToast("上传成功");

                    // Closes the form after a successful upload, so the list that had its
                    // placeholder removed is never shown again.
                    finish();

                    break;
                case TO_UPLOAD_FILE:
                    toUploadFile();
                    break;
                case UPLOAD_SERVER_ERROR_CODE:
                    Utils.showToast("上传失败");
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shangjiasendcanpin);
        // Replaces the field's initial value with the configured send URL before any upload can
        // start.
        requestURL = this.getResources().getString(R.string.citylife_user_zhushou_send_url);
        initView();

    }

    private void initView() {
        x_name = (EditText) findViewById(R.id.shouhuoren_name);
        title = (EditText) findViewById(R.id.shouhuoren_title);

        address = (EditText) findViewById(R.id.shouhuoren_address);
        huxing = (EditText) findViewById(R.id.shouhuoren_huxin);
        jiage = (EditText) findViewById(R.id.shouhuoren_jiage);
        louceng = (EditText) findViewById(R.id.shouhuoren_louceng);
        mianji = (EditText) findViewById(R.id.shouhuoren_mianji);
        des = (EditText) findViewById(R.id.shouhuoren_des);
        // content is the same EditText as des. The description is therefore sent as "bife", as
        // "chuan" and in the params map.
        content = des;
        l_name = (EditText) findViewById(R.id.shouhuoren_ren);
        phone = (EditText) findViewById(R.id.shouhuoren_phone);

        findViewById(R.id.title_send).setOnClickListener(this);

        title_text = (TextView) findViewById(R.id.title_text);

        type_text = (TextView) findViewById(R.id.type_text);

        findViewById(R.id.title_send).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);

        progressDialog = new ProgressDialog(UserShangJiaSendYaoCanPinActivity.this);
        pathlist = new ArrayList<String>();
        // The placeholder entry that getView draws as the add tile. Its position marks the add
        // tile for the click handlers.
        pathlist.add("jia");
        mGridView = (GridView) findViewById(R.id.paizhao_gridview);
        imgadapter = new ImageAdapter(UserShangJiaSendYaoCanPinActivity.this);
        mGridView.setAdapter(imgadapter);
        mGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Only the last cell, the add tile, opens the picker. Tapping a photo does
                // nothing.
                if (arg2 == pathlist.size() - 1) {
                    Intent intent = new Intent(UserShangJiaSendYaoCanPinActivity.this, SelectPicActivity.class);
                    startActivityForResult(intent, TO_SELECT_PHOTO);

                }

            }
        });
        mGridView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                // Photos can be deleted by long press; the add tile cannot. arg2 is final so the
                // dialog's callback can use the index later.
                if (arg2 != pathlist.size() - 1) {
                    new AlertDialog.Builder(UserShangJiaSendYaoCanPinActivity.this).setMessage("是否删除此照片？")
                            .setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    pathlist.remove(arg2);
                                    if (imgadapter != null) {
                                        imgadapter.notifyDataSetChanged();
                                    }
                                }
                            }).setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    }).show();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                this.finish();
                break;

            case R.id.title_send:
                // Every field must be non-empty after trimming, except louceng and phone, which
                // are checked untrimmed. Text made only of spaces passes for those two.
                if (x_name.getText().toString().trim().equals("") || title.getText().toString().trim().equals("")
                        || address.getText().toString().trim().equals("")
                        || huxing.getText().toString().trim().equals("")
                        || mianji.getText().toString().trim().equals("")
                        || jiage.getText().toString().trim().equals("") || louceng.getText().toString().equals("")
                        || des.getText().toString().trim().equals("") || l_name.getText().toString().trim().equals("")
                        || phone.getText().toString().equals("")) {
                    Utils.showToast("请将资料填写完整在发布");
                } else {
                    // The upload is queued through the handler instead of being called directly.
                    if (picPath != null) {
                        handler.sendEmptyMessage(TO_UPLOAD_FILE);
                    } else {
                        Toast.makeText(UserShangJiaSendYaoCanPinActivity.this, "上传的文件路径出错", Toast.LENGTH_LONG).show();
                    }

                }
                break;
            // These two cases set the "personal" value sent in toUploadFile.
            case R.id.wybx_shifou_shi:
                isSure = "1";
                break;
            case R.id.wybx_shifou_fou:
                isSure = "2";
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case TO_SELECT_PHOTO:
                    // The picker returns the file path in the "photo_path" extra. Inserting at
                    // index 0 keeps the "jia" placeholder last.
                    picPath = data.getStringExtra("photo_path");
                    pathlist.add(0, picPath);
                    if (imgadapter != null) {
                        imgadapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /***
     * 上传服务器响应回调
     */
    @Override
    public void onUploadDone(int responseCode, String message) {
        // Closes the "uploading" dialog that toUploadFile opened, before the outcome is reported.
        progressDialog.dismiss();

        Message msg = Message.obtain();
        // By default the handler gets the response code itself as the message code.
        msg.what = responseCode;
        try {
            // Example: response code 10 with body {"responseCode":3} becomes code 7, so the user
            // sees the failure toast. With {"responseCode":0} it stays 10 and counts as success.
            if (responseCode == UPLOAD_FILE_DONE && new JSONObject(message).getInt("responseCode") != 0) {
                msg.what = UPLOAD_SERVER_ERROR_CODE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    private class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Counts the placeholder too, so the grid always shows at least the add tile.
            return pathlist.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when no recycled view is supplied. Otherwise the old cell is
                // reused and its image is replaced below.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_paizhao, null);
            }
            ImageView img = (ImageView) convertView.findViewById(R.id.ItemImage);

            String path = pathlist.get(position);
            // Entries starting with "jia" are drawn with the add icon; any other entry is treated
            // as a file path.
            if (path.startsWith("jia")) {
                img.setImageResource(R.drawable.paizhao_jia_img);
            } else {
                img.setImageResource(R.drawable.ic_launcher);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // An inSampleSize of 4 decodes at a quarter of the width and height, one sixteenth
                // of the pixels, to keep memory use low for grid thumbnails.
                options.inSampleSize = 4;
                Bitmap bm = BitmapFactory.decodeFile(path, options);
                img.setImageBitmap(bm);
            }

            return convertView;

        }

    }

    /**
     * Shows the progress dialog, registers this activity for upload callbacks, and then sends
     * every listed photo under the "file1" key with the fields in the query string.
     */
    private void toUploadFile() {
        progressDialog.setMessage("正在上传文件...");
        progressDialog.show();
        String fileKey = "file1";
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this);
        Map<String, String> params = new HashMap<String, String>();
        // The description is also sent in the params map, unencoded, as "content".
        params.put("content", content.getText().toString());

        // 去掉末尾的“添加”占位项
        pathlist.remove(pathlist.size() - 1);
        // This value and, through enc, the text fields below are URL-encoded.
        String vs = content.getText().toString();
        try {
            // The "utf-8" charset is always supported, so the catch is not expected to run. If it
            // did, vs would stay unencoded.
            vs = URLEncoder.encode(vs, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Parameters are appended straight after requestURL, so the configured URL must already
        // end where "personal=" can follow. p_user_setting goes as its own uid value.
        uploadUtil.uploadFile(pathlist, fileKey, requestURL + "personal=" + isSure + "&name="
                + WodexiaoquFenxiangActivity.encode(x_name) + "&title=" + WodexiaoquFenxiangActivity.encode(title)
                + "&price=" + WodexiaoquFenxiangActivity.encode(jiage) + "&address=" + WodexiaoquFenxiangActivity.encode(address)
                + "&layout=" + WodexiaoquFenxiangActivity.encode(huxing) + "&floor=" + WodexiaoquFenxiangActivity.encode(louceng)
                + "&area=" + WodexiaoquFenxiangActivity.encode(mianji)
                + "&bife=" + WodexiaoquFenxiangActivity.encode(des) + "&type=" + getIntent().getStringExtra("type")
                + "&userName=" + WodexiaoquFenxiangActivity.encode(l_name) + "&iphone=" + WodexiaoquFenxiangActivity.encode(phone)
                + "&uid=" + PerfHelper.getStringData("p_user_setting") + "&chuan=" + vs,
                // 参数
                params);

    }

    /***
     * 上传服务器中
     */
    @Override
    public void onUploadProcess(int uploadSize) {
        // The upload size is passed in arg1. The handler has no case for this code.
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
        handler.sendMessage(msg);
    }

    /***
     * 准备上传
     */
    @Override
    public void initUpload(int fileSize) {
        // The file size goes in arg1 and, like progress, is dropped by the handler.
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
        handler.sendMessage(msg);
    }
}
