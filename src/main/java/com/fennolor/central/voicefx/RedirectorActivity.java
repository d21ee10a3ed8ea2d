/*
 * Base activity that lets subclasses ask whether the current display's metrics count as tablet
 * dimensions under the shared utility check.
 */
package com.fennolor.central.voicefx;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.fennolor.lib.utility.CtUtilitySystemCheck;

abstract class RedirectorActivity extends Activity {
	protected boolean useTabletLayout() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);	
		return CtUtilitySystemCheck.isTabletDimension(metrics);
	}
}
