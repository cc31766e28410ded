/*
 * Adapts a list of Listitem comments to rows. The row building lives in the static getRow, so
 * other lists can render the same row without this adapter; getView only passes it the item at the
 * position.
 */
package com.zalbetix.part_activiy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tellevan.entity.Listitem;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;

/**
 * Comment rows (list_bbs_pl): the nickname (title), the date (u_date) and the text (des).
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Listitem> list;

	public CommentAdapter(Context context, ArrayList<Listitem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRow(context, convertView, list.get(position));
	}

	/** One comment row; also the rows of CommentsFragment. */
	public static View getRow(Context context, View convertView, Listitem item) {
		// The unused parts of the shared list_bbs_pl layout are hidden only when a row is
		// inflated. A recycled view already has them hidden, so each call resets only the three
		// texts.
		if (convertView == null) {
			// Inflating with a null parent means the layout params of the row's root element are
			// not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_bbs_pl, null);
			for (int id : new int[] { R.id.icon_iv, R.id.pinglun_btn, R.id.title_text, R.id.pinglun_fgx,
					R.id.content_text2, R.id.more_pinglun }) {
				convertView.findViewById(id).setVisibility(View.GONE);
			}
		}
		((TextView) convertView.findViewById(R.id.name_text)).setText(item.title);
		((TextView) convertView.findViewById(R.id.time_text)).setText(item.u_date);
		((TextView) convertView.findViewById(R.id.content_text1)).setText(item.des);
		return convertView;
	}
}
