/*
 * Lists the audio features a device may expose. eFeature_Invalid sits at ordinal 0 and
 * eFeature_Last at the end, with the real features between them. stParamDDD and stParamEx use
 * etFeature arrays to tag each value slot with the feature it belongs to.
 */
package com.fennolor.lib.soundcoreMgr;

public enum etFeature {
    eFeature_Invalid,
    eFeature_Effects_CMSS3D,
    eFeature_Effects_Crystalizer,
    eFeature_Effects_SmartVolume,
    eFeature_Effects_XBass,
    eFeature_Effects_BassManagement,
    eFeature_Effects_DialogPlus,
    eFeature_Effects_GraphicEQ,
    eFeature_Effects_VoiceFX,
    eFeature_Effects_MicSmartVolume,
    eFeature_Effects_NoiseReduction,
    eFeature_Effects_AEC,
    eFeature_Effects_VoiceFocus,
    eFeature_Effects_MicEQ,
    eFeature_Profiles,
    eFeature_DolbyDigital,
    eFeature_DynamicRangeCompression,
    eFeature_Effects_LineNoiseReduction,
    eFeature_Effects_DualMicEndFiring,
    eFeature_SweepTone,
    eFeature_RoomCalibration,
    eFeature_MasterControl,
    eFeature_Calibrator,
    eFeature_Last
}
