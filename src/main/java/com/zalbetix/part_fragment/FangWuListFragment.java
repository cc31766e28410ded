/*
 * Shows a scrolling list of listings, each with a price, an address, a layout and a distance from
 * the saved location. getDataFromNet builds the request from the saved city and village ids, and
 * parseJson turns the reply into Listitem rows. Non-empty replies are cached in the database.
 * Types starting with FAV_TAG load favorites instead and support long-press deletion. findView
 * must run before rows are parsed or drawn, because it sets the layout params and part_name.
 * Tapping a row opens FangWuChuZuMsgActivity, and onResume and up() reload the list on a
 * background thread.
 */
package com.zalbetix.part_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbetix.part_activiy.FangWuChuZuMsgActivity;
import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.dao.DBHelper;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.utils.GpsUtils;
import com.utils.PerfHelper;
import com.dramerel.gouwuzhan.GouWuZhanListActivity;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements resume_up so the host activity can call up() to force a reload.
 */
public class FangWuListFragment extends LoadMoreListFragment<Listitem> implements GouWuZhanListActivity.resume_up{

	private String part_name;
	
	 ColorStateList csl_r,csl_n ;//数字字体颜色
	 
	 RelativeLayout.LayoutParams mLa;
	 
	 LinearLayout.LayoutParams frla;
	
	Handler bar_ani_hanHandler = new  Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			}
		}
		
	};
	
	View headview;
    RelativeLayout.LayoutParams relal;
    private GouWuZhanListActivity.resume_up re_up;
    
    int[] p_count = {R.id.listitem_tag, R.id.listitem_tag_1, R.id.listitem_tag_2};
    
    View.OnClickListener oncilc = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
    
    public FangWuListFragment() {
		super();
	}

	/**
	 * Use this factory instead of the bare constructor so that initType sets the type, part type
	 * and url before the fragment is used.
	 */
	public static BaseFragment<Listitem> newInstance(String type,String partType, String url) {
		FangWuListFragment tf = new FangWuListFragment();
		tf.initType(type, partType, url);
		return tf;
	}

	
	@Override
	public void findView() {
		super.findView(); 
		csl_r = getResources().getColorStateList(R.color.list_item_title_r);
		csl_n = getResources().getColorStateList(R.color.list_item_title_n);//数字字体颜色
		
		// The header height is 330/640 of the saved screen width, with integer division: a width
		// of 1080 gives 1080*330/640 = 556.
		int h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 330 / 640;
		mHead_Layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, h);
		
		//分类图片大小
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 160 / 640;
		// The icon is a square 160/640 of the screen width; for example, 720 gives 180 by 180.
		// Multiplying before dividing keeps integer precision.
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 160 / 640;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);

		mLa=new RelativeLayout.LayoutParams(w, h);
		frla=new LinearLayout.LayoutParams(w, h);
		
        // A 120/480 by 92/480 box pinned to the right with a 10 px margin; a width of 480 gives
        // 120 by 92.
        w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 120 / 480;
        h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 92 / 480;
        relal=new RelativeLayout.LayoutParams(w, h);
        relal.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relal.rightMargin=10;

        // part_name comes from part_list for the current type. A failure is only printed and
        // leaves part_name null, so parseJson then builds sa as type + "_null".
        try {
        	part_name=DBHelper.getDBHelper().select("part_list", "part_name", "part_sa=?", new String[]{mOldtype});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	TextView tags[] = new TextView[5];
	@Override
	public View getListItemview(View view, final Listitem item, final int position) {
		
		// A recycled row view is reused, so the layout is inflated only for new rows.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_fangwu, null);
		}
		
		ImageView icon = (ImageView) view.findViewById(com.example.palmtrends_utils.R.id.listitem_icon);
		TextView title = (TextView) view.findViewById(com.example.palmtrends_utils.R.id.listitem_title);
		TextView juli = (TextView) view.findViewById(R.id.listitem_juli);//距离
		
		
		TextView jiage = (TextView) view.findViewById(R.id.listitem_dangqianjiage);
		TextView address = (TextView) view.findViewById(R.id.listitem_address);
		TextView daxiao = (TextView) view.findViewById(R.id.listitem_size);
		
		
		title.setText(item.title);
		jiage.setText("￥"+item.other2);
		address.setText(item.address);//位置
		daxiao.setText(item.other3);  //大小
		icon.setLayoutParams(frla);//icon大小
		
		
		// Distance is shown only when a location has been saved. The item's longitude and latitude
		// must be numeric strings, or Double.parseDouble throws.
		if (PerfHelper.getBooleanData("p_location_yes")) {
			String distance_str = null;
			Double distance = GpsUtils.getDistance(Double.parseDouble(item.longitude), Double.parseDouble(item.latitude), Double.parseDouble(PerfHelper.getStringData("p_location_long")),
					Double.parseDouble(PerfHelper.getStringData("p_location_la")));
			
			if (distance != null) 
				distance_str = distance.toString();
			if (distance_str != null) {
				// Cuts the value at the decimal point to get whole metres, e.g. "1534.78" becomes
				// "1534".
				int first_index = distance_str.indexOf(".");
				if (first_index > 0) {
					distance_str = distance_str.substring(0, first_index);
				}
			}
			// Above 1000 m the value is shown in km with two decimals, e.g. 1534 gives 1.534 and
			// "1.53km". Above 100 km, e.g. 250000 m, it shows 未知. Up to 1000 m it shows metres,
			// e.g. "850m".
			if (Integer.valueOf(distance_str) > 1000) {
				DecimalFormat dt = (DecimalFormat) DecimalFormat
						.getInstance();
				dt.applyPattern("0.00");
				Double size = Double.valueOf(distance_str) / 1000;
				if (size>100) {
					juli.setText("未知");
				}else {
					juli.setText(dt.format(size) + "km");
				}
				juli.setTextSize(12);
			} else {
				juli.setText(distance_str + "m");
			}

		} else {
			juli.setText("未知");

		}

		if (item.icon == null || item.icon.length() <= 10) {
			icon.setImageResource(R.drawable.default_picture);
		} else {
			if (item.icon.startsWith("http://")) {
				ShareApplication.mImageWorker.loadImage(item.icon.split(",")[0], icon);
			} else {
				icon.setImageResource(R.drawable.default_picture);
			}
		}
		return view;
	}

	
	public void getDistance( Listitem item){
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count, String parttype) throws Exception {
		return null;
	}
	
	@Override
	public void addListener() {
		super.addListener();

		// Long-press deletion is wired only for favorites lists, whose type starts with FAV_TAG.
		if (mOldtype.startsWith("FAV_TAG")) {// 收藏
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
					final Listitem li = (Listitem) arg0.getItemAtPosition(arg2);
					new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The list position counts header views, so the header count is
							// subtracted to get the adapter index. The row is removed from memory
							// first, then from listitemfa by its n_mark.
							mlistAdapter.datas.remove(arg2 - mListview.getHeaderViewsCount());
							mlistAdapter.notifyDataSetChanged();
							DBHelper.getDBHelper().delete("listitemfa", "n_mark=?", new String[] { li.n_mark });
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					return false;
				}
			});
		}
	}

	@Override
	public boolean dealClick(final Listitem item, int position) {
		// Opens the detail screen only when the adapter holds data and the item is non-null,
		// passing the whole Listitem as the "item" extra. It returns false otherwise.
		if (mlistAdapter != null && mlistAdapter.datas.size() > 0 && null != item) {
			Intent intent = new Intent();
		
			intent.setClass(mContext,FangWuChuZuMsgActivity.class);
			intent.putExtra("item", item);
			
			startActivity(intent);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public View getListHeadview(Object obj, int type) {
		// The header view is inflated once and shared by both getListHeadview overloads.
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		TextView view = (TextView) headview.findViewById(R.id.head_title_des);
		ImageView iv = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		tv.setText("========");
		return headview;
	}
	
	@Override
	public View getListHeadview(Listitem item) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(com.example.palmtrends_utils.R.layout.listhead, null);
		}
		return headview;
	}
	
	@SuppressWarnings("static-access")
	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		
		// A non-zero responseCode sends message 1004 to the base handler and returns an empty
		// Data. A reply with no responseCode is treated as success.
		if(jsonobj.has("responseCode")){
			int code = jsonobj.getInt("responseCode");
			if(code != 0){
				mHandler.sendEmptyMessage(1004);
				return data;
			}
		}
		
		// The reply must contain "list": getJSONArray throws otherwise, and the exception goes to
		// the caller.
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// id is read outside the try block, so one entry without an id aborts the whole parse.
			o.nid=obj.getString("id");
			o.sa=mOldtype+"_"+part_name;
			
			// One try block covers all optional fields. The first failure skips that item's
			// remaining fields, but the item is still added.
			try {
				if(obj.has("title"))
					o.title = obj.getString("title");
				if(obj.has("bife"))
					o.des = obj.getString("bife");
				if(obj.has("addtime"))
					o.u_date = obj.getString("addtime");
				if(obj.has("name"))
					o.fuwu = obj.getString("name");
				
				if(obj.has("traffic"))
					o.shangjia = obj.getString("traffic");
				
				if(obj.has("sellerImgs"))
					o.img_list_1=obj.getString("sellerImgs");
				if(obj.has("productImgs"))
					o.img_list_2=obj.getString("productImgs");
				
				if(obj.has("address"))
					o.address=obj.getString("address");
				if(obj.has("log"))
					o.longitude=obj.getString("log");
				
				if(obj.has("dim"))
					o.latitude=obj.getString("dim");
				if(obj.has("floor"))				
					o.level=obj.getString("floor");//层次
				
				if(obj.has("personal"))
					o.vip_id=obj.getString("personal");
				
				if(obj.has("images"))
					o.icon=obj.getString("images");
				
				if(obj.has("preferential"))
					o.preferential=obj.getString("preferential");
				
                if(obj.has("iphone"))
					o.phone=obj.getString("iphone");
                
				if(obj.has("userName"))
					o.other=obj.getString("userName");
				
				if(obj.has("otherPrice"))
					o.other1=obj.getString("otherPrice");
				
				// price fills other2, which the row shows after ￥. layout fills other3, which the
				// row shows as the size.
				if(obj.has("price"))
					o.other2=obj.getString("price");
				if(obj.has("layout"))
					o.other3=obj.getString("layout");
				
			} catch (Exception e) {
			}

			o.getMark();
			data.list.add(o);
		}
		return data;
	}
	
	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype) throws Exception {
		
		Data data =null;
		// For favorites, the FAV_TAG prefix is stripped and the rows come from
		// DNDataSource.list_Fav, with no parsing or caching here.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, count);
		} else {
			
			// The url argument is replaced: the query always uses type=1 plus the saved city id
			// and village id.
			url = ShareApplication.share.getResources().getString(R.string.citylife_user_zhushou_url)+
					 "type="+1+"&cityId="+PerfHelper.getStringData("p_city_no")+"&villageId="+PerfHelper.getStringData("xiaoquuservillageid");
			
			String json = DNDataSource.CityLift_list_FromNET(url, oldtype, page, count, parttype, isfirst);
			data = parseJson(json);
			
			// Only a non-empty result is cached. On the first page, the type's old listinfo rows
			// are deleted, then the JSON is stored under type+page; for type "x" and page 2 the
			// key is "x2".
			if (data != null && data.list != null && data.list.size() > 0) {
				if (isfirst) {
					DBHelper.getDBHelper().delete("listinfo", "listtype=?",
							new String[] { oldtype });
				}
				DBHelper.getDBHelper().insert(oldtype + page, json, oldtype);
			}
		}		

		
		return data;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads only when the saved city differs from nowcity, and updates nowcity first so the
		// next resume does not reload again.
		if (!nowcity.equals(PerfHelper.getStringData("p_city"))) {
			nowcity= PerfHelper.getStringData("p_city");
			new Thread(new Runnable() {
				@Override
				public void run() {
					reFlush();
				}
			}).start();
		}

	}
	
	/**
	 * Captured when the fragment instance is created, so the first onResume compares against the
	 * city saved at that moment.
	 */
	String nowcity=PerfHelper.getStringData("p_city");

	@Override
	public void up() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				reFlush();
			}
		}).start();
	}
	
}
