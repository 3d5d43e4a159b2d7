/*
 * Keeps recommended-app data ready for the UI. init() first applies a configuration bundled with
 * the SDK when the host app's version code has grown, then marks the data ready and fetches a
 * newer configuration from a server on a background thread. Both paths go through RAppConfParser.
 * resetDataBase then downloads poster images and stores each section's list in the database under
 * a numeric slot, and saveSDKConf/getSDKConf copy the flags and timings into shared preferences
 * and the Constant fields. The public getters block until init() sets the ready flag, then read
 * the database by slot, and broadcasts announce when data can be queried and when it was replaced.
 */
package mobi.zendanix.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.common.Logs;
import mobi.zendanix.sdk.database.DatabaseHelper;
import mobi.zendanix.sdk.model.RApp;
import mobi.zendanix.sdk.utils.ResourceLoader;
import mobi.zendanix.sdk.utils.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 推荐应用列表管理类
 * 
 */

public class RAppService {
	static {
		// 创建APP数据存放的目录
		if (!new File(Constant.AppDataPath).exists()) {
			// Runs once when the class loads, so the data and poster directories exist before any
			// image is written.
			new File(Constant.AppDataPath).mkdirs();
		}
		// 创建广告海报图创建目录
		if (!new File(Constant.PosterDirectory).exists()) {
			new File(Constant.PosterDirectory).mkdirs();
		}
	}
	/**
	 * Action of both status broadcasts; the "msg" extra carries ACTION_CAN_SEARCH or
	 * ACTION_RESET_SEARCH.
	 */
	public static final String BROADCAST_URL = "mobi.zendanix.SDK.RAppService";
	public static final int ACTION_CAN_SEARCH = 0x0000001;
	public static final int ACTION_RESET_SEARCH = 0x0000002;
	/** 配置文件地址 **/
	private static String test_url = "http://config.example:8000/s/?q=client/node/";
	/** 系统数据是否加载完成 */
	private static volatile boolean initData = false;

	/**
	 * 获取渠道号
	 * 
	 * @param context
	 *            上下文对象
	 * 
	 * @return 渠道号
	 */
	private static int getUrlId(Context context) {
		// Returns 0 when the key is absent or the package has no meta-data, since the resulting
		// exception is caught; 0 makes init skip the server fetch.
		int id = 0;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			id = appInfo.metaData.getInt("ZENDANIX_CONFIG");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * 等待数据初始化结束
	 */
	private static void waitInit() {
		// Polls instead of waiting on a lock. A getter called before init() sets the flag blocks
		// its own thread, and an interrupt is only printed, so the loop keeps going.
		while (!initData) {
			try {
				Logs.i("QITF", "等待200毫秒");
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取推荐应用列表
	 * 
	 * @param context
	 *            上下文对象
	 * 
	 * @return 应用列表
	 */
	public static List<RApp> getRecommendApps(Context context) {
		// 查询数据库，获取应用列表
		waitInit();
		// The slot numbers match those resetDataBase writes: 0 recommend, 1 banner, 2 exit, 3
		// popup, 4 notification.
		return DatabaseHelper.getInstance(context).getRecommendAppData(0);
	}

	/**
	 * 获取通知栏推荐应用列表
	 * 
	 * @param context
	 *            上下文对象
	 * 
	 * @return 应用列表
	 */
	public static List<RApp> getBannerApps(Context context) {
		// 查询数据库，获取应用列表
		waitInit();
		return DatabaseHelper.getInstance(context).getRecommendAppData(1);
	}

	/**
	 * 获取弹窗推荐应用列表
	 * 
	 * @param context
	 *            上下文对象
	 * 
	 * @return 应用列表
	 */
	public static List<RApp> getPopupApps(Context context) {
		// 查询数据库，获取应用列表
		waitInit();
		return DatabaseHelper.getInstance(context).getRecommendAppData(3);
	}

	/**
	 * 获取 通知栏广告推荐应用 列表
	 * 
	 * @param context
	 *            上下文对象
	 * 
	 * @return 应用列表
	 */
	public static List<RApp> getNotificationApps(Context context) {
		// 查询数据库，获取应用列表
		waitInit();
		return DatabaseHelper.getInstance(context).getRecommendAppData(4);
	}

	/**
	 * 获取 退出时弹窗推荐应用 列表
	 * 
	 * @param context
	 *            上下文对象
	 * 
	 * @return 应用列表
	 */
	public static List<RApp> getExitApps(Context context) {
		// 查询数据库，获取应用列表
		waitInit();
		return DatabaseHelper.getInstance(context).getRecommendAppData(2);
	}

	/**
	 * 初始化推荐应用配置
	 */
	public static void init(Context context) {
		// Loads the saved flags and timings into Constant first, so they reflect the last applied
		// configuration even if nothing new is applied below.
		getSDKConf(context);
		int zendaNixVersionCodeOld = PreferenceManager
				.getDefaultSharedPreferences(context).getInt(
						"zendanix_version_code", -1);
		int zendaNixVersionCodeNew = getCurVersionCode(context);

		// The stored code is -1 before the first successful apply, so the bundled file is parsed
		// on the first run and after each app update. For example, stored 12 with current 13
		// triggers it, but stored 13 does not.
		if (zendaNixVersionCodeOld < zendaNixVersionCodeNew) {
			InputStream inStream = ResourceLoader
					.getInputStreamInSDK("init_conf.xml");
			// The bundled config does not go through checkConf, so it is applied whatever version
			// the database holds.
			RAppConfParser parser = new RAppConfParser(inStream);
			// 解析失败（没有版本号）时不使用这个配置
			if (!"".equals(parser.getVersion())) {
				resetDataBase(context, parser);
				saveSDKConf(context, parser);
				getSDKConf(context);
				// The version code is saved only after a successful apply, so a bundled file that
				// failed to parse is tried again on the next launch.
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putInt("zendanix_version_code", zendaNixVersionCodeNew)
						.commit();
			}
		}
		// Set before the network thread starts, so waiting getters are released with the bundled
		// or previously stored data instead of waiting on the server.
		initData = true;
		new Thread() {
			@Override
			public void run() {
				/** 向接收对象发送推荐应用列表初始化成功的消息 */
				Intent intent = new Intent();
				intent.setAction(BROADCAST_URL);
				intent.putExtra("msg", ACTION_CAN_SEARCH);
				context.sendBroadcast(intent);

				/** 检查SD卡是否存在，有SD卡情况下，执行下面的函数 */
				if (Utils.checkSDCard()) {
					// The server fetch needs a positive id from meta-data; for example, id 7 makes
					// the request path end in 7.json.
					int id = getUrlId(context);
					if (id > 0) {
						String url = test_url + id + ".json";
						// Two steps with up to three retries each: the first request returns JSON
						// naming the real file, and the second downloads that file. A null from
						// either step ends the update.
						url = getServiceConfUrl(url, 3);
						InputStream inStream = getInputStream(url, 3);
						if (inStream != null) {
							RAppConfParser parser = new RAppConfParser(
									inStream);
							// Unlike the bundled path, the server config is applied only when
							// checkConf finds its version newer than the database's.
							if (checkConf(context, parser)) {
								resetDataBase(context, parser);
								saveSDKConf(context, parser);
								getSDKConf(context);

								/** 向接收对象发送推荐应用列表重置成功的消息 */
								Intent intent2 = new Intent();
								intent2.setAction(BROADCAST_URL);
								intent2.putExtra("msg", ACTION_RESET_SEARCH);
								context.sendBroadcast(intent2);
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Each preference falls back to the current Constant value, so a key that was never saved
	 * leaves the compiled default in place.
	 */
	private static void getSDKConf(Context context) {
		Constant.BANNER_OPEN = PreferenceManager.getDefaultSharedPreferences(
				context).getInt("zendanix_banner_open",
				Constant.BANNER_OPEN);
		Constant.POPUP_OPEN = PreferenceManager.getDefaultSharedPreferences(
				context)
				.getInt("zendanix_popup_open", Constant.POPUP_OPEN);
		Constant.EXIT_OPEN = PreferenceManager.getDefaultSharedPreferences(
				context).getInt("zendanix_exit_open",
				Constant.EXIT_OPEN);
		Constant.NOTIIFICATION_OPEN = PreferenceManager
				.getDefaultSharedPreferences(context).getInt(
						"zendanix_notification_open",
						Constant.NOTIIFICATION_OPEN);

		Constant.BANNER_TIME = PreferenceManager
				.getDefaultSharedPreferences(context).getInt(
						"zendanix_banner_time", Constant.BANNER_TIME);

		Constant.POPUP_TIME = PreferenceManager
				.getDefaultSharedPreferences(context).getInt(
						"zendanix_popup_time", Constant.POPUP_TIME);

		Constant.NOTIIFICATION_TIME = PreferenceManager
				.getDefaultSharedPreferences(context).getInt(
						"zendanix_notification_time",
						Constant.NOTIIFICATION_TIME);

		Constant.BANNER_POSITION = PreferenceManager
				.getDefaultSharedPreferences(context).getInt(
						"zendanix_banner_position", Constant.BANNER_POSITION);
	}

	private static void saveSDKConf(Context context, RAppConfParser parser) {
		// Each key is written and committed on its own; getSDKConf must run afterwards for
		// Constant to see the new values.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("zendanix_banner_open", parser.getBannerOpen())
				.commit();

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("zendanix_popup_open", parser.getPopupOpen()).commit();

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("zendanix_exit_open", parser.getExitOpen()).commit();

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("zendanix_notification_open", parser.getNotiificationOpen()).commit();

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("zendanix_banner_time", parser.getBannerTime())
				.commit();

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("zendanix_popup_time", parser.getPopupTime()).commit();

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("zendanix_notification_time", parser.getNotiificationTime()).commit();

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("zendanix_banner_position", parser.getBannerPosition()).commit();
	}

	/**
	 * 获取服务器配置文件下载地址
	 * 
	 * @param confUrl
	 *            配置文件地址
	 * @param count
	 *            重试次数
	 * 
	 * @return 配置文件下载地址
	 * 
	 */
	private static String getServiceConfUrl(String confUrl, int count) {
		// 创建一个http请求对象
		HttpGet httpRequest = new HttpGet(confUrl);
		// A fresh client is made for each attempt, and the finally block shuts down its connection
		// manager, retries included.
		HttpClient httpClient = new DefaultHttpClient();

		String url = null;
		try {
			// A non-200 status returns null without retrying; only exceptions, such as network
			// errors or malformed JSON, trigger the recursive retry.
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 请求响应码
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取相应实体
				HttpEntity httpEntity = httpResponse.getEntity();
				// 获得返回的字符串
				String res = EntityUtils.toString(httpEntity);
				Logs.i("QITF", "测试，服务器返回结果：" + res);
				JSONObject jObj = new JSONObject(res);
				jObj = jObj.getJSONObject("field_file");
				// Expects a body shaped like {"field_file":{"und":[{"uri":...}]}} and turns the
				// uri into a download address with Utils.getFileServerPath.
				String uri = jObj.getJSONArray("und").getJSONObject(0)
						.getString("uri");
				Logs.i("QITF", "测试，配置文件uri：" + uri);
				url = Utils.getFileServerPath(uri);
			}
		} catch (Exception e) {
			// Retries recursively while count is above zero, so count 3 allows up to four
			// attempts; a final failure leaves url null.
			if (count > 0) {
				url = getServiceConfUrl(confUrl, count - 1);
			}
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return url;
	}

	/**
	 * 比较版本号，确定是否更新数据库
	 * 
	 * @return true：服务器上的配置文件新于数据库中的配置文件
	 */
	private static boolean checkConf(Context context, RAppConfParser parser) {
		DatabaseHelper dbh = DatabaseHelper.getInstance(context);
		// Example: database version 5 and file version 6 give true; equal versions give false
		// unless the database reports -1.
		long version = dbh.getRecommendAppVarsion();
		Logs.i("QITF", "数据库版本号：" + version);
		Logs.i("QITF", "配置文件版本号：" + parser.getVersion());
		long versionServer;
		try {
			// The empty version left by a failed parse makes parseLong throw, so a broken download
			// never updates the data.
			versionServer = Long.parseLong(parser.getVersion());
		} catch (NumberFormatException e) {
			// 没有可用的版本号（或解析失败），不更新
			return false;
		}
		boolean update = versionServer > version || version == -1;
		if (update) {
			Logs.i("QITF", "版本不一样，更新本地版本为服务器版本");
		}
		return update;
	}

	/**
	 * 重置数据库
	 */
	private static void resetDataBase(Context context, RAppConfParser parser) {
		DatabaseHelper dbh = DatabaseHelper.getInstance(context);
		// A section's images are downloaded before its list is inserted, all into a directory
		// named after this version. A failed image download does not stop the insert.
		long versionServer = Long.parseLong(parser.getVersion());
		if (parser.getAppRecommendList() != null
				&& parser.getAppRecommendList().size() > 0) {
			for (RApp app : parser.getAppRecommendList()) {
				saveImageToSdcard(app.getImageUrl(), versionServer);
			}
			dbh.insertRecommendApp(parser.getAppRecommendList(),
					0, versionServer);
		}
		if (parser.getBannerAppList() != null
				&& parser.getBannerAppList().size() > 0) {
			for (RApp app : parser.getBannerAppList()) {
				saveImageToSdcard(app.getImageUrl(), versionServer);
			}
			dbh.insertRecommendApp(parser.getBannerAppList(),
					1, versionServer);
		}
		if (parser.getExitAppList() != null
				&& parser.getExitAppList().size() > 0) {
			for (RApp app : parser.getExitAppList()) {
				saveImageToSdcard(app.getImageUrl(), versionServer);
			}
			dbh.insertRecommendApp(parser.getExitAppList(), 2,
					versionServer);
		}
		if (parser.getNotificationAppList() != null
				&& parser.getNotificationAppList().size() > 0) {
			// Notification entries are the only ones whose icon is saved as well as their image.
			for (RApp app : parser.getNotificationAppList()) {
				saveImageToSdcard(app.getIcon(), versionServer);
				saveImageToSdcard(app.getImageUrl(), versionServer);
			}
			dbh.insertRecommendApp(parser.getNotificationAppList(),
					4, versionServer);
		}
		if (parser.getPopupAppList() != null
				&& parser.getPopupAppList().size() > 0) {
			for (RApp app : parser.getPopupAppList()) {
				saveImageToSdcard(app.getImageUrl(), versionServer);
			}
			dbh.insertRecommendApp(parser.getPopupAppList(),
					3, versionServer);
		}
	}

	private static InputStream getInputStream(String httpUrl, int count) {
		InputStream inStream = null;
		// A null or empty address returns null without any attempt. Otherwise failures are logged
		// and retried until count reaches zero, giving up to count plus one tries.
		if (httpUrl != null && !"".equals(httpUrl)) {
			try {
				URL url = new URL(httpUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				inStream = conn.getInputStream();
			} catch (Exception e) {
				Logs.i("QITF", "httpUrl:[" + count + "]:" + httpUrl);
			}
			if (inStream == null && count > 0) {
				inStream = getInputStream(httpUrl, count - 1);
			}
		}
		return inStream;
	}

	private static boolean saveImageToSdcard(String url, long version) {
		boolean result = false;
		try {
			InputStream inStream = getInputStream(url, 3);
			// The version directory is created even when the download fails.
			if (!new File(Constant.PosterDirectory + "/" + version + "/")
					.exists()) {
				new File(Constant.PosterDirectory + "/" + version + "/")
						.mkdirs();
			}
			if (inStream != null) {
				// The file is saved under the last path segment without its final extension:
				// .../poster.png under version 6 becomes PosterDirectory/6/poster. A name without
				// a dot makes substring throw, and the catch turns that into false.
				OutputStream fs = new BufferedOutputStream(
						new FileOutputStream(Constant.PosterDirectory + "/"
								+ version
								+ "/"
								+ getFileNmae(url).substring(0,
										getFileNmae(url).lastIndexOf("."))));
				byte[] buffer = new byte[8192];
				int byteread;
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String getFileNmae(String url) {
		// Takes the text after the last slash; with no slash lastIndexOf gives -1, so the whole
		// string is returned.
		return url.substring(url.lastIndexOf("/") + 1, url.length());
	}

	private static int getCurVersionCode(Context context) {
		int versionCode = 0;
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns 0 if the package lookup fails; because the stored code starts at -1, a first run
		// still applies the bundled config.
		return pi != null ? pi.versionCode : versionCode;
	}
}
