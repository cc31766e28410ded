/*
 * Lists prize-winning records and copies a tapped record's prize number to the clipboard.
 * getDataFromNet builds the request URL from a resource string plus a stored phone number, parses
 * the "list" array into Listitem rows and caches non-empty pages in the local database; types
 * prefixed with FAV_TAG read the favorites store instead. getListItemview picks a status icon from
 * each row's fields. A Handler set in addListener turns numeric message codes into loading, footer
 * and empty-state changes. onResume reloads the list on a background thread when the stored city
 * has changed.
 */
package com.dramerel.usermsg;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.tellevan.exceptions.DataException;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class GFHuangJiangListFragment extends LoadMoreListFragment<Listitem> {

	/**
	 * The third argument to initType is always an empty string here.
	 */
	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		GFHuangJiangListFragment tf = new GFHuangJiangListFragment();
		tf.initType(type, partType, "");
		return tf;
	}

	RelativeLayout.LayoutParams relal;

	
    @Override
    public boolean dealClick(Listitem item, int position) {
    	// item.des holds the JSON "draw" value set in parseJson.
    	setClipBoard(item.des);
    	Utils.showToast("已经将奖号复制到剪贴板");
    	return true;
    }
    
    
    
    public void setClipBoard(String content){
    	// API 11 and above use android.content.ClipboardManager; older versions fall back to
    	// android.text.ClipboardManager.
    	if (Build.VERSION.SDK_INT >= 11) {// 如果SDK版本>=11
            //从API11开始android推荐使用android.content.ClipboardManager
    		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", content);
            clipboard.setPrimaryClip(clip);
        } else {
        	//否则使用android.text.ClipboardManager
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(content);
        };
    }
    
    
    /**
     * Read once when the fragment object is created; onResume compares against it to detect a city
     * change.
     */
    String nowcity = PerfHelper.getStringData("p_city");
	@Override
	public void findView() {
		super.findView();
	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		
		// A recycled row view is reused and only its contents are rebound.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_huangjiang, null);
		}
		
	    TextView title = (TextView) view.findViewById(com.example.palmtrends_utils.R.id.listitem_title);
		TextView des = (TextView) view.findViewById(com.example.palmtrends_utils.R.id.listitem_des);
		ImageView img = (ImageView) view.findViewById(R.id.zhuangtai);
		
		// If other2 is "0", the icon depends on other1: "0" gives jiangpingzhuangtai_wei and any
		// other value gives jiangpingzhuangtai_yg. Any other2 value gives jiangpingzhuangtai_yl.
		if (item.other2.equals("0")) {
			// 0表示未领取
			if (item.other1.equals("0")) {
				img.setBackgroundResource(R.drawable.jiangpingzhuangtai_wei);
			} else {
				img.setBackgroundResource(R.drawable.jiangpingzhuangtai_yg);
			}
		} else {
			// 1表示已经领取
			img.setBackgroundResource(R.drawable.jiangpingzhuangtai_yl);
		}

		title.setText(item.des);
		des.setText(item.other3);
		return view;
	}

	@Override
	public void addListener() {
		super.addListener();
		// Long-press deletion is offered only for favorites types.
		if (mOldtype.startsWith("FAV_TAG")) {// 当前为收藏时可选删除条目
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
					final Listitem li = (Listitem) arg0.getItemAtPosition(arg2);
					AlertDialog.Builder ad = new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？").
					setPositiveButton("确定",new DialogInterface.OnClickListener() {
								
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Subtracting the header count turns a list position into an adapter
							// index, e.g. one header and position 3 remove index 2. The row is
							// removed from the adapter first and then from the database by its
							// n_mark.
							mlistAdapter.datas.remove(arg2- mListview.getHeaderViewsCount());
							mlistAdapter.notifyDataSetChanged();
							DBHelper.getDBHelper().delete("listitemfa","n_mark=?", new String[] { li.n_mark });
								}
							}).
					            setNegativeButton("取消",

						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
									}
								});
					ad.show();
					// Consumes the long press, so the item click does not also run for it.
					return true;
				}
			});
		}
		// Replaces the handler after super.addListener. 1001 refreshes the list; 1002 removes and
		// then rebuilds the footer; 1006 re-adds the footer; 1011 clears the old rows and drops
		// the adapter before update().
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message hides the loading indicator first; only the empty case of 1004
				// shows it again.
				mLoading.setVisibility(View.GONE);
				switch (msg.what) {
				
				case 1001:
					mLoading_nodate.setVisibility(View.GONE);
					update();
					break;
				case 1002:
					mLoading_nodate.setVisibility(View.GONE);
					if (mListview != null && mList_footer != null && mListview.getFooterViewsCount() > 0) {
						try {
							mListview.removeFooterView(mList_footer);
						} catch (Exception e) {
							e.printStackTrace();
						}}
					initfooter();
					
					break;
				case 1004:
					initfooter();
					// With no data, tapping the empty-state view calls reFlush on a new thread and
					// hides the view.
					if (mData == null || mData.list.size() <= 0) {
						mLoading_nodate.setVisibility(View.VISIBLE);
						mLoading_nodate.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										reFlush();
									}
								}).start();
								mLoading_nodate.setVisibility(View.GONE);
							}
						});
						mLoading.setVisibility(View.VISIBLE);
					}

					// The toast is the network error when offline, otherwise msg.obj if present,
					// otherwise nodata_tip; every branch shows the empty-state view.
					if (!Utils.isNetworkAvailable(mContext)) {
						Utils.showToast(R.string.network_error);
						mLoading_nodate.setVisibility(View.VISIBLE);
					} else if(msg.obj!=null){
						Utils.showToast(msg.obj.toString());
						mLoading_nodate.setVisibility(View.VISIBLE);
					}
					else{
						Utils.showToast(nodata_tip);
						mLoading_nodate.setVisibility(View.VISIBLE);
					}

					break;
				case 1006:
					mLoading_nodate.setVisibility(View.GONE);
					// The footer is added only when none exists, so repeated 1006 messages do not
					// add it twice.
					if (mListview != null && mList_footer != null && mListview.getFooterViewsCount() == 0) 
						mListview.addFooterView(mList_footer);
					break;

				case 1007:
					// Code 1007 first runs the footer reset of 1002, then shows its message.
					mHandler.handleMessage(mHandler.obtainMessage(1002));
					if (msg.obj!=null) {
						Utils.showToast(msg.obj.toString());
						mLoading_nodate.setVisibility(View.VISIBLE);
					}else{
						Utils.showToast(nodata_tip);
						mLoading_nodate.setVisibility(View.VISIBLE);
					}
					
					break;
				case 1011:
					mLoading_nodate.setVisibility(View.GONE);
					if (mlistAdapter != null&& mlistAdapter.datas != null) {
						mlistAdapter.datas.clear();
						mlistAdapter = null;
					}
					update();
					break;
				}
			}
		};

	}

	@Override
	public View getListHeadview(Object obj, int type) {
		
		// Both getListHeadview overloads share this one header view, and it is inflated only once.
		if(headview==null){
			headview = LayoutInflater.from(mContext).inflate(com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		tv.setText("========");
		return headview;
	}

	View headview;

	@Override
	public View getListHeadview(Listitem item) {
		if(headview==null){
			headview = LayoutInflater.from(mContext).inflate(com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		// The image URL is Urls.main followed directly by item.icon.
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, iv);
		tv.setText(item.title);
		return headview;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page,int pagesize, boolean isFirstPage, String tag) throws Exception {
		Data data = null;
		
		// 判断条件，如果是收藏记录的话先到本地数据库比对
		if (oldtype.startsWith("FAV_TAG")) {
			// Every "FAV_TAG" in the type is removed, e.g. "FAV_TAGnews" becomes "news".
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""),page, pagesize);
		} else {
			// The url argument is ignored and rebuilt with official=1 and the "xiaoqudianhua"
			// preference as sms.
			url = getResources().getString(R.string.citylife_yaoyiayo_zhongjiang_url)+"official=1&sms="+ PerfHelper.getStringData("xiaoqudianhua"); // 获取最新的信息
			String json =DNDataSource.CityLift_list_FromNET(url, oldtype,page, pagesize, tag, isFirstPage);// 先到网络上获取信息
		    data = parseJson(json);
			// Only non-empty results are cached. A first page first deletes all cached rows of
			// this type. Rows are keyed by type plus page number, for example type "a" at page 2
			// gives "a2".
			if (data != null && data.list != null && data.list.size() > 0) {
				if (isFirstPage) {
					DBHelper.getDBHelper().delete("listinfo","listtype=?", new String[] { oldtype });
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

		// Only code 0 throws, with msg as the text; a missing code or any other value goes on to
		// parse "list", and a missing "list" makes getJSONArray throw.
		if (jsonobj.has("code")) {
			int code = jsonobj.getInt("code");// 1 正常， 0 错误
			if (code == 0) {
				throw new DataException(jsonobj.getString("msg"));
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");

		int datasize = jsonay.length();

		for (int i = 0; i < datasize; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			// A missing id throws and aborts the whole parse. Errors in the optional fields below
			// are swallowed, so the row keeps the fields set before the failure.
			o.nid = obj.getString("id");

			try{
				if(obj.has("draw")){//奖项
					o.des= obj.getString("draw");
				}
				
				if(obj.has("isPast")){
					o.other1= obj.getString("isPast");
				}
				
				if(obj.has("isReceiving")){//0表示未领取 1表示已经领取
					o.other2= obj.getString("isReceiving");
				}
				
				if(obj.has("win")){
					o.other3= obj.getString("win");
				}
				
				}catch(Exception ex){
					
				}			
			
			
			o.getMark();
			data.list.add(o);
		}
		return data;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The stored city is re-read and saved before reloading, so the next resume compares
		// against the new city.
		if(!nowcity.equals(PerfHelper.getStringData("p_city"))){
			nowcity = PerfHelper.getStringData("p_city");
			new Thread(new Runnable() {
				@Override
				public void run() {
					reFlush();
				}
			}).start();
		}
	}

}
