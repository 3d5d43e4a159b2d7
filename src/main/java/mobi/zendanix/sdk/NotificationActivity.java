/*
 * Shows one app from the notification ad list as a title, poster image, description and download
 * button, all built in code. Tapping download starts the download of the saved type and closes the
 * screen. Both the app index and the download type come from default shared preferences written
 * elsewhere.
 */
package mobi.zendanix.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.poster.NotificationPoster;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.utils.ResourceLoader;

/**
 * 通知栏广告（间接下载）：显示通知中的应用（NotificationCurIndex），用户点下载时按DownLoadType下载
 */
public class NotificationActivity extends Activity implements View.OnClickListener {
	private RApp app;
	private int downloadType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences perferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// A missing key gives 0, which leads to the error toast unless 0 equals one of the two
		// download constants.
		downloadType = perferences.getInt("DownLoadType", 0);
		// The saved index picks from the poster's list and defaults to the first entry.
		app = NotificationPoster.getNotificationAppList().get(
				perferences.getInt("NotificationCurIndex", 0));
		setTitle(app.getName());

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(this);
		// The drawable is null until the poster file exists on sdcard, which leaves the image
		// empty.
		image.setImageDrawable(ResourceLoader.getBitmapDrawable(app));
		layout.addView(image);
		TextView desc = new TextView(this);
		desc.setText(app.getDesc());
		layout.addView(desc);
		Button download = new Button(this);
		download.setText("下载");
		download.setOnClickListener(this);
		layout.addView(download);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		if (downloadType == Constant.DOWNLOAD_BY_APP) {
			DownloadUtils.downloadByApp(this, app);
		} else if (downloadType == Constant.DOWNLOAD_BY_BROSWER) {
			DownloadUtils.downloadByBrowser(this, app);
		} else {
			Toast.makeText(this, "下载错误", Toast.LENGTH_SHORT).show();
		}
		// Closes on every branch, including after the error toast.
		finish();
	}
}
