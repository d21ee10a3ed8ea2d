/*
 * Lists the failure codes a calibration can report, split into audio sweep and analysis step
 * errors, plus NO_ERROR.
 */
package com.fennolor.logic.roomcalibration;

public enum CalibrationError 
{
	NO_ERROR,
	
	// audio sweep errors
	AUDIOSWEEP_ERROR_GENERAL,
	AUDIOSWEEP_ERROR_READ_BUFFER,
	AUDIOSWEEP_ERROR_FILE_IO,
	
	// analysis step errors
	ANALYSIS_ERROR_GENERAL,
	ANALYSIS_ERROR_LEVEL_TOO_LOW,
	ANALYSIS_ERROR_LEVEL_TOO_HIGH,
	ANALYSIS_ERROR_FILE_LENGTH,
}
