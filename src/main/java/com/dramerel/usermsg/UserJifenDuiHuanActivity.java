/*
 * Builds its list view in code inside the shared part_content container and backs it with the
 * items field through mAdapter. On every onResume a background CurrentAync task refills that
 * field. A tap reads the row at the tapped position from items and passes its price, id and
 * remaining count on as string extras.
 */
package com.dramerel.usermsg;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramerel.gouwuzhan.JiFenMalldanQuren;
import com.tellevan.app.ShareApplication;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Listitem;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.artivleactivity.BaseFragmentActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分兑换: the points-mall items of the city, each with its points and the portions left. A tap
 * opens JiFenMalldanQuren with price, shopId and last. The list is loaded on every resume, so the
 * stock shown follows the orders made.
 */
public class UserJifenDuiHuanActivity extends BaseFragmentActivity {
	private ListView mList;
	/**
	 * Replaced as a whole by onPostExecute on the main thread and never cleared in place. The
	 * adapter and the tap handler both read it by position.
	 */
	private ArrayList<Listitem> items = new ArrayList<Listitem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_part_fh);
		((TextView) findViewById(R.id.title_title)).setText("积分兑换");
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Created in code and added to the container from the shared layout with default layout
		// params.
		mList = new ListView(this);
		((ViewGroup) findViewById(com.example.palmtrends_utils.R.id.part_content)).addView(mList);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The extras map other2 to price, nid to shopId and other3 to last, the fields
				// doInBackground fills from price, id and num.
				Intent intent = new Intent(UserJifenDuiHuanActivity.this, JiFenMalldanQuren.class);
				intent.putExtra("price", items.get(position).other2);
				intent.putExtra("shopId", items.get(position).nid);
				intent.putExtra("last", items.get(position).other3);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so coming back from an order reloads the
		// stock. A task started earlier is not cancelled, and each finished task replaces the
		// list.
		new CurrentAync().execute((Void) null);
	}

	/**
	 * Each row fills title, points and stock into the recycled view when one is given. For
	 * example, price 50 and num 3 show "50积分 剩余3份".
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				// Inflated with a null parent, so the root layout params of listitem_zixun are not
				// applied.
				view = LayoutInflater.from(UserJifenDuiHuanActivity.this).inflate(R.layout.listitem_zixun, null);
			}
			Listitem item = items.get(position);
			((TextView) view.findViewById(com.example.palmtrends_utils.R.id.listitem_title)).setText(item.title);
			((TextView) view.findViewById(com.example.palmtrends_utils.R.id.listitem_des)).setText(item.other2 + "积分 剩余" + item.other3 + "份");
			ShareApplication.mImageWorker.loadImage(item.icon, (ImageView) view.findViewById(com.example.palmtrends_utils.R.id.listitem_icon));
			return view;
		}
	};

	/**
	 * 积分商城列表: null on any failure.
	 */
	class CurrentAync extends AsyncTask<Void, Void, ArrayList<Listitem>> {
		@Override
		protected ArrayList<Listitem> doInBackground(Void... params) {
			ArrayList<Listitem> list = new ArrayList<Listitem>();
			try {
				// A single request with no paging: this one reply is the whole list.
				String json = DNDataSource.list_FromNET(getResources().getString(R.string.citylife_jifen_mall_list_url) + "cityId=" + PerfHelper.getStringData("p_city_no"), "jifenmall", 1, 100, "", true);
				if (ShareApplication.debug) System.out.println("积分商城返回:" + json);
				JSONObject jsonobj = new JSONObject(json);
				// A non-zero responseCode ends in null. So does a missing one, because getInt
				// throws and the catch returns null, the same as a network or parse error.
				if (jsonobj.getInt("responseCode") != 0) {
					return null;
				}
				JSONArray jsonay = jsonobj.getJSONArray("list");
				for (int i = 0; i < jsonay.length(); i++) {
					JSONObject obj = jsonay.getJSONObject(i);
					Listitem o = new Listitem();
					// id, price and num are required, and getString throws if any is missing,
					// which fails the whole load. title and logo fall back to empty strings.
					o.nid = obj.getString("id");
					o.title = obj.optString("title");
					o.icon = obj.optString("logo");
					o.other2 = obj.getString("price");
					o.other3 = obj.getString("num");
					list.add(o);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Listitem> result) {
			// null means failure and leaves the previous rows on screen. An empty list is still
			// applied, which clears the rows, and it gets its own toast.
			if (result == null) {
				Utils.showToast("加载失败,请稍后再试");
			} else if (result.size() == 0) {
				Utils.showToast("暂无可兑换的商品");
			}
			if (result != null) {
				items = result;
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
