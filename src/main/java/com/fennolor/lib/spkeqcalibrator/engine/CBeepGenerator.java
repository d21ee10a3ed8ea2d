/*
 * Generates a sequence of three square-wave beeps, one sample per step, as float or 16-bit
 * samples. Start arms the sequence and each Fill call writes samples until the buffer is full or
 * the beeps run out. State persists between calls, so a sequence can be produced across several
 * buffers.
 */
package com.fennolor.lib.spkeqcalibrator.engine;

public class CBeepGenerator {
	protected static final int kNumofBeeps = 3;

	// State machine
	protected int counter = 0;
	protected int side;
	protected int beeps = 0;
	protected int mChunkSamples;
	protected int mSquareCount;
	protected int mGapCount;

	/**
	 * Counter counts down one step per sample. At zero it decrements beeps and restarts a full
	 * period; once beeps hits zero, Running stops the loop.
	 */
	protected void updateState() {
		if (counter != 0) {
			counter--;
        } else if (beeps != 0) {
			beeps--;
			counter = mSquareCount + mGapCount - 1;
		}
	}

	protected boolean inGap() {
		return (counter >= mSquareCount);
	}

	protected boolean high() {
		// The sign flips every mChunkSamples samples. At 48000 Hz that is 128, giving a 256-sample
		// cycle, or 187.5 Hz.
		return ((counter / mChunkSamples) & 1) != 0;
	}

    public CBeepGenerator(int sampleRate) {

        // Integer division truncates: at 44100 Hz the chunk is 117 samples.
        mChunkSamples = (sampleRate * 128) / 48000;
        mSquareCount = 33 * mChunkSamples;
        mGapCount = 100 * mChunkSamples;
    }


	// Start a beep sequence on the given side
	public void Start(int whichside) {
		side = whichside;
		beeps = kNumofBeeps;

		// The counter starts high, so each period emits the gap first and the tone after it. Three
		// periods give LengthInFile samples.
		counter = mSquareCount + mGapCount - 1;
	}

    public int Length() {
		// Length of the beep test in samples, without the trailing gap
		return (mSquareCount + mGapCount) * 3 - mGapCount;
	}

    public int LengthInFile() {
        return (mSquareCount + mGapCount) * 3;
    }

	public boolean Running() {
		return beeps > 0;
	}


	/**
	 * Writes interleaved pairs, so outbuf needs 2*outbufsize slots. It returns the pairs written,
	 * or 0 once finished. Side decides which slots get the tone.
	 */
	public int Fill(float[] outbuf, int outbufsize) {
		int outcount = 0;

		while (Running() && outcount < outbufsize) {
			float val = inGap() ? 0.0f : (high() ? 0.25f : -0.25f);
			outbuf[2 * outcount] = (side == 1) ? 0.0f : val;
			outbuf[2 * outcount + 1] = (side == 2) ? val : 0.0f;
			outcount++;
			updateState();
		}

		return outcount;
	}

	public int Fill(short[] outbuf, int outbufsize) {
		int outcount = 0;

		while (Running() && outcount < outbufsize) {
			float val1 = inGap() ? 0.0f : (high() ? 0.25f : -0.25f);
			short val = FloatingFixedValueConvertor.Float32ToInt16(val1);
			outbuf[2 * outcount] = (side == 1) ? 0 : val;
			outbuf[2 * outcount + 1] = (side == 2) ? val : 0;
			outcount++;
			updateState();
		}

		return outcount;
	}

	public int Fill(float[] outbuf1, float[] outbuf2, int outbufsize) {
		int outcount = 0;

		while (Running() && outcount < outbufsize) {
			float val = inGap() ? 0.0f : (high() ? 0.25f : -0.25f);
			outbuf1[outcount] = (side == 1) ? 0.0f : val;
			outbuf2[outcount] = (side == 2) ? val : 0.0f;
			outcount++;
			updateState();
		}

		return outcount;
	}

	public int Fill(short[] outbuf1, short[] outbuf2, int outbufsize) {
		int outcount = 0;

		while (Running() && outcount < outbufsize) {
			float val1 = inGap() ? 0.0f : (high() ? 0.25f : -0.25f);
			short val = FloatingFixedValueConvertor.Float32ToInt16(val1);
			outbuf1[outcount] = (side == 1) ? 0 : val;
			outbuf2[outcount] = (side == 2) ? val : 0;
			outcount++;
			updateState();
		}

		return outcount;
	}

	/**
	 * The counter starts inside the tone, which skips the first gap. At 48 kHz that gives 4224 +
	 * 2*17024 = 38272 mono samples, the same as Length(), and it overrides any Start state.
	 */
	int MakeBeep(float [] outbuf, int outbufsize) {
		int outcount = 0;

		beeps = kNumofBeeps;
		counter = mSquareCount - 1;
		while (Running() && outcount < outbufsize) {
			outbuf[outcount] =  inGap() ? 0.0f : (high() ? (0.25f) : (-0.25f));
			outcount++;
			updateState();
		}

		return outcount;
	}
}
