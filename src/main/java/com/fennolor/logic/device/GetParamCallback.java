/*
 * Turns parameter readings into an array of ParamData, each pairing the Property that
 * PropertyFinder finds for a feature and parameter with the reported float value. The single-value
 * constructors build a one-element array; the stParamEx, stParamsVIP and stParamDDD constructors
 * copy numParam entries from their parallel feature, param and value arrays. Each stored float can
 * then be read as a boolean, an int or a percentage.
 */
package com.fennolor.logic.device;

import com.fennolor.lib.soundcoreMgr.etFeature;
import com.fennolor.lib.soundcoreMgr.etParam;
import com.fennolor.lib.soundcoreMgr.etParamDDD;
import com.fennolor.lib.soundcoreMgr.etParamRoomCalibration;
import com.fennolor.lib.soundcoreMgr.etParamSweepTone;
import com.fennolor.lib.soundcoreMgr.etParamVIP;
import com.fennolor.lib.soundcoreMgr.stParamDDD;
import com.fennolor.lib.soundcoreMgr.stParamEx;
import com.fennolor.lib.soundcoreMgr.stParamsVIP;

public class GetParamCallback
{
	private final ParamData[] mParams;

	/**
	 * Each single-value constructor wraps one reading in a one-element array; the param enum type
	 * picks the matching ParamData constructor and so the matching PropertyFinder lookup.
	 */
	public GetParamCallback (etFeature feature, etParam param, float value)
	{
		mParams = new ParamData [1];
		mParams[0] = new ParamData (feature, param, value);
	}
	
	public GetParamCallback (etFeature feature, etParamVIP param, float value)
	{
		mParams = new ParamData [1];
		mParams[0] = new ParamData (feature, param, value);
	}
	
	public GetParamCallback (etFeature feature, etParamDDD param, float value)
	{
		mParams = new ParamData [1];
		mParams[0] = new ParamData (feature, param, value);
	}
	
	public GetParamCallback (etFeature feature, etParamSweepTone param, float value)
	{
		mParams = new ParamData [1];
		mParams[0] = new ParamData (feature, param, value);
	}
	
	public GetParamCallback (etFeature feature, etParamRoomCalibration param, float value)
	{
		mParams = new ParamData [1];
		mParams[0] = new ParamData (feature, param, value);
	}
	
	public GetParamCallback (stParamEx params)
	{
		// numParam sets both the array size and the loop bound, so the feature, param and value
		// arrays must each hold at least numParam entries; a numParam of 0 gives an empty array.
		final int n = params.numParam;
		mParams = new ParamData [n];
		for (int i = 0 ; i < n ; ++i)
		{
			final etFeature feature = params.feature[i];
			final etParam param = params.param[i];
			final float value = params.value[i];
			mParams[i] = new ParamData (feature, param, value);
		}
	}
	
	public GetParamCallback (stParamsVIP params)
	{
		final int n = params.numParam;
		mParams = new ParamData [n];
		for (int i = 0 ; i < n ; ++i)
		{
			final etFeature feature = params.feature[i];
			final etParamVIP param = params.param[i];
			final float value = params.value[i];
			mParams[i] = new ParamData (feature, param, value);
		}
	}
	
	public GetParamCallback (stParamDDD params)
	{
		final int n = params.numParam;
		mParams = new ParamData [n];
		for (int i = 0 ; i < n ; ++i)
		{
			final etFeature feature = params.feature[i];
			final etParamDDD param = params.param[i];
			final float value = params.value[i];
			mParams[i] = new ParamData (feature, param, value);
		}
	}
	
	public ParamData[] params ()
	{
		return mParams;
	}
	
	public static class ParamData
	{
		private Property mProperty;
		private float mValue;
		
		ParamData (etFeature feature, int param, float value) {
            // The Property is looked up once here and kept, so later reads of property() do not
            // consult PropertyFinder again.
            mProperty = PropertyFinder.instance().find(feature, param);
            mValue = value;
        }

		ParamData (etFeature feature, etParam param, float value)
		{
            mProperty = PropertyFinder.instance().find(feature, param);
			mValue = value;
		}

        ParamData (etFeature feature, etParamVIP param, float value)
        {
            mProperty = PropertyFinder.instance().find(feature, param);
            mValue = value;
        }

        ParamData (etFeature feature, etParamDDD param, float value)
        {
            mProperty = PropertyFinder.instance().find(feature, param);
            mValue = value;
        }

        ParamData (etFeature feature, etParamSweepTone param, float value)
        {
            mProperty = PropertyFinder.instance().find(feature, param);
            mValue = value;
        }

        ParamData (etFeature feature, etParamRoomCalibration param, float value)
        {
            mProperty = PropertyFinder.instance().find(feature, param);
            mValue = value;
        }
        
        public Property property ()
		{
			return mProperty;
		}
		
		public float floatValue ()
		{
			return mValue;
		}
		
		public boolean boolValue ()
		{
			// Exact comparison: only a stored 1.0f is true, so 0.5f or 2.0f both read as false.
			return mValue == 1.0f;
		}
		
		public int intValue ()
		{
			// The cast truncates toward zero, so 2.9f gives 2 and -2.9f gives -2.
			return (int) mValue;
		}
		
		public int percentValue ()
		{
			// Treats the value as a fraction of one: 0.75f gives 75, and the product is truncated,
			// so 0.999f gives 99.
			return (int)(mValue * 100.0f);
		}
	}
}
