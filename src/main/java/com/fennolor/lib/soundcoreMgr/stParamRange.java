/*
 * Like stParamInfo without a default: a min, max and step, passed to the constructor in that
 * order.
 */
package com.fennolor.lib.soundcoreMgr;

public class stParamRange {
    public float maxVal;
    public float minVal;
    public float stepSize;

    stParamRange(float min, float max, float step) {
        this.minVal = min;
        this.maxVal = max;
        this.stepSize = step;
    }
}
