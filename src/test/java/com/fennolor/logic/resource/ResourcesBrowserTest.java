/*
 * Tests the resources browser with a WebView that it places in a frame. Start page links are built
 * from the redirect server's base, the speaker name and the locale. With no active network, the
 * no-network asset page is shown. A YouTube embed link starts a player activity, any other link
 * loads in place, and back walks the WebView history. Each test gets its own RedirectServer, which
 * is stopped after the test.
 */
package com.fennolor.logic.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.fennolor.host.Host;
import com.fennolor.host.RedirectServer;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesBrowserTest {
	private static final String NO_NETWORK = "file:///android_asset/no_network.html";

	private RedirectServer server;
	private CtCentralResourcesAppLogic browser;
	private WebView page;

	@Before
	public void openBrowser() throws Exception {
		// The server is created before the browser, so it is already answering when the browser is
		// set up.
		server = new RedirectServer();
		browser = new CtCentralResourcesAppLogic(Host.app(), "VoiceFX");
		FrameLayout frame = new FrameLayout(Host.app());
		browser.setWebFrame(frame);
		browser.configureProgressBar(new ProgressBar(Host.app()));
		browser.setNoNetworkPage(NO_NETWORK);
		browser.setBluetoothDeviceName("Sound BlasterAxx AXX 200");
		browser.setLocale("en", "US");
		// The test relies on setWebFrame having added the WebView as the frame's first child.
		page = (WebView) frame.getChildAt(0);
	}

	@After
	public void closeServer() {
		server.stop();
	}

	@Test
	public void theStartPageIsTheResourcesLinkForTheSpeakerAndLocale() {
		browser.handleUrl(browser.getLastPage());
		// With name "Sound BlasterAxx AXX 200" and locale ("en", "US"), the link ends in
		// "?bn=Sound BlasterAxx AXX 200&lang=en-US": the name is not encoded and the locale parts
		// are joined with a hyphen.
		assertEquals(server.base + "/pages/resources?bn=Sound BlasterAxx AXX 200&lang=en-US", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void withNoNetworkTheNoNetworkPageIsShown() {
		ConnectivityManager connectivity = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info makes the device look offline, so the start page is replaced
		// by NO_NETWORK.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		browser.handleUrl(browser.getStartPage());
		assertEquals(NO_NETWORK, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void youTubeLinksOpenThePlayerOtherLinksStayAndBackReturns() {
		String start = browser.getStartPage();
		browser.handleUrl(start);
		// History entries are pushed by hand so that going back has a page to return to.
		shadowOf(page).pushEntryToHistory(start);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.base + "/pages/faq");
		assertEquals(server.base + "/pages/faq", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).pushEntryToHistory(server.base + "/pages/faq");

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.youtube.com/embed/VoiceFXdemo");
		Intent player = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(OpenYouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals("ytv://VoiceFXdemo", player.getDataString());
		// Both player messages come from the app's string resources, under the extra keys the
		// player library reads.
		assertEquals(Host.app().getString(com.fennolor.central.voicefx.R.string.msg_init), player.getStringExtra("com.keyes.video.msg.init"));
		assertEquals(Host.app().getString(com.fennolor.central.voicefx.R.string.msg_error), player.getStringExtra("com.keyes.video.msg.error.msg"));

		// With the plugin flag set, the same link starts YoutubePluginActivity instead.
		browser.setUseYoutubePlugin(true);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.youtube.com/embed/VoiceFXdemo");
		assertEquals(YoutubePluginActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());

		// Neither YouTube link added a history entry, so one back step leaves the faq page and
		// returns to start.
		assertTrue(browser.handleKeyBack());
		assertEquals(start, page.getUrl());
	}
}
