/*
 * Lists master-control parameters, with eParam_Invalid and eParam_Last after the two entries.
 */
package com.fennolor.lib.soundcoreMgr;

public enum etParamMasterControl {
    eParamDummy,
    eParamMasterVolume,
    eParam_Invalid,
    eParam_Last
}
