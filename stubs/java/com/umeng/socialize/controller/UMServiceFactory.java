package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Umeng social sharing SDK (no registry serves it): it hands the text, and
 * the JPEG picture when there is one, to Android's share chooser.
 */
public class UMServiceFactory {

	public static void shareTo(Activity activity, String text, byte[] picture) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setType("text/plain");
		if (picture != null) {
			File file = new File(activity.getExternalCacheDir(), "share.jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				out.write(picture);
				out.close();
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				intent.setType("image/jpeg");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
