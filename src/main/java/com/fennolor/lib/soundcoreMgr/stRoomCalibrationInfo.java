/*
 * Decodes room calibration capabilities from raw bytes. The coefficient type and sweep type are
 * turned into enums once, in the constructor. Bounds and channel counts stay as bytes and are
 * widened to int by their getters.
 */
package com.fennolor.lib.soundcoreMgr;

public class stRoomCalibrationInfo {
	private byte			mBounds;
	private CoefficientType mCoefficientType;
	private byte			mNumChannels;
	private byte			mNumSubwoofers;
	private SweepType		mSweepType;

	private boolean			mSupportGetPresetCoefficient;
	private boolean			mSupportPresetName;
	
	public enum CoefficientType {
		Unknown,
		Time_Uncompress,
		Time_Compress,
		Frequency_Uncompress,
		Frequency_Compress
	}
	
	public enum SweepType {
		Unknown,
		SimuSweep,
		IndividualSweep
	}

	
	public stRoomCalibrationInfo(
			byte bounds,
			byte coefficientType,
			byte numChannels,
			byte numSubwoofers,
			byte sweepType,
			boolean supportGetPresetCoefficient,
			boolean supportNamePreset) {
		
		mBounds = bounds;
		
		// Codes 1 to 4 select a concrete type; 0 and any other byte fall to Unknown instead of
		// failing.
		switch (coefficientType)
		{
		case 1:
			mCoefficientType = CoefficientType.Time_Uncompress;
			break;
		case 2:
			mCoefficientType = CoefficientType.Time_Compress;
			break;
		case 3:
			mCoefficientType = CoefficientType.Frequency_Uncompress;
			break;
		case 4:
			mCoefficientType = CoefficientType.Frequency_Compress;
			break;
		default:
			mCoefficientType = CoefficientType.Unknown;
		}

		mNumChannels = numChannels;
		mNumSubwoofers = numSubwoofers;
		
		// Only 1 and 2 are recognised; every other value, including 0, becomes Unknown.
		switch (sweepType) 
		{
		case 1:
			mSweepType = SweepType.SimuSweep;
			break;
		case 2:
			mSweepType = SweepType.IndividualSweep;
			break;
		default:
			mSweepType = SweepType.Unknown;
		}
		
		mSupportGetPresetCoefficient = supportGetPresetCoefficient;
		mSupportPresetName = supportNamePreset;

	}
	
    /**
     * Byte-to-int widening keeps the sign, so a raw 0xFF comes back as -1, not 255.
     */
    public int getBounds() 
    { 
      return mBounds; 
    }
    
    public CoefficientType getCoefficientType() 
    {
      return mCoefficientType;         
    }

    public int getNumChannels() 
    { 
      return mNumChannels;    
    }
    
    public int getNumSubwoofers() 
    {
      return mNumSubwoofers; 
    }

    
    public SweepType getSweepType() 
    { 
      return mSweepType;    
    }
    
    public boolean supportGetCoefficient()
    {
      return mSupportGetPresetCoefficient;
    }

    public boolean supportPresetName()
    {
      return mSupportPresetName;
    }
    
}
