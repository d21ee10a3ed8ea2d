/*
 * Holds a battery's reporting range and which status reports it supports. The defaults describe
 * levels 0 to 9 in steps of 1, with neither status supported. Same-package code can override these
 * through the two package-private setters before callers read them.
 */
package com.fennolor.lib.soundcoreMgr;

public class stBatteryControl {
    private short m_maxLevel = 9;
    private short m_minLevel = 0;
    private short m_stepSize = 1;
    private boolean m_hasLowBatteryStatus = false;
    private boolean m_hasChargingStatus = false;

    stBatteryControl() {
    }

    void setBatteryLevelRange(short max, short min, short stepSize) {
        this.m_maxLevel = max;
        this.m_minLevel = min;
        this.m_stepSize = stepSize;
    }

    /**
     * The switch only ever meets LOW_BATTERY or CHARGING. A constant added to StatusSupport later
     * would fall to the default branch and be ignored without any error.
     */
    void setStatusSupport(StatusSupport status, boolean support) {
        switch (status) {
            case LOW_BATTERY:
                this.m_hasLowBatteryStatus = support;
                return;
            case CHARGING:
                this.m_hasChargingStatus = support;
                return;
            default:
                return;
        }
    }

    public short batteryMaxLevel() {
        return this.m_maxLevel;
    }

    public short batteryMinLevel() {
        return this.m_minLevel;
    }

    public short batteryStepSize() {
        return this.m_stepSize;
    }

    public boolean hasLowBatteryStatus() {
        return this.m_hasLowBatteryStatus;
    }

    public boolean hasChargingStatus() {
        return this.m_hasChargingStatus;
    }

    public enum StatusSupport {
        LOW_BATTERY,
        CHARGING
    }
}
