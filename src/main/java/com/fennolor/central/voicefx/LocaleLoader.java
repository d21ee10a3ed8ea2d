/*
 * Picks the resource-style locale code for the device's current configuration from a fixed
 * supported list, falling back to "en" when nothing matches or the language is empty.
 */
package com.fennolor.central.voicefx;

import android.content.Context;

import java.util.Locale;

public class LocaleLoader {
	private static final String[] s_supportedLocale = new String[] { "de", "en", "es", "fr", "it", "ja", "ko", "nl",
			"pl", "pt-rBR", "ru", "zh-rCN", "zh-rTW" };

	public static String getLocale(Context context) {
		String localeCode = "en";
		Locale l = context.getResources().getConfiguration().locale;
		String lang = l.getLanguage();
		// Entries are scanned in order, trying the region form before the bare language: zh in CN
		// gives "zh-rCN", and fr in CA gives "fr".
		String langLocale = l.getLanguage() + "-r" + l.getCountry();
		if (!lang.equals("")) {
			for (String localeString : s_supportedLocale) {
				if (localeString.equalsIgnoreCase(langLocale)) {
					localeCode = langLocale;
					break;
				} else if (localeString.equalsIgnoreCase(lang)) {
					localeCode = lang;
					break;
				}
			}
		}
		return localeCode;
	}
}
