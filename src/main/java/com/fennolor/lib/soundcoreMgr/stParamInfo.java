/*
 * Describes one parameter's numeric range, step and default value. The THX_DynamX_SVM_MODE_
 * constants give mode values 0 to 2. Constructor arguments run min, max, step, default.
 */
package com.fennolor.lib.soundcoreMgr;

public class stParamInfo {
    public static final int THX_DynamX_SVM_MODE_LOUD = 1;
    public static final int THX_DynamX_SVM_MODE_NIGHT = 2;
    public static final int THX_DynamX_SVM_MODE_NORMAL = 0;
    public float defaultVal;
    public float maxVal;
    public float minVal;
    public float stepSize;

    stParamInfo(float min, float max, float step, float def) {
        this.minVal = min;
        this.maxVal = max;
        this.stepSize = step;
        this.defaultVal = def;
    }
}
