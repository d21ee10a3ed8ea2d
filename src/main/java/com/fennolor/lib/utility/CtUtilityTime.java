/*
 * Builds Calendar values in the default time zone and formats them with US-locale patterns.
 */
package com.fennolor.lib.utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CtUtilityTime {

	public static Calendar getCurrentTime() {
		return Calendar.getInstance();
	}

	public static Calendar getTimeAt(long timeMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMillis);
		return cal;
	}

	/* The next time (today or tomorrow) at hour:min, seconds 0, that is still to come. */
	public static Calendar getNextTimeAt(int hour, int min) {
		Calendar now = getCurrentTime();
		Calendar cal = (Calendar) now.clone();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Equal counts as past: at exactly 14:30:00.000, asking for 14:30 gives tomorrow at 14:30.
		// add rolls across month and year ends.
		if (!cal.after(now))
			cal.add(Calendar.DAY_OF_YEAR, 1);
		return cal;
	}

	public static String getDateTimeString(Calendar cal) {
		return getDateTimeString(cal, "yyyy-MM-dd HH:mm:ss");
	}

	public static String getDateTimeString(Calendar cal, String pattern) {
		// Locale.US keeps the digits and separators the same whatever the device locale.
		return new SimpleDateFormat(pattern, Locale.US).format(cal.getTime());
	}
}
