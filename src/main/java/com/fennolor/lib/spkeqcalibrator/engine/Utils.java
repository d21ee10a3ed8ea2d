/*
 * Small numeric helpers for decibel conversion, min, max, clipping and peak level of float
 * buffers.
 */
package com.fennolor.lib.spkeqcalibrator.engine;

public class Utils {

	/**
	 * For example, a gain of 2 gives about 6.02 dB, and a gain of 0 gives negative infinity.
	 */
	static float GainToDb(float gain) {
		return 20.f * (float) Math.log10(gain);
	}

	static float DbTogain(float db) {
		return (float) Math.pow(10., db / 20.f);
	}

	static float Min(float a, float b) {
		return a < b ? a : b;
	}

	static float Max(float a, float b) {
		return a > b ? a : b;
	}

	static int Min(int a, int b) {
		return a < b ? a : b;
	}

	static int Max(int a, int b) {
		return a > b ? a : b;
	}

	static int Clip(int a, int minVal, int maxVal) {
		return Max(Min(a, maxVal), minVal);
	}

	/**
	 * Returns 0 for a zero length; a NaN sample never replaces the running peak, because the
	 * comparison in Max is false.
	 */
	static float Peak(float[] buf, int bufLength) {
		float peak = 0.f;
		for (int i = 0; i < bufLength; ++i) {
			float s = Math.abs(buf[i]);
			peak = Max(s, peak);
		}

		return peak;
	}

	static float Peak(float[] buf, int bufOffset, int bufLength) {
		float peak = 0.f;
		for (int i = 0; i < bufLength; ++i) {
			float s = Math.abs(buf[bufOffset + i]);
			peak = Max(s, peak);
		}

		return peak;
	}
}
