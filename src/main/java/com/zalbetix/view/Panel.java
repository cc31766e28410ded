package com.zalbetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A collapsible panel: a vertical LinearLayout whose first child is the handle. Tapping the handle
 * shows or hides the other children (hidden at first) and tells the listener.
 */
public class Panel extends LinearLayout {

	public interface OnPanelListener {
		void onPanelOpened(Panel panel);

		void onPanelClosed(Panel panel);
	}

	private OnPanelListener mListener;
	private boolean mOpen;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnPanelListener(OnPanelListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		show(false);
		getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(!mOpen);
				if (mListener != null) {
					if (mOpen) {
						mListener.onPanelOpened(Panel.this);
					} else {
						mListener.onPanelClosed(Panel.this);
					}
				}
			}
		});
	}

	private void show(boolean open) {
		mOpen = open;
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(open ? VISIBLE : GONE);
		}
	}
}
