/*
 * Feeds a ViewPager with one HeadADFragment per Listitem in a Data list, showing at most mCount
 * pages. setFragments swaps in a whole new set after removing the old fragments from the
 * FragmentManager, while upload pushes new items into the existing fragments in place. Titles and
 * icons come from fixed arrays indexed modulo their lengths.
 */
package com.zalbetix.part_activiy;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.zalbetix.fragment.HeadADFragment;
import com.tellevan.baseview.IconPagerAdapter;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.List;

class HeadADFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	 /**
	  * getPageTitle cycles through these four, so position 5 gives index 1, "Is".
	  */
	 protected static final String[] CONTENT = new String[] { "This", "Is", "A", "Test", };
	    protected static final int[] ICONS = new int[] {R.drawable.perm_group_calendar,R.drawable.perm_group_camera,R.drawable.perm_group_device_alarms,R.drawable.perm_group_location,};

	    /**
	     * Caps the page count at 3 until setCount changes it.
	     */
	    private int mCount = 3;
	    private FragmentManager fm;
	    List<HeadADFragment > fragmentlist = new ArrayList<HeadADFragment>();
	    public Data data;
		/**
		 * Builds one fragment per element of data.list, each element cast to Listitem; all of them
		 * are kept even though getCount may show fewer.
		 */
		public HeadADFragmentAdapter(FragmentManager fm,Data data) {
			super(fm);
			this.data=data;
			fragmentlist=new ArrayList<HeadADFragment>();
			for(int i=0;i<data.list.size();i++){
				fragmentlist.add(HeadADFragment.newInstance((Listitem)data.list.get(i)));
			}
		}
		
		/**
		 * Removes every current fragment in one committed transaction, then builds a fresh
		 * fragment for each Listitem in data and asks the pager to reload.
		 */
		public void setFragments(FragmentManager fm,Data data,int pos){

			this.fm=fm;
			if(fragmentlist!=null){
				FragmentTransaction ft = fm.beginTransaction();
				for(Fragment f:fragmentlist){
					 ft.remove(f);
					 }
				ft.commit();
			    // Running the removals at once means FragmentPagerAdapter finds no fragment stored
			    // for a position and calls getItem for the new one, instead of reattaching an old
			    // page.
			    fm.executePendingTransactions();
			    }
			List<HeadADFragment > list=new ArrayList<HeadADFragment>();
			for(int i=0;i<data.list.size();i++){
				list.add(HeadADFragment.newInstance((Listitem)data.list.get(i)));
			}
			fragmentlist=list;
			this.notifyDataSetChanged();
			}
		
		@Override
		public Fragment getItem(int position) {
			return fragmentlist.get(position);
		}

		@Override
		public int getCount() {
			// The smaller of the cap and the fragment count: with mCount 3, five items give 3
			// pages and two items give 2.
			return Math.min(mCount, fragmentlist.size());
		}

		// setFragments replaces every page, so each position asks getItem for its new one.
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getIconResId(int index) {
			return ICONS[index % ICONS.length];
		}

		public void setCount(int count) {
			// Counts outside 1 to 10, such as 0 or 11, are ignored and keep the current cap.
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}
		
		/**
		 * Updates only the shown pages in place: with 3 pages and 5 new items, only the first
		 * three fragments receive data; with 2 new items, only two are updated.
		 */
		public void upload(Data newData){
			int size=Math.min(getCount(), newData.list.size());
			for(int i=0;i<size;i++){
				fragmentlist.get(i).upadte((Listitem)newData.list.get(i));
			}
		}
		
}
