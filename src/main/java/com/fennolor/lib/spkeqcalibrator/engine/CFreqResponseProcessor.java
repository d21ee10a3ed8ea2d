package com.fennolor.lib.spkeqcalibrator.engine;

import android.content.Context;

import java.nio.CharBuffer;

/**
 * Turns a measured response into a correction curve and writes the intermediate, correction,
 * simulated and coefficient files for one side.
 */
public class CFreqResponseProcessor extends CFreqResponse {
	private static final String TAG = "CFreqResponseProcessor";
	private Context mContext = null;
	private CharBuffer mMicCalFRDCharBuf = null;

	public CFreqResponseProcessor(Context context) {
		super();
		mContext = context;
	}

	public CFreqResponseProcessor(Context context, CFreqResponse fr) {
		super(fr);
		mContext = context;
	}

	void SetMicCalFRDCharBuf(CharBuffer buf) {
		mMicCalFRDCharBuf = buf;
	}

	public void Process(int ignoreLo, int ignoreHi) {
		// Defaults: no gain offset, limits of -100 and +100 dB, smoothing 0.56, left side, with
		// mic and signature applied.
		Process(ignoreLo, ignoreHi, 0, -100, 100, 0.56f, CSide.getMin(), false,
				false);
	}

	public void Process(int ignoreLo, int ignoreHi, float gain, float maxCut,
			float maxBoost, float smoothing, int side) {
		Process(ignoreLo, ignoreHi, gain, maxCut, maxBoost, smoothing, side,
				false, false);
	}

	public void Process(int ignoreLo, int ignoreHi, float gain, float maxCut,
			float maxBoost, float smoothing, int side, boolean ignoreMic,
			boolean ignoreSignature) {
		CFreqResponse mic;
		float val;
		int bin;

		if (false == ignoreMic) {
			// Remove the microphone calibration response, if one is available
			mic = new CFreqResponse(mSampleRate);
			// The mic response is removed only when a buffer is set and parses. Otherwise
			// processing goes on with the data as measured.
			if (mMicCalFRDCharBuf != null
					&& mic.ReadFRD(mMicCalFRDCharBuf) == 0) {
				mic.Write(Filename.MicrophoneFilename(mContext));
				Write(Filename.RawPreMicFilename(mContext, side));
				this.subtract(mic);
			}
		}

		Write(Filename.RawFilename(mContext, side));

		// The raw cache is taken after mic removal but before normalizing.
		cacheRawData();

		Normalize();

		Write(Filename.IntermediateFilename(mContext, side));

		// Take a copy of the pre-processed data: this is used later on to construct our
		// simulated response file...
		CFreqResponse inputcopy = new CFreqResponse(this);

		// Inverting turns the measurement into the correction: a +3 dB peak becomes a -3 dB cut.
		Invert();

		// Add any offset (gain) before clipping
		add(gain);

		// Clip
		this.ClipLow(maxCut);
		// The limits apply after the gain offset. The signature and the smoothing that follow can
		// still move values past them.
		this.ClipHigh(maxBoost);

		// Apply ignore low high
		Ignore(ignoreLo, ignoreHi);

		// Apply signature response
		if (false == ignoreSignature) {
			CFreqResponse signature = new CFreqResponse(mSampleRate);
			if (signature
					.ReadFRD(Filename.SignatureSoundFilename(mContext)) == 0) {
				// The signature is smoothed on its own before it is added.
				signature.Smooth(0.66f);
				this.add(signature);
			}
		}

		// Apply our normal smoothing to the calculated transfer function
		Smooth(smoothing);

		// Write the file - image of the response we're going to apply looking like a
		// target frequency response - allows mentally mapping with other target type data
		Write(Filename.PreAutoSmoothCorrectionFilename(mContext, side));

		// AutoSmooth loop:
		int lobin = Utils.Clip(this.binidx(ignoreLo) - 2, 0, kMaxBins - 1);
		// The window runs from 2 bins below ignoreLo to 24 bins above ignoreHi. Capping hibin at
		// kMaxBins - 2 keeps bin + 1 in range during the step scan.
		int hibin = Utils.Clip(this.binidx(ignoreHi) + 24, 0, kMaxBins - 2);

		final float steplimit = 0.3f;
		float maxstep = 15;
		// maxstep starts at 15, so at least one scan runs. The loop repeats until no neighbouring
		// step inside the window exceeds 0.3 dB.
		while (maxstep > steplimit) {

			maxstep = 0;
			for (bin = lobin; bin < hibin; bin++) {
				// Need to check the gain difference in each bin
				maxstep = Utils.Max(maxstep, Math.abs(mPair[bin + 1].gain
						- mPair[bin].gain));
			}
			// Perform a smoothing pass only if necessary:
			if (maxstep > steplimit) {

				// Forward pass ...
				val = mPair[lobin].gain;
				for (bin = lobin; bin <= hibin; bin++) {
					mPair[bin].gain = val = (0.1f * val + 0.9f * mPair[bin].gain);
				}

				// Reverse pass ...
				val = mPair[hibin].gain;
				for (bin = hibin; bin >= lobin; bin--) {
					mPair[bin].gain = val = (0.1f * val + 0.9f * mPair[bin].gain);
				}
			}
		}

		// Save output copies (graph and malcolm)
		Write(Filename.CorrectionFilename(mContext, side));
		WriteMalcolm(Filename.CoefRealFilename(mContext, side),
				Filename.CoefImagFilename(mContext, side));

		// Now apply this correction to our input response, and generate a simulated sound
		// response...
		inputcopy.add(this);
		// The simulated response is the normalized input plus the final correction, normalized
		// again.
		inputcopy.Normalize();
		inputcopy.Write(Filename.SimulatedResponseFilename(mContext, side));

		// Finally, create a compressed data block of the FIR coefficients, written
		// both as hex text and as binary.
		byte[] dataCoef = getCoefficientTransfer();
		WriteMalcolmCompressedCoefDataBlock(
				Filename.DataCoefCompressedFilename(mContext, side), dataCoef);
		WriteMalcolmCompressedCoefDataBlockBin(
				Filename.DataCoefCompressedBinFilename(mContext, side),
				dataCoef);
	}

	public void MicCalProcess() {
		MicCalProcess(0.56f);
	}

	public void MicCalProcess(float smoothing) {
		// Smoothing comes before normalizing, so the peak set to 0 dB is the smoothed peak.
		Smooth(smoothing);
		Normalize();
		Write(Filename.MicrophoneFilename(mContext));
	}

	public void RawProcess(int side) {
		Write(Filename.RawFilename(mContext, side));
		WriteMatlab(Filename.RawFilename(mContext, side, 1));
	}

	public void VRawProcess(int side) {
		CFreqResponse mic = new CFreqResponse(mSampleRate);
		// Uses the mic file written by Process or MicCalProcess, when it can be read.
		if (mic.ReadFRD(Filename.MicrophoneFilename(mContext)) == 0) {
			this.subtract(mic);
		}
		Normalize();
		Write(Filename.VRawFilename(mContext, side));
	}
}
