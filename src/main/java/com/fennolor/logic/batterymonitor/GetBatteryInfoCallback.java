/*
 * Value holder for one battery reading: level, low-battery flag and charging flag, set by the
 * constructor and read through three getters; the fields are package-private and not final.
 */
package com.fennolor.logic.batterymonitor;

public class GetBatteryInfoCallback {
    short   mLevel          = 0;
    boolean mIsLowBattery   = false;
    boolean mIsCharging		= false;
    
    public GetBatteryInfoCallback(short level, boolean isLowBattery, boolean isCharging) {
        mLevel = level;
        mIsLowBattery = isLowBattery;
        mIsCharging	= isCharging;
    }
    
    public short level() {
        return mLevel;
    }
    
    public boolean isLowBattery() {
        return mIsLowBattery;
    }
    
    public boolean isCharging() {
        return mIsCharging;
    }
}
