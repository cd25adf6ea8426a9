/*
 * Reads versionCode and versionName of this app's own package from PackageManager. If the package
 * cannot be found, getVerCode returns -1 and getVerName returns an empty string.
 */
package com.zenvitia.storageservice.view;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version code and name of the installed app, for the update check.
 */
public class Common {

	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
