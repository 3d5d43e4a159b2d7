/*
 * Shows a full-screen overlay with one centred popup panel. The panel's background is the image of
 * an app from RAppService.getPopupApps. getInstance keeps one shared instance, and one of the show
 * methods must run before close, because only show calls init. init loads the list, builds the
 * views and adds them to the context, which must be an Activity. In rotation mode adHandler shows
 * the app at curIndex, advances it with wrap-around and reposts itself; the delayed show displays
 * one chosen app after a pause. Tapping the panel passes the app on screen to DownloadUtils.
 */
package mobi.zendanix.sdk.poster;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ResourceLoader;

public class PopupPoster {

	/**
	 * Static and replaced by every getInstance call: init builds the views from the context
	 * current at that moment, while later taps start downloads with the latest one.
	 */
	private static Context context;
	private static PopupPoster instance = null;
	private List<RApp> popupAppList;
	private RelativeLayout popupView;
	private RelativeLayout closeView;

	private RelativeLayout parentView;

	/**
	 * Seconds between rotated popups; it is multiplied by 1000 when each message is posted.
	 */
	private int timescale = Constant.POPUP_TIME;// 发广告的间隔时间
	private int downloadType = 0;// 下载使用app,还是使用浏览器
	private int delay = 0;
	private int which = -1;
	/**
	 * Index of the next app the rotating handler will show; the click listener reads the one
	 * before it as the app on screen.
	 */
	private static int curIndex = 0;
	private static final int MSG_SHOW_AD = 0;
	/**
	 * Static, so the list and views are built once and later show calls reuse them.
	 */
	private static boolean hasInit = false;

	private PopupPoster() {

	}

	public static PopupPoster getInstance(Context c) {

		// The context is replaced even when the instance already exists.
		context = c;
		if (instance == null) {
			instance = new PopupPoster();
		}

		return instance;
	}

	/**
	 * Only the first call starts the rotation; later calls just update downloadType. With an empty
	 * list no message is posted and nothing is ever shown.
	 */
	public void show(int type) {
		if (Constant.POPUP_OPEN == 0)
			return;
		
		downloadType = type;
		if (!hasInit) {
			init();
			if (popupAppList.size() > 0)
				adHandler.sendEmptyMessage(MSG_SHOW_AD);
		}
		hasInit = true;
	}

	/**
	 * Unlike show(int), this stores its arguments before the POPUP_OPEN check and posts a delayed
	 * message on every call, not only the first.
	 */
	public void show(int second, int type, int which) {
		downloadType = type;
		delay = second;
		this.which = which;
		if (Constant.POPUP_OPEN == 0)
			return;
		
		if (!hasInit) {
			init();
		}
		hasInit = true;
		if (popupAppList.size() == 0)
			return;
		if (which == -1) {// 如果which是-1,表示随机取值,否则是指定值

			// Random pick in range: with 4 apps, Math.random() * 4 lies in [0, 4) and the cast
			// gives 0 to 3.
			this.which = (int) (Math.random() * popupAppList.size());
		}
		delayHandler.sendEmptyMessageDelayed(0, second * 1000);
		// Placing curIndex one past the chosen app lets the click listener's curIndex - 1 find it;
		// for example, which 2 gives curIndex 3, and a tap downloads index 2.
		curIndex = this.which + 1;
	}

	/**
	 * Hides the whole overlay. The huge timescale only affects messages posted after this call; a
	 * message already queued keeps its original time.
	 */
	public void close() {
		parentView.setVisibility(View.GONE);
		timescale = 10000000;
	}

	private Handler delayHandler = new Handler() {
		// Ignores the message contents: any message shows the app at which.
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			popupView.setVisibility(View.VISIBLE);
			popupView.setBackgroundDrawable(ResourceLoader
					.getBitmapDrawable(popupAppList.get(which)));
		};
	};

	private Handler adHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_AD:
				popupView.setVisibility(View.VISIBLE);

				popupView.setBackgroundDrawable(ResourceLoader
						.getBitmapDrawable(popupAppList.get(curIndex)));
				curIndex++;
				if (curIndex == popupAppList.size())
					curIndex = 0;
				// Reposts itself, so the rotation continues with the delay taken from timescale at
				// the moment of posting.
				this.sendEmptyMessageDelayed(MSG_SHOW_AD, timescale * 1000);
				break;
			default:
				break;
			}
		};
	};

	private void setClickListener() {
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupView.setVisibility(View.GONE);
			}
		});

		popupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After a wrap, curIndex 0 means the last app shown was the final one; for
				// example, with 3 apps, showing index 2 resets curIndex to 0 and downloadIndex
				// becomes 2.
				int downloadIndex = curIndex - 1;
				if (curIndex == 0)
					downloadIndex = popupAppList.size() - 1;
				System.out.println("popupView::downloadIndex-->"
						+ downloadIndex);

				RApp app = popupAppList.get(downloadIndex);

				// The panel is hidden before the download starts, whichever path is taken.
				popupView.setVisibility(View.GONE);
				if (downloadType == Constant.DOWNLOAD_BY_APP) {
					DownloadUtils.downloadByApp(context, app);
				} else if (downloadType == Constant.DOWNLOAD_BY_BROSWER) {
					DownloadUtils.downloadByBrowser(context, app);
				} else {
					Toast.makeText(context, "下载错误", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Builds parentView (full screen), which holds popupView (430 by 480 pixels, centred), which
	 * holds closeView (80 by 80, right-aligned). The fixed sizes replace the WRAP_CONTENT given to
	 * the constructors.
	 */
	private void init() {
		popupAppList = RAppService.getPopupApps(context);

		popupView = new RelativeLayout(context);

		LayoutParams popupViewParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupViewParams.width = 430;
		popupViewParams.height = 480;
		popupViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		closeView = new RelativeLayout(context);

		LayoutParams closeViewParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeViewParams.width = 80;
		closeViewParams.height = 80;
		closeViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		popupView.addView(closeView, closeViewParams);

		parentView = new RelativeLayout(context);
		LayoutParams parentParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		((Activity) context).addContentView(parentView, parentParams);

		parentView.addView(popupView, popupViewParams);

		// Stays hidden until a handler message makes it visible.
		popupView.setVisibility(View.GONE);
		setClickListener();
	}
}
