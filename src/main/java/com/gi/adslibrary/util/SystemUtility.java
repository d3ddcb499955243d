package com.gi.adslibrary.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import java.util.Locale;

public class SystemUtility {

	/**
	 * Método getCountryPhone.
	 *
	 * @return the country code of the default Locale
	 */
	public static String getCountryPhone() {
		// This is the region of the default Locale, not the SIM or network country. It is empty
		// when the Locale has no region.
		return Locale.getDefault().getCountry();
	}

	/**
	 * Método getWidthScreen.
	 *
	 * @param activity Activity
	 * @return the screen width in dp
	 */
	public static int getWidthScreen(Activity activity) {
		// The cast truncates, so 411.4 dp gives 411.
		return (int) getWidthScreenDpiX(activity);
	}

	/**
	 * Método getWidthScreenDpiX.
	 *
	 * @param activity Activity
	 * @return the screen width in dp
	 */
	public static float getWidthScreenDpiX(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// For example, 1080 px at density 3.0 gives 360 dp.
		return metrics.widthPixels / metrics.density;
	}

	/**
	 * Método getWidthScreenDpiY.
	 *
	 * @param activity Activity
	 * @return the screen height in dp
	 */
	public static float getWidthScreenDpiY(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return metrics.heightPixels / metrics.density;
	}

	/**
	 * Método isTabletNewCriteria.
	 *
	 * @param activity Activity
	 * @return true when the screen layout size is large or more
	 */
	public static boolean isTabletNewCriteria(Activity activity) {
		int screenSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// The mask keeps only the size bits. Large and xlarge pass; small, normal and undefined
		// (0) do not.
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
