/*
 * Singleton entry point that stores which ads the caller enables, then initialises the ad service
 * on a new thread. Once that is done, it shows the banner and notification ads on the main thread.
 * Popup, recommend and exit ads appear only when the game calls their methods, each checked
 * against the flag given to start. State moves to INITIALIZING in start and to INITIALIZED on the
 * worker thread.
 */
package mobi.zendanix.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.poster.BannerPoster;
import mobi.zendanix.sdk.poster.NotificationPoster;
import mobi.zendanix.sdk.poster.PopupPoster;
import mobi.zendanix.sdk.poster.RecommandPoster;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.R;

/**
 * SDK的入口。
 * <p>
 * start(banner, popup, exit, notification, recommend)：五个数依次是横幅、弹窗（封面）、退出、
 * 通知栏、推荐列表五种广告的开关，和配置文件中的open一样，非0为开，0为关；
 * 一种广告在这里和配置文件中都打开时才显示。所有广告都在应用内下载（Constant.DOWNLOAD_BY_APP）。
 * <p>
 * start在后台线程初始化（RAppService.init），不影响游戏；完成后getState()为INITIALIZED，
 * 并开始自动运行的广告：横幅和通知栏。
 */
public class ADSDK {

	public enum State {
		IDLE, INITIALIZING, INITIALIZED
	}

	private static ADSDK instance = null;
	private Context context;
	/**
	 * Volatile because the worker thread writes it and getState may read it from another thread.
	 */
	private volatile State state = State.IDLE;
	private int popup = 0;
	private int exit = 0;
	private int recommend = 0;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ADSDK() {
	}

	/**
	 * context是显示广告的Activity
	 */
	public static ADSDK getInstance(Context context) {
		if (instance == null) {
			instance = new ADSDK();
			R.init(context);
		}
		// Every call replaces the stored context, and the next start uses it.
		instance.context = context;
		return instance;
	}

	public void start(final int banner, int popup, int exit,
			final int notification, int recommend) {
		this.popup = popup;
		this.exit = exit;
		this.recommend = recommend;
		state = State.INITIALIZING;
		// Captured here so that a later getInstance that swaps the field does not change the
		// context the worker and the posted runnable use.
		final Context context = this.context;
		new Thread() {
			@Override
			public void run() {
				RAppService.init(context);
				// Set before the posted banner and notification calls run, so INITIALIZED does not
				// yet mean those ads are on screen.
				state = ADSDK.State.INITIALIZED;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (banner != 0)
							BannerPoster.getInstance(context).show(
									Constant.BANNER_POSITION,
									Constant.DOWNLOAD_BY_APP);
						if (notification != 0)
							NotificationPoster.getInstance(context).show(
									Constant.DOWNLOAD_BY_APP, false);
					}
				});
			}
		}.start();
	}

	public State getState() {
		return state;
	}

	/**
	 * 封面广告：游戏上面的弹窗广告
	 */
	public void coverScreen(Activity activity) {
		if (popup != 0)
			PopupPoster.getInstance(activity).show(Constant.DOWNLOAD_BY_APP);
	}

	public void showRecommendApps(Activity activity) {
		if (recommend != 0)
			RecommandPoster.show(activity, Constant.DOWNLOAD_BY_APP);
	}

	/**
	 * 退出广告是否打开（ExitDialog）
	 */
	public boolean isExitOpen() {
		return exit != 0 && Constant.EXIT_OPEN != 0;
	}
}
