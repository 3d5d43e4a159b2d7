/*
 * Fills a ListView with RAppService's recommended apps through RecommendListAdapter and shows it
 * as the only view of an AlertDialog.
 */
package mobi.zendanix.sdk.poster;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.service.RAppService;

/**
 * 推荐应用列表：对话框中的推荐应用（类型0），每项都可下载
 */
public class RecommandPoster {
	/** 下载方式，RecommendListAdapter按它下载 */
	public static int downloadType = Constant.DOWNLOAD_BY_APP;

	public static void show(Activity activity, int downloadType) {
		// Static, so a later call with another type changes it for every adapter that reads it.
		RecommandPoster.downloadType = downloadType;
		RecommendListAdapter adapter = new RecommendListAdapter(activity);
		adapter.setData(RAppService.getRecommendApps(activity));
		ListView listView = new ListView(activity);
		listView.setAdapter(adapter);
		new AlertDialog.Builder(activity).setView(listView).show();
	}
}
