// Stand-in for the Baidu map SDK's error: no map app that can navigate is installed.
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends Exception {
	private static final long serialVersionUID = 1L;
}
