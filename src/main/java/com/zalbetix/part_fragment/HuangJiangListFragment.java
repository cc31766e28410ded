/*
 * Shows a paged list of prize and coupon entries. When the list type starts with "FAV_TAG",
 * getDataFromNet reads favourites through DNDataSource.list_Fav. Otherwise it builds a URL from a
 * string resource and the stored "xiaoqudianhua" value, parses the JSON with parseJson and caches
 * the raw text in DBHelper. getListItemview binds each Listitem to a row using the fields
 * parseJson filled: isPast becomes author and isReceiving becomes shangjia, which pick the status
 * label. It also works out a distance from the stored location preferences. findView must run
 * before either header method, because both read the mHead_Layout it sets.
 */
package com.zalbetix.part_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbetix.entity.DensityUtil;
import com.zalbetix.part_activiy.ShangJiaHuodongyaoyiyaoActivity;
import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.dao.DBHelper;
import com.tellevan.dao.Urls;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.utils.GpsUtils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuangJiangListFragment extends LoadMoreListFragment<Listitem>{
	/**
	 * Inflated once and then reused by both getListHeadview overloads, so whichever runs last sets
	 * its title and image.
	 */
	View headview;
	/**
	 * Sized in findView from the stored screen width: a 480 px wide screen gives 120 by 92, with
	 * an 11 px left margin.
	 */
	RelativeLayout.LayoutParams relal ;
	/**
	 * The type, partType and url given here go to initType; type later becomes mOldtype, whose
	 * "FAV_TAG" prefix switches between favourites mode and network mode.
	 */
	public static BaseFragment<Listitem> newInstance(String type, String partType,String url) {
		HuangJiangListFragment tf = new HuangJiangListFragment();
		tf.initType(type, partType,url);
		return tf;
	}
	/**处理item点击*/
	@Override
	public boolean dealClick(Listitem item, int position) {
		Intent intent;
		boolean handled=false;
		// The click counts only when the adapter has data and the item is non-null; otherwise
		// false is returned so the caller can treat it as unhandled.
		if (null != mlistAdapter && mlistAdapter.datas.size() > 0 && null != item) {
			intent = new Intent();
			intent.setClass(mContext, ShangJiaHuodongyaoyiyaoActivity.class);
			intent.putExtra("item", item);
			intent.putExtra("title", item.title);
			intent.putExtra("tag", "xinxin");
			startActivity(intent);
			handled=true;
		}
		return handled;
	}
	@Override
	public void findView() {
		super.findView();
		// Keeps the header image at a 445:235 ratio of the screen width less 20dp. For example, a
		// width of 480 with 20dp equal to 30 px gives 450*235/445 = 237 after integer division.
		int h= (PerfHelper.getIntData(PerfHelper.P_PHONE_W)-DensityUtil.dip2px(mContext,20))*235/445;
		
		mHead_Layout =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, h);
		
		
		// The thumbnail scales with the screen width, so a 720 px screen gives 180 by 138.
		int w= PerfHelper.getIntData(PerfHelper.P_PHONE_W)*120/480;
		 h= PerfHelper.getIntData(PerfHelper.P_PHONE_W)*92/480;
		 relal=new RelativeLayout.LayoutParams(w,h);
		 relal.leftMargin=11;
	}
	

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		// A recycled row is reused, so every view below is set again for each item, including the
		// badge visibility.
		if (null == view) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_shangjiahuodong_huojiang, null);
		}
		// other holds lotteryAddtime and other1 holds price, both set in parseJson, and each is
		// wrapped in an orange font tag for Html.fromHtml.
		String shijian="到期时间:<font color='#FF4E00'>&nbsp;"+item.other+"</font>";
		String str_jiage="¥<font color='#FF4E00'>&nbsp;"+item.other1+"</font>";
		ImageView icon = (ImageView) view.findViewById(com.example.palmtrends_utils.R.id.listitem_icon);
		ImageView vip = (ImageView) view.findViewById(R.id.listitem_vip);
		TextView title = (TextView) view.findViewById(com.example.palmtrends_utils.R.id.listitem_title);
		TextView juli = (TextView) view.findViewById(R.id.listitem_juli);
		TextView address = (TextView) view.findViewById(R.id.listitem_address);
		TextView jiage = (TextView) view.findViewById(R.id.listitem_dangqianjiage);
		TextView date = (TextView) view.findViewById(R.id.listitem_addate);
		jiage.setText(Html.fromHtml(str_jiage));
		date.setText(Html.fromHtml(shijian));
		// vip_id comes from rootQode. "1" and "2" each pick a badge image, and any other value
		// hides the badge so a recycled row does not keep an old one.
		if(item.vip_id.equals("1")){//卷
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.shangjia_huodong_juan);
		}else if(item.vip_id.equals("2")){//免
			vip.setVisibility(View.VISIBLE);
			vip.setImageResource(R.drawable.shangjia_huodong_mian);
		}else{
			vip.setVisibility(View.GONE);
		}
		TextView issure=(TextView)view.findViewById(R.id.listitem_issure);
		// shangjia comes from isReceiving and author from isPast. Both "0" gives the use-now
		// label; a non-"0" shangjia gives the used label whatever author holds.
		if(item.shangjia.equals("0")){
			if(item.author.equals("0")){//未过期
				issure.setText("立即使用");
				issure.setBackgroundResource(R.drawable.gouwu_jiesuan_qr_n);
			}else{
				issure.setText("已过期");
				issure.setBackgroundResource(R.drawable.huojia_guojiqi_img);
			}
		}else{//已使用
			issure.setText("已使用");
			issure.setBackgroundResource(R.drawable.huojia_guojiqi_img);	
		}
		// A distance is shown only when the p_location_yes preference is true and the item has
		// both coordinates.
		if(PerfHelper.getBooleanData("p_location_yes") && !item.longitude.equals("") && !item.latitude.equals("")){
			// The stored coordinates must be numeric strings, or parseDouble throws. Arguments go
			// longitude first, then latitude.
			Double  dis_number=GpsUtils.getDistance(Double.parseDouble(item.longitude), Double.parseDouble(item.latitude), Double.parseDouble(PerfHelper.getStringData("p_location_long")), Double.parseDouble(PerfHelper.getStringData("p_location_la")));
			// The distance is cut to whole metres by dropping everything from the decimal point,
			// so "1534.87" becomes "1534".
			String distance_str=null;
			if(dis_number!=null){
				distance_str=dis_number.toString();
			}
			if(distance_str!=null){
				int first_index=distance_str.indexOf(".");
				if(first_index>0){
					distance_str=distance_str.substring(0, first_index);
				}
			}
			// Above 1000 m the value is shown in km with two decimals, so 1534 gives 1.534 and
			// then "1.53km". Above 100 km the unknown label is shown instead.
			if(Integer.valueOf(distance_str)>1000){
				DecimalFormat  dt  =  (DecimalFormat)DecimalFormat.getInstance();
				dt.applyPattern("0.00");
				Double size=Double.valueOf(distance_str)/1000;
				if(size>100){
					juli.setText("未知");
				}else{
					juli.setText(dt.format(size)+"km");
				}
				juli.setTextSize(12);
			}else{
				// 1000 m or less stays in metres, so exactly 1000 shows "1000m".
				juli.setText(distance_str+"m");
			}
		}else{
			juli.setText("未知");
		}
		// An icon string of 10 characters or fewer is not loaded, and the default picture is
		// shown.
		if (null != item.icon && item.icon.length() > 10) {
			ShareApplication.mImageWorker.loadImage(item.icon, icon);
		} else {
			icon.setImageResource(R.drawable.default_picture);
		}

		title.setText(item.title);
		address.setText(item.address);
		return view;
	}
	@Override
	public void addListener() {
		super.addListener();
		// Long-press deletion is set up only for favourites lists.
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The tapped position counts header views, so the header count is
							// taken away to index into the adapter data. The stored favourite is
							// then deleted by its n_mark.
							mlistAdapter.datas.remove(position - mListview.getHeaderViewsCount());
							mlistAdapter.notifyDataSetChanged();
							// 收藏
							DBHelper.getDBHelper().delete("listitemfa", "n_mark=?", new String[] { li.n_mark });
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();

					// Returns false, reporting the long press as not consumed.
					return false;
				}
			});
		}
	}

	@Override
	public View getListHeadview(Object obj,int type) {
		System.out.println(type+"==="+"");
		if (null == headview) {
			headview = LayoutInflater.from(mContext).inflate(com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = ((TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title));
		ImageView iv = ((ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon));
		// Depends on mHead_Layout from findView, so findView must already have run.
		iv.setLayoutParams(mHead_Layout);
		tv.setText("========");
		return headview;
	}
	@Override
	public View getListHeadview(Listitem item) {

		if (null == headview) {
			headview = LayoutInflater.from(mContext).inflate(com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = ((TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title));
		ImageView iv = ((ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon));
		iv.setLayoutParams(mHead_Layout);
		// The header image URL is prefixed with Urls.main, while list rows pass item.icon to the
		// image loader as it is.
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, iv);
		tv.setText(item.title);
		return headview;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst,String parttype) throws Exception {
		Data data = null;
		
		if (oldtype.startsWith("FAV_TAG")) {
			// Favourites are read through list_Fav with the "FAV_TAG" prefix stripped from the
			// type.
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, count);
		} else {
			// The query string adds official=2 and the stored phone value to the resource URL;
			// page, count, parttype and isfirst are passed on to the data source.
			String json = DNDataSource.CityLift_list_FromNET(getResources().getString(R.string.citylife_yaoyiayo_zhongjiang_url)+"official=2&sms="+PerfHelper.getStringData("xiaoqudianhua"), oldtype, page, count,parttype,isfirst);
			data = parseJson(json);
			// Only non-empty results are cached. On the first page, earlier cached pages for this
			// type are deleted so that stale pages are not left behind; each page is stored under
			// oldtype plus the page number.
			if (data != null && data.list != null && data.list.size() > 0) {
				// 顶部
				if (isfirst) {
					DBHelper.getDBHelper().delete("listinfo", "listtype=?", new String[] { oldtype });
				}
				DBHelper.getDBHelper().insert(oldtype + page, json, oldtype);
			}
		}
		return data;
	}
	@Override
	public Data parseJson(String json) throws Exception {

		Data data = new Data();

		JSONObject jsonobj = new JSONObject(json);
		// A non-zero responseCode sends message 1004 and returns an empty Data, so the caller sees
		// no items. A missing responseCode is treated as success.
		if (jsonobj.has("responseCode")) {
			int code=jsonobj.getInt("responseCode");
			if(code!=0){
				mHandler.sendEmptyMessage(1004);
				return data;
			}
		}
		// The "list" array is required; getJSONArray throws when it is absent, and the exception
		// leaves this method.
		JSONArray jsonay = jsonobj.getJSONArray("list");

		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// id is read outside the try block, so one entry without an id aborts the whole parse.
			o.nid = obj.getString("id");
			o.sa = mOldtype + "_"+"huojiangandshangjia";
			// Optional fields sit inside the try block, so an exception skips the rest of that
			// entry's fields, but the entry is still added.
			try {
				if (obj.has("bife")) {
					o.des = obj.getString("bife");
				}
				if (obj.has("title")) {
					o.title = obj.getString("title");
				}
				if (obj.has("addtime")) {
					o.u_date = obj.getString("addtime");
				}
				if(obj.has("logo")){
					o.icon=obj.getString("logo");
				}
				if(obj.has("rootQode")){
					o.vip_id=obj.getString("rootQode");
				}
				if (obj.has("iphone")) {
					o.phone = obj.getString("iphone");
				}
				if (obj.has("address")) {
					o.address = obj.getString("address");
				}
				if (obj.has("log")) {
					o.longitude = obj.getString("log");
				}
				if (obj.has("dim")) {
					o.latitude = obj.getString("dim");
				}
				if(obj.has("winId")){
					o.fuwu=obj.getString("winId");
				}
				if(obj.has("lotteryAddtime")){
					o.other=obj.getString("lotteryAddtime");
				}
				if(obj.has("price")){
					o.other1=obj.getString("price");
				}
				if(obj.has("num")){
					o.other2=obj.getString("num");
				}
				if(obj.has("villageId")){
					o.other3=obj.getString("villageId");
				}
				if(obj.has("isPast")){
					o.author=obj.getString("isPast");//0未过期
				}
				if(obj.has("isReceiving")){
					o.shangjia=obj.getString("isReceiving");//是否领取，0未领取
				}	
			} catch (Exception ee) {

			}
			o.getMark();
			data.list.add(o);
		}
		return data;
	}
}
