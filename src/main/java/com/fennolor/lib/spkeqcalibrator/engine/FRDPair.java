/*
 * Public holder pairing one frequency with its gain value.
 */
package com.fennolor.lib.spkeqcalibrator.engine;

public class FRDPair {
	public float freq;
	public float gain;
}
