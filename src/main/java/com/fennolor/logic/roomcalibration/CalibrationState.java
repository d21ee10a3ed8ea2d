/*
 * Milestones a calibration process reports to its observers as each stage finishes.
 */
package com.fennolor.logic.roomcalibration;

public enum CalibrationState 
{
	controlReady,
	performAudioSweepCompleted,
	performCalibrationCompleted,	
	sendingCalibrationCompleted,
	verifyingAudioSweepCompleted,
	verifyingCalibrationCompleted,
	calibrationCompleted,
}
