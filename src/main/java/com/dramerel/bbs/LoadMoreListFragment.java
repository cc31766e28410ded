package com.dramerel.bbs;

import android.view.View;

import com.youxiangxinxi.xiaoquzhushou.R;

/**
 * The forum's paged list: its layout has the comment panel, and rows are built with the adapter
 * (ListAdapter, the inherited list adapter), which passes a tap beside a row's images on to
 * isClickGone.
 */
public abstract class LoadMoreListFragment<T> extends BaseFragment<T> {
	{
		layout_id = R.layout.list_loadmoresinglerlist_bbs;
	}

	@Override
	public View getListItemview(View convertView, T item, int position) {
		return getListItemview(convertView, item, position, mlistAdapter);
	}

	public abstract View getListItemview(View convertView, T item, int position, ListAdapter adapter);
}
