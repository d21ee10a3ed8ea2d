/*
 * Builds a ready room-calibration setup for a test, and blocks until each link is up. The speaker
 * is connected over Bluetooth, the connection service is installed and bound, and the microphone
 * hears the speaker through the bass room. RFCOMM device control is made ready before the
 * CalibrationProcess is created. Every state or error the process reports is kept in reports, for
 * tests to poll with reported().
 */
package com.fennolor.logic.roomcalibration;

import static org.junit.Assert.assertTrue;

import com.fennolor.central.voicefx.SBCentralConfig;
import com.fennolor.host.Host;
import com.fennolor.host.MicrophoneStandIn;
import com.fennolor.logic.device.DeviceControl;
import com.fennolor.ossrv.bluetooth.ServiceAccessor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import svc.creative.aidlservice.SpeakerStandIn;

/** The speaker linked as the app links it, the microphone plugged in, and a calibration process over them. */
class CalibrationFixture {
	final SpeakerStandIn speaker = Host.connectSpeaker();
	final CalibrationProcess process;
	/**
	 * A copy-on-write list, so waitFor conditions can read it while the observer adds to it
	 * without a ConcurrentModificationException.
	 */
	final List<Object> reports = new CopyOnWriteArrayList<Object>();

	CalibrationFixture(float micLevel) {
		// The service must be installed and bindable before initConnection binds to it.
		Host.installService(Host.SERVICE_VERSION, speaker);
		// micLevel scales what the microphone records: 1 is a normal level, and RecordingLevelTest
		// uses 0.05 and 8.
		MicrophoneStandIn.plugIn(speaker, MicrophoneStandIn.BASS_ROOM, micLevel);
		ServiceAccessor.initConnection(Host.app());
		assertTrue(Host.waitFor(() -> ServiceAccessor.getService() != null, 10000));
		DeviceControl control = new DeviceControl(Host.app(), SBCentralConfig.instance());
		control.connectRFComm();
		// The process is created only once the device reports ready, so its first commands have a
		// live link.
		assertTrue(Host.waitFor(control::isDeviceReady, 10000));
		process = new CalibrationProcess(Host.app());
		process.addObserver((observable, data) -> reports.add(data));
	}

	boolean reported(Object state) {
		// Matches by equals, so a state reported at any earlier time still counts until reports is
		// cleared.
		return reports.contains(state);
	}
}
