package com.fennolor.lib.spkeqcalibrator.engine;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.util.Locale;

/**
 * Holds a frequency response as (centre frequency, gain in dB) pairs spread evenly from 0 Hz to
 * half the sample rate. The arrays are always kMaxBins long, but only the first mNumBins entries
 * are used.
 */
public class CFreqResponse {
	protected FRDPair[] mPair;
	protected FRDPair[] mPairRaw;	// Cache of the raw output data, so that
									// mPair can then be processed
	protected int mNumBins;
	protected int mSampleRate;
	static protected final int kMaxBins = 1024;

	////// Public construction/destruction Interface ///////

	CFreqResponse(int srate, int numbins) {
		super();
		mPair = new FRDPair[kMaxBins];
		mPairRaw = new FRDPair[kMaxBins];
		// Capping the bin count at kMaxBins keeps every loop bound inside the fixed-size arrays.
		mNumBins = (Utils.Min(kMaxBins, numbins));
		mSampleRate = (srate);

		for (int i = 0; i < kMaxBins; i++) {
			mPair[i] = new FRDPair();
			mPairRaw[i] = new FRDPair();
		}

		init();
	}

	CFreqResponse(CFreqResponse other) {
		super();
		mPair = new FRDPair[kMaxBins];
		mPairRaw = new FRDPair[kMaxBins];
		mSampleRate = (other.mSampleRate);
		mNumBins = (other.mNumBins);

		for (int i = 0; i < kMaxBins; i++) {
			mPair[i] = new FRDPair();
			mPairRaw[i] = new FRDPair();
		}

		// Only the processed pairs are copied. The copy's raw cache keeps the zeroed pairs created
		// above.
		for (int i = 0; i < mNumBins; i++) {
			mPair[i].freq = other.mPair[i].freq;
			mPair[i].gain = other.mPair[i].gain;
		}
	}

	/**
	 * With the defaults this gives 1024 bins over 0 to 24000 Hz.
	 */
	CFreqResponse() {
		// Default construction should use default Sample Rate
		this(48000, kMaxBins);
	}

	CFreqResponse(int srate) {
		// A named sampling rate overrides the default srate
		this(srate, kMaxBins);
	}

	// Called at construction - sets up the bin frequencies and gains
	void init() {
		init(0.f);
	}

	void init(float fillVal) {

		// Fill array of bins with their fill value and center frequencies
		float minfreq = 0;
		// The sample rate is halved in integer arithmetic. At 48000 Hz with 1024 bins the bin
		// width is 23.4375 Hz, so bin 0 is centred at 11.71875 Hz.
		float maxfreq = mSampleRate / 2;
		float binwidth = (maxfreq - minfreq) / mNumBins;
		for (int i = 0; i < mNumBins; i++) {
			mPair[i].freq = (minfreq + (i * binwidth) + (binwidth / 2.f));
			mPair[i].gain = (fillVal);
		}
	}

	// Keep around a parallel copy of the raw load data, so that mPair can be processed
	void cacheRawData() {
		for (int i = 0; i < mNumBins; i++) {
			mPairRaw[i].freq = (mPair[i].freq);
			mPairRaw[i].gain = (mPair[i].gain);
		}
	}
	
	// Return the gains to the freshly created state (zeroes); bin frequencies are kept
	void reset() {
		for (int i = 0; i < mNumBins; i++) {
			mPair[i].gain = (0);
			mPairRaw[i].gain = (0);
		}
	}
	
	/**
	 * Truncates toward zero: 1000 Hz at 48000 Hz with 1024 bins gives 42.67, so bin 42. The result
	 * is not range-checked, so freq must lie in [0, Nyquist) to give a usable index.
	 */
	int binidx(float freq) {
		float maxfreq = mSampleRate / 2;
		int binidx = (int) (freq / maxfreq * mNumBins);
		return binidx;
	}

	int SampleRate(int srate) {
		mSampleRate = srate;
		return (srate);
	}

	final int NumBins() {
		return (mNumBins);
	};

	final float BinFreq(int bin) {
		return (mPair[bin].freq);
	}

	final float BinLowFreq(int bin) {
		// Lower edge of the bin; the high edge is the next bin's low edge. At 48000 Hz with 1024
		// bins, bin 1 spans 23.4375 to 46.875 Hz.
		return (bin * ((float) (mSampleRate / 2) / mNumBins));
	}

	final float BinHighFreq(int bin) {
		return BinLowFreq(bin + 1);
	}

	void SetBinGain(int bin, float gainDb) {
		mPair[bin].gain = (gainDb);
	}

	// Explicitly initialise a FreqResponse to 0db or a specific db level
	void Clear() {
		Clear(0.f);
	}

	void Clear(float fillval) {
		for (int i = 0; i < mNumBins; i++) {
			mPair[i].gain = (fillval);
		}
	}

	void Fill(float freqlow, float freqhigh) {
		Fill(freqlow, freqhigh, 0.f);
	}

	void Fill(float freqlow, float freqhigh, float fillval) {
		int lowidx = binidx(freqlow);
		int highidx = binidx(freqhigh);
		// Both end bins are included.
		for (int i = lowidx; i <= highidx; i++) {
			mPair[i].gain = (fillval);
		}
	}

	// Write out data files
	int Write(String filename) {
		int result = 0;
		PrintStream pStream;

		try {
			pStream = new PrintStream(new FileOutputStream(filename));

			// A null Locale means no localization, so the decimal point is always '.', which is
			// what Float.parseFloat in ReadFRD expects.
			Locale l = null;

			for (int bin = 0; bin < mNumBins; bin++) {
				// Line format is freq, tab, gain, tab, 0. ReadFRD reads only the first two fields.
				pStream.format(l, "%8.4f\t%8.4f\t0\n", mPair[bin].freq,
						mPair[bin].gain);
			}

			pStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = -1;
		}

		return result;
	}

	int WriteMatlab(String filename) {
		int result = 0;
		PrintStream pStream;

		try {
			pStream = new PrintStream(new FileOutputStream(filename));
			Locale l = null;
			
			// Write Matlab frequency data
			pStream.print("xfreqdata= [ ... \n");
			for (int bin = 0; bin < mNumBins; bin++) {
				// Writes linear gain, not dB.
				pStream.format(l, "  %8.8f ... \n", Utils.DbTogain(mPair[bin].gain));
			}
			pStream.print(" ] \n");

			pStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = -1;
		}

		return result;
	}

	int WriteMalcolm(String filename_re, String filename_im) {
		int result = 0;
		PrintStream pStreamRe = null;
		PrintStream pStreamIm;
		Locale l = null;

		try {
			pStreamRe = new PrintStream(new FileOutputStream(filename_re));
			pStreamIm = new PrintStream(new FileOutputStream(filename_im));

			int bin = 0;

			// Each pass consumes four bins, writing a positive gain pair and
			// its negated (conjugate) pair to the real and imaginary files
			for (bin = 0; bin < mNumBins; bin++) {

				// The real freq, positive
				pStreamRe.format(l, "%8.8f\n%8.8f\n", Utils
						.DbTogain(mPair[bin++].gain), (float) 0);
				pStreamIm.format(l, "%8.8f\n%8.8f\n", (float) (bin < 2 ? 1 : 0),
						-Utils.DbTogain(mPair[bin++].gain));

				// The same gain negative (conjugate)
				pStreamRe.format(l, "%8.8f\n%8.8f\n", -Utils
						.DbTogain(mPair[bin++].gain), -(float) 0);
				pStreamIm.format(l, "%8.8f\n%8.8f\n", -(float) 0, Utils
						.DbTogain(mPair[bin].gain));

			}

			pStreamRe.close();
			pStreamIm.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (pStreamRe != null)
				pStreamRe.close();
			result = -1;
		}

		return result;
	}
	
	int WriteMalcolmCompressed(String filename) {
		int result = 0;
		PrintStream pStreamRe;
		
		try {
			pStreamRe = new PrintStream(new FileOutputStream(filename));

			int bin = 0;

			// All even bins come first, then all odd bins, the same order doSPEQFDCompress uses.
			for (bin = 0; bin < mNumBins; bin += 2) {
				pStreamRe.format("%d\n", ToCentibels(mPair[bin].gain));
			}
			for (bin = 1; bin < mNumBins; bin += 2) {
				pStreamRe.format("%d\n", ToCentibels(mPair[bin].gain));
			}

			
			pStreamRe.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = -1;
		}

		return result;
	}

	int WriteMalcolmCompressedCoefDataBlock(String filename, byte[] coefData) {
		int result = 0;
		PrintStream pStream;

		try {
			pStream = new PrintStream(new FileOutputStream(filename));

			for (int idx = 0; idx < coefData.length; idx++) {
				// A negative byte prints as its unsigned value, so -1 is written as "ff".
				pStream.format("%02x\n", coefData[idx]);
			}

			pStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = -1;
		}

		return result;
	}

	int WriteMalcolmCompressedCoefDataBlockBin(String filename, byte[] coefData) {
		int result = 0;
		FileOutputStream pStream;

		try {
			pStream = new FileOutputStream(filename);

			for (int i = 0; i < coefData.length; i++) {
				// write(int) keeps only the low 8 bits, so negative bytes are stored unchanged.
				pStream.write(coefData[i]);
			}

			pStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = -1;
		} catch (IOException e) {
			e.printStackTrace();
			result = -1;
		}

		return result;
	}

	int ReadFRD(String filename) {
		// Stays -1 when the file cannot be opened.
		int result = -1;
		try {
			FileInputStream s = new FileInputStream(filename);
			result = ReadFRD(s);
			s.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	int ReadFRD(InputStream s) {
		String line;
		String tokens[];
		int bin;
		float f, g;
		int result = 0;

		// -201 marks a bin as unset. interpolateUnusedBin treats any gain at or below it as
		// missing.
		Clear(-201);

		BufferedReader reader = new BufferedReader(new InputStreamReader(s));

		// Read in as many lines as we have stored bins in this response
		try {
			// Reads at most mNumBins lines and ignores the rest. If several lines fall into one
			// bin, the last one wins. Each line needs two tab-separated numbers.
			for (int i = 0; i < mNumBins; i++) {
				line = reader.readLine();
				if (line == null)
					break;
				tokens = line.split("\t");
				f = Float.parseFloat(tokens[0]);
				g = Float.parseFloat(tokens[1]);

				bin = binidx(f);
				mPair[bin].gain = (g);
			}

			interpolateUnusedBin(-201);
		} catch (IOException e1) {
			e1.printStackTrace();
			result = -1;
		}
		
		return result;
	}
	
	int ReadFRD(CharBuffer buf) {
		String tokens[];
		int bin;
		float f, g;
		StringBuilder lineBuilder;
		
		// Mark every bin as unset before reading in - the read data overwrites them,
		// and any bins left unset are interpolated afterwards
		Clear(-201);
		
		// Rewinding makes the same buffer readable again on every call.
		buf.rewind();
		for (int i = 0; i < mNumBins; i++) {
			lineBuilder = new StringBuilder();
			boolean eolFound = false;
			char ch;
			
			while(!eolFound) {
				
				try {
				ch = buf.get();
				if(ch == '\r' || ch == '\n') {
					eolFound = true;
					
					// Need to check for either \n or \r\n
					if(ch == '\r') {
						// For a lone '\r', the position is put back so the next line starts at the
						// following character.
						int curPos = buf.position();
						ch = buf.get();
						if(ch != '\n') {
							buf.position(curPos);
						}
					}
				}
				else {
					lineBuilder.append(ch);
				}
				
				}
				catch(BufferUnderflowException e) {
					// Running out of data ends the current line. The next, empty line then stops
					// the read.
					eolFound = true;
				}
			}

			// An empty line ends the read, so anything after a blank line is ignored.
			if (lineBuilder.length() == 0)
				break;
			tokens = lineBuilder.toString().split("\t");
			f = Float.parseFloat(tokens[0]);
			g = Float.parseFloat(tokens[1]);
		
			bin = binidx(f);
			mPair[bin].gain = (g);
		}
		
		interpolateUnusedBin(-201F);
		
		return 0;
	}
	
	/**
	 * Unset end bins become 0 dB, so every gap has set bins on both sides. Gaps are filled
	 * linearly: bin 2 = -6 and bin 5 = 0 give bins 3 and 4 the values -4 and -2.
	 */
	private void interpolateUnusedBin(float junkValue) {
		
		// First 'clean up' the data:
		// - The possibly unused first and last values:
		if(mPair[0].gain <= junkValue) {
			mPair[0].gain = 0.f;
		}
		
		if(mPair[mNumBins - 1].gain <= junkValue) {
			mPair[mNumBins - 1].gain = 0.f;
		}
		
		int lastsetidx = 0;
		for(int i = 0; i < mNumBins; i++) {
			if(mPair[i].gain > junkValue) {				
				//- Any sparse intervals where data isn't set:
				if(i > lastsetidx + 1) {
					// Spread the range out between the previous and this bin
					int distance = i - lastsetidx;
					float lower = mPair[lastsetidx].gain;
					float upper = mPair[i].gain;				
					float range = upper - lower;
						
					for(int j = 1; j < distance; j++) {
						float val = j * range / distance + lower;
						mPair[lastsetidx + j].gain = val;
					}
				}
				lastsetidx = i;
			}
		}		
	}
	void IgnoreHigh(float freq) {
		int bin = binidx(freq);
		float val = mPair[bin].gain;
		for (int i = bin; i < mNumBins; i++) {
			mPair[i].gain = (val);
		}
	}

	void IgnoreLow(float freq) {
		int bin = binidx(freq);
		float val = mPair[bin].gain;
		for (int i = bin - 1; i >= 0; i--) {
			mPair[i].gain = (val);
		}
	}

	void Ignore(float low, float high) {
		int lbin = binidx(low);
		int hbin = binidx(high);
		for (int i = 0; i < mNumBins; i++) {
			if (i < lbin || i > hbin) {
				mPair[i].gain = 0;
			}
		}
	}

	// All these operations operate on the current dB data level.
	void ClipLow(float minimumDb) {
		for (int i = 0; i < mNumBins; i++) {
			mPair[i].gain = (Utils.Max(minimumDb, mPair[i].gain));
		}
	}

	void ClipHigh(float maximumDb) {
		for (int i = 0; i < mNumBins; i++) {
			mPair[i].gain = (Utils.Min(maximumDb, mPair[i].gain));
		}
	}

	void Normalize() {
		Normalize(-8000);
	}

	void Normalize(float offset) {
		// If every bin is below -132, the peak stays at -132.
		float maxdb = -132; // Slightly less than any actual valid dB value
		int i;
		// -8000 selects set-point mode. The peak is moved to 0 dB, then the whole curve is shifted
		// so the 250 to 4250 Hz average is 0 dB.
		boolean normalizeToSetPoint = (offset == -8000);

		if (normalizeToSetPoint) {
			offset = 0;
		}

		for (i = 0; i < mNumBins; i++) {
			maxdb = Utils.Max(mPair[i].gain, maxdb);
		}

		for (i = 0; i < mNumBins; i++) {
			mPair[i].gain -= maxdb;
			mPair[i].gain += offset;
		}

		if (normalizeToSetPoint) {
			subtract(AverageGain(250, 4250));
		}
	}

	void Invert() {
		for (int i = 0; i < mNumBins; i++) {
			mPair[i].gain = (-mPair[i].gain);
		}
	}

	void AverageIn(CFreqResponse incoming) {
		AverageIn(incoming, 0.5f);
	}

	void AverageIn(CFreqResponse incoming, float ratio) {
		// ratio is the weight of incoming; 0.5 gives the plain mean.
		float r2 = 1.f - ratio;
		for (int i = 0; i < mNumBins; i++) {
			mPair[i].gain = (mPair[i].gain * r2 + incoming.mPair[i].gain * ratio);
		}
	}

	float AverageGain() {
		return AverageGain(1, 22000);
	}

	float AverageGain(float freqlow, float freqhigh) {
		int lbin = binidx(freqlow);
		int hbin = binidx(freqhigh);
		float sum = 0;
		for (int i = lbin; i <= hbin; i++) {
			sum += mPair[i].gain;
		}
		// Both end bins are counted: bins 10 to 19 divide by 10.
		return sum / (hbin - lbin + 1);
	}

	void add(float gain) {
		for (int i = 0; i < mNumBins; i++) {
			mPair[i].gain += (gain);
		}
	}

	void subtract(float gain) {
		add(-gain);
	}

	void add(CFreqResponse incoming) {
		for (int i = 0; i < mNumBins; i++) {
			mPair[i].gain += (incoming.mPair[i].gain);
		}
	}

	void subtract(CFreqResponse incoming) {
		for (int i = 0; i < mNumBins; i++) {
			mPair[i].gain -= (incoming.mPair[i].gain);
		}
	}

	void Smooth() {
		Smooth(0.56f);
	}

	void Smooth(float coef) {
		// Forward then reverse one-pole smoothing: incoming * (1 - coef) + (store * coef).
		// The coef ramps up across the bins towards min(coef + 0.33, 0.999) on the
		// forward pass and back down on the reverse pass.
		float coefincr = (Utils.Min(coef + 0.33f, 0.999f) - coef) / mNumBins;
		float val = mPair[0].gain;
		int i = 0;
		while (i < mNumBins) {
			// The left-hand index is taken before i++ runs, so the result goes into the bin that
			// was just read.
			mPair[i].gain = val = (coef * val + (1.f - coef) * mPair[i++].gain);
			coef += coefincr;
		}

		val = mPair[mNumBins - 1].gain;
		i = mNumBins - 1;
		while (i >= 0) {
			mPair[i].gain = val = (coef * val + (1.f - coef) * mPair[i--].gain);
			coef -= coefincr;
		}
	}

	float[] CvtToFloats() {
		float[] coef = new float[mNumBins];
		for (int i = 0; i < mNumBins; i++) {
			coef[i] = mPair[i].gain;
		}
		return coef;
	}

	void ToCentibels() {
		for (int i = 0; i < mNumBins; i++) {
			float cB = 10 * mPair[i].gain;
			// Rounds half away from zero and clips to a signed byte. 3.46 dB gives 35, stored as
			// 3.5 dB. 20 dB gives 200, clipped to 127, stored as 12.7 dB.
			int cb = Utils.Clip((int) (cB + (cB >= 0 ? 0.5f : -0.5f)), -128,
					127);
			mPair[i].gain = ((float) cb / (float) 10.0);
		}
	}

	int ToCentibels(float dB) {
		float cB = dB * 10;
		return Utils.Clip((int) (cB + (cB >= 0 ? 0.5f : -0.5f)), -128, 127);
	}
	
	public byte[] getCoefficientTransfer() {
		return doSPEQFDCompress(CvtToFloats(), 0, (short) 0, (short) NumBins());
	}
	
	byte[] doSPEQFDCompress(float[] bins, float imag0, short iStart,
			short nCoeffs) {

		// 8 header bytes, plus 1 for imag[0] when iStart is 0, plus one byte per value. 1024 bins
		// give 1033 bytes.
		byte[] dataBlob = new byte[2 + 1 + 1 + 2 + 2 + (iStart == 0 ? 1 : 0) + nCoeffs];
		ByteBuffer bBuf = ByteBuffer.wrap(dataBlob);
		bBuf.order(ByteOrder.LITTLE_ENDIAN);

		// Little-endian, so the marker is stored as the bytes 0xcd then 0xab.
		bBuf.putShort((short) 0xabcd);

		// Data layout:
		//
		// [short, 2 bytes]: header marker
		// [1 byte]: format version
		// [1 byte]: reserved
		// [short, 2 bytes]: start index
		// [short, 2 bytes]: number of values
		// [values, even indices, 1 byte each]
		// [imag[0], 1 byte, only when start index is 0]
		// [values, odd indices, 1 byte each]

		bBuf.put((byte) 2); // format
		bBuf.put((byte) 0); // (reserved byte)
		bBuf.putShort(iStart);
		bBuf.putShort(nCoeffs);

		// loop through the bins starting with the even index
		for (int i = (iStart + 1) & (~1); i < iStart + nCoeffs; i += 2) {
			bBuf.put(cvt2CB(bins[i]));
		}

		// now imag[0]
		if (iStart == 0) {
			bBuf.put(cvt2CB(imag0));
		}

		// loop through the bins starting with the odd index
		for (int i = (iStart & (~1)) + 1; i < iStart + nCoeffs; i += 2) {
			bBuf.put(cvt2CB(bins[i]));
		}

		return dataBlob;
	}

	private static byte cvt2CB(float dB) {
		// The cast truncates toward zero, so adding ±0.5 first rounds half away from zero: -0.25
		// dB becomes -3.
		int nCentibels = (int) ((dB < 0.0f ? -0.5f : 0.5f) + dB * 10.0f);
		if (nCentibels > 127) {
			nCentibels = 127;
		} else if (nCentibels < -128) {
			nCentibels = -128;
		}
		return (byte) nCentibels;
	}

}
