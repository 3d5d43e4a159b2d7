/*
 * Holds app-wide static values: device size and text-button size fields that start at zero, and
 * the app's data directory on external storage.
 */
package app.telrilin.fkcaimi.common;

import android.os.Environment;

public class ConstantClass { 
	
	public static int DEVICE_WIDTH = 0;						//设备宽度（自适应）
	private static int DEVICE_HEIGHT = 0;						//设备高度（自适应）
	
	public static int TEXT_BUTTON_SIZE = 0;

	/**
	 * 应用在sdcard上的数据目录
	 */
	public final static String AppDataPath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/fkcaimi";
}
