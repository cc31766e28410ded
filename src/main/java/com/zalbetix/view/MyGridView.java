package com.zalbetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import com.tellevan.basefragment.LoadMoreListFragment;

/**
 * A GridView shown at its full height inside a list row. A tap on its blank part counts as a tap
 * on that row (the list's isClickGone).
 */
public class MyGridView extends GridView {
	private LoadMoreListFragment<?>.ListAdapter mAdapter;
	private int mPosition;

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchBlankPositionListener(LoadMoreListFragment<?>.ListAdapter adapter, int position) {
		mAdapter = adapter;
		mPosition = position;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter != null && ev.getAction() == MotionEvent.ACTION_UP
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
			mAdapter.isClickGone(mPosition);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
