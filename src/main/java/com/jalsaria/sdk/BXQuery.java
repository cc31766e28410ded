/*
 * Lazily created single instance offering a lookup of the first item whose data source URL
 * contains a given fragment.
 */
package com.jalsaria.sdk;

import android.content.Context;

import com.jalsaria.sdk.data.Item;

import java.util.Iterator;
import java.util.List;

public class BXQuery {
	private static BXQuery instance = null;
	public static BXQuery getInstance(Context context) {
		if (instance == null) {
			instance = new BXQuery(context);
		}
		
		return instance;
	}
	
	private BXQuery(Context context) {
	}
	
	public Item getItem(List<Item> items, String url) {
		if (items == null || items.size() <= 0) {
			return null;
		}
		
		Iterator<Item> iterator = items.iterator();
		while (iterator.hasNext()) {
			Item item = iterator.next();
			// A substring test, so when several items match, list order decides which one is
			// returned.
			if (item.getDataSourceUrl().contains(url)) {
				return item;
			}
		}
		
		return null;
	}
}
