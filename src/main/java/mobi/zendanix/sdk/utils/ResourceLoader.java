/*
 * Loads images as a Bitmap or BitmapDrawable, either from a downloaded poster on sdcard or from a
 * file bundled on the classpath.
 */
package mobi.zendanix.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

import mobi.zendanix.sdk.model.RApp;

/**
 * 读取SDK的图片和文件：应用的海报图在sdcard上，SDK自带的文件在类路径的mobi/zendanix/sdk/res下
 */
public class ResourceLoader {

	/**
	 * 应用的海报图（RAppService下载保存的文件），还没有时返回null
	 */
	public static BitmapDrawable getBitmapDrawable(RApp ra) {
		Bitmap bitmap = BitmapFactory.decodeFile(Utils
				.getRecommendAppImageLocalPath(ra));
		// decodeFile gives null for a missing or unreadable file, and that null is passed on here.
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	public static InputStream getInputStreamInSDK(String name) {
		// Absolute path from the classpath root; a missing name gives a null stream.
		return ResourceLoader.class.getResourceAsStream("/mobi/zendanix/sdk/res/"
				+ name);
	}

	public static Bitmap getBitmapInSDK(String name) {
		return BitmapFactory.decodeStream(getInputStreamInSDK(name));
	}

	public static BitmapDrawable getBitmapDrawableInSDK(String name) {
		return new BitmapDrawable(getBitmapInSDK(name));
	}
}
