/*
 * Loads a list of repair records, either from locally stored favourites or from a network endpoint
 * keyed by the stored user id, and shows each one as a row with address, phone, visit time,
 * completion state and a feedback rating. Network pages are parsed by parseJson and cached in the
 * local database before the base list fragment displays them. A row that is not yet complete gets
 * a button that starts SendAync, which posts a confirmation for that record's nid. On a success
 * code the list is refreshed. For favourite lists, a long press offers to delete the row from both
 * the adapter and the database.
 */
package com.zalbetix.part_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbetix.entity.DensityUtil;
import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.dao.Urls;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.exceptions.DataException;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class WuguanBaoxiuListFragment extends LoadMoreListFragment<Listitem>{
	/**
	 * The oldtype passed here is later checked for the FAV_TAG prefix, which switches both data
	 * loading and the long-press delete behaviour.
	 */
	public static BaseFragment<Listitem> newInstance(String oldtype, String parttype) {
		WuguanBaoxiuListFragment fragment = new WuguanBaoxiuListFragment();
		fragment.initType(oldtype, parttype, "xxx");
		return fragment;
	}

	/**
	 * Returning true for every row reports each click as handled without any further action.
	 */
	@Override
	public boolean dealClick(Listitem listitem, int position) {
		return true;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void findView() {
		super.findView();
		// The header height keeps a 445:235 ratio over the screen width minus 20dp. For example, a
		// 480px-wide screen where 20dp is 30px gives (480 - 30) * 235 / 445 = 237 after integer
		// division.
		int h = (PerfHelper.getIntData(PerfHelper.P_PHONE_W) - DensityUtil.dip2px(mContext,  20)) * 235 / 445;
		mHead_Layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, h);
		// Width and height are both a quarter of the screen width, so a 480px screen gives a
		// 120x120 box. The left margin of 11 is in raw pixels.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W)*120/480;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W)*120/480;
		relativeLayoutParams = new RelativeLayout.LayoutParams(w, h);
		relativeLayoutParams.leftMargin = 11;
	}
	@Override
	public View getListItemview(View contentview, final Listitem item, int position) {
		// A recycled row view is reused as is, so every field below is set again on each call to
		// avoid showing another item's values.
		if (contentview == null) {
			contentview = LayoutInflater.from(mContext).inflate(R.layout.listitem_weixiujilu_wuguan, null);
		}
		TextView title = (TextView) contentview.findViewById(com.example.palmtrends_utils.R.id.listitem_title);
		TextView item1 = (TextView) contentview.findViewById(R.id.listitem_item1);
		TextView item2 = (TextView) contentview.findViewById(R.id.listitem_item2);
		TextView item3 = (TextView) contentview.findViewById(R.id.listitem_item3);
		TextView item4 = (TextView) contentview.findViewById(R.id.listitem_item4);
		TextView item5 = (TextView) contentview.findViewById(R.id.listitem_item5);
		TextView send = (TextView)contentview.findViewById(R.id.listitem_send);
		title.setText(item.des);
		item1.setText("保修住址:" + item.address);
		item2.setText("联系电话:" + item.phone);
		item3.setText("上门时间:" + item.u_date);
		// Status "0" means the record is unfinished, and only then is the confirm button active.
		// It sends this item's nid.
		if (item.other1.equals("0")) {
			item4.setText("完成时间:未完成");
			send.setText("完成");
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new SendAync(item.nid).execute((Void)null);
				}
			
			});
			send.setBackgroundResource(R.drawable.send_btn_color);
		} else {
			item4.setText("完成时间:" + item.other);
			send.setText("已完成");
			// A no-op listener replaces any click handler left over from a recycled unfinished
			// row.
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {}
			
			});
			send.setBackgroundResource(R.color.btn_hui);
		}
		
		// Feedback is parsed as an integer from 0 (not rated) to 5. Any other value leaves item5's
		// text unchanged.
		switch (Integer.valueOf(item.other2)) {
		case 0:
			item5.setText("客户评价:未评价");
			break;
		case 1:
			item5.setText("客户评价:非常满意");
			break;
		case 2:
			item5.setText("客户评价:满意");
			break;
		case 3:
			item5.setText("客户评价:一般");
			break;
		case 4:
			item5.setText("客户评价:不满意");
			break;
		case 5:
			item5.setText("客户评价:非常不满意");
			break;
		}
		return contentview;
	}
	
	@Override
	public void addListener() {
		super.addListener();
		// Long-press deletion is attached only for favourite lists, whose oldtype starts with
		// FAV_TAG.
		if (mOldtype.startsWith("FAV_TAG")) {// 我的收藏
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					final Listitem li= (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The list position includes header views, so the header count is
							// subtracted to get the adapter index. The database row is then
							// removed by the item's n_mark.
							mlistAdapter.datas.remove(position-mListview.getHeaderViewsCount());
							mlistAdapter.notifyDataSetChanged();
							DBHelper.getDBHelper().delete("listitemfa", "n_mark=?", new String[]{li.n_mark});
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
					// Returning false reports the long press as not consumed.
					return false;
				}
			});
		}
	}
	
	
	/**
	 * headview is inflated once and shared by both getListHeadview overloads, so each call
	 * rewrites the same view.
	 */
	RelativeLayout.LayoutParams relativeLayoutParams;
	View headview;
	/**
	 * This overload sets only the header's layout and a placeholder title. No image is loaded.
	 */
	@Override
	public View getListHeadview(Object obj, int type) {
		System.out.println(type+"===");
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		tv.setText("========");
		return headview;
	}
	/**
	 * Loads the item's icon from Urls.main plus its relative path into the shared header and shows
	 * its title.
	 */
	@Override
	public View getListHeadview(Listitem obj) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		ShareApplication.mImageWorker.loadImage(Urls.main + obj.icon,iv);
		tv.setText(obj.title);
		return headview;
	}
	@Override
	public Data getDataFromNet(String path, String oldType, int curpage, int count, boolean isfirst, String parttype) throws Exception {
		Data data = null;
		// The FAV_TAG prefix is stripped to leave the favourite category passed to the local
		// lookup.
		if (oldType.startsWith("FAV_TAG")) {// 收藏
			data = DNDataSource.list_Fav(oldType.replace("FAV_TAG", ""),
					curpage, count);
		} else {// 网络
			// The request URL is the configured list URL with userId appended from the
			// "p_user_setting" preference.
			String json = DNDataSource.CityLift_list_FromNET(ShareApplication.share.getResources().getString(R.string.citylife_user_baoxiujilu_list_url)+"userId="+PerfHelper.getStringData("p_user_setting"),oldType, curpage, count, parttype, isfirst);
			data = parseJson(json);
			// Only non-empty pages are cached, under the key oldType + curpage. On a refresh
			// (isfirst), older cached pages of this type are deleted first so stale pages do not
			// mix with new ones.
			if (data != null && data.list != null && data.list.size() > 0) {
				if (isfirst) {
				    DBHelper.getDBHelper().delete("listinfo", "listtype=?",new String[] { oldType });
				}
				DBHelper.getDBHelper().insert(oldType + curpage, json, oldType);
			}
		}
		return data;
	}

	/**
	 * A missing responseCode is accepted. Any non-zero code throws DataException, which ends the
	 * load.
	 */
	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		if (jsonobj.has("responseCode")) {
			int code = jsonobj.getInt("responseCode");
			if (code != 0) {
				throw new DataException("暂无保修记录");
			}
		}
		// The "list" array and each entry's "id" are required. If either is missing, getJSONArray
		// or getString throws and the whole page fails.
		JSONArray array = jsonobj.getJSONArray("list");
		int size = array.length();
		for (int i = 0; i < size; i++) {
			Listitem item = new Listitem();
			JSONObject obj = array.getJSONObject(i);
			item.nid = obj.getString("id");
			
			// Optional fields are read in order. If one read throws, the rest for that entry stay
			// unset, but the entry is still added.
			try {
				if (obj.has("iphone")) {
					item.phone = obj.getString("iphone");
				}
				if(obj.has("address")){
					item.address = obj.getString("address");
				}
				if (obj.has("bife")) {
					item.des = obj.getString("bife");
				}
				if (obj.has("outAddtime")) {
					item.u_date = obj.getString("outAddtime");
				}
				if (obj.has("completeTime")) {
					item.other = obj.getString("completeTime");
				}
				if (obj.has("status")) {
					item.other1 = obj.getString("status");
				}
				if (obj.has("feedback")) {
					item.other2 = obj.getString("feedback");
				}
			} catch (Exception e) {
			}
			item.getMark();
			data.list.add(item);
		}
		return data;
	}
	/**
	 * Posts one completion confirmation off the main thread and reports the outcome with a toast.
	 * The id default is always replaced by the constructor.
	 */
	class SendAync extends AsyncTask<Void, Void, HashMap<String, Object>> {
		private String id = "0";
		public SendAync(String id) {
			this.id = id;
		}
		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", PerfHelper.getStringData("xiaoquuserid")));
			param.add(new BasicNameValuePair("guaranteeId", id.toString()));
			
			HashMap<String, Object> mhashmap =new HashMap<String, Object>();
			try {
				// The request sends userId from the "xiaoquuserid" preference and guaranteeId set
				// to the record id.
				String result = MySSLSocketFactory.getinfo(getResources().getString(R.string.citylife_wuguan_baoxiujilu_queren_url), param);
				if (ShareApplication.debug) {
					System.out.println("确认:"+result);
				}
				// A non-zero code makes parseJson return null, which counts as the failure code "1".
				Listitem item=parseJson(result);
				mhashmap.put("responseCode", item == null ? "1" : item.nid);
				mhashmap.put("results", item);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				mhashmap=null;
			} catch (Exception e) {
				e.printStackTrace();
				mhashmap=null;
			}
			
			return mhashmap;
		}
		
		/**
		 * This overload shadows the fragment's parseJson inside the task and returns a Listitem
		 * holding only the code.
		 */
		public  Listitem parseJson(String json) throws Exception {
			Data data = new Data();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("code")) {
				int code = jsonobj.getInt("code");
				if (code != 0) {
					return null;
				}
			}
			Listitem li=new Listitem();
			// When code is absent, getString throws. doInBackground then returns null, and no
			// toast is shown.
			li.nid=(jsonobj.getString("code"));
			return li;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			// A null result, from any exception in doInBackground, shows no message.
			if (result != null) {
				if ("0".equals(result.get("responseCode"))) {
					Utils.showToast("确认成功");
					// reFlush runs on a new thread while the loading indicator is made visible.
					new Thread(new Runnable() {
						@Override
						public void run() {
							reFlush();
						}
					}).start();
					mLoading.setVisibility(View.VISIBLE);//刷新
				} else if ("1".equals(result.get("responseCode"))) {
					Utils.showToast("确认失败");
				}
			}
		}

	}
	
}
