/*
 * Holds a data source URL that is set once in the constructor and only read afterwards.
 */
package com.jalsaria.sdk.data;

public class Item {
	private String dataSourceUrl;

	public Item(String dataSourceUrl) {
		this.dataSourceUrl = dataSourceUrl;
	}

	public String getDataSourceUrl() {
		return dataSourceUrl;
	}
}
