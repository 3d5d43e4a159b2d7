/*
 * Path helpers for SDK files: a storage check, mapping of server uris, and local paths for a
 * downloaded app and its poster.
 */
package mobi.zendanix.sdk.utils;

import android.os.Environment;

import mobi.zendanix.sdk.common.Constant;
import mobi.zendanix.sdk.model.RApp;

public class Utils {

	/**
	 * 检查SD卡是否已挂载
	 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 服务器文件的uri（public://文件名）转换为下载地址
	 */
	public static String getFileServerPath(String uri) {
		return uri.replace(Constant.ServerFilePrefix,
				Constant.ServerFileDefaultUrl);
	}

	/**
	 * 应用下载后在sdcard上的存放路径
	 */
	public static String getRecommendAppLocalPath(RApp ra) {
		return Constant.AppDataPath + "/" + getFileName(ra.getFileUrl());
	}

	/**
	 * 应用海报图在sdcard上的存放路径（与RAppService保存的位置相同：版本号目录下，去掉扩展名）
	 */
	public static String getRecommendAppImageLocalPath(RApp ra) {
		return Constant.PosterDirectory + "/" + ra.getVersion() + "/"
				+ getFileName(ra.getImageUrl()).replaceFirst("\\.[^.]*$", "");
	}

	private static String getFileName(String url) {
		// A null URL becomes the text "null".
		String name = String.valueOf(url);
		// With no slash, lastIndexOf gives -1 and the whole string is kept.
		return name.substring(name.lastIndexOf("/") + 1);
	}
}
