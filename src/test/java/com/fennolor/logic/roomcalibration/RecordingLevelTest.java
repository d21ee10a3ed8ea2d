/*
 * Checks that the analysis rejects recordings at the wrong level. At 0.05 it reports
 * ANALYSIS_ERROR_LEVEL_TOO_LOW; after the microphone is plugged in again at 8 it reports
 * ANALYSIS_ERROR_LEVEL_TOO_HIGH. Both rounds run the same sweep and analyse steps.
 */
package com.fennolor.logic.roomcalibration;

import static org.junit.Assert.assertTrue;

import com.fennolor.host.Host;
import com.fennolor.host.MicrophoneStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordingLevelTest {

	private static void sweepAndAnalyse(CalibrationFixture calibration) {
		// Clearing first keeps the previous round's performAudioSweepCompleted from satisfying
		// this round's wait at once.
		calibration.reports.clear();
		calibration.process.performAudioSweep();
		assertTrue(Host.waitFor(() -> calibration.reported(CalibrationState.performAudioSweepCompleted), 30000));
		calibration.process.performCalibration();
	}

	@Test
	public void aTooSoftOrClippedRecordingEndsInItsError() {
		CalibrationFixture calibration = new CalibrationFixture(0.05f);
		calibration.process.initialize(1);
		assertTrue(Host.waitFor(() -> calibration.reported(CalibrationState.controlReady), 10000));

		sweepAndAnalyse(calibration);
		assertTrue(Host.waitFor(() -> calibration.reported(CalibrationError.ANALYSIS_ERROR_LEVEL_TOO_LOW), 30000));

		// Plugging the microphone in again replaces the level for the next sweep on the same
		// process.
		MicrophoneStandIn.plugIn(calibration.speaker, MicrophoneStandIn.BASS_ROOM, 8f);
		sweepAndAnalyse(calibration);
		assertTrue(Host.waitFor(() -> calibration.reported(CalibrationError.ANALYSIS_ERROR_LEVEL_TOO_HIGH), 30000));
	}
}
