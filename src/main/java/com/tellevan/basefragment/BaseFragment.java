/*
 * A fragment tied to one list type: mOldtype and mParttype are saved in onSaveInstanceState and
 * restored in onCreate when the fragment is re-created. initType sets both fields plus mUrl and
 * should be called before the fragment is created. mUrl is not saved, so after re-creation it
 * stays "" unless initType runs again.
 */
package com.tellevan.basefragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A fragment made for one list type: mOldtype (the type, also the cache key prefix) and mParttype,
 * kept across re-creation.
 */
public abstract class BaseFragment<T> extends Fragment {
	/**
	 * The keys are suffixed with getId(), so a restore only finds them when the fragment has the
	 * same id it had when saved.
	 */
	private static final String KEY_CONTENT_PARTTYPE = "SinglerListFragment:parttype";
	private static final String KEY_CONTENT_OLDTYPE = "SinglerListFragment:oldtype";
	public Context mContext;
	public String mOldtype = "";
	public String mParttype = "";
	public String mUrl = "";

	public void initType(String type, String partType, String url) {
		this.mOldtype = type;
		this.mParttype = partType;
		this.mUrl = url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the old-type key is checked; the part type is read alongside it and is null if it
		// was never saved.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT_OLDTYPE + getId())) {
			mOldtype = savedInstanceState.getString(KEY_CONTENT_OLDTYPE + getId());
			mParttype = savedInstanceState.getString(KEY_CONTENT_PARTTYPE + getId());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_CONTENT_PARTTYPE + getId(), mParttype);
		outState.putString(KEY_CONTENT_OLDTYPE + getId(), mOldtype);
		super.onSaveInstanceState(outState);
	}
}
