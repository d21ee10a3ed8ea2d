/*
 * Three parallel arrays of length size, where index i pairs feature[i], param[i] and value[i].
 * numParam records that length.
 */
package com.fennolor.lib.soundcoreMgr;

public class stParamEx {
    public int numParam;
    public etFeature[] feature;
    public etParam[] param;
    public float[] value;

    public stParamEx(int size) {
        this.numParam = size;
        this.feature = new etFeature[size];
        this.param = new etParam[size];
        this.value = new float[size];
    }
}
