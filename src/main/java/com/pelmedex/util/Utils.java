package com.pelmedex.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about this application's own package.
 */
public class Utils {

	/**
	 * The versionCode of the installed package, or 0 when the package cannot be found.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * A manifest meta-data value as text, or null when the key is absent.
	 */
	public static String getMetaValue(Context context, String key) {
		Object value = Commstr.ManifestMetaData.get(context, key);
		return value == null ? null : value.toString();
	}
}
