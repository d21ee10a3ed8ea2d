/*
 * Checks that LocaleLoader maps a context's locale to a supported language code, with or without a
 * region, or falls back to English.
 */
package com.fennolor.central.voicefx;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;

import com.fennolor.host.Host;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocaleLoaderTest {

	private static String localeFor(Locale locale) {
		// Copies the app configuration so that setting the locale does not change the app's own
		// resources.
		Configuration config = new Configuration(Host.app().getResources().getConfiguration());
		config.setLocale(locale);
		return LocaleLoader.getLocale(Host.app().createConfigurationContext(config));
	}

	@Test
	public void aSupportedLanguageWithOrWithoutItsRegionElseEnglish() {
		assertEquals("de", localeFor(Locale.GERMANY));
		assertEquals("pt-rBR", localeFor(new Locale("pt", "BR")));
		// A language without resources of its own falls back to "en".
		assertEquals("en", localeFor(new Locale("sv", "SE")));
	}
}
