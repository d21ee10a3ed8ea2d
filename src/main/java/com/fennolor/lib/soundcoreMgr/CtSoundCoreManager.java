package com.fennolor.lib.soundcoreMgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.fennolor.lib.soundcoreMgr.config.SoundCoreManagerConfig;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.ossrv.bluetooth.CtBluetoothDevice;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManager;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/*
* Main class for handling communication to the soundcore APIs.
*
*/

public class CtSoundCoreManager extends Observable implements Observer {
	private static final String TAG = "CtSoundCoreManager";

	public static final int MALCOLM_MODULE_ID_SWEEPTONE_MGR = 0x49;
	public static final int MALCOLM_MODULE_ID_MASTER_CONTROL_MGR = 0x8D;
	public static final int MALCOLM_MODULE_ID_ROOMCALIBRATION_MGR = 0x8F;
	public static final int MALCOLM_MODULE_ID_PLAYBACK_MGR = 0x96;
	public static final int MALCOLM_MODULE_ID_DOLBYDIGITALDECODER_MGR=0x97;
	public static final int MALCOLM_MODULE_ID_VOICEINPUT_MGR =0x95;

    public enum EVENT {
        CONTROL_STATE_CHANGED,
        CONTROL_STATE_REVOKED,
        CONTROL_STATE_ERROR,
        RFCOMM_CONNECT_FAILURE,
        RFCOMM_DEVICE_SWITCH,
        
        QUERY_FEATURE_COMPLETE, 
        VFX_PRESET_READY,
        
        INIT_SPEAKER_PROFILES_COMPLETE,
        INIT_MICROPHONE_PROFILES_COMPLETE,
        
        INIT_ROOM_CALIBRATION_COMPLETE,
        INIT_MODULAR_SYSTEM_SETUP_COMPLETE,
        
        EQ_PRESET_UPDATED,
        MIC_EQ_PRESET_READY,
    }

	/* Config Data. */
	private final static UUID SBAXX_UUID_SPP = UUID
			.fromString("C1ABBDD7-6B68-4B3E-846C-98987A4CA639");

	private static final int[] m_vfxPresetList = { R.array.neutral,
			R.array.female_to_male, R.array.male_to_female, R.array.scrappy_kid,
			R.array.elderly, R.array.orc, R.array.elf, R.array.dwarf,
			R.array.alien_brute, R.array.alien_infiltrator, R.array.robot,
			R.array.marine, R.array.emo, R.array.unstable,
			R.array.from_up_north, R.array.deep_voice, R.array.munchkin,
			R.array.demon };

	private static final etParamVIP[] m_vfxParams = {
			etParamVIP.eParamVIPVFX_Format1Freq, // Format 1 Frequency
			etParamVIP.eParamVIPVFX_Format2Freq, // Format 2 Frequency
			etParamVIP.eParamVIPVFX_Format3Freq, // Format 3 Frequency
			etParamVIP.eParamVIPVFX_PitchModulation, // Pitch Modulation
			etParamVIP.eParamVIPVFX_EnvelopeModulation, // Envelope Modulation
			etParamVIP.eParamVIPVFX_PitchVariability, // Pitch Variability
			etParamVIP.eParamVIPVFX_QuiverDepth, // Quiver Depth
			etParamVIP.eParamVIPVFX_ContourDepth // Contour Depth
	};
	
	private static final int[] m_geqPresetList = {
        R.array.flat,
        R.array.acoustic,
        R.array.classical,
        R.array.country,
        R.array.dance,
        R.array.jazz,
        R.array.new_age,
        R.array.pop,
        R.array.rock,
        R.array.vocal        
    };

    private static final etParam[] m_geqParams = new etParam[]
    {
        etParam.eParamEQ_Preamp_Gain,
        etParam.eParamEQ_Band0_Gain,
        etParam.eParamEQ_Band1_Gain,
        etParam.eParamEQ_Band2_Gain,
        etParam.eParamEQ_Band3_Gain,
        etParam.eParamEQ_Band4_Gain,
        etParam.eParamEQ_Band5_Gain,
        etParam.eParamEQ_Band6_Gain,
        etParam.eParamEQ_Band7_Gain,
        etParam.eParamEQ_Band8_Gain,
        etParam.eParamEQ_Band9_Gain
    };
    
    private static final int[] m_miceqPresetList = { R.array.miceq_flat,
			R.array.miceq_preset_01, R.array.miceq_preset_02,
			R.array.miceq_preset_03, R.array.miceq_preset_04,
			R.array.miceq_preset_05, R.array.miceq_preset_06,
			R.array.miceq_preset_07, R.array.miceq_preset_08,
			R.array.miceq_preset_09, R.array.miceq_preset_10 };

	private static final etParamVIP[] m_miceqParams = new etParamVIP[] {
			etParamVIP.eParamVIPMicEQ_Gain0, // Gain0
			etParamVIP.eParamVIPMicEQ_Gain1, // Gain1
			etParamVIP.eParamVIPMicEQ_Gain2, // Gain2
			etParamVIP.eParamVIPMicEQ_Gain3, // Gain3
			etParamVIP.eParamVIPMicEQ_Gain4, // Gain4
			etParamVIP.eParamVIPMicEQ_Gain5, // Gain5
			etParamVIP.eParamVIPMicEQ_Gain6, // Gain6
			etParamVIP.eParamVIPMicEQ_Gain7 // Gain7
	};

	private static final int MALCOLM_VFXPRESETS_NUMPARAM = m_vfxParams.length;
	private static final int MALCOLM_GEQPRESETS_NUMPARAM = m_geqParams.length;
	private static final int MALCOLM_MICEQPRESETS_NUMPARAM = m_miceqParams.length;

    private static final int MESSAGE_COMMIT = 1;
    private static final int MESSAGE_VFXPRESET_MATCHING = 3;
    private static final int MESSAGE_EQPRESET_MATCHING = 2;
	private static final int MESSAGE_MICEQPRESET_MATCHING = 4;

    private static final int SERVICES_CALLBACK = 1;
    private static final int TRIGGER_CALLBACK = 2;
    private static final int EVENT_CALLBACK = 3;
	private static final int SERVICES_DELAYED_DEVICE_CONNECTED_NOTIFICATION = 4;

	private static StaticRFCommHandler s_RFCommHandler = null;
    private static StaticDelayActionHandler s_DelayActionHandler = null;
    private static StaticNotificationHandler s_NotificationHandler = null;
    private static CtSoundCoreManager theInstance = new CtSoundCoreManager();
    private static boolean m_TestMode = false;
    private static SoundCoreManagerConfig theConfig = null;
    private int m_DeviceID = 0;
    
    private int m_vfxActivePreset = 0;
	private int m_geqActivePreset = 0;
	private int m_miceqActivePreset = 0;

	private ArrayList<stProfileInfo> m_malcolmProfilePlayback = null;
	private ArrayList<stProfileInfo> m_malcolmProfileRecord = null;

	private byte[] m_profileTotal = { 0, 0 };

	/**************************************************************/
	/********************* HCC queries ***************************/
	/**************************************************************/

	// Final Query Feature for Malcolm
	private static final int SOUNDCORE_HW_SUBFEATURE_MASK_VOLUME = 0x00000001;
	private static final int SOUNDCORE_HW_SUBFEATURE_MASK_BUTTON = 0x00000002;
	private static final int SOUNDCORE_HW_SUBFEATURE_MASK_BATTERY = 0x00000004;
	private static final int SOUNDCORE_HW_SUBFEATURE_MASK_SPEAKERCONFIGURATION = 0x00000008;

	private static final int SOUNDCORE_MALCOLM_FEATURE_MASK_GENERAL_SUPPORT = 0x00000001;
	private static final int SOUNDCORE_MALCOLM_FEATURE_MASK_MALCOLM_EFFECTS = 0x00000002;
	private static final int SOUNDCORE_MALCOLM_FEATURE_MASK_HARDWARE_CONTROL = 0x00000004;
	private static final int SOUNDCORE_MALCOLM_FEATURE_MASK_ADVANCED_CONTROL = 0x00000008;
	private static final int SOUNDCORE_MALCOLM_FEATURE_MASK_FEATURE_CONTROL = 0x00000010;

	private static final int SOUNDCORE_ADVANCED_SUBFEATURE_MASK_BT_AUTOCONNECT = 0x00000001;
	private static final int SOUNDCORE_ADVANCED_SUBFEATURE_MASK_ROOM_CALIBRATION = 0x00000002;
	private static final int SOUNDCORE_ADVANCED_SUBFEATURE_MASK_BT_MODULAR_SYSTEM_SETUP = 0x00000004;
	private static final int SOUNDCORE_ADVANCED_SUBFEATURE_MASK_I2C_PASSTHROUGH = 0x00000008;

	private static final int SOUNDCORE_ADVANCED_SUBFEATURE_MASK_LED_CONTROL = 0x00000010;
	public static final int SOUNDCORE_LED_CONTROL_MASK_ONOFF = 0x00000001;
	public static final int SOUNDCORE_LED_CONTROL_MASK_PULSATION = 0x00000002;
	public static final int SOUNDCORE_LED_CONTROL_MASK_INTENSITY = 0x00000004;
	public static final int SOUNDCORE_LED_CONTROL_MASK_COLOUR = 0x00000008;
	public static final int SOUNDCORE_LED_CONTROL_MASK_DURATION = 0x00000010;
	public static final int SOUNDCORE_LED_CONTROL_MASK_COLOUR_CYCLE_MODE = 0x00000020;

	private static final int SOUNDCORE_MSS_SUBFEATURE_MASK_UIACK = 0x00000001;

	public static final int SOUNDCORE_FEATURE_CONTROL_MASK_AAC_CODEC = 0x00000001;
	public static final int SOUNDCORE_FEATURE_CONTROL_MASK_WIDE_BAND_BLUETOOTH_STREAMING = 0x00000002;
	public static final int SOUNDCORE_FEATURE_CONTROL_MASK_ANC = 0x00000004;
	public static final int SOUNDCORE_FEATURE_CONTROL_MASK_RESTORE_DEFAULT = 0x00000008;
	public static final int SOUNDCORE_FEATURE_CONTROL_MASK_SIREN = 0x00000010;
	public static final int SOUNDCORE_FEATURE_CONTROL_MASK_DIRECT_MODE = 0x00000020;
	public static final int SOUNDCORE_FEATURE_CONTROL_MASK_HP_HIGH_GAIN = 0x00000040;

	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_SURROUND = 0x00000001;
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_CRYSTALIZER = 0x00000002;
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_SVM = 0x00000004;
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_XBASS = 0x00000008;
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_BASS_MGMT = 0x00000010;
	
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_DIALOG_PLUS = 0x00000020;
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_GRAPHIC_EQ = 0x00000040;
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_VOICE_FX = 0x00000080;
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_MIC_SVM = 0x00000100;
	
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_NOISE_CANCELLATION =0x00000200;
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_AEC =0x00000400;
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_VOICE_FOCUS =0x00000800;
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_PROFILES =0x00001000;
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_DD =0x00002000;
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_DD_DRC =0x00004000;
	
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_BT_FAREND_NOISE_REDUCTION=0x00008000;
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_DUALMIC_END_FIRING=0x00010000;
	
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_SPEAKER_CALIBRATION=0x00020000;
	public static final int SOUNDCORE_MALCOLM_SUBFEATURE_MASK_MIC_EQ=0x00040000;
	
	public static final int SOUNDCORE_HW_BUTTON_MASK_XFI = 0x00000001;
	public static final int SOUNDCORE_HW_BUTTON_MASK_SCOUT = 0x00000002;
	public static final int SOUNDCORE_HW_BUTTON_MASK_DIALOG_PLUS = 0x00000004;
	
	public static final int SOUNDCORE_HW_BUTTON_MASK_VOICE_FOCUS = 0x00000008;
	public static final int SOUNDCORE_HW_BUTTON_MASK_MIC_MUTE = 0x00000010;	
	public static final int SOUNDCORE_HW_BUTTON_MASK_BT_CONNECT = 0x00000020;
	public static final int SOUNDCORE_HW_BUTTON_MASK_BT_CALL_PICKUP = 0x00000040;
	public static final int SOUNDCORE_HW_BUTTON_MASK_MASTER_MUTE = 0x00000080;

	public static final int SOUNDCORE_HW_BUTTON_MASK_NOISE_REDUCTION = 0x00000100;	
	
	public static final int SOUNDCORE_HW_BUTTON_MASK_MP3_PLAY_PAUSE = 0x00000200;
	public static final int SOUNDCORE_HW_BUTTON_MASK_MP3_PREVIOUS_TRACK = 0x00000400;
	public static final int SOUNDCORE_HW_BUTTON_MASK_MP3_NEXT_TRACK = 0x00000800;
	
	public static final int SOUNDCORE_HW_BUTTON_MASK_MP3_PREVIOUS_FOLDER = 0x00001000;
	public static final int SOUNDCORE_HW_BUTTON_MASK_MP3_NEXT_FOLDER = 0x00002000;	
	public static final int SOUNDCORE_HW_BUTTON_MASK_MP3_VOICE_PLAYBACK_START_STOP = 0x00004000;	
	public static final int SOUNDCORE_HW_BUTTON_MASK_MP3_VOICE_RECORD_START_STOP = 0x00008000;
	
	public static final int SOUNDCORE_HW_BUTTON_ID_XFI = 0x00000001;
	public static final int SOUNDCORE_HW_BUTTON_ID_SCOUT = 0x00000002;
	public static final int SOUNDCORE_HW_BUTTON_ID_DIALOG_PLUS = 0x00000003;

	public static final int SOUNDCORE_HW_BUTTON_ID_VOICE_FOCUS = 0x00000004;
	public static final int SOUNDCORE_HW_BUTTON_ID_MIC_MUTE = 0x00000005;	
	public static final int SOUNDCORE_HW_BUTTON_ID_BT_CONNECT = 0x00000006;
	public static final int SOUNDCORE_HW_BUTTON_ID_BT_CALL_PICKUP = 0x00000007;
	public static final int SOUNDCORE_HW_BUTTON_ID_MASTER_MUTE = 0x00000008;

	public static final int SOUNDCORE_HW_BUTTON_ID_NOISE_REDUCTION = 0x00000009;	
	
	public static final int SOUNDCORE_HW_BUTTON_ID_MP3_PLAY_PAUSE =  0x0000000A;
	public static final int SOUNDCORE_HW_BUTTON_ID_MP3_PREVIOUS_TRACK =  0x0000000B;
	public static final int SOUNDCORE_HW_BUTTON_ID_MP3_NEXT_TRACK =  0x0000000C;
	
	public static final int SOUNDCORE_HW_BUTTON_ID_MP3_PREVIOUS_FOLDER =  0x0000000D;
	public static final int SOUNDCORE_HW_BUTTON_ID_MP3_NEXT_FOLDER =  0x0000000E;	
	public static final int SOUNDCORE_HW_BUTTON_ID_MP3_VOICE_PLAYBACK_START_STOP = 0x0000000F;	
	public static final int SOUNDCORE_HW_BUTTON_ID_MP3_VOICE_RECORD_START_STOP = 0x00000010;
	
	
	public static final int SOUNDCORE_SPEAKER_CONFIGURATION_MASK_HEADPHONES =0x00000001;
	public static final int SOUNDCORE_SPEAKER_CONFIGURATION_MASK_STEREO_2_0 =0x00000002;
	public static final int SOUNDCORE_SPEAKER_CONFIGURATION_MASK_MULTI_CHANNEL_5_1 =0x00000004;
	
	private byte m_isCurrInfoQueryType = 0;

	private boolean m_featureQueried= false;
	private boolean m_malcolm_subfeatureQueried = false;
	private boolean m_hardware_subfeatureQueried = false;
	private boolean m_hardware_subfeatureDetailsQueried = false;
	private boolean m_advanced_subfeatureQueried = false;
	private boolean m_featurectrl_subfeatureQueried = false;

	private boolean m_IsInControl = false;

	/**************************************************************/
	/********************* Malcolm Parameters **************************/
	/**************************************************************/

	private boolean m_IsFeature_GeneralSupported = false;
	private boolean m_IsFeature_MalcolmEfxSupported = false;
	private boolean m_IsFeature_HwCtrlSupported = false;
	private boolean m_IsFeature_AdvCtrlSupported = false;
	private boolean m_IsFeature_FeatureCtrlSupported = false;
	private boolean m_IsFeature_MalcolmProfileSupported = false;

	private boolean m_MalcolmParamInitComplete = false;

	private boolean m_SpkProfileInitComplete =false;
	private boolean m_MicProfileInitComplete =false;
	
	private int m_supportedMalcolmSubFeatureMask = 0;
	private SparseIntArray m_MalcolmParamConfig = new SparseIntArray();

	private SparseIntArray m_MalcolmParamConfigVIP = new SparseIntArray();
	private SparseIntArray m_MalcolmParamConfigDDD = new SparseIntArray();

	private SparseArray<stParamRange> m_MalcolmParamCustomRange = new SparseArray<stParamRange>();
	private SparseArray<stParamRange> m_MalcolmParamCustomRangeVIP = new SparseArray<stParamRange>();
	private SparseArray<stParamRange> m_MalcolmParamCustomRangeDDD = new SparseArray<stParamRange>();
	
	/**************************************************************/
	/********************* Audio Control Parameters ***************/
	/**************************************************************/

	private boolean m_IsFeature_AudioControlSupported = false;
	private boolean m_IsFeature_HwButtonSupported = false;
	private boolean m_IsFeature_BatteryControlSupported = false;
	private boolean m_IsFeature_SpeakerConfigurationSupported = false;

	private boolean m_AudioLevelInitComplete =false;
	private boolean m_HardwareButtonInitComplete = false;
	private boolean m_BatteryControlInitComplete = false;
	private boolean m_SpeakerConfigurationInitComplete = false;

	private long m_supportedHardwareSubFeatureMask=0;
	private long m_supportedHardwareButtonMask = 0;
	private long m_supportedHardwareButtonStatusSupportMask =0;
	private long m_supportedSpeakerConfigurationMask = 0;
	

	/**************************************************************/
	/********************* Advanced Control Parameters ***************/
	/**************************************************************/
	private boolean m_IsSubFeature_BTAutoConnectSupported = false;
	private boolean m_IsSubFeature_RoomCalibrationSupported = false;
	private boolean m_IsSubFeature_BTModularSystemSetupSupported = false;
	private boolean m_IsSubFeature_I2CPassthroughSupported = false;
	private boolean m_IsSubFeature_LEDControlSupported = false;

	private boolean m_LEDControlInitComplete = false;

	private long m_supportedLEDControlMask = 0;

	/**************************************************************/
	/********************* Feature Control Parameters ***************/
	/**************************************************************/
	private boolean m_FeatureControlReadWriteInitComplete = false;
	private boolean m_FeatureControlReadOnlyInitComplete = false;
	private boolean m_FeatureControlWriteOnlyInitComplete = false;
	private boolean m_AudioControlTypeSpeaker = false;
	private boolean m_AudioControlTypeHeadPhone = false;
	private boolean m_AudioControlTypeMic = false;
	
	private boolean m_CalibrationIsInit = false;
	private byte [] m_CalibrationCoeffient=null;
	private int m_CalibrationNumPackets=0;
	private int m_CalibrationOperation=-1;
	private int m_CalibrationNumPresets=0;
	
	private stRoomCalibrationInfo m_CalibrationSetupParam= null;
	private ArrayList<stRoomCalibrationPresetInfo> m_CalibrationPresets=new ArrayList<stRoomCalibrationPresetInfo>();
	/**************************************************************/
	/********************* Modular System Setup Parameters ***************/
	/**************************************************************/
	private boolean m_IsSubFeature_MSS_UIAckSupported = false;

	private boolean m_ModularSystemSetupIsInit = false;

	// Battery Control
	private stBatteryControl m_BatteryControl = null;

	private stFeatureControl m_FeatureControl =null;
	// audio control

	private ArrayList<stAudioControl> m_audioControlList = null;

	private CommandThread m_CommandThread = null;
	private ResponseThread m_ResponseThread = null;

	private static HandlerCreationThread mHandlerCreationThread;

	private Context m_Context = null;
	private int m_NumPresetsVFX = 0;
	private int m_NumPresetsGEQ = 0;
	private int m_NumPresetsMicEQ = 0;
	/**************************************************************/
	/******************** Member Variables ***********************/
	/**************************************************************/
	private CtBluetoothDevice m_BTDev = null;
	private CtBluetoothDeviceManager m_BTDevManager = null;

	private int m_MaxPayLoadSize = 16;

	private float m_eqPresets[] = new float[MALCOLM_GEQPRESETS_NUMPARAM];
	private float m_vfxPresets[] = new float[MALCOLM_VFXPRESETS_NUMPARAM];
	private float m_miceqPresets[] = new float[MALCOLM_MICEQPRESETS_NUMPARAM];
	private boolean m_eqPresetsCached = false;
	private boolean m_vfxPresetsCached = false;
	private boolean m_miceqPresetsCached = false;

	private int m_DefaultCommandInterval = 20;
	private int m_CommandInterval = m_DefaultCommandInterval;

	private final Object m_BTDeviceLock = new Object();

	private BroadcastReceiver mBroadcastReceiver = null;

	// Reports an RFCOMM connection failure when a TIMEOUT callback event arrives
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("CALLBACK_EVENT");
			String address = intent.getStringExtra("ADDRESS");
			String type = intent.getStringExtra("TYPE");

			if (message != null && address != null && type != null && type.equalsIgnoreCase("TIMEOUT")) {
				CtUtilityLogger.w(TAG, "TIMEOUT from address:" + address + " messgae:" + message);
				CtSoundCoreManager.this.giveNotification(EVENT.RFCOMM_CONNECT_FAILURE);
			}
		}
	};

	public int getM_DeviceID() {
		return m_DeviceID;
	}

	public static CtSoundCoreManager instance() {
		return theInstance;
	}

	public void init(Context context,
			SoundCoreManagerConfig config) {
		CtUtilityLogger.v(TAG, "init()");

        /* Check init parameters. */

        if (context == null)
            throw new IllegalArgumentException("init() with null context");

        if (config == null)
            throw new IllegalArgumentException("init() with null config");
        
        if (theConfig != null) {
            CtUtilityLogger.w(TAG, "init() - config is already assigned");
        }
        
        /* Assign the theConfig reference. */

        theConfig = config;

        if (m_Context == null) {
        	m_Context = context;
        	
        	mHandlerCreationThread.getLooper(); 
        	
        	CtUtilityLogger.d(TAG, "init Thread: "+Thread.currentThread().getName());
        	
        	m_BTDevManager =CtBluetoothDeviceManager.instance();
        	m_BTDevManager.init(m_Context.getApplicationContext(), 1);
        	m_BTDevManager.addObserver(this);
        	
        	/* Start the command and response threads. */
        	startThreads();
        	
        	/* Initialise the audio soundcore feature*/                
        	checkAndQueryDeviceFeature();
        }       
	}

	CtSoundCoreManager() {
		CtUtilityLogger.i(TAG, "CtSoundCoreManager Thread: "+Thread.currentThread().getName());
		
		if(mHandlerCreationThread == null) {
			mHandlerCreationThread = new HandlerCreationThread(this);
		}
		
		mHandlerCreationThread.start();
	}

}
