/*
 * Generates an exponential sine sweep, preceded by a beep, into buffers supplied by the caller.
 * init derives the sweep constants from the sample rate and length and parks the position past the
 * end. Start selects the channel bits, rewinds the position and starts the beep. Each Fill call
 * lets the beep write what it can, puts the next sweep samples into the rest, and pads with
 * silence once the sweep ends; callers keep calling Fill while Running is true. Frequency and
 * SampleNumber map between sample position and instantaneous frequency using the same constants.
 */
package com.fennolor.lib.spkeqcalibrator.engine;

public class CSweepGenerator
{
    protected CBeepGenerator mBeep = null;
    final static protected int kDefaultSweepLengthInSeconds = 6;
    final static protected int kMaxLengthInSeconds = 32;
    /**
     * Lower bound that SampleNumber clamps its result to.
     */
    final static protected int kMinPos = 3200;
    protected int minfreq;  // usually 20Hz
    protected int maxfreq;  // 21Khz at sample rates of 42KHz and up
    protected double T;     // length in seconds
    /**
     * Start and end angular frequencies in rad/s, taken from minfreq and maxfreq.
     */
    protected double w1, w2;
    protected double theta;
    /**
     * The phase is K*(exp(t/L)-1). Its derivative, (K/L)*exp(t/L), starts at w1 because K/L equals
     * w1, and reaches w2 at t=T because exp(T/L) equals w2/w1.
     */
    protected double K, L;
    /**
     * Equals minfreq in Hz, since K/L is w1. Frequency multiplies this by exp(t/L).
     */
    protected double Kover2piL;

    /**
     * Sweep length in frames, rounded from T times the sample rate. The double copy keeps the
     * position ratio in floating point.
     */
    protected int mTotalSamples;
    protected double mTotalSamples_D;
    protected int mSampleRate;
    int mSweepLengthInSeconds;
    protected int mCurSample;
    /**
     * Decremented by Fill when a sweep ends; Start sets it back to 1.
     */
    protected int mSideCounter;
    protected Side mSide = null;

    /**
     * Channel selection as bit flags. kSimul has both bits set, so Left and Right both return true
     * for it.
     */
    class Side
    {
        public static final int kLeft = 1;
        public static final int kRight = 2;
        public static final int kSimul = 3;
        protected int sidebits = kLeft;

        public Side() { }
        public boolean Left()   {return (sidebits & kLeft) != 0; }
        public boolean Right()  {return (sidebits & kRight) != 0;}
        /**
         * Steps from left to right. From right, simultaneous or any other value, it moves to
         * simultaneous.
         */
        public int increment()  {switch (sidebits) {
                                    case kLeft:
                                        sidebits = kRight;
                                        break;
                                    case kSimul:
                                    case kRight:
                                    default:
                                        sidebits = kSimul;
                                        break;
                                    }
                                return sidebits;
                                }
        public int assign(int delta) { sidebits = delta; return sidebits; }
    }


    // c'tor
    public CSweepGenerator(int samplerate)
    {
        mSampleRate = samplerate;
        mSide = new Side();

        mBeep = new CBeepGenerator(samplerate);

        mSweepLengthInSeconds = 6;    // default 6 seconds
        init();
    }

    int SweepLengthInSeconds()
    {
        return SweepLengthInSeconds(-1);
    }

    int SweepLengthInSeconds(int lengthInSeconds)
    {
        if (lengthInSeconds > 0)
        {
            // Lengths above kMaxLengthInSeconds are clamped, so 40 becomes 32. Zero or a negative
            // value only returns the current length.
            mSweepLengthInSeconds = lengthInSeconds > kMaxLengthInSeconds ? kMaxLengthInSeconds : lengthInSeconds;
            // Recomputing also moves the position past the end, which stops any sweep in progress.
            init();
        }
        return mSweepLengthInSeconds;
    }

    void init()
    {
        minfreq = 20;
        // Capped at half the sample rate below 42 kHz. For example, 32000 gives 16000 Hz, while
        // 44100 and 48000 give 21000 Hz.
        maxfreq = mSampleRate < 21000*2 ? mSampleRate/2 : 21000;
        T = mSweepLengthInSeconds;
        w1 = 2.0 * Math.PI * minfreq;   // minimum frequency
        w2 = 2.0 * Math.PI * maxfreq;   // maximum frequency
        theta = 0.0;
        K = (T * w1) / Math.log(w2 / w1);
        L = T / Math.log(w2 / w1);
        Kover2piL = K / (L * (2.0 * Math.PI));
        // Adding 0.5 rounds to nearest; 6 s at 48000 gives 288000 frames.
        mTotalSamples = (int)(T * mSampleRate + 0.5);
        mTotalSamples_D = mTotalSamples;
        mCurSample = mTotalSamples+1;			// past the end, so Running() is false.
    }

    // Sweep length in sample frames.
    public int SweepLength() { return mSweepLengthInSeconds*mSampleRate; }

    // Sweep plus beep, doubled.
    public int TotalSampleFramesOutput() { return (SweepLength() + mBeep.LengthInFile())*2; }

    public final float MinFreq() { return minfreq; }
    public final float MaxFreq() { return maxfreq; }

    public final int SampleRate() {return mSampleRate;}

    // Begin a sweep on the given side(s),
    // preceded by a beep.
    public void Start(int side)
    {
        mSide.assign(side);
        mSideCounter = 1;
        mCurSample = 0;
        // The beep goes to channel 0 when the left bit is set, otherwise to channel 1.
        mBeep.Start(mSide.Left() ? 0 : 1);
    }

    public final boolean Running() {return (mCurSample < mTotalSamples);}

    public void Fill(float[] outbuf,    // interleaved left/right
                     int outbufsize)
    {
        float val;
        int offset = 0;

        // beep guy or sweep?
        if (mBeep.Running())
        {
            // The beep returns the frames it wrote. The interleaved offset advances two values per
            // frame, and only the remaining frames are left for the sweep.
            int fills = (int)mBeep.Fill(outbuf, outbufsize);
            offset += 2 * fills;
            outbufsize -= fills;
        }
        for (; outbufsize-- > 0; )
        {
            if (Running())
            {
                // Phase at time t=T*n/N with amplitude 0.25. The value goes only to the channels
                // whose side bit is set; the other channel gets silence.
                val = (float)(0.25*Math.sin(K * (Math.exp((T*mCurSample / mTotalSamples_D / L)) - 1.) + theta));
                outbuf[offset++] = mSide.Left() ? val : 0.0f;
                outbuf[offset++] = mSide.Right() ? val : 0.0f;
                ++mCurSample;
            }
            else
            {
                // Once the sweep ends, the rest of the buffer is padded with silence, so each call
                // writes outbufsize frames in total.
                outbuf[offset++] = 0.0f;
                outbuf[offset++] = 0.0f;
            }
        }
        // auto-iterate over remaining sides, if any.
        // by the way, this is not a loop on purpose;
        // you must exercise Fill() externally.
        if (!Running() && --mSideCounter > 0)
        {
            Start(mSide.increment());
        }
    }

    public void Fill(short[] outbuf,    // interleaved left/right
                    int outbufsize)
    {
        short val;
        int offset = 0;

        if (mBeep.Running())
        {
            int fills = (int)mBeep.Fill(outbuf, outbufsize);
            offset += 2 * fills;
            outbufsize -= fills;
        }
        for (; outbufsize-- > 0; )
        {
            if (Running())
            {
                // Same sweep value as the float variant, converted to a 16-bit sample.
                val = FloatingFixedValueConvertor.Float32ToInt16((float)(0.25*Math.sin(K * (Math.exp((T*mCurSample / mTotalSamples_D / L)) - 1.) + theta)));
                outbuf[offset++] = mSide.Left() ? val : (short)0;
                outbuf[offset++] = mSide.Right() ? val : (short)0;
                ++mCurSample;
            }
            else
            {
                outbuf[offset++] = 0;
                outbuf[offset++] = 0;
            }
        }
        if (!Running() && --mSideCounter > 0)
        {
            Start(mSide.increment());
        }
    }

    public void Fill(float[] outbufLeft,    // left
                     float[] outbufRight,   // right
                     int outbufsize)
    {
        float val;
        int offset = 0;

        // beep guy or sweep?
        if (mBeep.Running())
        {
            // With planar buffers there is one index per frame, so the offset advances by the
            // frame count alone.
            long fills = mBeep.Fill(outbufLeft, outbufRight, outbufsize);
            offset += fills;
            outbufsize -= fills;
        }
        for (; outbufsize-- > 0; )
        {
            if (Running())
            {
                val = (float)(0.25*Math.sin(K * (Math.exp((T*mCurSample / mTotalSamples_D / L)) - 1.) + theta));
                outbufLeft[offset] = mSide.Left() ? val : 0.0f;
                outbufRight[offset++] = mSide.Right() ? val : 0.0f;
                ++mCurSample;
            }
            else
            {
                outbufLeft[offset] = 0.0f;
                outbufRight[offset++] = 0.0f;
            }
        }
        // auto-iterate over remaining sides, if any.
        // by the way, this is not a loop on purpose;
        // you must exercise Fill() externally.
        if (!Running() && --mSideCounter > 0)
        {
            Start(mSide.increment());
        }
    }

    public void Fill(short[] outbufLeft,    // left
                     short[] outbufRight,   // right
                     int outbufsize)
    {
        short val;
        int offset = 0;

        // beep guy or sweep?
        if (mBeep.Running())
        {
            long fills = mBeep.Fill(outbufLeft, outbufRight, outbufsize);
            offset += fills;
            outbufsize -= fills;
        }
        for (; outbufsize-- > 0; )
        {
            if (Running())
            {
                val = FloatingFixedValueConvertor.Float32ToInt16((float)(0.25*Math.sin(K * (Math.exp((T*mCurSample / mTotalSamples_D / L)) - 1.) + theta)));
                outbufLeft[offset] = mSide.Left() ? val : (short)0;
                outbufRight[offset++] = mSide.Right() ? val : (short)0;
                ++mCurSample;
            }
            else
            {
                outbufLeft[offset] = 0;
                outbufRight[offset++] = 0;
            }
        }
        if (!Running() && --mSideCounter > 0)
        {
            Start(mSide.increment());
        }
    }

    //-----------------------------------------------------
    // Frequency
    //
    // Starting sample number 0, 
    // ending sample number mTotalSamples,
    // determine the frequency for a sample.
    //-----------------------------------------------------
    public double Frequency(int samplenum)
    {
        // This is t/L with t in seconds, so the result is minfreq*(maxfreq/minfreq)^(n/N). For
        // example, at n=N/2 with 20 Hz to 21000 Hz it is 20*sqrt(1050), about 648 Hz.
        double t = T * samplenum / mTotalSamples_D / L;
        double frequency = Kover2piL * Math.exp(t);

        return frequency;
    }

    //-----------------------------------------------------
    // SampleNumber
    //
    // Determine the corresponding sample number for a
    // given frequency, and return it.
    //-----------------------------------------------------
    public int SampleNumber(double frequency)
    {
        // Binary search that relies on Frequency increasing with sample number. It starts at N/2
        // with a step of N/4, halving the step each time and moving toward the target.
        int binarystart = mTotalSamples / 2;
        int binarysize = binarystart / 2;

        // go directly to first division
        int sample = binarystart;

        // binary search
        for (; binarysize > 0; binarysize /= 2)
            sample += (Frequency(sample) > frequency) ? -binarysize : binarysize;

        // Results at or below kMinPos return kMinPos, so 20 Hz gives 3200 rather than a position
        // near 0.
        if (sample <= kMinPos)
            sample = kMinPos;

        return sample;
    }

}
