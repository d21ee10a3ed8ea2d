/*
 * Converts samples between signed 16-bit integers and floats, scaling by 32768 and saturating on
 * the way back.
 */
package com.fennolor.lib.spkeqcalibrator.engine;

public class FloatingFixedValueConvertor {

	/**
	 * One over 32768, so -32768 maps to exactly -1.0.
	 */
	private static final float INT16_TO_FLOAT_SCALE = (1.f / (1 << 15));

	public static float Int16ToFloat32(short sig) {
		return sig * INT16_TO_FLOAT_SCALE;
	}

	public static short Float32ToInt16(float sig) {
		int lsig = (int) (sig * 32768); // saturated below to the 16-bit range
		return (lsig <= Short.MAX_VALUE) ? (lsig < Short.MIN_VALUE) ? Short.MIN_VALUE : (short)lsig : Short.MAX_VALUE;
	}

}
