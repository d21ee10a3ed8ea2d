package com.fennolor.lib.spkeqcalibrator.engine;

public class CGlobalSweepIndex {
	
	// All instances of data files - [side][channel][sweep index]
	// where sweep index is 0 for 'main' data, 1 for averaged results
	static final int kMinIdx = 0;
	static final int kMaxIdx = 1;
	
	// Singleton instance
	static CGlobalSweepIndex mThis = null;
	int mSweepIndex;
	
	private CGlobalSweepIndex() {
	}
	
	/**
	 * The single shared instance is created on first use. Its index starts at 0.
	 */
	static CGlobalSweepIndex instance() {
		if(null == mThis) {
			mThis = new CGlobalSweepIndex();
		}
		return mThis;
	}
	
	public int assign(int idx) {
		// Clipped to 0 or 1.
		return mSweepIndex = Utils.Clip(idx,kMinIdx,kMaxIdx);
	}

	public int getIndex() {
		return mSweepIndex;
	}
	
	public int increment() {
		mSweepIndex++;
		// Wraps from 1 back to 0, alternating between main and averaged sweeps.
		if(mSweepIndex > kMaxIdx) {
			mSweepIndex = kMinIdx;
		} 
		return mSweepIndex;
	}
	
	public boolean IsAverageSweep() {
		return (mSweepIndex == kMaxIdx);
	}

}
