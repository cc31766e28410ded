/*
 * Shows a message thread as a paged list and lets the user send a new message from an edit box at
 * the bottom. The fragment's type string is this class name followed by an id. findView strips the
 * name off to get friendId and wires the send button. The send button's background thread posts
 * the message and reports back through a local handler, which refreshes the list on success.
 * getDataFromNet builds the thread URL, turns the reply into list items through parseJson and
 * caches the raw JSON per page. Types starting with "FAV_TAG" read saved favourites instead, and
 * onResume reloads the list when the stored city has changed.
 */
package com.dramerel.usermsg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.Urls;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserLinJuDuiHuaFragment extends LoadMoreListFragment<Listitem> {

	View headview;
	LinearLayout.LayoutParams frla;
	RelativeLayout.LayoutParams mLa, relal;
	ColorStateList csl_r, csl_n;

	private EditText item_edit;
	private TextView item_send;
	String friendId = "0";

	/**
	 * Passes type and partType to initType with an empty third argument. The other methods expect
	 * that type string, read back as mOldtype or oldtype, to be this class name plus an id.
	 */
	public static BaseFragment<Listitem> newInstance(String type,
			String partType) {
		UserLinJuDuiHuaFragment tf = new UserLinJuDuiHuaFragment();
		tf.initType(type, partType, "");
		return tf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vgroup,
			Bundle savedInstanceState) {
		// layout_id is assigned before delegating, so the inherited onCreateView that runs next
		// sees the chat layout.
		layout_id = R.layout.list_loadmoresinglerlist_liaotian;
		return super.onCreateView(inflater, vgroup, savedInstanceState);
	}

	/**
	 * 控件查找
	 */
	@Override
	public void findView() {
		super.findView();
		// Example: mOldtype "UserLinJuDuiHuaFragment42" gives friendId "42". A type without that
		// prefix is used whole.
		friendId = mOldtype.replace("UserLinJuDuiHuaFragment", "");
		item_edit = (EditText) mMain_layout.findViewById(R.id.item_eidtext);
		item_send = (TextView) mMain_layout.findViewById(R.id.item_send);
		// Carries results from the send thread back to this handler. 1001 closes the progress
		// dialog, shows a success toast and calls update(). 1004 closes the dialog and shows a
		// failure toast. Other codes are ignored.
		Handler mhandler = new Handler() {
			public void handleMessage(Message mess) {
				switch (mess.what) {
				case 1001:
					Utils.dismissProcessDialog();
					Utils.showToast("发送成功,请刷新...");
					update();
					break;
				case 1004:
					Utils.dismissProcessDialog();
					Utils.showToast("发送失败,请稍后再试...");
					break;
				default:
					break;
				}
			}
		};

		item_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty box nothing happens: no dialog is shown and no request is sent.
				if (item_edit.getText().toString().length() != 0) {
					Utils.showProcessDialog(mContext, "正在发送...");

					// The request runs off the calling thread. The edit text is read inside run(),
					// so the text sent is whatever the box holds when the thread reaches that
					// line.
					new Thread() {
						@Override
						public void run() {
							ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
							BasicNameValuePair mPair01 = new BasicNameValuePair(
									"friendId", friendId);
							BasicNameValuePair mPair02 = new BasicNameValuePair(
									"title", item_edit.getText().toString());
							BasicNameValuePair mPair03 = new BasicNameValuePair(
									"userId",
									PerfHelper.getStringData("p_user_setting"));
							list.add(mPair01);
							list.add(mPair02);
							list.add(mPair03);
							try {
								// Posts friendId, title (the typed text) and userId (the stored
								// p_user_setting value) to citylife_sendliaotian_url. Any
								// exception, including a resource lookup failure or unparseable
								// JSON, ends in message 1004.
								String json = DNDataSource
										.list_FromNET(
												getResources()
														.getString(
																R.string.citylife_sendliaotian_url),
												list);
								if (ShareApplication.debug) {
									System.out.println("修改返回:" + json);
								}
								new Data();
								JSONObject jsonobj = new org.json.JSONObject(json);
								if (jsonobj.has("responseCode"))
								{
									int code = jsonobj.getInt("responseCode");

									// A responseCode of 0 counts as success. Any other value
									// counts as failure.
									if (code == 0) {
										mhandler.sendEmptyMessage(1001);

									} else {
										mhandler.sendEmptyMessage(1004);
									}
								}
							} catch (Resources.NotFoundException e) {
								e.printStackTrace();
								mhandler.sendEmptyMessage(1004);
							} catch (Exception e) {
								e.printStackTrace();
								mhandler.sendEmptyMessage(1004);
							}
						}
					}.start();
				}
			}
		});

		// Sizes are scaled from the stored phone width against 640- and 480-pixel designs using
		// integer division. For a width of 720: head height is 720*330/640 = 371, the icon is
		// 180x180, and relal is 720*120/480 = 180 by 720*92/480 = 138.
		csl_r = getResources()
				.getColorStateList(R.color.list_item_title_r);
		csl_n = getResources()
				.getColorStateList(R.color.list_item_title_n);
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 330 / 640;
		mHead_Layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				h);
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 160 / 640;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 160 / 640;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		mLa = new RelativeLayout.LayoutParams(w, h);

		frla = new LinearLayout.LayoutParams(w, h);
		w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 120 / 480;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 92 / 480;
		relal = new RelativeLayout.LayoutParams(w, h);
		relal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relal.rightMargin = 10;
		// Looks up the part name whose part_sa equals mOldtype. On failure the exception is only
		// printed and part_name stays null, so parseJson tags items with "..._null".
		try {
			part_name = DBHelper.getDBHelper().select("part_list", "part_name",
					"part_sa=?", new String[] { mOldtype });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private String part_name;

	/**
	 * 列表数据
	 */
	@Override
	public View getListItemview(View view, Listitem item, int position) {
		// A fresh row is inflated on every call and the passed-in view is not reused. Only the
		// title is filled.
		view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_liaotian_h, null);
		TextView title = (TextView) view
				.findViewById(com.example.palmtrends_utils.R.id.listitem_title);

		title.setText(item.title);
		return view;
	}

	public void getDistance(Listitem item) {
	}

	/**
	 * 添加监听接口
	 */
	@Override
	public void addListener() {
		super.addListener();
		// The long-press delete is attached only for favourite types. Other types get only the
		// listeners from super.addListener.
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View itemView, final int itemPosition, long itemId) {
							final Listitem li = (Listitem) parent
									.getItemAtPosition(itemPosition);
							new AlertDialog.Builder(
									getActivity()).setMessage("您确认要删除本条记录吗？")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Subtracting the header count turns the list
													// position into an adapter index. For example,
													// position 3 with one header removes datas[2]. The
													// row is also removed from listitemfa by its n_mark.
													mlistAdapter.datas
															.remove(itemPosition
																	- mListview
																			.getHeaderViewsCount());
													mlistAdapter
															.notifyDataSetChanged();
													DBHelper.getDBHelper()
															.delete("listitemfa",
																	"n_mark=?",
																	new String[] { li.n_mark });
												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).show();
							// Returning false leaves the long press unconsumed.
							return false;
						}
					});
		}
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		// Returns true only when the adapter has data and item is non-null. No navigation happens
		// here.
		boolean isgolist = false;
		if (mlistAdapter != null && mlistAdapter.datas.size() > 0 && item != null) {
			isgolist = true;

		}

		return isgolist;
	}

	@Override
	public View getListHeadview(Object obj, int type) {
		// A single header view is inflated once and reused by both getListHeadview overloads. Each
		// call only rewrites its contents.
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_title);
		TextView view = (TextView) headview.findViewById(R.id.head_title_des);
		ImageView iv = (ImageView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_icon);

		iv.setLayoutParams(mHead_Layout);

		// This overload sets a fixed placeholder title and the head image size. It never fills the
		// description view.
		tv.setText("========");
		return headview;
	}

	@Override
	public View getListHeadview(Listitem item) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		TextView des = (TextView) headview.findViewById(R.id.head_title_des);
		des.setText(item.des);
		iv.setLayoutParams(mHead_Layout);
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, iv);
		// item.title must be non-null because it is trimmed. The icon is loaded from Urls.main
		// followed by item.icon.
		tv.setText(item.title.trim());

		return headview;
	}

	/**
	 * A responseCode other than 0 posts 1004 to the inherited mHandler and returns an empty Data.
	 * A missing responseCode is treated like success. The "list" array and each entry's "id" are
	 * required, so a missing one throws out of the method. "title" is optional.
	 */
	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();

		JSONObject jsonobj = new org.json.JSONObject(json);
		if (jsonobj.has("responseCode"))
		{
			int code = jsonobj.getInt("responseCode");

			if (code != 0) {
				mHandler.sendEmptyMessage(1004);
				return data;
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");// 列表数组的名字
		int count = jsonay.length();

		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);

			o.nid = obj.getString("id");// "id"列表的数据ID
			o.sa = mOldtype + "_" + part_name;
			try {
				if (obj.has("title"))
					o.title = obj.getString("title");
			} catch (Exception e) {

			}
			o.getMark();
			data.list.add(o);
		}
		return data;
	}

	/**
	 * For non-favourite types, the id taken from oldtype goes into userId and the stored
	 * p_user_setting value goes into friendId. This is the reverse pairing from the send request
	 * in findView. Example: "FAV_TAGabc" reads favourites for "abc".
	 */
	@Override
	public Data getDataFromNet(String url, String oldtype, int page,
			int pagesize, boolean isdownjson, String parttype) throws Exception {
		Data data;

		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(
					oldtype.replace("FAV_TAG", ""), page, pagesize);
		} else {
			String json = DNDataSource
					.CityLift_list_FromNET(
							ShareApplication.share
									.getResources()
									.getString(R.string.citylife_liaotian_url)
									+ "&userId="
									+ oldtype.replace(
											"UserLinJuDuiHuaFragment", "")
									+ "&friendId="
									+ PerfHelper
											.getStringData("p_user_setting"),
							oldtype, page, pagesize, parttype, isdownjson);
			data = parseJson(json);

			// The cache is written only when at least one item was parsed. On a pull-down load
			// (isdownjson) the type's listinfo rows are cleared first. The raw JSON is stored
			// under oldtype+page, for example "UserLinJuDuiHuaFragment42" page 1 becomes
			// "UserLinJuDuiHuaFragment421".
			if (data != null && data.list != null && data.list.size() > 0) {
				if (isdownjson) {
					DBHelper.getDBHelper().delete("listinfo", "listtype=?",
							new String[] { oldtype });
				}
				DBHelper.getDBHelper().insert("" + oldtype + page, json,
						oldtype);
			}
		}

		return data;
	}

	Handler bar_ani_hanHandler = new Handler() {
		public void handleMessage(Message mess) {
			switch (mess.what) {
			case 1:

				break;
			}
		}
	};

	/**
	 * Captured when the fragment is constructed, so the first onResume compares against the city
	 * stored at creation.
	 */
	String nowcity = PerfHelper.getStringData("p_city");

	@Override
	public void onResume() {
		super.onResume();

		// When the stored city differs from the last one seen, the new value is remembered and
		// reFlush runs on a new thread.
		if (!nowcity.equals(PerfHelper.getStringData("p_city"))) {
			nowcity = PerfHelper.getStringData("p_city");

			new Thread(new Runnable() {

				@Override
				public void run() {
					reFlush();
				}
			}).start();
		}
	}

	View.OnClickListener oncilc = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setAction(mContext.getResources().getString(
					R.string.activity_keyword));
			intent.putExtra("parttpye", v.getTag().toString());
			startActivity(intent);
		}
	};

}
