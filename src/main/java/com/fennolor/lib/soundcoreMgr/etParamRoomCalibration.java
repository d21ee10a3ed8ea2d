/*
 * Lists room-calibration parameters; the single real entry, eParamSpkEq_Enable, has ordinal 0.
 */
package com.fennolor.lib.soundcoreMgr;

public enum etParamRoomCalibration {
    eParamSpkEq_Enable,
    eParam_Invalid,
    eParam_Last
}
