/*
 * Runs one room calibration end to end over CalibrationFixture, waiting for each reported state in
 * turn. The steps are: initialise, sweep, analyse, check that the measured bass lift is present,
 * send the coefficients to the speaker, and verify. Each step starts only after the previous one's
 * completion state. The test then starts another sweep, cancels it and resets, checking that the
 * tone stops and the speaker leaves control.
 */
package com.fennolor.logic.roomcalibration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fennolor.host.Host;
import com.fennolor.lib.spkeqcalibrator.engine.FRDPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalibrationProcessTest {

	/** The mean gain of the bins between two frequencies. */
	private static float mean(FRDPair[] response, float from, float to) {
		// The mean of the gains whose frequency lies in [from, to], ends included. With no bin in
		// range this is 0f/0, which is NaN, and any comparison with NaN fails.
		float sum = 0;
		int count = 0;
		for (FRDPair pair : response) {
			if (pair.freq >= from && pair.freq <= to) {
				sum += pair.gain;
				count++;
			}
		}
		return sum / count;
	}

	@Test
	public void theRoomIsMeasuredCorrectedSentAndVerified() {
		CalibrationFixture calibration = new CalibrationFixture(1f);
		// The 1 passed here is the slot later checked through getRoomCoefficients(1) and
		// getActiveRoomPreset().
		calibration.process.initialize(1);
		assertTrue(Host.waitFor(() -> calibration.reported(CalibrationState.controlReady), 10000));
		assertTrue(calibration.process.isReady());
		assertEquals(3, calibration.process.getCalibrationControl().getNumPresets());

		calibration.process.performAudioSweep();
		assertTrue(Host.waitFor(() -> calibration.reported(CalibrationState.performAudioSweepCompleted), 30000));
		// 48000 * 2 * 7 = 672000, so the sweep file must be longer than that.
		assertTrue(calibration.process.getCalibrationControl().getAudioSweepFile().length() > 48000 * 2 * 7);

		calibration.process.performCalibration();
		assertTrue(Host.waitFor(() -> calibration.reported(CalibrationState.performCalibrationCompleted), 30000));
		CalibrationControl control = calibration.process.getCalibrationControl();
		FRDPair[] response = control.getAudioSweepFrequencyResponse();
		assertNotNull(response);
		// the room lifts the bass by up to 9 dB: so does the measured response
		float bass = mean(response, 40, 120);
		float mid = mean(response, 1000, 4000);
		// For example, bass 6.5 dB and mid 1.0 dB differ by 5.5 and pass. The message shows both
		// means if the check fails.
		assertTrue("bass " + bass + " mid " + mid, bass - mid > 4);

		calibration.process.sendCalibrationSettings();
		assertTrue(Host.waitFor(() -> calibration.reported(CalibrationState.sendingCalibrationCompleted), 30000));
		// The speaker must hold exactly the coefficients the analysis produced, in slot 1.
		assertArrayEquals(control.getAudioSweepCoefficient(), calibration.speaker.getRoomCoefficients(1));
		assertTrue(Host.waitFor(() -> calibration.speaker.getActiveRoomPreset() == 1, 10000));

		calibration.process.verifyAudioSweep();
		assertTrue(Host.waitFor(() -> calibration.reported(CalibrationState.calibrationCompleted), 60000));

		// a sweep that is cancelled stops the tone; reset gives control back
		assertTrue(Host.waitFor(() -> !calibration.speaker.isPlayingSweep(), 10000));
		calibration.process.performAudioSweep();
		assertTrue(Host.waitFor(calibration.speaker::isPlayingSweep, 10000));
		calibration.process.cancelCalibration();
		assertTrue(Host.waitFor(() -> !calibration.speaker.isPlayingSweep(), 10000));
		calibration.process.reset();
		// After reset, the speaker no longer reports the app in control.
		assertTrue(Host.waitFor(() -> !calibration.speaker.isInControl(), 10000));
	}
}
