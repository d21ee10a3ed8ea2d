/*
 * Names the two sides as indices 0 (left) and 1 (right), with helpers that clamp an index into
 * that range or test it.
 */
package com.fennolor.lib.spkeqcalibrator.engine;

public class CSide {
	private CSide() {		
	}
	
	public static final int kLeft = 0;
	public static final int kRight = 1;
	
	public static int clip(int a) {
		return Utils.Clip(a, kLeft, kRight);
	}
	
	public static int getMin() {
		return kLeft;
	}

	public static int getMax() {
		return kRight;
	}

	public static boolean Valid(int sideIdx) {
		return((sideIdx >= kLeft)&&(sideIdx <= kRight));
	}
}
