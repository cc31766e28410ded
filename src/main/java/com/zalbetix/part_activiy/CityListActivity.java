/*
 * Shows the cities from a string-array resource, then reuses the same ListView for the communities
 * of the tapped city. A city tap stores the city's number and name in preferences and starts
 * GetXiaoQuThread with mHandler. The handler gets the reply on the main thread. It either toasts
 * and closes, or fills mList with community names and a new click listener. A community tap stores
 * that community's name, id and brief, then closes the screen.
 */
package com.zalbetix.part_activiy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.zalbetix.entity.XiaoQuItem;
import com.zalbetix.part_asynctask.GetXiaoQuThread;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;

/**
 * 选择城市: the cities of the array city_list ("id|name"). A tap stores p_city and p_city_no, then
 * GetXiaoQuThread fetches the communities of that city, and a tap on one stores it as the current
 * community.
 */
public class CityListActivity extends BaseFragmentActivity {
	private ListView mList;

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Only a message whose what is 1001 carries a community list in obj. Any other code
			// counts as "no communities": a toast, and the screen closes.
			if (msg.what != 1001) {
				Utils.showToast("该城市暂无小区");
				finish();
				return;
			}
			final ArrayList<XiaoQuItem> items = (ArrayList<XiaoQuItem>) msg.obj;
			// Names are copied in list order, so a tapped position in the click listener below
			// indexes the same XiaoQuItem in items.
			String[] names = new String[items.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = items.get(i).xiaoquname;
			}
			((TextView) findViewById(R.id.title_title)).setText("选择小区");
			mList.setAdapter(new ArrayAdapter<String>(CityListActivity.this, android.R.layout.simple_list_item_1, names));
			// Replaces the city listener, so from now on taps pick a community and cannot start
			// another city fetch.
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PerfHelper.setInfo("nowxiaoqu", items.get(position).xiaoquname);
					PerfHelper.setInfo("xiaoquuservillageid", items.get(position).xiaoquid);
					PerfHelper.setInfo("xiaoquuservillagemsg", items.get(position).brief);
					finish();
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_part_fh);
		((TextView) findViewById(R.id.title_title)).setText("选择城市");
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each entry is "id|name", split on an escaped pipe because split takes a regex. For
		// example, "12|A" gives "12" at [0] and "A" at [1]. Every entry must contain a pipe, or
		// index [1] is out of range.
		final String[] cities = getResources().getStringArray(R.array.city_list);
		String[] names = new String[cities.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities[i].split("\\|")[1];
		}
		// The list is built in code and added to the layout's part_content container, whose id
		// comes from another library's R class.
		mList = new ListView(this);
		((ViewGroup) findViewById(com.example.palmtrends_utils.R.id.part_content)).addView(mList);
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] city = cities[position].split("\\|");
				PerfHelper.setInfo("p_city_no", city[0]);
				PerfHelper.setInfo("p_city", city[1]);
				// The fetch runs on its own thread and its result reaches mHandler. Each city tap
				// starts a new thread.
				new GetXiaoQuThread(CityListActivity.this, mHandler).start();
			}
		});
	}
}
