package mobi.zendanix.sdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * SDK使用的资源索引。资源由使用SDK的应用提供（名称见各字段：类型_名称），
 * init按名称查出它们在应用中的id，所以SDK不引用应用的包。
 */
public class R {
	public static int layout_recommend_app_list_item;
	public static int layout_notification_for_recommend_app;
	public static int id_title;
	public static int id_summary;
	public static int id_image;
	public static int id_download_button;
	public static int id_rating;
	public static int id_notification_icon;
	public static int id_notification_content;
	public static int id_notification_rate;
	public static int id_notification_progress_bar;
	public static int drawable_downloads_section;

	public static void init(Context context) {
		for (Field field : R.class.getFields()) {
			String[] typeAndName = field.getName().split("_", 2);
			try {
				field.setInt(null, context.getResources().getIdentifier(
						typeAndName[1], typeAndName[0], context.getPackageName()));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
