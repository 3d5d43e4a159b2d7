/*
 * Shows a rotating full-width banner of recommended apps over the host Activity and starts a
 * download of the app on screen when it is tapped. show reloads the banner list from RAppService,
 * builds a fresh layer holding the banner and a small close area, adds it to the Activity's
 * content and posts MSG_SHOW_AD. Each message sets the banner background to the image of the app
 * at curIndex, advances the index with wraparound and reposts itself after timescale seconds. The
 * loop runs until close removes the pending message. The context must be an Activity, because init
 * casts it to one.
 */
package mobi.zendanix.sdk.poster;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ResourceLoader;

public class BannerPoster {
	private static BannerPoster instance = null;
	private static Context context = null;
	/**
	 * curIndex is static and names the next app to show, so after each message it is already one
	 * past the app on screen.
	 */
	private static int curIndex = 0;
	private int timescale = Constant.BANNER_TIME; // * 1000ms
	private RelativeLayout parentView;
	private RelativeLayout bannerView;
	private List<RApp> bannerAppList;
	private RelativeLayout closeView;
	private static final int MSG_SHOW_AD = 0;
	private static boolean hasInit = false;
	private int downloadType = 0;

	private BannerPoster() {
	}

	/**
	 * Keeps one instance, so a later close hides the banner that show put up, but replaces the
	 * shared context on every call.
	 */
	public static BannerPoster getInstance(Context context) {
		BannerPoster.context = context;
		if (instance == null)
			instance = new BannerPoster();
		return instance;
	}

	/**
	 * Does nothing unless BANNER_OPEN is non-zero. Each call hides the banner shown before and
	 * stops its rotation, then builds and adds a new set of views.
	 */
	public void show(int position, int downloadType) {
		this.downloadType = downloadType;
		if (Constant.BANNER_OPEN != 0) {
			// close hides the old layer before init adds a new one, so repeated calls leave
			// earlier layers attached but hidden.
			close();
			init(position);
			// With an empty list the banner stays hidden and no rotation starts.
			if (bannerAppList.size() > 0)
				handler.sendEmptyMessage(MSG_SHOW_AD);
		}

	}

	public void close() {
		if (parentView != null)
			parentView.setVisibility(View.GONE);
		// Removing the pending message stops the rotation; the views stay attached.
		handler.removeMessages(MSG_SHOW_AD);
	}

	private void setClickListener() {
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the banner is hidden. The rotation keeps going, and its next message makes
				// the banner visible again.
				bannerView.setVisibility(View.GONE);
			}
		});

		bannerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The app shown is one before curIndex. With 3 apps and curIndex 0, index 2 was
				// shown last.
				int downloadIndex = curIndex - 1;
				if (curIndex == 0) {
					downloadIndex = bannerAppList.size() - 1;
				}
				RApp ra = bannerAppList.get(downloadIndex);
				// Any other downloadType only shows an error toast.
				if (downloadType == Constant.DOWNLOAD_BY_APP) {
					DownloadUtils.downloadByApp(context, ra);
				} else if (downloadType == Constant.DOWNLOAD_BY_BROSWER) {
					DownloadUtils.downloadByBrowser(context, ra);
				} else {
					Toast.makeText(context, "下载错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void init(int position) {
		bannerAppList = RAppService.getBannerApps(context);
		bannerView = new RelativeLayout(context);
		// The height is set to a fifth of the screen width, so 720 px gives 144 px.
		LayoutParams bannerViewParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		bannerViewParams.width = windowManager.getDefaultDisplay().getWidth();
		bannerViewParams.height = bannerViewParams.width / 5;
		// A position other than TOP or BOTTOM adds no rule.
		if (position == Constant.TOP)
			bannerViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		if (position == Constant.BOTTOM)
			bannerViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// **关闭按钮
		closeView = new RelativeLayout(context);
		LayoutParams closeViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The close area is a fixed 35 by 35 pixels, not scaled to the display.
		closeViewParams.width = 35;
		closeViewParams.height = 35;
		closeViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bannerView.addView(closeView, closeViewParams);

		parentView = new RelativeLayout(context);
		LayoutParams parentParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		((Activity) context).addContentView(parentView, parentParams);
		parentView.addView(bannerView, bannerViewParams);
		// The banner stays hidden until the first MSG_SHOW_AD.
		bannerView.setVisibility(View.GONE);
		setClickListener();
	}

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_AD:
				bannerView.setVisibility(View.VISIBLE);
				Drawable background = ResourceLoader
						.getBitmapDrawable(bannerAppList.get(curIndex));
				bannerView.setBackgroundDrawable(background);
				curIndex++;
				if (curIndex == bannerAppList.size())
					curIndex = 0;
				// timescale is in seconds; a value of 5 gives a 5000 ms delay.
				sendEmptyMessageDelayed(MSG_SHOW_AD, timescale * 1000);
				break;
			}
		}
	};
}
