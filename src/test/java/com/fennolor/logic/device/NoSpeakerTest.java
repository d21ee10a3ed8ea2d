/*
 * The connection service is installed and bound with no speaker behind it. connectRFComm returns
 * false, and the device is still not ready after half a second.
 */
package com.fennolor.logic.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennolor.central.voicefx.SBCentralConfig;
import com.fennolor.host.Host;
import com.fennolor.ossrv.bluetooth.ServiceAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoSpeakerTest {

	@Test
	public void withNoSpeakerConnectedTheDeviceIsNotReady() {
		Host.bluetoothOn();
		Host.installService(Host.SERVICE_VERSION, null);
		ServiceAccessor.initConnection(Host.app());
		assertTrue(Host.waitFor(() -> ServiceAccessor.getService() != null, 5000));

		DeviceControl control = new DeviceControl(Host.app(), SBCentralConfig.instance());
		assertFalse(control.connectRFComm());
		// The condition never holds, so this only lets 500 ms pass for any late readiness before
		// it is checked.
		Host.waitFor(() -> false, 500);
		assertFalse(control.isDeviceReady());
	}
}
