/*
 * Starts an app download in one of two ways: opening its file URL with an ACTION_VIEW intent, or
 * handing the details to DownloadService. Both ways log an analytics start event chosen by the
 * app's type, using the same 0 to 4 mapping DownloadService uses for finish events.
 */
package mobi.zendanix.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.umeng.analytics.MobclickAgent;

import mobi.zendanix.sdk.model.RApp;

public class DownloadUtils {
	/**
	 * 使用浏览器下载
	 * 
	 * @param context
	 * @param app
	 */
	public static void downloadByBrowser(Context context, RApp app) {

		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(app.getFileUrl()));
		
		// The start event is logged only after startActivity returns.
		context.startActivity(intent);
		
		switch(app.getAppType()){
		case 0:
			MobclickAgent.onEvent(context, "ar_list_down_begin");
			break;
		case 1:
			MobclickAgent.onEvent(context, "ar_bar_down_begin");
			break;
		case 2:
			MobclickAgent.onEvent(context, "ar_exitwin_down_begin");
			break;
		case 3:
			MobclickAgent.onEvent(context, "ar_showwin_down_begin");
			break;
		case 4:
			MobclickAgent.onEvent(context, "ar_norification_down_begin");
			break;

		default:
			break;
		}
	}

	/**
	 * 使用app下载
	 * 
	 * @param context
	 * @param app
	 */
	public static void downloadByApp(Context context, RApp app) {
		// Delegates to down, with the app's type as the analytics source.
		down(context, app.getId(), app.getName(), app.getFileUrl(), app.getAppType() );
	}

	public static void down(Context context, int id, String name, String url, int type) {
		// These extra keys must match the ones DownloadService.onStart reads. The start event is
		// logged on every call, even when the service refuses a duplicate id.
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("mFileUrl", url);
		intent.putExtra("mNid", id);
		intent.putExtra("mTitle", name);
		intent.putExtra("type",type);
		context.startService(intent);
		
		switch(type){
		case 0:
			MobclickAgent.onEvent(context, "ar_list_down_begin");
			break;
		case 1:
			MobclickAgent.onEvent(context, "ar_bar_down_begin");
			break;
		case 2:
			MobclickAgent.onEvent(context, "ar_exitwin_down_begin");
			break;
		case 3:
			MobclickAgent.onEvent(context, "ar_showwin_down_begin");
			break;
		case 4:
			MobclickAgent.onEvent(context, "ar_norification_down_begin");
			break;

		default:
			break;
		}
	}
}
