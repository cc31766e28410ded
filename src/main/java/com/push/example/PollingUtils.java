/*
 * Schedules and cancels a repeating alarm that starts a service with a given action. Both start
 * and stop build the same PendingIntent, so a stop call must pass the same class and action as the
 * start call.
 */
package com.push.example;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts and stops the polling service with AlarmManager: every given number of seconds the
 * service is started with the given action.
 */
public class PollingUtils {

	public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first trigger is now and the interval is in milliseconds. Multiplying by 1000L keeps
		// the product in long, so 3,000,000 seconds gives 3,000,000,000 ms instead of an int
		// overflow. ELAPSED_REALTIME alarms do not wake a sleeping device.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), seconds * 1000L,
				pendingIntent(context, cls, action));
	}

	public static void stopPollingService(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// cancel matches any equal PendingIntent: the same component, action and request code 0.
		manager.cancel(pendingIntent(context, cls, action));
	}

	static PendingIntent pendingIntent(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
