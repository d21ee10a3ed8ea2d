package com.fennolor.logic.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.central.voicefx.SBCentralConfig;
import com.fennolor.host.Host;
import com.fennolor.ossrv.bluetooth.ServiceAccessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import svc.creative.aidlservice.ConnectionServiceStandIn;
import svc.creative.aidlservice.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SpeakerLinkTest {

	static boolean hasEvent(List<Object> events, DeviceEvent event) {
		for (Object data : events) {
			if (data instanceof DeviceEventCallback && ((DeviceEventCallback) data).event() == event)
				return true;
		}
		return false;
	}

	static Float paramValue(List<Object> events) {
		for (Object data : events) {
			if (data instanceof GetParamCallback)
				return ((GetParamCallback) data).params()[0].floatValue();
		}
		return null;
	}

	@Test
	public void deviceControlSetsAndReadsTheSpeakersValuesAndHearsItsEvents() {
		SpeakerStandIn speaker = Host.connectSpeaker();
		ConnectionServiceStandIn service = Host.installService(Host.SERVICE_VERSION, speaker);
		ServiceAccessor.initConnection(Host.app());
		assertTrue(Host.waitFor(() -> ServiceAccessor.getService() != null, 5000));

		DeviceControl control = new DeviceControl(Host.app(), SBCentralConfig.instance());
		List<Object> events = new CopyOnWriteArrayList<Object>();
		control.addObserver((observable, data) -> events.add(data));
		control.connectRFComm();
		assertTrue(Host.waitFor(control::isDeviceReady, 10000));

		control.requestControl();
		assertTrue(Host.waitFor(control::isInControl, 5000));

		control.setProperty(MicProperty.VoiceFx.Enable, false);
		assertTrue(Host.waitFor(() -> speaker.getParam(149, 10) == 0f, 5000));
		events.clear();
		control.getProperties(new MicProperty[] { MicProperty.VoiceFx.Enable });
		assertTrue(Host.waitFor(() -> paramValue(events) != null, 5000));
		assertEquals(0f, paramValue(events), 0f);

		speaker.revokeControl();
		assertTrue(Host.waitFor(() -> hasEvent(events, DeviceEvent.eDeviceEvent_ControlRevoke), 5000));

		service.timeout(Host.SPEAKER_ADDRESS, "connect");
		assertTrue(Host.waitFor(() -> hasEvent(events, DeviceEvent.eDeviceEvent_RFCommConnectFailure), 5000));
	}
}
