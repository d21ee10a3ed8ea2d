/*
 * Binds the room-calibration feature to an etParamRoomCalibration value and forwards reads and
 * writes for that pair to CtSoundCoreManager under a context the caller supplies. The nested
 * SpeakerEQ class holds the only constant, which PropertyFinder lists.
 */
package com.fennolor.logic.device;

import com.fennolor.lib.soundcoreMgr.CtSoundCoreManager;
import com.fennolor.lib.soundcoreMgr.etContext;
import com.fennolor.lib.soundcoreMgr.etFeature;
import com.fennolor.lib.soundcoreMgr.etParamRoomCalibration;

public class RoomCalibrationProperty extends Property {
	private etParamRoomCalibration mParam;
	
	public RoomCalibrationProperty(etFeature f, etParamRoomCalibration p) {
		super(f);
		mParam = p;
	}
	
	public etParamRoomCalibration param() {
		return mParam;
	}
	
	@Override
	public void get(CtSoundCoreManager services, etContext context) {
		services.GetParamValue(context, mFeature, mParam);
	}
	
	/**
	 * No range check is done here; value goes to SetParamValue exactly as given.
	 */
	@Override
	public void set(CtSoundCoreManager services, etContext context, float value) {
		services.SetParamValue(context, mFeature, mParam, value);
	}
	
	public static class SpeakerEQ {
		public static final RoomCalibrationProperty Enable 
				= new RoomCalibrationProperty(etFeature.eFeature_RoomCalibration, etParamRoomCalibration.eParamSpkEq_Enable);
	}
}
