/*
 * Service that downloads apps and reports progress in notifications. onStart reads the id, title,
 * URL and source type from intent extras, and startDownload queues a download behaviour with
 * BehaviorManager and AsyncTaskManager. The callbacks turn start, progress, success and failure
 * into calls to showAppNotification and notifyAppNotification. mAppsDownloadMap stores each active
 * download's notification layout under the app id, which is also the notification id. On success
 * the notification is cancelled, the installer opens for the saved package and an analytics event
 * for the source type is logged.
 */
package mobi.zendanix.sdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import mobi.zendanix.sdk.common.Logs;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.utils.AsyncTaskManager;
import mobi.zendanix.sdk.utils.BehaviorManager;
import mobi.zendanix.sdk.utils.BehaviorManager.Behavior;
import mobi.zendanix.sdk.utils.R;
import mobi.zendanix.sdk.utils.Utils;

public class DownloadService extends Service {
	private NotificationManager mNotificationManager;
	/**
	 * Filled by showAppNotification and emptied by dismissAppNotification or on failure, so an
	 * entry exists only while a progress notification is up.
	 */
	HashMap<Integer, RemoteViews> mAppsDownloadMap = new HashMap<Integer, RemoteViews>();

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			// A missing extra reads as null or 0, so a bundle without mNid downloads under id 0.
			Bundle data = intent.getExtras();
			if (data != null) {
				String mFileUrl = data.getString("mFileUrl");
				int mNid = data.getInt("mNid");
				String mTitle = data.getString("mTitle");
				int type=data.getInt("type");
				startDownload(mNid, mTitle, mFileUrl, type);
			}
		}
	}

	@Override
	public void onDestroy() {
		Logs.e("kke", "Service终于结束了");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void startDownload(final int mNid, String mTitle,
			String mFileUrl, final int type) {
		// Only ids already in the map are refused; an entry appears when the start callback runs,
		// not when the download is queued.
		if (mAppsDownloadMap.get(mNid) != null) {
			Logs.e("kke", "已经在下载了，就不下了");
		} else {
			
			// A fresh RApp is built from the extras, with only name, URL and id set; the callbacks
			// record their state in its mDownloading field.
			RApp ra = new RApp();
			ra.setName(mTitle);
			ra.setFileUrl(mFileUrl);
			ra.setId(mNid);
			
			BehaviorManager.Behavior b = BehaviorManager.getInstance().new Behavior();
			b.seq = BehaviorManager.getInstance().getSequence();
			b.type = AsyncTaskManager.TYPE_DOWNLOAD;
			// data[0] is the URL to fetch and data[1] is the RApp that each callback reads back.
			b.data = new Object[2];
			b.data[0] = ra.getFileUrl();
			b.data[1] = ra;

			b.setCallBack(new BehaviorManager.BehaviorCallBack() {
				@Override
				public void onStart(Behavior b) {
					RApp ra = (RApp) b.data[1];
					if (ra != null) {
						ra.mDownloading = 0;
						Logs.e("kke",
								ra.getName() + "已开始下载");
						showAppNotification(ra);
					}
				}

				@Override
				public void onFinished(Behavior b) {
					RApp ra = (RApp) b.data[1];
					if (ra != null) {
						// 101 is the value notifyAppNotification treats as finished.
						ra.mDownloading = 101;
						Logs.e("kke",
								ra.getName() + "已下载");
						Logs.e("kke",
								ra.getName() + "下载进度 ="
										+ 101);
						notifyAppNotification(ra, 101);
						
						// type is the source passed through the intent and selects the analytics
						// event; values outside 0 to 4 log nothing.
						switch (type) {
						case 0:
							MobclickAgent.onEvent(DownloadService.this, "ar_list_down_end");
							break;
						case 1:
							MobclickAgent.onEvent(DownloadService.this, "ar_bar_down_end");
							break;
						case 2:
							MobclickAgent.onEvent(DownloadService.this, "ar_exitwin_down_end");
							break;
						case 3:
							MobclickAgent.onEvent(DownloadService.this, "ar_showwin_down_end");
							break;
						case 4:
							MobclickAgent.onEvent(DownloadService.this, "ar_norification_down_end");
							break;

						default:
							break;
						}
					}
				}

				@Override
				public void onFailed(Behavior b, int errNo) {
					RApp ra = (RApp) b.data[1];
					if (ra != null) {
						// -1 falls into notifyAppNotification's failure branch.
						ra.mDownloading = -1;
						Logs.e("kke",
								ra.getName() + "下载失败");
						Logs.e("kke",
								ra.getName() + "下载进度 ="
										+ -1);
						notifyAppNotification(ra, -1);
					}
				}

				@Override
				public void onInfo(Behavior b, int info) {
					RApp ra = (RApp) b.data[1];
					if (ra != null) {
						ra.mDownloading = info;
						Logs.e("kke",
								ra.getName() + "下载进度 ="
										+ info);
						// A value from 0 to 100 updates the bar; notifyAppNotification would treat
						// 101 as finished and anything else as a failure.
						notifyAppNotification(ra, info);
					}		
				}
			});
			BehaviorManager.getInstance().appendBehavior(b);
			AsyncTaskManager.getInstance().execute(b);
		}
	}

	public void showAppNotification(RApp ra) {
		Logs.e("kke",
				"ra.mNid" + ra.getId());
		Logs.e(
				"kke",
				"ra.image" + Utils.getRecommendAppImageLocalPath(ra));
		Logs.e("kke",
				"ra.mTitle" + ra.getName());
		// A tap re-sends an intent to this service with no extras, which onStart ignores.
		Intent notificationIntent = new Intent(this, this.getClass());
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getService(this, 0,
				notificationIntent, 0);

		RemoteViews rv = new RemoteViews(getPackageName(),
				R.layout_notification_for_recommend_app); // 创建一个自定义的消息布局
		rv.setImageViewResource(R.id_notification_icon,
				R.drawable_downloads_section);
		rv.setTextViewText(R.id_notification_content, ra.getName());
		rv.setTextViewText(R.id_notification_rate, "0%");
		rv.setProgressBar(R.id_notification_progress_bar, 100, 0, false);

		// Stored under the app id so later progress updates can change this layout and post it
		// again.
		mAppsDownloadMap.put(ra.getId(), rv);

		Notification notification = new Notification(
				android.R.drawable.stat_sys_download, ra.getName(),
				System.currentTimeMillis());
		// FLAG_NO_CLEAR stops the user from clearing the notification while the download runs.
		notification.flags |= Notification.FLAG_NO_CLEAR;

		// 把我们的view传递到消息view中
		notification.contentView = rv;
		// 点击通知时触发的意图
		notification.contentIntent = contentIntent;

		if (mNotificationManager != null) {
			mNotificationManager.notify(ra.getId(),// Notification
										// id，用于后续修改Notification
					notification);
		}
	}

	/**
	 * 
	 * @param ra
	 * @param info
	 *            range:(0---100) 更新下载进度;
	 *            =============101=========== 下载完成,取消通知,提示安装
	 *            其他值 下载失败,显示失败通知
	 */

	public void notifyAppNotification(RApp ra, int info) {
		Notification notification = new Notification(
				android.R.drawable.stat_sys_download, ra.getName(),
				System.currentTimeMillis());
		// Progress is shown only for downloads whose layout is still stored; otherwise the method
		// returns without notifying.
		if (info >= 0 && info <= 100) {
			RemoteViews rv = mAppsDownloadMap.get(ra.getId());
			if (rv != null) {
				rv.setTextViewText(R.id_notification_rate, info + "%");
				rv.setProgressBar(R.id_notification_progress_bar, 100,
						info, false);
				notification.contentView = rv;
				Intent notificationIntent = new Intent(this, this.getClass());
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent contentIntent = PendingIntent.getService(this,
						0, notificationIntent, 0);
				notification.contentIntent = contentIntent;

				// Flags on a new Notification start at 0, so += gives the same result as |= here.
				notification.flags += Notification.FLAG_NO_CLEAR;
			} else {
				return;
			}
		} else if (info == 101) {
			// The progress notification is cancelled before the installer opens for the file at
			// its local path.
			dismissAppNotification(ra);
			Intent notificationIntent = new Intent();
			notificationIntent.setAction(Intent.ACTION_VIEW);
			notificationIntent.setDataAndType(
					Uri.parse("file://"
							+ Utils.getRecommendAppLocalPath(ra)),
					"application/vnd.android.package-archive");
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(notificationIntent);
			return;
		} else {// error
			// Dropping the layout lets the id be downloaded again, and an auto-cancelling failure
			// notice replaces the progress notice under the same id.
			mAppsDownloadMap.remove(ra.getId());
			final CharSequence contentTitle = ra.getName();
			final CharSequence contentText = "下载失败！";

			final Intent notificationIntent = new Intent();
			final PendingIntent contentIntent = PendingIntent.getActivity(
					this, 0, notificationIntent, 0);

			notification.icon = android.R.drawable.stat_sys_download_done;
			notification.setLatestEventInfo(this, contentTitle, contentText,
					contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		if (mNotificationManager != null) {
			mNotificationManager.notify(ra.getId(),// Notification id，用于后续修改Notification
					notification);

		}
	}

	public void dismissAppNotification(RApp ra) {
		// Removing the entry also lets the same id be downloaded again.
		mAppsDownloadMap.remove(ra.getId());
		if (mNotificationManager != null) {
			mNotificationManager.cancel(ra.getId());
		}
	}
}
