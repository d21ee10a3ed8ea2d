/*
 * Feeds CalibrationControl a sweep recording at 44.1 kHz instead of the 48 kHz used elsewhere, and
 * checks that analysis still ends in a frequency response and coefficients. The WAV is written to
 * the recorder's cache path from the bass-room model at full level. The analysis runs directly,
 * without a speaker or a sweep.
 */
package com.fennolor.logic.roomcalibration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fennolor.host.Host;
import com.fennolor.host.MicrophoneStandIn;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LowSampleRateTest {

	@Test
	public void aRecordingAt44100HzStillGivesAResult() throws Exception {
		// what the recorder writes when the microphone falls back to 44.1 kHz
		File recording = new File(Host.app().getCacheDir(), "RoomCalibration/Default/MySweepToneAnalyze.wav");
		MicrophoneStandIn.writeWav(recording, MicrophoneStandIn.hear(44100, MicrophoneStandIn.BASS_ROOM, 1f), 44100);

		CalibrationControl control = new CalibrationProcess(Host.app()).getCalibrationControl();
		List<Object> events = new CopyOnWriteArrayList<Object>();
		control.addObserver((observable, data) -> events.add(data));
		// prepare() comes before startAnalysis, which reads the file written above.
		control.prepare();
		control.startAnalysis(recording);
		// Waiting for either event ends early on an error instead of running to the 30 s limit.
		assertTrue(Host.waitFor(() -> events.contains(CalibrationControl.Event.ANALYSIS_COMPLETE)
				|| events.contains(CalibrationControl.Event.CONTROL_ERROR), 30000));
		// The event list is the failure message, so an error shows what was reported.
		assertTrue(events.toString(), events.contains(CalibrationControl.Event.ANALYSIS_COMPLETE));
		assertNotNull(control.getAudioSweepFrequencyResponse());
		assertNotNull(control.getAudioSweepCoefficient());
	}
}
