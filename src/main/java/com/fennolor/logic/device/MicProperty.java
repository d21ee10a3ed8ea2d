/*
 * Binds a sound-core feature to one etParamVIP parameter and reads or writes it through the
 * manager's _VIP variants of GetParamValue and SetParamValue. The nested classes publish shared
 * instances grouped by effect, so callers pass a fixed constant instead of building one. Most
 * groups hold only an Enable parameter, while VoiceFocus and SmartVol each add a second parameter
 * on the same feature.
 */
package com.fennolor.logic.device;

import com.fennolor.lib.soundcoreMgr.CtSoundCoreManager;
import com.fennolor.lib.soundcoreMgr.etContext;
import com.fennolor.lib.soundcoreMgr.etFeature;
import com.fennolor.lib.soundcoreMgr.etParamVIP;

public class MicProperty extends Property
{
	private etParamVIP mParam;
	
	public MicProperty (etFeature f, etParamVIP p)
	{
		super (f);
		mParam = p;
	}
	
	public etParamVIP param ()
	{
		return mParam;
	}
	
	@Override
	public void get (CtSoundCoreManager services, etContext context)
	{
		// get returns nothing; it only passes the read to the manager with this instance's feature
		// and parameter.
		services.GetParamValue_VIP (context, mFeature, mParam);
	}
	
	@Override
	public void set (CtSoundCoreManager services, etContext context, float value)
	{
		services.SetParamValue_VIP (context, mFeature, mParam, value);
	}
	
	public static class MicEQ
	{
		public static final MicProperty Enable = new MicProperty (etFeature.eFeature_Effects_MicEQ, etParamVIP.eParamVIPMicEQ_Enable);
	}
	
	public static class NoiseReduction
	{
		public static final MicProperty Enable = new MicProperty (etFeature.eFeature_Effects_NoiseReduction, etParamVIP.eParamVIPNoiseReduction_Enable);
	}
	
	public static class VoiceFocus
	{
		public static final MicProperty Enable = new MicProperty (etFeature.eFeature_Effects_VoiceFocus, etParamVIP.eParamVIPVoiceFocus_Enable);
		/**
		 * Angle shares eFeature_Effects_VoiceFocus with Enable, so the two differ only in the
		 * parameter sent to the manager.
		 */
		public static final MicProperty Angle = new MicProperty (etFeature.eFeature_Effects_VoiceFocus, etParamVIP.eParamVIPVoiceFocusWedgeAngle);
	}
	
	public static class Aec
	{
		public static final MicProperty Enable = new MicProperty (etFeature.eFeature_Effects_AEC, etParamVIP.eParamVIPACE_Enable);
	}
	
	public static class SmartVol
	{
		public static final MicProperty Enable = new MicProperty (etFeature.eFeature_Effects_MicSmartVolume, etParamVIP.eParamVIPMicSVM_Enable);
		/**
		 * Level shares eFeature_Effects_MicSmartVolume with Enable and addresses
		 * eParamVIPMicSVM_Strength instead.
		 */
		public static final MicProperty Level = new MicProperty (etFeature.eFeature_Effects_MicSmartVolume, etParamVIP.eParamVIPMicSVM_Strength);
	}
	
	public static class VoiceFx
	{
		public static final MicProperty Enable = new MicProperty (etFeature.eFeature_Effects_VoiceFX, etParamVIP.eParamVIPVFX_Enable);
	}
}
