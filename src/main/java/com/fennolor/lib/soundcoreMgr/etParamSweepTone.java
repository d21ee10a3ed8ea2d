/*
 * Lists sweep-tone parameters, with eParam_Invalid and eParam_Last after the two entries.
 */
package com.fennolor.lib.soundcoreMgr;

public enum etParamSweepTone {
    eParamSweepTone_Undefined,
    eParamSweepTone_Duration,
    eParam_Invalid,
    eParam_Last
}
