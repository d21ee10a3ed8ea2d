/*
 * With a speaker present but no connection service bound, connectRFComm returns false. A
 * connect-failure event follows, and the device is not ready.
 */
package com.fennolor.logic.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennolor.central.voicefx.SBCentralConfig;
import com.fennolor.host.Host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoServiceTest {

	@Test
	public void withNoConnectionServiceBoundTheRfcommLinkFails() {
		Host.connectSpeaker();

		DeviceControl control = new DeviceControl(Host.app(), SBCentralConfig.instance());
		List<Object> events = new CopyOnWriteArrayList<Object>();
		control.addObserver((observable, data) -> events.add(data));
		assertFalse(control.connectRFComm());
		// The static hasEvent is used because no fixture exists here, and it searches this test's
		// own event list.
		assertTrue(Host.waitFor(() -> DeviceFixture.hasEvent(events, DeviceEvent.eDeviceEvent_RFCommConnectFailure), 5000));
		assertFalse(control.isDeviceReady());
	}
}
