/*
 * Three parallel arrays of length size, where index i pairs feature[i], param[i] and value[i]. The
 * enum slots start as null and the values start at 0.
 */
package com.fennolor.lib.soundcoreMgr;

public class stParamDDD {
    public int numParam;
    public etFeature[] feature;
    public etParamDDD[] param;
    public float[] value;

    public stParamDDD(int size) {
        this.numParam = size;
        this.feature = new etFeature[size];
        this.param = new etParamDDD[size];
        this.value = new float[size];
    }
}
