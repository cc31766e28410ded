// Stand-in for the open-source AnimatedExpandableListView widget: the same calls, but groups open
// and close at once, without the animation.
package com.example.android.expandingcells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

public class AnimatedExpandableListView extends ExpandableListView {

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean expandGroupWithAnimation(int groupPosition) {
		return expandGroup(groupPosition);
	}

	/**
	 * Collapses at once and returns collapseGroup's result; the library version starts a collapse
	 * animation and closes the group only when that animation ends.
	 */
	public boolean collapseGroupWithAnimation(int groupPosition) {
		return collapseGroup(groupPosition);
	}

	/** Children are given through getRealChildView/getRealChildrenCount. */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
