/*
 * Describes one speaker-side setting as a pair of an etFeature and an etParam, and forwards get
 * and set for that pair to CtSoundCoreManager under the context the caller passes. The nested
 * classes group ready-made constants by feature, and each constant is one shared instance.
 * PropertyFinder lists these constants in its speaker table, so a feature/parameter pair can be
 * turned back into the same object. Callers hold the manager and context; the property itself
 * keeps only the pair.
 */
package com.fennolor.logic.device;

import com.fennolor.lib.soundcoreMgr.CtSoundCoreManager;
import com.fennolor.lib.soundcoreMgr.etContext;
import com.fennolor.lib.soundcoreMgr.etFeature;
import com.fennolor.lib.soundcoreMgr.etParam;

public class SpkProperty extends Property
{
	/**
	 * Parameter half of the pair; the feature half is mFeature, inherited from Property.
	 */
	private etParam mParam;

	/**
	 * Nothing is checked here, so any feature and parameter are accepted as given; the constants
	 * below pair each parameter with its feature.
	 */
	public SpkProperty(etFeature f, etParam p) {
		super(f);
		mParam = p;
	}
	
	/**
	 * PropertyFinder compares this by identity in the typed lookup and by ordinal() in the int
	 * lookup.
	 */
	public etParam param() {
		return mParam;
	}
	
	/**
	 * Asks the manager for this feature/parameter pair in the given context; this method itself
	 * returns nothing.
	 */
	@Override
	public void get(CtSoundCoreManager services, etContext context) {
		services.GetParamValue(context, mFeature, mParam);
	}
	
	/**
	 * Sends value as given, with no range check, to the manager for this pair and context.
	 */
	@Override
	public void set(CtSoundCoreManager services, etContext context, float value) {
		services.SetParamValue(context, mFeature, mParam, value);
	}
	
	/**
	 * Each nested class groups constants that share one feature, so entries within a group differ
	 * only in their parameter.
	 */
	public static class Crystalizer {
		public static final SpkProperty Enable 
				= new SpkProperty(etFeature.eFeature_Effects_Crystalizer, etParam.eParamCrystalizer_Enable);
		
		public static final SpkProperty Level 
				= new SpkProperty(etFeature.eFeature_Effects_Crystalizer, etParam.eParamCrystalizer_Level);
	}
	
	/**
	 * Level maps to the immersion-level parameter.
	 */
	public static class CMSS {
		public static final SpkProperty Enable 
				= new SpkProperty(etFeature.eFeature_Effects_CMSS3D, etParam.eParamCMSS3D_Enable);
		
		public static final SpkProperty Level 
				= new SpkProperty(etFeature.eFeature_Effects_CMSS3D, etParam.eParamCMSS3D_Immersionlevel);
	}
	
	/**
	 * Level maps to the DialogPlus strength parameter.
	 */
	public static class DialogPlus {
		public static final SpkProperty Enable 
				= new SpkProperty(etFeature.eFeature_Effects_DialogPlus, etParam.eParamDialogPlus_Enable);
		
		public static final SpkProperty Level 
				= new SpkProperty(etFeature.eFeature_Effects_DialogPlus, etParam.eParamDialogPlus_Strength);
	}
	
	/**
	 * Three settings share one feature; Level maps to the strength parameter.
	 */
	public static class SmartVolume {
		public static final SpkProperty Enable 
				= new SpkProperty(etFeature.eFeature_Effects_SmartVolume, etParam.eParamSmartVolume_Enable);
		
		public static final SpkProperty Mode 
				= new SpkProperty(etFeature.eFeature_Effects_SmartVolume, etParam.eParamSmartVolume_Mode);
		
		public static final SpkProperty Level 
				= new SpkProperty(etFeature.eFeature_Effects_SmartVolume, etParam.eParamSmartVolume_Strength);
	}
	
	/**
	 * Level maps to the strength parameter and Freq to the Freq_Hz parameter.
	 */
	public static class XBass {
		public static final SpkProperty Enable 
				= new SpkProperty(etFeature.eFeature_Effects_XBass, etParam.eParamXBass_Enable);
		
		public static final SpkProperty Level 
				= new SpkProperty(etFeature.eFeature_Effects_XBass, etParam.eParamXBass_Strength);
		
		public static final SpkProperty Freq 
				= new SpkProperty(etFeature.eFeature_Effects_XBass, etParam.eParamXBass_Freq_Hz);
	}
	
	/**
	 * Enable, ten band gains numbered 0 to 9, and a preamp gain, all on the graphic EQ feature.
	 * The band number in each name matches the one in its parameter.
	 */
	public static class Equalizer {
		public static final SpkProperty Enable 
				= new SpkProperty(etFeature.eFeature_Effects_GraphicEQ, etParam.eParamEQ_Enable);
		
		public static final SpkProperty Band0_Gain 
				= new SpkProperty(etFeature.eFeature_Effects_GraphicEQ, etParam.eParamEQ_Band0_Gain);
		
		public static final SpkProperty Band1_Gain 
				= new SpkProperty(etFeature.eFeature_Effects_GraphicEQ, etParam.eParamEQ_Band1_Gain);
		
		public static final SpkProperty Band2_Gain 
				= new SpkProperty(etFeature.eFeature_Effects_GraphicEQ, etParam.eParamEQ_Band2_Gain);
		
		public static final SpkProperty Band3_Gain 
				= new SpkProperty(etFeature.eFeature_Effects_GraphicEQ, etParam.eParamEQ_Band3_Gain);
		
		public static final SpkProperty Band4_Gain 
				= new SpkProperty(etFeature.eFeature_Effects_GraphicEQ, etParam.eParamEQ_Band4_Gain);
		
		public static final SpkProperty Band5_Gain 
				= new SpkProperty(etFeature.eFeature_Effects_GraphicEQ, etParam.eParamEQ_Band5_Gain);
		
		public static final SpkProperty Band6_Gain 
				= new SpkProperty(etFeature.eFeature_Effects_GraphicEQ, etParam.eParamEQ_Band6_Gain);
		
		public static final SpkProperty Band7_Gain 
				= new SpkProperty(etFeature.eFeature_Effects_GraphicEQ, etParam.eParamEQ_Band7_Gain);
		
		public static final SpkProperty Band8_Gain 
				= new SpkProperty(etFeature.eFeature_Effects_GraphicEQ, etParam.eParamEQ_Band8_Gain);
		
		public static final SpkProperty Band9_Gain 
				= new SpkProperty(etFeature.eFeature_Effects_GraphicEQ, etParam.eParamEQ_Band9_Gain);
		
		/**
		 * Declared last here but listed right after Enable in PropertyFinder. Declaration order
		 * has no effect on lookups.
		 */
		public static final SpkProperty Preamp_Gain 
				= new SpkProperty(etFeature.eFeature_Effects_GraphicEQ, etParam.eParamEQ_Preamp_Gain);
	}
	
	/**
	 * Subwoofer_Boost uses eParamSubwoofer_Boost, which lacks the BassMgt prefix of the other two,
	 * yet it is still paired with the bass-management feature.
	 */
	public static class BassManagement {
		public static final SpkProperty Enable 
				= new SpkProperty(etFeature.eFeature_Effects_BassManagement, etParam.eParamBassMgt_Enable);
		
		public static final SpkProperty Freq 
				= new SpkProperty(etFeature.eFeature_Effects_BassManagement, etParam.eParamBassMgt_Freq_Hz);
		
		public static final SpkProperty Subwoofer_Boost
				= new SpkProperty(etFeature.eFeature_Effects_BassManagement, etParam.eParamSubwoofer_Boost);
	}
	
	/**
	 * Twenty-five constants on the calibrator feature: a centre-EQ switch plus level, inverse and
	 * delay for eight channels. Front_Left and Front_Right map to the parameters named only Left
	 * and Right. Each channel run goes front left, front right, center, subwoofer, rear left, rear
	 * right, side left, side right, which is the order PropertyFinder uses.
	 */
	public static class Calibrator {
		public static final SpkProperty CenterEQ_Enable
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_CenterEQEnable);
		
		public static final SpkProperty Front_Left_Level 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelLevelLeft);
		
		public static final SpkProperty Front_Right_Level 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelLevelRight);
		
		public static final SpkProperty Center_Level 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelLevelCenter);
		
		public static final SpkProperty Subwoofer_Level 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelLevelSubwoofer);
		
		public static final SpkProperty Rear_Left_Level 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelLevelRearLeft);
		
		public static final SpkProperty Rear_Right_Level 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelLevelRearRight);
		
		public static final SpkProperty Side_Left_Level 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelLevelSideLeft);
		
		public static final SpkProperty Side_Right_Level 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelLevelSideRight);
		
		/**
		 * Inverse entries start here, in the same channel order as the levels.
		 */
		public static final SpkProperty Front_Left_Inverse 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelInverseLeft);
		
		public static final SpkProperty Front_Right_Inverse 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelInverseRight);
		
		public static final SpkProperty Center_Inverse 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelInverseCenter);
		
		public static final SpkProperty Subwoofer_Inverse 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelInverseSubwoofer);
		
		public static final SpkProperty Rear_Left_Inverse 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelInverseRearLeft);
		
		public static final SpkProperty Rear_Right_Inverse 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelInverseRearRight);
		
		public static final SpkProperty Side_Left_Inverse 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelInverseSideLeft);
		
		public static final SpkProperty Side_Right_Inverse 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelInverseSideRight);
		
		/**
		 * Delay entries, again in the same channel order.
		 */
		public static final SpkProperty Front_Left_Delay 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelDelayLeft);
		
		public static final SpkProperty Front_Right_Delay 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelDelayRight);
		
		public static final SpkProperty Center_Delay 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelDelayCenter);
		
		public static final SpkProperty Subwoofer_Delay 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelDelaySubwoofer);
		
		public static final SpkProperty Rear_Left_Delay 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelDelayRearLeft);
		
		public static final SpkProperty Rear_Right_Delay 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelDelayRearRight);
		
		public static final SpkProperty Side_Left_Delay 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelDelaySideLeft);
		
		public static final SpkProperty Side_Right_Delay 
				= new SpkProperty(etFeature.eFeature_Calibrator, etParam.eParamCalibrator_ChannelDelaySideRight);
	}
	
	/**
	 * The single Enable uses the line noise reduction feature and parameter, although the class is
	 * named BTFarEndNoiseReduction.
	 */
	public static class BTFarEndNoiseReduction {
		public static final SpkProperty Enable 
				= new SpkProperty(etFeature.eFeature_Effects_LineNoiseReduction, etParam.eParamLineNoiseReduction_Enable);
	}
}
