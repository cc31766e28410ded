/*
 * Loads the comments of one post page by page for LoadMoreListFragment. getDataFromNet sends the
 * paging and type fields, parses the reply and posts the parsed page to mOnReflashTotal through
 * mHandler before returning it to the base class. Each row is drawn by CommentAdapter.getRow.
 */
package com.zalbetix.fragment;

import android.view.View;

import com.tellevan.basefragment.LoadMoreListFragment;
import com.tellevan.datasource.DNDataSource;
import com.tellevan.entity.Data;
import com.tellevan.entity.Listitem;
import com.zalbetix.part_activiy.CommentAdapter;
import com.youxiangxinxi.xiaoquzhushou.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All comments of the post "id", page by page; after each load mOnReflashTotal gets the total in
 * data.date.
 */
public class CommentsFragment extends LoadMoreListFragment<Listitem> {
	/**
	 * Set by the host screen. It is checked for null when the posted runnable runs, not when the
	 * page is fetched.
	 */
	public OnReflashTotal mOnReflashTotal;

	public interface OnReflashTotal {
		void onReflash(Data data);
	}

	public static CommentsFragment newInstance(String id, String type) {
		CommentsFragment tf = new CommentsFragment();
		tf.initType(id, type, "");
		return tf;
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page, int count, boolean isFirst, String parttype)
			throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sellerId", oldtype));
		param.add(new BasicNameValuePair("pageNo", String.valueOf(page)));
		param.add(new BasicNameValuePair("pageNum", String.valueOf(count)));
		param.add(new BasicNameValuePair("type", parttype));
		final Data data = parseJson(DNDataSource.list_FromNET(
				mContext.getResources().getString(R.string.citylife_getComment_list_url), param));
		// Posting through mHandler runs the callback on that handler's thread, whatever thread
		// fetched the page.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnReflashTotal != null) {
					mOnReflashTotal.onReflash(data);
				}
			}
		});
		return data;
	}

	/** As WodexiaoquArticleActivity's: a code other than 0 (-1: none yet) gives no rows. */
	@Override
	public Data parseJson(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		// countNum is read before the code check, so the total still reaches the listener on an
		// error reply. A missing countNum reads as "0".
		data.date = jsonobj.has("countNum") ? jsonobj.getString("countNum") : "0";
		// A reply without responseCode counts as success.
		if (jsonobj.has("responseCode") && jsonobj.getInt("responseCode") != 0) {
			return data;
		}
		// "list" and each row's "id" are required and throw if absent; the other fields fall back
		// to empty strings.
		JSONArray jsonay = jsonobj.getJSONArray("list");
		for (int i = 0; i < jsonay.length(); i++) {
			JSONObject obj = jsonay.getJSONObject(i);
			Listitem o = new Listitem();
			o.nid = obj.getString("id");
			o.des = obj.optString("conent");
			o.level = obj.optString("level");
			o.title = obj.optString("nickName");
			o.u_date = obj.optString("addtime");
			o.getMark();
			data.list.add(o);
		}
		return data;
	}

	@Override
	public View getListItemview(View convertView, Listitem item, int position) {
		return CommentAdapter.getRow(mContext, convertView, item);
	}
}
