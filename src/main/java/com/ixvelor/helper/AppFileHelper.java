/*
 * Lazily creates one shared helper rooted at the app's internal files directory, and
 * synchronization stops concurrent first calls from building two.
 */
package com.ixvelor.helper;

import android.content.Context;

public class AppFileHelper extends BaseFileHelper {

	private static AppFileHelper appFileManager = null;

	/**
	 * Only the first caller's context is used, and later contexts are ignored.
	 */
	public synchronized static AppFileHelper getInstance(Context context) {
		if (appFileManager == null) {
			appFileManager = new AppFileHelper(context);
		}
		return appFileManager;
	}

	private AppFileHelper(Context ctx) {
		rootDir = ctx.getFilesDir();
		rootPath = rootDir.getAbsolutePath();
	}
}
