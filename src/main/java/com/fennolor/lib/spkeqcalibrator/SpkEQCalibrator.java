/*
 * Analyses a recorded speaker sweep and reports the outcome to observers. Callers configure the
 * process-wide singleton, then pass a recording path, which starts run() on a new thread over a
 * fresh CSweep. The worker writes mState and mError and posts a message to a static handler. The
 * handler turns that message into an observer event on the thread that owns its Looper. Results
 * are read back through the getters, which return null until the state reaches DATA_READY.
 */
package com.fennolor.lib.spkeqcalibrator;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fennolor.lib.spkeqcalibrator.engine.CSweep;
import com.fennolor.lib.spkeqcalibrator.engine.FRDPair;
import com.fennolor.lib.utility.CallbackWrapper;
import com.fennolor.lib.utility.CtUtilityLogger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.CharBuffer;
import java.util.Observable;

public class SpkEQCalibrator extends Observable implements Runnable {

	private static final String TAG = "SpkEQCalibrator";
	
	/**
	 * Passed through to CSweep.Analyze as the sweep data type when the caller gives no other.
	 */
	public static final int SPKEQCALIBRATOR_SWEEP_DATA_VERIFICATION = 0;
	
	public static final int SPKEQCALIBRATOR_STATE_IDLE      = 0;
	public static final int SPKEQCALIBRATOR_STATE_ANALYSING = 1;
	public static final int SPKEQCALIBRATOR_STATE_DATA_READY = 2;
	
	public static final int SPKEQCALIBRATOR_ERROR_NO_ERROR        = 0;
	public static final int SPKEQCALIBRATOR_ERROR_GENERAL         = 1;
	public static final int SPKEQCALIBRATOR_ERROR_LEVEL_TOO_LOW   = 2;
	public static final int SPKEQCALIBRATOR_ERROR_LEVEL_TOO_HIGH  = 3;
	public static final int SPKEQCALIBRATOR_ERROR_FILE_LENGTH  = 4;
	
	public static final int SPKEQCALIBRATOR_EVENT_STATE_CHANGED = 1;
	public static final int SPKEQCALIBRATOR_EVENT_ERROR         = 2;
	

	/**
	 * Internal message codes posted to sDelayedHandler; the handler converts them into the public
	 * EVENT codes.
	 */
	private static final int MSG_ANALYZE = 1;
	private static final int MSG_DATA_READY = 2;
	private static final int MSG_ERROR = 3;

	private static final int COEFF_TYPE_FREQ_COMPRESSED = 4;

	private static final int DEFAULT_IGNORELO = 60;
	private static final int DEFAULT_IGNOREHI = 300;
	private static final float DEFAULT_GAIN = 0.0f;
	private static final float DEFAULT_MAX_ATTENUATION = -6.0f;
	private static final float DEFAULT_MAX_GAIN = 0.0f;
	private static final float DEFAULT_SMOOTHING = 0.6f;
	

	
	/**
	 * Static, so these survive across calls and are shared by the single instance even where the
	 * field name has an m prefix.
	 */
	private static SpkEQCalibrator sSpkEQCalibrator = null;
	private static String sRecordingFilePath = null;
	private static CharBuffer mMicCalCharBuf = null;
	private static boolean mUseExternalFolder = false;
	private static String sOutputFolderPath = null;
	/**
	 * Created in the constructor with the no-argument Handler constructor, so it binds to the
	 * Looper of whichever thread first calls instance(); that thread must have a Looper.
	 */
	private static StaticHandler sDelayedHandler = null;
	
	private Context mContext = null;
	private int mState = SPKEQCALIBRATOR_STATE_IDLE;
	private int mError = SPKEQCALIBRATOR_ERROR_NO_ERROR;
	private CSweep mSweep = null;
	private int mSampleRate = 48000;
	private int mCoefficientType = COEFF_TYPE_FREQ_COMPRESSED;
	private boolean mTestMode = false;
	private boolean mMicCompIgnore = false;
	private int mSweepDataType = SPKEQCALIBRATOR_SWEEP_DATA_VERIFICATION;

	
	private int   mIgnoreLo = DEFAULT_IGNORELO; 	// ignore low frequency region < mIgnoreLo Hz
	private int   mIgnoreHi = DEFAULT_IGNOREHI; 	// ignore indices i which is > (nBins-mIgnoreHi) equivalent to frequencies higher than mIgnoreHi
	private float mGain = DEFAULT_GAIN; 			// global gain to apply
	private float mMaxAttenuation = DEFAULT_MAX_ATTENUATION; // maximum value of attenuation
	private float mMaxGain = DEFAULT_MAX_GAIN; 		// maximum value of gain
	private float mSmoothing = DEFAULT_SMOOTHING; 	// averaging constant
	

	private SpkEQCalibrator() {
		CtUtilityLogger.v(TAG, "create SpkEQCalibrator");
		
		SpkEQCalibrator.sDelayedHandler = new StaticHandler(this);
	}
	
	/**
	 * Only the first context is kept, as its application context; call this before
	 * setRecordingFilePath, because each new CSweep receives mContext.
	 */
	public void init(Context context) {
		if (mContext == null) {
			mContext = context.getApplicationContext();
		}
	}
	
	
	/**
	 *
	 * The constructor is wrapped as instance.
	 * @return instance of SpkEQCalibrator
	 */
	public static synchronized SpkEQCalibrator instance() {
		if ( null == sSpkEQCalibrator )
			sSpkEQCalibrator = new SpkEQCalibrator();
		
		return sSpkEQCalibrator;
	}

	/**
	 * Observable only delivers notifications after setChanged(), so setting the flag here makes
	 * every call reach the observers.
	 */
	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}
	
	/**
	 * Wraps the event code and result array in a CallbackWrapper; observers run on the thread that
	 * calls this, which is the handler's thread when driven by StaticHandler.
	 */
	public void giveNotification(int event ,Object[] result) {
		CallbackWrapper msg = new CallbackWrapper(event, result);
		notifyObservers(msg);
	}
		

	/**
	 * provide the state of SpkEQCalibrator
	 */
	public int getState() {
		return mState;
	}
	

	/**
	 * provide the error of SpkEQCalibrator
	 */
	public int getError() {
		return mError;
	}


	public boolean isMicCompensationIgnore() {
		return mMicCompIgnore;
	}


	/**
	 * Updates the live sweep if one exists; otherwise the value is used when the next CSweep is
	 * built.
	 */
	public void setMicCompensationIgnore(boolean state) {
		mMicCompIgnore = state;
		if (mSweep != null)
			mSweep.SetMicCompensationIgnored(mMicCompIgnore);
	}

	
	public void useExternalFolder(boolean state) {
		mUseExternalFolder = state;
		if (mSweep != null)
			mSweep.useExternalFolder(mUseExternalFolder);
	}


	public void setOutputFolder(String outputFolder) {
		sOutputFolderPath = outputFolder;
		if (mSweep != null)
			mSweep.setOutputFolder(sOutputFolderPath);
	}


	/**
	 * The sample rate takes effect only at the next setRecordingFilePath, since it is passed to
	 * the CSweep constructor there.
	 */
	public void setParameters(int sampleRate, int coefficientType) {
		mSampleRate = sampleRate;
		mCoefficientType = coefficientType;
	}
	

	/**
	 * When true, run() feeds fixed test vectors to the sweep instead of analysing the recording.
	 */
	public void setTestMode(boolean mode) {
		mTestMode = mode;
	}


	/**
	 * These values are read by run(), so changes apply to the next analysis, not to one already
	 * running.
	 */
	public void setParams(
			int ignoreLo, 
			int ignoreHi, 
			float gain, 
			float maxAtten, 
			float maxGain, 
			float smoothing) {
		mIgnoreLo = ignoreLo;
		mIgnoreHi = ignoreHi;
		mGain = gain;
		mMaxAttenuation = maxAtten;
		mMaxGain = maxGain;
		mSmoothing = smoothing;
	}
	
	
	public int getParamIgnoreLo() {
		return mIgnoreLo;
	}


	public void setParamIgnoreLo(int paramVal) {
		mIgnoreLo = paramVal;
	}


	public int getParamIgnoreHi() {
		return mIgnoreHi;
	}


	public void setParamIgnoreHi(int paramVal) {
		mIgnoreHi = paramVal; 
	}


	public float getParamGain() {
		return mGain;
	}


	public void setParamGain(float paramVal) {
		mGain = paramVal;
	}


	public float getParamMaxAtten() {
		return mMaxAttenuation;
	}


	public void setParamMaxAtten(float paramVal) {
		mMaxAttenuation = paramVal;
	}


	public float getParamMaxGain() {
		return mMaxGain;
	}


	public void setParamMaxGain(float paramVal) {
		mMaxGain = paramVal;
	}


	public float getParamSmoothing() {
		return mSmoothing;
	}

	
	public void setParamSmoothing(float paramVal) {
		mSmoothing = paramVal;
	}


	/**
	 * Kept statically and handed to the sweep at the start of every run.
	 */
	public void setMicCalibrationFRDCharBuf(CharBuffer buf) {
		mMicCalCharBuf = buf;
	}
	

	/**
	 * Starts analysing the recorded sweep on a worker thread, unless an analysis is already running.
	 */
	public void setRecordingFilePath(String filePath, int type) {
		// A second request during analysis is dropped without notice; the earlier path and type
		// are kept.
		if (mState == SPKEQCALIBRATOR_STATE_ANALYSING)
			return;
		
		// State and error are reset and MSG_ANALYZE is queued before the worker starts, so
		// observers learn of the ANALYSING state even if the analysis ends quickly.
		mState = SPKEQCALIBRATOR_STATE_ANALYSING;
		mError = SPKEQCALIBRATOR_ERROR_NO_ERROR;
		sDelayedHandler.sendEmptyMessage(SpkEQCalibrator.MSG_ANALYZE);
		sRecordingFilePath = filePath;
		mSweepDataType = type;
		// A fresh CSweep replaces the previous one, so results from the last analysis are gone
		// once this runs.
		mSweep = new CSweep(mContext, mSampleRate, mMicCompIgnore, mUseExternalFolder, sOutputFolderPath);
		Thread thread = new Thread(this);
		thread.start();
	}
	
	
	/**
	 * Returns null unless an analysis has finished successfully; only index 0 is read from the
	 * sweep.
	 */
	public FRDPair[] getFreqResponse() {
		if (mState == SPKEQCALIBRATOR_STATE_DATA_READY) {
			return mSweep.getFrequencyResponse(0);
		}
		
		return null;
	}

	
	public FRDPair[] getCoefficientsFull() {
		if (mState == SPKEQCALIBRATOR_STATE_DATA_READY) {
			return mSweep.getCoefficientFull(0);
		}
		return null;
	}
	
	
	public byte[] getCoefficientsForTransfer() {
		if (mState == SPKEQCALIBRATOR_STATE_DATA_READY) {
			return mSweep.getCoefficientTransfer(0);
		}
		return null;
	}
	
	
	@Override
	public void run() {
		try {
			// The sweep is reset and given the mic calibration buffer before analysis, so a buffer
			// set after the previous run still applies.
			mSweep.reset();
			mSweep.SetMicCalibrationFRDCharBuf(mMicCalCharBuf);
			
			int errCode = 0;
			
			if (mTestMode == false) 
			{
				errCode = mSweep.Analyze(mIgnoreLo, mIgnoreHi, mGain, mMaxAttenuation, 
						mMaxGain, mSmoothing, sRecordingFilePath, mSweepDataType);	
			} 
			else 
			{
				// Two vectors run in a row, but only the second one's return code decides success.
				mSweep.TestVector0(150, 20000, 0.0f, -15.0f, 5.0f, 0.6f, "default", 0);
				errCode = mSweep.TestVector0(100, 10000, 0.2f, -10.0f, 8.0f, 0.3f, "test1", 0);	
			}
			
			
			// Zero from the sweep means success; any other value goes to the error branch.
			if (errCode == 0) 
			{
				CtUtilityLogger.i(TAG, "Sweep Data Ready");
				mState = SPKEQCALIBRATOR_STATE_DATA_READY;
				mError = SpkEQCalibrator.SPKEQCALIBRATOR_ERROR_NO_ERROR;
				sDelayedHandler.sendEmptyMessage(SpkEQCalibrator.MSG_DATA_READY);
				
			} 
			else 
			{
				// Returning to IDLE lets a new setRecordingFilePath start another analysis.
				mState = SPKEQCALIBRATOR_STATE_IDLE;
			
				// Three specific return codes map to level-too-low, level-too-high and file-length
				// errors; any other nonzero code becomes GENERAL.
				if (errCode == -1073741821) 
				{
					CtUtilityLogger.w(TAG, "Sweep Audio Too Soft");
					mError = SPKEQCALIBRATOR_ERROR_LEVEL_TOO_LOW;
				} 
				else if (errCode == -1073741820) 
				{
					CtUtilityLogger.w(TAG, "Sweep Audio Clipping");
					mError = SPKEQCALIBRATOR_ERROR_LEVEL_TOO_HIGH;
				}
				else if (errCode == -1073741817) 
				{
					CtUtilityLogger.e(TAG, "Sweep File Length too short");
					mError = SPKEQCALIBRATOR_ERROR_FILE_LENGTH;
				}
				else
				{
					CtUtilityLogger.e(TAG, "Unknown Error");
					mError = SPKEQCALIBRATOR_ERROR_GENERAL;
				}
				
				sDelayedHandler.sendEmptyMessage(SpkEQCalibrator.MSG_ERROR);
			}
			
		} catch (IOException e) {
			// A failure to read the recording follows the same path as an unknown error: IDLE
			// state, GENERAL error and an error message.
			e.printStackTrace();
			mState = SPKEQCALIBRATOR_STATE_IDLE;
			mError = SPKEQCALIBRATOR_ERROR_GENERAL;
			sDelayedHandler.sendEmptyMessage(SpkEQCalibrator.MSG_ERROR);
		}
	}
	
	/**
	 * Holds the calibrator through a weak reference, so queued messages do not keep it alive;
	 * messages that arrive after it is collected are ignored.
	 */
	static class StaticHandler extends Handler  {
    	private final WeakReference<SpkEQCalibrator> mTarget;
    	
	    StaticHandler(SpkEQCalibrator target) {
	    	mTarget = new WeakReference<SpkEQCalibrator>(target);
	    }
	    
	    @Override
	    public void handleMessage(Message m) {
	    	SpkEQCalibrator target = mTarget.get();
	    	if( target != null ) {
	    		// MSG_ANALYZE and MSG_DATA_READY both raise STATE_CHANGED with no payload, so
	    		// observers must call getState() to tell analysing from data ready.
	    		CtUtilityLogger.v(TAG, "sDelayedHandler - handleMessage");
	    		
	    		// notify state changed
	    		if (m.what == SpkEQCalibrator.MSG_ANALYZE)
	    			target.giveNotification(SpkEQCalibrator.SPKEQCALIBRATOR_EVENT_STATE_CHANGED, null);
	    		
	    		// notify data ready
	    		else if (m.what == SpkEQCalibrator.MSG_DATA_READY)
	    			target.giveNotification(SpkEQCalibrator.SPKEQCALIBRATOR_EVENT_STATE_CHANGED, null);
	    		
	    		// notify error
	    		else if (m.what == SpkEQCalibrator.MSG_ERROR)
	    			target.giveNotification(SpkEQCalibrator.SPKEQCALIBRATOR_EVENT_ERROR, null);
	    	}
	    }
	}

}
