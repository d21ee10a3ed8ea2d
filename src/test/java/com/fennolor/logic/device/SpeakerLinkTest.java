/*
 * Turning VoiceFx off changes the speaker's parameter 149/10 to 0 and reads back as 0. A control
 * revoke from the speaker and a connect timeout in the service each raise their own device event.
 */
package com.fennolor.logic.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeakerLinkTest {

	@Test
	public void deviceControlSetsAndReadsTheSpeakersValuesAndHearsItsEvents() {
		DeviceFixture device = new DeviceFixture();

		device.control.setProperty(MicProperty.VoiceFx.Enable, false);
		// The boolean setting reaches the speaker as a float, 0 for off.
		assertTrue(Host.waitFor(() -> device.speaker.getParam(149, 10) == 0f, 10000));
		GetParamCallback read = device.next(GetParamCallback.class,
				() -> device.control.getProperties(new MicProperty[] { MicProperty.VoiceFx.Enable }));
		assertEquals(0f, read.params()[0].floatValue(), 0f);

		// The revoke comes from the speaker's side, and the control is expected to report it as an
		// event.
		device.speaker.revokeControl();
		assertTrue(Host.waitFor(() -> device.has(DeviceEvent.eDeviceEvent_ControlRevoke), 10000));

		// A connect timeout for the speaker's address is expected to surface as an RFComm connect
		// failure.
		device.service.timeout(Host.SPEAKER_ADDRESS, "connect");
		assertTrue(Host.waitFor(() -> device.has(DeviceEvent.eDeviceEvent_RFCommConnectFailure), 10000));
	}
}
