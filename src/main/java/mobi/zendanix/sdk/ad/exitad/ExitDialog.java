/*
 * Chooses between the exit ad and an immediate exit. The ad shows only when exit is enabled both
 * in the SDK and in Constant and there is at least one exit app; otherwise the listener's
 * onConfirmExit runs at once.
 */
package mobi.zendanix.sdk.ad.exitad;

import android.app.Activity;

import mobi.zendanix.sdk.ad.ADSDK;
import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.poster.ExitPoster;
import mobi.zendanix.sdk.service.RAppService;

/**
 * 退出对话框：退出广告（ExitPoster）带确定和取消，确定时回调listener；退出广告关闭或没有应用时直接确定
 */
public class ExitDialog {

	public interface ConfirmExitListener {
		void onConfirmExit();
	}

	public static void show(Activity activity, ConfirmExitListener listener) {
		if (ADSDK.getInstance(activity).isExitOpen()
				&& RAppService.getExitApps(activity).size() > 0) {
			ExitPoster.getInstance(activity).show(Constant.DOWNLOAD_BY_APP,
					listener);
		} else {
			listener.onConfirmExit();
		}
	}
}
