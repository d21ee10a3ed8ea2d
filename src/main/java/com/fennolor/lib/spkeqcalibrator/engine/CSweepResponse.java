/*
 * Measures a per-channel frequency response from a recorded sweep. Open reads a WAV file, or
 * otherwise a raw float file, through the shared CWav. It linearly resamples the samples to the
 * configured rate when they differ, checks the level and scales it, and locates the leading beep
 * by correlation. Analyze then takes the peak of each bin's slice of the sweep and stores it in
 * dB. State for sides 0 and 1 lives in two-slot arrays, so each side is opened separately.
 * Integrity and the frame-based FindFront read through the CWav that Open set up, and Close
 * releases it.
 */
package com.fennolor.lib.spkeqcalibrator.engine;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class CSweepResponse {
	private static final String TAG = "CSweepResponse";
	public static final int SWEEP_DATA_TYPE_VERIFICATION = 0x0;
	
	/**
	 * One response processor per side; indexes 0 and 1 match the side argument used throughout.
	 */
	protected CFreqResponseProcessor[] mFreqResponse;
	/**
	 * Per side, the index in the resampled buffer where the sweep begins, just after the beep.
	 */
	protected int mSweepStart[];
	protected int mSampleRate;
	protected CWav mWav = null;

	public CSweepResponse(Context cntxt, int samplerate) {
		mSweepStart = new int[2];
		mFreqResponse = new CFreqResponseProcessor[2];
		mSampleRate = samplerate;
		for (int i=0; i< mFreqResponse.length; i++)
			mFreqResponse[i] = new CFreqResponseProcessor(cntxt);
		mFreqResponse[0].SampleRate(samplerate);
		mFreqResponse[1].SampleRate(samplerate);
		mWav = new CWav();
	}
	
	CFreqResponseProcessor FreqResponseProcessor (int side) {
		return mFreqResponse[side]; 
	}
		
	public void reset () {
		for (int i=0; i< mFreqResponse.length; i++)
			mFreqResponse[i].reset();
	}

	public int Open(short[] buf, int sweepDataType, int side) throws IOException {
		return 0;
	}
	
	public int Open(String sweepfilename, int sweepDataType, int side) throws IOException {
		int ret = 0;

		// A name containing .wav or .WAV is parsed as a WAV; any other name is read as headerless
		// interleaved stereo 32-bit float.
		if (sweepfilename.contains(".wav") || sweepfilename.contains(".WAV"))
			mWav.Open(sweepfilename);
		else
			mWav.OpenRawFloat(sweepfilename);

		if (mWav == null) {
			ret = -1073741823; // fatal error
		} else if ((mWav.IsFloat() && mWav.BitsPerSample() == 32) || !mWav.IsFloat() || mWav.BitsPerSample() != 16) {
			if (mWav.Channels() != 1 && mWav.Channels() != 2) {
				ret = -1073741822; // invalid format
			} else {
				// read data into buffer
				int datalen = (int)mWav.LengthInSamples();
				if (mWav.SampleRate() != mSampleRate)
					datalen = (int)(mWav.LengthInSamples()*((float)mSampleRate/(float)mWav.SampleRate()));
				if (datalen == 0)
					ret = -1073741817; // no audio
				else {

					float[] data = new float[datalen];
					if (mWav.SampleRate() == mSampleRate) {
						if (mWav.Channels() == 1) 
							mWav.ReadSamples(data, 0, datalen);
						else
							mWav.ReadSamples(data, 0, datalen, side);
						
					} else {
						// resample
						int i = 0, intpart = 0;
						float ratio = 0.0f, interpolate = 0.0f, fracpart = 0.0f;
						float[] tmp = new float[(int)mWav.LengthInSamples()];
						if (mWav.Channels() == 1)
							mWav.ReadSamples(tmp, 0, mWav.LengthInSamples());
						else
							mWav.ReadSamples(tmp, 0, mWav.LengthInSamples(), side);
						// Linear interpolation: output sample i reads source position i*ratio,
						// e.g. ratio 1.088 and i=10 give intpart 10 and fracpart 0.88. The upper
						// neighbour is clamped to the last source sample, so the final outputs
						// cannot index past tmp.
						ratio = (float)mWav.SampleRate()/(float)mSampleRate;
						for(i = 0; i < datalen; i++) {
							intpart = (int)(i*ratio);
							fracpart = (i*ratio - intpart);
							interpolate = (1-fracpart)*tmp[intpart] + fracpart*tmp[Math.min(intpart+1, tmp.length-1)];
							data[i] = interpolate;
						}
						
					}
					
					CSweepGenerator sweepgen = new CSweepGenerator(mSampleRate);
				
					// Two thirds of datalen is passed as the length, so the level is judged on the
					// front of the recording.
					float peak = Utils.Peak(data, datalen*2/3);

					// Level limits apply only to non-verification data; verification recordings
					// skip them but still fail on total silence below.
					if (sweepDataType != SWEEP_DATA_TYPE_VERIFICATION) {
						if (peak < 0.125f) {
							ret = -1073741821; // audio too soft
							return ret;
						}
						if (peak > 0.95f) {
							ret = -1073741820; // audio too loud
							return ret;
						}
					}

					if (peak == 0) {
						ret = -1073741821; // silent recording
						return ret;
					}
					// Scales the buffer so the measured peak becomes 0.75; the zero check above
					// keeps this from dividing by zero.
					float gain = (float)0.75/peak;
					for (int i=0; i< datalen; i++)
						data[i] *= gain;
		
					// find start of sweep signals by matching beep
					int front = FindFront(data, datalen);
				
					CBeepGenerator beep = new CBeepGenerator(mSampleRate);
					// The correlation gives the beep's start, so adding its length lands on the
					// first sample after the beep.
					front += beep.Length();
		
					mSweepStart[side] = front;
		
					// The whole sweep must fit after the start offset, or Analyze would read past
					// the buffer.
					if (mSweepStart[side] + sweepgen.SweepLength() >= datalen)
						ret = -1073741817; // no audio
					else {
						Analyze(data, mSweepStart[side], sweepgen, mFreqResponse[side]);

						mFreqResponse[side].Normalize();
					}
				}
			}
		} else {
			ret = -1073741822; // invalid format
		}
 
		return ret;
	}

	public int FindFront(float[] buf, int buflen) {
		// generate the beep being looked for
		CBeepGenerator beep = new CBeepGenerator(mSampleRate);
		int beeplen = (int)beep.Length();
		float[] beepbuf = new float[beeplen];
		beep.MakeBeep(beepbuf, beeplen);

		int front = (int)CorrelateMod(buf, buflen, beepbuf, beeplen);
		return front;
	}

	/**
	 * Slides the beep over the first quarter of the data and sums products as an unnormalized
	 * cross-correlation. A coarse pass at 100-sample steps finds the best offset. A 10-sample pass
	 * within 1000 samples either side of it then refines the result. Returns -1 when no sum is
	 * above zero.
	 */
	private long CorrelateMod(float[] data, long datalen, float[] beepbuf, long beeplen) {
		int i = 0;
		long m = 0, n = 0;
		long ntests = (datalen/4) - beeplen;
		float sum   = 0;
		float peak  = 0;
		long peakidx = -1;
		
		// coarse search at 100 sample steps
		for (m = 0, n = 0; m < ntests; m += 100, n += 100) {
			sum = 0;

			for (i = 0; i < beeplen; i ++) {
				sum += data[i + (int)n] * beepbuf[i];
			}

			if (sum > peak) {
				peak = sum;
				peakidx = m;
			}
		}

		if (peakidx > 1000)
			m = peakidx - 1000;
		else
			m = 0;

		long testMax = peakidx + 1000;
		if (testMax > ntests)
			testMax = ntests;

		// refine around the coarse peak at 10 sample steps
		for (n = m, peak = 0, peakidx = -1; m < testMax; m += 10, n += 10) {
			sum = 0;
			for (i = 0; i < beeplen; i++) {
				sum += data[i + (int)n] * beepbuf[i];
			}
			if (sum > peak) {
				peak = sum;
				peakidx = m;
			}
		}

		return peakidx;
	}

	/**
	 * Scans the open file in 128-sample frames of one side and returns the first sample whose
	 * magnitude exceeds 0.1, or -1 if none does; a frame's peak is tested first so quiet frames
	 * skip the per-sample loop.
	 */
	public int FindFront(int side) throws IOException {
		final int kFrame = 128;
		float[] buf = new float[kFrame];
		float threshold = (float)0.1;
		
		for (long snum = 0; snum < mWav.LengthInSamples(); snum += kFrame) {
			mWav.ReadSamples(buf, snum, kFrame, side);
			float peak = Utils.Peak(buf, kFrame);
			if (peak > threshold) {
				for (int i=0; i< kFrame; i++) {
					if ( java.lang.Math.abs(buf[i]) > threshold)
						return (int) (snum + i);
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * For each bin, maps its low and high frequencies to sample offsets in the sweep and takes the
	 * peak over that window. A zero-width bin reuses the previous bin's peak. A zero peak is
	 * stored as -40 dB instead of converting zero to decibels.
	 */
	public void Analyze (float[] sweepbuf, int sweepbufStart, CSweepGenerator sweepgen, CFreqResponse fr) {
		long bottom, top;
		int winlen;
		float lastpeak = 0;
		int numbins = fr.NumBins();

		for (int bin=0; bin < numbins; bin++) {
			// calculate bin boundary samples
			bottom = sweepgen.SampleNumber(fr.BinLowFreq(bin));
			top = sweepgen.SampleNumber(fr.BinHighFreq(bin));
			winlen = (int)(top - bottom);
			if (winlen != 0) 				// don't look for peaks in bins that have none
				lastpeak = Utils.Peak(sweepbuf, (int)(sweepbufStart+bottom), winlen);
		
			fr.SetBinGain(bin, (lastpeak != 0) ? Utils.GainToDb(lastpeak) : (float) -40);
		}
	}
	
	public void Close() {
		mWav.close();
	}
	
	/**
	 * Writes one tab-separated index and value line per sample; returns -1 when the file cannot be
	 * created.
	 */
	int WriteData(String filename, float[] databuf, int numSamples) {
		int ret = 0;
		PrintStream pStream;
		
		try {
			pStream = new PrintStream(new FileOutputStream(filename));

			for (int i=0; i<numSamples; i++)
				pStream.format("%d\t%8.4f\t\n", i, databuf[i]);
			
			pStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}
	/**
	 * Returns 1 if the recording on the given side looks usable. It finds the first sample above
	 * 0.1, then the first later frame whose peak is under 0.1 more than a beep length later. The
	 * span between must cover beep plus sweep, and the loudest frame peak must lie strictly
	 * between 0.1 and 0.99. Frames are 131072 samples, so the end is rounded up to a frame
	 * boundary.
	 */
	public int Integrity(int side) throws IOException {
		CSweepGenerator sweepgen = new CSweepGenerator(mSampleRate);
		CBeepGenerator beep = new CBeepGenerator(mSampleRate);
		long beeplen = beep.Length();
		long minlen = sweepgen.SweepLength() + beeplen;
		long front = 0, end = 0;
		long len;
		final int kFrame = 1 << 17;
		float[] buf = new float[kFrame];
		float threshold = (float)0.1;
		float peak, maxpeak = 0;
		
		for (long snum = 0; snum < mWav.LengthInSamples(); snum += kFrame) {
			mWav.ReadSamples(buf, snum, kFrame, side);
			peak = Utils.Peak(buf, kFrame);
			if (front!=0) {
				if (peak < threshold) {
					if ((snum - front) > beeplen) {
						end = snum + kFrame;
						break;
					}
				}
			} else if (peak > threshold) {
				for (int i=0; i< kFrame; i++) {
					if ( java.lang.Math.abs(buf[i]) > threshold) {
						front = snum + i;
						break;
					}
				}
			}
			maxpeak = Utils.Max(peak, maxpeak);
		}

		// If no quiet frame follows the signal, end stays 0 and len is zero or negative.
		len = end-front;
		
		return ((maxpeak > 0.1f && maxpeak < 0.99f && len >= minlen) ? 1 : 0);
	}


}
