/*
 * Reads the part_list rows for the type in its arguments when the view is created and shows them
 * in a four-column grid. The adapter and click listener are inline and share the same row list.
 * The rows are read once per view creation, so new rows appear only when the view is rebuilt.
 */
package com.zalbetix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramerel.fragmentactivity.BianMingListActivity;
import com.tellevan.app.ShareApplication;
import com.tellevan.dao.DBHelper;
import com.tellevan.entity.part;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The convenience categories of a city as a grid: the part_list rows whose part_type is the given
 * type (written by GetBianMingPartThread). A tap opens BianMingListActivity with the row's part_sa
 * as type and part_name as title.
 */
public class PartFragment extends Fragment {

	/**
	 * The type is kept in the arguments Bundle, so it survives the fragment being recreated.
	 */
	public static PartFragment newInstance(String type) {
		PartFragment f = new PartFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		List<part> parts = new ArrayList<part>();
		try {
			parts = DBHelper.getDBHelper().select("part_list", part.class, "part_type=?",
					new String[] { getArguments().getString("type") }, 0, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A final copy lets the inline adapter and listener share the one list.
		final List<part> items = parts;
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(4);
		grid.setAdapter(new BaseAdapter() {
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
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as is. A new one is inflated without a parent, so its
				// root layout parameters from the XML are not applied.
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_bianming_grid, null);
				}
				part pt = items.get(position);
				((TextView) convertView.findViewById(R.id.bm_text_view)).setText(pt.part_name);
				// the logo, as in ActivityPart3's grid: only an address longer than 10 characters
				if (pt.part_touch != null && pt.part_touch.length() > 10) {
					ShareApplication.mImageWorker.loadImage(pt.part_touch, (ImageView) convertView.findViewById(R.id.bm_img_view));
				}
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), BianMingListActivity.class);
				// part_sa is the value passed as "type" to the list screen, not part_type.
				intent.putExtra("type", items.get(position).part_sa);
				intent.putExtra("title", items.get(position).part_name);
				startActivity(intent);
			}
		});
		return grid;
	}
}
