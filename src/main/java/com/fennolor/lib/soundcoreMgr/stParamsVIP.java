/*
 * Holds three parallel arrays of features, parameters and float values, each sized to numParam at
 * construction, so index i across them describes one entry.
 */
package com.fennolor.lib.soundcoreMgr;

public class stParamsVIP {

    public int         numParam;

    public etFeature[] feature; 

    public etParamVIP[]  param;

    public float[]     value;
	
	public stParamsVIP( int size )
	{
		this.numParam = size;

		this.feature = new etFeature[size];
		this.param   = new etParamVIP[size];
		this.value   = new float[size];
	}
}
