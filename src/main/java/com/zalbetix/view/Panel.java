package com.zalbetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A collapsible panel: its first child is the handle, and a tap on it shows or hides the other
 * children and tells the listener.
 */
public class Panel extends LinearLayout {

	public interface OnPanelListener {
		void onPanelOpened(Panel panel);

		void onPanelClosed(Panel panel);
	}

	private OnPanelListener listener;
	private boolean open;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				open = !open;
				for (int i = 1; i < getChildCount(); i++) {
					getChildAt(i).setVisibility(open ? VISIBLE : GONE);
				}
				if (listener != null) {
					if (open) {
						listener.onPanelOpened(Panel.this);
					} else {
						listener.onPanelClosed(Panel.this);
					}
				}
			}
		});
	}

	public void setOnPanelListener(OnPanelListener listener) {
		this.listener = listener;
	}
}
