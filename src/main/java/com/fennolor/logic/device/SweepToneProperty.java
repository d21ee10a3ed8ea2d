/*
 * Wraps one sweep-tone parameter with its feature and forwards get and set for that pair to
 * CtSoundCoreManager in the caller's context.
 */
package com.fennolor.logic.device;

import com.fennolor.lib.soundcoreMgr.CtSoundCoreManager;
import com.fennolor.lib.soundcoreMgr.etContext;
import com.fennolor.lib.soundcoreMgr.etFeature;
import com.fennolor.lib.soundcoreMgr.etParamSweepTone;

public class SweepToneProperty extends Property {
	private etParamSweepTone mParam;
	
	public SweepToneProperty(etFeature f, etParamSweepTone p) {
		super(f);
		mParam = p;
	}
	
	public etParamSweepTone param() {
		return mParam;
	}
	
	@Override
	public void get(CtSoundCoreManager services, etContext context) {
		services.GetParamValue(context, mFeature, mParam);
	}
	
	@Override
	public void set(CtSoundCoreManager services, etContext context, float value) {
		services.SetParamValue(context, mFeature, mParam, value);
	}
	
	/**
	 * Duration is the only sweep-tone constant and the only entry in PropertyFinder's sweep-tone
	 * table.
	 */
	public static class SweepTone {
		public static final SweepToneProperty Duration
				= new SweepToneProperty(etFeature.eFeature_SweepTone, etParamSweepTone.eParamSweepTone_Duration);
	}
}
