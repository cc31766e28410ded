/*
 * Pages the signed-in user's orders from the server and builds each row itself. The list base
 * calls getDataFromNet for each page, which adds the stored user id and orderType() to the order
 * url. parseJson maps each order to a Listitem: quantity to other1, total to other2, status to
 * other3 and time to u_date. UserJiFengdingdanListFragment overrides only orderType to reuse all
 * of this.
 */
package com.dramerel.usermsg;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tellevan.app.ShareApplication;
import com.tellevan.basefragment.BaseFragment;
import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.exceptions.DataException;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单: the user's orders of type orderType() ("1"), each row with its title, quantity and total,
 * time and status.
 */
public class UserWodedingdanListFragment extends LoadMoreListFragment<Listitem> {

	public static BaseFragment<Listitem> newInstance(String type, String partType) {
		UserWodedingdanListFragment tf = new UserWodedingdanListFragment();
		tf.initType(type, partType, "x");
		return tf;
	}

	/** The order type asked for: "1" my orders, "2" points orders. */
	String orderType() {
		return "1";
	}

	@Override
	public View getListItemview(View view, Listitem item, int position) {
		// The icon is hidden once, when the row is inflated. Recycled rows keep it hidden, since
		// nothing here shows it again.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_zixun, null);
			view.findViewById(com.example.palmtrends_utils.R.id.listitem_icon).setVisibility(View.GONE);
		}
		((TextView) view.findViewById(com.example.palmtrends_utils.R.id.listitem_title)).setText(item.title);
		((TextView) view.findViewById(com.example.palmtrends_utils.R.id.listitem_des)).setText("数量 " + item.other1 + " 共 " + item.other2);
		((TextView) view.findViewById(R.id.listitem_update)).setText(item.u_date + "  " + item.other3);
		return view;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isfirst, String tag)
			throws Exception {
		// The user id comes from p_user_setting, and type from orderType(), so a subclass changes
		// the query without copying this method.
		String json = DNDataSource.CityLift_list_FromNET(ShareApplication.share.getResources().getString(R.string.citylife_dingdan_list_url)
				+ "userId=" + PerfHelper.getStringData("p_user_setting") + "&type=" + orderType(), oldtype, page, count, tag, isfirst);
		return parseJson(json);
	}

	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// A missing responseCode is accepted. Only a present non-zero one fails, with the server's
		// msg as the DataException message, or an empty string when msg is absent.
		if (jsonobj.has("responseCode") && jsonobj.getInt("responseCode") != 0) {
			throw new DataException(jsonobj.optString("msg"));
		}
		// A missing list throws JSONException. id is the only required field per order, and the
		// others fall back to empty strings.
		JSONArray jsonay = jsonobj.getJSONArray("list");
		for (int i = 0; i < jsonay.length(); i++) {
			JSONObject obj = jsonay.getJSONObject(i);
			Listitem o = new Listitem();
			o.nid = obj.getString("id");
			o.title = obj.optString("title");
			o.other1 = obj.optString("num");
			o.other2 = obj.optString("price");
			o.u_date = obj.optString("addtime");
			o.other3 = obj.optString("status");
			data.list.add(o);
		}
		return data;
	}
}
