/*
 * Shows a paged list of notice articles for the user's village, loaded from the network, or from
 * the favourites source when the type starts with FAV_TAG, and turned by parseJson into Listitem
 * rows that getListItemview draws. Clicking a row opens the article screen, or a cover screen for
 * a head item. findView sizes the head picture and the row thumbnail from the stored screen width,
 * and rows are drawn with those sizes. onResume reloads the list on a background thread when the
 * stored city differs from the one seen at creation. In favourites mode a long press asks for
 * confirmation, then drops the row from the adapter and its record from the listitemfa table.
 */
package com.zalbetix.part_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbetix.entity.DensityUtil;
import com.zalbetix.part_activiy.ZixunArticleActivity;
import com.zalbetix.ui.FMInfoActivity;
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

public class ZixunListFragment extends LoadMoreListFragment<Listitem> {

	/**
	 * Stores both types through initType with "x" as the third argument; the type later read as
	 * mOldtype decides in getDataFromNet and addListener whether favourites mode applies.
	 */
	public static BaseFragment<Listitem> newInstance(String type,
			String partType) {
		ZixunListFragment tf = new ZixunListFragment();
		tf.initType(type, partType, "x");
		return tf;
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		Intent intent = new Intent();
		intent.setClass(mContext, ZixunArticleActivity.class);
		// The head (the newest item with a picture) opens the cover, which shows the year, month and
		// day of its date and the past news.
		if ("1".equals(item.ishead)) {
			// Splitting on a dash or a space puts the date parts first; u_date needs at least
			// three parts, or d[2] throws ArrayIndexOutOfBoundsException.
			String[] d = item.u_date.split("[- ]");
			item.other = d[0];
			item.other1 = d[1];
			item.other2 = d[2];
			intent.setClass(mContext, FMInfoActivity.class);
			intent.putExtra("data", "wangqiinfo");
		}
		intent.putExtra("item", item);
		startActivity(intent);
		return true;
	}

	/**
	 * Read once when the fragment is built; onResume compares it with the current stored city to
	 * decide on a reload.
	 */
	String nowcity = PerfHelper.getStringData("p_city");

	@Override
	public void findView() {
		super.findView();
		// Head picture height is the screen width minus 20dp, scaled by 235/445; for example a
		// width of 480px at density 1.5 gives (480-30)*235/445 = 237px after integer division.
		int h =(PerfHelper.getIntData(PerfHelper.P_PHONE_W)-DensityUtil.dip2px(mContext ,20.0F))*235/445;
		mHead_Layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				h);
		  // The thumbnail is a square a quarter of the screen width, so 480px gives 120px and
		  // 720px gives 180px; the 11 margin is in pixels.
		  int w = (PerfHelper.getIntData(PerfHelper.P_PHONE_W)*120/480);
		   h = (PerfHelper.getIntData(PerfHelper.P_PHONE_W)*120/480);
		  relal = new RelativeLayout.LayoutParams(w,
				  h);
		  relal.leftMargin=11;
	}
	
	
	
	/**
	 * One LayoutParams object shared by every row icon; it is built in findView, so findView must
	 * run before any row is drawn.
	 */
	RelativeLayout. LayoutParams relal;

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		// A recycled row is reused as is, and only its texts and icon are rewritten below.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_zixun, null);
		}
		TextView title = (TextView) view
				.findViewById(com.example.palmtrends_utils.R.id.listitem_title);
		
		TextView des = (TextView) view
				.findViewById(com.example.palmtrends_utils.R.id.listitem_des);
		TextView date = (TextView) view
				.findViewById(R.id.listitem_update);
		title.setText(item.title);
		des.setText(item.des);
		date.setText(item.u_date);
		ImageView icon = (ImageView) view
				.findViewById(com.example.palmtrends_utils.R.id.listitem_icon);
		

		icon.setLayoutParams(relal);

		// imgsList holds comma-separated URLs; only the first is shown
		if (item.icon != null && item.icon.length() >10) {
			String[] iconlist = item.icon.split(",");
			ShareApplication.mImageWorker.loadImage(iconlist[0], icon);
			icon.setVisibility(View.VISIBLE);
		} else {
			// An icon value of 10 characters or fewer counts as no picture; the image is cleared
			// but the view stays visible, so every row keeps the same layout.
			icon.setImageDrawable(null);
			icon.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count, String parttype)
			throws Exception {
		// Always null; this list keeps no local copy.
		return null;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		Data data;
		// The prefix is stripped and the rest passed as the type, so "FAV_TAGnews" reads
		// favourites of type "news".
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page,
					count);
		} else {

		// No separator is added before "notice=1&", so the URL resource string must already end in
		// "?" or "&".
		String json = DNDataSource
				.CityLift_list_FromNET(ShareApplication.share.getResources()
						.getString(R.string.citylife_getNewsDetail_list_url)
						+ "notice=1&"
						+"villageId="
						+PerfHelper
								.getStringData("xiaoquuservillageid"),

						oldtype, page, count, parttype, isfirst);
		 data = parseJson(json);
		}
		return data;
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A responseCode other than 0 throws DataException carrying the server's msg; a reply with
		// no responseCode counts as success.
		if (jsonobj.has("responseCode")) {
			int code = jsonobj.getInt("responseCode");
			if (code != 0)
				throw new DataException(jsonobj.getString("msg"));
		}

		// "list", and each entry's id and title, sit outside the try, so if any of them is missing
		// the whole parse throws.
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		Listitem o;
		for (int i = 0; i < count; i++) {
			o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			o.nid = obj.getString("id");
			o.title = obj.getString("title");
			
			// Optional fields are read in order; an exception here stops reading the rest for this
			// entry, is swallowed, and the entry is still added with the fields read so far.
			try {
				if (obj.has("conent")) {
					o.des = obj.getString("conent");
				}
				
				if (obj.has("address")) {
					o.address = obj.getString("address");
				}
				
				if (obj.has("author")) {
					o.author = obj.getString("author");
				}
				
				if (obj.has("addtime")) {
					o.u_date = obj.getString("addtime");
				}

				if (obj.has("imgsList")) {
					o.icon = obj.getString("imgsList");
				}

				if (obj.has("ishead")) {
					o.ishead = obj.getString("ishead");
				}
			} catch (Exception e) {
		
			}
			o.getMark();
			data.list.add(o);
		}
		return data;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a changed city triggers a reload; nowcity is updated first, so later resumes with
		// the same city do nothing.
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

	@Override
	public void addListener() {
		super.addListener();
		// Long-press deletion is wired only for favourites lists.
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						final int arg2, long arg3) {
					final Listitem li = (Listitem) arg0
							.getItemAtPosition(arg2);
					new AlertDialog.Builder(getActivity())
							.setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// The clicked position counts header views, so the
											// header count is subtracted to index the adapter
											// data; with one header, position 3 removes datas[2].
											// The database row is then deleted by the n_mark of
											// the item captured at press time.
											mlistAdapter.datas.remove(arg2
													- mListview
															.getHeaderViewsCount());
											mlistAdapter.notifyDataSetChanged();
											DBHelper.getDBHelper().delete(
													"listitemfa",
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
					return true;
				}
			});
		}
	}

	/**
	 * Inflated once and reused by both getListHeadview overloads.
	 */
	View headview;

	@Override
	public View getListHeadview(Object obj, int type) {
		// This overload shows a fixed placeholder title and loads no image.
		System.out.println(type + "===");
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView tv = (TextView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_icon);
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
		TextView tv = (TextView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		// The head image path is prefixed with Urls.main, while row icons use the first listed URL
		// as is.
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, iv);
		tv.setText(item.title);
		return headview;
	}
}
