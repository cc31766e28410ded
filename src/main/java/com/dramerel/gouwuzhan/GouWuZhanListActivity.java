/*
 * Shows a shopping-station screen: two title tabs swap between two list fragments, and a
 * full-screen popup offers category filters for whichever list is showing. Top-level categories
 * come from the local part_list table, keyed by the city number in preferences, and are packed
 * four per row of an animated expandable list. Tapping a category opens its row to one grid of
 * sub-categories. The chosen top-level id and the chosen sub-category are kept in PerfHelper
 * preferences. Picking a sub-category calls up() on the fragment last registered through setUp,
 * then closes the popup.
 */
package com.dramerel.gouwuzhan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.zalbetix.artivleactivity.BaseFragmentActivity;
import com.example.android.expandingcells.AnimatedExpandableListView;
import com.example.android.expandingcells.AnimatedExpandableListView.AnimatedExpandableListAdapter;
import com.tellevan.app.ShareApplication;
import com.tellevan.dao.DBHelper;
import com.tellevan.entity.part;
import com.tellevan.loadimage.Utils;
import com.utils.PerfHelper;
import com.volley.msg.BitmapOnlineCache;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.List;

public class GouWuZhanListActivity extends BaseFragmentActivity implements
		OnClickListener {
	/**
	 * The fragment now attached in part_fj_content; each switch detaches it before attaching or
	 * adding the next one.
	 */
	private Fragment frag = null;
	private String type = "";
	private TextView o_text, t_text;
	private String dangqian = "0";
	private List<part> threadpart = null;
	/**
	 * Read once when the activity is built, so onResume can tell that the city preference changed
	 * while the screen was away.
	 */
	String nowcity = PerfHelper.getStringData("p_city");
	/**
	 * Set in update_view to the fragment found under the tapped tab's tag; a sub-category pick in
	 * GridViewAdpter calls up() on it.
	 */
	resume_up upone;
	/**
	 * One grid adapter shared by every child row. setData swaps its list, so only one group's
	 * sub-categories are shown at a time.
	 */
	public GridViewAdpter mGridViewAdpter;
	private int now_layout_id = R.layout.pop_item_bianming;
	public Handler mHandler;
	private View layout;
	private PopupWindow pop;
	private LayoutInflater inflater;

	private ImageLoader mImageLoader;
	private RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The request queue and image loader must exist before initview, because the popup's group
		// views load category icons through mImageLoader.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_part_gouwuzhan);
		mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue, new BitmapOnlineCache());
		type = "nearbypart" + PerfHelper.getStringData("p_city_no");
		initview();
		// Opens the first tab at startup; the position argument is not read by update_view.
		update_view(findViewById(R.id.title_yes), 1);

	}

	@SuppressLint("NewApi")
	private void initview() {
		// Built-in categories used when the table holds no top-level rows: "all" with id -1 plus
		// three fixed ids. The fallback row needs all four, since it reads indexes 0 to 3.
		part part1 = new part();
		part1.part_sa = "-1";
		part1.part_index = 0;
		part1.part_name = "所有";
		part1.part_type = "gouwuzhanpart27";
		part1.part_rgb = "#979797";
		part1.part_untouch = "null";
		part1.part_touch = "null";
		part_lingshi.add(part1);
		part part2 = new part();
		part2.part_sa = "27";
		part2.part_index = 1;
		part2.part_name = "果蔬";
		part2.part_type = "gouwuzhanpart27";
		part2.part_rgb = "#979797";
		part2.part_untouch = "null";
		part2.part_touch = "null";
		part_lingshi.add(part2);
		part part3 = new part();
		part3.part_sa = "28";
		part3.part_index = 2;
		part3.part_name = "酒水";
		part3.part_type = "gouwuzhanpart27";
		part3.part_rgb = "#979797";
		part3.part_untouch = "null";
		part3.part_touch = "null";
		part_lingshi.add(part3);
		part part4 = new part();
		part4.part_sa = "29";
		part4.part_index = 3;
		part4.part_name = "特产";
		part4.part_type = "gouwuzhanpart27";
		part4.part_rgb = "#979797";
		part4.part_untouch = "null";
		part4.part_touch = "null";
		part_lingshi.add(part4);

		// A single "all" sub-category that stands in as the grid for each built-in category.
		part part_1 = new part();
		part_1.part_sa = "-1";
		part_1.part_index = 0;
		part_1.part_name = "所有";
		part_1.part_type = "gouwuzhanpart27-1";
		part_1.part_rgb = "#979797";
		part_1.part_untouch = "null";
		part_1.part_touch = "null";
		part_lingshi1.add(part_1);

		o_text = (TextView) findViewById(R.id.title_yes);
		t_text = (TextView) findViewById(R.id.title_no);
		findViewById(R.id.title_yes).setOnClickListener(this);
		findViewById(R.id.title_no).setOnClickListener(this);
		mHandler = new Handler();

		// Clears the chosen top-level category to "-1", so the "all" cell is the highlighted one
		// each time the screen opens.
		PerfHelper.setInfo("xiaoqugaowuyiji", "-1");

		findViewById(R.id.title_left_view).setOnClickListener(this);
		// Tapping the popup's own background, outside any list cell, dismisses it.
		layout = LayoutInflater.from(this).inflate(R.layout.gouwu_pop, null);
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
			}
		});
		mListView = (AnimatedExpandableListView) layout
				.findViewById(R.id.pop_list);
		mListView.setGroupIndicator(null);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);

		List<GroupItem> items = new ArrayList<GroupItem>();
		// Top-level categories are stored under part_type "gouwuzanpart" plus the city number.
		List<part> one_part = getParts("gouwuzanpart"
				+ PerfHelper.getStringData("p_city_no"));

		// A failed query returns null from getParts, so a null and an empty result both take the
		// built-in single row.
		if (one_part == null || one_part.size() == 0) {
			part_size = 1;
			GroupItem item = null;
			item = new GroupItem();
			for (int z = 0; z < 4; z++) {
				part pt = part_lingshi.get(z);
				System.out.println("名字:" + pt.part_name);
				item.name.add(pt.part_name);
				item.rgb.add(pt.part_rgb);
				item.id.add(pt.part_sa);
				item.touch.add(pt.part_touch);
				item.untouch.add(pt.part_untouch);
				item.items.add(part_lingshi1);
			}
			items.add(item);
		} else {
			// four categories per group row
			part_size = one_part.size() % 4 == 0 ? one_part.size() / 4
					: one_part.size() / 4 + 1;
			GroupItem item = null;
			// Splits the list into rows of up to four. With 10 categories, part_size is 3: rows
			// hold indexes 0-3 and 4-7, and the last row holds only 8 and 9 because of the break.
			for (int i = 0; i < part_size; i++) {
				item = new GroupItem();
				for (int z = 0; z < 4; z++) {
					if (i * 4 + z >= one_part.size()) {
						break;
					}
					part pt = one_part.get(i * 4 + z);
					item.name.add(pt.part_name);
					item.rgb.add(pt.part_rgb);
					item.id.add(pt.part_sa);
					item.touch.add(pt.part_touch);
					item.untouch.add(pt.part_untouch);
					// Each category's sub-categories are the rows whose part_type is its own
					// part_type followed by its part_sa.
					item.items.add(getParts(pt.part_type + pt.part_sa));
				}
				items.add(item);
			}

		}

		// Starts the shared grid on the first category of the first row, tied to group 0.
		mGridViewAdpter = new GridViewAdpter(this, items.get(0).items.get(0), 0);

		adapter = new ExampleAdapter(this);
		adapter.setData(items);
		mListView.setAdapter(adapter);

		// Returning true consumes the group tap, so the list never opens or closes a row by
		// itself; only the category buttons do that, through the animated calls.
		mListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				System.out.println("点击:" + groupPosition);
				return true;
			}
		});
		// Full screen, with a background drawable and outside touches enabled so that touches
		// outside it, as well as the back key, close it.
		pop = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);

	}

	private void showpop() {
		// Drops the popup just below the left title view.
		pop.showAsDropDown(findViewById(R.id.title_left_view));
	}

	@SuppressLint("NewApi")
	public void update_view(final View view, int position) {
		// Runs after 200 ms on the shared Utils.h handler. Tapping both tabs quickly therefore
		// queues two switches that run in order.
		Utils.h.postDelayed(new Runnable() {

			@Override
			public void run() {
				// a screen left within the 200 ms commits nothing, as its activity may be destroyed
				if (isFinishing())
					return;
				Fragment findresult;
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				findresult = getSupportFragmentManager()
						.findFragmentByTag(view.getId() + "");
				// the tab shown is the one the category popup reloads (a new one names itself in findView)
				if (findresult != null) {
					setUp((resume_up) findresult);
				}
				// Each tab gets its own colours, then reuses its tagged fragment if one exists, or
				// else falls through to add a new one.
				switch (view.getId()) {
				case R.id.title_yes:
					o_text.setTextColor(getResources().getColor(R.color.blue));
					t_text.setTextColor(getResources().getColor(R.color.white));
					o_text.setBackgroundResource(R.drawable.renmen_btn_h);
					t_text.setBackgroundResource(R.drawable.jingping_btn_n);
					if (frag != null) {
						fragmentTransaction.detach(frag);
					}
					if (findresult != null) {
						fragmentTransaction.attach(findresult);
						frag = findresult;
						fragmentTransaction.commitAllowingStateLoss();
						return;
					}
					frag = GouWuZhanListFragment.newInstance("city", "city");
					break;
				case R.id.title_no:
					o_text.setTextColor(getResources().getColor(R.color.white));
					t_text.setTextColor(getResources().getColor(R.color.blue));
					o_text.setBackgroundResource(R.drawable.renmen_btn_n);
					t_text.setBackgroundResource(R.drawable.jingping_btn_h);
					if (frag != null) {
						fragmentTransaction.detach(frag);
					}
					if (findresult != null) {
						fragmentTransaction.attach(findresult);
						frag = findresult;
						fragmentTransaction.commitAllowingStateLoss();
						return;
					}
					frag = GouWuZhanListFragment.newInstance("xiaoqu", "xiaoqu");
					break;
				}
				// New fragments are tagged with the tab view's id as a string, so a later
				// findFragmentByTag on the same id finds them.
				fragmentTransaction.add(R.id.part_fj_content, frag,
						view.getId() + "");
				fragmentTransaction.commitAllowingStateLoss();
			}
		}, 200);
	}

	/**
	 * Swaps in the list for the current city, tagged "nearbypart" plus the city number. It
	 * attaches one already held by the fragment manager, or else creates it.
	 */
	public void initFragment() {
		type = "nearbypart" + PerfHelper.getStringData("p_city_no");
		Fragment findresult = getSupportFragmentManager()
				.findFragmentByTag(type);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (frag != null) {
			fragmentTransaction.detach(frag);
		}
		if (findresult != null) {
			fragmentTransaction.attach(findresult);
			frag = findresult;
			fragmentTransaction.commitAllowingStateLoss();
			return;
		} else {
			frag = GouWuZhanListFragment.newInstance(type, type);
			fragmentTransaction.add(R.id.part_fj_content, frag, type);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void things(View view) {

	}

	/**
	 * Put in place by a list fragment so the category popup can ask it to reload after a
	 * sub-category is chosen.
	 */
	public interface resume_up {
		public void up();
	}

	public void setUp(resume_up ups) {
		upone = ups;
	}

	public void getPart_second() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the fragment only when the stored city changed since the last check; a resume
		// with the same city leaves it in place.
		if (!nowcity.equals(PerfHelper.getStringData("p_city"))) {
			nowcity = PerfHelper.getStringData("p_city");
			initFragment();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue so that no image requests run after the screen is gone.
		mQueue.stop();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_yes:
			update_view(findViewById(R.id.title_yes), 0);
			break;
		case R.id.title_no:
			update_view(findViewById(R.id.title_no), 0);
			break;

		case R.id.title_left_view:
			showpop();
			break;
		}
	}

	/**
	 * Loads up to the rows the DBHelper select returns for part_list with an exact part_type
	 * match. Any exception is printed and yields null rather than an empty list, so callers must
	 * handle both.
	 */
	public List<part> getParts(String parttype) {
		List<part> intPart = new ArrayList<part>();
		try {
			// quotes are doubled so the value stays inside the SQL literal
			String safeType = parttype == null ? null : parttype.replace("'", "''");
			List<part> tmpart = DBHelper.getDBHelper().select("part_list",
					part.class, "part_type='" + safeType + "'", 0, 100);
			if (ShareApplication.debug) {
				System.out.println("获取大小" + tmpart.size() + "+" + parttype);
			}
			intPart = tmpart;
		} catch (Exception e) {
			e.printStackTrace();
			intPart = null;
		}
		return intPart;
	}

	/**
	 * Same query and failure rule as getParts, but it matches on the part_choise column.
	 */
	public List<part> getPartAll(String parttype) {
		List<part> intPart = new ArrayList<part>();
		try {
			// quotes are doubled so the value stays inside the SQL literal
			String safeType = parttype == null ? null : parttype.replace("'", "''");
			List<part> tmpart = DBHelper.getDBHelper().select("part_list",
					part.class, "part_choise='" + safeType + "'", 0, 100);
			if (ShareApplication.debug) {
				System.out.println("获取大小" + tmpart.size() + "+" + parttype);
			}
			intPart = tmpart;
		} catch (Exception e) {
			e.printStackTrace();
			intPart = null;
		}
		return intPart;
	}

	/**
	 * One popup row of up to four categories. The six lists are parallel, so index i in each
	 * describes the same category, and items holds its sub-category list.
	 */
	private static class GroupItem {
		List<String> name = new ArrayList<String>();
		List<String> id = new ArrayList<String>();
		List<String> touch = new ArrayList<String>();
		List<String> untouch = new ArrayList<String>();
		List<String> rgb = new ArrayList<String>();
		List<List<part>> items = new ArrayList<List<part>>();
	}

	/**
	 * Feeds the popup list: each group is one row of four category buttons, and its single child
	 * is the sub-category grid.
	 */
	private class ExampleAdapter extends
			AnimatedExpandableListAdapter implements OnClickListener {
		private List<GroupItem> items;
		private LayoutInflater inflater;
		private Context mContext;
		ImageView btn1, btn2, btn3, btn4;
		TextView text1, text2, text3, text4;
		TextView zi_text_1, zi_text_2, zi_text_3, zi_text_4;

		public ExampleAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			mContext = context;
		}

		public void setData(List<GroupItem> items) {
			this.items = items;
		}

		@Override
		public List<part> getChild(int groupPosition, int childPosition) {
			// Returns a category's sub-category list by its slot in the row; getRealChildView uses
			// it only when the shared adapter is not yet set.
			return items.get(groupPosition).items.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getRealChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			final List<part> item = getChild(groupPosition, childPosition);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_view_item_griad,
						parent, false);
			}
			GridView mGridView = (GridView) convertView
					.findViewById(R.id.gridview);

			// mGridViewAdpter is set in initview before this adapter is attached, so the child's
			// own list is used only when that field is null.
			if (mGridViewAdpter != null) {
				mGridView.setAdapter(mGridViewAdpter);
			} else {
				mGridViewAdpter = new GridViewAdpter(mContext, item, 0);
				mGridView.setAdapter(mGridViewAdpter);
			}
			return convertView;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
			// Exactly one child per group: the single grid that holds the sub-categories.
			return 1;
		}

		@Override
		public GroupItem getGroup(int groupPosition) {
			return items.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return items.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final GroupItem item = getGroup(groupPosition);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_view_item, parent,
						false);
			}
			ImageView btn1 = (ImageView) convertView.findViewById(R.id.item_img1);
			TextView text1 = (TextView) convertView.findViewById(R.id.item_text1);
			ImageView btn2 = (ImageView) convertView.findViewById(R.id.item_img2);
			TextView text2 = (TextView) convertView.findViewById(R.id.item_text2);
			ImageView btn3 = (ImageView) convertView.findViewById(R.id.item_img3);
			TextView text3 = (TextView) convertView.findViewById(R.id.item_text3);
			ImageView btn4 = (ImageView) convertView.findViewById(R.id.item_img4);
			TextView text4 = (TextView) convertView.findViewById(R.id.item_text4);

			final List<TextView> textitem = new ArrayList<TextView>();
			textitem.add(text1);
			textitem.add(text2);
			textitem.add(text3);
			textitem.add(text4);

			final List<ImageView> imgitem = new ArrayList<ImageView>();
			imgitem.add(btn1);
			imgitem.add(btn2);
			imgitem.add(btn3);
			imgitem.add(btn4);

			List<View> itemview = new ArrayList<View>();
			View view1 = (View) convertView.findViewById(R.id.item1);
			View view2 = (View) convertView.findViewById(R.id.item2);
			View view3 = (View) convertView.findViewById(R.id.item3);
			View view4 = (View) convertView.findViewById(R.id.item4);

			// All four cells start hidden, and the loop shows only as many as the row has names,
			// so a short last row leaves its trailing cells blank.
			view1.setVisibility(View.INVISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.INVISIBLE);
			view4.setVisibility(View.INVISIBLE);

			itemview.add(view1);
			itemview.add(view2);
			itemview.add(view3);
			itemview.add(view4);

			// The id of the top-level category chosen last, written by the button listeners below
			// and reset to "-1" in initview.
			String one_part = PerfHelper.getStringData("xiaoqugaowuyiji");

			for (int i = 0; i < item.name.size(); i++) {
				itemview.get(i).setVisibility(View.VISIBLE);
				// The chosen category shows in its own colour with its "touch" icon; every other
				// one shows grey with its "untouch" icon.
				if (one_part.equals(item.id.get(i))) {
					textitem.get(i).setText(item.name.get(i));
					textitem.get(i)
							.setTextColor(Color.parseColor(item.rgb.get(i)));
					// The "all" entry of the first row always uses the built-in icon and never
					// loads from the network.
					if (groupPosition == 0 && item.id.get(i).equals("-1")) {
						imgitem.get(i).setImageResource(
								R.drawable.fenlei_all_n);
					} else {
						// The literal string "null" marks a category without an icon URL, so the
						// built-in drawable is shown instead of a request.
						if (item.touch.get(i).toString().equals("null")) {
							imgitem.get(i).setImageResource(
									R.drawable.fenlei_all_n);
						} else {
							ImageListener listener = ImageLoader
									.getImageListener(imgitem.get(i),
											R.drawable.fenlei_all_n,
											R.drawable.fenlei_all_n);
							mImageLoader.get(item.touch.get(i), listener);
						}
					}
				} else {
					textitem.get(i).setText(item.name.get(i));
					textitem.get(i).setTextColor(0xffa7a7a7);
					if (item.id.get(i).equals("-1") && groupPosition == 0) {
						imgitem.get(i).setImageResource(
								R.drawable.fenlei_all_n);
					} else {
						if (item.untouch.get(i).toString().equals("null")) {
							imgitem.get(i).setImageResource(
									R.drawable.fenlei_all_n);
						} else {
							ImageListener listener = ImageLoader
									.getImageListener(imgitem.get(i),
											R.drawable.fenlei_all_n,
											R.drawable.fenlei_all_n);
							mImageLoader.get(item.untouch.get(i), listener);
						}
					}
				}
			}
			// Each button stores its category id, then picks the grid data and the open or closed
			// state based on dianji, which holds the group and slot of the last button tapped.
			btn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PerfHelper.setInfo("xiaoqugaowuyiji", item.id.get(0));
					System.out.println("item:id" + item.id);
					// Another button in the same row only swaps the grid data and makes sure the
					// row is open. Example: dianji "01", and slot 0 of group 0 is tapped, so "01"
					// starts with "0" and is not "00", so the grid switches without closing.
					if (dianji.startsWith(groupPosition + "")
							&& !dianji.equals(groupPosition + "0")) {
						mGridViewAdpter.setData(item.items.get(0),
								groupPosition);
						if (!mListView.isGroupExpanded(groupPosition)) {
							mListView.expandGroupWithAnimation(groupPosition);
						}
					} else {
						// Tapping the same button again, or a button in another row, toggles this
						// row and closes every other row, so at most one grid is open.
						if (mListView.isGroupExpanded(groupPosition)) {
							mListView.collapseGroupWithAnimation(groupPosition);
						} else {
							mListView.expandGroupWithAnimation(groupPosition);
						}
						for (int z = 0; z < getGroupCount(); z++) {
							if (z != groupPosition) {
								mListView.collapseGroupWithAnimation(z);
							}
						}
						mGridViewAdpter.setData(item.items.get(0),
								groupPosition);
					}
					// Records this group and slot as a string, for example "20" for group 2, slot
					// 0, for the next tap to compare against.
					dianji = groupPosition + "0";
				}
			});
			btn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same flow as the first button, for slot 1 of the row.
					PerfHelper.setInfo("xiaoqugaowuyiji", item.id.get(1));

					if (dianji.startsWith(groupPosition + "")
							&& !dianji.equals(groupPosition + "1")) {
						mGridViewAdpter.setData(item.items.get(1),
								groupPosition);
						if (!mListView.isGroupExpanded(groupPosition)) {
							mListView.expandGroupWithAnimation(groupPosition);
						}
					} else {
						if (mListView.isGroupExpanded(groupPosition)) {
							mListView.collapseGroupWithAnimation(groupPosition);
						} else {
							mListView.expandGroupWithAnimation(groupPosition);
						}
						for (int z = 0; z < getGroupCount(); z++) {
							if (z != groupPosition) {
								mListView.collapseGroupWithAnimation(z);
							}
						}
						mGridViewAdpter.setData(item.items.get(1),
								groupPosition);
					}
					dianji = groupPosition + "1";
				}
			});
			btn3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same flow as the first button, for slot 2 of the row.
					PerfHelper.setInfo("xiaoqugaowuyiji", item.id.get(2));
					if (dianji.startsWith(groupPosition + "")
							&& !dianji.equals(groupPosition + "2")) {
						mGridViewAdpter.setData(item.items.get(2),
								groupPosition);
						if (!mListView.isGroupExpanded(groupPosition)) {
							mListView.expandGroupWithAnimation(groupPosition);
						}
					} else {
						if (mListView.isGroupExpanded(groupPosition)) {
							mListView.collapseGroupWithAnimation(groupPosition);
						} else {
							mListView.expandGroupWithAnimation(groupPosition);
						}
						for (int z = 0; z < getGroupCount(); z++) {
							if (z != groupPosition) {
								mListView.collapseGroupWithAnimation(z);
							}
						}
						mGridViewAdpter.setData(item.items.get(2),
								groupPosition);
					}
					dianji = groupPosition + "2";
				}
			});
			btn4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same flow as the first button, for slot 3; a row with fewer than four
					// categories keeps this cell hidden.
					PerfHelper.setInfo("xiaoqugaowuyiji", item.id.get(3));
					if (dianji.startsWith(groupPosition + "")
							&& !dianji.equals(groupPosition + "3")) {
						mGridViewAdpter.setData(item.items.get(3),
								groupPosition);
						if (!mListView.isGroupExpanded(groupPosition)) {
							mListView.expandGroupWithAnimation(groupPosition);
						}
					} else {
						if (mListView.isGroupExpanded(groupPosition)) {
							mListView.collapseGroupWithAnimation(groupPosition);
						} else {
							mListView.expandGroupWithAnimation(groupPosition);
						}
						for (int z = 0; z < getGroupCount(); z++) {
							if (z != groupPosition) {
								mListView.collapseGroupWithAnimation(z);
							}
						}
						mGridViewAdpter.setData(item.items.get(3),
								groupPosition);
					}
					dianji = groupPosition + "3";
				}
			});
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Group and child ids are their positions, which stay stable because the group list is
			// built once in initview.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			}
		}
	}

	/**
	 * groupPosition is the group whose grid is currently shown. It is collapsed when a sub-category is
	 * picked.
	 */
	class GridViewAdpter extends BaseAdapter {
		/**
		 * Lists one category's sub-categories as tappable text. setData repoints it at another
		 * category and records which group to close after a pick.
		 */
		private Context mContext;
		private List<part> item;

		public GridViewAdpter(Context mContext, List<part> item, int position) {
			this.mContext = mContext;
			this.item = item;
			groupPosition = position;
		}

		@Override
		public int getCount() {
			// The count comes straight from the list, which getParts can return as null for a
			// category.
			return item.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Replacing the list and group together keeps the closing in getView aimed at the row
		 * whose grid is showing.
		 */
		public void setData(List<part> item, int position) {
			this.item = item;
			groupPosition = position;
			this.notifyDataSetChanged();
		}

		private int groupPosition = 0;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listitem_gridview, parent, false);
			}
			final part mpart = item.get(position);
			TextView text1 = (TextView) convertView
					.findViewById(R.id.zi_item_text1);
			text1.setText(mpart.part_name);

			// A sub-category is highlighted when the stored choice equals its part_type plus
			// part_sa, the same key used to find sub-lists in initview.
			if (PerfHelper.getStringData("xiaoqugaowuerji").equals(
					mpart.part_type + mpart.part_sa)) {
				text1.setTextColor(Color.parseColor(mpart.part_rgb));
			} else {
				text1.setTextColor(0xffa7a7a7);
			}

			text1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the full key and the bare id, then closes the row, asks the
					// registered fragment to reload, and dismisses the popup, in that order.
					PerfHelper.setInfo("xiaoqugaowuerji", mpart.part_type
							+ mpart.part_sa);
					PerfHelper.setInfo("xiaoqugaowuerjisa", mpart.part_sa);
					mListView.collapseGroupWithAnimation(groupPosition);
					upone.up();
					pop.dismiss();
				}
			});
			return convertView;
		}
	}

	/**
	 * Number of category rows, which is ceil of the count divided by 4, or 1 for the built-in
	 * fallback.
	 */
	private int part_size = 1;

	private final int CELL_DEFAULT_HEIGHT = 300;
	private final int NUM_OF_CELLS = 2;

	private ExampleAdapter adapter;
	private AnimatedExpandableListView mListView;
	/**
	 * The built-in top-level categories (exactly four) and their shared single-item sub-list,
	 * filled at the start of initview.
	 */
	private List<part> part_lingshi = new ArrayList<part>();
	private List<part> part_lingshi1 = new ArrayList<part>();

	/**
	 * The last button tapped, as group index followed by slot index. It starts as group 0, slot 1.
	 */
	public String dianji = "01";
}
