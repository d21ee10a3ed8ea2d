/*
 * Maps a feature plus a parameter back to one of the shared property constants, so code that holds
 * only a feature/parameter pair can get the object that reads or writes it. Five fixed tables hold
 * the speaker, mic, DDD, sweep-tone and room-calibration constants. The int overload walks all
 * five tables in that order, while each typed overload walks only the table for its own parameter
 * type. Results are the constant instances themselves, so a caller may compare them by identity.
 * The one shared instance is made on the first call to instance().
 */
package com.fennolor.logic.device;

import com.fennolor.lib.soundcoreMgr.etFeature;
import com.fennolor.lib.soundcoreMgr.etParam;
import com.fennolor.lib.soundcoreMgr.etParamDDD;
import com.fennolor.lib.soundcoreMgr.etParamRoomCalibration;
import com.fennolor.lib.soundcoreMgr.etParamSweepTone;
import com.fennolor.lib.soundcoreMgr.etParamVIP;

public class PropertyFinder {
	/**
	 * Created lazily by instance() and null until the first call.
	 */
	private static PropertyFinder singleton = null;
	
	/**
	 * Lookup table for speaker properties. A constant defined in SpkProperty but not listed here
	 * is never found by either find overload that reads this table. Order matters only to the int
	 * overload, where the first match wins; Preamp_Gain sits before the band gains here even
	 * though it is declared after them.
	 */
	private final SpkProperty[] mSpkProperties = new SpkProperty[] {
			// Crystalizer
			SpkProperty.Crystalizer.Enable, 
			SpkProperty.Crystalizer.Level,
			
			// CMSS
			SpkProperty.CMSS.Enable, 
			SpkProperty.CMSS.Level, 
			
			// DialogPlus
			SpkProperty.DialogPlus.Enable,
			SpkProperty.DialogPlus.Level,
			
			// SmartVolume
			SpkProperty.SmartVolume.Enable,
			SpkProperty.SmartVolume.Mode,
			SpkProperty.SmartVolume.Level, 
			
			// X-Bass
			SpkProperty.XBass.Enable,
			SpkProperty.XBass.Level, 
			SpkProperty.XBass.Freq,
			
			// Equalizer
			SpkProperty.Equalizer.Enable,
			SpkProperty.Equalizer.Preamp_Gain,
			SpkProperty.Equalizer.Band0_Gain,
			SpkProperty.Equalizer.Band1_Gain,
			SpkProperty.Equalizer.Band2_Gain,
			SpkProperty.Equalizer.Band3_Gain,
			SpkProperty.Equalizer.Band4_Gain,
			SpkProperty.Equalizer.Band5_Gain,
			SpkProperty.Equalizer.Band6_Gain,
			SpkProperty.Equalizer.Band7_Gain,
			SpkProperty.Equalizer.Band8_Gain,
			SpkProperty.Equalizer.Band9_Gain,
			
			// Bass Management
			SpkProperty.BassManagement.Enable,
			SpkProperty.BassManagement.Freq,
			SpkProperty.BassManagement.Subwoofer_Boost,
			
			// Calibrator
			SpkProperty.Calibrator.CenterEQ_Enable,
			SpkProperty.Calibrator.Front_Left_Level,
			SpkProperty.Calibrator.Front_Right_Level,
			SpkProperty.Calibrator.Center_Level,
			SpkProperty.Calibrator.Subwoofer_Level,
			SpkProperty.Calibrator.Rear_Left_Level,
			SpkProperty.Calibrator.Rear_Right_Level,
			SpkProperty.Calibrator.Side_Left_Level,
			SpkProperty.Calibrator.Side_Right_Level,
			SpkProperty.Calibrator.Front_Left_Inverse,
			SpkProperty.Calibrator.Front_Right_Inverse,
			SpkProperty.Calibrator.Center_Inverse,
			SpkProperty.Calibrator.Subwoofer_Inverse,
			SpkProperty.Calibrator.Rear_Left_Inverse,
			SpkProperty.Calibrator.Rear_Right_Inverse,
			SpkProperty.Calibrator.Side_Left_Inverse,
			SpkProperty.Calibrator.Side_Right_Inverse,
			SpkProperty.Calibrator.Front_Left_Delay,
			SpkProperty.Calibrator.Front_Right_Delay,
			SpkProperty.Calibrator.Center_Delay,
			SpkProperty.Calibrator.Subwoofer_Delay,
			SpkProperty.Calibrator.Rear_Left_Delay,
			SpkProperty.Calibrator.Rear_Right_Delay,
			SpkProperty.Calibrator.Side_Left_Delay,
			SpkProperty.Calibrator.Side_Right_Delay,
			
			// BT far-end noise reduction
			SpkProperty.BTFarEndNoiseReduction.Enable,
	};
	
	/**
	 * Mic table, searched second by the int overload and alone by the etParamVIP overload.
	 */
	private final MicProperty[] mMicProperties = new MicProperty[] {
			// VoiceFX
			MicProperty.VoiceFx.Enable,
			
			// SmartVol
			MicProperty.SmartVol.Enable,
			MicProperty.SmartVol.Level,
			
			// Aec
			MicProperty.Aec.Enable,
			
			// VoiceFocus
			MicProperty.VoiceFocus.Enable,
			MicProperty.VoiceFocus.Angle,
			
			// Noise Reduction
			MicProperty.NoiseReduction.Enable,
			
			// MicEQ
			MicProperty.MicEQ.Enable,
	};
	
	/**
	 * DDD table, searched third by the int overload.
	 */
	private final DDDProperty[] mDDDProperties = new DDDProperty[] {
			// Decoder
			DDDProperty.Decoder.Enable,
			
			// Prologic
			DDDProperty.Prologic.Enable,
			
			// DynamicRange
			DDDProperty.DynamicRange.Range,
			
			// LFE
			DDDProperty.LFE.Enable,
	};
	
	/**
	 * Single-entry sweep-tone table, searched fourth.
	 */
	private final SweepToneProperty[] mSweepToneProperties = new SweepToneProperty[] {
			// SweepTone
			SweepToneProperty.SweepTone.Duration,
	};
	
	/**
	 * Single-entry room-calibration table, searched last; together with the other four tables it
	 * forms the full set that find can return.
	 */
	private final RoomCalibrationProperty[] mRoomCalibrationProperties = new RoomCalibrationProperty[] {
			// SpeakerEQ
			RoomCalibrationProperty.SpeakerEQ.Enable,
	};
	
	/**
	 * Builds the instance on the first call and returns that same object afterwards. The tables
	 * are filled during that construction, which also initialises the nested constant classes they
	 * read.
	 */
	public static PropertyFinder instance() {
		if(singleton == null) {
			singleton = new PropertyFinder();
		}
		return singleton;
	}
	
	/**
	 * Private, so instance() is the only way to get the object.
	 */
	private PropertyFinder() {
		
	}
	
	/**
	 * Matches paramId against the ordinal() of each entry's parameter enum, because the caller
	 * holds only a number, and stops at the first table with a hit. Ordinals of different
	 * parameter enums can coincide, so when two tables hold the same feature and ordinal, the
	 * earlier table wins. Example: f = eFeature_Effects_XBass with paramId =
	 * eParamXBass_Freq_Hz.ordinal() stops in the speaker loop at index 11, which is XBass.Freq.
	 * Returns null when no table matches.
	 */
	public Property find(etFeature f, int paramId) {
		Property property = null;
		for(int i = 0; i < mSpkProperties.length; i++) {
			final SpkProperty spk = mSpkProperties[i];
			if(f == spk.feature() && paramId == spk.param().ordinal()) {
				property = spk;
				break;
			}
		}
		// Each of these checks returns as soon as a table has matched, so later tables are
		// searched only on a miss.
		if(property != null) {
			return property;
		}
		for(int i = 0; i < mMicProperties.length; i++) {
			final MicProperty mic = mMicProperties[i];
			if(f == mic.feature() && paramId == mic.param().ordinal()) {
				property = mic;
				break;
			}
		}
		if(property != null) {
			return property;
		}
		for(int i = 0; i < mDDDProperties.length; i++) {
			final DDDProperty ddd = mDDDProperties[i];
			if(f == ddd.feature() && paramId == ddd.param().ordinal()) {
				property = ddd;
				break;
			}
		}
		if(property != null) {
			return property;
		}
		for(int i = 0; i < mSweepToneProperties.length; i++) {
			final SweepToneProperty sweep = mSweepToneProperties[i];
			if(f == sweep.feature() && paramId == sweep.param().ordinal()) {
				property = sweep;
				break;
			}
		}
		if(property != null) {
			return property;
		}
		for(int i = 0; i < mRoomCalibrationProperties.length; i++) {
			final RoomCalibrationProperty room = mRoomCalibrationProperties[i];
			if(f == room.feature() && paramId == room.param().ordinal()) {
				property = room;
				break;
			}
		}
		if(property != null) {
			return property;
		}
		return null;
	}
	
	/**
	 * Compares the enum constant itself, so no ordinal clash can occur. Only the speaker table is
	 * searched, and null means no speaker entry has this pair.
	 */
	public Property find(etFeature f, etParam p) {
		for(int i = 0; i < mSpkProperties.length; i++) {
			final SpkProperty property = mSpkProperties[i];
			if(f == property.feature() && p == property.param()) {
				return property;
			}
		}
		return null;
	}
	
	/**
	 * Same lookup for the mic table. Which overload runs depends on the static type of p.
	 */
	public Property find(etFeature f, etParamVIP p) {
		for(int i = 0; i < mMicProperties.length; i++) {
			final MicProperty property = mMicProperties[i];
			if(f == property.feature() && p == property.param()) {
				return property;
			}
		}
		return null;
	}
	
	public Property find(etFeature f, etParamDDD p) {
		for(int i = 0; i < mDDDProperties.length; i++) {
			final DDDProperty property = mDDDProperties[i];
			if(f == property.feature() && p == property.param()) {
				return property;
			}
		}
		return null;
	}
	
	public Property find(etFeature f, etParamSweepTone p) {
		for(int i = 0; i < mSweepToneProperties.length; i++) {
			final SweepToneProperty property = mSweepToneProperties[i];
			if(f == property.feature() && p == property.param()) {
				return property;
			}
		}
		return null;
	}
	
	public Property find(etFeature f, etParamRoomCalibration p) {
		for(int i = 0; i < mRoomCalibrationProperties.length; i++) {
			final RoomCalibrationProperty property = mRoomCalibrationProperties[i];
			if(f == property.feature() && p == property.param()) {
				return property;
			}
		}
		return null;
	}
}
