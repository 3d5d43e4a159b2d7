/*
 * Shows an overlay on the host Activity when the user is leaving. It holds one recommended app's
 * image, a download area, and confirm and cancel areas. Each show drops the old overlay, reloads
 * the exit app list from RAppService, builds the views in init, shows the app at curIndex and then
 * advances curIndex, so successive calls cycle through the list. The download area fetches the app
 * last shown. Confirm calls the ConfirmExitListener or finishes the Activity, and cancel hides the
 * overlay. The context must be an Activity.
 */
package mobi.zendanix.sdk.poster;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import java.util.List;

import mobi.zendanix.sdk.ad.exitad.ExitDialog;
import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.service.DownloadUtils;
import mobi.zendanix.sdk.service.RAppService;
import mobi.zendanix.sdk.utils.ResourceLoader;

public class ExitPoster {
	private static ExitPoster instance = null;
	private static Context context = null;
	/**
	 * curIndex is static, so the position in the list carries over between show calls.
	 */
	private static int curIndex = 0;
	/** 目的地图 */
	private RelativeLayout exitView;
	/** 下载热区 */
	private RelativeLayout downloadView;
	private RelativeLayout confirmView;
	private RelativeLayout cancelView;
	private RelativeLayout parentView;
	private List<RApp> exitAppList;
	private static boolean hasInit = false;
	private int downloadType = 0;
	/**
	 * The listener is never cleared by show(int), so a later call without a listener still uses
	 * the last one given.
	 */
	private ExitDialog.ConfirmExitListener confirmExitListener = null;

	private ExitPoster() {
	}

	public static ExitPoster getInstance(Context context) {
		ExitPoster.context = context;
		if (instance == null)
			instance = new ExitPoster();
		return instance;
	}

	public void show(int downloadType) {
		this.downloadType = downloadType;
		if (Constant.EXIT_OPEN != 0) {
			// The old layer is emptied and hidden but stays in the Activity's content; init then
			// adds a new one.
			if (parentView != null) {
				parentView.removeAllViews();
				parentView.setVisibility(View.GONE);
				parentView = null;
			}
			init();
			if (parentView.getVisibility() == View.VISIBLE) {
				parentView.setVisibility(View.GONE);
			}
			// Unlike the banner, this method has no empty-list check, so get(curIndex) needs at
			// least one app in exitAppList.
			parentView.setVisibility(View.VISIBLE);
			Drawable background = ResourceLoader.getBitmapDrawable(exitAppList
					.get(curIndex));
			
			exitView.setBackgroundDrawable(background);
			// After this step curIndex points one past the shown app, and the download click steps
			// back to it.
			curIndex++;
			if (curIndex == exitAppList.size())
				curIndex = 0;
		}
	}

	/**
	 * Shows the exit overlay; confirming calls listener instead of finishing the Activity.
	 */
	public void show(int downloadType, ExitDialog.ConfirmExitListener listener) {
		confirmExitListener = listener;
		show(downloadType);
	}

	public void close() {
		if (parentView != null) {
			// close also empties the layer, so showing it again needs another show call, which
			// rebuilds the views.
			parentView.removeAllViews();
			parentView.setVisibility(View.GONE);
		}
	}

	private void setClickListener() {
		downloadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The same step back as in the banner applies: with 4 apps and curIndex 0, index 3
				// was shown.
				int downloadIndex = curIndex - 1;
				if (curIndex == 0) {
					downloadIndex = exitAppList.size() - 1;
				}
				RApp ra = exitAppList.get(downloadIndex);
				if (downloadType == Constant.DOWNLOAD_BY_APP) {
					DownloadUtils.downloadByApp(context, ra);
				} else if (downloadType == Constant.DOWNLOAD_BY_BROSWER) {
					DownloadUtils.downloadByBrowser(context, ra);
				} else {
					Toast.makeText(context, "下载错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Confirming calls the exit listener, or without one finishes the host Activity;
		// cancelling only hides the overlay.
		confirmView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (confirmExitListener != null)
					confirmExitListener.onConfirmExit();
				else
					((Activity) context).finish();
			}
		});
		cancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				parentView.setVisibility(View.GONE);
			}
		});
	}

	private void init() {
		exitAppList = RAppService.getExitApps(context);
		// * 初始化 **
		// 目的地图
		exitView = new RelativeLayout(context);
		LayoutParams exitViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// All sizes are fixed pixels. Without a vertical rule, the 354-pixel download area sits at
		// the top centre of the 360 by 530 image. It ends at 354, above the two 180 by 120 buttons
		// in the bottom corners, which start at 410.
		exitViewParams.width = 360;
		exitViewParams.height = 530;
		exitViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// 下载按钮
		downloadView = new RelativeLayout(context);
		LayoutParams downloadViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		downloadViewParams.width = 354;
		downloadViewParams.height = 354;
		downloadViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		exitView.addView(downloadView, downloadViewParams);
		// 确定按钮
		confirmView = new RelativeLayout(context);
		LayoutParams confirmViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		confirmViewParams.width = 180;
		confirmViewParams.height = 120;
		confirmViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		confirmViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		exitView.addView(confirmView, confirmViewParams);
		// 取消按钮
		cancelView = new RelativeLayout(context);
		LayoutParams cancelViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		cancelViewParams.width = 180;
		cancelViewParams.height = 120;
		cancelViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cancelViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		exitView.addView(cancelView, cancelViewParams);
		parentView = new RelativeLayout(context);
		LayoutParams parentParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		((Activity) context).addContentView(parentView, parentParams);
		// Alpha 200 out of 255 makes the grey backdrop mostly opaque.
		parentView.setBackgroundColor(Color.argb(200, 150, 150, 150));
		parentView.addView(exitView, exitViewParams);
		// The layer is hidden here, and show makes it visible right after init returns.
		parentView.setVisibility(View.GONE);
		setClickListener();
	}
}
