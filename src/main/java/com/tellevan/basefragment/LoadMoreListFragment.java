package com.tellevan.basefragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellevan.dao.DBHelper;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.tellevan.exceptions.DataException;
import com.tellevan.loadimage.Utils;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list. Pages are numbered from 1 and hold PAGE_SIZE rows; after a full page the footer is
 * shown, and tapping it or scrolling to it loads the next page. Pages load on worker threads, and
 * the views change only through mHandler. A first row whose ishead is "1" is shown as the list
 * head (getListHeadview(T)) instead of as a row.
 */
public abstract class LoadMoreListFragment<T> extends BaseFragment<T> {
	static final int PAGE_SIZE = 20;
	public View mMain_layout;
	public int layout_id;
	public ListView mListview;
	public ListAdapter mlistAdapter;
	public Data mData;
	public FrameLayout.LayoutParams mHead_Layout;
	public LinearLayout.LayoutParams mIcon_Layout;
	public View mLoading, mLoading_nodate, mList_footer;
	public int nodata_tip = R.string.list_nodata;
	LinearLayout mContainers;
	T mHead, mShownHead;
	View mHeadView;
	int mPage = 1;
	boolean mLoadingMore;

	/**
	 * 1001 page loaded; 1002 no more pages; 1004 error or no data (obj: a message or null); 1006
	 * more pages; 1007 error with message, paging ends; 1011 clear and redraw.
	 */
	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mLoading.setVisibility(View.GONE);
			switch (msg.what) {
			case 1001:
				mLoading_nodate.setVisibility(View.GONE);
				update();
				break;
			case 1002:
				if (mListview.getFooterViewsCount() > 0) {
					mListview.removeFooterView(mList_footer);
				}
				initfooter();
				break;
			case 1004:
				initfooter();
				if (mData == null || mData.list.size() == 0) {
					mLoading_nodate.setVisibility(View.VISIBLE);
				}
				if (!Utils.isNetworkAvailable(mContext)) {
					Utils.showToast(R.string.network_error);
				} else if (msg.obj != null) {
					Utils.showToast(msg.obj.toString());
				} else {
					Utils.showToast(nodata_tip);
				}
				break;
			case 1006:
				mLoading_nodate.setVisibility(View.GONE);
				if (mListview.getFooterViewsCount() == 0) {
					mListview.addFooterView(mList_footer);
				}
				break;
			case 1007:
				mHandler.sendEmptyMessage(1002);
				if (msg.obj != null) {
					Utils.showToast(msg.obj.toString());
				} else {
					Utils.showToast(nodata_tip);
				}
				break;
			case 1011:
				if (mlistAdapter != null) {
					mlistAdapter.datas.clear();
					mlistAdapter = null;
				}
				update();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = inflater.getContext();
		// inflated once; a re-created view only wraps it again
		if (mMain_layout == null) {
			mMain_layout = inflater.inflate(layout_id == 0 ? R.layout.list_loadmoresinglerlist : layout_id, null);
			findView();
			addListener();
			reFlush();
		} else {
			mContainers.removeAllViews();
		}
		mContainers = new LinearLayout(mContext);
		mContainers.addView(mMain_layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return mContainers;
	}

	public void findView() {
		mListview = (ListView) mMain_layout.findViewById(R.id.listview);
		mLoading = mMain_layout.findViewById(R.id.loading);
		mLoading_nodate = mMain_layout.findViewById(R.id.laoding_no_date);
		mList_footer = LayoutInflater.from(mContext).inflate(R.layout.list_footer, null);
	}

	public void addListener() {
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view == mList_footer) {
					loadMore();
					return;
				}
				int i = position - mListview.getHeaderViewsCount();
				dealClick(i < 0 ? mHead : mlistAdapter.datas.get(i), position);
			}
		});
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && mListview.getFooterViewsCount() > 0
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		mLoading_nodate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoading_nodate.setVisibility(View.GONE);
				mLoading.setVisibility(View.VISIBLE);
				reFlush();
			}
		});
	}

	/** Reloads page 1: on the calling thread, or on a new one when called on the UI thread. */
	public void reFlush() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread() {
				@Override
				public void run() {
					load(1);
				}
			}.start();
		} else {
			load(1);
		}
	}

	void loadMore() {
		if (mLoadingMore) {
			return;
		}
		mLoadingMore = true;
		((TextView) mList_footer).setText("正在加载...");
		new Thread() {
			@Override
			public void run() {
				load(mPage + 1);
				mLoadingMore = false;
			}
		}.start();
	}

	/** Loads one page on a worker thread; the network first, the cached page when it fails. */
	@SuppressWarnings("unchecked")
	synchronized void load(int page) {
		Data data;
		try {
			try {
				data = getDataFromNet(mUrl, mOldtype, page, PAGE_SIZE, page == 1, mParttype);
			} catch (DataException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				data = getDataFromDB(mOldtype, page, PAGE_SIZE, mParttype);
				if (data == null) {
					throw e;
				}
			}
		} catch (Exception e) {
			if (page == 1 && e instanceof DataException) {
				// the server has no rows for this list now, so the old ones go
				mData = new Data();
				mHead = null;
				mHandler.sendEmptyMessage(1001);
			}
			mHandler.obtainMessage(1004, e instanceof DataException ? e.getMessage() : null).sendToTarget();
			return;
		}
		if (data == null) {
			data = new Data();
		}
		int count = data.list.size();
		if (page == 1) {
			mHead = count > 0 && "1".equals(((Listitem) data.list.get(0)).ishead) ? (T) data.list.remove(0) : null;
		} else {
			data.list.addAll(0, mData.list);
		}
		mData = data;
		mPage = page;
		mHandler.sendEmptyMessage(1001);
		if (data.list.size() == 0 && mHead == null) {
			mHandler.sendEmptyMessage(1004);
		} else {
			mHandler.sendEmptyMessage(count >= PAGE_SIZE ? 1006 : 1002);
		}
	}

	/** Shows mData (UI thread); the adapter gets its own copy of the rows. */
	@SuppressWarnings("unchecked")
	public void update() {
		// the head shown is the current mHead's: replaced when it changes, removed when there is none
		if (mShownHead != mHead) {
			if (mHeadView != null) {
				mListview.removeHeaderView(mHeadView);
			}
			mHeadView = mHead == null ? null : getListHeadview(mHead);
			if (mHeadView != null) {
				mListview.addHeaderView(mHeadView);
			}
			mShownHead = mHead;
		}
		if (mlistAdapter == null) {
			mlistAdapter = new ListAdapter();
			mListview.setAdapter(mlistAdapter);
		}
		if (mData != null) {
			mlistAdapter.datas = new ArrayList<T>(mData.list);
		}
		mlistAdapter.notifyDataSetChanged();
	}

	public void initfooter() {
		((TextView) mList_footer).setText("加载更多...");
	}

	/** A tap beside the images of row position (MyGridView); the forum list opens the post. */
	public void isClickGone(int position) {
	}

	public abstract Data getDataFromNet(String url, String oldtype, int page, int count, boolean isFirst,
			String parttype) throws Exception;

	/** The cached reply of the page (listinfo, key oldtype + page), or null. */
	public Data getDataFromDB(String oldtype, int page, int count, String parttype) throws Exception {
		String json = DBHelper.getDBHelper().select("listinfo", "json", "key=?", new String[] { oldtype + page });
		return json == null ? null : parseJson(json);
	}

	public abstract Data parseJson(String json) throws Exception;

	public abstract View getListItemview(View convertView, T item, int position);

	/** A tap on a row, or on the head (item: the head item); true when handled. By default none is. */
	public boolean dealClick(T item, int position) {
		return false;
	}

	/** By default a list has no head. */
	public View getListHeadview(Object obj, int type) {
		return null;
	}

	public View getListHeadview(T item) {
		return null;
	}

	public class ListAdapter extends BaseAdapter {
		public List<T> datas = new ArrayList<T>();

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getListItemview(convertView, datas.get(position), position);
		}

		/** Called by MyGridView for a tap on the blank part of row position. */
		public void isClickGone(int position) {
			LoadMoreListFragment.this.isClickGone(position);
		}
	}
}
