/*
 * Shows a list of entries found by keyword and city, each with its distance from the stored
 * location, and saves the one the user taps into preferences before closing the activity.
 * getDataFromNet loads either a favourites store or a network search. For the search it hands the
 * response to parseJson, which builds Listitem objects. getListItemview renders each row, and the
 * two getListHeadview overloads share one cached header view. onResume reloads the list when the
 * stored city changes. Long-press deletion is wired up only when mOldtype starts with "FAV_TAG".
 */
package com.zalbetix.part_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.tellevan.loadimage.Utils;
import com.utils.GpsUtils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class XuanzheXiaoQuSearchListFragment extends LoadMoreListFragment<Listitem> {

	/**
	 * Builds the fragment and passes the type, part type and search string to initType, so the
	 * caller's values exist before any view is made.
	 */
	public static BaseFragment<Listitem> newInstance(String type, String partType, String searchPro) {
		XuanzheXiaoQuSearchListFragment tf = new XuanzheXiaoQuSearchListFragment();
		tf.initType(type, partType, searchPro);
		return tf;
	}

	public void ScrllTo(int position) {
		if (ShareApplication.debug)
			System.out.println("跳转到:" + position);
		// Selects the row one past the given position, so ScrllTo(3) selects list row 4.
		mListview.setSelection(position + 1);
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		// The title is stored under "nowxiaoquxuanzhe" and the nid under
		// "xiaoquuservillageidxuanzhe". The progress dialog only wraps these two synchronous
		// writes. Returning true after finish() marks the click as handled.
		Utils.showProcessDialog(mContext, "正在切换小区...");
		PerfHelper.setInfo("nowxiaoquxuanzhe", item.title);
		PerfHelper.setInfo("xiaoquuservillageidxuanzhe", item.nid);
		Utils.dismissProcessDialog();
		Utils.showToast("切换成功");
		getActivity().finish();
		return true;
	}

	@Override
	public void findView() {
		super.findView();
		// header image keeps a 445:235 aspect ratio
		int h = (PerfHelper.getIntData(PerfHelper.P_PHONE_W) - DensityUtil.dip2px(mContext, 20)) * 235 / 445;
		// With a phone width of 720 and a dip2px result of 40, h = 680 * 235 / 445 = 359 after
		// integer truncation.
		mHead_Layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, h);
		// Icon size and margin scale against a 480-wide reference: a width of 720 gives w = 157, h
		// = 139 and rightMargin = 12, each truncated.
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 105 / 480;
		h = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 93 / 480;
		mIcon_Layout = new LinearLayout.LayoutParams(w, h);
		mIcon_Layout.rightMargin = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 8 / 480;

	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		View convertView;
		// A recycled row view is reused as it is, and only a null view causes a new inflate.
		if (view != null)
			convertView = view;
		else
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_xiaoqu, null);

		TextView title = (TextView) convertView.findViewById(com.example.palmtrends_utils.R.id.listitem_title);
		TextView juli = (TextView) convertView.findViewById(R.id.listitem_juli);
		title.setText(item.title);
		// A distance is shown only when the location flag is set and the item has both
		// coordinates; otherwise the text is "未知". The item's longitude and latitude come first,
		// then the stored longitude and latitude.
		if (PerfHelper.getBooleanData("p_location_yes") && !item.longitude.equals("")
				&& !item.latitude.equals("")) {
			Double distance = GpsUtils.getDistance(Double.parseDouble(item.longitude), Double.parseDouble(item.latitude),
					Double.parseDouble(PerfHelper.getStringData("p_location_long")),
					Double.parseDouble(PerfHelper.getStringData("p_location_la")));
			String distance_str = null;
			// toPlainString never uses exponent notation, so the "." found below is the real
			// decimal point: 1234.56 gives "1234.56", cut to "1234".
			if (distance != null)
				distance_str = BigDecimal.valueOf(distance).toPlainString();
			// keep only the whole metres
			if (distance_str != null) {
				int first_index = distance_str.indexOf(".");
				if (first_index > 0)
					distance_str = distance_str.substring(0, first_index);
			}

			// Distances over 1000 m are shown in km with two decimals, for example 2350 gives
			// "2.35km". Above 100 km, such as 150000 m, the text is "未知".
			// DecimalFormat.getInstance follows the default locale, so the decimal separator may
			// be a comma.
			if (Integer.valueOf(distance_str) > 1000) {
				DecimalFormat dt = (DecimalFormat) DecimalFormat.getInstance();
				dt.applyPattern("0.00");
				Double size = Double.valueOf(distance_str) / 1000;
				if (size > 100)
					juli.setText("未知");
				else
					juli.setText(dt.format(size) + "km");
				juli.setTextSize(12);
			} else
				juli.setText(distance_str + "m");
		} else {
			juli.setText("未知");
		}

		return convertView;

	}

	@Override
	public void addListener() {
		super.addListener();
		// Only favourites lists get the long-press delete dialog.
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(getActivity()).setMessage("您确认要删除本条记录吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The list position counts header views, so they are subtracted to
							// index the adapter data. The row is removed from the screen first,
							// then from the "listitemfa" table by its n_mark.
							mlistAdapter.datas.remove(position - mListview.getHeaderViewsCount());
							mlistAdapter.notifyDataSetChanged();
							DBHelper.getDBHelper().delete("listitemfa", "n_mark=?", new String[] { li.n_mark });
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					// Returning true consumes the long press, so no item click follows it.
					return true;
				}
			});
		}
	}

	/**
	 * Inflated once and shared by both getListHeadview overloads, so each call reconfigures the
	 * same view.
	 */
	View headview;

	@Override
	public View getListHeadview(Object object, int type) {
		// This overload sizes the header image but sets neither the title nor an image.
		if (headview == null)
			headview = LayoutInflater.from(mContext).inflate(com.example.palmtrends_utils.R.layout.listhead, null);
		TextView title = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView icon = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		icon.setLayoutParams(mHead_Layout);
		return headview;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String parttype) throws Exception {
		Data data = null;
		// For a favourites type the prefix is stripped, so "FAV_TAG5" reads list "5". Otherwise
		// oldtype is URL-encoded as UTF-8 and used as the keyword, and the city number comes from
		// "p_city_no".
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""), page, count);
		} else {
			String content = DNDataSource.list_FromNET(ShareApplication.share.getResources().getString(R.string.citylife_xqlist_url) + "keyword=" + java.net.URLEncoder.encode(oldtype, "UTF-8")
					+ "&cityId=" + PerfHelper.getStringData("p_city_no"), oldtype, page, count, parttype, isfirst);
			data = parseJson(content);
		}
		return data;
	}

	@Override
	public View getListHeadview(Listitem item) {
		if (headview == null)
			headview = LayoutInflater.from(mContext).inflate(com.example.palmtrends_utils.R.layout.listhead, null);
		TextView title = (TextView) headview.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView icon = (ImageView) headview.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		icon.setLayoutParams(mHead_Layout);
		// The image address is Urls.main with item.icon appended.
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, icon);
		title.setText(item.title);
		return headview;

	}

	@Override
	public Data parseJson(final String content_in) throws Exception {
		Data data = new Data();
		Listitem o;
		JSONObject obj;
		JSONObject jsonobj = new JSONObject(content_in);
		// A missing responseCode counts as success. A nonzero code posts message 1004 and returns
		// an empty Data.
		if (jsonobj.has("responseCode")) {
			int code = jsonobj.getInt("responseCode");
			if (code != 0) {
				mHandler.sendEmptyMessage(1004);
				return data;
			}
		}
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			o = new Listitem();
			obj = jsonay.getJSONObject(i);
			// "id" is read outside the try block, so an entry without it throws and aborts the
			// whole parse.
			o.nid = obj.getString("id");
			// The fields are optional. An exception here stops the remaining assignments for this
			// entry, but the entry is still added. "dim" fills latitude and "log" fills longitude.
			try {
				if (obj.has("name"))
					o.title = obj.getString("name");
				if (obj.has("address"))
					o.des = obj.getString("address");
				if (obj.has("imgUrl"))
					o.icon = obj.getString("imgUrl");
				if (obj.has("phone"))
					o.phone = obj.getString("phone");
				if (obj.has("dim"))
					o.latitude = obj.getString("dim");
				if (obj.has("log"))
					o.longitude = obj.getString("log");
			} catch (Exception e) {
			}
			o.getMark();
			data.list.add(o);

		}
		return data;
	}
	/**
	 * Holds the city that was current when the fragment was created, for comparison in onResume.
	 */
	String nowcity = PerfHelper.getStringData("p_city");
	@Override
	public void onResume() {
		super.onResume();
		// reload the list when the city was changed elsewhere
		if(!nowcity.equals(PerfHelper.getStringData("p_city"))){
			nowcity = PerfHelper.getStringData("p_city");
			// The loading view is shown on the UI thread before reFlush runs on a separate thread.
			mMain_layout.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					reFlush();
				}
			}).start();
		}
	}
}
