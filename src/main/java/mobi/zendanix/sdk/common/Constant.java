/*
 * Holds shared constants and mutable settings for the SDK: server URLs and content types, request
 * bodies, storage paths under external storage, download-method codes, banner position codes, and
 * default switches and intervals for the banner, popup, exit screen and notification.
 */
package mobi.zendanix.sdk.common;

import android.os.Environment;

public class Constant {

	/**
	 * 服务器文件的url地址
	 */
	public static final String ServerFileDefaultUrl="http://content.example:8000/s/sites/default/files/";
	/**
	 * Image URL under the large image style of the same files path.
	 */
	public static final String ServerImageDefaultUrl="http://content.example:8000/s/sites/default/files/styles/large/public/";
	public static final String ServerFilePrefix="public://";
	public static final String ServerInfoUrl="http://content.example:8000/s/?q=client/taxonomy_term/selectNodes.json";
	
	/**
	 * 服务器能够接受的内容格式，json还是xml格式
	 */
	public static final String JsonContentType="application/json";
	/**
	 * Content types to send, one for each format the server accepts.
	 */
	public static final String XmlContentType="application/xml";

	/**
	 * 攻略和应用展示请求的ID号
	 * json格式的数据，tid是种类ID，1为攻略，2为应用；pager 是否分页
	 */
	public static final String TelrilinId = "{\"tid\":\"1\",\"pager\":false}";
	/**
	 * Request body that selects category 2, the app listing; the one above selects category 1, and
	 * neither asks for paging.
	 */
	public static final String RecommendAppId = "{\"tid\":\"2\",\"pager\":false}";
	
	public static final int SCREEN_ORIENTATION_VERTICAL = 0;
	public static final int SCREEN_ORIENTATION_HERIZONTAL = 1;
	public static final String HEIGHT = "Height";
	public static final String WIDTH = "Width";

	public final static String CLEAT_LIST = "clear list";

	/**
	 * sdcard的绝对路径
	 */
	public final static String SdcardAbsPath = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * 应用在sdcard上的存放路径
	 */
	public final static String AppDataPath = SdcardAbsPath + "/19meng";
	/**
	 * 图片的存放路径
	 */
	public final static String PosterDirectory = AppDataPath + "/poster";
	/**
	 * 下载中的图标路径
	 */
	public final static String DownloadingPath = AppDataPath + "/downloading.png";
	/**
	 * 图片配置文件
	 */
	public static final String tupianConfig = "conf.xml";

	/**
	 * 应用推荐图片展示存放的目录
	 */
	public static final String RecommendAppDirectoryName = "recommendApp";

	// 是否应用下载或使用浏览器下载
	public final static int DOWNLOAD_BY_APP = 0;
	/**
	 * These codes match the DownLoadType preference that NotifiDirectDownLoadActivity reads; any
	 * other value makes it show a download error toast.
	 */
	public final static int DOWNLOAD_BY_BROSWER = 1;
	// 展示图所在屏幕的位置，定义为常量,0为底部，1为顶部
	public final static int TOP = 1;
	/**
	 * BOTTOM is also the default for BANNER_POSITION below, and every field below is a non-final
	 * static, so its value is only a default that any code may overwrite at runtime.
	 */
	public final static int BOTTOM = 0;
	/**
	 * 屏幕宽度
	 */
	public static int mDeviceWidth = 800;
	/**
	 * 屏幕高度
	 */
	public static int mDeviceHeight = 600;
	/**
	 * 是否开启Banner，默认都开启
	 */
	public static int BANNER_OPEN = 1;
	/**
	 * 是否开启popup
	 */
	public static int POPUP_OPEN = 1;
	/**
	 * 是否开启退出界面
	 */
	public static int EXIT_OPEN = 1;
	/**
	 * 是否开启通知
	 */
	public static int NOTIIFICATION_OPEN = 1;
	/**
	 * banner图位置
	 */
	public static int BANNER_POSITION = BOTTOM;
	/**
	 * Banner的时间间隔：秒
	 */
	public static int BANNER_TIME = 5;
	/**
	 * popup的时间间隔：秒
	 */
	public static int POPUP_TIME = 10;
	/**
	 * 通知的时间间隔：秒
	 */
	public static int NOTIIFICATION_TIME = 30;

}
