/*
 * Binds a sound-core feature to one etParamDDD parameter and reads or writes it through the
 * manager's GetParamValue and SetParamValue calls. The nested classes publish shared instances,
 * one per setting, so callers pass a fixed constant instead of building their own. Three of the
 * four use eFeature_DolbyDigital; the DynamicRange one uses eFeature_DynamicRangeCompression.
 */
package com.fennolor.logic.device;

import com.fennolor.lib.soundcoreMgr.CtSoundCoreManager;
import com.fennolor.lib.soundcoreMgr.etContext;
import com.fennolor.lib.soundcoreMgr.etFeature;
import com.fennolor.lib.soundcoreMgr.etParamDDD;

public class DDDProperty extends Property
{

	private etParamDDD mParam;
	
	public DDDProperty (etFeature f, etParamDDD p)
	{
		super (f);
		mParam = p;
	}
	
	public etParamDDD param ()
	{
		return mParam;
	}
	
	@Override
	public void get (CtSoundCoreManager services, etContext context)
	{
		services.GetParamValue (context, mFeature, mParam);
	}
	
	@Override
	public void set (CtSoundCoreManager services, etContext context, float value)
	{
		services.SetParamValue (context, mFeature, mParam, value);
	}
	
	public static class LFE
	{
		public static final DDDProperty Enable = new DDDProperty (etFeature.eFeature_DolbyDigital, etParamDDD.eParamDDDLFE_Enable);
	}
	
	public static class DynamicRange
	{
		public static final DDDProperty Range = new DDDProperty (etFeature.eFeature_DynamicRangeCompression, etParamDDD.eParamDDDDynamicRange);
	}
	
	public static class Prologic
	{
		public static final DDDProperty Enable = new DDDProperty (etFeature.eFeature_DolbyDigital, etParamDDD.eParamDDDPrologic_Enable);
	}
	
	public static class Decoder
	{
		public static final DDDProperty Enable = new DDDProperty (etFeature.eFeature_DolbyDigital, etParamDDD.eParamDDDDecoder_Enable);
	}
}
