/*
 * A list fragment that searches entries by keyword within the city saved in preferences and shows
 * how far each one is from the saved location. A tap saves the chosen entry into preferences. When
 * the preference "userhasxiaoquxiaoqulogintype" holds "false", XiaoQuXiuGaiAync then sends the
 * choice to the server and closes the screens only if the reply code is "0". Any other value
 * closes them at once. A type starting with FAV_TAG switches to locally stored favorites and turns
 * on long-press deletion. getDataFromNet feeds parseJson, which fills the rows that
 * getListItemview draws.
 */
package com.zalbetix.part_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbetix.entity.DensityUtil;
import com.zalbetix.part_activiy.ActivityXiaoQuList;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class XiaoQuSearchListFragment extends LoadMoreListFragment<Listitem> {
	/**
	 * The type passed here becomes mOldtype and oldtype, which is sent as the search keyword or,
	 * with the FAV_TAG prefix, picks favorites mode.
	 */
	public static BaseFragment<Listitem> newInstance(String type,
			String partType, String url) {
		XiaoQuSearchListFragment tf = new XiaoQuSearchListFragment();
		tf.initType(type, partType, url);
		return tf;
	}

	// -------------跳转到指定位置
	public void ScrllTo(int position) {
		if (ShareApplication.debug) {
			System.out.println("跳转到:" + position);
		}

		// One is added to the position, so position 0 selects the list's second row.
		mListview.setSelection(position + 1);
	}

	@Override
	public boolean dealClick(Listitem item, int position) {
		// The server path closes this dialog in onPostExecute; the local path closes it right
		// away.
		Utils.showProcessDialog(mContext, "正在切换小区...");
		// These writes must come before the task runs, because doInBackground reads the village id
		// back from preferences, not from the item.
		PerfHelper.setInfo("nowxiaoqu",item.title);
		PerfHelper.setInfo("xiaoquuservillageid",item.nid);
		PerfHelper.setInfo("xiaoquuservillagemsg",item.other3);
		// Only the exact string "false" triggers the server update; any other stored value
		// switches locally.
		if (PerfHelper.getStringData("userhasxiaoquxiaoqulogintype").equals("false")) {
			new XiaoQuXiuGaiAync().execute((Void) null);
		}else {
			Utils.dismissProcessDialog();
			Utils.showToast("切换成功");
			getActivity().finish();
			// The static instance may be null when that list activity is not open, so it is
			// checked before finish.
			if(ActivityXiaoQuList.instance!=null){
			ActivityXiaoQuList.instance.finish();
			}
		}
		return true;
	}

	public void findView() {
		super.findView();
		// Sizes scale with the stored screen width in integer math. For example, with width 480
		// and 20dp at 40px: (480-40)*235/445 = 232, w1 = 105, h1 = 93 and a right margin of 8.
		int h = (PerfHelper.getIntData(PerfHelper.P_PHONE_W) - DensityUtil
				.dip2px(mContext, 20)) * 235 / 445;
		mHead_Layout = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, h);
		int w1 = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 105 / 480;
		int h1 = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 93 / 480;
		mIcon_Layout = new LinearLayout.LayoutParams(w1, h1);
		mIcon_Layout.rightMargin = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 8 / 480;
	}

	public View getListItemview(View view, Listitem item, int position) {
		// A recycled row view is reused as is, and only a null one is inflated.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_xiaoqu, null);
		}
		TextView title = (TextView) view
				.findViewById(com.example.palmtrends_utils.R.id.listitem_title);
		TextView juli = (TextView) view.findViewById(R.id.listitem_juli);
		title.setText(item.title);
		// Distance is shown only when location is enabled and both item coordinates are non-empty.
		// Longitude is passed before latitude, for both the item and the stored location.
		if (PerfHelper.getBooleanData("p_location_yes") && !item.longitude.equals("")
				&& !item.latitude.equals("")) {
			Double distance = GpsUtils.getDistance(
					Double.parseDouble(item.longitude),
					Double.parseDouble(item.latitude),
					Double.parseDouble(PerfHelper
							.getStringData("p_location_long")),
					Double.parseDouble(PerfHelper
							.getStringData("p_location_la")));
			String distance_str = null;
			if (distance != null) {
				// toPlainString avoids exponent notation such as 1.0E7, so cutting at the dot
				// below leaves a plain integer string.
				distance_str = BigDecimal.valueOf(distance).toPlainString();
			}
			if (distance_str != null) {
				int first_index = distance_str.indexOf(".");
				// This drops the fraction, so "1523.78" becomes "1523".
				if (first_index > 0) {
					distance_str = distance_str.substring(0, first_index);
				}
			}
			int dis = Integer.valueOf(distance_str);

			// The value 1523 gives 1.523, which shows as "1.52km". Anything above 100 km shows
			// "未知". Exactly 1000 stays "1000m".
			if (dis > 1000) {
				DecimalFormat dt = (DecimalFormat) DecimalFormat.getInstance();
				dt.applyPattern("0.00");
				Double size = Double.valueOf(distance_str) / 1000;
				if (size > 100) {
					juli.setText("未知");
				} else {
					juli.setText(dt.format(size) + "km");
				}
				juli.setTextSize(12);
			} else {

				juli.setText(distance_str + "m");
			}
		} else {
			juli.setText("未知");
		}
		return view;
	}

	public void addListener() {
		super.addListener();

		// Long-press deletion is wired only in favorites mode.
		if (mOldtype.startsWith("FAV_TAG")) {
			mListview
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, final int arg2, long arg3) {
							final Listitem li = (Listitem) arg0
									.getItemAtPosition(arg2);
							new AlertDialog.Builder(getActivity())
									.setMessage("您确认要删除本条记录吗？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// AdapterView positions count header rows, so they
													// are subtracted to reach the adapter's data index.
													// The row is removed from the screen first, then
													// from the listitemfa table by its n_mark.
													mlistAdapter.datas
															.remove(arg2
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
														DialogInterface dialog,
														int which) {
												}
											}).show();
							// Returning true consumes the long press, so no item click follows it.
							return true;
						}
					});
		}
	}

	/**
	 * Inflated once and shared by both getListHeadview overloads.
	 */
	View headview;

	/**
	 * This overload only sizes the icon; it sets neither the title nor an image.
	 */
	public View getListHeadview(Object obj, int type) {
		if (headview == null) {
			headview = LayoutInflater.from(mContext).inflate(
					com.example.palmtrends_utils.R.layout.listhead, null);
		}
		TextView view = (TextView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_title);
		ImageView iv = (ImageView) headview
				.findViewById(com.example.palmtrends_utils.R.id.head_icon);
		iv.setLayoutParams(mHead_Layout);
		return headview;
	}

	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {

		String json = null;
		Data data = null;
		// The FAV_TAG prefix is stripped and the rest is used as the favorites key. Otherwise
		// oldtype is URL-encoded into the keyword parameter along with the stored city number.
		if (oldtype.startsWith("FAV_TAG")) {
			data = DNDataSource.list_Fav(oldtype.replace("FAV_TAG", ""),
					page, count);
		} else {
			String mainUrl = ShareApplication.share.getResources().getString(
					R.string.citylife_xqlist_url);
			json = DNDataSource.list_FromNET(mainUrl + "keyword="+java.net.URLEncoder.encode(oldtype, "UTF-8")+ "&cityId="
					+ PerfHelper.getStringData("p_city_no"), oldtype,
					page, count, parttype, isfirst);
			data = parseJson(json);
		}
		return data;
	}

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
		// The image address is Urls.main followed by the item's relative icon path.
		ShareApplication.mImageWorker.loadImage(Urls.main + item.icon, iv);
		tv.setText(item.title);
		return headview;
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A nonzero responseCode posts message 1004 and returns an empty Data. A reply without
		// that key is parsed as a list.
		if (jsonobj.has("responseCode")) {
			int code = jsonobj.getInt("responseCode");
			if (code != 0) {// 说明数据有问题
				mHandler.sendEmptyMessage(1004);
				return data;
			}
		}
		// A missing "list" throws, and the exception reaches the caller.
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		for (int i = 0; i < count; i++) {
			Listitem o = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			//小区id
			o.nid = obj.getString("id");
			try {
				//小区name
				if (obj.has("name")) {
					o.title = obj.getString("name");
				}
				if (obj.has("address")) {
					o.des = obj.getString("address");
				}
				if (obj.has("imgUrl")) {
					o.icon = obj.getString("imgUrl");
				}
				if (obj.has("phone")) {
					o.phone = obj.getString("phone");
				}
				if (obj.has("dim")) {
					o.latitude = obj.getString("dim");
				}
				if (obj.has("log")) {
					o.longitude = obj.getString("log");
				}
				if (obj.has("brief")) {
					o.other3 = obj.getString("brief");
				}
			} catch (Exception e) {

			}
			o.getMark();
			data.list.add(o);
		}
		return data;

	}
	/**
	 * Posts userId and villageId, both taken from preferences, to the update URL. It returns a map
	 * whose "responseCode" is the reply code as a string, or null on any exception.
	 */
	class XiaoQuXiuGaiAync extends AsyncTask<Void, Void, HashMap<String, Object>> {

		public XiaoQuXiuGaiAync() {
			super();
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId", PerfHelper
					.getStringData("xiaoquuserid")));
			param.add(new BasicNameValuePair("villageId", PerfHelper
					.getStringData("xiaoquuservillageid")));
			HashMap<String, Object> mhashmap = new HashMap<String, Object>();
			String json = null;
			Data data = null;
			try {
				json = DNDataSource
						.list_FromNET(
								getResources().getString(
										(R.string.citylife_user_xiaoqu_xiugai_url)),
								param);
				if (ShareApplication.debug) {
					System.out.println("用户登录返回:" + json);
				}
				// This calls the nested parseJson, which hides the fragment's list parser. It
				// reads only "code", so "results" holds an empty list.
				data = parseJson(json);
				mhashmap.put("responseCode", data.obj1);
				mhashmap.put("results", data.list);
			} catch (Resources.NotFoundException e) {
				mhashmap = null;
				e.printStackTrace();
			} catch (Exception e) {
				mhashmap = null;
				e.printStackTrace();
			}

			return mhashmap;
		}

		public Data parseJson(String json) throws Exception {
			Data data = new Data();
			JSONObject jsonobj = new JSONObject(json);
			// When there is no "code" key, obj1 is left as Data created it. In that case
			// onPostExecute matches neither "0" nor "1" and only closes the dialog.
			if (jsonobj.has("code")) {
				int code = jsonobj.getInt("code");
				if (code != 0) {// 说明数据有问题
					data.obj1 = jsonobj.getString("code");
					return data;
				} else {
					data.obj1 = jsonobj.getString("code");
				}
			}

			return data;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			Utils.dismissProcessDialog();
			 // The network check runs first, so when offline the network error is shown even if a
			 // result came back.
			 if (!Utils.isNetworkAvailable(mContext)) {
				Utils.showToast(R.string.network_error);
			} else if (null == result) {
				Toast.makeText(mContext, "请求失败，请稍后再试", Toast.LENGTH_SHORT)
						.show();

			} else if ("1".equals(result.get("responseCode"))) {
				Toast.makeText(mContext, "修改失败，请重新修改", Toast.LENGTH_SHORT)
				.show();
			} else if ("0".equals(result.get("responseCode"))) {
				// The saved name and id are rewritten unchanged, then copied into myxiaoqu and
				// myxiaoquid, which makes the tapped entry the user's own.
				PerfHelper.setInfo("nowxiaoqu",PerfHelper.getStringData("nowxiaoqu"));
				PerfHelper.setInfo("myxiaoqu",PerfHelper.getStringData("nowxiaoqu"));
				PerfHelper.setInfo("xiaoquuservillageid",PerfHelper.getStringData("xiaoquuservillageid"));
				PerfHelper.setInfo("myxiaoquid",PerfHelper.getStringData("xiaoquuservillageid"));
				// The fragment may already be detached when the task finishes, in which case
				// getActivity returns null.
				if (getActivity() != null) {
					getActivity().finish();
				}
				if(ActivityXiaoQuList.instance!=null){
				ActivityXiaoQuList.instance.finish();
				}
			}
			
		}

		
	}

}
