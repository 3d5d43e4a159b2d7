/*
 * Runs behaviours on a cached thread pool; the only type handled is a download that streams an
 * HTTP response to the app's local path. Progress and the final result are posted to the main
 * looper. The final report also removes the behaviour from BehaviorManager before calling
 * onFinished or onFailed.
 */
package mobi.zendanix.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.utils.BehaviorManager.Behavior;

/**
 * 在后台线程执行行为。onStart在调用execute的线程回调，其余回调在主线程。
 * 类型TYPE_DOWNLOAD：下载data[0]到应用（data[1]）在sdcard上的存放路径。
 */
public class AsyncTaskManager {
	public static final int TYPE_DOWNLOAD = 1004;
	private static AsyncTaskManager instance = null;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized AsyncTaskManager getInstance() {
		if (instance == null)
			instance = new AsyncTaskManager();
		return instance;
	}

	public void execute(final Behavior b) {
		// Called before queuing, so the callback must already be set or this throws
		// NullPointerException.
		b.callBack.onStart(b);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Stays -1 for any other type or when download throws, so both of those cases end
				// in onFailed with -1.
				int errNo = -1;
				try {
					if (b.type == TYPE_DOWNLOAD)
						errNo = download(b);
				} catch (IOException e) {
					e.printStackTrace();
				}
				report(b, errNo, false);
			}
		});
	}

	/**
	 * @return 0：下载完成；否则为服务器的响应码
	 */
	private int download(Behavior b) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL((String) b.data[0])
				.openConnection();
		// A non-200 code returns before any file is created, and onFailed receives that code.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return conn.getResponseCode();
		}
		File file = new File(Utils.getRecommendAppLocalPath((RApp) b.data[1]));
		file.getParentFile().mkdirs();
		// This is -1 when the server sends no length, and then no progress is reported.
		long length = conn.getContentLength();
		long done = 0;
		int progress = -1;
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				done += read;
				// The integer percent is reported only when it changes: with a length of 20000, a
				// first read of 8192 bytes gives 40 and a second gives 81.
				if (length > 0 && done * 100 / length != progress) {
					progress = (int) (done * 100 / length);
					report(b, progress, true);
				}
			}
		} finally {
			in.close();
			out.close();
		}
		return 0;
	}

	/**
	 * 在主线程回调：info为真时报告进度value；否则value为0表示完成，其他值表示失败
	 */
	private void report(final Behavior b, final int value, final boolean info) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (info) {
					b.callBack.onInfo(b, value);
					return;
				}
				BehaviorManager.getInstance().removeBehavior(b);
				if (value == 0) {
					b.callBack.onFinished(b);
				} else {
					b.callBack.onFailed(b, value);
				}
			}
		});
	}
}
