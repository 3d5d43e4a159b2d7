/*
 * Starts a download for the current notification app without showing any UI, then finishes at
 * once. The download method and the list index come from default SharedPreferences, and the app
 * list and the context come from NotificationPoster.
 */
package mobi.zendanix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.NotificationPoster;
import mobi.zendanix.sdk.service.DownloadUtils;

public class NotifiDirectDownLoadActivity extends Activity {
	
	private SharedPreferences perferences;
	/**
	 * Both statics are assigned once, when the class is initialised, not on each onCreate.
	 */
	private static Context context = NotificationPoster.getContext();
	private static List<RApp> notificationAppList = NotificationPoster.getNotificationAppList();
	private int downloadType;
	private int curIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		perferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		downloadType = perferences.getInt("DownLoadType", 0);
		curIndex = perferences.getInt("NotificationCurIndex", 0);
		// curIndex must be a valid index into the list, or get throws.
		RApp app = notificationAppList.get(curIndex);
		if (downloadType == Constant.DOWNLOAD_BY_APP) {
			DownloadUtils.downloadByApp(context, app);
		} else if (downloadType == Constant.DOWNLOAD_BY_BROSWER) {
			DownloadUtils.downloadByBrowser(context, app);
		} else {
			Toast.makeText(context, "下载错误", Toast.LENGTH_SHORT).show();
		}
		// 结束直接下载的Activity
		finish();
	}
}
