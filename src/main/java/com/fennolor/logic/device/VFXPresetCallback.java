/*
 * Holds one int preset, fixed at construction and read through preset().
 */
package com.fennolor.logic.device;

public class VFXPresetCallback {
	private int mPreset;
	
	public VFXPresetCallback(int preset) {
		mPreset = preset;
	}
	
	public int preset() {
		return mPreset;
	}
}
