/*
 * Shows a paged list of one user's repair records and lets the user rate each finished repair. For
 * ordinary lists, getDataFromNet builds the request URL from a string resource and a stored user
 * setting, fetches the JSON through DNDataSource, and maps each entry through parseJson into a
 * Listitem. It then caches the raw JSON per page in DBHelper. In those items, other holds the
 * completion time, other1 the status and other2 the feedback, and getListItemview reads these to
 * choose what each row shows. When oldtype starts with FAV_TAG, rows come from
 * DNDataSource.list_Fav instead, and a long press deletes a row. Picking one of five icons arms
 * the send button, which runs SendAync to post that rating; on success the list is reloaded on a
 * background thread.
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

public class UserBaoxiuListFragment extends LoadMoreListFragment<Listitem> {

	/**
	 * One header view, cached after the first inflation and reused by both getListHeadview
	 * overloads, so repeated calls only refresh its icon layout and text.
	 */
	View headview;
	RelativeLayout.LayoutParams relal;// 指明图片所在的位置

	/**
	 * The oldtype given here is the value later tested for the FAV_TAG prefix, which switches both
	 * the data source and the long-press delete.
	 */
	public static BaseFragment<Listitem> newInstance(String oldtype,String type) {
		UserBaoxiuListFragment lfrg = new UserBaoxiuListFragment();
		lfrg.initType(oldtype, type,"xxx");
		return lfrg;
	}

	@Override
	public boolean dealClick(Listitem obj, int i) {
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
		// Header height keeps a 445:235 ratio to the screen width minus 20dp, using integer
		// division; a 480px screen at density 1.5 gives 480 - 30 = 450, then 450 * 235 / 445 =
		// 237.
		int width = PerfHelper.getIntData(PerfHelper.P_PHONE_W)
				- DensityUtil.dip2px(mContext, 20);
		int h = (width * 235) / 445;
		mHead_Layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, h);
		// The icon is a square a quarter of the screen width (480 * 120 / 480 = 120px on a 480px
		// screen); the 11 left margin is raw pixels, not dp.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 120 / 480;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 120 / 480;
		// 指明图片所在的位置
		relal = new RelativeLayout.LayoutParams(w, h);
		relal.leftMargin = 11;
	}

	@Override
	public View getListItemview(View convertView, final Listitem obj, int position) {
		// Rows are recycled, so every branch below sets visibility, text and backgrounds again
		// rather than relying on what the inflated layout starts with.
		if (convertView == null) {
			convertView= LayoutInflater.from(mContext).inflate(R.layout.listitem_weixiujilu_n, null);
		}
		TextView des=(TextView) convertView.findViewById(com.example.palmtrends_utils.R.id.listitem_title);//反馈具体信息
		TextView visitTime=(TextView) convertView.findViewById(com.example.palmtrends_utils.R.id.listitem_des);//上门时间
		TextView doneTime=(TextView) convertView.findViewById(com.example.palmtrends_utils.R.id.listitem_date);//完成时间
		final View check_item=convertView.findViewById(R.id.check_item);
		final ImageView item1=(ImageView) convertView.findViewById(R.id.listitem_item1);
		final ImageView item2=(ImageView) convertView.findViewById(R.id.listitem_item2);
		final ImageView item3=(ImageView) convertView.findViewById(R.id.listitem_item3);
		final ImageView item4=(ImageView) convertView.findViewById(R.id.listitem_item4);
		final ImageView item5=(ImageView) convertView.findViewById(R.id.listitem_item5);
		final TextView send=(TextView) convertView.findViewById(R.id.listitem_send);
		TextView pingjia=(TextView) convertView.findViewById(R.id.listitem_pingjia);
		des.setText(obj.des);
		visitTime.setText("上门时间:"+obj.u_date);
		// Status "0" means the repair is not finished: the completion time reads as unfinished and
		// both the rating icons and the rating text are hidden.
		if(obj.other1.equals("0")){
			doneTime.setText("完成时间:未完成");
			check_item.setVisibility(View.GONE);
			pingjia.setVisibility(View.GONE);
		}else{
			doneTime.setText("完成时间:"+obj.other);
			check_item.setVisibility(View.VISIBLE);
			pingjia.setVisibility(View.GONE);
		}
		// Feedback "0" means no rating yet, so the row shows the send button and five icons all
		// reset to the unselected image.
		if(obj.other2.equals("0")){
			send.setText("评价");
			send.setBackgroundResource(R.drawable.send_btn_color);
			// A recycled row drops the send listener and the chosen icon of its earlier row until an
			// icon is tapped here.
			send.setOnClickListener(null);
			item1.setBackgroundResource(R.drawable.wybx_shifou_n);
			item2.setBackgroundResource(R.drawable.wybx_shifou_n);
			item3.setBackgroundResource(R.drawable.wybx_shifou_n);
			item4.setBackgroundResource(R.drawable.wybx_shifou_n);
			item5.setBackgroundResource(R.drawable.wybx_shifou_n);
			// Each icon highlights itself, clears the other four and gives send a new listener
			// that posts its own rating (1 to 5). Until an icon is tapped, send has no listener,
			// and a later tap replaces the earlier choice.
			item1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					item1.setBackgroundResource(R.drawable.wybx_shifou_h);
					item2.setBackgroundResource(R.drawable.wybx_shifou_n);
					item3.setBackgroundResource(R.drawable.wybx_shifou_n);
					item4.setBackgroundResource(R.drawable.wybx_shifou_n);
					item5.setBackgroundResource(R.drawable.wybx_shifou_n);
					send.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new SendAync(obj.nid,"1").execute((Void)null);
						}
					});
				}
			});
			item2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					item1.setBackgroundResource(R.drawable.wybx_shifou_n);
					item2.setBackgroundResource(R.drawable.wybx_shifou_h);
					item3.setBackgroundResource(R.drawable.wybx_shifou_n);
					item4.setBackgroundResource(R.drawable.wybx_shifou_n);
					item5.setBackgroundResource(R.drawable.wybx_shifou_n);
					send.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new SendAync(obj.nid,"2").execute((Void)null);
						}
					});
				}
			});
			item3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					item1.setBackgroundResource(R.drawable.wybx_shifou_n);
					item2.setBackgroundResource(R.drawable.wybx_shifou_n);
					item3.setBackgroundResource(R.drawable.wybx_shifou_h);
					item4.setBackgroundResource(R.drawable.wybx_shifou_n);
					item5.setBackgroundResource(R.drawable.wybx_shifou_n);
					send.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new SendAync(obj.nid,"3").execute((Void)null);
						}
					});
				}
			});
			item4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					item1.setBackgroundResource(R.drawable.wybx_shifou_n);
					item2.setBackgroundResource(R.drawable.wybx_shifou_n);
					item3.setBackgroundResource(R.drawable.wybx_shifou_n);
					item4.setBackgroundResource(R.drawable.wybx_shifou_h);
					item5.setBackgroundResource(R.drawable.wybx_shifou_n);
					send.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new SendAync(obj.nid,"4").execute((Void)null);
						}
					});
				}
			});
			item5.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					item1.setBackgroundResource(R.drawable.wybx_shifou_n);
					item2.setBackgroundResource(R.drawable.wybx_shifou_n);
					item3.setBackgroundResource(R.drawable.wybx_shifou_n);
					item4.setBackgroundResource(R.drawable.wybx_shifou_n);
					item5.setBackgroundResource(R.drawable.wybx_shifou_h);
					send.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new SendAync(obj.nid,"5").execute((Void)null);
						}
					});
				}
			});
		}else{
			// An already rated row hides the icons; the rating text is shown only when the status
			// is not "0".
			check_item.setVisibility(View.GONE);
			pingjia.setVisibility(View.VISIBLE);
			if(obj.other1.equals("0")){
				pingjia.setVisibility(View.GONE);
			}else{
				pingjia.setVisibility(View.VISIBLE);
			}
			// Feedback 1 to 5 maps to the same scale as the icons, from most satisfied to least;
			// any other number leaves the text as it was.
			switch (Integer.valueOf(obj.other2)) {
			case 1:pingjia.setText("服务评价:非常满意");break;
			case 2:pingjia.setText("服务评价:满意");break;
			case 3:pingjia.setText("服务评价:一般");break;
			case 4:pingjia.setText("服务评价:不满意");break;
			case 5:pingjia.setText("服务评价:非常不满意");break;
			}
		}
		return convertView;
	}
	@Override
	public void addListener() {
		super.addListener();
		// Only favourite lists get long-press deletion; other lists keep just the base class
		// listeners.
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
											   final int position, long id) {
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
													int arg1) {
									// The click position counts header rows, so the header count
									// is subtracted to index the adapter data. The row is then
									// also deleted from the listitemfa table by its n_mark, so it
									// does not come back from storage.
									mlistAdapter.datas.remove(position-mListview.getHeaderViewsCount());
									mlistAdapter.notifyDataSetChanged();
									DBHelper.getDBHelper().delete("listitemfa","n_mark=?", new String[] {li.n_mark});
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
					// Returning true consumes the long press, so no item click follows it.
					return true;
				}
			});
		}

	}
	@Override
	public View getListHeadview(Object obj,int type) {
		// This overload gives the header the sized icon layout and fixed placeholder text without
		// loading any image.
		System.out.println(type+"===");
		if(headview==null){
			headview= LayoutInflater.from(mContext).inflate(com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv=(TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv=(ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		tv.setText("========");
		return headview;
	}

	@Override
	public View getListHeadview(Listitem obj) {
		if(headview==null){
			headview= LayoutInflater.from(mContext).inflate(com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv=(TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv=(ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		// The icon path in the item is relative, so it is joined to Urls.main before the shared
		// image worker loads it into the header.
		ShareApplication.mImageWorker.loadImage(Urls.main+obj.icon, iv);
		tv.setText(obj.title);
		return headview;
	}


	/**
	 * 重写从网络获取数据的方法
	 */
	@Override
	public Data getDataFromNet(String head_url, String oldtype, int page, int count, boolean isRef, String parttype) throws Exception{
		Data data=null;
		//收藏处理
		if(oldtype.startsWith("FAV_TAG")){
			// The FAV_TAG prefix is removed so that only the favourite category name is passed on.
			data=DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, count);
		}else{
			String separate = "userId=";
			// The head_url passed in is replaced. The URL is the resource string plus "userId="
			// plus the stored p_user_setting value.
			head_url = ShareApplication.share.getResources()
					.getString(R.string.citylife_user_baoxiujilu_list_url)+separate;
			head_url = head_url+PerfHelper.getStringData("p_user_setting");
			String json=DNDataSource.CityLift_list_FromNET(head_url,oldtype,page,count,parttype,isRef);
			data=parseJson(json);
			// Nothing is cached when parsing yields no items, so an empty response leaves earlier
			// cached pages in place.
			if(data!=null&&data.list!=null&&data.list.size()>0){
				//如果是第一页，则先删除之前的缓存数据
				if(isRef){
					DBHelper.getDBHelper().delete("listinfo","listtype=?", new String[]{oldtype});
				}
				// Each page is stored under oldtype plus the page number, so page 2 of type "a"
				// uses "a2", with oldtype as the third argument.
				DBHelper.getDBHelper().insert(oldtype+page, json, oldtype);
			}
		}
		return data;
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A missing responseCode counts as success; any non-zero code aborts the load with a
		// DataException.
		if (jsonobj.has("responseCode")) {
			int code=jsonobj.getInt("responseCode");
			if(code!=0){
				throw new DataException("暂无保修记录");
			}
		}
		// The list array is required, and getJSONArray throws if it is missing, so the whole page
		// fails.
		JSONArray jsonay=jsonobj.getJSONArray("list");
		int count = jsonay.length();
		for(int i=0;i<count;i++){
			Listitem listItem =new Listitem();
			JSONObject itemJson=jsonay.getJSONObject(i);
			// The id is read outside the try, so an entry without an id fails the whole parse. An
			// error in any later field stops filling that entry's remaining fields, but the entry
			// is still added.
			listItem.nid=itemJson.getString("id");
			try {
				if (itemJson.has("iphone")) {
					listItem.phone = itemJson.getString("iphone");
				}
				if (itemJson.has("address")) {
					listItem.address = itemJson.getString("address");
				}
				if (itemJson.has("bife")) {
					listItem.des = itemJson.getString("bife");
				}
				if (itemJson.has("outAddtime")) {
					listItem.u_date = itemJson.getString("outAddtime");
				}
				if (itemJson.has("completeTime")) {
					listItem.other = itemJson.getString("completeTime");
				}
				if (itemJson.has("status")) {
					listItem.other1 = itemJson.getString("status");
				}
				if (itemJson.has("feedback")) {
					listItem.other2 = itemJson.getString("feedback");
				}
			}catch (Exception e){}
			listItem.getMark();
			data.list.add(listItem);
		}
		return data;
	}

	/**
	 * Posts one rating for one repair record off the UI thread and reports the outcome as a map
	 * whose responseCode is "0" on success or "1" when the server rejects it.
	 */
	class SendAync extends AsyncTask<Void,Void, HashMap<String, Object>>{
		private String id="0";
		private String type="1";


		public SendAync(String id,String type) {
			this.id=id;
			this.type = type;
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			// The user id here comes from the xiaoquuserid preference, not from p_user_setting as
			// in the list request.
			param.add(new BasicNameValuePair("userId", PerfHelper.getStringData("xiaoquuserid")));
			param.add(new BasicNameValuePair("type", type));
			param.add(new BasicNameValuePair("guaranteeId", id.toString()));
			HashMap<String, Object> mhashmap=new HashMap<String, Object>();
			try {
				String url = UserBaoxiuListFragment.this.getResources().getString(R.string.citylife_user_baoxiu_pingjia_url);
				String json = MySSLSocketFactory.getinfo(url, param);
				if (ShareApplication.debug) {
					System.out.println("确认:" + json);
				}
				// A null item (a non-zero code) counts as the failure code "1".
				Listitem item=parseJson(json);
				mhashmap.put("responseCode", item == null ? "1" : item.nid);
				mhashmap.put("results", item);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				mhashmap = null;
			} catch (Exception e) {
				e.printStackTrace();
				mhashmap = null;
			}
			return mhashmap;
		}

		/**
		 * Reads "code" rather than responseCode. For code 0, getString turns it into "0" in nid,
		 * which becomes the success value. Without a code key, getString throws and doInBackground
		 * returns null.
		 */
		public Listitem parseJson(String json) throws Exception {
			new Data();
			JSONObject jsonobj = new JSONObject(json);
			if (jsonobj.has("code")) {
				int code=jsonobj.getInt("code");
				if(code!=0){
					return null;
				}
			}
			Listitem listItem =new Listitem();
			listItem.nid=jsonobj.getString("code");
			return listItem;
		}
		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed for every outcome, including a null result.
			Utils.dismissProcessDialog();
			if (result != null) {
				if ("0".equals(result.get("responseCode"))) {
					Utils.showToast("确认成功");
					// reFlush runs on a new thread while mLoading is shown right away on the UI
					// thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							reFlush();
						}
					}).start();
					mLoading.setVisibility(View.VISIBLE);
				} else if("1".equals(result.get("responseCode"))) {
					Utils.showToast("确认失败");
				}
			}

		}

	}
}
