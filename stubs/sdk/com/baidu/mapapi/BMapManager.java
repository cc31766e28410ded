// Stand-in for the Baidu map SDK's engine manager; this app never starts the engine.
package com.baidu.mapapi;

public class BMapManager {

	public void destroy() {
	}
}
