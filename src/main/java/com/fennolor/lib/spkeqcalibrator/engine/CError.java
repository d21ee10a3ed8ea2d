package com.fennolor.lib.spkeqcalibrator.engine;

/**
 * Error hierarchy:
 * Error is 32 bit signed value.
 * 
 */
public class CError {
	// General list
	public static final int kNoError = 0;
	
	// Can't create device (wrong format, not supported, locked)
	public static final int kStreamingSweepGenErrDevice = -2147483647;
	// Error in pre-queuing the buffers (i.e. fill buffers)
	public static final int kStreamingSweepGenErrPreQueue = -2147483645;
	// Error in creating audiostream to call-back on -- e.g. OpenSL ES obj
	public static final int kStreamingSweepGenErrStreamCreate = -2147483646;
	// Can't start the stream
	public static final int kStreamingSweepGenErrStreamStart = -2147483644;
	// Can't find or open WAV file
	public static final int kStreamingSweepGenErrWav = -2147483643;
	// Sweep response
	public static final int kSweepRespFileError = -1073741823; // can't load file or data
	
	public static final int kSweepRespWrongFormat = -1073741822; // data is corrupt
	public static final int kSweepRespLevelTooLow = -1073741821; // if to be used as source file
	public static final int kSweepRespClipped = -1073741820; // if to be used as source file
	public static final int kSweepRespMemAlloc = -1073741819; // can't allocate memory
	public static final int kSweepRespTestFailed = -1073741818; // while testing fs
	public static final int kSweepRespLength = -1073741817; // Length is too short/long


	/**
	 * Only exactly zero counts as success.
	 */
	public static boolean OK(int val) { return val == kNoError; }

	/**
	 * The unsigned shift keeps the top four bits: generator codes start at 0x80000001 (8),
	 * response codes at 0xC0000001 (12). kNoError matches neither.
	 */
	public static boolean IsGeneratorError(int val) { return val>>>28 == 8; }

	public static boolean IsResponseError(int val) { return val>>>28 == 12; }
}
