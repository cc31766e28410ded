/*
 * Lists the property management phone contacts for the village id kept in preferences, showing
 * each entry's name and opening the dialer with its number when the row's des view is tapped.
 * getDataFromNet requests the list, or reads favourites for FAV_TAG types, and parseJson maps each
 * entry's name and iphone fields into the Listitem address and phone. A non-zero responseCode is
 * raised as a DataException that carries a message, rather than returned as an empty list. Each
 * reFlush first writes the stored village description into the main layout's text view, so the
 * view must already be created when it runs.
 */
package com.zalbetix.part_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.tellevan.dao.Urls;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.exceptions.DataException;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class WuGuanPhoneListFragment extends LoadMoreListFragment<Listitem> {

	/**
	 * Creates the fragment and sets its type and part type through initType.
	 */
	public static BaseFragment<Listitem> newInstance(String type,
			String parttype) {

		WuGuanPhoneListFragment tf = new WuGuanPhoneListFragment();
		tf.initType(type, parttype, "xxx");
		return tf;

	}

	/**
	 * Row taps do nothing here; calling goes through the des view's own listener.
	 */
	@Override
	public boolean dealClick(Listitem item, int position) {
		
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {
		// layout_id is assigned before delegating, so the base onCreateView builds this screen's
		// layout, which holds the text view that reFlush fills.
		layout_id = R.layout.list_loadmoresinglerlist_wuye;

		return super.onCreateView(inflater, view, savedInstanceState);
	}

	@Override
	public void findView() {
		super.findView();
		// The header height keeps a 445 by 235 ratio over the phone width minus 20dp; on a 720
		// wide screen where 20dp is 40 pixels, (720 - 40) * 235 / 445 = 359.
		int h = (PerfHelper.getIntData(PerfHelper.P_PHONE_W) - DensityUtil.dip2px(mContext, 20.0F))
				* 235
				/ 445;
		this.mHead_Layout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, h);
		// A square a quarter of the phone width, for example 120 by 120 on a 480 wide screen.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 120 / 480;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 120 / 480;

		this.relal = new RelativeLayout.LayoutParams(w, h);
		relal.leftMargin = 11;
	}

	RelativeLayout.LayoutParams relal;

	/** Each load of the list shows the intro of the community it is for. */
	@Override
	public void reFlush() {
		// mMain_layout must already contain R.id.text when a reload starts.
		TextView txt = (TextView) mMain_layout.findViewById(R.id.text);
		txt.setText("小区介绍:" + PerfHelper.getStringData("xiaoquuservillagemsg"));
		super.reFlush();
	}

	@Override
	public View getListItemview(View convertView, final Listitem item,
			int position) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_wuguanphone, null);
		}

		TextView title = (TextView) convertView
				.findViewById(com.example.palmtrends_utils.R.id.listitem_title);

		// Only the des view starts dialling; the title shows the entry's name, which parseJson
		// stored in address.
		View des = convertView.findViewById(com.example.palmtrends_utils.R.id.listitem_des);

		title.setText(item.address);
		des.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call.
				Intent intent = new Intent(Intent.ACTION_DIAL,  
		                Uri.parse("tel:" + item.phone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * No offline source; this returns null.
	 */
	public Data getDataFromDB(String oldtype,int page,int count,String parttype) throws Exception {
		return null;
	}

	View headview;

	@Override
	public void addListener() {
		super.addListener();


		// Long-press deletion is enabled only for favourite types.
		if(mOldtype.startsWith("FAV_TAG")){
		this.mListview
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								final View view, final int position, long id) {
							final Listitem li = (Listitem) parent
									.getItemAtPosition(position);

							new AlertDialog.Builder(getActivity())
									.setMessage(
											"您确认要删除本条记录吗？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dlg,
														int sumthin) {
													// Header views are subtracted from the list position
													// to index the adapter data; the row is then deleted
													// from listitemfa by n_mark.
													mlistAdapter.datas
															.remove(position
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
									.setNegativeButton(
											"取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dlg,
														int sumthin) {

												}
											}).show();

							return false;
						}
					});
		}
	
	}
	@Override
	public View getListHeadview(Object obj, int type) {
		System.out.println(type+"===");
		// The single header view is inflated on first use and shared by both overloads.
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		tv.setText("========");
		return headview;
	}

	@Override
	public View getListHeadview(Listitem item) {
		if (headview == null) {

			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, iv);
		tv.setText(item.title);
		return headview;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst,String parttype) throws Exception {

		Data data = null;
		String json = null;

		// Unlike the community list, results here are not written to the local cache.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page,
					count);
		} else {
			

			json = DNDataSource.CityLift_list_FromNET(
					ShareApplication.share.getResources().getString(R.string.citylife_wuyekefu_list_url)
					+ "villageId="
					+ PerfHelper.getStringData("xiaoquuservillageid"), oldtype,
					page, count, parttype,isfirst);

			data = parseJson(json);
		}

		return data;
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();

		JSONObject jsonobj = new JSONObject(json);
		if (jsonobj.has("responseCode")) {
			int code = jsonobj.getInt("responseCode");
			if (code != 0) {
				// Throwing, instead of returning an empty Data, passes the message up to the
				// caller of the load.
				throw new DataException("暂无该小区物业电话");
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// id is required; name and iphone are optional, and if one read fails the field after
			// it stays unset while the entry is still added.
			o.nid = obj.getString("id");
			try {

				if (obj.has("iphone")) {
					o.phone = obj.getString("iphone");
				}

				if (obj.has("name")) {
					o.address = obj.getString("name");
				}
			} catch (Exception ex) {

			}
			o.getMark();
			data.list.add(o);
		}
		return data;
	}

}
