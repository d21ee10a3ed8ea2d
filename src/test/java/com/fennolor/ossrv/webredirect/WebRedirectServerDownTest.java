/*
 * Checks that with nothing answering at the redirect server's address, CentralWebRedirect has no
 * resources or FAQ link and both getters return null.
 */
package com.fennolor.ossrv.webredirect;

import static org.junit.Assert.assertNull;

import com.fennolor.host.Host;
import com.fennolor.host.RedirectServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebRedirectServerDownTest {

	@Test
	public void withTheServerDownThereIsNoLink() throws Exception {
		// Starting and stopping at once leaves the server's address with nothing answering.
		new RedirectServer().stop();
		CentralWebRedirect redirect = CentralWebRedirect.instance();
		redirect.init(Host.app(), "VoiceFX");
		assertNull(redirect.getResourcesURL());
		assertNull(redirect.getFAQURL());
	}
}
