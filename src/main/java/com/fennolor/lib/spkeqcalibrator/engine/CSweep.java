package com.fennolor.lib.spkeqcalibrator.engine;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.CharBuffer;

public class CSweep
{
    public static final int kDefaultSampleRate = 48000;

    private static final int MAX_NUM_SWEEP = 1;

    /**
     * These settings are static. Every constructor writes them, so the last CSweep built sets them
     * for all instances, and the shorter constructors pass on whatever is current.
     */
    private static boolean sIgnoreMicComp = false;
    private static boolean sUseExtPath = false;
    private static String sOutputPath = null;

    protected int mSampleRate;
    protected CStreamingSweepGenerator mSweepGen;
    protected CSweepResponse mResponse;
    private CharBuffer mMicCalCharBuf = null;
    private boolean mHasData = false;
    
    private Context	mContext = null;

    //--------------------
    // c'tor
    //--------------------
    public CSweep(final Context context)
    {
    	this(context, kDefaultSampleRate, sIgnoreMicComp, sUseExtPath, sOutputPath);
    }
    public CSweep(final Context context,
    			  final int sampleRate)
    {
    	this(context, sampleRate, sIgnoreMicComp, sUseExtPath, sOutputPath);
    }
    public CSweep(final Context context,
    			  final int sampleRate,
    			  final boolean ignoreMicCompensationFile,
    			  final boolean useExternalFolder,
                  final String outputFolder)
    {
        mContext = context;
        mSampleRate = sampleRate;
        mSweepGen = new CStreamingSweepGenerator(context, sampleRate);
        mResponse = new CSweepResponse(context, sampleRate);
        // A null outputFolder keeps the previous static folder instead of clearing it.
        sIgnoreMicComp = ignoreMicCompensationFile;
    	sUseExtPath = useExternalFolder;
        if (outputFolder != null)
            sOutputPath = outputFolder;
        
    	Filename.setUseExternalFolder(sUseExtPath);
    	if (sOutputPath != null)
    		Filename.setOutputFolder(sOutputPath);

    	// Runs on every construction, including the helper CSweep made in PostProcessAveraging.
    	Filename.createFolders(mContext, MAX_NUM_SWEEP);
    }
    
	public void SetMicCompensationIgnored(final boolean ignoreMicCompensationFile)
	{
		sIgnoreMicComp = ignoreMicCompensationFile;
	}
    public void useExternalFolder(final boolean useExternalFolder)
    {
    	// Folders are re-created only when the setting actually changes.
    	if (sUseExtPath != useExternalFolder) {
    		sUseExtPath = useExternalFolder;
    		Filename.setUseExternalFolder(sUseExtPath);
    		Filename.createFolders(mContext, MAX_NUM_SWEEP);
    	}
    }
    public void setOutputFolder(final String folderName)
    {
    	// A null or unchanged name is ignored.
    	if (folderName != null && !folderName.equals(sOutputPath)) {
    		sOutputPath = folderName;
    		Filename.setOutputFolder(sOutputPath);   
    		Filename.createFolders(mContext, MAX_NUM_SWEEP);
    	}
    }

    public void SetMicCalibrationFRDCharBuf(final CharBuffer charBuf)
    {
    	mMicCalCharBuf = charBuf;
    }
    
    //------------------------------------------
    // SendCoefs
    //
    // An alias to the variant below.
    //------------------------------------------
    int SendCoefs()
    {
        return SendCoefs(true /*turnon*/);
    }

    //-----------------
    // SendCoefs
    //
    // Currently does nothing and reports success.
    //-----------------
    int SendCoefs(boolean turnon)
    {
        return 0;
    }
 
    //-----------------
    // Play() wrapper
    //-----------------
    public int Play()
    {
        return mSweepGen.Play();
    }

    //----------------------
    // PostProcess wrapper
    //----------------------
    public int PostProcess(final int freqmin, 
    					   final int freqmax, 
    					   final int dumpSweptData) throws IOException
    {
    	// Defaults are base level 0, gain floor -100, gain ceiling 100 and octave multiplier 0.56.
    	return PostProcess(freqmin, freqmax, 
    					   0.0F, -100.0F, 100.0F, 0.56F, 
    					   dumpSweptData);
    }

    //-----------------
    // PostProcess
    //
    // For instance, freq min/max of 150/20000
    // might always be OK.
    //
    // After this is done, all coefs have been
    // populated into our CSweepResponse object.
    //-----------------
    public int PostProcess(final int freqmin, 
    					   final int freqmax,
    		   			   final float baselevel, 
                           final float gainfloor, 
                           final float gainceil, 
                           final float octaveMultiplier,
                           final int dumpSweptData) throws IOException
    {
        String	filename;
        int     err = 0;
        // Sides are processed in order. The loop stops at the first side whose sweep file does not
        // open, and SendCoefs runs only if err is 0 afterwards.
        for (int i = CSide.getMin(); CSide.Valid(i);	i++)
        {
        	final int side = i;			// convenience for spkeqcalibrator client
        	
            filename = Filename.SweepFilename(mContext, side);
            err = mResponse.Open(filename, dumpSweptData, side);

            if ((CError.OK(err)))
            {
                mResponse.FreqResponseProcessor(side).SetMicCalFRDCharBuf(mMicCalCharBuf);
                mResponse.FreqResponseProcessor(side).Process(freqmin,freqmax,baselevel,gainfloor,gainceil,octaveMultiplier, side);
                mResponse.Close();
            }
            else
                break;
        }

        if (err == 0)
            err = SendCoefs(true /*turnon*/);
        
        return err;
    }

    //----------------------------------------
    // TestVector0
    //
    // Analyze the test vector with prescribed
    // values, such as a PostProcess(150,20000,
    // 0,-100,100,0.56), where 150Hz and 20Khz
    // are the limits at which we zero the low 
    // and high frequencies.
    //
    // This is the "default" test.
    //----------------------------------------
    public int TestVector0() throws IOException
    {
        return TestVector0(150, 20000,	// freq min/max
        		   		   0, -100, 100, 0.56F,	// base level, floor, ceil & glue spline factor
                           "default", 0);
    }

    //----------------------------------------
    // TestVector0
    //
    // Analyze the recorded test vector and
    // write the resulting coefficients to the
    // results folder under sweepdir.
    //----------------------------------------
    public int TestVector0(int freqmin, int freqmax,	// freq range
    					   float baselevel, float gainfloor, float gainceil, float gluefactor,
                           String sweepdir,
                           int dumpSweptData) throws IOException
    {
    	// All paths hang off the external storage root. Only side 0 is analyzed, and only the left
    	// coefficient files are written.
    	String basedir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RoomCalibration/test";
        String filename;

        int side = 0;	// always left now
        filename = basedir + "/signals/playrec_testvector0.wav";
        int err = mResponse.Open(filename, dumpSweptData, side);

        if (CError.OK(err))
        {
            mResponse.FreqResponseProcessor(side).SetMicCalFRDCharBuf(mMicCalCharBuf);
            mResponse.FreqResponseProcessor(side).Process(freqmin,freqmax,baselevel,gainfloor,gainceil,gluefactor, side, sIgnoreMicComp, true);
            mResponse.Close();

            // write out results in Malcolm's format.
            String odir = basedir + "/results/win32/" + sweepdir;
            File odirDirectory = new File(odir);
            // The result of mkdirs is not checked, so an already existing folder is not an error.
            odirDirectory.mkdirs();

            String offsetmag = odir + "/coef_re_l.txt";
            String offsetphase = odir + "/coef_im_l.txt";
            mResponse.FreqResponseProcessor(side).WriteMalcolm(offsetmag, offsetphase);

            // create the reference folder.
            String refdir = basedir + "/reference/" + sweepdir;
            File refDirectory = new File(refdir);
            // The reference folder is only created here; nothing is written into it.
            refDirectory.mkdirs();
            // Only a successful Open marks data as available; a failure leaves the previous state.
            mHasData = true;
        }
        return err;
    }

    //----------------------
    // PostProcessAveraging
    // 
    // Process N times and take the average.
    //----------------------
    public int PostProcessAveraging(final int freqmin, final int freqmax)
    {
        return PostProcessAveraging(freqmin, freqmax, 0.0F, -100.0F, 100.0F, 0.56F);
    }

    //-----------------
    // PostProcessAveraging
    //
    // a) Read the raw FRDs of two sweeps.
    // b) Average them (frequency-by-frequency, of course).
    // c) Fit filter coefficients to averaged data points.
    //
    // Note that freqmin/max is only used once: for fitting the filter 
    // coefficients.
    //-----------------
    public int PostProcessAveraging(int freqmin, int freqmax,
    		   float baselevel, float gainfloor, float gainceil, float gluefactor)
    {
        int err = 0;

        // for now, just hack it to do two.!
        CSweep sft2 = new CSweep(mContext, mSampleRate);

        // Sides 0 and 1 are read from fixed relative paths, sweep1 into this object and sweep2
        // into the helper.
        mResponse.FreqResponseProcessor(0).ReadFRD("sweep1/raw_l.frd");
        mResponse.FreqResponseProcessor(1).ReadFRD("sweep1/raw_r.frd");
        sft2.mResponse.FreqResponseProcessor(0).ReadFRD("sweep2/raw_l.frd");
        sft2.mResponse.FreqResponseProcessor(1).ReadFRD("sweep2/raw_r.frd");

        // store averaged data in our own response for each side.
        // this code only supports two currently. ... enough for now.
        for (int i = CSide.getMin(); CSide.Valid(i); i++)
        {
            // AverageIn writes into this object's processor. Processing is done on a new processor
            // built from it, so the averaged raw data stay unprocessed.
            mResponse.FreqResponseProcessor(i).AverageIn(sft2.mResponse.FreqResponseProcessor(i));
            CFreqResponseProcessor processor = new CFreqResponseProcessor(mContext, mResponse.FreqResponseProcessor(i));     // leave orig data unprocessed for display benefit.
            processor.SetMicCalFRDCharBuf(mMicCalCharBuf);
            processor.Process(freqmin,freqmax,baselevel,gainfloor,gainceil, gluefactor, i);
        }
        return err;
    }

    //-----------------------
    // SweepDirty
    //
    // REMOVE STALE VIRTUAL DATA
    //
    // Remove existing virtual data, which could
    // be lingering around from a previous
    // calibration.
    //-----------------------
    void SweepDirty()
    {
    	int saveSweepIndex;

        for (int i = CSide.getMin(); CSide.Valid(i); i++)
        {                                                    
            // remove current sweep index
            Filename.Remove(Filename.VSweepFilename(mContext, i));
            Filename.Remove(Filename.VRawFilename(mContext, i));
            // remove data of sweep index 1
            saveSweepIndex = CGlobalSweepIndex.instance().getIndex();
            CGlobalSweepIndex.instance().assign(1);
            Filename.Remove(Filename.VSweepFilename(mContext, i));
            Filename.Remove(Filename.VRawFilename(mContext, i));
            CGlobalSweepIndex.instance().assign(saveSweepIndex);
        }
    }

    //-----------------
    // Analyze a single sweep()
    //
    // Create .FRD's and other analysis file 
    // based on previously recorded wav.
    // 
    // No playback/recording in the loop
    // here.
    //
    // You can call this multiple times,
    // but not concurrently since the
    // CSweepResponse object's state
    // gets modified in here.
    //
    // To call this repeatedly, simply
    // call reset() in between.
    //-----------------
    public int Analyze(final int freqMin,
    					final int freqMax,
						final float baseLevelDb,
						final float saturationLevel,
						final float boostLevel,
						final float backingStoreSizeFactor,
						final String sweepFilename,
						final int sweepId) throws IOException {
    	// The global sweep index stays at sweepId after return, also when Open fails.
    	CGlobalSweepIndex.instance().assign(sweepId);
    	final int side = 0;	// always left now
    	int retVal = mResponse.Open(sweepFilename, sweepId, side);
    	if (CError.OK(retVal)) {
    		mResponse.FreqResponseProcessor(side).SetMicCalFRDCharBuf(mMicCalCharBuf);
    		mResponse.FreqResponseProcessor(side).Process(freqMin, freqMax, baseLevelDb, saturationLevel, boostLevel, backingStoreSizeFactor, side, 
					 sIgnoreMicComp,
					 true);
        	mResponse.Close();
        	// Only a successful Open marks data as available; a failed call keeps the previous
        	// mHasData.
        	mHasData = true;
    	}
    	
    	return retVal;
    }
    
    
    public void reset() {
    	// Clears mHasData, so the getters return null until the next successful Analyze or
    	// TestVector0.
    	mResponse.reset();
    	mHasData = false;
    }
    
    /**
     * mHasData is set only by successful Analyze and TestVector0 calls; PostProcess and
     * PostProcessAveraging leave it as is. The returned array is the processor's own field, not a
     * copy.
     */
    public FRDPair[] getFrequencyResponse(int side) {
    	if (mHasData) {
    		return mResponse.FreqResponseProcessor(side).mPairRaw;
    	} else {
    		return null;	
    	}
    }
    
    public FRDPair[] getCoefficientFull(int side) {
    	if (mHasData) {
    		return mResponse.FreqResponseProcessor(side).mPair;
    	} else {
    		return null;	
    	}
    }

    public byte[] getCoefficientTransfer(int side) {
    	if (mHasData) {
    		return mResponse.FreqResponseProcessor(side).getCoefficientTransfer();
    	} else {
    		return null;	
    	}
    }
}
