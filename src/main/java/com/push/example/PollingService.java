/*
 * Polls for community news on a worker thread. It compares the newest item's id with the last id
 * stored in PerfHelper. When the id differs, it stores the new id, builds a Listitem and posts a
 * notification that opens ZixunArticleActivity with that item. The service stops itself after each
 * run, whether the run succeeded or failed.
 */
package com.push.example;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tellevan.dao.MySSLSocketFactory;
import com.tellevan.entity.Listitem;
import com.utils.PerfHelper;
import com.youxiangxinxi.xiaoquzhushou.R;
import com.zalbetix.part_activiy.ZixunArticleActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送: started by PollingUtils' alarm, it asks for the community news and shows a notification
 * for the newest item that it has not shown before.
 */
public class PollingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread, so the network call and parsing are moved to a
		// new thread.
		new Thread() {
			@Override
			public void run() {
				try {
					String json = MySSLSocketFactory.getinfo(getString(R.string.citylife_getNewsDetail_list_url)
							+ "notice=1&villageId=" + PerfHelper.getStringData("xiaoquuservillageid"), null);
					JSONArray list = new JSONObject(json).getJSONArray("list");
					if (list.length() > 0) {
						JSONObject obj = list.getJSONObject(0);
						// Only element 0 is checked. The id is stored before the notification is
						// built, so an item whose notification fails is still marked as shown.
						if (!obj.getString("id").equals(PerfHelper.getStringData("p_push_news_id"))) {
							PerfHelper.setInfo("p_push_news_id", obj.getString("id"));
							Listitem item = new Listitem();
							item.nid = obj.getString("id");
							item.title = obj.getString("title");
							item.des = obj.optString("conent");
							item.u_date = obj.optString("addtime");
							showNotification(item);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs after both success and any exception, so every start ends with the
				// service stopped.
				stopSelf();
			}
		}.start();
		// If the process is killed, the service is not restarted; the next alarm starts it again.
		return START_NOT_STICKY;
	}

	void showNotification(Listitem item) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Creating a channel that already exists does not add a second one, so this is repeated on
		// every notification.
		manager.createNotificationChannel(new NotificationChannel("news", "社区头条", NotificationManager.IMPORTANCE_DEFAULT));
		Intent intent = new Intent(this, ZixunArticleActivity.class);
		intent.putExtra("item", item);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification n = new Notification.Builder(this, "news").setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("社区头条").setContentText(item.title).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		// The fixed id 1 makes each new item replace the previous notification rather than stack.
		manager.notify(1, n);
	}
}
