/*
 * Posts status-bar notifications for recommended apps, one app at a time on a repeating timer.
 * show saves the download mode in the default SharedPreferences, loads the app list through init
 * and starts one of two handler loops. directHandler's notifications open
 * NotifiDirectDownLoadActivity, and handler's open NotificationActivity. Each tick stores curIndex
 * as "NotificationCurIndex", posts notification id 1 in place of the previous one, advances
 * curIndex with wraparound and reposts itself after timescale seconds. The context and app list
 * are exposed through static getters.
 */
package mobi.zendanix.sdk.poster;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.util.List;

import mobi.zendanix.sdk.NotifiDirectDownLoadActivity;
import mobi.zendanix.sdk.NotificationActivity;
import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.common.Logs;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.RAppService;

public class NotificationPoster {
	private static NotificationPoster instance = null;
	private static Context context = null;
	/**
	 * Both loops share curIndex, so switching modes continues from the same position.
	 */
	private static int curIndex = 0;
	private int timescale = Constant.NOTIIFICATION_TIME; // * 1000ms
	/**
	 * The list is static so getNotificationAppList can return it without an instance; each init
	 * replaces it.
	 */
	private static List<RApp> notificationAppList;
	private static final int MSG_SHOW_AD = 0;
	/**
	 * hasInit is set after the first show in the non-direct mode, so later calls in that mode
	 * start no second loop.
	 */
	private static boolean hasInit = false;
	private NotificationManager notificationManager;

	private static final int MSG_SHOW_AD_Direct = 1;

	private int downloadType = 0;

	private boolean downloadDirectly = false;

	private NotificationPoster() {
	}

	public static NotificationPoster getInstance(Context context) {
		NotificationPoster.context = context;
		if (instance == null)
			instance = new NotificationPoster();
		return instance;
	}

	/**
	 * Does nothing unless NOTIIFICATION_OPEN is non-zero. downloadType is saved under
	 * "DownLoadType" for the notification activities. Direct mode reloads the list and restarts
	 * its loop on every call; the other mode starts its loop only once per process. With no apps
	 * nothing is posted.
	 */
	public void show(int downloadType, boolean downloadDirectly) {
		Logs.d("广告开闭状态", "NotificationPoster:" + Constant.NOTIIFICATION_OPEN);
		if (Constant.NOTIIFICATION_OPEN != 0) {
			this.downloadType = downloadType;
			this.downloadDirectly = downloadDirectly;
			SharedPreferences perferences = PreferenceManager
					.getDefaultSharedPreferences(context
							.getApplicationContext());
			SharedPreferences.Editor editor = perferences.edit();
			editor.putInt("DownLoadType", this.downloadType);
			// commit writes synchronously, so the value is stored before the first notification is
			// posted.
			editor.commit();
			if (downloadDirectly) {
				init();
				// The pending tick is removed first so that repeated direct calls never run two
				// loops at once.
				directHandler.removeMessages(MSG_SHOW_AD_Direct);
				if (notificationAppList.size() > 0)
					directHandler.sendEmptyMessage(MSG_SHOW_AD_Direct);
			} else {

				// An empty list on the first call still sets hasInit below, so this mode does not
				// start later even when apps appear.
				if (!hasInit) {
					init();
					if (notificationAppList.size() > 0)
						handler.sendEmptyMessage(MSG_SHOW_AD);
				}
				hasInit = true;
			}
		}
	}

	public void close() {
		// Only the delay is raised; the queued message is not removed. The next tick still posts
		// at the old interval and then reschedules far later.
		timescale = 10000000;

	}

	private void init() {
		notificationAppList = RAppService.getNotificationApps(context);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Handler directHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// NotifiDirectDownLoadActivity downloads the app at this index
			PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
					.edit().putInt("NotificationCurIndex", curIndex).commit();
			int icon = android.R.drawable.ic_dialog_email;
			CharSequence tickerText = notificationAppList.get(curIndex)
					.getName();
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			CharSequence contentTitle = notificationAppList.get(curIndex)
					.getName();
			CharSequence contentText = notificationAppList.get(curIndex)
					.getDesc();
			// FLAG_AUTO_CANCEL removes the notification from the status bar once it is tapped.
			notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

			Logs.d("消息通知", "直接下载时间:" + timescale);
			Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.setClass(context,
					NotifiDirectDownLoadActivity.class);
			// Request code 0 with FLAG_ONE_SHOT gives a PendingIntent that can be sent only once.
			PendingIntent contentInten = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_ONE_SHOT);
			notification.setLatestEventInfo(
					context,
					contentTitle,
					contentText,
					contentInten);
			// The fixed id 1 makes each notification replace the previous one instead of stacking.
			notificationManager.notify(1, notification);

			curIndex++;
			if (curIndex == notificationAppList.size())
				curIndex = 0;
			// timescale is in seconds; a value of 60 gives a 60000 ms delay.
			sendEmptyMessageDelayed(MSG_SHOW_AD_Direct, timescale * 1000);
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_AD:
				SharedPreferences perferences = PreferenceManager
						.getDefaultSharedPreferences(context
								.getApplicationContext());
				SharedPreferences.Editor editor = perferences.edit();

				// As in the direct loop, the value is stored before the increment, so the activity
				// sees the index of this notification's app.
				editor.putInt("NotificationCurIndex", curIndex);
				editor.commit();
				int icon = android.R.drawable.ic_dialog_email;
				CharSequence tickerText = notificationAppList.get(curIndex)
						.getName();
				long when = System.currentTimeMillis();
				Notification notification = new Notification(icon, tickerText,
						when);
				CharSequence contentTitle = notificationAppList.get(curIndex)
						.getName();
				CharSequence contentText = notificationAppList.get(curIndex)
						.getDesc();
				notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

				Logs.d("消息通知", "间接下载时间:" + timescale);
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

				notificationIntent.setClass(context,
						NotificationActivity.class);
				PendingIntent contentInten = PendingIntent.getActivity(context,
						0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
				notification.setLatestEventInfo(
						context,
						contentTitle,
						contentText,
						contentInten);
				// This notification shares id 1 with the direct loop, so the two modes replace
				// each other's notification.
				notificationManager.notify(1, notification);

				curIndex++;
				if (curIndex == notificationAppList.size())
					curIndex = 0;
				sendEmptyMessageDelayed(MSG_SHOW_AD, timescale * 1000);

				break;
			}
		}
	};

	/**
	 * The getter returns the context from the most recent getInstance call.
	 */
	public static Context getContext() {
		return context;
	}

	public static List<RApp> getNotificationAppList() {
		return notificationAppList;
	}

}
