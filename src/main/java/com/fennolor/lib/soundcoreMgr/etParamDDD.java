/*
 * Lists the parameters named in stParamDDD's param array; unlike etFeature, eParam_Invalid follows
 * the real entries instead of taking ordinal 0.
 */
package com.fennolor.lib.soundcoreMgr;

public enum etParamDDD {
    eParamDDDDecoder_Enable,
    eParamDDDPrologic_Enable,
    eParamDDDDynamicRange,
    eParamDDDOutput_Config,
    eParamDDDLFE_Enable,
    eParamDDDDynamicRange_Scale_Lo,
    eParamDDDDynamicRange_Scale_Hi,
    eParamDDDDual_Mono_Mode,
    eParamDDDSteroe_DownMix_Mode,
    eParam_Invalid,
    eParam_Last
}
