package com.fennolor.lib.utility;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.util.DisplayMetrics;
import java.util.Calendar;

public class CtUtilitySystemCheck {
	private static final String TAG = "CtUtilitySystemCheck";

	/* A screen whose shorter side is 600dp or more. */
	public static boolean isTabletDimension(DisplayMetrics metrics) {
		return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density >= 600;
	}

	/* The screen's shorter side, in inches, over the 2-inch width of a small phone. */
	public static float getScaleComparedto2InchWidthPhone(DisplayMetrics metrics) {
		return Math.min(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi) / 2.0f;
	}

	/* The time this build of the app was installed on the device. */
	public static Calendar getAppBuildTime(Context context) {
		long time = 0;
		try {
			time = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
		} catch (NameNotFoundException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
		return CtUtilityTime.getTimeAt(time);
	}

	public static String getAppBuildTimeString(Context context) {
		return CtUtilityTime.getDateTimeString(getAppBuildTime(context));
	}

	/* Creative's ZiiO tablets. */
	public static boolean isZiiO() {
		return Build.MODEL != null && Build.MODEL.toLowerCase().contains("ziio");
	}

	/* Android devices made by Creative. */
	public static boolean isCreativeAndroid() {
		return "Creative".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
