/*
 * Keeps one shared instance, created on the first getInstance call, whose list collects LogData
 * records. Both methods lock on the class or instance, so concurrent callers share a single
 * instance and list.
 */
package com.jalsaria.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the logged records in memory.
 */
public class Tracker {
	private static Tracker instance = null;
	final List<LogData> logs = new ArrayList<LogData>();

	public static synchronized Tracker getInstance(Context context) {
		if (instance == null) {
			instance = new Tracker();
		}
		return instance;
	}

	private Tracker() {
	}

	public synchronized void addLog(LogData data) {
		logs.add(data);
	}
}
