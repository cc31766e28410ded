package com.tellevan.loadimage;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.volley.msg.BitmapCache;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images into ImageViews through Volley, with a memory and disk cache (mImageCache). A new
 * load into a view cancels its previous one, so recycled list rows show the right image.
 */
public class ImageWorker {
	public BitmapCache mImageCache;
	private ImageLoader mImageLoader;
	private Map<ImageView, ImageLoader.ImageContainer> mRequests = new WeakHashMap<ImageView, ImageLoader.ImageContainer>();

	public ImageWorker(Context context) {
		mImageCache = new BitmapCache(context);
		mImageLoader = new ImageLoader(Volley.newRequestQueue(context), mImageCache);
	}

	/** Call on the UI thread. */
	public void loadImage(String url, final ImageView imageView) {
		ImageLoader.ImageContainer old = mRequests.get(imageView);
		if (old != null) {
			old.cancelRequest();
		}
		mRequests.put(imageView, mImageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// an immediate miss clears what a recycled view still shows
				if (response.getBitmap() != null || isImmediate) {
					imageView.setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}));
	}
}
