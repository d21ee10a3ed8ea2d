package com.fennolor.lib.utility;

import android.content.Context;

public class CtUtilityIntent {

	/* Makes an action or extra name specific to this app, so that another app using the same libraries does not receive it. */
	public static String getAppSpecificIntent(Context context, String name) {
		// For package "a.b" and name "ACTION" this gives "a.b.ACTION".
		return context.getPackageName() + "." + name;
	}
}
