/*
 * Checks that CentralWebRedirect takes each link from the settings the redirect server serves,
 * first for the "VoiceFX" app name and then with no app name. With no name every app's links are
 * read, and a later link of the same name replaces an earlier one.
 */
package com.fennolor.ossrv.webredirect;

import static org.junit.Assert.assertEquals;

import com.fennolor.host.Host;
import com.fennolor.host.RedirectServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebRedirectTest {

	@Test
	public void theAppsLinksComeFromTheServedSettings() throws Exception {
		RedirectServer server = new RedirectServer();
		try {
			CentralWebRedirect redirect = CentralWebRedirect.instance();
			redirect.init(Host.app(), "VoiceFX");
			assertEquals(server.base + "/pages/resources", redirect.getResourcesURL());
			assertEquals(server.base + "/pages/videos", redirect.getDemoVideoURL());
			// Query parameters in the served FAQ link are kept as they are.
			assertEquals(server.base + "/pages/faq?app=voicefx&topic=speaker", redirect.getFAQURL());
			assertEquals(server.base + "/pages/mic", redirect.getMicLocationURL());
			assertEquals(server.base + "/pages/blocklist", redirect.getCommandBlockListURL());

			/* no app name: every app's links are read, and a later link of the same name replaces an earlier one */
			CentralWebRedirect.s_instance = null;
			redirect = CentralWebRedirect.instance();
			redirect.init(Host.app(), null);
			assertEquals(server.base + "/pages/resources", redirect.getResourcesURL());
			assertEquals(server.base + "/pages/faq?app=voicefx&topic=speaker", redirect.getFAQURL());
		} finally {
			// Stopping in finally shuts the server down even when an assertion fails.
			server.stop();
		}
	}
}
