/*
 * Runs one room calibration cycle against a sound device. It records the microphone while the
 * device plays a sweep tone, hands the recording to SpkEQCalibrator for analysis, and sends the
 * resulting coefficients back to the device as a preset. Requests go out through the
 * CtSoundCoreManager and SpkEQCalibrator singletons. Their replies, and the CustomAudioRecorder
 * state changes, come back through one shared Observer that routes them to private handlers; these
 * advance the cycle and pass Event values or ActivePresetCallback objects to this class's own
 * observers. prepare() must run first, and CONTROL_READY follows once the device reports room
 * calibration initialized. A sweep then runs in this order: recorder RECORDING, effects off, tone
 * on, timer, recording stopped, effects restored, and AUDIOSWEEP_COMPLETE or AUDIOSWEEP_STOPPED.
 */
package com.fennolor.logic.roomcalibration;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.fennolor.lib.soundcoreMgr.CtSoundCoreManager;
import com.fennolor.lib.soundcoreMgr.etContext;
import com.fennolor.lib.soundcoreMgr.etFeature;
import com.fennolor.lib.soundcoreMgr.etParam;
import com.fennolor.lib.soundcoreMgr.etParamRoomCalibration;
import com.fennolor.lib.soundcoreMgr.etParamSweepTone;
import com.fennolor.lib.soundcoreMgr.stParamEx;
import com.fennolor.lib.spkeqcalibrator.SpkEQCalibrator;
import com.fennolor.lib.spkeqcalibrator.engine.FRDPair;
import com.fennolor.lib.utility.CallbackWrapper;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.lib.utility.CtUtilitySystemCheck;
import com.fennolor.lib.utility.CtUtilityTime;
import com.fennolor.lib.utility.CtUtilityTimer;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManagerCallbackWrapper;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManagerEvents;
import com.fennolor.protocol.definitions.CtSoundCoreCommands;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.CharBuffer;
import java.util.Observable;
import java.util.Observer;

/**
 * This class, CalibrationControl controls the whole calibration process, which
 * includes sending the audio sweep tone and performing analysis.
 * 
 * The control is classed as ready after the following steps: 
 * 1) prepare() 
 * 2) Message(CONTROL_READY)
 */
public class CalibrationControl extends Observable 
{
	private static final String TAG = "CalibrationControl";
	
	/**
	 * Root of every output path; getTempAudioSweepFile() appends it either to the external storage
	 * root or to the app cache directory.
	 */
	private static final String BASE_FOLDER = "/RoomCalibration/";

	//internal variables
	private static boolean mUseExternalFolder = false;
	/**
	 * When true, every ANALYZE sweep writes into BASE_FOLDER + "Default/" and replaces the
	 * previous files; when false, each ANALYZE sweep gets a new time-named folder. This field and
	 * the folder fields below are static, so every instance shares them.
	 */
	private static boolean mOverwriteFiles = true;
	/**
	 * Only stored and read back through its setter and getter in this class.
	 */
	private static boolean mRmCalTuningEnabled = false;
	
	/**
	 * Relative folder below the storage root. Each ANALYZE sweep replaces it, while a VERIFY sweep
	 * reuses it unchanged, so a verify recording lands beside the last analysis.
	 */
	private static String mOutputFolder = BASE_FOLDER + "Default/";
	/**
	 * Created in prepare() and cleared in reset(); the sweep timer posts its completion through
	 * it.
	 */
	private static Handler mTimerHandler = null;
	/**
	 * Non-null only between the start of the tone and stopRecording(), which stops and clears it.
	 */
	private static CtUtilityTimer mSweepToneTimer = null;

	/**
	 * Channel passed to startTone() and stopTone() for the current sweep; overloads without a
	 * channel use mSimuSweepChannel.
	 */
	private int mAudioSweepChannel;
	/**
	 * Bytes sent to the device by setCalibrationData(). A finished analysis fills it, or it is
	 * read from a file; it is cleared when a new analysis starts.
	 */
	private byte[] mAudioSweepCoefficient;
	/**
	 * Response from the last finished analysis; null while an analysis is running.
	 */
	private FRDPair[] mAudioSweepFrequencyResponse;
	/**
	 * Mode of the most recent sweep. It decides whether speaker EQ stays on during the sweep and
	 * which flag startAnalysis() passes to the calibrator.
	 */
	private SweepMode mAudioSweepMode;
	/**
	 * Obtained in initRecorder() and reused by later sweeps; reset() of this class drops it.
	 */
	private CustomAudioRecorder mRecorder;
	/**
	 * Non-null from startRecording() until the recorder reports STOPPED or an error, so a second
	 * call does not start another thread.
	 */
	private RecordingThread mRecordingThread = null;
	/**
	 * Set only when the device reports INIT_ROOM_CALIBRATION_COMPLETE.
	 */
	private boolean mReady = false;

	private Context mContext;

	private SpkEQCalibrator mSpkEQCalibrator = null;
	private CtSoundCoreManager mSoundCoreMgr = null;

	private File mAudioSweepFile = null;

	/**
	 * True between setSpeakerSettings() and restoreSpeakerSettings(). Both the timer path and
	 * stopAudioSweep() call restore, and this flag makes the cached values apply at most once per
	 * change.
	 */
	private boolean mSpeakerSettingsChanged = false;
	// if user doesn't specified the duration, use default durtaion instead.
	private int mSimuSweepChannel = 0xFF;
	
	/**
	 * Fallback in seconds, used when setAudioSweepDuration() gets a value outside 1 to 20.
	 */
	private int mSweepToneDefaultDuration = 6;
	private int mSweepToneDuration = mSweepToneDefaultDuration;
	/**
	 * Extra seconds the recording runs past the tone. With the default 6 s tone, the timer fires
	 * after (6 + 4) * 1000 = 10000 ms.
	 */
	private int ADDITIONAL_REC_DURATION = 4;

	/**
	 * Cause of the last CONTROL_ERROR; only the start of an analysis resets it to NO_ERROR.
	 */
	private CalibrationError mError = CalibrationError.NO_ERROR;

	/**
	 * These six hold the effect enable values read from the device before a sweep.
	 * cacheSpeakerSettingParam() fills them from GETPARAM replies and restoreSpeakerSettings()
	 * writes them back; each stays 0 until a reply for it arrives.
	 */
	private float mSurroundState = 0;
	private float mCrystalizerState = 0;
	private float mSVMState = 0;
	private float mDAState = 0;
	private float mBassState = 0;
	private float mEQState = 0;

	/**
	 * True from startAudioSweep() until the recorder reports STOPPED or an error; recorder events
	 * outside that window are ignored.
	 */
	private boolean mPerformAudioSweep = false;
	/**
	 * Marks a stop requested by the caller or caused by an error, so STOPPED reports
	 * AUDIOSWEEP_STOPPED instead of AUDIOSWEEP_COMPLETE; cancel() also checks it to skip a second
	 * stop.
	 */
	private boolean mStopAudioSweep = false;

	/**
	 * One listener is shared by the manager, the calibrator and the recorder. It tells the sources
	 * apart with equals() and drops payload types it does not expect.
	 */
	private Observer mObserver = new Observer() 
	{
		@Override
		public void update(Observable observable, Object data) 
		{
			CtUtilityLogger.i(TAG, "update()");

			if (observable.equals(mSoundCoreMgr)) 
			{
				if (data instanceof CtBluetoothDeviceManagerCallbackWrapper) 
				{
					processSoundCoreMgrResponse((CtBluetoothDeviceManagerCallbackWrapper) data);
				} 
				else if (data instanceof CtSoundCoreManager.EVENT) 
				{
					handleSoundCoreMgrEvent((CtSoundCoreManager.EVENT) data);
				}
			} 
			else if (observable.equals(mSpkEQCalibrator)) 
			{
				if (data instanceof CallbackWrapper)
				{
					handleSpkEQCalibratorEvent((CallbackWrapper) data);
				}
			} 
			else if (observable.equals(mRecorder)) 
			{
				if (data instanceof CallbackWrapper) 
				{
					handleCustomAudioRecorderEvent((CallbackWrapper) data);
				}
			}
		}
	};

	/**
	 * Sets up the calibrator with the current static folder settings, but registers no observers
	 * until prepare().
	 */
	CalibrationControl(Context context) 
	{
		mSoundCoreMgr = CtSoundCoreManager.instance();
		mSpkEQCalibrator = SpkEQCalibrator.instance();

		mContext = context;

		mSpkEQCalibrator.init(context);
		mSpkEQCalibrator.useExternalFolder(mUseExternalFolder);
		mSpkEQCalibrator.setOutputFolder(mOutputFolder);
	}

	/************************************************************************************
	 * Initialization/ Uninitialization functions
	 ***********************************************************************************/

	public void prepare() 
	{
		// new Handler() binds to the Looper of the calling thread, so the sweep timer's completion
		// later runs on that thread.
		mTimerHandler = new Handler();

		mSoundCoreMgr.addObserver(mObserver);
		mSpkEQCalibrator.addObserver(mObserver);

		// Initialization finishes asynchronously: INIT_ROOM_CALIBRATION_COMPLETE from the manager
		// sets mReady and raises CONTROL_READY.
		mSoundCoreMgr.requestControl();
		mSoundCoreMgr.initRoomCalibration();
	}

	public void reset() 
	{
		// Undoes prepare(), in this order: the handler, both observers, then the control held on
		// the manager.
		mTimerHandler = null;

		mSpkEQCalibrator.deleteObserver(mObserver);
		mSoundCoreMgr.deleteObserver(mObserver);
		mSoundCoreMgr.releaseControl();

		// Dropping the recorder makes the next initRecorder() obtain and observe a new instance
		// instead of resetting this one.
		if (mRecorder != null) 
		{
			mRecorder.deleteObserver(mObserver);
			mRecorder = null;
		}

		giveNotification(Event.CONTROL_RESET);
	}

	public void cancel() 
	{
		// Skips the stop when one is already in progress and its STOPPED event has not yet
		// arrived.
		if (mStopAudioSweep == false) 
		{
			stopAudioSweep();
		}
	}

	/************************************************************************************
	 * setter/ getter functions
	 ***********************************************************************************/

	public boolean isReady()
	{
		return mReady;
	}

	/**
	 * Check is using micphone compensation curve to calculate the audio
	 * response
	 *
	 * @return true indicate it is not to use compensation curve
	 */
	public boolean isMicCompensationIgnore()
	{
		return mSpkEQCalibrator.isMicCompensationIgnore();
	}

	/**
	 * Set ignore microphone compensate
	 *
	 * @param state TRUE: Do not use compensation curve
	 */
	public void setMicCompensationIgnore(boolean state)
	{
		mSpkEQCalibrator.setMicCompensationIgnore(state);
	}

	/**
	 * Check the output folder is external folder or not.
	 *
	 * @return TRUE indicate is using external folder
	 */
	public boolean isUsingExternalFolder() {
		boolean isExternalFolder = false;
		isExternalFolder = mUseExternalFolder;

		return isExternalFolder;
	}

	/**
	 * Set specified output folder for storing recording file.
	 * Default undefined directory will be used if the function is not called.
	 * @param state TRUE indicate is using external folder
	 */
	public void useExternalFolder(boolean state)
	{
		// Choosing external storage turns overwriting off, giving time-named folders; choosing
		// internal storage turns it back on.
		mUseExternalFolder = state;
		mSpkEQCalibrator.useExternalFolder(state);
		overwritingRmCalFiles(!mUseExternalFolder);
	}

	public boolean isRmCalTuningEnabled()
	{
		return mRmCalTuningEnabled;
	}

	public void setRmCalTuningEnabled(boolean state)
	{
		mRmCalTuningEnabled = state;
	}

	public boolean isOverwritingRmCalFiles() { return mOverwriteFiles; }

	public void overwritingRmCalFiles(boolean state) { mOverwriteFiles = state; }

	/**
	 * This getter and the get/set pairs below pass straight through to the calibrator. Their
	 * current values are also written to info.txt at the start of each ANALYZE sweep.
	 */
	public int getRmCalParamIgnoreLo()
	{
		int paramVal = 0;
		paramVal = mSpkEQCalibrator.getParamIgnoreLo();

		return paramVal;
	}

	public void setRmCalParamIgnoreLo(int paramVal)
	{
		mSpkEQCalibrator.setParamIgnoreLo(paramVal);
	}

	public int getRmCalParamIgnoreHi()
	{
		int paramVal = 0;
		paramVal = mSpkEQCalibrator.getParamIgnoreHi();

		return paramVal;
	}

	public void setRmCalParamIgnoreHi(int paramVal)
	{
		mSpkEQCalibrator.setParamIgnoreHi(paramVal);
	}

	public float getRmCalParamGain()
	{
		float paramVal = 0.0f;
		paramVal = mSpkEQCalibrator.getParamGain();

		return paramVal;
	}

	public void setRmCalParamGain(float paramVal)
	{
		mSpkEQCalibrator.setParamGain(paramVal);
	}

	public float getRmCalParamMaxAtten()
	{
		float paramVal = 0.0f;
		paramVal = mSpkEQCalibrator.getParamMaxAtten();

		return paramVal;
	}

	public void setRmCalParamMaxAtten(float paramVal)
	{
		mSpkEQCalibrator.setParamMaxAtten(paramVal);
	}

	public float getRmCalParamMaxGain()
	{
		float paramVal = 0.0f;
		paramVal = mSpkEQCalibrator.getParamMaxGain();

		return paramVal;
	}

	public void setRmCalParamMaxGain(float paramVal)
	{
		mSpkEQCalibrator.setParamMaxGain(paramVal);
	}

	public float getRmCalParamSmoothing()
	{
		float paramVal = 0.0f;
		paramVal = mSpkEQCalibrator.getParamSmoothing();

		return paramVal;
	}

	public void setRmCalParamSmoothing(float paramVal)
	{
		mSpkEQCalibrator.setParamSmoothing(paramVal);
	}

	public void setAudioSweepDuration(int duration) 
	{
		// Out-of-range input falls back instead of failing: 0 or 25 gives 6 s, while 10 gives 10
		// s.
		if (duration < 1 || duration > 20) 
		{
			mSweepToneDuration = mSweepToneDefaultDuration;
		} 
		else 
		{
			mSweepToneDuration = duration;
		}
	}

	/************************************************************************************
	 * Audiosweep functions
	 ***********************************************************************************/

	/**
	 * start the audiosweep at SimuSweep Channel.
	 */
	public void startAudioSweep(SweepMode audioSweepMode) 
	{
		// The file is chosen before the sweep starts; for ANALYZE this also picks the output
		// folder and writes info.txt.
		startAudioSweep(mSimuSweepChannel, getTempAudioSweepFile(audioSweepMode), audioSweepMode);
	}
	
	/**
	 * Start audiosweep with temporary file at specified channel.If specified
	 * channel is SimuSweep use mSimuSweepChannel
	 */
	public void startAudioSweep(int channel, SweepMode audioSweepMode) 
	{
		startAudioSweep(channel, getTempAudioSweepFile(audioSweepMode), audioSweepMode);
	}
	
	/**
	 * start the audio sweep at SimuSweep Channel.
	 */
	public void startAudioSweep(File audioSweepFile, SweepMode audioSweepMode) 
	{
		startAudioSweep(mSimuSweepChannel, audioSweepFile, audioSweepMode);
	}

	/**
	 * Start audio sweep at specified channel, note user should specify
	 * mSimuSweepChannel if device is using simusweep
	 */
	public void startAudioSweep(int audioSweepChannel, File audioSweepFile, SweepMode audioSweepMode) 
	{
		// The parent folder must already exist; getTempAudioSweepFile() creates it with mkdirs()
		// before returning the path.
		if (audioSweepFile.getParentFile().isDirectory()) 
		{
			mPerformAudioSweep = true;
			mStopAudioSweep = false;

			mAudioSweepMode = audioSweepMode;
			mAudioSweepChannel = audioSweepChannel;
			mAudioSweepFile = audioSweepFile;

			initRecorder(); 							// start the recording -> raise startTone()
			// initRecorder() leaves mRecorder null, after raising CONTROL_ERROR, when no recorder
			// can be obtained, so recording starts only with a recorder.
			if (mRecorder != null) 
			{
				startRecording();
			}
		} 
		else 
		{
			CtUtilityLogger.e(TAG, "startAudioSweep() - Invalid audio sweep file:" + audioSweepFile.getAbsolutePath());
			mError = CalibrationError.AUDIOSWEEP_ERROR_GENERAL;
			giveNotification(Event.CONTROL_ERROR);
		}
	}

	public void stopAudioSweep() 
	{
		stopAudioSweep(mSimuSweepChannel);
	}

	public void stopAudioSweep(int channel) 
	{
		// Set before stopping, so the STOPPED event from the recorder reports AUDIOSWEEP_STOPPED.
		mStopAudioSweep = true;

		// The tone goes off first, then the recorder is stopped and released, then the effects are
		// restored; the restore does nothing if the sweep never reached RECORDING.
		stopTone(channel);
		stopRecording();

		restoreSpeakerSettings();
	}

	public File getAudioSweepFile() 
	{
		return mAudioSweepFile;
	}

	/**
	 * Start the analysis processing, prerequisite audiosweep is performed
	 */
	public void startAnalysis() 
	{
		startAnalysis(mAudioSweepFile);
	}

	/**
	 * Start the analysis processing on the specified file
	 */
	public void startAnalysis(File audioSweepFile) 
	{
		// The field is replaced even when the file is missing, so getAudioSweepFile() then returns
		// the rejected file.
		mAudioSweepFile = audioSweepFile;

		if (mAudioSweepFile != null && mAudioSweepFile.exists()) 
		{
			mError = CalibrationError.NO_ERROR;
			mAudioSweepFrequencyResponse = null;
			mAudioSweepCoefficient = null;

			// The calibrator runs the analysis and reports back through the observer as
			// ANALYSIS_STARTED, then ANALYSIS_COMPLETE. The flag is 1 only when the last sweep was
			// ANALYZE; it is 0 for VERIFY, or when mAudioSweepMode is still null because no sweep
			// has run.
			mSpkEQCalibrator.setRecordingFilePath(mAudioSweepFile.getAbsolutePath(),
					(mAudioSweepMode == SweepMode.ANALYZE ? 1 : 0));
		} 
		else 
		{
			CtUtilityLogger.e(TAG, "No audio sweep file available for analysis");
			mError = CalibrationError.ANALYSIS_ERROR_GENERAL;
			giveNotification(Event.CONTROL_ERROR);
		}
	}

	public void setMicCalibrationFRDCharBuf(CharBuffer buffer) 
	{
		mSpkEQCalibrator.setMicCalibrationFRDCharBuf(buffer);
	}

	public CalibrationError getError() 
	{
		return mError;
	}

	public FRDPair[] getAudioSweepFrequencyResponse() 
	{
		return mAudioSweepFrequencyResponse;
	}

	public byte[] getAudioSweepCoefficient() 
	{
		return mAudioSweepCoefficient;
	}

	/**
	 * Set the calibration preset to SimuSweep channel with
	 * mAudioSweepCoefficient generated from analysis
	 */
	public void setCalibrationData(int presetIndex) 
	{
		setCalibrationData(presetIndex, mSimuSweepChannel);
	}

	/**
	 * Set the calibration preset to SimuSweep channel with
	 * the coefficients read from the specified file
	 */
	public void setCalibrationData(int presetIndex, File coefficientfile) 
	{
		// Null when the file is missing or unreadable, and that null is what gets sent.
		mAudioSweepCoefficient = getAudioSweepCoefficient(coefficientfile);
		setCalibrationData(presetIndex, mSimuSweepChannel);
	}

	/**
	 * Set the calibration preset to specified channel with
	 * the coefficients read from the specified file
	 */
	public void setCalibrationData(int presetIndex, int channel, File coefficientfile) 
	{
		mAudioSweepCoefficient = getAudioSweepCoefficient(coefficientfile);
		setCalibrationData(presetIndex, channel);
	}	
	
	/**
	 * Set the calibration data on specified preset and channel
	 */
	public void setCalibrationData(int presetIndex, int channel) 
	{
		// Completion is reported later, when the device replies to the coefficient setup command;
		// processSoundCoreMgrResponse() raises SETCOEFFICIENT_COMPLETE then.
		giveNotification(Event.SETCOEFFICIENT_STARTED);
		mSoundCoreMgr.setRoomCalibrationCoefficient(presetIndex, channel,
				mAudioSweepCoefficient);
	}

	/**
	 * 
	 * set the active preset on specified index
	 * 
	 * @param index
	 *            the preset index
	 */
	public void setActivePreset(int index) 
	{
		mSoundCoreMgr.setRoomCalibrationPreset(index);
	}

	public void getActivePreset() 
	{
		// Returns nothing. The index arrives later as a device reply and is passed to observers as
		// an ActivePresetCallback.
		mSoundCoreMgr.getActiveRoomCalibrationPreset();
	}

	/**
	 * 
	 * @return int number of preset supported
	 */
	public int getNumPresets() 
	{
		int presetCount = 0;
		
		presetCount = mSoundCoreMgr.getRoomCalibrationNumPresets();

		return presetCount;
	}

	/**
	 * 
	 * @return int the room calibration bounds
	 */
	public int getBounds() 
	{
		int bound = 0;
		
		// Each setup getter here asks the manager for the setup parameters on every call and
		// returns one field of them.
		bound = mSoundCoreMgr.getRoomCalibrationSetupParam().getBounds();

		return bound;
	}

	/**
	 * 
	 * @return CoefficientType the coefficient type, or null if unknown
	 */
	public CoefficientType getCoefficientType() 
	{
		CoefficientType type = null;
		
		// Any value not listed leaves type as null.
		switch (mSoundCoreMgr.getRoomCalibrationSetupParam().getCoefficientType())
		{
			case Time_Uncompress: 
			{
				type = CoefficientType.TIME_UNCOMPRESS; 
				break;
			}
			
			case Time_Compress: 
			{
				type = CoefficientType.TIME_COMPRESS;
				break;
			}
			
			case Frequency_Uncompress: 
			{
				type = CoefficientType.FREQUENCY_UNCOMPRESS; 
				break;
			}
			
			case Frequency_Compress: 
			{
				type = CoefficientType.FREQUENCY_COMPRESS;
				break;
			}
		}

		return type;
	}

	/**
	 * 
	 * @return int number of channels
	 */
	public int getNumChannels() 
	{
		int numchannels = 0;
		
		numchannels = mSoundCoreMgr.getRoomCalibrationSetupParam().getNumChannels();

		return numchannels;
	}

	/**
	 * 
	 * @return int number of subwoofers
	 */
	public int getNumSubwoofers() 
	{
		int numsubwoofers = 0;
		
		numsubwoofers = mSoundCoreMgr.getRoomCalibrationSetupParam().getNumSubwoofers();

		return numsubwoofers;
	}

	public SweepType getSweepType() 
	{
		SweepType type = null;
		
		// Any sweep type other than these two yields null.
		switch (mSoundCoreMgr.getRoomCalibrationSetupParam().getSweepType())
		{
			case SimuSweep: 
			{
				type = SweepType.SIMU_SWEEP; 
				break;
			}
			
			case IndividualSweep: 
			{
				type = SweepType.INDIVIDUAL_SWEEP;
				break;
			}
		}

		return type;
	}

	/**
	 * Is GetCoefficient supported
	 * 
	 * @return boolean
	 */
	public boolean supportGetCoefficient() 
	{
		boolean support = false;
		
		support = mSoundCoreMgr.getRoomCalibrationSetupParam().supportGetCoefficient();

		return support;
	}

	/**
	 * Is RoomCalibration Preset Name supported
	 * 
	 * @return true if preset names are supported
	 */
	public boolean supportPresetName() 
	{
		boolean support = false;
		
		support = mSoundCoreMgr.getRoomCalibrationSetupParam().supportPresetName();
		
		return support;
	}

	/**
	 * check whether the preset is customizable
	 * 
	 * @param presetIndex
	 *            int
	 * @return boolean true indicate customizable
	 */
	public boolean isPresetCustomizable(int presetIndex) 
	{
		boolean customizable = false;

		// The index goes to the manager unchecked; the same holds for the other preset info
		// getters.
		customizable = mSoundCoreMgr.getRoomCalibrationPresetInfo(presetIndex).isCustomizable();

		return customizable;
	}

	/**
	 * Is the default preset for the specified index
	 * 
	 * @param presetIndex the preset index
	 * @return true if the preset is the default one
	 */
	public boolean isPresetDefault(int presetIndex) 
	{
		boolean dfltPreset = false;
		
		dfltPreset = mSoundCoreMgr.getRoomCalibrationPresetInfo(presetIndex).isDefault();

		return dfltPreset;
	}

	/**
	 * get the preset name for the specified index
	 * 
	 * @param index
	 *            int
	 * @return String the preset name
	 */
	public String getPresetName(int index) 
	{
		String name = "";

		name = mSoundCoreMgr.getRoomCalibrationPresetInfo(index).getName();

		return name;
	}

	/**
	 * Set the preset name for specified index
	 * 
	 * @param index the preset index
	 * @param name the preset name
	 */
	public void setPresetName(int index, String name) 
	{
		mSoundCoreMgr.setRoomCalibrationPresetName(index, name);
	}

	/************************************************************************************
	 * General functions
	 ***********************************************************************************/

	// Retrieve the speaker settings
	private void getSpeakerSettings() 
	{
		// Only sends the request. Replies arrive as GETPARAM responses and are cached by
		// cacheSpeakerSettingParam(); the six feature/param slots match those in
		// setSpeakerSettings() and restoreSpeakerSettings().
		stParamEx params = new stParamEx(6);

		params.feature[0] = etFeature.eFeature_Effects_CMSS3D;
		params.param[0] = etParam.eParamCMSS3D_Enable;

		params.feature[1] = etFeature.eFeature_Effects_DialogPlus;
		params.param[1] = etParam.eParamDialogPlus_Enable;

		params.feature[2] = etFeature.eFeature_Effects_Crystalizer;
		params.param[2] = etParam.eParamCrystalizer_Enable;

		params.feature[3] = etFeature.eFeature_Effects_SmartVolume;
		params.param[3] = etParam.eParamSmartVolume_Enable;

		params.feature[4] = etFeature.eFeature_Effects_XBass;
		params.param[4] = etParam.eParamXBass_Enable;

		params.feature[5] = etFeature.eFeature_Effects_GraphicEQ;
		params.param[5] = etParam.eParamEQ_Enable;

		mSoundCoreMgr.GetParamValues(etContext.eContext_Standard, params);
	}

	// Set the speaker settings
	private void setSpeakerSettings(SweepMode audioSweepMode) 
	{
		// Sets all six effects to 0, so the sweep is recorded with them switched off.
		stParamEx params = new stParamEx(6);

		params.feature[0] = etFeature.eFeature_Effects_CMSS3D;
		params.param[0] = etParam.eParamCMSS3D_Enable;
		params.value[0] = 0;

		params.feature[1] = etFeature.eFeature_Effects_DialogPlus;
		params.param[1] = etParam.eParamDialogPlus_Enable;
		params.value[1] = 0;

		params.feature[2] = etFeature.eFeature_Effects_Crystalizer;
		params.param[2] = etParam.eParamCrystalizer_Enable;
		params.value[2] = 0;

		params.feature[3] = etFeature.eFeature_Effects_SmartVolume;
		params.param[3] = etParam.eParamSmartVolume_Enable;
		params.value[3] = 0;

		params.feature[4] = etFeature.eFeature_Effects_XBass;
		params.param[4] = etParam.eParamXBass_Enable;
		params.value[4] = 0;

		params.feature[5] = etFeature.eFeature_Effects_GraphicEQ;
		params.param[5] = etParam.eParamEQ_Enable;
		params.value[5] = 0;

		// Set params
		mSoundCoreMgr.SetParamValues(etContext.eContext_Standard, params, false);

		// Set Room Calibration
		float enable = (audioSweepMode.equals(SweepMode.VERIFY) ? 1 : 0);
		// Speaker EQ is enabled only for VERIFY. A verify sweep therefore plays through the stored
		// calibration, while ANALYZE records the speakers with it off.
		mSoundCoreMgr.SetParamValue(etContext.eContext_Standard, etFeature.eFeature_RoomCalibration,
								       	etParamRoomCalibration.eParamSpkEq_Enable, enable, false);

		// Arms restoreSpeakerSettings() for the end of the sweep.
		mSpeakerSettingsChanged = true;
	}

	// Restore previous speaker settings
	private void restoreSpeakerSettings() 
	{
		// Guarded so that both the timer and stopAudioSweep() can call this, while the values
		// apply at most once per setSpeakerSettings().
		if (mSpeakerSettingsChanged) 
		{
			CtUtilityLogger.d(TAG, "Restoring Spk Settings");

			CtUtilityLogger.i(TAG, "mSurroundState:" + mSurroundState);
			CtUtilityLogger.i(TAG, "mDAState:" + mDAState);
			CtUtilityLogger.i(TAG, "mCrystalizerState:" + mCrystalizerState);
			CtUtilityLogger.i(TAG, "mSVMState:" + mSVMState);
			CtUtilityLogger.i(TAG, "mBassState:" + mBassState);
			CtUtilityLogger.i(TAG, "mEQState:" + mEQState);

			// Uses whatever GETPARAM replies had arrived; a feature with no reply is restored as
			// 0.
			stParamEx params = new stParamEx(6);

			params.feature[0] = etFeature.eFeature_Effects_CMSS3D;
			params.param[0] = etParam.eParamCMSS3D_Enable;
			params.value[0] = mSurroundState;

			params.feature[1] = etFeature.eFeature_Effects_DialogPlus;
			params.param[1] = etParam.eParamDialogPlus_Enable;
			params.value[1] = mDAState;

			params.feature[2] = etFeature.eFeature_Effects_Crystalizer;
			params.param[2] = etParam.eParamCrystalizer_Enable;
			params.value[2] = mCrystalizerState;

			params.feature[3] = etFeature.eFeature_Effects_SmartVolume;
			params.param[3] = etParam.eParamSmartVolume_Enable;
			params.value[3] = mSVMState;

			params.feature[4] = etFeature.eFeature_Effects_XBass;
			params.param[4] = etParam.eParamXBass_Enable;
			params.value[4] = mBassState;

			params.feature[5] = etFeature.eFeature_Effects_GraphicEQ;
			params.param[5] = etParam.eParamEQ_Enable;
			params.value[5] = mEQState;

			// Set params
			mSoundCoreMgr.SetParamValues(etContext.eContext_Standard, params, false);

			// Set Room Calibration
			float enable = 1;
			// Speaker EQ is always switched back on here, whatever its state was before the sweep.
			mSoundCoreMgr.SetParamValue(etContext.eContext_Standard, etFeature.eFeature_RoomCalibration,
					etParamRoomCalibration.eParamSpkEq_Enable, enable, false);

			mSpeakerSettingsChanged = false;
		}
	}

	/**
	 * setChanged() is needed because Observable.notifyObservers() sends nothing unless the changed
	 * flag is set.
	 */
	private void giveNotification(Event event) 
	{
		setChanged();
		notifyObservers(event);
	}

	private void giveNotification(ActivePresetCallback data) 
	{
		setChanged();
		notifyObservers(data);
	}

	/**
	 * Builds the recording path. For ANALYZE it first picks the folder and afterwards writes
	 * info.txt; VERIFY keeps whatever folder the last ANALYZE chose, or Default/ if none ran.
	 */
	private File getTempAudioSweepFile(SweepMode audioSweepMode) 
	{
		String filename;

		if (audioSweepMode == SweepMode.ANALYZE)
		{
			filename = "MySweepToneAnalyze.wav";

			if (mOverwriteFiles)
			{
				mOutputFolder = BASE_FOLDER + "Default/";
			}
			else
			{
				// Each ANALYZE sweep then gets its own folder named from the current time down to
				// milliseconds, so earlier recordings are kept.
				String folderPath = CtUtilityTime.getDateTimeString(CtUtilityTime.getCurrentTime(), "yyyyMMdd-HHmmss-SSS/");
				mOutputFolder = BASE_FOLDER + folderPath;
			}

			// The calibrator is pointed at the same folder, so its output sits next to the
			// recording.
			mSpkEQCalibrator.setOutputFolder(mOutputFolder);
		}
		else
		{
			filename = "MySweepToneVerify.wav";
		}

		String infoFile;
		
		if (mUseExternalFolder)
		{
			// The folder is created here because startAudioSweep() rejects a path whose parent is
			// not a directory.
			File externalFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + mOutputFolder);
			externalFolder.mkdirs();

			mAudioSweepFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + mOutputFolder + filename);
			infoFile = Environment.getExternalStorageDirectory().getAbsolutePath() + mOutputFolder + "info.txt";
		}
		else
		{
			File internalFolder = new File(mContext.getCacheDir().getAbsolutePath() + mOutputFolder);
			internalFolder.mkdirs();

			mAudioSweepFile = new File(mContext.getCacheDir().getAbsolutePath() + mOutputFolder + filename);
			infoFile = mContext.getCacheDir().getAbsolutePath() + mOutputFolder + "info.txt";
		}

		if (audioSweepMode == SweepMode.ANALYZE)
		{
			WriteInfo(infoFile);
		}

		return mAudioSweepFile;
	}

	/**
	 * Writes a plain-text summary into the output folder: device build fields, app version and
	 * build time, then the calibrator parameters.
	 */
	private void WriteInfo(String filename)
	{
		try
		{
			PrintStream pStream = new PrintStream(new FileOutputStream(filename));

			{
				pStream.print("===========\n");
				pStream.print("Device Info\n");
				pStream.print("===========\n");

				pStream.format("Manufacturer:%s\n", Build.MANUFACTURER);
				pStream.format("Model:%s\n", Build.MODEL);
				pStream.format("Product:%s\n", Build.PRODUCT);
				pStream.format("Device:%s\n", Build.DEVICE);
				pStream.format("Version Release:%s\n", Build.VERSION.RELEASE);
				pStream.format("Version SDK:%d\n", Build.VERSION.SDK_INT);

				pStream.print("\n");
			}

			{
				pStream.print("========\n");
				pStream.print("App Info\n");
				pStream.print("========\n");

				PackageManager man = mContext.getPackageManager();
				PackageInfo info = null;

				info = man.getPackageInfo(mContext.getPackageName(), 0);

				pStream.format("Version:%s\n", info.versionName);
				pStream.format("Build Time:%s\n", CtUtilitySystemCheck.getAppBuildTimeString(mContext));

				pStream.print("\n");
			}

			{
				pStream.print("=========================\n");
				pStream.print("Room Calibration Settings\n");
				pStream.print("=========================\n");

				// These are the calibrator values at the moment the ANALYZE sweep starts, so each
				// time-named folder records the settings in force then.
				pStream.format("IgnoreLo:%d\n", mSpkEQCalibrator.getParamIgnoreLo());
				pStream.format("IgnoreHi:%d\n", mSpkEQCalibrator.getParamIgnoreHi());
				pStream.format("Gain:%6.2f\n", mSpkEQCalibrator.getParamGain());
				pStream.format("MaxBoost:%6.2f\n", mSpkEQCalibrator.getParamMaxGain());
				pStream.format("MaxAttenuation:%6.2f\n", mSpkEQCalibrator.getParamMaxAtten());
				pStream.format("Smoothing:%6.2f\n", mSpkEQCalibrator.getParamSmoothing());
			}

			pStream.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
	}

	/**
	 * Reads the whole file into one array; returns null if the file does not exist or if opening
	 * or reading throws.
	 */
	private byte[] getAudioSweepCoefficient(File audiosweepcoefffile)
	{
		byte[] coefficient = null;

		if (audiosweepcoefffile.exists())
		{
			// The long length is cast to int, and readFully() must then fill exactly that many
			// bytes.
			int filesize = (int)audiosweepcoefffile.length();
			coefficient = new byte[filesize];

			try
			{
				DataInputStream finstream = new DataInputStream(new FileInputStream(audiosweepcoefffile));
				try
				{
					finstream.readFully(coefficient);
				}
				finally
				{
					finstream.close();
				}
			}
			catch (Exception e)
			{
				CtUtilityLogger.e(TAG, "Coefficient file read error: " + e.getMessage());
				coefficient = null;
			}
		}

		return coefficient;
	}

	/************************************************************************************
	 * Call the Device sound for set params, it may delay for the internal
	 * message transaction among Device and the real hardware set up.
	 ***********************************************************************************/

	/**
	 * Set Tone Duration
	 */
	private void setToneDuration(int duration) 
	{
		// Duration in seconds, passed to the device as given.
		mSoundCoreMgr.SetParamValue(etContext.eContext_Standard, etFeature.eFeature_SweepTone,
				etParamSweepTone.eParamSweepTone_Duration, duration, false);
	}

	/** call the Device to start the sweeptone at specified channel */
	private void startTone(int channel) 
	{
		mSoundCoreMgr.startRoomCalibrationSweepTone(channel);
	}

	/** call the Device to stop the sweeptone at specified channel */
	private void stopTone(int channel) 
	{
		mSoundCoreMgr.stopRoomCalibrationSweepTone(channel);
	}

	/************************************************************************************
	 * Functions to handling recording stuff
	 ***********************************************************************************/

	private void initRecorder() 
	{
		// On first use, obtains a mono 16-bit PCM recorder and subscribes the shared observer;
		// later sweeps reset the existing recorder instead.
		if (mRecorder == null) 
		{
			mRecorder = CustomAudioRecorder.getInstance(AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			if (mRecorder != null) 
			{
				mRecorder.addObserver(mObserver);
			} 
			else 
			{
				CtUtilityLogger.e(TAG, "initAudioRecorder() - Error initailizing Audio Recorder!");
				mError = CalibrationError.AUDIOSWEEP_ERROR_GENERAL;
				giveNotification(Event.CONTROL_ERROR);
			}
		} 
		else 
		{
			mRecorder.reset();
		}
	}

	private void startRecording() 
	{
		CtUtilityLogger.i(TAG, "Start recording - file: " + mAudioSweepFile.getAbsolutePath());

		// Any file left at this path by an earlier sweep is removed before the new recording
		// begins.
		if (mAudioSweepFile.exists()) 
		{
			mAudioSweepFile.delete();
		}

		// Only one thread runs at a time; the field is cleared when the recorder reports STOPPED
		// or an error.
		if (mRecordingThread == null) 
		{
			mRecordingThread = new RecordingThread();
			mRecordingThread.start();
		}
	}

	private void stopRecording() 
	{
		// The timer is stopped and dropped first, whether this call came from the timer itself or
		// from stopAudioSweep().
		if (mSweepToneTimer != null) 
		{
			mSweepToneTimer.stop();
			mSweepToneTimer = null;
		}

		if (mRecorder != null) 
		{
			CtUtilityLogger.i(TAG, "Stop recording");

			// stop() runs only while recording, but release() runs in every case; a later sweep
			// calls reset() on the same object.
			if (mRecorder.getState() == CustomAudioRecorder.State.RECORDING) 
			{
				mRecorder.stop();
			}
			mRecorder.release();
		}
	}

	/************************************************************************************
	 * event-handling functions
	 ***********************************************************************************/

	private void processSoundCoreMgrResponse(CtBluetoothDeviceManagerCallbackWrapper data) 
	{
		// Only RFCOMM input stream events are treated as replies; param 0 holds the command id as
		// text.
		if (data.getEvent() == CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM) {
			int command = Integer.parseInt(data.getParam(0).toString());
			switch (command)
			{
				case CtSoundCoreCommands.SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPRESET:
				{
					int presetIndex = Integer.parseInt(data.getParam(1).toString());
					// Reply to getActivePreset(); param 1 holds the index.
					giveNotification(new ActivePresetCallback(presetIndex));
					break;
				}
				
				case CtSoundCoreCommands.SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTSETUP:
				{
					try 
					{
						// if got this rsp, device should processed all cofficient
						// but we have no callback on it,
						// so just wait a while.
						Thread.sleep(2000);
					} 
					catch (InterruptedException e) { }

					// Raised after the wait, on the thread that delivered the reply.
					giveNotification(Event.SETCOEFFICIENT_COMPLETE);
					break;
				}
				
				case CtSoundCoreCommands.SOUNDCORE_COMMAND_GETPARAM:
				{
					// Replies to getSpeakerSettings() arrive here.
					processParamValues(data);
					break;
				}
				default:
				{
					break;
				}
			}
		} 
	}

	private void handleSoundCoreMgrEvent(CtSoundCoreManager.EVENT data) 
	{
		switch (data) 
		{
			case INIT_ROOM_CALIBRATION_COMPLETE: 
			{
				// Set before notifying, so observers see isReady() true when CONTROL_READY
				// arrives.
				mReady = true;
				
				giveNotification(Event.CONTROL_READY);
				break;
			}
			
			default:
			{
				break;
			}
		}
	}

	private void handleCustomAudioRecorderEvent(CallbackWrapper data) 
	{
		if (data.getEvent() == CustomAudioRecorder.CUSTOMAUDIORECORDER_EVENT_STATE_CHANGED) 
		{
			// Param 0 carries the new recorder state.
			CustomAudioRecorder.State state = (CustomAudioRecorder.State) data.getParam(0);
			CtUtilityLogger.i(TAG, "handleCustomAudioRecorderEvent - CUSTOMAUDIORECORDER_EVENT_STATE_CHANGED - state:" 
					+ state.name());

			switch (state) 
			{
				case RECORDING: 
				{
					// The RECORDING state triggers the tone, so the microphone is already running
					// when the device starts playing.
					if (mPerformAudioSweep == true) 
					{
						getSpeakerSettings();
						setSpeakerSettings(mAudioSweepMode);

						// start the sweep tone
						setToneDuration(mSweepToneDuration);
						startTone(mAudioSweepChannel);
						// The timer covers the tone plus ADDITIONAL_REC_DURATION; a 10 s tone
						// fires it after 14000 ms, and mSweepToneOnCompletionMethod then runs on
						// mTimerHandler's thread.
						mSweepToneTimer = new CtUtilityTimer(mTimerHandler, mSweepToneOnCompletionMethod,
								(mSweepToneDuration + ADDITIONAL_REC_DURATION) * 1000);
						mSweepToneTimer.start();

						giveNotification(Event.AUDIOSWEEP_STARTED);
					}
					break;
				}
				
				case STOPPED: 
				{
					// Only the first STOPPED of a sweep counts. Clearing the thread field lets the
					// next sweep create a new recording thread.
					if (mPerformAudioSweep == true) 
					{
						mPerformAudioSweep = false;
						mRecordingThread = null;

						if (mStopAudioSweep == true) 
						{
							mStopAudioSweep = false;
							giveNotification(Event.AUDIOSWEEP_STOPPED);
						} 
						else 
						{
							giveNotification(Event.AUDIOSWEEP_COMPLETE);
						}
					}
					break;
				}
				
				default:
				{
					break;
				}
			}
		} 
		else if (data.getEvent() == CustomAudioRecorder.CUSTOMAUDIORECORDER_EVENT_ERROR) 
		{
			// The sweep is stopped first; clearing mPerformAudioSweep afterwards makes later
			// recorder events of this sweep be ignored.
			if (mPerformAudioSweep == true) 
			{
				stopAudioSweep();

				mPerformAudioSweep = false;
				mRecordingThread = null;
				
				CtUtilityLogger.i(TAG, "handleCustomAudioRecorderEvent - CUSTOMAUDIORECORDER_EVENT_ERROR");
				
				// Recorder error kinds map to sweep errors; any other kind falls back to the
				// general error.
				CustomAudioRecorder.Error error = (CustomAudioRecorder.Error) data.getParam(0);
				switch (error) 
				{
					case READ_BUFFER_ERROR: 
					{
						mError = CalibrationError.AUDIOSWEEP_ERROR_READ_BUFFER;
						break;
					}
					
					case FILE_IO_ERROR: 
					{
						mError = CalibrationError.AUDIOSWEEP_ERROR_FILE_IO;
						break;
					}
					
					case GENERAL_ERROR: 
					{
						mError = CalibrationError.AUDIOSWEEP_ERROR_GENERAL;
						break;
					}
					
					default: 
					{
						CtUtilityLogger.e(TAG, "handleCustomAudioRecorderEvent - Unhandled Error: " + error);
						mError = CalibrationError.AUDIOSWEEP_ERROR_GENERAL;
						break;
					}
				}

				giveNotification(Event.CONTROL_ERROR);
			}
		}
	}

	private void handleSpkEQCalibratorEvent(CallbackWrapper data) 
	{
		if (data.getEvent() == SpkEQCalibrator.SPKEQCALIBRATOR_EVENT_STATE_CHANGED) 
		{
			CtUtilityLogger.i(TAG, "handleSpkEQCalibratorEvent - SPKEQCALIBRATOR_EVENT_STATE_CHANGED");

			// The state is read from the calibrator, not from the event payload.
			int state = mSpkEQCalibrator.getState();
			
			switch (state) 
			{
				case SpkEQCalibrator.SPKEQCALIBRATOR_STATE_ANALYSING:
				{
					giveNotification(Event.ANALYSIS_STARTED);
					break;
				}
				
				case SpkEQCalibrator.SPKEQCALIBRATOR_STATE_DATA_READY:
				{
					// Coefficients and response are cached before ANALYSIS_COMPLETE, so observers
					// can read them through the getters at once.
					mAudioSweepCoefficient = mSpkEQCalibrator.getCoefficientsForTransfer();
					mAudioSweepFrequencyResponse = mSpkEQCalibrator.getFreqResponse();
					giveNotification(Event.ANALYSIS_COMPLETE);
					break;
				}
				
				default:
				{
					break;
				}
			}
		} 
		else if (data.getEvent() == SpkEQCalibrator.SPKEQCALIBRATOR_EVENT_ERROR) 
		{
			CtUtilityLogger.i(TAG, "handleSpkEQCalibratorEvent - SPKEQCALIBRATOR_EVENT_ERROR");
			// Calibrator codes not listed below become ANALYSIS_ERROR_GENERAL.
			int error = mSpkEQCalibrator.getError();
			
			switch (error) 
			{
				case SpkEQCalibrator.SPKEQCALIBRATOR_ERROR_GENERAL:
				{
					mError = CalibrationError.ANALYSIS_ERROR_GENERAL;
					break;
				}
				
				case SpkEQCalibrator.SPKEQCALIBRATOR_ERROR_LEVEL_TOO_LOW:
				{
					mError = CalibrationError.ANALYSIS_ERROR_LEVEL_TOO_LOW;
					break;
				}
				
				case SpkEQCalibrator.SPKEQCALIBRATOR_ERROR_LEVEL_TOO_HIGH:
				{
					mError = CalibrationError.ANALYSIS_ERROR_LEVEL_TOO_HIGH;
					break;
				}
				
				case SpkEQCalibrator.SPKEQCALIBRATOR_ERROR_FILE_LENGTH:
				{
					mError = CalibrationError.ANALYSIS_ERROR_FILE_LENGTH;
					break;
				}
				
				default: 
				{
					CtUtilityLogger.e(TAG, "handleSpkEQCalibratorEvent() - Unhandled Error: " + error);
					mError = CalibrationError.ANALYSIS_ERROR_GENERAL;
					break;
				}
			}

			giveNotification(Event.CONTROL_ERROR);
		}
	}

	/**
	 * Parses a GETPARAM reply, where param 1 is the parameter count. A single parameter comes as
	 * feature, param and value in params 2 to 4. Several come as one stParamEx in param 2,
	 * accepted only when param 3 is the playback manager module id.
	 */
	private void processParamValues(CtBluetoothDeviceManagerCallbackWrapper data) 
	{
		int nParams = Integer.parseInt(data.getParam(1).toString());

		if (nParams == 1) 
		{
			// Save as float
			etFeature feature = (etFeature) data.getParam(2);
			Object param = data.getParam(3);
			// The value is parsed from its text form, so it must be numeric text.
			float value = Float.parseFloat(data.getParam(4).toString());
			
			// A param that is not an etParam is skipped.
			if (param instanceof etParam) 
			{
				cacheSpeakerSettingParam(feature, (etParam) param, value);
			}
		} 
		else if (nParams > 1)
		{
			// Save as stParamEx
			int moduleId = Integer.parseInt(data.getParam(3).toString());
			if (moduleId == CtSoundCoreManager.MALCOLM_MODULE_ID_PLAYBACK_MGR) 
			{
				if (data.getParam(2) instanceof stParamEx) 
				{
					stParamEx stParam = (stParamEx) data.getParam(2);
					// numParam bounds the loop; for the six-slot request made in
					// getSpeakerSettings(), each entry updates one cached state.
					for (int i = 0; i < stParam.numParam; i++) 
					{
						cacheSpeakerSettingParam(stParam.feature[i], stParam.param[i], stParam.value[i]);
					}
				}
			}
		}
		else
		{
			CtUtilityLogger.i(TAG, "processGetParam() - invalid number of params: " + nParams);
		}
	}

	/**
	 * Stores a value only when the feature and its enable param both match; other params of a
	 * known feature are dropped, and unknown features are logged.
	 */
	private void cacheSpeakerSettingParam(etFeature feature, etParam param, float value) 
	{
		switch (feature) 
		{
			case eFeature_Effects_CMSS3D:
			{
				if (param.compareTo(etParam.eParamCMSS3D_Enable) == 0) 
				{
					CtUtilityLogger.i(TAG, "CacheSpeakerSettings - eFeature_Effects_CMSS3D" + String.valueOf(value));
					mSurroundState = value;
				}
				break;
			}
			
			case eFeature_Effects_Crystalizer:
			{
				if (param.compareTo(etParam.eParamCrystalizer_Enable) == 0) 
				{
					CtUtilityLogger.i(TAG, "CacheSpeakerSettings - eFeature_Effects_Crystalizer"+ String.valueOf(value));
					mCrystalizerState = value;
				}
				break;
			}
			
			case eFeature_Effects_DialogPlus:
			{
				if (param.compareTo(etParam.eParamDialogPlus_Enable) == 0) 
				{
					CtUtilityLogger.i(TAG, "CacheSpeakerSettings - eFeature_Effects_DialogPlus" + String.valueOf(value));
					mDAState = value;
				}
				break;
			}
			
			case eFeature_Effects_SmartVolume:
			{
				if (param.compareTo(etParam.eParamSmartVolume_Enable) == 0) 
				{
					CtUtilityLogger.i(TAG, "CacheSpeakerSettings - eFeature_Effects_SmartVolume"+ String.valueOf(value));
					mSVMState = value;
				}
				break;
			}
			
			case eFeature_Effects_XBass:
			{
				if (param.compareTo(etParam.eParamXBass_Enable) == 0) 
				{
					CtUtilityLogger.i(TAG, "CacheSpeakerSettings - eFeature_Effects_XBass"+ String.valueOf(value));
					mBassState = value;
				}
				break;
			}
			
			case eFeature_Effects_GraphicEQ:
			{
				if (param.compareTo(etParam.eParamEQ_Enable) == 0) {
					CtUtilityLogger.i(TAG, "CacheSpeakerSettings - eFeature_Effects_GraphicEQ" + String.valueOf(value));
					mEQState = value;
				}
				break;
			}
			default:
			{
				CtUtilityLogger.e(TAG, "Unknown feature : " + feature);
				break;
			}
		}
	}

	/**
	 * Runs the recorder setup steps off the caller's thread, skipping each step once the recorder
	 * is in ERROR. The RECORDING or error state change that results drives the rest of the sweep
	 * through the observer.
	 */
	private class RecordingThread extends Thread 
	{
		public RecordingThread() 
		{
			setName("RecordingThread");
		}

		@Override
		public void run() 
		{
			// Urgent audio priority, for the thread that performs the recorder setup and start.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			CtUtilityLogger.i(TAG, "BEGIN RecordingThread");

			if (mRecorder != null) 
			{
				if (!mRecorder.getState().equals(CustomAudioRecorder.State.ERROR)) 
				{
					mRecorder.setOutputFile(mAudioSweepFile.getAbsolutePath());
				}
				
				if (!mRecorder.getState().equals(CustomAudioRecorder.State.ERROR)) 
				{
					mRecorder.prepare();
				}
				
				if (!mRecorder.getState().equals(CustomAudioRecorder.State.ERROR)) 
				{
					mRecorder.start();
				}
			}
		}
	}

	/************************************************************************************
	 * External references (functions, data structure, etc.)
	 ***********************************************************************************/

	public enum Event 
	{
		/**
		 * Sent through notifyObservers(); after CONTROL_ERROR the cause is available from
		 * getError().
		 */
		CONTROL_READY, 
		CONTROL_RESET, 
		CONTROL_ERROR, 
		AUDIOSWEEP_STARTED, 
		AUDIOSWEEP_COMPLETE, 
		AUDIOSWEEP_STOPPED, 
		ANALYSIS_STARTED, 
		ANALYSIS_COMPLETE, 
		ANALYSIS_STOPPED, 
		SETCOEFFICIENT_STARTED, 
		SETCOEFFICIENT_COMPLETE, 
		SETCOEFFICIENT_STOPPED
	}

	/**
	 * Payload for the active preset reply, sent to observers in place of an Event.
	 */
	public class ActivePresetCallback 
	{

		private final int mActivePresetIndex;

		public ActivePresetCallback(int activePresetIndex) 
		{
			this.mActivePresetIndex = activePresetIndex;
		}

		public int activePresetIndex() 
		{
			return mActivePresetIndex;
		}
	}

	public enum SweepMode 
	{
		/**
		 * ANALYZE records with speaker EQ off and refreshes the output folder; VERIFY records with
		 * speaker EQ on, in the folder the last ANALYZE chose.
		 */
		ANALYZE, VERIFY,
	}

	public enum SweepType 
	{
		SIMU_SWEEP, INDIVIDUAL_SWEEP,
	}

	public enum CoefficientType 
	{
		TIME_UNCOMPRESS, TIME_COMPRESS, FREQUENCY_UNCOMPRESS, FREQUENCY_COMPRESS,
	}

	/**
	 * Timer completion: ends recording and restores the effects but leaves mStopAudioSweep false,
	 * so the resulting STOPPED event reports AUDIOSWEEP_COMPLETE.
	 */
	private Runnable mSweepToneOnCompletionMethod = new Runnable() 
	{
		@Override
		public void run() 
		{
			stopRecording();
			restoreSpeakerSettings();
		}
	};
}
