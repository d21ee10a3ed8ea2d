/*
 * Manages the connection to one Bluetooth audio device over an RFCOMM serial link, packing
 * commands into byte packets and turning the device's replies into cached state and observer
 * notifications. Outgoing requests go through sendCommandRfcomm, which splits oversized payloads
 * and queues packets for CommandThread to send at a minimum interval. Incoming packets reach
 * s_RFCommHandler on the looper thread, are checked by handleIncomingCommands and are decoded on
 * ResponseThread by processResponse. Discovery is a chain: queryFeature asks for the feature mask,
 * each reply triggers the next sub-feature queries, and notifyQueryFeatureComplete raises
 * QUERY_FEATURE_COMPLETE once every supported group has answered. Notifications are posted to a
 * handler so observers run on the looper thread, and reset clears per-device state whenever the
 * active device changes.
 */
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
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.fennolor.lib.utility.CtUtilityChecksum;
import com.fennolor.lib.utility.CtUtilityErrorSim;
import com.fennolor.lib.utility.CtUtilityString;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManagerCallbackWrapper;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManagerEvents;
import static com.fennolor.protocol.definitions.CtSoundCoreCommands.*;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.NoSuchElementException;
import java.util.concurrent.ArrayBlockingQueue;

/*
* Main class for handling communication to the soundcore APIs.
*
*/

public class CtSoundCoreManager extends Observable implements Observer {
	/**
	 * Tag for the logging calls in init and the broadcast receiver; most other log calls pass the
	 * same text as a literal, so renaming the class does not change what they print.
	 */
	private static final String TAG = "CtSoundCoreManager";

	/**
	 * Module IDs written as the first byte of every parameter entry on the wire.
	 * getMalcolmModuleID maps a feature to one of them, and processResponse routes each returned
	 * value by the same byte. 0x96 carries the playback effects, graphic EQ and calibrator, and
	 * 0x95 carries every voice-input (VIP) parameter, including VoiceFX and MicEQ.
	 */
	public static final int MALCOLM_MODULE_ID_SWEEPTONE_MGR = 0x49;
	public static final int MALCOLM_MODULE_ID_MASTER_CONTROL_MGR = 0x8D;
	public static final int MALCOLM_MODULE_ID_ROOMCALIBRATION_MGR = 0x8F;
	public static final int MALCOLM_MODULE_ID_PLAYBACK_MGR = 0x96;
	public static final int MALCOLM_MODULE_ID_DOLBYDIGITALDECODER_MGR=0x97;
	public static final int MALCOLM_MODULE_ID_VOICEINPUT_MGR =0x95;

    /**
     * Events sent to observers through giveNotification(EVENT). Every other notification carries a
     * CtBluetoothDeviceManagerCallbackWrapper as its argument instead, so an observer must check
     * the argument's type before it casts.
     */
    public enum EVENT {
        /**
         * Raised when a CONTROLREQ reply grants control, and also when an error acknowledgement
         * for CONTROLREQ takes control away.
         */
        CONTROL_STATE_CHANGED,
        /**
         * Raised when a CONTROLREQ reply reports status 0 while control was held.
         */
        CONTROL_STATE_REVOKED,
        CONTROL_STATE_ERROR,
        /**
         * Raised when connectRFComm cannot open the link, when a supported device does not offer
         * the SPP UUID, and when the broadcast receiver gets a TIMEOUT callback.
         */
        RFCOMM_CONNECT_FAILURE,
        /**
         * Raised by setActiveBTDevice when a non-null active device is replaced, including when it
         * is replaced by null.
         */
        RFCOMM_DEVICE_SWITCH,
        
        /**
         * Raised at most once per active device, because notifyQueryFeatureComplete sets
         * m_featureQueried when it fires and only reset clears that flag.
         */
        QUERY_FEATURE_COMPLETE, 
        /**
         * Raised after every VIP read that includes VFX values, whether they match a preset or
         * not; the index is then -1 for custom.
         */
        VFX_PRESET_READY,
        
        /**
         * Raised when the playback profile list is filled, or at once by initMalcolmProfile if the
         * list is already known.
         */
        INIT_SPEAKER_PROFILES_COMPLETE,
        INIT_MICROPHONE_PROFILES_COMPLETE,
        
        /**
         * Raised once every preset has its name, or at once if the device has no preset names or
         * calibration is already initialised.
         */
        INIT_ROOM_CALIBRATION_COMPLETE,
        INIT_MODULAR_SYSTEM_SETUP_COMPLETE,
        
        /**
         * Raised only when preset matching changes m_geqActivePreset, for example from 3 to -1
         * when a band is edited by hand.
         */
        EQ_PRESET_UPDATED,
        /**
         * Raised only when the MicEQ values equal one of the resource presets; values that match
         * no preset raise nothing.
         */
        MIC_EQ_PRESET_READY,
    }

	/* Config Data. */
	private final static UUID SBAXX_UUID_SPP = UUID
			.fromString("C1ABBDD7-6B68-4B3E-846C-98987A4CA639");

	/**
	 * Resource IDs of the voice-effect presets, indexed by preset number. Each array holds one
	 * float per entry of m_vfxParams in the same order, and handleCurrentActiveVFXPreset reports a
	 * match as the position in this list, so reordering it changes the preset indexes seen by
	 * callers.
	 */
	private static final int[] m_vfxPresetList = { R.array.neutral,
			R.array.female_to_male, R.array.male_to_female, R.array.scrappy_kid,
			R.array.elderly, R.array.orc, R.array.elf, R.array.dwarf,
			R.array.alien_brute, R.array.alien_infiltrator, R.array.robot,
			R.array.marine, R.array.emo, R.array.unstable,
			R.array.from_up_north, R.array.deep_voice, R.array.munchkin,
			R.array.demon };

	/**
	 * Fixed order of the 8 VFX values. SetActivePresetVoiceFX writes them in this order,
	 * getCurrentVFXSettings reads them in this order, and the cache slots used in handleParamsVIP
	 * and processResponse follow it: Format1Freq is slot 0 and ContourDepth is slot 7.
	 */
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
	
	/**
	 * Graphic EQ preset resources, indexed by preset number. SetActivePresetGraphicEQ and
	 * GetFactoryPresetGraphicEQ check the index against this array's length, not against a count
	 * read from resources as the VFX and MicEQ setters do.
	 */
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

    /**
     * Preamp first, then bands 0 to 9, giving 11 values. Every write to the m_eqPresets cache
     * follows this layout: slot 0 is the preamp and slot n+1 is band n, so band 4 lives in slot 5.
     */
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
    
    /**
     * MicEQ preset resources, 11 entries, each holding the 8 gains in m_miceqParams order;
     * handleCurrentActiveMicEQPreset reports a match as the position in this list.
     */
    private static final int[] m_miceqPresetList = { R.array.miceq_flat,
			R.array.miceq_preset_01, R.array.miceq_preset_02,
			R.array.miceq_preset_03, R.array.miceq_preset_04,
			R.array.miceq_preset_05, R.array.miceq_preset_06,
			R.array.miceq_preset_07, R.array.miceq_preset_08,
			R.array.miceq_preset_09, R.array.miceq_preset_10 };

	/**
	 * Order of the 8 MicEQ gains; GainN is kept in slot N of m_miceqPresets by
	 * handleParamsVIP_MicEQ and processResponse.
	 */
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

	/**
	 * Per-preset value counts taken from the parameter tables: 8 for VFX, 11 for GEQ and 8 for
	 * MicEQ. They size the m_*Presets caches, the parameter structures built for preset reads and
	 * writes, and the length checks before preset matching.
	 */
	private static final int MALCOLM_VFXPRESETS_NUMPARAM = m_vfxParams.length;
	private static final int MALCOLM_GEQPRESETS_NUMPARAM = m_geqParams.length;
	private static final int MALCOLM_MICEQPRESETS_NUMPARAM = m_miceqParams.length;

    /**
     * Message codes for s_DelayActionHandler: 1 commits settings, and 2, 3 and 4 rerun preset
     * matching for GEQ, VFX and MicEQ. The code posts the literal numbers rather than these names,
     * so the values here must stay equal to them.
     */
    private static final int MESSAGE_COMMIT = 1;
    private static final int MESSAGE_VFXPRESET_MATCHING = 3;
    private static final int MESSAGE_EQPRESET_MATCHING = 2;
	private static final int MESSAGE_MICEQPRESET_MATCHING = 4;

    /**
     * Message codes for s_NotificationHandler: 1 passes a device manager event to handleEvent, 2
     * and 3 pass a notification on to observers, and 4 is the delayed device-connected handling.
     * The code posts the literal values.
     */
    private static final int SERVICES_CALLBACK = 1;
    private static final int TRIGGER_CALLBACK = 2;
    private static final int EVENT_CALLBACK = 3;
	private static final int SERVICES_DELAYED_DEVICE_CONNECTED_NOTIFICATION = 4;

	/**
	 * The three handlers are created on HandlerCreationThread's looper once that thread runs, so
	 * they stay null until then; init waits for them through getLooper before anything can post to
	 * them.
	 */
	private static StaticRFCommHandler s_RFCommHandler = null;
    private static StaticDelayActionHandler s_DelayActionHandler = null;
    private static StaticNotificationHandler s_NotificationHandler = null;
    /**
     * Eager singleton. Building it starts the handler thread, so loading this class also starts
     * that thread.
     */
    private static CtSoundCoreManager theInstance = new CtSoundCoreManager();
    /**
     * When true, processResponse returns at once for every reply: packets are still queued and
     * dequeued, but no state changes and no notifications are raised.
     */
    private static boolean m_TestMode = false;
    /**
     * Shared configuration that decides which device names are supported; set by init and read on
     * every connect check.
     */
    private static SoundCoreManagerConfig theConfig = null;
    /**
     * Device ID from the DEVICEINFO reply, bytes 3 and 4 little-endian; reset returns it to 0.
     */
    private int m_DeviceID = 0;
    
    /**
     * Indexes into the preset resource lists. The VFX and GEQ indexes become -1 when the device's
     * values match no preset; the MicEQ index keeps its last match.
     */
    private int m_vfxActivePreset = 0;
	private int m_geqActivePreset = 0;
	private int m_miceqActivePreset = 0;

	/**
	 * Profile lists per type, null until the first profile information reply for that type.
	 * initMalcolmProfile treats null as "not yet queried" and reset sets both back to null.
	 */
	private ArrayList<stProfileInfo> m_malcolmProfilePlayback = null;
	private ArrayList<stProfileInfo> m_malcolmProfileRecord = null;

	/**
	 * Profile totals from the information reply, indexed by profile type (0 playback, 1 record).
	 */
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
	
	/**
	 * Profile type byte of the last profile information reply; it selects which list and which
	 * m_profileTotal slot that reply fills.
	 */
	private byte m_isCurrInfoQueryType = 0;

	/**
	 * Discovery progress. m_featureQueried turns true only when QUERY_FEATURE_COMPLETE is raised,
	 * and it stops queryFeature from starting again until reset clears it; the other flags record
	 * which group replies have arrived.
	 */
	private boolean m_featureQueried= false;
	private boolean m_malcolm_subfeatureQueried = false;
	private boolean m_hardware_subfeatureQueried = false;
	private boolean m_hardware_subfeatureDetailsQueried = false;
	private boolean m_advanced_subfeatureQueried = false;
	private boolean m_featurectrl_subfeatureQueried = false;

	/**
	 * Mirrors the device's control grant. CONTROLREQ replies set it, and releaseControl, an error
	 * acknowledgement or a reply of 0 clear it. Commits are scheduled only while it is true.
	 */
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

	/**
	 * Set by the GETPARAMCUSTOMIZATIONQUERY reply, or by a failing acknowledgement of it, so
	 * discovery can still finish when the device rejects the query.
	 */
	private boolean m_MalcolmParamInitComplete = false;

	private boolean m_SpkProfileInitComplete =false;
	private boolean m_MicProfileInitComplete =false;
	
	/**
	 * Raw sub-feature mask from the SUBFEATURESUPPORT reply; its bits match the
	 * SOUNDCORE_MALCOLM_SUBFEATURE_MASK_* constants, and 0x1000 (PROFILES) switches on profile
	 * support.
	 */
	private int m_supportedMalcolmSubFeatureMask = 0;
	/**
	 * Config bytes from the GETPARAMCONFIG reply, one map per module, keyed by the command ID,
	 * which the getters look up as the enum ordinal. A parameter the device did not list reads as
	 * 0.
	 */
	private SparseIntArray m_MalcolmParamConfig = new SparseIntArray();

	private SparseIntArray m_MalcolmParamConfigVIP = new SparseIntArray();
	private SparseIntArray m_MalcolmParamConfigDDD = new SparseIntArray();

	/**
	 * Device-reported min, max and step per command ID from the customization reply, one map per
	 * module; the getters return null for parameters without a device range.
	 */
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

	/**
	 * Masks are kept as long, so 32-bit values assembled from four unsigned bytes stay
	 * non-negative after widening.
	 */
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
	
	/**
	 * Room calibration state. reset does not touch these fields, so they survive a device switch.
	 * m_CalibrationCoeffient holds a copy of the data from setRoomCalibrationCoefficient until the
	 * device accepts the setup; m_CalibrationOperation is 0 for a set, 1 for a get and -1 for
	 * none.
	 */
	private boolean m_CalibrationIsInit = false;
	private byte [] m_CalibrationCoeffient=null;
	private int m_CalibrationNumPackets=0;
	private int m_CalibrationOperation=-1;
	private int m_CalibrationNumPresets=0;
	
	/**
	 * Null until the ROOMCALIBRATIONSETUPPARAM reply arrives. getRoomCalibrationCoefficient and
	 * the preset list reply call methods on it, so initRoomCalibration must have been answered
	 * first.
	 */
	private stRoomCalibrationInfo m_CalibrationSetupParam= null;
	/**
	 * Presets in index order, rebuilt on every preset list reply; the position in the list equals
	 * the preset index.
	 */
	private ArrayList<stRoomCalibrationPresetInfo> m_CalibrationPresets=new ArrayList<stRoomCalibrationPresetInfo>();
	/**************************************************************/
	/********************* Modular System Setup Parameters ***************/
	/**************************************************************/
	private boolean m_IsSubFeature_MSS_UIAckSupported = false;

	private boolean m_ModularSystemSetupIsInit = false;

	// Battery Control
	private stBatteryControl m_BatteryControl = null;

	/**
	 * Created by the first FEATURECONTROL reply with operation 2, 3 or 4.
	 * queryFeatureControlStatus returns false while it is null.
	 */
	private stFeatureControl m_FeatureControl =null;
	// audio control

	private ArrayList<stAudioControl> m_audioControlList = null;

	/**
	 * Created once by startThreads and reused for every device; reset only clears their queues.
	 */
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

	/**
	 * Largest payload per packet, 16 until the MAXPAYLOAD reply. sendCommandRfcomm splits against
	 * it and setRoomCalibrationCoefficient computes its packet count from it; reset restores 16.
	 */
	private int m_MaxPayLoadSize = 16;

	/**
	 * Last known device values in the order of m_geqParams, m_vfxParams and m_miceqParams, matched
	 * against the resource presets. The Cached flags turn true once a multi-parameter read of that
	 * module has arrived; after that, single-value replies and, for EQ, local writes also update
	 * the arrays.
	 */
	private float m_eqPresets[] = new float[MALCOLM_GEQPRESETS_NUMPARAM];
	private float m_vfxPresets[] = new float[MALCOLM_VFXPRESETS_NUMPARAM];
	private float m_miceqPresets[] = new float[MALCOLM_MICEQPRESETS_NUMPARAM];
	private boolean m_eqPresetsCached = false;
	private boolean m_vfxPresetsCached = false;
	private boolean m_miceqPresetsCached = false;

	/**
	 * Milliseconds CommandThread sleeps before each send; setCommandInterval never lets it fall
	 * below the 20 ms default.
	 */
	private int m_DefaultCommandInterval = 20;
	private int m_CommandInterval = m_DefaultCommandInterval;

	/**
	 * Held by setActiveBTDevice, connectRFComm and CommandThread's send, so a device swap and a
	 * packet write never overlap.
	 */
	private final Object m_BTDeviceLock = new Object();

	/**
	 * Non-null only while the receiver is registered; addObserver and deleteObserver use it to
	 * register and unregister once.
	 */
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

	/**
	 * Null arguments throw IllegalArgumentException. Every call replaces theConfig, but the
	 * one-time setup runs only while no context is stored: it waits for the handlers, registers
	 * with the Bluetooth device manager, starts both worker threads and checks for a device that
	 * is already connected. Later calls change only the configuration.
	 */
	public void init(Context context,
			SoundCoreManagerConfig config) {
		CtUtilityLogger.v(TAG, "init()");

        /* Check init parameters. */

        if (context == null)
            throw new IllegalArgumentException("init() with null context");

        if (config == null)
            throw new IllegalArgumentException("init() with null config");
        
        // Only a warning; the new configuration still replaces the old one below.
        if (theConfig != null) {
            CtUtilityLogger.w(TAG, "init() - config is already assigned");
        }
        
        /* Assign the theConfig reference. */

        theConfig = config;

        // The stored context marks the manager as initialised, so the setup block runs once per
        // process.
        if (m_Context == null) {
        	m_Context = context;
        	
        	// Blocks until HandlerCreationThread has created the static handlers. The observer
        	// registration and the device check below can post to s_NotificationHandler at once,
        	// and that handler is null before this returns.
        	mHandlerCreationThread.getLooper(); 
        	
        	CtUtilityLogger.d(TAG, "init Thread: "+Thread.currentThread().getName());
        	
        	m_BTDevManager =CtBluetoothDeviceManager.instance();
        	// The device manager gets the application context rather than the caller's context.
        	m_BTDevManager.init(m_Context.getApplicationContext(), 1);
        	// From here on, device manager events arrive through update and reach handleEvent on
        	// the looper thread.
        	m_BTDevManager.addObserver(this);
        	
        	/* Start the command and response threads. */
        	startThreads();
        	
        	/* Initialise the audio soundcore feature*/                
        	checkAndQueryDeviceFeature();
        }       
	}

	/**
	 * Each construction calls start on the shared thread, and a Java thread can be started only
	 * once, so only the singleton may be constructed.
	 */
	CtSoundCoreManager() {
		CtUtilityLogger.i(TAG, "CtSoundCoreManager Thread: "+Thread.currentThread().getName());
		
		if(mHandlerCreationThread == null) {
			mHandlerCreationThread = new HandlerCreationThread(this);
		}
		
		mHandlerCreationThread.start();
	}

    
        /**
         * Acts only when error simulation is enabled. The no-active-device case clears the active
         * device. The incorrect-device case makes the first bonded device that differs from the
         * current one active, or nothing if every bonded device equals it.
         */
        public void simulateError(CtUtilityErrorSim.SIMULATED_ERROR_EVENT errorSim) {
        if (CtUtilityErrorSim.isErrorSimulationEnabled()) {
            switch(errorSim) {
                case ERROR_SIMULATE_SOUNDCORE_NO_ACTIVE_DEVICE_DETECTED:{
                    CtUtilityLogger.d("ErrorSimulated_CtSoundCoreManager", "Simulate no active device error when connected device is supported");
                    setActiveBTDevice(null);
                    break;}
                case ERROR_SIMULATE_SOUNDCORE_INCORRECT_ACTIVE_DEVICE_DETECTED:{
                    CtUtilityLogger.d("ErrorSimulated_CtSoundCoreManager", "Simulate incorrect active device error when connected device is supported");
                    CtBluetoothDevice dev = null;
                    int numBonded = m_BTDevManager.getNumBondedBluetoothDevice();
                    for(int idx=0; idx<numBonded; idx++) {
                        dev = m_BTDevManager.getBondedBluetoothDevice(idx);
                        if (m_BTDev == null || !m_BTDev.equals(dev)) {
                            setActiveBTDevice(dev);
                            break;
                        }
                    }
                    break;}
                default:
                    break;
            }
        }
    }

        public void doSupportedDeviceCheck() {
    }
    

    /**
     * Picks the currently connected media device, makes it active if it differs from the current
     * one, and starts discovery only when the configuration lists its name and it offers the SPP
     * UUID. A listed device without the UUID raises RFCOMM_CONNECT_FAILURE; an unlisted device
     * stays active but is not queried. With nothing connected the active device is left as it is.
     */
    private void checkAndQueryDeviceFeature() {
        String deviceName;
        CtBluetoothDevice btDev = m_BTDevManager.getConnectedMediaBluetoothDevice();
        
        if (btDev != null) {
            if (m_BTDev == null || !m_BTDev.equals(btDev)) {
                setActiveBTDevice(btDev);
            }
            
            deviceName = m_BTDev.getName();
            
            // theConfig must have been set by init before this runs, since it is called without a
            // null check.
            if (theConfig.isDeviceSupported(deviceName)) {
                if (m_BTDev.supportSPPUuid(SBAXX_UUID_SPP)) {
                    CtUtilityLogger.v("CtSoundCoreManager", "DEVICE_STATE_CHANGED event : SUPPORTED DEVICE CONNECTED");
                    queryFeature();
                } else { // Supported device that does not offer the SPP service
                    this.giveNotification(EVENT.RFCOMM_CONNECT_FAILURE);
                }
            }
        } else {
            CtUtilityLogger.v("CtSoundCoreManager", "checkAndQueryDeviceFeature() - no device connected");
        }
    }

    /**
     * Returns every discovery result to the not-yet-queried state, restores the 16-byte payload
     * limit, drops control and clears both queues. It does not send anything to the device. Room
     * calibration state, the preset value caches and the active preset indexes are left unchanged.
     */
    public void reset() { 
        CtUtilityLogger.v("CtSoundCoreManager", "reset");
        m_DeviceID = 0;
        m_malcolmProfilePlayback = null;
        m_malcolmProfileRecord = null;
        m_profileTotal[0] = 0;
        m_profileTotal[1] = 0;

        m_isCurrInfoQueryType = 0;

        m_MaxPayLoadSize = 16;
        m_featureQueried = false;
        m_malcolm_subfeatureQueried = false;
        m_hardware_subfeatureQueried = false;
        m_hardware_subfeatureDetailsQueried = false;
        m_advanced_subfeatureQueried = false;
        m_featurectrl_subfeatureQueried = false;
        m_IsInControl = false;

        // Feature Status Check
        m_IsFeature_GeneralSupported = false;
        m_IsFeature_MalcolmEfxSupported = false;
        m_IsFeature_HwCtrlSupported = false;
        m_IsFeature_AdvCtrlSupported = false;
        m_IsFeature_FeatureCtrlSupported = false;
        m_IsFeature_MalcolmProfileSupported = false;
        m_MalcolmParamInitComplete = false;
        m_SpkProfileInitComplete = false;
        m_MicProfileInitComplete = false;
        m_supportedMalcolmSubFeatureMask = 0x0000;
        m_MalcolmParamConfig.clear();
        m_MalcolmParamConfigVIP.clear();
        m_MalcolmParamConfigDDD.clear();
        m_MalcolmParamCustomRange.clear();
        m_MalcolmParamCustomRangeVIP.clear();
        m_MalcolmParamCustomRangeDDD.clear();

        m_IsFeature_AudioControlSupported = false;
        m_IsFeature_HwButtonSupported = false;
        m_IsFeature_BatteryControlSupported = false;
        m_IsFeature_SpeakerConfigurationSupported = false;
        m_supportedHardwareSubFeatureMask = 0x00000000L;
        m_supportedHardwareButtonMask = 0x00000000L;
        m_supportedHardwareButtonStatusSupportMask = 0x00000000L;
        m_supportedSpeakerConfigurationMask = 0x00000000L;
        m_AudioLevelInitComplete = false;
        m_HardwareButtonInitComplete = false;
        m_BatteryControlInitComplete = false;
        m_SpeakerConfigurationInitComplete = false;
        m_BatteryControl = null;
        m_audioControlList = null;

        m_IsSubFeature_BTAutoConnectSupported = false;
        m_IsSubFeature_RoomCalibrationSupported = false;
        m_IsSubFeature_BTModularSystemSetupSupported = false;
        m_IsSubFeature_I2CPassthroughSupported = false;
        m_IsSubFeature_LEDControlSupported = false;
        m_supportedLEDControlMask = 0x00000000L;
        m_LEDControlInitComplete = false;

        m_FeatureControlReadWriteInitComplete = false;
        m_FeatureControlReadOnlyInitComplete = false;
        m_FeatureControlWriteOnlyInitComplete = false;
        m_FeatureControl = null;

        m_AudioControlTypeSpeaker = false;
        m_AudioControlTypeHeadPhone = false;
        m_AudioControlTypeMic = false;

        m_IsSubFeature_MSS_UIAckSupported = false;
        m_ModularSystemSetupIsInit = false;
        
        // Clearing the queues drops commands meant for the previous device that were not yet sent,
        // and replies from it that were not yet processed.
        if (m_CommandThread != null) {
            m_CommandThread.resetQueue();
        }
        
        if (m_ResponseThread != null) {
            m_ResponseThread.resetQueue();
        }
    }

    /**
     * With no current device it resets and takes the new one, even if that is null. With a
     * different current device, including a switch to null, it raises RFCOMM_DEVICE_SWITCH,
     * resets, closes the old link and takes the new one. The same device again changes nothing, so
     * discovery state is kept.
     */
    public void setActiveBTDevice(CtBluetoothDevice btDev) {
        synchronized (m_BTDeviceLock) {
            if (m_BTDev == null) {
                reset(); // Reset to ensure all data is reset before pointing to new device
                m_BTDev = btDev;
            } else if (!m_BTDev.equals(btDev)) {
            	// The event is only posted here; observers run later on the looper thread, after
            	// the reset and the disconnect below.
            	this.giveNotification(EVENT.RFCOMM_DEVICE_SWITCH);
            	reset(); // Clear pending queues before disconnecting the old device
            	m_BTDev.disconnectRfcomm();
                m_BTDev = btDev;
            }
        }
    }
    
    public CtBluetoothDevice getActiveBTDevice() {
        return m_BTDev;
    }
    
    /**
     * Requires an active device, since the UUID check is made on m_BTDev directly.
     */
    public boolean supportCreativeSPP() {
        return m_BTDev.supportSPPUuid(SBAXX_UUID_SPP);
    }

    /**
     * The device registers the client by its class name, so two clients of the same class share
     * one registration and one unregister call removes it for both.
     */
    public void registerClientForDeviceCallback(Object client) {
        if(m_BTDev != null){
            CtUtilityLogger.i("CtSoundCoreManager", "registerClientForDeviceCallback: " + client.getClass().getName());
            m_BTDev.registerClientForCallback(client.getClass().getName());
        }
    }

    public void unRegisterClientForDeviceCallback(Object client) {
        if(m_BTDev != null){
            CtUtilityLogger.i("CtSoundCoreManager", "unRegisterClientForDeviceCallback: " + client.getClass().getName());
            m_BTDev.unRegisterClientForCallback(client.getClass().getName());
        }
    }
    
    @Deprecated
    public boolean isRFCommConnectionOpen() {
        CtUtilityLogger.w("CtSoundCoreManager", "Deprecated Function Called: isRFCommConnectionOpen() - Returning " + (m_BTDev != null && m_BTDev.isRFCommOpen()));
        return m_BTDev != null && m_BTDev.isRFCommOpen();
    }
    
    @Deprecated
    public boolean openRFCommConnection(Object client) {
        CtUtilityLogger.w("CtSoundCoreManager", "Deprecated Function Called: openRFCommConnection() - Doing Nothing!");
        return true;
    }
    
    @Deprecated
    public void closeRFCommConnection(Object client) {
        CtUtilityLogger.w("CtSoundCoreManager", "Deprecated Function Called: closeRFCommConnection() - Doing Nothing!");
    }

    /**
     * Returns whether the link is open after at most one connect attempt; the handler passed to
     * the device is s_RFCommHandler, whose messages with what 1 are parsed as replies. A failure
     * raises RFCOMM_CONNECT_FAILURE; with no active device it returns false without an event.
     * sendCommandRfcomm calls this for every command, so each command sent while the link is down
     * makes a new attempt.
     */
    public boolean connectRFComm() {
        synchronized (m_BTDeviceLock) {
            boolean ret = false;
    
            if (m_BTDev != null) {
                ret = m_BTDev.isRFCommOpen();
                
                if (!ret) {
                    CtUtilityLogger.i("CtSoundCoreManager", "connectRFComm()");
                    m_BTDev.connectRfcomm(s_RFCommHandler, SBAXX_UUID_SPP);
                    ret = m_BTDev.isRFCommOpen();
                }
                
                if (!ret) {
                    this.giveNotification(EVENT.RFCOMM_CONNECT_FAILURE);
                }
            }
            
            return ret;
        }
    }
    
    @Deprecated
    public void resetRFComm() {
        CtUtilityLogger.w("CtSoundCoreManager", "Deprecated Function Called: resetRFComm() - Doing Nothing!");
    }

    /**
     * Each thread is created only if missing, so repeated calls do not start duplicates.
     */
    private void startThreads() {
        if (m_CommandThread == null) {
            m_CommandThread = new CommandThread();
            m_CommandThread.start();
        }

        if (m_ResponseThread == null) {
            m_ResponseThread = new ResponseThread();
            m_ResponseThread.start();
        }
    }

    /**
     * Interrupting the threads ends their loops through InterruptedException; the references are
     * cleared so startThreads would create new ones.
     */
    private void stopThreads() {
        if (m_CommandThread != null) {
            m_CommandThread.interrupt();
            m_CommandThread = null;
        }

        if (m_ResponseThread != null) {
            m_ResponseThread.interrupt();
            m_ResponseThread = null;
        }
    }

    /**
     * Opening sequence for a device: protocol version, device info, maximum payload size and
     * feature mask. Only the feature mask reply continues discovery, by calling querySubFeatures;
     * the others only set m_DeviceID and m_MaxPayLoadSize. Because CommandThread sends in queue
     * order, MAXPAYLOAD is asked before any sub-feature query, and until its reply arrives
     * splitting uses the 16-byte default.
     */
    private void queryFeature() {
        if (m_BTDev != null) {

            if (!m_featureQueried) {
                if (connectRFComm()) {
                    // Initial command sequence sent once the RFCOMM link is open
                    byte[] writeRequest = {(byte)0, (byte)1};
                    sendCommandRfcomm (SOUNDCORE_COMMAND_PROTOCOLVER, writeRequest, writeRequest.length);
                    byte[] data = {0};
                    sendCommandRfcomm(SOUNDCORE_COMMAND_DEVICEINFO, data, data.length);
                    sendCommandRfcomm (SOUNDCORE_COMMAND_MAXPAYLOAD, null, 0);
                    sendCommandRfcomm(SOUNDCORE_COMMAND_FEATURESUPPORT, null, 0);
                }
            } else {
                CtUtilityLogger.w("CtSoundCoreManager", "Feature already queried!");
            }

        } else {
            CtUtilityLogger.w("CtSoundCoreManager", "No connected device to query feature!");
        }
    }

    /**
     * Called from the FEATURESUPPORT reply. For each supported group not yet queried it sends that
     * group's query; for a group already queried it recomputes the init-complete flags from the
     * support flags. It ends with notifyQueryFeatureComplete, so a device that supports none of
     * the groups gets QUERY_FEATURE_COMPLETE straight away.
     */
    private void querySubFeatures() {
        if (m_IsFeature_MalcolmEfxSupported) {
            if (!m_malcolm_subfeatureQueried) {
                // Query Malcolm effect sub-features
                sendCommandRfcomm(SOUNDCORE_COMMAND_SUBFEATURESUPPORT, null, 0);
            } else {
                m_MalcolmParamInitComplete = m_malcolm_subfeatureQueried;
            }
        }

        if (m_IsFeature_HwCtrlSupported) {
            if (!m_hardware_subfeatureQueried) {
                // Query hardware control sub-features
                sendCommandRfcomm(SOUNDCORE_COMMAND_HARDWARESUBFEATURE, null, 0);

            } else {
                // The hardware init flags are copied from the support flags only once the details
                // are known; a sub-feature the device lacks then counts as not initialised.
                if (m_hardware_subfeatureDetailsQueried) {
                    m_AudioLevelInitComplete = m_IsFeature_AudioControlSupported;
                    m_HardwareButtonInitComplete = m_IsFeature_HwButtonSupported;
                    m_BatteryControlInitComplete = m_IsFeature_BatteryControlSupported;
                    m_SpeakerConfigurationInitComplete = m_IsFeature_SpeakerConfigurationSupported;
                }
            }
        }

        if (m_IsFeature_AdvCtrlSupported) {
            if (!m_advanced_subfeatureQueried) {
                // Query advanced control sub-features
                sendCommandRfcomm(SOUNDCORE_COMMAND_ADVANCEDSUBFEATURE, null, 0);
            } else {
                m_LEDControlInitComplete = m_IsSubFeature_LEDControlSupported;
            }
        }

        // The replies to operations 2, 3 and 4 each set one of three flags, and feature control
        // counts as queried only when all three are in; an error acknowledgement for
        // FEATURECONTROL also fills the next flag.
        if (m_IsFeature_FeatureCtrlSupported) {
            if (!m_featurectrl_subfeatureQueried) {
                // Query feature control for each operation type (2, 3, 4)
                byte[] data = {(byte) 0x02};
                sendCommandRfcomm(SOUNDCORE_COMMAND_FEATURECONTROL, data, data.length);

                data = new byte[] {(byte) 0x03};
                sendCommandRfcomm(SOUNDCORE_COMMAND_FEATURECONTROL, data, data.length);

                data = new byte[] {(byte) 0x04};
                sendCommandRfcomm(SOUNDCORE_COMMAND_FEATURECONTROL, data, data.length);
            }
        }

        notifyQueryFeatureComplete();
    }
    
    /**
     * Called after every discovery reply. It recomputes each supported group's completeness and
     * raises QUERY_FEATURE_COMPLETE the first time all four groups are complete; a group the
     * device does not support counts as complete. After firing, m_featureQueried blocks further
     * events until reset.
     */
    private void notifyQueryFeatureComplete() {
        if (!m_featureQueried) {
            boolean feature_MalcolmEfxInitComplete = (!m_IsFeature_MalcolmEfxSupported);
            boolean feature_HwCtrlInitComplete = (!m_IsFeature_HwCtrlSupported);
            boolean feature_AdvCtrlInitComplete = (!m_IsFeature_AdvCtrlSupported);
            boolean feature_FeatureCtrlInitComplete = (!m_IsFeature_FeatureCtrlSupported);
            
            if (m_IsFeature_MalcolmEfxSupported) {
                // Effects are complete when the sub-feature reply and the parameter range reply
                // are in, and, if profiles are supported, both the speaker and the microphone
                // profile lists as well.
                feature_MalcolmEfxInitComplete = m_malcolm_subfeatureQueried && m_MalcolmParamInitComplete;
                if (m_IsFeature_MalcolmProfileSupported) {
                    feature_MalcolmEfxInitComplete = feature_MalcolmEfxInitComplete && m_SpkProfileInitComplete && m_MicProfileInitComplete;
                }
            }
            
            if (m_IsFeature_HwCtrlSupported) {
                // The details flag is latched once the hardware reply is in and every supported
                // sub-feature has finished. For example, with audio control and battery supported,
                // both m_AudioLevelInitComplete and m_BatteryControlInitComplete must be true;
                // once latched it is not computed again.
                if (m_hardware_subfeatureQueried && !m_hardware_subfeatureDetailsQueried) {
                    // Details are complete once every supported hardware sub-feature is initialised
                    m_hardware_subfeatureDetailsQueried = (!m_IsFeature_AudioControlSupported || m_AudioLevelInitComplete)
                            && (!m_IsFeature_HwButtonSupported || m_HardwareButtonInitComplete)
                            && (!m_IsFeature_BatteryControlSupported || m_BatteryControlInitComplete)
                            && (!m_IsFeature_SpeakerConfigurationSupported || m_SpeakerConfigurationInitComplete);
                    CtUtilityLogger.v("CtSoundCoreManager", "notifyQueryFeatureComplete() - m_hardware_subfeatureDetailsQueried:" + m_hardware_subfeatureDetailsQueried);
                }
                feature_HwCtrlInitComplete = m_hardware_subfeatureQueried && m_hardware_subfeatureDetailsQueried;
                if (m_IsFeature_AudioControlSupported) {
                    feature_HwCtrlInitComplete = feature_HwCtrlInitComplete && m_AudioLevelInitComplete;
                }

                if (m_IsFeature_HwButtonSupported) {
                    feature_HwCtrlInitComplete = feature_HwCtrlInitComplete && m_HardwareButtonInitComplete;
                }

                if (m_IsFeature_BatteryControlSupported) {
                    feature_HwCtrlInitComplete = feature_HwCtrlInitComplete && m_BatteryControlInitComplete;
                }

                if (m_IsFeature_SpeakerConfigurationSupported) {
                    feature_HwCtrlInitComplete = feature_HwCtrlInitComplete && m_SpeakerConfigurationInitComplete;
                }
            }
                
            if (m_IsFeature_AdvCtrlSupported) {
                // Advanced control needs its sub-feature reply and, when LED control is supported,
                // the LED mask reply.
                feature_AdvCtrlInitComplete = m_advanced_subfeatureQueried;
                if (m_IsSubFeature_LEDControlSupported) {
                    feature_AdvCtrlInitComplete = feature_AdvCtrlInitComplete && m_LEDControlInitComplete;
                }
            }
            
            if (m_IsFeature_FeatureCtrlSupported) {
                feature_FeatureCtrlInitComplete = m_featurectrl_subfeatureQueried;
            }

            CtUtilityLogger.v("CtSoundCoreManager", "feature_MalcolmEfxInitComplete="+feature_MalcolmEfxInitComplete);
            CtUtilityLogger.v("CtSoundCoreManager", "feature_HwCtrlInitComplete="+feature_HwCtrlInitComplete);
            CtUtilityLogger.v("CtSoundCoreManager", "feature_AdvCtrlInitComplete="+feature_AdvCtrlInitComplete);
            CtUtilityLogger.v("CtSoundCoreManager", "feature_FeatureCtrlInitComplete="+feature_FeatureCtrlInitComplete);

            if (feature_MalcolmEfxInitComplete && 
                feature_HwCtrlInitComplete && 
                feature_AdvCtrlInitComplete && 
                feature_FeatureCtrlInitComplete) {
                
                CtUtilityLogger.v("CtSoundCoreManager", "Query Feature Complete Notification!");
                m_featureQueried = true;
                this.giveNotification(EVENT.QUERY_FEATURE_COMPLETE);
            }
        }
    }
    
    /**
     * False with no active device, even if an earlier device had finished discovery.
     */
    public boolean isDeviceReady() {
        return m_BTDev != null ? m_featureQueried : false;
    }

	/**
	 * Does nothing with no active device. Otherwise it runs discovery again unless the same device
	 * is still connected and fully queried; a different connected device, or none, first becomes
	 * active through setActiveBTDevice.
	 */
	public void retryCheckAndQueryDeviceFeature()
	{
		if (null != m_BTDev)
		{
			CtBluetoothDevice btDev = m_BTDevManager.getConnectedMediaBluetoothDevice();
			if (m_BTDev.equals(btDev) && m_featureQueried)
			{
				// features already queried for the connected device: nothing to do
			}
			else
			{
				// device changed or the previous query failed: query again
				CtUtilityLogger.v("CtSoundCoreManager", "isDeviceReady()");
				setActiveBTDevice(btDev);
				checkAndQueryDeviceFeature();
			}
		}
	}

	/**
	 * Sends a control request; the grant arrives later as a CONTROLREQ reply, which sets
	 * m_IsInControl and raises CONTROL_STATE_CHANGED. Each call before that reply sends another
	 * request.
	 */
	public void requestControl()
	{
		if (false == m_IsInControl)
		{
			byte[] arr = new byte[1];
			arr[0] = 1;
			sendCommandRfcomm(SOUNDCORE_COMMAND_CONTROLREQ, arr, arr.length);
		}
	}

	/**
	 * A commit still waiting in the delay handler is removed and sent at once, before the release,
	 * so changes made in the last three seconds are committed while control is still held.
	 * m_IsInControl is cleared locally without waiting for a reply.
	 */
	public void releaseControl()
	{
		if (m_IsInControl)
		{
			if (s_DelayActionHandler.hasMessages(1))
			{
				s_DelayActionHandler.removeMessages(1);
				commitSettingsToDevice();			// commit before releasing control
			}
			byte[] arr = new byte[1];
			arr[0] = 0;
			sendCommandRfcomm(SOUNDCORE_COMMAND_CONTROLREQ, arr, arr.length);
			m_IsInControl = false;
		}
	}

	/**
	 * Debounced commit. Each call posts message 1 three seconds out, and StaticDelayActionHandler
	 * commits only when no later message 1 is pending. Three sets at 0 s, 1 s and 2 s give one
	 * commit at about 5 s. Nothing is posted without control.
	 */
	private void commitSettings()
	{
		if (m_IsInControl)
		{
			s_DelayActionHandler.sendEmptyMessageDelayed(1, 3000L);
		}
	}
	
	/**
	 * Immediate commit, used by the debounce handler, releaseControl and the calibration calls;
	 * skipped without control.
	 */
	private void commitSettingsToDevice()
	{
		if (m_IsInControl)
		{
			sendCommandRfcomm(SOUNDCORE_COMMAND_COMMITSETTING, null, 0);
			CtUtilityLogger.i("CtSoundCoreManager", "Commit Settings To Device");
		}
	}

	/**
	 * Only one context exists, so the index is ignored.
	 */
	public etContext EnumContexts(int index)
	{
		// only one context exists
		return etContext.eContext_Standard;
	}

	/**
	 * Maps a feature and a zero-based index to a parameter, following the counts from
	 * GetNumParams. For Crystalizer, CMSS3D and DialogPlus any index other than 0 gives the second
	 * parameter rather than eParam_Invalid, so index 5 on Crystalizer returns
	 * eParamCrystalizer_Level.
	 */
	public etParam EnumParam(etContext context, etFeature feature, int index)
	{
		switch (feature)
		{
			case eFeature_Effects_Crystalizer:
			{
				return (0 == index) ? etParam.eParamCrystalizer_Enable : etParam.eParamCrystalizer_Level;
			}
			case eFeature_Effects_CMSS3D:
			{
				return (0 == index) ? etParam.eParamCMSS3D_Enable : etParam.eParamCMSS3D_Immersionlevel;
			}
			case eFeature_Effects_DialogPlus:
			{
				return (0 == index) ? etParam.eParamDialogPlus_Enable : etParam.eParamDialogPlus_Strength;
			}
			case eFeature_Effects_SmartVolume:
			{
				switch (index)
				{
					case 0:
						return etParam.eParamSmartVolume_Enable;
					case 1:
						return etParam.eParamSmartVolume_Strength;
					case 2:
						return etParam.eParamSmartVolume_Mode;
					default:
						return etParam.eParam_Invalid;
				}
			}
			case eFeature_Effects_XBass:
			{
				switch (index)
				{
					case 0:
						return etParam.eParamXBass_Enable;
					case 1:
						return etParam.eParamXBass_Strength;
					case 2:
						return etParam.eParamXBass_Freq_Hz;
					default:
						return etParam.eParam_Invalid;
				}
			}
			case eFeature_Effects_BassManagement:
			{
				switch (index)
				{
					case 0:
						return etParam.eParamBassMgt_Enable;
					case 1:
						return etParam.eParamBassMgt_Freq_Hz;
					case 2:
						return etParam.eParamBassMgt_SpeakerSizeFCLFE;
					case 3:
						return etParam.eParamBassMgt_SpeakerSizeFLFR;
					case 4:
						return etParam.eParamBassMgt_SpeakerSizeRLRR;
					case 5:
						return etParam.eParamBassMgt_SpeakerSizeSLSR;
					default:
						return etParam.eParam_Invalid;
				}
			}
			case eFeature_Effects_GraphicEQ:
			{
				switch (index)
				{
					case 0:
						return etParam.eParamEQ_Enable;
					case 1:
						return etParam.eParamEQ_Preamp_Gain;
					case 2:
						return etParam.eParamEQ_Band0_Gain;
					case 3:
						return etParam.eParamEQ_Band1_Gain;
					case 4:
						return etParam.eParamEQ_Band2_Gain;
					case 5:
						return etParam.eParamEQ_Band3_Gain;
					case 6:
						return etParam.eParamEQ_Band4_Gain;
					case 7:
						return etParam.eParamEQ_Band5_Gain;
					case 8:
						return etParam.eParamEQ_Band6_Gain;
					case 9:
						return etParam.eParamEQ_Band7_Gain;
					case 10:
						return etParam.eParamEQ_Band8_Gain;
					case 11:
						return etParam.eParamEQ_Band9_Gain;
					default:
						return etParam.eParam_Invalid;
				}
			}
			default:
			{
				CtUtilityLogger.e("CtSoundCoreManager", "Unknown feature : " + feature);
				return etParam.eParam_Invalid;
			}
		}
	}

	/**
	 * VIP version of EnumParam. NoiseReduction and MicSmartVolume return their strength parameter
	 * for any index other than 0; the other features return eParamVIP_Invalid past their last
	 * index, which is 8 for VoiceFX and MicEQ and 3 for AEC and VoiceFocus.
	 */
	public etParamVIP EnumParam_VIP(etContext context, etFeature feature, int index)
	{
		switch (feature)
		{
			case eFeature_Effects_VoiceFX:
			{
				switch (index)
				{
					case 0:
						return etParamVIP.eParamVIPVFX_Enable;
					case 1:
						return etParamVIP.eParamVIPVFX_Format1Freq;
					case 2:
						return etParamVIP.eParamVIPVFX_Format2Freq;
					case 3:
						return etParamVIP.eParamVIPVFX_Format3Freq;
					case 4:
						return etParamVIP.eParamVIPVFX_PitchModulation;
					case 5:
						return etParamVIP.eParamVIPVFX_EnvelopeModulation;
					case 6:
						return etParamVIP.eParamVIPVFX_PitchVariability;
					case 7:
						return etParamVIP.eParamVIPVFX_QuiverDepth;
					case 8:
						return etParamVIP.eParamVIPVFX_ContourDepth;
					default:
						return etParamVIP.eParamVIP_Invalid;
				}
			}
			case eFeature_Effects_NoiseReduction:
			{
				return (0 == index) ? etParamVIP.eParamVIPNoiseReduction_Enable : etParamVIP.eParamVIPNoiseReduction_Strength;
			}
			case eFeature_Effects_AEC:
			{
				switch (index)
				{
					case 0:
						return etParamVIP.eParamVIPACE_Enable;
					case 1:
						return etParamVIP.eParamVIPACE_ReferenceDelay;
					case 2:
						return etParamVIP.eParamVIPAEC_SysRefDelay;
					case 3:
						return etParamVIP.eParamVIPAEC_AutoRefDelayEnable;
					default:
						return etParamVIP.eParamVIP_Invalid;
				}
			}
			case eFeature_Effects_MicSmartVolume:
			{
				return (0 == index) ? etParamVIP.eParamVIPMicSVM_Enable : etParamVIP.eParamVIPMicSVM_Strength;
			}
			case eFeature_Effects_VoiceFocus:
			{
				switch (index)
				{
					case 0:
						return etParamVIP.eParamVIPVoiceFocus_Enable;
					case 1:
						return etParamVIP.eParamVIPVoiceFocusMicDistance;
					case 2:
						return etParamVIP.eParamVIPVoiceFocusWedgeAngle;
					case 3:
						return etParamVIP.eParamVIPVoiceFocusSourceAngle;
					default:
						return etParamVIP.eParamVIP_Invalid;
				}
			}
			case eFeature_Effects_MicEQ:
			{
				switch (index)
				{
					case 0:
						return etParamVIP.eParamVIPMicEQ_Enable;
					case 1:
						return etParamVIP.eParamVIPMicEQ_Gain0;
					case 2:
						return etParamVIP.eParamVIPMicEQ_Gain1;
					case 3:
						return etParamVIP.eParamVIPMicEQ_Gain2;
					case 4:
						return etParamVIP.eParamVIPMicEQ_Gain3;
					case 5:
						return etParamVIP.eParamVIPMicEQ_Gain4;
					case 6:
						return etParamVIP.eParamVIPMicEQ_Gain5;
					case 7:
						return etParamVIP.eParamVIPMicEQ_Gain6;
					case 8:
						return etParamVIP.eParamVIPMicEQ_Gain7;
					default:
						return etParamVIP.eParamVIP_Invalid;
				}
			}
			default:
			{
				CtUtilityLogger.e("CtSoundCoreManager", "Unknown feature : " + feature);
				return etParamVIP.eParamVIP_Invalid;
			}
		}
	}

	public etContext GetCurrentContext()
	{
		return etContext.eContext_Standard;
	}

	public int GetNumContexts()
	{
		// assume existence of 1 context everywhere,
		// even when BT is disconnected
		return 1;
	}

    /**
     * Raw sub-feature mask, 0 until the SUBFEATURESUPPORT reply; test it with the
     * SOUNDCORE_MALCOLM_SUBFEATURE_MASK_* constants.
     */
    public int getSupportedMalcolmSubFeatures()
    {
        return m_supportedMalcolmSubFeatureMask;
    }

    /**
     * Looks up by the enum's ordinal because the maps are keyed by the command ID from the wire,
     * which this class treats as equal to the ordinal; 0 means the device reported nothing for it.
     */
    public int getMalcolmParamConfig(etParam param)
    {
        return m_MalcolmParamConfig.get(param.ordinal(), 0);
    }

    public int getMalcolmParamConfig(etParamVIP param)
    {
        return m_MalcolmParamConfigVIP.get(param.ordinal(), 0);
    }

    public int getMalcolmParamConfig(etParamDDD param)
    {
        return m_MalcolmParamConfigDDD.get(param.ordinal(), 0);
    }

    /**
     * Null when the device gave no custom range; GetParamInfo holds the local fallback ranges.
     */
    public stParamRange getMalcolmParamCustomRange(etParam param)
    {
        return m_MalcolmParamCustomRange.get(param.ordinal());
    }

    public stParamRange getMalcolmParamCustomRange(etParamVIP param)
    {
        return m_MalcolmParamCustomRangeVIP.get(param.ordinal());
    }

    public stParamRange getMalcolmParamCustomRange(etParamDDD param)
    {
        return m_MalcolmParamCustomRangeDDD.get(param.ordinal());
    }

	/**
	 * Counts must agree with EnumParam: 2 for the enable-plus-level effects, 3 for SmartVolume and
	 * XBass, 6 for BassManagement and 12 for GraphicEQ. Contexts or features past their _Last
	 * entry, and any other feature, give 0.
	 */
	public int GetNumParams(etContext context, etFeature feature)
	{
		int ret = 0;

		if (context.compareTo(etContext.eContext_Last) > 0)
		{
			ret = 0;
		}
		else if (feature.compareTo(etFeature.eFeature_Last) > 0)
		{
			ret = 0;
		}
		else if (feature.compareTo(etFeature.eFeature_Effects_Crystalizer) == 0 ||
				 feature.compareTo(etFeature.eFeature_Effects_CMSS3D) == 0 ||
				 feature.compareTo(etFeature.eFeature_Effects_DialogPlus) == 0)
		{
			ret = 2;
		}
		else if (feature.compareTo(etFeature.eFeature_Effects_SmartVolume) == 0 ||
				 feature.compareTo(etFeature.eFeature_Effects_XBass) == 0)
		{
			ret = 3;
		}
		else if (feature.compareTo(etFeature.eFeature_Effects_BassManagement) == 0)
		{
			ret = 6;
		}
		else if (feature.compareTo(etFeature.eFeature_Effects_GraphicEQ) == 0)
		{
			// enable switch, preamp gain and 10 band gains
			ret = 12;
		}
		else
		{
			CtUtilityLogger.e("CtSoundCoreManager", "GetNumParams() not handled :" + feature);
			ret = 0;
		}

		return ret;
	}

    /**
     * VIP counts: 2 for NoiseReduction and MicSmartVolume, 4 for AEC and VoiceFocus, and 9 for
     * VoiceFX and MicEQ (an enable plus 8 values). Any other feature gives 0 and is logged.
     */
    public int GetNumParams_VIP(etContext context, etFeature feature)
    {
        int ret = 0;

        if (context.compareTo(etContext.eContext_Last) > 0)
        {
            ret = 0;
        }
        else if (feature.compareTo(etFeature.eFeature_Last) > 0)
        {
            ret = 0;
        }
        else if (feature.compareTo(etFeature.eFeature_Effects_NoiseReduction) == 0 ||
                 feature.compareTo(etFeature.eFeature_Effects_MicSmartVolume) == 0)
        {
            ret = 2;
        }
        else if (feature.compareTo(etFeature.eFeature_Effects_AEC) == 0 ||
                 feature.compareTo(etFeature.eFeature_Effects_VoiceFocus) == 0)
        {
            ret = 4;
        }
        else if (feature.compareTo(etFeature.eFeature_Effects_VoiceFX) == 0 ||
                 feature.compareTo(etFeature.eFeature_Effects_MicEQ) == 0)
        {
            ret = 9;
        }
        else
        {
            CtUtilityLogger.e("CtSoundCoreManager", "GetNumParams_VIP() not handled :" + feature);
            ret = 0;
        }

        return ret;
    }

	/**
	 * Names and the version "1.0" are fixed here; features outside the seven playback effects, and
	 * out-of-range context or feature values, give null.
	 */
	public stFeatureInfo GetFeatureInfo(etContext context, etFeature feature)
	{
		stFeatureInfo tmp = null;
		if (context.compareTo(etContext.eContext_Last) > 0)
		{
			tmp = null;
		}
		else if (feature.compareTo(etFeature.eFeature_Last) > 0)
		{
			tmp = null;
		}
		else
		{
			switch(feature)
			{
				case eFeature_Effects_Crystalizer:
				{
					tmp = new stFeatureInfo("Crystalizer", "1.0");
					break;
				}
				case eFeature_Effects_CMSS3D:
				{
					tmp = new stFeatureInfo("CMSS", "1.0");
					break;
				}
				case eFeature_Effects_DialogPlus:
				{
					tmp = new stFeatureInfo("DialogPlus", "1.0");
					break;
				}
				case eFeature_Effects_SmartVolume:
				{
					tmp = new stFeatureInfo("SmartVolume", "1.0");
					break;
				}
				case eFeature_Effects_XBass:
				{
					tmp = new stFeatureInfo("XBass", "1.0");
					break;
				}
				case eFeature_Effects_BassManagement:
				{
					tmp = new stFeatureInfo("BassManagement", "1.0");
					break;
				}
				case eFeature_Effects_GraphicEQ:
				{
					tmp = new stFeatureInfo("GraphicEQ", "1.0");
					break;
				}
				default:
				{
					tmp = null;
					break;
				}
			}
		}
		return tmp;
	}

	/**
	 * Local ranges, independent of the device; device-reported ranges come from
	 * getMalcolmParamCustomRange. It starts from the four constructor defaults and overrides
	 * fields per parameter. Parameters not listed for a known feature keep the defaults, and an
	 * unknown feature is logged but still returns the defaults rather than null.
	 */
	public stParamInfo GetParamInfo(etContext context, etFeature feature, etParam param)
	{
		stParamInfo tmp = null;

		if (context.compareTo(etContext.eContext_Last) > 0)
		{
			tmp = null;
		}
		else if (feature.compareTo(etFeature.eFeature_Last) > 0)
		{
			tmp = null;
		}
		else if (param.compareTo(etParam.eParam_Last) > 0)
		{
			tmp = null;
		}
		else
		{
			tmp = new stParamInfo(0.f, 1.f, 1.f, 0.f);

			if (feature.compareTo(etFeature.eFeature_Effects_Crystalizer) == 0)
			{
				if (param.compareTo(etParam.eParamCrystalizer_Enable) == 0)
				{
					tmp.defaultVal = 1.f;
				}
				else if (param.compareTo(etParam.eParamCrystalizer_Level) == 0)
				{
					tmp.stepSize = 0.01f;
				}
			}
			else if (feature.compareTo(etFeature.eFeature_Effects_CMSS3D) == 0)
			{
				if (param.compareTo(etParam.eParamCMSS3D_Enable) == 0)
				{
					tmp.defaultVal = 1.f;
				}
				else if (param.compareTo(etParam.eParamCMSS3D_Immersionlevel) == 0)
				{
					tmp.stepSize = 0.01f;
				}
			}
			else if (feature.compareTo(etFeature.eFeature_Effects_DialogPlus) == 0)
			{
				if (param.compareTo(etParam.eParamDialogPlus_Enable) == 0)
				{
					// 1 = true
				}
				else if (param.compareTo(etParam.eParamDialogPlus_Strength) == 0)
				{
					tmp.stepSize = 0.01f;
				}
			}
			else if (feature.compareTo(etFeature.eFeature_Effects_SmartVolume) == 0)
			{
				if (param.compareTo(etParam.eParamSmartVolume_Enable) == 0)
				{
					// 1 = true
				}
				else if (param.compareTo(etParam.eParamSmartVolume_Mode) == 0)
				{
					tmp.stepSize = 1.f;
				}
				else if (param.compareTo(etParam.eParamSmartVolume_Strength) == 0)
				{
					tmp.stepSize = 0.01f;
				}
			}
			else if (feature.compareTo(etFeature.eFeature_Effects_XBass) == 0)
			{
				if (param.compareTo(etParam.eParamXBass_Enable) == 0)
				{
					// 1 = true
				}
				else if (param.compareTo(etParam.eParamXBass_Freq_Hz) == 0)
				{
					// 10~1000Hz, 80Hz, step 1
					tmp.minVal = 10.f;
					tmp.maxVal = 1000.f;
					tmp.defaultVal = 80.f;
					tmp.stepSize = 1.f;
				}
				else if (param.compareTo(etParam.eParamXBass_Strength) == 0)
				{
					tmp.stepSize = 0.01f;
					tmp.defaultVal = 0.5f;
				}
			}
			else if (feature.compareTo(etFeature.eFeature_Effects_BassManagement) == 0)
			{
				if (param.compareTo(etParam.eParamBassMgt_Enable) == 0)
				{
					// 1 = true
				}
				else if (param.compareTo(etParam.eParamBassMgt_Freq_Hz) == 0)
				{
					// 10~1000Hz, 80Hz, step 1
					tmp.minVal = 10.f;
					tmp.maxVal = 1000.f;
					tmp.defaultVal = 80.f;
					tmp.stepSize = 1.f;
				}
			}
			else if (feature.compareTo(etFeature.eFeature_Effects_GraphicEQ) == 0)
			{
				if (param.compareTo(etParam.eParamEQ_Enable) == 0)
				{
					// 1 = true
				}
				else if (param.compareTo(etParam.eParamEQ_Preamp_Gain) == 0)
				{
					// -12~12 dB, 0dB, step 1
					tmp.minVal = -12.f;
					tmp.maxVal = 12.f;
					tmp.stepSize = 1.f;
				}
				else
				{
					// -24~24 dB, 0dB, step 1
					tmp.minVal = -24.f;
					tmp.maxVal = 24.f;
					tmp.stepSize = 1.f;
				}
			}
			else
			{
				CtUtilityLogger.e("CtSoundCoreManager", "GetParamInfo() not handled" + param);
			}
		}
		return tmp;
	}

	/**
	 * Only WedgeAngle, the MicSVM strength and the MicEQ gains differ from the defaults; VoiceFX,
	 * AEC and NoiseReduction parameters return the constructor defaults unchanged.
	 */
	public stParamInfo GetParamInfo_VIP(etContext context, etFeature feature, etParamVIP param)
	{
		stParamInfo tmp = null;

		if (context.compareTo(etContext.eContext_Last) > 0)
		{
			tmp = null;
		}
		else if (feature.compareTo(etFeature.eFeature_Last) > 0)
		{
			tmp = null;
		}
		else if (param.compareTo(etParamVIP.eParamVIP_Last) > 0)
		{
			tmp = null;
		}
		else
		{
			tmp = new stParamInfo(0.f, 1.f, 1.f, 0.f);

			if (feature.compareTo(etFeature.eFeature_Effects_VoiceFocus) == 0)
			{
				if (param.compareTo(etParamVIP.eParamVIPVoiceFocusWedgeAngle) == 0)
				{
					tmp.defaultVal = 30.f;
					tmp.minVal = 20.f;
					tmp.maxVal = 180.f;
				}
			}
			else if (feature.compareTo(etFeature.eFeature_Effects_MicSmartVolume) == 0)
			{
				if (param.compareTo(etParamVIP.eParamVIPMicSVM_Strength) == 0)
				{
					tmp.stepSize = 0.01f;
				}
			}
			else if (feature.compareTo(etFeature.eFeature_Effects_MicEQ) == 0)
			{
				if (param.compareTo(etParamVIP.eParamVIPMicEQ_Enable) == 0 )
				{
					// 1 = true
				}
				else if (param.compareTo(etParamVIP.eParamVIPMicEQ_Gain0) == 0 ||
						 param.compareTo(etParamVIP.eParamVIPMicEQ_Gain1) == 0 ||
						 param.compareTo(etParamVIP.eParamVIPMicEQ_Gain2) == 0 ||
						 param.compareTo(etParamVIP.eParamVIPMicEQ_Gain3) == 0 ||
						 param.compareTo(etParamVIP.eParamVIPMicEQ_Gain4) == 0 ||
						 param.compareTo(etParamVIP.eParamVIPMicEQ_Gain5) == 0 ||
						 param.compareTo(etParamVIP.eParamVIPMicEQ_Gain6) == 0 ||
						 param.compareTo(etParamVIP.eParamVIPMicEQ_Gain7) == 0)
				{
					// -24~24 dB
					tmp.minVal = -24.f;
					tmp.maxVal = 24.f;
				}
			}
		}
		return tmp;
	}
	
	/**
	 * Only requests the value. True means the bounds checks passed and a GETPARAM request was
	 * handed to sendCommandRfcomm, which drops it when no device is active; the value arrives
	 * later as a DEVICE_RFCOMM_INPUTSTREAM notification from processResponse. The parameter's
	 * ordinal is sent as its command ID.
	 */
	public boolean GetParamValue(etContext context, etFeature feature, etParam param)
	{
		boolean ret = false;

		if (context.compareTo(etContext.eContext_Last) > 0)
		{
			ret = false;
		}
		else if (feature.compareTo(etFeature.eFeature_Last) > 0)
		{
			ret = false;
		}
		else if (param.compareTo(etParam.eParam_Last) > 0)
		{
			ret = false;
		}
		else
		{
			ret = true;
			getMalcolmParameter(getMalcolmModuleID(feature), param.ordinal());
		}
		return ret;
	}

	/**
	 * Same request for a DDD parameter; the feature chooses the module byte, so the feature must
	 * belong to the DDD module for the reply to be parsed as DDD.
	 */
	public boolean GetParamValue(etContext context, etFeature feature, etParamDDD paramDDD)
	{
		boolean ret = false;

		if (context.compareTo(etContext.eContext_Last) > 0)
		{
			ret = false;
		}
		else if (feature.compareTo(etFeature.eFeature_Last) > 0)
		{
			ret = false;
		}
		else if (paramDDD.compareTo(etParamDDD.eParam_Last) > 0)
		{
			ret = false;
		}
		else
		{
			ret = true;
			getMalcolmParameter(getMalcolmModuleID(feature), paramDDD.ordinal());
		}
		return ret;
	}

	/**
	 * Same request for a sweep-tone parameter; a reply is decoded only for
	 * eParamSweepTone_Duration, as getParamSweepToneID recognises no other ID.
	 */
	public boolean GetParamValue(etContext context, etFeature feature, etParamSweepTone paramSweepTone)
	{
		boolean ret = false;

		if (context.compareTo(etContext.eContext_Last) > 0)
		{
			ret = false;
		}
		else if (feature.compareTo(etFeature.eFeature_Last) > 0)
		{
			ret = false;
		}
		else if (paramSweepTone.compareTo(etParamSweepTone.eParam_Last) > 0)
		{
			ret = false;
		}
		else
		{
			ret = true;
			getMalcolmParameter(getMalcolmModuleID(feature), paramSweepTone.ordinal());
		}
		return ret;
	}

	/**
	 * Same request for a room calibration parameter; only eParamSpkEq_Enable is turned back into
	 * an enum value when the reply arrives.
	 */
	public boolean GetParamValue(etContext context, etFeature feature, etParamRoomCalibration paramRoomCalibration)
	{
		boolean ret = false;

		if (context.compareTo(etContext.eContext_Last) > 0)
		{
			ret = false;
		}
		else if (feature.compareTo(etFeature.eFeature_Last) > 0)
		{
			ret = false;
		}
		else if (paramRoomCalibration.compareTo(etParamRoomCalibration.eParam_Last) > 0)
		{
			ret = false;
		}
		else
		{
			ret = true;
			getMalcolmParameter(getMalcolmModuleID(feature), paramRoomCalibration.ordinal());
		}
		return ret;
	}

	/**
	 * Single-entry GETPARAM request: a count of 1, the module ID and the command ID. The
	 * Crystalizer level, for example, goes out as 01 96 followed by that parameter's ordinal.
	 */
	private void getMalcolmParameter(int moduleID, int paramID)
	{
		byte[] data = new byte[3];
		data[0] = 0x01;
		data[1] = (byte)moduleID;
		data[2] = (byte)paramID;

		sendCommandRfcomm(SOUNDCORE_COMMAND_GETPARAM, data, data.length);
	}

	/**
	 * Packs numParam (module, command) pairs after a count byte, so 3 parameters make a 7-byte
	 * payload. Only the first numParam array entries are read and the count is cut to one byte.
	 * sendCommandRfcomm splits the request if the count exceeds what one packet may carry.
	 */
	public boolean GetParamValues(etContext context, stParamEx arrayParam)
	{
		boolean ret = false;
		if (context.compareTo(etContext.eContext_Last) > 0)
		{
			ret = false;
		}
		else
		{
			ret = true;
			int i = 0;
			int arrayParamIndex = 0;
			int numParam = arrayParam.numParam;

			CtUtilityLogger.i("CtSoundCoreManager", "GetParamValues - numParam :" + numParam);
			// count byte followed by a (module ID, param ID) pair per parameter
			byte[] data = new byte[1 + 2 * numParam];
			data[0] = (byte)numParam;

			for (i = 1; i <= 2 * numParam; i+=2)
			{
				data[i + 0] = (byte)getMalcolmModuleID(arrayParam.feature[arrayParamIndex]);
				data[i + 1] = (byte)arrayParam.param[arrayParamIndex].ordinal();
				arrayParamIndex++;
			}
			sendCommandRfcomm(SOUNDCORE_COMMAND_GETPARAM, data, data.length);
		}
		return ret;
	}

    public boolean  GetParamValue_VIP(etContext eContext,        // [in]
                                      etFeature eFeature, 	     // [in]
                                      etParamVIP paramVIP) 	     // [in]
	{
		boolean rc = false;
		
		if((eContext.compareTo(etContext.eContext_Last) <= 0) &&
		   (eFeature.compareTo(etFeature.eFeature_Last) <= 0) &&
		   (paramVIP.compareTo(etParamVIP.eParamVIP_Last) <= 0)) {			    
			   
			rc = true;			   		   	

			byte[] payload = new byte[3];
			payload[0] = 1;
			payload[1] = (byte) getMalcolmModuleID(eFeature);
			payload[2] = (byte) paramVIP.ordinal();		
			// 17: read parameter command
			sendCommandRfcomm(SOUNDCORE_COMMAND_GETPARAM, payload, payload.length);			
		}
		
		return rc;
	}

    /**
     * Same layout as GetParamValues, count then (module, command) pairs; 8 VFX parameters make a
     * 17-byte payload, which is split when the payload limit is small.
     */
    public boolean  GetParamValues_VIP(etContext eContext,        // [in]
				 		               stParamsVIP paramVIP)      // [in]
	{
		boolean rc = false;
		
		if(eContext.compareTo(etContext.eContext_Last) <= 0) {								
			int payloadSize = 0;
			int tempSize = 0;
			
			tempSize = paramVIP.numParam;
			CtUtilityLogger.i("CtSoundCoreManager", "GetParamValues_VIP - numParamVIP :"+tempSize);
			payloadSize = tempSize*2+1;
			byte[] payload = new byte[payloadSize];
			payload[0] = (byte) tempSize;
			for(int i=0,j=1; i < tempSize; j+=2, i++) {				
				payload[j] = (byte) getMalcolmModuleID(paramVIP.feature[i]);
				payload[j+1] = (byte) paramVIP.param[i].ordinal();				
			}
					
			sendCommandRfcomm(SOUNDCORE_COMMAND_GETPARAM, payload, payload.length);
			rc = true;	
		}
		
		return rc;
	}

    /**
     * DDD single read; the reply is decoded by getParamDDDID into the same enum.
     */
    public boolean  GetParamValue_DDD(etContext eContext,        // [in]
                                      etFeature eFeature, 	     // [in]
                                      etParamDDD paramDDD) 	     // [in]
	{
		boolean rc = false;
		
		if((eContext.compareTo(etContext.eContext_Last) <= 0) &&
		   (eFeature.compareTo(etFeature.eFeature_Last) <= 0) &&
		   (paramDDD.compareTo(etParamDDD.eParam_Last) <= 0)) {			    
			   
			   rc = true;

				byte[] payload = new byte[3];			
				payload[0] = 1;
				payload[1] = (byte) getMalcolmModuleID(eFeature);
				payload[2] = (byte) paramDDD.ordinal();		
				sendCommandRfcomm(SOUNDCORE_COMMAND_GETPARAM, payload, payload.length);							
		}
		
		return rc;
	}

    /**
     * DDD multi read. A multi-entry reply whose first entry has the DDD module is decoded by
     * handleParamsDDD and forwarded as one notification.
     */
    public boolean  GetParamValues_DDD(etContext eContext,        // [in]
				 		               stParamDDD paramDDD)       // [in]
	{
		boolean rc = false;
		
		if(eContext.compareTo(etContext.eContext_Last) <= 0) {					
			
			int payloadSize = 0;
			int tempSize = 0;
			
			tempSize = paramDDD.numParam;
			CtUtilityLogger.i("CtSoundCoreManager", "GetParamValues_DDD - numParam :"+tempSize);
			payloadSize = tempSize*2+1;
			byte[] payload = new byte[payloadSize];
			payload[0] = (byte) tempSize;
			for(int i=0,j=1; i < tempSize; j+=2, i++) {				
				payload[j] = (byte) getMalcolmModuleID(paramDDD.feature[i]);
				payload[j+1] = (byte) paramDDD.param[i].ordinal();
			}
			
			sendCommandRfcomm(SOUNDCORE_COMMAND_GETPARAM, payload, payload.length);
			rc = true;							
		}
		
		return rc;
	}

    /**
     * Reads the preset names from resources and, as a side effect, sets m_NumPresetsMicEQ, which
     * SetActivePresetMicEQ uses as its upper bound. Until this or SetMicEQPresetAmount runs, that
     * bound is 0 and every MicEQ preset is rejected. Requires init to have stored a context.
     */
    public String[] GetMicEQPresetsList() {
		/* Init list */
        TypedArray a = m_Context.getResources().obtainTypedArray(R.array.mic_eq_names);
		m_NumPresetsMicEQ = a.length();
		String[] names = new String[m_NumPresetsMicEQ];
		
		for(int cnt = 0; cnt < m_NumPresetsMicEQ; cnt++)	
		{
			names[cnt] =  a.getString(cnt);
		}
		a.recycle();
    	return names;
    }    
    
    /*
     * This function retrieves a list of all available VOICE FX presets,
     * defined by the XML resource file. And stores it in a string array.
	 */
    public String[] GetVoiceFXPresetsList() {
		/* Init list */
        TypedArray a = m_Context.getResources().obtainTypedArray(R.array.voice_fx_names);
		m_NumPresetsVFX = a.length();
		String[] names = new String[m_NumPresetsVFX];
		
		for(int cnt = 0; cnt < m_NumPresetsVFX; cnt++)	
		{
			names[cnt] =  a.getString(cnt);
		}
		a.recycle();
    	return names;
    }    
    
    /* This function retrieves a list of all available GRAPHIC EQ presets,
     * defined by the XML resource file. And stores it in a string array.
	 */
    public String[] GetGraphicEQPresetsList() {
		/* Init list */
        TypedArray a = m_Context.getResources().obtainTypedArray(R.array.graphic_eq_names);
        m_NumPresetsGEQ = a.length();
		String[] names = new String[m_NumPresetsGEQ];
		
		for(int cnt = 0; cnt < m_NumPresetsGEQ; cnt++)	
		{
			names[cnt] =  a.getString(cnt);
		}
		a.recycle();
		CtUtilityLogger.i("CtSoundCoreManager", "GetGraphicEQPresetsList() Num of presets :" + m_NumPresetsGEQ);
    	return names;
    }
    
    /*
     * This function sets the total number of MicEQ presets available to the manager.
	 */
    public void SetMicEQPresetAmount(int numPresets) {
    	// Replaces the bound used by SetActivePresetMicEQ without reading the name resource; a
    	// value larger than m_miceqPresetList's length would let an index past that array through
    	// the check.
    	m_NumPresetsMicEQ = numPresets;    	
    }

    /*
     * This function retrieves the index of current active Voice FX Profile Preset.
    */
    public int GetCurrentActiveVoiceFXPresetIndex() {
    	// -1 when the last VFX read matched no preset.
    	return m_vfxActivePreset;
    }

    /*
     * This function retrieves the index of current active Graphic EQ Profile Preset.
     */
    public int GetCurrentActiveGraphicEQPresetIndex() {
    	// -1 when the last EQ values matched no preset; otherwise the position in m_geqPresetList.
    	return m_geqActivePreset;
    }
    /**
     * Keeps the last matched preset; MicEQ matching never sets -1.
     */
    public int GetCurrentActiveMicEQPresetIndex() {
    	return m_miceqActivePreset;
    }
    
    /* 
     * This function sets a single parameter. All commands will be committed after the set.
     */
	public boolean  SetParamValue(etContext eContext,        // [in]
			                      etFeature eFeature, 	     // [in]
                                  etParam eParam,            // [in]
                                  float value)               // [in] 
    {
    	return SetParamValue(eContext, eFeature, eParam, value, true);    	
    }

	/**
	 * Single SETPARAM entry: a count of 1, module, command ID and the float in little-endian
	 * order. When the EQ cache is live, the written EQ value is mirrored into it without rerunning
	 * preset matching. The commit is debounced through commitSettings.
	 */
	private void setMalcolmParameter(int moduleID, int commandID, float value, boolean commit) {
        byte[] payload = new byte[7];
        payload[0] = 1;		// Number of parameter to set
        payload[1] = (byte) moduleID;
        payload[2] = (byte) commandID;							// Parameter Index
        // Encode float value into 4 bytes.
        // NOTE: Little Endian
        int bits = Float.floatToIntBits(value);
        // Little-endian: 1.0f has bits 0x3F800000, so payload[3..6] becomes 00 00 80 3F.
        payload[6] = (byte) ((bits >> 24) & 0xFF);
        payload[5] = (byte) ((bits >> 16) & 0xFF);
        payload[4] = (byte) ((bits >>  8) & 0xFF);
        payload[3] = (byte) (bits & 0xFF);	
        
        // Store the value into the cached GEQ presets list (graphic EQ module)
        if(moduleID == MALCOLM_MODULE_ID_PLAYBACK_MGR && m_eqPresetsCached) {     		             
             etParam eparam = getParamID(moduleID,commandID);
             if(eparam.compareTo(etParam.eParamEQ_Preamp_Gain) == 0)     		 			
      	      	  m_eqPresets[0] = value;	    
        	 else if(eparam.compareTo(etParam.eParamEQ_Band0_Gain) == 0)         		
           		  m_eqPresets[1] = value;
        	 else if(eparam.compareTo(etParam.eParamEQ_Band1_Gain) == 0)	
           		  m_eqPresets[2] = value;
        	 else if(eparam.compareTo(etParam.eParamEQ_Band2_Gain) == 0)	
           		  m_eqPresets[3] = value;
        	 else if(eparam.compareTo(etParam.eParamEQ_Band3_Gain) == 0)         		
           		  m_eqPresets[4] = value;
        	 else if(eparam.compareTo(etParam.eParamEQ_Band4_Gain) == 0)	
           		  m_eqPresets[5] = value;
        	 else if(eparam.compareTo(etParam.eParamEQ_Band5_Gain) == 0)	
           		  m_eqPresets[6] = value;                 		      	 
        	 else if(eparam.compareTo(etParam.eParamEQ_Band6_Gain) == 0)         		
           		  m_eqPresets[7] = value;
        	 else if(eparam.compareTo(etParam.eParamEQ_Band7_Gain) == 0)	
           		  m_eqPresets[8] = value;
        	 else if(eparam.compareTo(etParam.eParamEQ_Band8_Gain) == 0)	
           		  m_eqPresets[9] = value;        	 
        	 else if(eparam.compareTo(etParam.eParamEQ_Band9_Gain) == 0)         		
           		  m_eqPresets[10] = value;            		             		  
        }        
        // 18: write parameter command
        sendCommandRfcomm(SOUNDCORE_COMMAND_SETPARAM, payload, payload.length);
        
        // Commits the set before returning
        if(commit)
            commitSettings();     		 	
	}

    /* 
     * This function sets a single parameter. With the option to send a commit command to DSP or not
     */
    public boolean  SetParamValue(etContext eContext,        // [in]
			                      etFeature eFeature, 	     // [in]
                                  etParam eParam,            // [in]
                                  float value,               // [in]
                                  boolean commit)            // [in]
    {    	
		boolean rc = false;
		
		if((eContext.compareTo(etContext.eContext_Last) <= 0) &&
		   (eFeature.compareTo(etFeature.eFeature_Last) <= 0) &&
		   (eParam.compareTo(etParam.eParam_Last) <= 0)) {			    
			        	 	
       	 	rc = true;

       	 	int moduleID = getMalcolmModuleID(eFeature);
       	 	setMalcolmParameter(moduleID, eParam.ordinal(), value, commit);	       	        		   
		}
		
		return rc;
    }
    
    /* 
     * This function sets a single parameter. All commands will be committed after the set.
     */
	public boolean  SetParamValue(etContext eContext,        // [in]
			                      etFeature eFeature, 	     // [in]
                                  etParamDDD eParamDDD,      // [in]
                                  float value)               // [in] 
    {
    	return SetParamValue(eContext, eFeature, eParamDDD, value, true);    	
    }

    /* 
     * This function sets a single parameter. With the option to send a commit command to DSP or not
     */
    public boolean  SetParamValue(etContext eContext,        // [in]
			                      etFeature eFeature, 	     // [in]
                                  etParamDDD eParamDDD,      // [in]
                                  float value,               // [in]
                                  boolean commit)            // [in]
    {    	
		boolean rc = false;
		
		if((eContext.compareTo(etContext.eContext_Last) <= 0) &&
		   (eFeature.compareTo(etFeature.eFeature_Last) <= 0) &&
		   (eParamDDD.compareTo(etParamDDD.eParam_Last) <= 0)) {			    
			        	 	
       	 	rc = true;
       	 	int moduleID = getMalcolmModuleID(eFeature);
       	 	setMalcolmParameter(moduleID, eParamDDD.ordinal(), value, commit);	       	        		   
		}       	 	
       	 		
		return rc;
    }

    /* 
     * This function sets a single parameter. All commands will be committed after the set.
     */
	public boolean  SetParamValue(etContext eContext,        	 // [in]
			                      etFeature eFeature, 	         // [in]
                                  etParamSweepTone eParamSweepTone, // [in]
                                  float value)                    // [in]
    {
    	return SetParamValue(eContext, eFeature, eParamSweepTone, value, true);    	
    }

    /* 
     * This function sets a single parameter. With the option to send a commit command to DSP or not
     */
    public boolean  SetParamValue(etContext eContext,        	   // [in]
			                      etFeature eFeature, 	           // [in]
                                  etParamSweepTone eParamSweepTone, // [in]
                                  float value,                   // [in] 
                                  boolean commit)                // [in]
    {    	
		boolean rc = false;
		
		if((eContext.compareTo(etContext.eContext_Last) <= 0) &&
		   (eFeature.compareTo(etFeature.eFeature_Last) <= 0) &&
		   (eParamSweepTone.compareTo(etParamSweepTone.eParam_Last) <= 0)) {			    
			        	 	
       	 	rc = true;
       	 	int moduleID = getMalcolmModuleID(eFeature);
       	 	setMalcolmParameter(moduleID, eParamSweepTone.ordinal(), value, commit);	       	        		   
		}       	 	
       	 		
		return rc;
    }

    /* 
     * This function sets a single parameter. All commands will be committed after the set.
     */
	public boolean  SetParamValue(etContext eContext,        // [in]
			                      etFeature eFeature, 	     // [in]
                                  etParamRoomCalibration eParamRoomCalibration, // [in]
                                  float value)               // [in] 
    {
    	return SetParamValue(eContext, eFeature, eParamRoomCalibration, value, true);    	
    }
    
    /* 
     * This function sets a single parameter. With the option to send a commit command to DSP or not
     */
    public boolean  SetParamValue(etContext eContext,        	 // [in]
			                      etFeature eFeature, 	         // [in]
                                  etParamRoomCalibration eParamRoomCalibration, // [in]
                                  float value,                   // [in] 
                                  boolean commit)                // [in]
    {    	
		boolean rc = false;
		
		if((eContext.compareTo(etContext.eContext_Last) <= 0) &&
		   (eFeature.compareTo(etFeature.eFeature_Last) <= 0) &&
		   (eParamRoomCalibration.compareTo(etParamRoomCalibration.eParam_Last) <= 0)) {			    
			        	 	
       	 	rc = true;
       	 	int moduleID = getMalcolmModuleID(eFeature);
       	 	setMalcolmParameter(moduleID, eParamRoomCalibration.ordinal(), value, commit);	       	        		   
		}       	 	
       	 		
		return rc;
    }

    /* 
     * This function sets a single parameter. All commands will be committed after the set.
     */
	public boolean  SetParamValue(etContext eContext,        // [in]
			                      etFeature eFeature, 	     // [in]
                                  etParamMasterControl eParamMasterControl, // [in]
                                  float value)               // [in] 
    {
    	return SetParamValue(eContext, eFeature, eParamMasterControl, value, true);    	
    }
    
    /* 
     * This function sets a single parameter. With the option to send a commit command to DSP or not
     */
    public boolean  SetParamValue(etContext eContext,        	 	// [in]
			                      etFeature eFeature, 	         	// [in]
                                  etParamMasterControl eParamMasterControl, 	// [in]
                                  float value,                   	// [in] 
                                  boolean commit)                   // [in]     	
    {    	
		boolean rc = false;
		
		if((eContext.compareTo(etContext.eContext_Last) <= 0) &&
		   (eFeature.compareTo(etFeature.eFeature_Last) <= 0) &&
		   (eParamMasterControl.compareTo(etParamMasterControl.eParam_Last) <= 0)) {			    
			        	 	
	       	rc = true;
	       	int moduleID = getMalcolmModuleID(eFeature);
	     	setMalcolmParameter(moduleID, eParamMasterControl.ordinal(), value, commit);	       	    					
		}
		
		return rc;
    }
	
    /*
     * This function sends multiple commands to Malcolm.
     * Returns FALSE if the context is invalid.
     * All commands will be committed after the set.
     */
    public boolean  SetParamValues(etContext eContext,        		// [in]
            				       stParamEx MalcolmParamEx) 		// [in]
	{
    	return SetParamValues(eContext, MalcolmParamEx, true);
    }

    /*
     * This function sends multiple commands to Malcolm.
     * Returns FALSE if the context is invalid.
     * commit is used to set flag to send commit or not.
     */
    public boolean  SetParamValues(etContext eContext,        		// [in]
            				       stParamEx paramEx,				// [in]
            				       boolean commit)                  // [in]
	{				
		boolean rc = false;
		
		if(eContext.compareTo(etContext.eContext_Last) <= 0) {
			
			rc = true;

			int payloadSize = 0;
			int tempSize = 0;
			
			tempSize = paramEx.numParam;
			CtUtilityLogger.i("CtSoundCoreManager", "numParam :"+tempSize);
			payloadSize = tempSize*6+1;
			byte[] payload = new byte[payloadSize];
			payload[0] = (byte) tempSize;
			for(int i=0,j=1; i < tempSize; j+=6, i++) {
				int bits = Float.floatToIntBits(paramEx.value[i]);
				int moduleID = getMalcolmModuleID(paramEx.feature[i]);
				int commandID = paramEx.param[i].ordinal();
				payload[j] = (byte) moduleID;
				payload[j+1] = (byte) commandID;
				payload[j+5] = (byte) ((bits >> 24) & 0xFF);
				payload[j+4] = (byte) ((bits >> 16) & 0xFF);
				payload[j+3] = (byte) ((bits >>  8) & 0xFF);
				payload[j+2] = (byte) (bits & 0xFF);

				// Store the value into the cached GEQ presets list (graphic EQ module)
				if(moduleID == MALCOLM_MODULE_ID_PLAYBACK_MGR && m_eqPresetsCached) {     		             					
		             etParam eparam = getParamID(moduleID,commandID);
		             if(eparam.compareTo(etParam.eParamEQ_Preamp_Gain) == 0)     		 			
		      	      	  m_eqPresets[0] = paramEx.value[i];	    
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band0_Gain) == 0)         		
		           		  m_eqPresets[1] = paramEx.value[i];
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band1_Gain) == 0)	
		           		  m_eqPresets[2] = paramEx.value[i];
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band2_Gain) == 0)	
		           		  m_eqPresets[3] = paramEx.value[i];
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band3_Gain) == 0)         		
		           		  m_eqPresets[4] = paramEx.value[i];
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band4_Gain) == 0)	
		           		  m_eqPresets[5] = paramEx.value[i];
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band5_Gain) == 0)	
		           		  m_eqPresets[6] = paramEx.value[i];                 		      	 
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band6_Gain) == 0)         		
		           		  m_eqPresets[7] = paramEx.value[i];
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band7_Gain) == 0)	
		           		  m_eqPresets[8] = paramEx.value[i];
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band8_Gain) == 0)	
		           		  m_eqPresets[9] = paramEx.value[i];        	 
		        	 else if(eparam.compareTo(etParam.eParamEQ_Band9_Gain) == 0)         		
		           		  m_eqPresets[10] = paramEx.value[i];            		             		  
		        }        
			}
			
			sendCommandRfcomm(SOUNDCORE_COMMAND_SETPARAM, payload, payload.length);
	        
	        // Commits the set before returning
	        if(commit)
	            commitSettings();
		}
		
		return rc;
	} 
    
    /*
     * This function sends multiple commands to Malcolm.
     * Returns FALSE if the context is invalid.
     * All commands will be committed after the set.
     */
    public boolean  SetParamValues(etContext eContext,        	// [in]
            				       stParamDDD paramDDD)		    // [in]
	{
    	return SetParamValues(eContext, paramDDD, true);
    }    
    
    /*
     * This function sends multiple commands to Malcolm.
     * Returns FALSE if the context is invalid.
     * commit is used to set flag to send commit or not.
     */
    public boolean  SetParamValues(etContext eContext,        	// [in]
            				       stParamDDD paramDDD,	    	// [in]
            				       boolean commit)             	// [in]
	{	
		boolean rc = false;
		
		if(eContext.compareTo(etContext.eContext_Last) <= 0) {		
			
			rc = true;

			int payloadSize = 0;
			int tempSize = 0;
			
			tempSize = paramDDD.numParam;
			CtUtilityLogger.i("CtSoundCoreManager", "numParam :"+tempSize);
			payloadSize = tempSize*6+1;
			byte[] payload = new byte[payloadSize];
			payload[0] = (byte) tempSize;
			for(int i=0,j=1; i < tempSize; j+=6, i++) {
				int bits = Float.floatToIntBits(paramDDD.value[i]);
				
				int moduleID = getMalcolmModuleID(paramDDD.feature[i]);
				int commandID = paramDDD.param[i].ordinal();
				payload[j] = (byte) moduleID;
				payload[j+1] = (byte) commandID;
				payload[j+5] = (byte) ((bits >> 24) & 0xFF);
				payload[j+4] = (byte) ((bits >> 16) & 0xFF);
				payload[j+3] = (byte) ((bits >>  8) & 0xFF);
				payload[j+2] = (byte) (bits & 0xFF);	
			}
			
			sendCommandRfcomm(SOUNDCORE_COMMAND_SETPARAM, payload, payload.length);
	        
	        // Commits the set before returning
	        if(commit)
	            commitSettings();			
		}
		
		return rc;
	} 
    
    /* 
     * This function sets a single parameter. 
     * All commands will be committed after the set.
     */
	public boolean  SetParamValue_VIP(etContext eContext,        	  // [in]
			                      etFeature eFeature, 	   	      // [in]
                                  etParamVIP eParamVIP,       	  // [in]
                                  float value)                    // [in] 
    {    	
    	return SetParamValue_VIP(eContext, eFeature, eParamVIP, value, true);
    }
    
    /* 
     * This function sets a single parameter. 
     * With the option to send a commit command to DSP or not
     */
    public boolean  SetParamValue_VIP(etContext eContext,         // [in]
			                          etFeature eFeature, 	      // [in]
                                      etParamVIP eParamVIP,       // [in]
                                      float value,                // [in] 
                                      boolean commit)             // [in]
    {    	
		boolean rc = false;
		
		if((eContext.compareTo(etContext.eContext_Last) <= 0) &&
		   (eFeature.compareTo(etFeature.eFeature_Last) <= 0) &&
		   (eParamVIP.compareTo(etParamVIP.eParamVIP_Last) <= 0)) {			    
			        	 	
       	 	rc = true;
       	 	
       	 	int moduleID = getMalcolmModuleID(eFeature);
       	 	setMalcolmParameter(moduleID, eParamVIP.ordinal(), value, commit);
		}
		
		return rc;
    }

     public boolean  SetParamValues_VIP(etContext eContext,           // [in]
            				        stParamsVIP VIPparam) 	     // [in]
	{
    	return SetParamValues_VIP(eContext, VIPparam, true);
	}
	
     /**
      * Same 6-byte layout for VIP parameters. Like the single write, it leaves the VFX and MicEQ
      * caches as they were.
      */
     public boolean  SetParamValues_VIP(etContext eContext,           // [in]
				        stParamsVIP VIPparam,	     // [in]
            				        boolean commit)                  // [in]  	
	{		
		boolean rc = false;
		
		if(eContext.compareTo(etContext.eContext_Last) <= 0) {			
			rc = true;

			int payloadSize = 0;
			int tempSize = 0;
			
			tempSize = VIPparam.numParam;
			CtUtilityLogger.i("CtSoundCoreManager", "numParam :"+tempSize);
			payloadSize = tempSize*6+1;
			byte[] payload = new byte[payloadSize];
			payload[0] = (byte) tempSize;
			for(int i=0,j=1; i < tempSize; j+=6, i++) {								
				int bits = Float.floatToIntBits(VIPparam.value[i]);				
				payload[j] = (byte) getMalcolmModuleID(VIPparam.feature[i]);
				payload[j+1] = (byte) VIPparam.param[i].ordinal();
				payload[j+5] = (byte) ((bits >> 24) & 0xFF);
				payload[j+4] = (byte) ((bits >> 16) & 0xFF);
				payload[j+3] = (byte) ((bits >>  8) & 0xFF);
				payload[j+2] = (byte) (bits & 0xFF);	
			}
			
			sendCommandRfcomm(SOUNDCORE_COMMAND_SETPARAM, payload, payload.length);
	        
	        // Commits the set before returning
	        if(commit)
	            commitSettings();
		}
		
		return rc;
	}
     
     /*
      * Context switching has no effect; this always returns true.
      */
         public boolean  SetContext(etContext eContext)     // [in]
             {
	       return true;
         }

    /*
     * This function sets the MicEQ Profile Preset.
     */

    public boolean SetActivePresetMicEQ(int nPreset) {
		
    	boolean bRet = true;
		
		// Check that the valid preset is required to be set.
    	if(nPreset < 0 || nPreset >= m_NumPresetsMicEQ) {
    		CtUtilityLogger.e("CtSoundCoreManager", "SetActivePresetMicEQ(), Invalid MicEQ preset index : " + nPreset);   		
    		bRet = false;    		
    	} else {

			CtUtilityLogger.i("CtSoundCoreManager", "SetPresetMicEQ: " + nPreset);
			
			m_miceqActivePreset = nPreset;
																				
			// Get the set of parameters for this MicEQ Preset		
	        stParamsVIP mpparam = new stParamsVIP(MALCOLM_MICEQPRESETS_NUMPARAM);
	    	TypedArray a = m_Context.getResources().obtainTypedArray(m_miceqPresetList[nPreset]);
	    	for(int index = 0; index < MALCOLM_MICEQPRESETS_NUMPARAM; index++) 
			{
	    		//Set MicEQ init values    		
				mpparam.feature[index] = etFeature.eFeature_Effects_MicEQ;
				mpparam.param[index] = m_miceqParams[index];
				mpparam.value[index] = a.getFloat(index, 0.f);
	    	}		    	
	    	a.recycle();
		
	    	SetParamValues_VIP(etContext.eContext_Standard,	mpparam); 
    	}
    	
		return bRet;
	}
    
    /*
     * This function sets the VoiceFX Profile Preset.
     */
    public boolean SetActivePresetVoiceFX(int nPreset) {
		
		boolean bRet = true;
		
		// Check that the valid preset is required to be set.
    	if(nPreset < 0 || nPreset >= m_NumPresetsVFX) {
    		CtUtilityLogger.e("CtSoundCoreManager", "SetPresetVoiceFX(), Invalid VFX preset index : " + nPreset);   		
    		bRet = false;    		
    	} else {

			CtUtilityLogger.i("CtSoundCoreManager", "SetPresetVoiceFX: " + nPreset);
			
			m_vfxActivePreset = nPreset;
																				
			// Get the set of parameters for this VFX Preset		
	        stParamsVIP mpparam = new stParamsVIP(MALCOLM_VFXPRESETS_NUMPARAM);
	    	TypedArray a = m_Context.getResources().obtainTypedArray(m_vfxPresetList[nPreset]);
	    	for(int index = 0; index < MALCOLM_VFXPRESETS_NUMPARAM; index++) 
			{
	    		//Set VFX init values    		
				mpparam.feature[index] = etFeature.eFeature_Effects_VoiceFX;
				mpparam.param[index] = m_vfxParams[index];
				mpparam.value[index] = a.getFloat(index, 0.f);
	    	}		    	
	    	a.recycle();
		
	    	SetParamValues_VIP(etContext.eContext_Standard,	mpparam); 
    	}
    	
		return bRet;
	}
    
    /*
     * This function sets the GraphicEQ Profile Preset.
     */
    public boolean SetActivePresetGraphicEQ(int nPreset) {
		
		boolean bRet = true;
		
		if(nPreset < 0 || nPreset >= m_geqPresetList.length) {
			CtUtilityLogger.e("CtSoundCoreManager", "SetActivePresetGraphicEQ(), Invalid GEQ preset index : " + nPreset);
			bRet = false;
		} else {			
			
			m_geqActivePreset = nPreset;
			
			stParamEx mpparam = new stParamEx(MALCOLM_GEQPRESETS_NUMPARAM);
			
			/* Get the set of parameters for this Graphic Eq Preset */
	    	TypedArray a = m_Context.getResources().obtainTypedArray(m_geqPresetList[nPreset]);
	    	for(int index = 0; index < MALCOLM_GEQPRESETS_NUMPARAM; index++) {
	    		
	    		// Set GEQ init values				
				mpparam.feature[index] = etFeature.eFeature_Effects_GraphicEQ;
				mpparam.param[index] = m_geqParams[index];
				mpparam.value[index] = a.getFloat(index, 0.f);
	    	}
	    	
	    	a.recycle();
		
	    	SetParamValues(etContext.eContext_Standard, mpparam);
			CtUtilityLogger.i("CtSoundCoreManager", "SetActivePresetGraphicEQ()");
		}
		
		return bRet;
	}

    /*
     * This function gets the XML default GraphicEQ Profile Preset.
     */
    public stParamEx GetFactoryPresetGraphicEQ(int nPreset) {
		
		stParamEx mpparam = null;
		
		if(nPreset < 0 || nPreset >= m_geqPresetList.length) {
			CtUtilityLogger.e("CtSoundCoreManager", "SetActivePresetGraphicEQ(), Invalid GEQ preset index : " + nPreset);
		} else {
			mpparam = new stParamEx(MALCOLM_GEQPRESETS_NUMPARAM);
			/* Get the set of parameters for this Graphic Eq Preset */
	    	TypedArray a = m_Context.getResources().obtainTypedArray(m_geqPresetList[nPreset]);
	    	for(int index = 0; index < MALCOLM_GEQPRESETS_NUMPARAM; index++) {
	    		
	    		// Set GEQ init values				
				mpparam.feature[index] = etFeature.eFeature_Effects_GraphicEQ;
				mpparam.param[index] = m_geqParams[index];
				mpparam.value[index] = a.getFloat(index, 0.f);
	    	}
	    	
	    	a.recycle();
		}
		return mpparam;
	}


    /**
     * Called from the SUBFEATURESUPPORT reply after the profile bit has been read, so the profile
     * queries are sent only when that bit was set.
     */
    private void initMalcolmSubFeatures() {
        initMalcolmParam();
        if (m_IsFeature_MalcolmProfileSupported) {
            initMalcolmProfile();
        }

    }

    /**
     * Asks for parameter configs and device ranges; effects init is marked complete by the range
     * reply, or by an error acknowledgement of it.
     */
    private void initMalcolmParam() {
        byte[] opType = {(byte) 0};
        sendCommandRfcomm(SOUNDCORE_COMMAND_GETPARAMCONFIG, opType, opType.length);

        opType = new byte[]{(byte) 0};
        sendCommandRfcomm(SOUNDCORE_COMMAND_GETPARAMCUSTOMIZATIONQUERY, opType, opType.length);

    }

    private void initMalcolmProfile() {
        initMalcolmProfile((byte) 0);
        initMalcolmProfile((byte) 1);
    }

    /**
     * Queries the type's profile list only if it is still null; otherwise it raises the matching
     * completion event at once, so callers can ask again after the list is known.
     */
    public void initMalcolmProfile(byte type) {

        if (m_IsFeature_MalcolmProfileSupported) {
            switch (type) {
                case 0:    // Playback profiles
                    if (m_malcolmProfilePlayback == null) {
                        byte[] opType = {0};
                        sendCommandRfcomm(SOUNDCORE_COMMAND_GETMALCOLMPROFILEINFORMATION, opType,
                                opType.length);
                    } else {
                        giveNotification(EVENT.INIT_SPEAKER_PROFILES_COMPLETE);
                    }
                    break;
                case 1:    // Record profiles
                    if (m_malcolmProfileRecord == null) {
                        byte[] opType = {1};
                        sendCommandRfcomm(SOUNDCORE_COMMAND_GETMALCOLMPROFILEINFORMATION, opType,
                                opType.length);
                    } else {
                        giveNotification(EVENT.INIT_MICROPHONE_PROFILES_COMPLETE);
                    }
                    break;
                default:
                    CtUtilityLogger.e("CtSoundCoreManager", "Invalid profile type specified.");
                    break;
            }
        } else {
            CtUtilityLogger.e("CtSoundCoreManager", "Profile feature not supported.");
        }
    }

    /**
     * 0 for a type other than 0 or 1, and for a list not yet received.
     */
    public int getNumMalcolmProfile(byte type) {

        int numProfile = 0;

        if (type == 0) {
            if (m_malcolmProfilePlayback != null) {
                numProfile = m_malcolmProfilePlayback.size();
            }
        } else if (type == 1) {
            if (m_malcolmProfileRecord != null) {
                numProfile = m_malcolmProfileRecord.size();
            }
        }
        return numProfile;
    }

    /**
     * Null when the index is not below the profile count for that type.
     */
    public stProfileInfo getMalcolmProfileInfo(byte type, int index) {
        stProfileInfo profile = null;
        if (index < getNumMalcolmProfile(type)) {
            if (type == 0) {
                profile = m_malcolmProfilePlayback.get(index);
            } else if (type == 1) {
                profile = m_malcolmProfileRecord.get(index);
            }
        }

        return profile;
    }

    /**
     * Operation 1 asks for the active profile of the type; the reply reports it only if the index
     * fits the known list.
     */
    public void getActiveMalcolmProfile(byte type) {
        byte[] opType = new byte[]{1, type};
        sendCommandRfcomm(SOUNDCORE_COMMAND_ACTIVEMALCOLMPROFILE, opType,
                opType.length);
    }

    public void getDefaultMalcolmProfile(byte type) {
        byte[] opType = new byte[]{type};
        sendCommandRfcomm(SOUNDCORE_COMMAND_GETDEFAULTPROFILE, opType,
                opType.length);
    }

    /**
     * Operation 0 selects the profile; the index is sent as one byte and a debounced commit
     * follows.
     */
    public void loadMalcolmProfile(byte type, int index) {
        if (index < getNumMalcolmProfile(type)) {
            byte[] opType = new byte[]{0, type, (byte) index};
            sendCommandRfcomm(SOUNDCORE_COMMAND_ACTIVEMALCOLMPROFILE, opType,
                    opType.length);
            commitSettings();
        }
    }

    /**
     * MODIFYMALCOLMPROFILE with operation 0; restoreMalcolmProfile sends the same layout with
     * operation 1. Neither commits.
     */
    public void saveMalcolmProfile(byte type, int index) {
        if (index < getNumMalcolmProfile(type)) {
            byte[] opType = new byte[]{0, type, (byte) index};
            sendCommandRfcomm(SOUNDCORE_COMMAND_MODIFYMALCOLMPROFILE, opType, opType.length);

        }
    }

    public void restoreMalcolmProfile(byte type, int index) {

        if (index < getNumMalcolmProfile(type)) {
            byte[] opType = new byte[]{1, type, (byte) index};
            sendCommandRfcomm(SOUNDCORE_COMMAND_MODIFYMALCOLMPROFILE, opType, opType.length);
        }

    }

    /**
     * Runs from the HARDWARESUBFEATURE reply for each supported sub-feature; each reply then sets
     * its own init flag and calls notifyQueryFeatureComplete.
     */
    private void initHardwareSubFeatures() {


        if (m_IsFeature_AudioControlSupported) {
            initSupportedAudioControls();
        }

        if (m_IsFeature_HwButtonSupported) {
            initSupportedHardwareButtons();
        }

        if (m_IsFeature_BatteryControlSupported) {
            initSupportedBatteryControl();
        }

        if (m_IsFeature_SpeakerConfigurationSupported) {
            initSupportedSpeakerConfiguration();
        }
    }


    public boolean isHardwareButtonSupported() {
        return m_IsFeature_HwButtonSupported;
    }

    /**
     * Queues operation 3 (status-support mask) before operation 2 (button mask), so the status
     * mask is sent for first and only the op 2 reply marks buttons initialised. When already
     * initialised it replays a notification shaped like the op 2 reply, with the stored button
     * mask in the third slot.
     */
    private boolean initSupportedHardwareButtons() {
        boolean ret = true;

        if (m_IsFeature_HwButtonSupported) {
            if (!m_HardwareButtonInitComplete) {

                byte[] opType = new byte[]{3};
                sendCommandRfcomm(SOUNDCORE_COMMAND_HARDWAREBUTTON, opType, opType.length);

                opType = new byte[]{2};
                sendCommandRfcomm(SOUNDCORE_COMMAND_HARDWAREBUTTON, opType, opType.length);
            } else {
                // Notify that initialization is complete
                Object[] objects = new Object[3];
                objects[0] = 38;
                objects[1] = (int) 2;
                objects[2] = m_supportedHardwareButtonMask;
                giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
            }
        } else {
            ret = false;
        }

        return ret;
    }

    public long getSupportedHardwareButtons()
    {
        return m_supportedHardwareButtonMask;
    }

    public long getSupportedHardwareButtonsStatusSupport() {
        return m_supportedHardwareButtonStatusSupportMask;
    }

    /**
     * Operation 1 asks for the current button states; the reply is forwarded as a mask in the
     * third slot of the notification.
     */
    public boolean getHardwareButtonStates() {
        boolean ret = true;

        if (m_IsFeature_HwButtonSupported) {
            byte[] opType = new byte[]{1};
            sendCommandRfcomm(SOUNDCORE_COMMAND_HARDWAREBUTTON, opType, opType.length);
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Sends operation 0 with the button ID and a 0 or 1 state. A commit follows only for buttons
     * the device does not report status for: for ID 3 the mask is 0x04, and if the status-support
     * mask has 0x04 set, no commit is scheduled.
     */
    public boolean setHardwareButtonState(int id, boolean state) {
        boolean ret = true;

        if (m_IsFeature_HwButtonSupported) {
            CtUtilityLogger.i("CtSoundCoreManager", "setHardwareButtonState, id:" + id + " state : " + state);

            byte[] opType = new byte[3];
            opType[0] = 0;
            opType[1] = (byte) id;
            opType[2] = (byte) (state ? 0x01 : 0x00);

            sendCommandRfcomm(SOUNDCORE_COMMAND_HARDWAREBUTTON, opType, opType.length);
            //Button without status support, commit the setting
            if ((getHardwareButtonStatusSupportMask(id) & m_supportedHardwareButtonStatusSupportMask) == 0)
                commitSettings();
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * ID n maps to bit n-1: ID 1 gives 0x01, ID 9 gives 0x100 and ID 16 gives 0x8000, the same
     * bits as SOUNDCORE_HW_BUTTON_MASK_*. ID 0 and IDs outside 0 to 16 give 0, which counts as no
     * status support.
     */
    private int getHardwareButtonStatusSupportMask(int id) {
        //bit mask map to button ID index
        int[] id2mask = {0x00, 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400, 0x800, 0x1000, 0x2000, 0x4000, 0x8000};
        return (id >= 0 && id < id2mask.length) ? id2mask[id] : 0;
    }


    private void initAdvancedSubFeatures() {
        // Init LED ID
        if (m_IsSubFeature_LEDControlSupported) {
            initSupportedLEDControls();
        }
    }

    public boolean supportLEDControls() {
        return m_IsSubFeature_LEDControlSupported;
    }

    /**
     * Operation 2 asks for the supported LED controls; the reply sets m_LEDControlInitComplete and
     * continues discovery.
     */
    private boolean initSupportedLEDControls() {
        boolean ret = true;
        if (m_IsSubFeature_LEDControlSupported) {
            if (!m_LEDControlInitComplete) {

                byte[] opType = new byte[]{2};
                sendCommandRfcomm(SOUNDCORE_COMMAND_LEDCONTROL, opType, opType.length);
            }
        } else {
            ret = false;
        }

        return ret;
    }

    public long getSupportedLEDControls() {
        return m_supportedLEDControlMask;
    }

    /**
     * Operation 1 plus the 32-bit control mask, low byte first; SOUNDCORE_LED_CONTROL_MASK_COLOUR
     * (0x08) goes out as 01 08 00 00 00.
     */
    public boolean getLEDControlData(int controlMask) {

        boolean ret = true;

        if (m_IsSubFeature_LEDControlSupported) {
            byte[] opType = new byte[]{1, (byte) (controlMask & 0xFF), (byte) ((controlMask >> 8) & 0xFF),
                    (byte) ((controlMask >> 16) & 0xFF), (byte) ((controlMask >> 24) & 0xFF)};
            sendCommandRfcomm(SOUNDCORE_COMMAND_LEDCONTROL, opType, opType.length);
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Operation 0, then the 32-bit mask and the 32-bit data, each low byte first, making 9 bytes;
     * a debounced commit follows.
     */
    public boolean setLEDControlData(int controlMask, int data) {
        boolean ret = true;

        if (m_IsSubFeature_LEDControlSupported) {
            CtUtilityLogger.i("CtSoundCoreManager", "setLEDControlState, controlMask:" + controlMask + " data: " + data);

            byte[] opType = new byte[9];
            opType[0] = 0;
            opType[1] = (byte) (controlMask & 0xFF);
            opType[2] = (byte) ((controlMask >> 8) & 0xFF);
            opType[3] = (byte) ((controlMask >> 16) & 0xFF);
            opType[4] = (byte) ((controlMask >> 24) & 0xFF);
            opType[5] = (byte) (data & 0xFF);
            opType[6] = (byte) ((data >> 8) & 0xFF);
            opType[7] = (byte) ((data >> 16) & 0xFF);
            opType[8] = (byte) ((data >> 24) & 0xFF);

            sendCommandRfcomm(SOUNDCORE_COMMAND_LEDCONTROL, opType, opType.length);
            commitSettings();
        } else {
            ret = false;
        }

        return ret;
    }


    public boolean supportBatteryControl() {
        return m_IsFeature_BatteryControlSupported;
    }

    /**
     * Creates a fresh battery record and then asks for the level range and the status-support
     * mask, both with operation 2 in the same one-byte array. Only the status reply marks battery
     * init complete.
     */
    private boolean initSupportedBatteryControl() {
        boolean ret = true;

        if (m_IsFeature_BatteryControlSupported) {
            m_BatteryControl = new stBatteryControl();
            byte[] opType = new byte[]{2};
            sendCommandRfcomm(SOUNDCORE_COMMAND_BATTERYLEVEL, opType, opType.length);
            sendCommandRfcomm(SOUNDCORE_COMMAND_BATTERYSTATUS, opType, opType.length);
        } else {
            ret = false;
        }


        return ret;

    }

    public stBatteryControl getBatteryControl() {
        return m_BatteryControl;
    }

    /**
     * Operation 1 reads the current level; the reply is forwarded as an integer in the third
     * notification slot.
     */
    public boolean getBatteryLevel() {
        boolean ret = true;
        if (m_IsFeature_BatteryControlSupported) {
            byte[] opType = new byte[]{1};
            sendCommandRfcomm(SOUNDCORE_COMMAND_BATTERYLEVEL, opType, opType.length);
        } else {
            ret = false;
        }

        return ret;
    }

    public boolean getBatteryStatus() {
        boolean ret = true;
        if (m_IsFeature_BatteryControlSupported) {
            byte[] opType = new byte[]{1};
            sendCommandRfcomm(SOUNDCORE_COMMAND_BATTERYSTATUS, opType, opType.length);
        } else {
            ret = false;
        }

        return ret;
    }


    public boolean supportSpeakerConfiguration() {
        return m_IsFeature_SpeakerConfigurationSupported;
    }


    /**
     * Operation 2 asks for the supported configurations; the reply stores the mask and marks this
     * sub-feature complete.
     */
    private boolean initSupportedSpeakerConfiguration() {
        boolean ret = true;
        if (m_IsFeature_SpeakerConfigurationSupported) {

            if (!m_SpeakerConfigurationInitComplete) {
                byte[] opType = new byte[]{2};
                sendCommandRfcomm(SOUNDCORE_COMMAND_SPEAKERCONFIGURATION, opType, opType.length);
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /*
     * Based on the mask, return supported speaker configurations
     */
    public long getSupportedSpeakerConfiguration() {
        return m_supportedSpeakerConfigurationMask;
    }


    /**
     * Sent without checking support and always returns true.
     */
    public boolean getSpeakerConfiguration() {

        byte[] opType = new byte[]{1};
        sendCommandRfcomm(SOUNDCORE_COMMAND_SPEAKERCONFIGURATION, opType, opType.length);

        return true;
    }

    /**
     * Operation 0 plus the 32-bit mask, low byte first:
     * SOUNDCORE_SPEAKER_CONFIGURATION_MASK_STEREO_2_0 goes out as 00 02 00 00 00. A debounced
     * commit follows.
     */
    public boolean setSpeakerConfiguration(int speakerConfigurationMask) {
        boolean ret = true;
        if (m_IsFeature_SpeakerConfigurationSupported) {
            CtUtilityLogger.i("CtSoundCoreManager", "setSpeakerConfiguration, speakerConfigurationMask:" + speakerConfigurationMask);

            byte[] opType = new byte[5];
            opType[0] = 0;
            opType[1] = (byte) (speakerConfigurationMask & 0xFF);
            opType[2] = (byte) ((speakerConfigurationMask >> 8) & 0xFF);
            opType[3] = (byte) ((speakerConfigurationMask >> 16) & 0xFF);
            opType[4] = (byte) ((speakerConfigurationMask >> 24) & 0xFF);

            sendCommandRfcomm(SOUNDCORE_COMMAND_SPEAKERCONFIGURATION, opType, opType.length);
            commitSettings();
        } else {
            ret = false;
        }
        return ret;
    }


    /**
     * Starts audio control discovery; the information reply builds m_audioControlList and then
     * asks for volume ranges.
     */
    private boolean initSupportedAudioControls() {

        sendCommandRfcomm(SOUNDCORE_COMMAND_GETAUDIOCONTROLINFORMATION, null, 0);

        return true;
    }


    /**
     * Collects the list positions of controls with volume and asks for their ranges in one
     * request, count first. It returns false when no control has volume, and the caller then marks
     * audio level init complete itself, since no range reply will come.
     */
    private boolean initSupportedAudioControlsLevel() {
        boolean requestSend = false;

        ArrayList<Byte> volumeControlIndex = new ArrayList<Byte>();

        for (byte idx = 0; idx < m_audioControlList.size(); idx++) {
            stAudioControl audioControl = m_audioControlList.get(idx);

            if (audioControl.hasVolume()) {
                volumeControlIndex.add(idx);
            }
        }

        if (volumeControlIndex.size() > 0) {
            byte[] cmdData = new byte[1 + volumeControlIndex.size()];
            cmdData[0] = (byte) volumeControlIndex.size();
            for (int idx = 0; idx < volumeControlIndex.size(); idx++) {
                cmdData[idx + 1] = volumeControlIndex.get(idx);
            }
            requestSend = true;
            sendCommandRfcomm(SOUNDCORE_COMMAND_GETAUDIOLEVELRANGES, cmdData, cmdData.length);
        }
        return requestSend;
    }

    /**
     * Null until the range reply, or the no-volume case, marks audio controls ready.
     */
    public ArrayList<stAudioControl> getAllAudioControls() {
        return isAudioControlReady() ? m_audioControlList : null;
    }


    public boolean getAudioLevel(byte index) {
        byte[] opType = new byte[]{1, index};
        sendCommandRfcomm(SOUNDCORE_COMMAND_AUDIOLEVEL, opType, opType.length);
        return true;
    }

    /**
     * Indexes outside the list are rejected. dB-level controls skip the range check; other
     * controls must lie within min and max. The level goes out low byte first, so -6 becomes FA
     * FF. A debounced commit follows.
     */
    public boolean setAudioLevel(byte index, short level) {
        boolean ret = true;
        if ((m_audioControlList != null) && (index >= 0) && (index < m_audioControlList.size())) {
            stAudioControl audioControl = m_audioControlList.get(index);
            if (audioControl.isDBLevel() || ((level >= audioControl.getMinLevel()) && (level <= audioControl.getMaxLevel()))) {
                byte[] opType = new byte[]{0, index, (byte) (level & 0x00FF), (byte) ((level >> 8) & 0x00FF)};
                sendCommandRfcomm(SOUNDCORE_COMMAND_AUDIOLEVEL, opType, opType.length);
                commitSettings();
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public void getAudioMute(byte idx) {
        CtUtilityLogger.i("CtSoundCoreManager", "getAudioMute, id: " + idx);
        byte[] opType = new byte[]{1, idx};
        sendCommandRfcomm(SOUNDCORE_COMMAND_AUDIOMUTE, opType, opType.length);
    }

    /**
     * Operation 0, the control index and 0 or 1; unlike the level setter it does not check the
     * index or schedule a commit.
     */
    public void setAudioMute(byte idx, boolean state) {
        CtUtilityLogger.i("CtSoundCoreManager", "setAudioMute, id: " + idx + " state: " + state);
        byte[] opType = new byte[3];
        opType[0] = 0;
        opType[1] = idx;
        opType[2] = (byte) (state == false ? 0x00 : 0x01);
        sendCommandRfcomm(SOUNDCORE_COMMAND_AUDIOMUTE, opType, opType.length);
    }


    //
    // Getters
    //
    public boolean isInControl() {
        return m_IsInControl;
    }

    public boolean isAudioControlReady() {
        return m_AudioLevelInitComplete;
    }

    public boolean supportMalcolmEffects() {
        return m_IsFeature_MalcolmEfxSupported;
    }

    public boolean supportHardwareControl() {
        return m_IsFeature_HwCtrlSupported;
    }

    public boolean supportAdvancedControl() {
        return m_IsFeature_AdvCtrlSupported;
    }

    public boolean supportFeatureControl() {
        return m_IsFeature_FeatureCtrlSupported;
    }

    public boolean supportBluetoothAutoConnect() {
        return m_IsSubFeature_BTAutoConnectSupported;
    }

    public boolean supportRoomCalibration() {
        return m_IsSubFeature_RoomCalibrationSupported;
    }

    public boolean supportBluetoothModularSystemSetup() {
        return m_IsSubFeature_BTModularSystemSetupSupported;
    }


    public boolean supportI2CPassthrough() {
        return m_IsSubFeature_I2CPassthroughSupported;
    }


    // Bluetooth auto connect
    public boolean getBluetoothAutoConnectState() {
        boolean ret = true;

        if (supportBluetoothAutoConnect()) {
            byte[] opType = new byte[]{1};
            sendCommandRfcomm(SOUNDCORE_COMMAND_BLUETOOTHAUTOCONNECT, opType,
                    opType.length);
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Ignored when the device lacks auto-connect; otherwise writes 0 or 1 and schedules a commit.
     */
    public void setBluetoothAutoConnectState(boolean state) {
        if (supportBluetoothAutoConnect()) {
            byte[] opType = new byte[2];
            opType[0] = 0;
            opType[1] = (byte) (state ? 0x01 : 0x00);
            sendCommandRfcomm(SOUNDCORE_COMMAND_BLUETOOTHAUTOCONNECT, opType,
                    opType.length);
            commitSettings();
        }
    }


    public stFeatureControl getFeatureControl() {
        return m_FeatureControl;
    }

    public boolean queryFeatureControlStatus() {
        boolean ret = true;
        if (m_FeatureControl != null) {
            byte[] opType = new byte[]{1};
            sendCommandRfcomm(SOUNDCORE_COMMAND_FEATURECONTROL, opType,
                    opType.length);
        } else {
            ret = false;
        }


        return ret;
    }

    /**
     * The enum's ordinal is sent as the feature index, so reordering stFeatureControl.Feature
     * changes what goes on the wire. It does not check support, always returns true and schedules
     * a commit.
     */
    public boolean setFeatureControlStatus(stFeatureControl.Feature feature, boolean status) {

        byte[] opType = new byte[3];
        opType[0] = 0;
        opType[1] = (byte) feature.ordinal();
        opType[2] = (byte) (status ? 1 : 0);
        sendCommandRfcomm(SOUNDCORE_COMMAND_FEATURECONTROL, opType,
                opType.length);
        commitSettings();
        return true;
    }


    /**
     * First call sends the setup-parameter query and the preset list query;
     * INIT_ROOM_CALIBRATION_COMPLETE comes once the preset names are in. After that, calls only
     * raise the event again.
     */
    public void initRoomCalibration() {
        if (m_IsSubFeature_RoomCalibrationSupported) {

            if (!m_CalibrationIsInit) {
                byte[] opType = null;
                sendCommandRfcomm(SOUNDCORE_COMMAND_ROOMCALIBRATIONSETUPPARAM, opType, 0);
                queryPresetsInfo();
            } else {
                giveNotification(EVENT.INIT_ROOM_CALIBRATION_COMPLETE);
            }
        } else {
            CtUtilityLogger.e("CtSoundCoreManager", "Room Calibration feature not supported.");
        }
    }

    /**
     * Operation 2 asks for the preset list; the reply rebuilds m_CalibrationPresets and, if names
     * are supported, asks for each name.
     */
    private void queryPresetsInfo() {
        byte[] opType = new byte[]{2};
        sendCommandRfcomm(SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPRESET,
                opType, opType.length);
    }

    public void startRoomCalibrationSweepTone(int channel) {
        int op = 1;    // Start sweep tone.

        byte[] opType = new byte[]{(byte) op, (byte) channel};
        sendCommandRfcomm(SOUNDCORE_COMMAND_ROOMCALIBRATIONSWEEPTONE,
                opType, opType.length);

    }

    public void stopRoomCalibrationSweepTone(int channel) {
        int op = 2;    // Stop sweep tone.

        byte[] opType = new byte[]{(byte) op, (byte) channel};
        sendCommandRfcomm(SOUNDCORE_COMMAND_ROOMCALIBRATIONSWEEPTONE,
                opType, opType.length);

    }

    /**
     * Channel -1 goes out as the byte 0xFF.
     */
    public void setRoomCalibrationCoefficient(int presetIndex, byte data[]) {
        setRoomCalibrationCoefficient(presetIndex, -1, data);
    }

    /**
     * First half of a two-step upload. This sends only the description: operation 0, total size
     * and packet count as two little-endian words, this packet's size, preset, channel and a
     * checksum. The data is kept and sent by setRoomCalibrationCoefficientPacket once the device
     * acknowledges the setup with status 0. Null data cancels a pending upload.
     */
    public void setRoomCalibrationCoefficient(int presetIndex, int channel, byte data[]) {
        if (data != null) {
            m_CalibrationOperation = 0;        // Set operation
            m_CalibrationCoeffient = data.clone();
            byte dataSizeLow = 0;
            byte dataSizeHigh = 0;
            byte numPktLow = 0;
            byte numPktHigh = 0;
            byte pktSizeThisPacket = 0;

            int dataSize = data.length;
            dataSizeLow = (byte) (dataSize & 0xFF);
            dataSizeHigh = (byte) ((dataSize >> 8) & 0xFF);

            // Packets carry up to three bytes less than the payload limit, the packet header size:
            // 40 bytes with the 16-byte default give ceil(40 / 13) = 4 packets and a first packet
            // size of 13.
            int numPackets = (int) Math.ceil((double) dataSize / (double) (m_MaxPayLoadSize - 3));
            numPktLow = (byte) (numPackets & 0xFF);
            numPktHigh = (byte) ((numPackets >> 8) & 0xFF);
            if (numPackets > 1) {
                pktSizeThisPacket = (byte) (m_MaxPayLoadSize - 3);
            } else {
                pktSizeThisPacket = (byte) dataSize;
            }

            byte checksum = CtUtilityChecksum.simpleChecksum(data);

            byte[] opType = new byte[]{(byte) m_CalibrationOperation, dataSizeLow, dataSizeHigh,
                    numPktLow, numPktHigh, pktSizeThisPacket, (byte) presetIndex,
                    (byte) channel, checksum};
            sendCommandRfcomm(SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTSETUP,
                    opType, opType.length);
        } else {
            m_CalibrationOperation = -1;
            m_CalibrationCoeffient = null;
        }

    }

    /**
     * Sends the stored data as one COEFFICIENTPACKET payload behind a 3-byte header. When it
     * exceeds the payload limit, sendCommandRfcomm cuts it into numbered packets: 40 bytes become
     * 13, 13, 13 and 1 with counters 0 to 3, matching the count announced in the setup. It then
     * rereads the preset list and commits at once.
     */
    private void setRoomCalibrationCoefficientPacket() {
        if (m_CalibrationCoeffient != null) {
            byte[] opType = new byte[3 + m_CalibrationCoeffient.length];
            // Packet info
            opType[0] = 0;
            opType[1] = 0;
            opType[2] = (byte) (m_CalibrationCoeffient.length);
            // Copy coefficient
            System.arraycopy(m_CalibrationCoeffient, 0, opType, 3, m_CalibrationCoeffient.length);

            sendCommandRfcomm(SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPACKET,
                    opType, opType.length);

            // Query new preset info
            queryPresetsInfo();

            // Commit settings to device
            commitSettingsToDevice();

            // Clean up set params
            m_CalibrationCoeffient = null;
        }
    }

    public void getRoomCalibrationCoefficient(int presetIndex) {
        getRoomCalibrationCoefficient(presetIndex, -1);
    }

    /**
     * Requires the setup-parameter reply, since it asks m_CalibrationSetupParam whether reads are
     * supported. The reply with operation 1 stores the packet count and requests the data.
     */
    public void getRoomCalibrationCoefficient(int presetIndex, int channel) {
        if (m_CalibrationSetupParam.supportGetCoefficient()) {
            m_CalibrationOperation = 1;        // Get operation
            byte[] opType = new byte[]{(byte) m_CalibrationOperation, (byte) presetIndex,
                    (byte) channel};
            sendCommandRfcomm(SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTSETUP,
                    opType, opType.length);
        } else {
            CtUtilityLogger.e("CtSoundCoreManager", "Get room calibration coefficient operation not supported for "
                    + "this device.");
        }

    }

    private void getRoomCalibrationCoefficientPacket() {
        byte[] opType = null;
        sendCommandRfcomm(SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPACKET,
                opType, 0);
    }

    public int getRoomCalibrationNumPresets() {
        return m_CalibrationNumPresets;
    }

    public stRoomCalibrationInfo getRoomCalibrationSetupParam() {
        return m_CalibrationSetupParam;
    }

    /**
     * Throws for an index outside the current preset list, which is replaced by every preset list
     * reply.
     */
    public stRoomCalibrationPresetInfo getRoomCalibrationPresetInfo(int presetIndex) {
        stRoomCalibrationPresetInfo preset = m_CalibrationPresets.get(presetIndex);

        return preset;
    }

    private void getRoomCalibrationPresetName(int presetIndex) {
        byte id = (byte) presetIndex;
        byte opType[] = new byte[]{1, id};

        sendCommandRfcomm(SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPRESETNAME,
                opType, opType.length);
    }
	
	//------------------------------------------------------------
	// Public Functions APIs
	//------------------------------------------------------------
	
	//
	// Room Calibration APIs
	//

	/**
	 *	Send RoomCal commands - Set Preset Name.
	 *	@param		- index of room calibration preset (zero-based index)
	 *	@param		- new name of the preset, sent as UTF-16LE
	 */
	public void setRoomCalibrationPresetName(int index, String name)
	{
		// Empty names, and indexes outside the known preset count, are ignored without sending
		// anything.
		if(name.length() > 0 && index >= 0 && index < m_CalibrationNumPresets)
		{
			try
			{
				byte[] nameBytes = name.getBytes("UTF-16LE");
				// 6-byte header (preset index and name length) followed by the name bytes
				byte[] parameters = new byte[nameBytes.length + 6];
				// The header matches what sendCommandRfcomm's name splitting rewrites per packet:
				// byte 2 becomes the "more follows" flag, byte 3 keeps the total length, byte 4
				// becomes this packet's length and byte 5 its offset. A 16-byte name with a
				// 16-byte limit goes out as 10 bytes at offset 0, then 6 bytes at offset 10.
				parameters[0] = 0;
				parameters[1] = (byte)index;
				parameters[2] = 0;
				parameters[3] = (byte)nameBytes.length;
				parameters[4] = (byte)nameBytes.length;
				parameters[5] = 0;
				System.arraycopy(nameBytes, 0, parameters, 6, nameBytes.length);
				sendCommandRfcomm(SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPRESETNAME, parameters, parameters.length);
				commitSettingsToDevice();
				// The local name is changed at once, before the device confirms it.
				m_CalibrationPresets.get(index).setName(name);
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 *	Send RoomCal commands - Set Preset.
	 *	@param		- index of room calibration preset (zero-based index)
	 */
	public void setRoomCalibrationPreset(int index)
	{
		// Selects the preset and commits at once, not through the three-second debounce.
		byte[] parameters = new byte[]{0,(byte)index};
		sendCommandRfcomm(SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPRESET, parameters, parameters.length);
		commitSettingsToDevice();
	}

	/**
	 *	Send RoomCal commands - Get Active Preset
	 */
	public void getActiveRoomCalibrationPreset()
	{
		byte[] parameters = new byte[]{1};
		sendCommandRfcomm(SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPRESET, parameters, parameters.length);
	}

	//
	// Modular System Setup APIs
	//
	
	public void initModularSystemSetup()
	{
		if(m_IsSubFeature_BTModularSystemSetupSupported == true)
		{
			if(m_ModularSystemSetupIsInit == false)
			{
				queryMSSSubFeatures();
			}
			else
			{
				giveNotification(EVENT.INIT_MODULAR_SYSTEM_SETUP_COMPLETE);
			}
		}
	}

	public void queryMSSDeviceStatus()
	{
		sendCommandRfcomm(SOUNDCORE_COMMAND_MSS_DEVICESTATUS, null, 0);
	}

	private void queryMSSSubFeatures()
	{
		sendCommandRfcomm(SOUNDCORE_COMMAND_MSS_SUBFEATURESUPPORT, null, 0);
	}

	public boolean supportMSS_UIAckSupported()
	{
		return m_IsSubFeature_MSS_UIAckSupported;
	}

	public void queryMSSDeviceAddress(int side)
	{
		byte[] parameters = new byte[]{0,(byte)side};
		sendCommandRfcomm(SOUNDCORE_COMMAND_MSS_DEVICEADDRESSID, parameters, parameters.length);
	}

	public void startMSSAppsLinking()
	{
		sendCommandRfcomm(SOUNDCORE_COMMAND_MSS_STARTAPPSLINKING, null, 0);
	}

	public void searchMSSMUDevices(int type)
	{
		searchMSSMUDevices(type, 0L, 0);
	}

	/**
	 * 13 bytes, all low byte first: a 2-byte type, the 8-byte Bluetooth address and a 3-byte STS
	 * address; the overload without addresses sends zeros for both.
	 */
	public void searchMSSMUDevices(int type,long btAddr,int stsAddr)
	{
		byte[] parameters = new byte[]{
				(byte)(type&0xFF),
				(byte)((type>>8)&0xFF),
				(byte)(btAddr&0xFF),
				(byte)((btAddr>>8)&0xFF),
				(byte)((btAddr>>16)&0xFF),
				(byte)((btAddr>>24)&0xFF),
				(byte)((btAddr>>32)&0xFF),
				(byte)((btAddr>>40)&0xFF),
				(byte)((btAddr>>48)&0xFF),
				(byte)((btAddr>>56)&0xFF),
				(byte)(stsAddr&0xFF),
				(byte)((stsAddr>>8)&0xFF),
				(byte)((stsAddr>>16)&0xFF)};

		sendCommandRfcomm(SOUNDCORE_COMMAND_MSS_MUDEVICEINFO, parameters, parameters.length);
	}

	/**
	 * Layout: 2-byte device ID, a zero byte, the mode, the 8-byte address and the 3-byte STS
	 * address, all low byte first. It is queued with 2 as the retry value instead of the default
	 * 3.
	 */
	public void configureMSSDevice(int deviceID, int deviceMode, long btaddr,int stsAddr)
	{
		byte[] parameters = new byte[]{
				(byte)(deviceID&0xFF),
				(byte)((deviceID>>8)&0xFF),
				(byte)0,
				(byte)(deviceMode&0xFF),
				(byte)(btaddr&0xFF),
				(byte)((btaddr>>8)&0xFF),
				(byte)((btaddr>>16)&0xFF),
				(byte)((btaddr>>24)&0xFF),
				(byte)((btaddr>>32)&0xFF),
				(byte)((btaddr>>40)&0xFF),
				(byte)((btaddr>>48)&0xFF),
				(byte)((btaddr>>56)&0xFF),
				(byte)(stsAddr&0xFF),
				(byte)((stsAddr>>8)&0xFF),
				(byte)((stsAddr>>16)&0xFF)};


		sendCommandRfcomm(SOUNDCORE_COMMAND_MSS_CONFIGUREDEVICE, parameters, parameters.length,2);
	}

	/**
	 * Same address encoding as configureMSSDevice, after a 2-byte destination, a status byte and a
	 * mode byte.
	 */
	public void setMSSUIAcknowledgement(int ackDestObjs, int ackStatus, int mode, long btaddr,int stsAddr)
	{
		byte[] parameters = new byte[]{
				(byte)(ackDestObjs&0xFF),
				(byte)((ackDestObjs>>8)&0xFF),
				(byte)(ackStatus&0xFF),
				(byte)(mode&0xFF),
				(byte)(btaddr&0xFF),
				(byte)((btaddr>>8)&0xFF),
				(byte)((btaddr>>16)&0xFF),
				(byte)((btaddr>>24)&0xFF),
				(byte)((btaddr>>32)&0xFF),
				(byte)((btaddr>>40)&0xFF),
				(byte)((btaddr>>48)&0xFF),
				(byte)((btaddr>>56)&0xFF),
				(byte)(stsAddr&0xFF),
				(byte)((stsAddr>>8)&0xFF),
				(byte)((stsAddr>>16)&0xFF)};

		sendCommandRfcomm(SOUNDCORE_COMMAND_MSS_UIACKNOWLEDGMENT, parameters, parameters.length);
	}

	public void stopMSSAppsLinking()
	{
		sendCommandRfcomm(SOUNDCORE_COMMAND_MSS_STOPAPPSLINKING, null, 0);
	}

	public void toggleMSSLinkOffMode(int mode)
	{
		byte[] parameters = new byte[]{(byte)mode};
		sendCommandRfcomm(SOUNDCORE_COMMAND_MSS_TOGGLELINKOFFMODE, parameters, parameters.length);
	}

	public void toggleMSSLinkPartyMode(int mode)
	{
		byte[] parameters = new byte[]{(byte)mode};
		sendCommandRfcomm(SOUNDCORE_COMMAND_MSS_TOGGLELINKPARTYMODE, parameters, parameters.length);
	}

	public void resetMSSConfiguration()
	{
		sendCommandRfcomm(SOUNDCORE_COMMAND_MSS_RESETCONFIGURATION, null, 0);
	}

	/**
	 * @param muteWhat - which device to mute
	 * @param role	   - target device
	 */
	public void muteMSSDevice(int muteWhat, int role)
	{
		byte[] parameters = new byte[]{0,(byte)muteWhat,(byte)role};
		sendCommandRfcomm(SOUNDCORE_COMMAND_MSS_MUTEDEVICE, parameters, parameters.length);
	}

	/**
	 * Get data store value
	 * @param index  - data store index
	 */
	public void getDataStore(short index) {
		byte[] parameters = new byte[]{0x01, (byte)index};
		sendCommandRfcomm(SOUNDCORE_COMMAND_DATASTORE, parameters, parameters.length);
	}

	/**
	 * Set data store Uuid value
	 * @param index  - data store index
	 */
	public void setDataStore(short index, UUID uuidData) {
		CtUtilityLogger.i("CtSoundCoreManager", "setDataStore, uuidData:" + uuidData.toString());
		long msb = uuidData.getMostSignificantBits();
		long lsb = uuidData.getLeastSignificantBits();
		ByteBuffer bb = ByteBuffer.wrap(new byte[20]);
		bb.put((byte)0);
		bb.put((byte)0);
		bb.put((byte)index);
		bb.put((byte)0x10);
		bb.putLong(msb);
		bb.putLong(lsb);
		byte[] parameters = bb.array();
		sendCommandRfcomm(SOUNDCORE_COMMAND_DATASTORE, parameters, parameters.length);
		commitSettings();
	}

	/**
	 * Set data store value
	 * @param index  - data store index
	 * @param byteData  - Set value
	 */
	public void setDataStore(short index, byte byteData) {
		CtUtilityLogger.i("CtSoundCoreManager", "setDataStore, byteData:" + byteData);
		byte[] parameters = new byte[]{0x00,0x00, (byte)index, 01, byteData};
		sendCommandRfcomm(SOUNDCORE_COMMAND_DATASTORE, parameters, parameters.length);
		commitSettings();
	}

	//--------------------------
	// Private Functions
	//--------------------------
	
	private void sendAcknowledge(int cmdID, int error) {
		byte[] parameters = new byte[]{(byte)cmdID, (byte)error};
		sendCommandRfcomm(SOUNDCORE_COMMAND_ACKNOWLEDGE, parameters, parameters.length);
	}

	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}

	@Override
	public void addObserver(Observer observer) {
		super.addObserver(observer);

		Integer c = countObservers();
		if (c == 1 && m_Context != null && mBroadcastReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.central.aidlservice.BROADCAST_CALLBACK");
			mBroadcastReceiver = receiver;
			m_Context.registerReceiver(mBroadcastReceiver, filter);
		}
	}

	@Override
	public synchronized void deleteObserver(Observer observer) {
		super.deleteObserver(observer);

		Integer c = countObservers();
		if (c == 0 && m_Context != null && mBroadcastReceiver != null) {
			m_Context.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
	}

	/**
	 * When notification is about to go out.
	 */
	public void giveNotification(CtBluetoothDeviceManagerEvents msg, Object[] args){
		CtBluetoothDeviceManagerCallbackWrapper eventInfo = new CtBluetoothDeviceManagerCallbackWrapper(msg, args);
		Message msgObj = Message.obtain(s_NotificationHandler, 2, eventInfo);
		s_NotificationHandler.sendMessage(msgObj);
	}
	
	public void giveNotification(EVENT msg){
		Message msgObj = Message.obtain(s_NotificationHandler, 3, msg);
		s_NotificationHandler.sendMessage(msgObj);
	}

	/**
	 * Compares the cached gains with each resource preset in order and stops at the first exact
	 * match, storing its index and raising MIC_EQ_PRESET_READY. If nothing matches, the index and
	 * observers are left untouched.
	 */
	private void handleCurrentActiveMicEQPreset(float[] params){

		// Retrieve the active miceq preset, and
		// identify which preset it equals.
		if(params.length==MALCOLM_MICEQPRESETS_NUMPARAM){

			for(int i=0;i<m_miceqPresetList.length;i++)
			{
				int x;
				int t = params.length;

				// Get miceq preset from res before we compare
				// each iteration.
				TypedArray miceqPresetSettings =
						m_Context.getResources().obtainTypedArray(m_miceqPresetList[i]);

				for(x=0;x<t;x++){
					// Exact float equality: a device value of 0.99 does not match a resource entry
					// of 1.0.
					if(miceqPresetSettings.getFloat(x,0.f)!=params[x]){
						break;
					}
				}

				miceqPresetSettings.recycle();

				// for loop was able to finish, means we have identified the
				// active preset.
				if(x==MALCOLM_MICEQPRESETS_NUMPARAM){

					CtUtilityLogger.i("CtSoundCoreManager", "handleCurrentActiveMicEQPreset(), MicEQ Preset : "+i);

					m_miceqActivePreset = i;
					giveNotification(EVENT.MIC_EQ_PRESET_READY);

					return;
				}
			}
		}
		else{
			CtUtilityLogger.e("CtSoundCoreManager", "handleCurrentActiveMicEQPreset(), mismatch number of miceq parameters");
		}
	}

	/**
	 * Same matching for the 8 VFX values, but a miss sets the index to -1; VFX_PRESET_READY is
	 * raised in both cases.
	 */
	private void handleCurrentActiveVFXPreset(float[] params)
	{
		// Retrieve the active VFX preset, and
		// identify which preset it equals.
		if(params.length==MALCOLM_VFXPRESETS_NUMPARAM){

			for(int i=0;i<m_vfxPresetList.length;i++)
			{
				int x;
				int t = params.length;

				// Get vfx preset from res before we compare
				// each iteration.
				TypedArray vfxPresetSettings =
						m_Context.getResources().obtainTypedArray(m_vfxPresetList[i]);

				for(x=0;x<t;x++){
					if(vfxPresetSettings.getFloat(x,0.f)!=params[x])
					{
						break;
					}
				}

				vfxPresetSettings.recycle();

				// for loop was able to finish, means we have identified the
				// active preset.
				if(x==MALCOLM_VFXPRESETS_NUMPARAM)
				{
					CtUtilityLogger.i("CtSoundCoreManager", "handleCurrentActiveVFXPreset(), VoiceFX Preset : "+i);
					m_vfxActivePreset = i;
					giveNotification(EVENT.VFX_PRESET_READY);

					return;
				}
			}
			CtUtilityLogger.i("CtSoundCoreManager", "handleCurrentActiveVFXPreset(), VoiceFX Preset : Custom");
			m_vfxActivePreset = -1;
			giveNotification(EVENT.VFX_PRESET_READY);
		}
		else{
			CtUtilityLogger.e("CtSoundCoreManager", "handleCurrentActiveVFXPreset(), mismatch number of vfx parameters");
		}
	}

	/**
	 * Same matching for the 11 EQ values, a miss giving -1. The event is raised only when the
	 * index differs from its value on entry, so a repeated read of unchanged values stays silent.
	 */
	private void handleCurrentActiveGEQPreset(float[] params)
	{
		CtUtilityLogger.i("CtSoundCoreManager", "handleCurrentActiveGEQPreset()");

		if(params.length==MALCOLM_GEQPRESETS_NUMPARAM)
		{
			int i, x;
			int o = m_geqActivePreset; // Original active preset.

			for(i=0;i<m_geqPresetList.length;i++)
			{
				// Get GraphicEQ preset from res before we compare
				// each iteration.
				TypedArray geqPresetSettings =
						m_Context.getResources().obtainTypedArray(m_geqPresetList[i]);

				for(x=0;x<params.length;x++)
				{
					CtUtilityLogger.i("CtSoundCoreManager", "[Preset:"+i+"][Param:"+x+"] Compare " +
							geqPresetSettings.getFloat(x,0.f)+", "+params[x]);

					if(geqPresetSettings.getFloat(x,0.f)!=params[x])
					{
						break;
					}
				}

				geqPresetSettings.recycle();

				if(x==MALCOLM_GEQPRESETS_NUMPARAM)
				{
					CtUtilityLogger.i("CtSoundCoreManager", "handleCurrentActiveGEQPreset(), GraphicEQ Preset : "+i);
					m_geqActivePreset = i;
					break;
				}
			}
			if(i==m_geqPresetList.length )
			{
				CtUtilityLogger.i("CtSoundCoreManager", "handleCurrentActiveGEQPreset(), GraphicEQ Preset : Custom");
				m_geqActivePreset = -1;
			}

			if(m_geqActivePreset != o)
			{
				giveNotification(EVENT.EQ_PRESET_UPDATED);
			}
		}
		else
		{
			CtUtilityLogger.e("CtSoundCoreManager", "handleCurrentActiveGEQPreset(), mismatch number of geq parameters");
		}
	}

	/**
	 * Rejects null packets, packets shorter than the 3-byte header and buffers whose length
	 * differs from the reported length, then hands the packet to ResponseThread. With the thread
	 * missing, the packet is dropped.
	 */
	private synchronized void handleIncomingCommands(byte[] data, int actual_len)
	{
		final int PACKET_HEADER_LEN = 3;

		if(data==null ||
		   actual_len < PACKET_HEADER_LEN ||
		   data.length!=actual_len){
			CtUtilityLogger.e("CtSoundCoreManager", "[RFCOMM_IN] Error in incomming packet. Length:"+actual_len);
			return;
		}

		// Hand the packet over to the response thread for processing.
		if(m_ResponseThread!=null)
		    m_ResponseThread.put(data);
		else
			CtUtilityLogger.d("CtSoundCoreManager", "handleIncomingCommands() - response thread not available.");
	}

	/**
	 * Decodes one RFCOMM response packet, updates the cached device state and notifies observers.
	 * 
	 * @param readBuf			Received packet; byte 1 is the command ID, byte 2 the payload length
	 * @param length			Number of valid bytes in readBuf
	 */
	private void processResponse(byte[] readBuf, int length)
	{
		// Packet layout: byte 1 is the command ID, byte 2 the payload length, and the payload
		// starts at byte 3.
		if(m_TestMode)
			return;
		
		CtUtilityLogger.v("CtSoundCoreManager", "ProcessResponse()");
		int cmdID = signToUnsigned(readBuf[1]);
		int payloadLen = signToUnsigned(readBuf[2]);

		// Check if response length is correct
		if(payloadLen + 3 > length)
		{
			CtUtilityLogger.e("CtSoundCoreManager","Response length does not match expected length");
		}
		else if(cmdID == SOUNDCORE_COMMAND_PROTOCOLVER && payloadLen == 2)
		{
			// The version is read from byte 4, the second payload byte.
			int ver = signToUnsigned(readBuf[4]);
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Protocol Version :" + ver);
		}
		else if(cmdID == SOUNDCORE_COMMAND_MAXPAYLOAD && payloadLen == 2)
		{
			// Little-endian 16-bit value: bytes 40 00 give 64, which then sets the split size for
			// later commands.
			m_MaxPayLoadSize = signToUnsigned(readBuf[3]) | signToUnsigned(readBuf[4]) << 8;
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] MaxPayLoad Size :" + m_MaxPayLoadSize);
		}
		else if(cmdID == SOUNDCORE_COMMAND_ACKNOWLEDGE)
		{
			// Acknowledge
			int ackCmd = signToUnsigned(readBuf[3]);
			int ack = signToUnsigned(readBuf[4]);
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Acknowledge for cmd : 0x" + Integer.toHexString(ackCmd) + ", Status : " + ack);
			if(ack == 1)
			{
				// nothing
			}
			else
			{  
				// filter out some unhandled ack command
				switch(ackCmd)
				{
					case SOUNDCORE_COMMAND_CONTROLREQ:
					{
						// control state changed
						if(m_IsInControl && ack == 0)
						{
							m_IsInControl = false;
							giveNotification(EVENT.CONTROL_STATE_CHANGED);
						}
					}
					break;
					// A failing acknowledgement of the range query still marks parameter init
					// complete, so notifyQueryFeatureComplete can fire without the ranges.
					case SOUNDCORE_COMMAND_GETPARAMCUSTOMIZATIONQUERY:
					{
						if(!m_MalcolmParamInitComplete)
						{
							m_MalcolmParamInitComplete = true;
							notifyQueryFeatureComplete();
						}
					}
					break;
					// A failing acknowledgement counts as the advanced sub-feature reply, so
					// discovery does not wait for it forever.
					case SOUNDCORE_COMMAND_ADVANCEDSUBFEATURE:
					{
						// Send Response for Subfeature Request
						m_advanced_subfeatureQueried = true;
						notifyQueryFeatureComplete();
					}
					break;
					// Status 0 here is the go-ahead for the data phase of
					// setRoomCalibrationCoefficient.
					case SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTSETUP:
					{
						if(ack == 0)
						{
							setRoomCalibrationCoefficientPacket();
						}
					}
					break;
					// Acknowledgements fill the three flags in order read-write, read-only,
					// write-only, whichever reply they belong to, so a rejected query still counts
					// towards completion.
					case SOUNDCORE_COMMAND_FEATURECONTROL:
					{
						// Send Response for Subfeature Request
						if(!m_FeatureControlReadWriteInitComplete)
					    {
							m_FeatureControlReadWriteInitComplete = true;
					    }	
						else if(!m_FeatureControlReadOnlyInitComplete)
					    {
							m_FeatureControlReadOnlyInitComplete = true;
					    }
						else if(!m_FeatureControlWriteOnlyInitComplete)
					    {
							m_FeatureControlWriteOnlyInitComplete = true;
					    }
						boolean isFeatureCtrlQueried = m_FeatureControlReadWriteInitComplete && m_FeatureControlReadOnlyInitComplete && m_FeatureControlWriteOnlyInitComplete;
						m_featurectrl_subfeatureQueried = isFeatureCtrlQueried;
						notifyQueryFeatureComplete();
					}
					break;
					// Status 0 is forwarded with the acknowledgement's own command ID, the
					// acknowledged command and the status.
					case SOUNDCORE_COMMAND_MSS_STARTAPPSLINKING:
					case SOUNDCORE_COMMAND_MSS_CONFIGUREDEVICE:
					case SOUNDCORE_COMMAND_MSS_STOPAPPSLINKING:
					{
						if(ack == 0)
						{
							Object[] objects = new Object[3];
							objects[0] = cmdID;
							objects[1] = ackCmd;
							objects[2] = ack;
							giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
						}
					}
					break;
					default:
					break;
				}
			}
		}
		else if(cmdID == SOUNDCORE_COMMAND_FEATURESUPPORT && payloadLen == 4)
		{
			// Feature group mask
			int featureMask = signToUnsigned(readBuf[3]) | signToUnsigned(readBuf[4]) << 8 | signToUnsigned(readBuf[5]) << 16 | signToUnsigned(readBuf[6]) << 24;
			m_IsFeature_GeneralSupported = (featureMask & 0x01) == 0x01;						
			m_IsFeature_MalcolmEfxSupported = (featureMask & 0x02) == 0x02;												
			m_IsFeature_HwCtrlSupported = (featureMask & 0x04) == 0x04;
			m_IsFeature_AdvCtrlSupported = (featureMask & 0x08) == 0x08;		
			m_IsFeature_FeatureCtrlSupported = (featureMask & 0x10) == 0x10;

			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Feature Group Mask : " + Integer.toHexString(featureMask));

			this.querySubFeatures();
		}
		else if(cmdID == SOUNDCORE_COMMAND_CONTROLREQ && payloadLen == 1 )
		{
			// Control request status
			boolean newStatus = false;
			if(signToUnsigned(readBuf[3]) == 1)
			{
				newStatus = true;
			}
			
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Control Request type : " + m_IsInControl + ", status : " + newStatus);

			if(m_IsInControl != newStatus)
			{
				m_IsInControl = newStatus;

				// control state changed
				if(m_IsInControl)
				{
					giveNotification(EVENT.CONTROL_STATE_CHANGED);
				}
				else
				{
					giveNotification(EVENT.CONTROL_STATE_REVOKED);
				}
			}
		}
		else if(cmdID == SOUNDCORE_COMMAND_SUBFEATURESUPPORT && payloadLen == 4)
		{
			// Malcolm sub feature mask
			int featureMaskByte = signToUnsigned(readBuf[3]) | signToUnsigned(readBuf[4]) << 8 | signToUnsigned(readBuf[5]) << 16 | signToUnsigned(readBuf[6]) << 24;

			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Sub Feature Mask : " + Integer.toHexString(featureMaskByte));

			m_supportedMalcolmSubFeatureMask = featureMaskByte;			

			if((m_supportedMalcolmSubFeatureMask & 0x1000) != 0)
			{
				m_IsFeature_MalcolmProfileSupported = true;
			}

			// Send Response for Subfeature Request		
			initMalcolmSubFeatures();
			m_malcolm_subfeatureQueried = true;
			notifyQueryFeatureComplete();

		}
		else if(cmdID == SOUNDCORE_COMMAND_GETPARAM)
		{
			// Malcolm parameters: 6 bytes per parameter (module ID, command ID, float value)
			int numOfParam = signToUnsigned(readBuf[3]);

			if(numOfParam == 0)
			{			
				CtUtilityLogger.e("CtSoundCoreManager","[RFCOMM_IN] No parameters");
			}
			else if((numOfParam * 6) + 5 != length)
			{
				CtUtilityLogger.e("CtSoundCoreManager","[RFCOMM_IN] Response length does not match expected length for reported number of parameters");
			}
			else if(numOfParam == 1)
			{
				//Event
				int moduleID = signToUnsigned(readBuf[5]);

				int commandID = signToUnsigned(readBuf[6]);
				// Bytes 00 00 80 3F give bits 0x3F800000, which is 1.0.
				int nValue = signToUnsigned(readBuf[7]) | signToUnsigned(readBuf[8]) << 8 | signToUnsigned(readBuf[9]) << 16 | signToUnsigned(readBuf[10]) << 24;
				float fValue = Float.intBitsToFloat(nValue);
				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] get param " + "[cmdID:" + commandID + "] [val:" + fValue + "]");


				if(moduleID == MALCOLM_MODULE_ID_VOICEINPUT_MGR)
				{
					boolean paramVFX = false;
					if (m_vfxPresetsCached)
					{
						etParamVIP param = getParamVIPID(moduleID, commandID);
						if (param.compareTo(etParamVIP.eParamVIPVFX_Format1Freq) == 0)
						{
							m_vfxPresets[0] = fValue;
							paramVFX = true;
						}
						else if (param.compareTo(etParamVIP.eParamVIPVFX_Format2Freq) == 0)
						{
							m_vfxPresets[1] = fValue;
							paramVFX = true;
						}
						else if (param.compareTo(etParamVIP.eParamVIPVFX_Format3Freq) == 0)
						{
							m_vfxPresets[2] = fValue;
							paramVFX = true;
						}
						else if (param.compareTo(etParamVIP.eParamVIPVFX_PitchModulation) == 0)
						{
							m_vfxPresets[3] = fValue;
							paramVFX = true;
						}
						else if (param.compareTo(etParamVIP.eParamVIPVFX_EnvelopeModulation) == 0)
						{
							m_vfxPresets[4] = fValue;
							paramVFX = true;
						}
						else if (param.compareTo(etParamVIP.eParamVIPVFX_PitchVariability) == 0)
						{
							m_vfxPresets[5] = fValue;
							paramVFX = true;
						}
						else if (param.compareTo(etParamVIP.eParamVIPVFX_QuiverDepth) == 0)
						{
							m_vfxPresets[6] = fValue;
							paramVFX = true;
						}
						else if (param.compareTo(etParamVIP.eParamVIPVFX_ContourDepth) == 0)
						{
							m_vfxPresets[7] = fValue;
							paramVFX = true;
						}

						// Rematching is debounced like commits: each cached VFX value posts
						// message 3 three seconds out, and only the last pending one runs
						// handleCurrentActiveVFXPreset.
						if (paramVFX)
						{
							s_DelayActionHandler.sendEmptyMessageDelayed(3, 3000L);
						}
					}
					if (m_miceqPresetsCached)
					{
						boolean paramMicEQ = false;
						etParamVIP param = getParamVIPID(moduleID, commandID);
						if (param.compareTo(etParamVIP.eParamVIPMicEQ_Gain0) == 0)
						{
							m_miceqPresets[0] = fValue;
							paramMicEQ = true;
						}
						else if (param.compareTo(etParamVIP.eParamVIPMicEQ_Gain1) == 0)
						{
							m_miceqPresets[1] = fValue;
							paramMicEQ = true;
						}
						else if (param.compareTo(etParamVIP.eParamVIPMicEQ_Gain2) == 0)
						{
							m_miceqPresets[2] = fValue;
							paramMicEQ = true;
						}
						else if (param.compareTo(etParamVIP.eParamVIPMicEQ_Gain3) == 0)
						{
							m_miceqPresets[3] = fValue;
							paramMicEQ = true;
						}
						else if (param.compareTo(etParamVIP.eParamVIPMicEQ_Gain4) == 0)
						{
							m_miceqPresets[4] = fValue;
							paramMicEQ = true;
						}
						else if (param.compareTo(etParamVIP.eParamVIPMicEQ_Gain5) == 0)
						{
							m_miceqPresets[5] = fValue;
							paramMicEQ = true;
						}
						else if (param.compareTo(etParamVIP.eParamVIPMicEQ_Gain6) == 0)
						{
							m_miceqPresets[6] = fValue;
							paramMicEQ = true;
						}
						else if (param.compareTo(etParamVIP.eParamVIPMicEQ_Gain7) == 0)
						{
							m_miceqPresets[7] = fValue;
							paramMicEQ = true;
						}

						if (paramMicEQ)
						{
							s_DelayActionHandler.sendEmptyMessageDelayed(4, 3000L);
						}
					}
					// Parameter is VIP, pass to upper layer					
					Object[] objects = new Object[5];
					objects[0] = cmdID;
					objects[1] = 1;
					objects[2] = getFeatureID(moduleID, commandID);
					objects[3] = getParamVIPID(moduleID, commandID);
					objects[4] = fValue;						
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}
				// Parameter is GEQ
				else if(moduleID == MALCOLM_MODULE_ID_PLAYBACK_MGR)
				{
					boolean paramGEQ = false;
					if (m_eqPresetsCached)
					{
						etParam param = getParamID(moduleID, commandID);							
						if(param.compareTo(etParam.eParamEQ_Preamp_Gain) == 0)
						{
							m_eqPresets[0] = fValue;
							paramGEQ = true;
						}
						else if(param.compareTo(etParam.eParamEQ_Band0_Gain) == 0)
						{
							m_eqPresets[1] = fValue;
							paramGEQ = true;
						}
						else if(param.compareTo(etParam.eParamEQ_Band1_Gain) == 0)
						{
							m_eqPresets[2] = fValue;
							paramGEQ = true;
						}
						else if(param.compareTo(etParam.eParamEQ_Band2_Gain) == 0)
						{
							m_eqPresets[3] = fValue;
							paramGEQ = true;
						}
						else if(param.compareTo(etParam.eParamEQ_Band3_Gain) == 0)
						{
							m_eqPresets[4] = fValue;
							paramGEQ = true;
						}					
						else if(param.compareTo(etParam.eParamEQ_Band4_Gain) == 0)
						{
							m_eqPresets[5] = fValue;
							paramGEQ = true;
						}
						else if(param.compareTo(etParam.eParamEQ_Band5_Gain) == 0)
						{
							m_eqPresets[6] = fValue;
							paramGEQ = true;
						}
						else if(param.compareTo(etParam.eParamEQ_Band6_Gain) == 0)
						{
							m_eqPresets[7] = fValue;
							paramGEQ = true;
						}
						else if(param.compareTo(etParam.eParamEQ_Band7_Gain) == 0)
						{
							m_eqPresets[8] = fValue;
							paramGEQ = true;
						}
						else if(param.compareTo(etParam.eParamEQ_Band8_Gain) == 0)
						{
							m_eqPresets[9] = fValue;
							paramGEQ = true;
						}
						else if(param.compareTo(etParam.eParamEQ_Band9_Gain) == 0)
						{
							m_eqPresets[10] = fValue;
							paramGEQ = true;
						}

						if (paramGEQ)
						{
							// Debounced EQ rematching through message 2, as for VFX.
							s_DelayActionHandler.sendEmptyMessageDelayed(2, 3000L);
						}
					}
					Object[] objects = new Object[5];
					objects[0] = cmdID;
					objects[1] = 1;
					objects[2] = getFeatureID(moduleID, commandID);
					objects[3] = getParamID(moduleID, commandID);
					objects[4] = fValue;							
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}
				else if(moduleID == MALCOLM_MODULE_ID_DOLBYDIGITALDECODER_MGR)
				{
					// Parameter is DDD, pass to upper layer					
					Object[] objects = new Object[5];
					objects[0] = cmdID;
					objects[1] = 1;
					objects[2] = getFeatureID(moduleID, commandID);
					objects[3] = getParamDDDID(moduleID, commandID);
					objects[4] = fValue;							
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}
				else if(moduleID == MALCOLM_MODULE_ID_SWEEPTONE_MGR)
				{
					// Parameter is Sweep Tone, pass to upper layer					
					Object[] objects = new Object[5];
					objects[0] = cmdID;
					objects[1] = 1;
					objects[2] = getFeatureID(moduleID, commandID);
					objects[3] = getParamSweepToneID(moduleID, commandID);
					objects[4] = fValue;							
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}
				else if(moduleID == MALCOLM_MODULE_ID_ROOMCALIBRATION_MGR)
				{
					// Parameter is Room Calibration, pass to upper layer					
					Object[] objects = new Object[5];
					objects[0] = cmdID;
					objects[1] = 1;
					objects[2] = getFeatureID(moduleID, commandID);
					objects[3] = getParamRoomCalibrationID(moduleID, commandID);
					objects[4] = fValue;							
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}
			}
			else
			{
				stParamEx pExParam = null;
				int nParamListIndex = 0;
				int nData = 5;
				int nSize = numOfParam * 6 + nData;

				if(signToUnsigned(readBuf[nData]) == MALCOLM_MODULE_ID_VOICEINPUT_MGR)
				{
					// VIP module
					stParamsVIP pExParam_VIP = new stParamsVIP(numOfParam);
					handleParamsVIP(pExParam_VIP, readBuf);
					// Any multi-parameter VIP reply turns on live caching for both VFX and MicEQ,
					// even if it held only one of them.
					m_vfxPresetsCached = true;
					m_miceqPresetsCached = true;
					Object[] objects = new Object[4];
					objects[0] = cmdID;
					objects[1] = numOfParam;
					objects[2] = pExParam_VIP;							
					objects[3] = MALCOLM_MODULE_ID_VOICEINPUT_MGR;						
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}				
				else if(signToUnsigned(readBuf[nData]) == MALCOLM_MODULE_ID_PLAYBACK_MGR)
				{
					// GEQ module
					boolean paramGEQ = false;
					pExParam = new stParamEx(numOfParam);
					for(int i = nData; i < nSize; i += 6)
					{
						int moduleID = signToUnsigned(readBuf[i]);
						int commandID = signToUnsigned(readBuf[i+1]);

						pExParam.feature[nParamListIndex] = getFeatureID(moduleID, commandID);
						pExParam.param[nParamListIndex] = getParamID(moduleID, commandID);
						int nValue = signToUnsigned(readBuf[i+2]) | signToUnsigned(readBuf[i+3]) << 8 | signToUnsigned(readBuf[i+4]) << 16 | signToUnsigned(readBuf[i+5]) << 24;
						pExParam.value[nParamListIndex] = Float.intBitsToFloat(nValue);							

						// Cache GEQ preset values
						if(pExParam.param[nParamListIndex].compareTo(etParam.eParamEQ_Preamp_Gain) == 0)
						{
							m_eqPresets[0] = pExParam.value[nParamListIndex];
							paramGEQ = true;
						}
						else if(pExParam.param[nParamListIndex].compareTo(etParam.eParamEQ_Band0_Gain) == 0)
						{
							m_eqPresets[1] = pExParam.value[nParamListIndex];
							paramGEQ = true;
						}
						else if(pExParam.param[nParamListIndex].compareTo(etParam.eParamEQ_Band1_Gain) == 0)
						{
							m_eqPresets[2] = pExParam.value[nParamListIndex];
							paramGEQ = true;
						}
						else if(pExParam.param[nParamListIndex].compareTo(etParam.eParamEQ_Band2_Gain) == 0)
						{
							m_eqPresets[3] = pExParam.value[nParamListIndex];
							paramGEQ = true;
						}
						else if(pExParam.param[nParamListIndex].compareTo(etParam.eParamEQ_Band3_Gain) == 0)
						{
							m_eqPresets[4] = pExParam.value[nParamListIndex];
							paramGEQ = true;
						}							
						else if(pExParam.param[nParamListIndex].compareTo(etParam.eParamEQ_Band4_Gain) == 0)
						{
							m_eqPresets[5] = pExParam.value[nParamListIndex];
							paramGEQ = true;
						}
						else if(pExParam.param[nParamListIndex].compareTo(etParam.eParamEQ_Band5_Gain) == 0)
						{
							m_eqPresets[6] = pExParam.value[nParamListIndex];
							paramGEQ = true;
						}
						else if(pExParam.param[nParamListIndex].compareTo(etParam.eParamEQ_Band6_Gain) == 0)
						{
							m_eqPresets[7] = pExParam.value[nParamListIndex];
							paramGEQ = true;
						}
						else if(pExParam.param[nParamListIndex].compareTo(etParam.eParamEQ_Band7_Gain) == 0)
						{
							m_eqPresets[8] = pExParam.value[nParamListIndex];
							paramGEQ = true;
						}
						else if(pExParam.param[nParamListIndex].compareTo(etParam.eParamEQ_Band8_Gain) == 0)
						{
							m_eqPresets[9] = pExParam.value[nParamListIndex];
							paramGEQ = true;
						}
						else if(pExParam.param[nParamListIndex].compareTo(etParam.eParamEQ_Band9_Gain) == 0)
						{
							m_eqPresets[10] = pExParam.value[nParamListIndex];
							paramGEQ = true;
						}

						CtUtilityLogger.i("CtSoundCoreManager","[cmdID:" + commandID + "]" + 
								"[Value:" + pExParam.value[nParamListIndex] + "]");

						nParamListIndex += 1;								
					}

					if (paramGEQ)
					{	
						handleCurrentActiveGEQPreset(m_eqPresets);
						m_eqPresetsCached = true;
					}
					Object[] objects = new Object[4];
					objects[0] = cmdID;
					objects[1] = numOfParam;
					objects[2] = pExParam;							
					objects[3] = MALCOLM_MODULE_ID_PLAYBACK_MGR;						
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}
				else if(signToUnsigned(readBuf[nData]) == MALCOLM_MODULE_ID_DOLBYDIGITALDECODER_MGR)
				{
					// DDD module
					stParamDDD pExParam_DDD = new stParamDDD(numOfParam);
					handleParamsDDD(pExParam_DDD, readBuf);
					Object[] objects = new Object[4];
					objects[0] = cmdID;
					objects[1] = numOfParam;
					objects[2] = pExParam_DDD;							
					objects[3] = MALCOLM_MODULE_ID_DOLBYDIGITALDECODER_MGR;						
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}					
			}					
		}
		else if(cmdID == SOUNDCORE_COMMAND_GETPARAMCONFIG)
		{
			// Malcolm parameter config: 3 bytes per entry, entry count in byte 4
			int nData = 6;
			int nSize = signToUnsigned(readBuf[4]) * 3 + nData;

			for(int i = nData; i < nSize && i + 2 < length; i += 3)
			{
				int moduleID = signToUnsigned(readBuf[i]);
				int commandID = signToUnsigned(readBuf[i+1]);
				int configValue = signToUnsigned(readBuf[i+2]);

				if(moduleID == MALCOLM_MODULE_ID_VOICEINPUT_MGR)
					m_MalcolmParamConfigVIP.put(commandID, configValue);
				else if(moduleID == MALCOLM_MODULE_ID_PLAYBACK_MGR)
					m_MalcolmParamConfig.put(commandID, configValue);
				else if(moduleID == MALCOLM_MODULE_ID_DOLBYDIGITALDECODER_MGR)
					m_MalcolmParamConfigDDD.put(commandID, configValue);
			}			
		}
		else if(cmdID == SOUNDCORE_COMMAND_GETPARAMCUSTOMIZATIONQUERY)
		{
			// Malcolm parameter ranges: 14 bytes per entry (module ID, command ID, max, min, step)
			int nData = 5;
			int nSize = signToUnsigned(readBuf[4]) * 14 + nData;

			for(int i = nData; i < nSize && i + 13 < length; i += 14)
			{
				int moduleID  = signToUnsigned(readBuf[i]);
				int commandID  = signToUnsigned(readBuf[i+1]);

				float fMax = Float.intBitsToFloat(signToUnsigned(readBuf[i+2]) | signToUnsigned(readBuf[i+3]) << 8 | signToUnsigned(readBuf[i+4]) << 16 | signToUnsigned(readBuf[i+5]) << 24);
				float fMin = Float.intBitsToFloat(signToUnsigned(readBuf[i+6]) | signToUnsigned(readBuf[i+7]) << 8 | signToUnsigned(readBuf[i+8]) << 16 | signToUnsigned(readBuf[i+9]) << 24);
				float fStep = Float.intBitsToFloat(signToUnsigned(readBuf[i+10]) | signToUnsigned(readBuf[i+11]) << 8 | signToUnsigned(readBuf[i+12]) << 16 | signToUnsigned(readBuf[i+13]) << 24);

				stParamRange pRange = new stParamRange(fMin, fMax, fStep);

				if(moduleID == MALCOLM_MODULE_ID_VOICEINPUT_MGR)
					m_MalcolmParamCustomRangeVIP.put(commandID, pRange);
				else if(moduleID == MALCOLM_MODULE_ID_PLAYBACK_MGR)
					m_MalcolmParamCustomRange.put(commandID, pRange);
				else if(moduleID == MALCOLM_MODULE_ID_DOLBYDIGITALDECODER_MGR)
					m_MalcolmParamCustomRangeDDD.put(commandID, pRange);
			}
			m_MalcolmParamInitComplete = true;
			notifyQueryFeatureComplete();
		}			
		else if(cmdID == SOUNDCORE_COMMAND_GETMALCOLMPROFILEINFORMATION)
		{
			CtUtilityLogger.i("CtSoundCoreManager","[SOUNDCORE_COMMAND_GETMALCOLMPROFILEINFORMATION]");
			byte block = (byte)(readBuf[3] & 0x7f);
			final boolean additonalPacket = (readBuf[3] & 0x80) != 0;
			final byte profileInfoStartIndex = (byte) 0;
			final byte profileInfoSize = (byte) 3;
			final byte profileInfoStartOffset = (byte) 7;

			// 0 = playback, 1 = record
			if(readBuf[4] != 0 && readBuf[4] != 1)
			{
				CtUtilityLogger.e("CtSoundCoreManager","[RFCOMM_IN] Invalid profile type : " + readBuf[4]);
				return;
			}
			m_isCurrInfoQueryType = readBuf[4];
			final byte total = readBuf[5];
			final byte count = readBuf[6];
			if(m_isCurrInfoQueryType == 0)
			{
				if(m_malcolmProfilePlayback == null)
				{
					m_malcolmProfilePlayback = new ArrayList<stProfileInfo>(signToUnsigned(total));
				}
			}
			else
			{           	
				if(m_malcolmProfileRecord == null)
				{
					m_malcolmProfileRecord = new ArrayList<stProfileInfo>(signToUnsigned(total));
				}
			}
			m_profileTotal[m_isCurrInfoQueryType]= total;

			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] payloadLen : " + payloadLen);
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Block : " + block);
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Additional Block : " + additonalPacket);
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Total : " + m_profileTotal[m_isCurrInfoQueryType]);
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Count : " + count);
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Type : " + m_isCurrInfoQueryType);
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Start Index : " + profileInfoStartIndex);

			// The start index is fixed at 0, so entries are added only while the type's list is
			// still empty; a later reply for a filled list changes nothing and raises no event.
			if(
					(m_isCurrInfoQueryType == 0 && profileInfoStartIndex == m_malcolmProfilePlayback.size()) ||
					(m_isCurrInfoQueryType == 1 && profileInfoStartIndex == m_malcolmProfileRecord.size())
					)
			{
				for(int i = 0; i < count && (profileInfoSize * i) + profileInfoStartOffset + 2 < length; ++i)
				{
					int profileInfoResponse = 
							signToUnsigned(readBuf[(profileInfoSize * i) + profileInfoStartOffset]) | 
							signToUnsigned(readBuf[(profileInfoSize * i) + profileInfoStartOffset + 1]) << 8 | 
							signToUnsigned(readBuf[(profileInfoSize * i) + profileInfoStartOffset + 2]) << 16;

					CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] ProfileInfo : " + Integer.toHexString(profileInfoResponse));

					// Entry bits: bit 7 of byte 0 is the default flag, with the type in its low 7
					// bits; byte 1 has auto-save in bit 6, updatable when bit 7 is clear, and the
					// sub-type in the low 6 bits; byte 2 is customizable when bit 7 is clear, with
					// the parameter count in the low 7 bits.
					final boolean isDefault = (readBuf[(profileInfoSize * i) + profileInfoStartOffset] & 0x80) != 0;
					final boolean isAutoSave = (readBuf[(profileInfoSize * i) + profileInfoStartOffset + 1] & 0x40) != 0;
					final boolean isUpdatable = (readBuf[(profileInfoSize * i) + profileInfoStartOffset + 1] & 0x80) == 0;
					final boolean isCustomizable = (readBuf[(profileInfoSize * i) + profileInfoStartOffset + 2] & 0x80) == 0;
					final byte type = (byte)(readBuf[(profileInfoSize * i) + profileInfoStartOffset] & 0x7f);
					final byte subType = (byte)(readBuf[(profileInfoSize * i) + profileInfoStartOffset + 1] & 0x3f);
					final byte paramCount = (byte)(readBuf[(profileInfoSize * i) + profileInfoStartOffset + 2] & 0x7f);

					CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] ProfileInfo - type: " + type);
					CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] ProfileInfo - subType: " + subType);
					CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] ProfileInfo - paramCount: " + paramCount);
					CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] ProfileInfo - isDefault: " + isDefault);
					CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] ProfileInfo - isAutoSave: " + isAutoSave);
					CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] ProfileInfo - isUpdatable: " + isUpdatable);
					CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] ProfileInfo - isCustomizable: " + isCustomizable);

					final stProfileInfo profileInfo = new stProfileInfo(isDefault, isAutoSave, isUpdatable, isCustomizable, type, subType, paramCount);
					if(m_isCurrInfoQueryType == 0)
					{
						m_malcolmProfilePlayback.add(profileInfo);
					}
					else
					{
						m_malcolmProfileRecord.add(profileInfo);
					}
				}

				if(m_isCurrInfoQueryType == 0)
				{
					m_SpkProfileInitComplete = true;
					giveNotification(EVENT.INIT_SPEAKER_PROFILES_COMPLETE);
				}	
				else
				{
					m_MicProfileInitComplete = true;
					giveNotification(EVENT.INIT_MICROPHONE_PROFILES_COMPLETE);
				}

				notifyQueryFeatureComplete();
				Object[] objects = new Object[2];
				objects[0] = cmdID;
				objects[1] = m_isCurrInfoQueryType;					
				giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
			}
		}
		else if(cmdID == SOUNDCORE_COMMAND_ACTIVEMALCOLMPROFILE)
		{
			// Current profile
			final byte type = (byte)signToUnsigned(readBuf[3]);
			final byte index = (byte)(signToUnsigned(readBuf[4]) & 0x7f);
			
			if(type == 0)
			{
				if(m_malcolmProfilePlayback != null && index < m_malcolmProfilePlayback.size())
				{
					CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Active Playback Profile : " + index);

					//Event
					Object[] objects = new Object[3];
					objects[0] = cmdID;
					objects[1] = type;
					objects[2] = index;
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}
				else
					CtUtilityLogger.w("CtSoundCoreManager","[RFCOMM_IN] Invalid Active Playback Profile : " + index);
			}
			else
			{
				if(m_malcolmProfileRecord != null && index < m_malcolmProfileRecord.size())
				{
					CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Active Record Profile : " + index);

					//Event
					Object[] objects = new Object[3];
					objects[0] = cmdID;
					objects[1] = type;
					objects[2] = index;
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}
				else
					CtUtilityLogger.w("CtSoundCoreManager","[RFCOMM_IN] Invalid Active Record Profile : " + index);
			}
		}
		else if(cmdID == SOUNDCORE_COMMAND_GETDEFAULTPROFILE)
		{
			// Default profile
			final byte type = (byte)signToUnsigned(readBuf[3]);
			final byte index = (byte)signToUnsigned(readBuf[4]);
			
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Default " + (type == 0 ? "Playback" : "Record") + " Profile : " + index);

			//Event
			Object[] objects = new Object[3];
			objects[0] = cmdID;
			objects[1] = type;
			objects[2] = index;
			giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
		}
		else if(cmdID == SOUNDCORE_COMMAND_GETPROFILEDETAILS)
		{
			// Profile details
			final byte type = (byte)signToUnsigned(readBuf[3]);
			final byte index = (byte)signToUnsigned(readBuf[4]);
			final byte param_index = (byte)signToUnsigned(readBuf[5]);
			
	        int moduleId = signToUnsigned(readBuf[6]);
	        int commandId = signToUnsigned(readBuf[7]);
			int value = signToUnsigned(readBuf[8]) | signToUnsigned(readBuf[9]) << 8 | signToUnsigned(readBuf[10]) << 16 | signToUnsigned(readBuf[11]) << 24;

			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Profile Details Type : " + type);
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Profile Details Index : " + index);
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Profile Details Param Index : " + param_index);
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Profile Details Module ID : " + Integer.toHexString(moduleId));
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Profile Details Command ID : " + Integer.toHexString(commandId));
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Profile Details Value : " + Integer.toHexString(value));
			
		}
		else if(cmdID == SOUNDCORE_COMMAND_HARDWARESUBFEATURE)
		{
			// Hardware control sub feature mask
			m_supportedHardwareSubFeatureMask = signToUnsigned(readBuf[3]) | signToUnsigned(readBuf[4]) << 8 | signToUnsigned(readBuf[5]) << 16 | signToUnsigned(readBuf[6]) << 24;

			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] m_supportedHardwareSubFeatureMask : " + Long.toHexString(m_supportedHardwareSubFeatureMask));

			if((m_supportedHardwareSubFeatureMask & 1L) != 0)
			{
				m_IsFeature_AudioControlSupported = true;
			}
			if((m_supportedHardwareSubFeatureMask & 2L) != 0)
			{
				m_IsFeature_HwButtonSupported = true;
			}
			if((m_supportedHardwareSubFeatureMask & 4L) != 0)
			{
				m_IsFeature_BatteryControlSupported = true;
			}
			if((m_supportedHardwareSubFeatureMask & 8L) != 0)
			{
				m_IsFeature_SpeakerConfigurationSupported = true;
			}

			if(m_IsFeature_AudioControlSupported
					|| m_IsFeature_HwButtonSupported
					|| m_IsFeature_BatteryControlSupported
					|| m_IsFeature_SpeakerConfigurationSupported)
			{
				initHardwareSubFeatures();
			}
			else
			{
				m_hardware_subfeatureDetailsQueried = true;
			}

			// Send Response for Subfeature Request
			m_hardware_subfeatureQueried = true;
			notifyQueryFeatureComplete();
		}
		else if(cmdID == SOUNDCORE_COMMAND_GETAUDIOCONTROLINFORMATION)
		{
			CtUtilityLogger.i("CtSoundCoreManager","[SOUNDCORE_COMMAND_GETAUDIOCONTROLINFORMATION]");
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] payloadLen : " + payloadLen);
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Total : " + readBuf[3]);
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Count : " + readBuf[4]);
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Additional Packet : " + readBuf[5]);
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Start Index : " + readBuf[6]);

			m_audioControlList = new ArrayList<stAudioControl>(signToUnsigned(readBuf[3]));
			for(int i = 0; i < readBuf[4] && ((i * 2) + 3) < payloadLen && ((i * 2) + 8) < length; ++i)
			{
				final short audioInfo = (short) (signToUnsigned(readBuf[(i * 2) + 7]) | (signToUnsigned(readBuf[(i * 2) + 8]) << 8));
				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] AudioInfo[" + i + "] : " +  Integer.toHexString(audioInfo));
				final  byte index = (byte) (audioInfo & 0x3f);
				final boolean isVolume = (audioInfo & 0x40) != 0;
				final boolean isMutable = (audioInfo & 0x80) != 0;
				final boolean isSource = (audioInfo & 0x100) != 0;
				final boolean isRecording = (audioInfo & 0x200) != 0;
				final boolean isCustomizable = (audioInfo & 0x400) != 0;
				final boolean isMicFeature = (audioInfo & 0x800) != 0;

				stAudioControl audioControl = new stAudioControl(index, isVolume, isMutable, isSource, isRecording, isCustomizable, isMicFeature);
				
				m_audioControlList.add(audioControl);
			}

			if(!initSupportedAudioControlsLevel())
			{
				m_AudioLevelInitComplete = true;
				notifyQueryFeatureComplete();
			}
		}
		else if(cmdID == SOUNDCORE_COMMAND_GETAUDIOLEVELRANGES)
		{
			CtUtilityLogger.i("CtSoundCoreManager","[SOUNDCORE_COMMAND_GETAUDIOLEVELRANGES]");
			if(m_audioControlList != null)
			{
				for(int i = 0; i < readBuf[3] && (i * 7 + 2) < payloadLen && (i * 7) + 11 < length; ++i)
				{
					// The index is read as a signed byte, so values from 0x80 up are negative and
					// are skipped by the check below.
					final int controlIndex = readBuf[(i * 7) + 5];
					if(controlIndex < 0 || controlIndex >= m_audioControlList.size())
					{
						CtUtilityLogger.w("CtSoundCoreManager","[RFCOMM_IN] Invalid AudioControl index : " + controlIndex);
						continue;
					}
					final stAudioControl audioControl = m_audioControlList.get(controlIndex);
					final short max = (short) (signToUnsigned(readBuf[(i * 7) + 6]) | (signToUnsigned(readBuf[(i * 7) + 7]) << 8));
					final short min = (short) (signToUnsigned(readBuf[(i * 7) + 8]) | (signToUnsigned(readBuf[(i * 7) + 9]) << 8));
					final short step = (short) (signToUnsigned(readBuf[(i * 7) + 10]) | (signToUnsigned(readBuf[(i * 7) + 11]) << 8));
					CtUtilityLogger.i("CtSoundCoreManager","AudioControl[" + readBuf[(i * 7) + 5] + "] " + "Max[" + max + "] Min[" + min + "] Step[" + step + "]");
					audioControl.setAudioLevelRange(max, min, step);
				}
				m_AudioLevelInitComplete = true;
				notifyQueryFeatureComplete();

				Object[] objects = new Object[1];
				objects[0] = cmdID;
				giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
			}
		}
		else if(cmdID == SOUNDCORE_COMMAND_AUDIOLEVEL && payloadLen == 3)
		{
			// Audio level
			final byte index = (byte)signToUnsigned(readBuf[3]);
			final short value = (short)(signToUnsigned(readBuf[4]) | (signToUnsigned(readBuf[5]) << 8));
			//Event
			Object[] objects = new Object[3];
			objects[0] = cmdID;
			objects[1] = index;
			objects[2] = value;
			giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
		}
		else if(cmdID == SOUNDCORE_COMMAND_AUDIOMUTE && payloadLen == 2)
		{
			// Audio mute
			final byte index = (byte)signToUnsigned(readBuf[3]);
			// Mute state is bit 1 (0x02) of byte 4; other bits are ignored.
			final boolean value = (signToUnsigned(readBuf[4]) & 2) != 0;
			//Event
			Object[] objects = new Object[3];
			objects[0] = cmdID;
			objects[1] = index;
			objects[2] = value;
			giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
		}
		else if(cmdID == SOUNDCORE_COMMAND_HARDWAREBUTTON)
		{
			int operationResponse = signToUnsigned(readBuf[3]);
			
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] SOUNDCORE_COMMAND_HARDWAREBUTTON opResponse : " + Integer.toHexString(operationResponse));

			if(operationResponse == 3)
			{							
				m_supportedHardwareButtonStatusSupportMask = signToUnsigned(readBuf[4]) | signToUnsigned(readBuf[5]) << 8 | signToUnsigned(readBuf[6]) << 16 | signToUnsigned(readBuf[7]) << 24;

				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] m_supportedHardwareButtonStatusSupportMask : " + Long.toHexString(m_supportedHardwareButtonStatusSupportMask));
				return;
			}
			else if(operationResponse == 2)
			{
				m_supportedHardwareButtonMask = signToUnsigned(readBuf[4]) | signToUnsigned(readBuf[5]) << 8 | signToUnsigned(readBuf[6]) << 16 | signToUnsigned(readBuf[7]) << 24;				

				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] m_supportedHardwareButtonMask : " + Long.toHexString(m_supportedHardwareButtonMask));

				if(!m_HardwareButtonInitComplete)
				{
					m_HardwareButtonInitComplete = true;
					notifyQueryFeatureComplete();
					Object[] objects = new Object[3];
					objects[0] = cmdID;
					objects[1] = operationResponse;
					objects[2] = m_supportedHardwareButtonMask;							
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}
				return;
			}
			else if(operationResponse == 1)
			{
				final long hardwareButtonMask = signToUnsigned(readBuf[4]) | signToUnsigned(readBuf[5]) << 8 | signToUnsigned(readBuf[6]) << 16 | signToUnsigned(readBuf[7]) << 24;

				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] hardwareButtonMask : " + Long.toHexString(hardwareButtonMask));

				//Event
				Object[] objects = new Object[3];
				objects[0] = cmdID;
				objects[1] = operationResponse;
				objects[2] = hardwareButtonMask;							
				giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				return;
			}
		}
		else if(cmdID == SOUNDCORE_COMMAND_BATTERYLEVEL)
		{
			int operationResponse = signToUnsigned(readBuf[3]);
			
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] SOUNDCORE_COMMAND_BATTERYLEVEL opResponse : " + Integer.toHexString(operationResponse));

			// Range values are single unsigned bytes, stored only if initSupportedBatteryControl
			// has created the record.
			if(operationResponse == 2)
			{							
				if(m_BatteryControl != null)
				{
					final short max = (short) signToUnsigned(readBuf[4]);
					final short min = (short) signToUnsigned(readBuf[5]);
					final short step = (short) signToUnsigned(readBuf[6]);
	
					CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Battery Level [Operation:" + operationResponse  + " Max:" + max + " Min:" + min + " Step:" + step +"]");
					m_BatteryControl.setBatteryLevelRange(max, min, step);
				}
				return;
			}
			else if(operationResponse == 1)
			{
				final int batteryLevel = signToUnsigned(readBuf[4]);
				
				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Battery Level [Operation:" + operationResponse + " Level:" + batteryLevel + "]");

				//Event
				Object[] objects = new Object[3];
				objects[0] = cmdID;
				objects[1] = operationResponse;
				objects[2] = batteryLevel;							
				giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				return;
			}
		}
		else if(cmdID == SOUNDCORE_COMMAND_BATTERYSTATUS)
		{
			int operationResponse = signToUnsigned(readBuf[3]);

			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] SOUNDCORE_COMMAND_BATTERYSTATUS opResponse : " + Integer.toHexString(operationResponse));

			// Status-support bits: 1 is low battery and 2 is charging. This reply marks battery
			// init complete, but only when the record exists.
			if(operationResponse == 2)
			{							
				if(m_BatteryControl != null)
				{
					final long batteryStatusMask = signToUnsigned(readBuf[4]) | signToUnsigned(readBuf[5]) << 8 | signToUnsigned(readBuf[6]) << 16 | signToUnsigned(readBuf[7]) << 24;
					final boolean lowBatteryStatus = (1L & batteryStatusMask) != 0;
					final boolean chargingStatus = (2L & batteryStatusMask) != 0;

					CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] batteryStatusMask : " + Long.toHexString(batteryStatusMask));

					m_BatteryControl.setStatusSupport(stBatteryControl.StatusSupport.LOW_BATTERY, lowBatteryStatus);
					m_BatteryControl.setStatusSupport(stBatteryControl.StatusSupport.CHARGING, chargingStatus);
					m_BatteryControlInitComplete = true;
				}
				notifyQueryFeatureComplete();
				return;
			}
			else if(operationResponse == 1)
			{
				final long batteryStatusMask = signToUnsigned(readBuf[4]) | signToUnsigned(readBuf[5]) << 8 | signToUnsigned(readBuf[6]) << 16 | signToUnsigned(readBuf[7]) << 24;

				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] batteryStatusMask : " + Long.toHexString(batteryStatusMask));

				//Event
				Object[] objects = new Object[3];
				objects[0] = cmdID;
				objects[1] = operationResponse;
				objects[2] = batteryStatusMask;							
				giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);		
				return;
			}
		}
		else if(cmdID == SOUNDCORE_COMMAND_SPEAKERCONFIGURATION)
		{
			int operationResponse = signToUnsigned(readBuf[3]);
			
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] SOUNDCORE_COMMAND_SPEAKERCONFIGURATION opResponse : " + Integer.toHexString(operationResponse));

			// Operation 2 stores the supported mask and completes this sub-feature; operation 1
			// forwards the active mask.
			if(operationResponse == 2)
			{
				m_supportedSpeakerConfigurationMask = signToUnsigned(readBuf[4]) | signToUnsigned(readBuf[5]) << 8 | signToUnsigned(readBuf[6]) << 16 | signToUnsigned(readBuf[7]) << 24;

				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] m_supportedSpeakerConfigurationMask : " + Long.toHexString(m_supportedSpeakerConfigurationMask));

				m_SpeakerConfigurationInitComplete = true;
				notifyQueryFeatureComplete();
				return;
			}
			else if(operationResponse == 1)
			{
				final long speakerConfigurationMask = signToUnsigned(readBuf[4]) | signToUnsigned(readBuf[5]) << 8 | signToUnsigned(readBuf[6]) << 16 | signToUnsigned(readBuf[7]) << 24;

				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] speakerConfigurationMask : " + Long.toHexString(speakerConfigurationMask));

				//Event
				Object[] objects = new Object[3];
				objects[0] = cmdID;
				objects[1] = operationResponse;
				objects[2] = speakerConfigurationMask;							
				giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);		
				return;
			}
		}
		else if(cmdID == SOUNDCORE_COMMAND_ADVANCEDSUBFEATURE)
		{
			final long subFeatureMask = signToUnsigned(readBuf[3]) | signToUnsigned(readBuf[4]) << 8 | signToUnsigned(readBuf[5]) << 16 | signToUnsigned(readBuf[6]) << 24;

			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Advanced Control Sub Feature Mask : " + Long.toHexString(subFeatureMask));

			m_IsSubFeature_BTAutoConnectSupported = (subFeatureMask & 0x01L) == 0x01L;
			m_IsSubFeature_RoomCalibrationSupported = (subFeatureMask & 0x02L) == 0x02L;
			m_IsSubFeature_BTModularSystemSetupSupported = (subFeatureMask & 0x04L) == 0x04L;
			m_IsSubFeature_I2CPassthroughSupported = (subFeatureMask & 0x08L) == 0x08L;
			m_IsSubFeature_LEDControlSupported = (subFeatureMask & 0x10L) == 0x10L;

			initAdvancedSubFeatures();

			m_advanced_subfeatureQueried = true;
			notifyQueryFeatureComplete();
			return;
		}
		else if(cmdID == SOUNDCORE_COMMAND_BLUETOOTHAUTOCONNECT)
		{
			// Auto connect state
			final byte type = (byte)signToUnsigned(readBuf[3]);

			//Event
			Object[] objects = new Object[2];
			objects[0] = cmdID;
			objects[1] = type;
			giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);

			return;
		}
		else if(cmdID == SOUNDCORE_COMMAND_DEVICEINFO && payloadLen == 4)
		{
			m_DeviceID = signToUnsigned(readBuf[3]) | signToUnsigned(readBuf[4]) << 8;
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Device Information " + "[DeviceID:0x" + Integer.toHexString(m_DeviceID) + " HWRev:" + readBuf[5] + " NumFirmware:" + readBuf[6] + "]");
			return;
		}
		else if(cmdID == SOUNDCORE_COMMAND_ROOMCALIBRATIONSETUPPARAM)
		{	
			final byte bounds = (byte)signToUnsigned(readBuf[3]);
			final byte type = (byte)signToUnsigned(readBuf[4]);
			final byte channels = (byte)signToUnsigned(readBuf[5]);
			final byte subwoofers = (byte)signToUnsigned(readBuf[6]);
			final byte sweeptype = (byte)signToUnsigned(readBuf[7]);
			final byte functions = (byte)signToUnsigned(readBuf[8]);

			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Room Calibration Setup Param [Bounds:" + bounds + " Type:" + type + " Channels:" + channels +  " Subwoofers:" + subwoofers+ " SweepType:" + sweeptype+ " Functions:" + functions +"]");

			boolean supportGetPresetCoefficiet = (functions & 1) == 1;
			boolean supportPresetName = (functions & 2) == 2;
			m_CalibrationSetupParam = new stRoomCalibrationInfo(bounds, type, channels, subwoofers, sweeptype, supportGetPresetCoefficiet, supportPresetName);

			return;
		}
		else if(cmdID == SOUNDCORE_COMMAND_ROOMCALIBRATIONSWEEPTONE)
		{
			final byte state = (byte)signToUnsigned(readBuf[3]);
			final byte channel = (byte)signToUnsigned(readBuf[4]);

			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Room Calibration Sweep Tone [State:" + state + " Channel:" + channel + "]");

			//Event
			Object[] objects = new Object[3];
			objects[0] = cmdID;
			objects[1] = state;
			objects[2] = channel;
			giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);

			return;
		}
		else if(cmdID == SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTSETUP)
		{
			final int operation = signToUnsigned(readBuf[3]);

			// Operation 0 is forwarded with the packet count from bytes 4 and 5, the preset and
			// the channel; the checksum slot is always 0.
			if(operation == 0)
			{

				final int numPackets = signToUnsigned(readBuf[4]) | signToUnsigned(readBuf[5]) << 8;
				final int coefficentPreset = signToUnsigned(readBuf[6]);
				final int channel = signToUnsigned(readBuf[7]);
				final byte checksum = 0;

				//Event
				Object[] objects = new Object[5];
				objects[0] = cmdID;
				objects[1] = numPackets;
				objects[2] = coefficentPreset;
				objects[3] = channel;
				objects[4] = checksum;
				giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);

				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Room Calibration Setup [operation:" + operation + " Index:" + coefficentPreset + " Channel:" + channel +  " Checksum:" + CtUtilityString.hexConvert(checksum) + "]");
			}
			else if(operation == 1)
			{
				m_CalibrationNumPackets = signToUnsigned(readBuf[6]) | signToUnsigned(readBuf[7]) << 8;

				getRoomCalibrationCoefficientPacket();

				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Room Calibration Setup [operation:" + operation + " NumPackets:" + m_CalibrationNumPackets + "]");
			}
			return;
		}
		else if(cmdID == SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPACKET)
		{
			final int dataSize = signToUnsigned(readBuf[5]);
			if(6 + dataSize > length)
			{
				CtUtilityLogger.e("CtSoundCoreManager","[RFCOMM_IN] Response length does not match expected length for coefficient data");
				return;
			}
			final byte coefficients[] = new byte[dataSize];
			System.arraycopy(readBuf, 6, coefficients, 0, dataSize);

			//Event
			Object[] objects = new Object[3];
			objects[0] = cmdID;
			objects[1] = coefficients;
			objects[2] = dataSize;
			giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);

			return;
		}
		else if(cmdID == SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPRESET)
		{
			final int operation = signToUnsigned(readBuf[3]);
			// Operation 1 forwards the active preset; operation 2 rebuilds the preset list.
			if(operation == 1)
			{
				final int activeReverbPreset = signToUnsigned(readBuf[4]);

				//Event
				Object[] objects = new Object[2];
				objects[0] = cmdID;
				objects[1] = activeReverbPreset;
				giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);

				return;
			}
			else if(operation == 2)
			{
				final int numPresets = signToUnsigned(readBuf[4]);
				// One info byte per preset from byte 8, so 3 presets need at least 11 bytes. Bit 0
				// clear means customizable and bit 1 set means updatable.
				if(8 + numPresets > length)
				{
					CtUtilityLogger.e("CtSoundCoreManager","[RFCOMM_IN] Response length does not match expected length for number of presets");
					return;
				}
				m_CalibrationPresets.clear();

				m_CalibrationNumPresets = numPresets;
				for(int i = 0; i < m_CalibrationNumPresets; ++i)
				{
					short presetInfo = (short)signToUnsigned(readBuf[8 + i]);
					boolean isPresetCustomizable = (presetInfo & 1) == 0;
					boolean isPresetUpdatable = (presetInfo & 2) == 2;
					m_CalibrationPresets.add(new stRoomCalibrationPresetInfo(i, isPresetCustomizable, isPresetUpdatable));
				}

				// With names supported, init completes only after every name reply; otherwise each
				// preset is marked ready here and the event fires once.
				if( m_CalibrationSetupParam.supportPresetName() )
				{
					for(stRoomCalibrationPresetInfo iter : m_CalibrationPresets)
					{
						getRoomCalibrationPresetName( iter.getIndex() );
					}
				}
				else
				{
					for(stRoomCalibrationPresetInfo iter : m_CalibrationPresets)
					{
						iter.setInit(true);
					}
					if(m_CalibrationIsInit == false)
					{
						m_CalibrationIsInit = true;
						CtUtilityLogger.i("CtSoundCoreManager","EVENT_CALLBACK - ROOM_CALIBRATION_INIT_COMPLETE");
						giveNotification(EVENT.INIT_ROOM_CALIBRATION_COMPLETE);
					}
				}
			}
		}
		else if(cmdID == SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPRESETNAME)
		{
			int index;
			int nameSize;
			String name;
			byte nameArray[];
			try 
			{
				index = signToUnsigned(readBuf[4]);
				nameSize = signToUnsigned(readBuf[6]);
				if(index >= m_CalibrationPresets.size() || 9 + nameSize > length)
				{
					CtUtilityLogger.e("CtSoundCoreManager","[RFCOMM_IN] Invalid Room Calibration Preset Name [index:" + index + " size:" + nameSize + "]");
					return;
				}
				nameArray = new byte[nameSize];
				System.arraycopy(readBuf, 9, nameArray, 0, nameSize);
				name = new String(nameArray, "UTF-16LE");

				m_CalibrationPresets.get(index).setName(name);

				if(m_CalibrationIsInit == false)
				{
					m_CalibrationPresets.get(index).setInit(true);
					boolean checkAllPresetsAreInit = false;
					// Completion requires every preset up to m_CalibrationNumPresets to have
					// received its name.
					for(int i=0; i < m_CalibrationNumPresets; ++i)
					{
						checkAllPresetsAreInit = m_CalibrationPresets.get(i).isInit();
						if(checkAllPresetsAreInit == false)
							break;
					}

					if(checkAllPresetsAreInit && m_CalibrationIsInit == false)
					{
						m_CalibrationIsInit = true;
						CtUtilityLogger.i("CtSoundCoreManager","EVENT_CALLBACK - ROOM_CALIBRATION_INIT_COMPLETE");
						giveNotification(EVENT.INIT_ROOM_CALIBRATION_COMPLETE);
					}
				}
				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Room Calibration Preset Name [name:" + name + "]");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		else if(cmdID == SOUNDCORE_COMMAND_FEATURECONTROL)
		{
			final int operation = signToUnsigned(readBuf[3]);

			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] SOUNDCORE_COMMAND_FEATURECONTROL opResponse : " + Integer.toHexString(operation));

			// query Read/Write Feature Mask Info.
			if(operation == 2)
			{
				//Full Access
				long supportedFeatureMask = signToUnsigned(readBuf[4]) | signToUnsigned(readBuf[5]) << 8 | signToUnsigned(readBuf[6]) << 16 | signToUnsigned(readBuf[7]) << 24;
				long resetRequirementMask = signToUnsigned(readBuf[8]) | signToUnsigned(readBuf[9]) << 8 | signToUnsigned(readBuf[10]) << 16 | signToUnsigned(readBuf[11]) << 24;

				boolean supportAACCodec = (0x01L & supportedFeatureMask) != 0;
				boolean supportWideBandBluetoothStreaming = (0x02L & supportedFeatureMask) != 0;
				boolean supportANC = (0x04L & supportedFeatureMask) != 0;
				boolean supportRestoreDefault = (0x08L & supportedFeatureMask) != 0;
				boolean supportSiren = (0x10L & supportedFeatureMask) != 0;
				boolean supportDirectMode = (0x20L & supportedFeatureMask) != 0;
				boolean supportHeadphoneHighGain = (0x40L & supportedFeatureMask) != 0;
				boolean requireResetAACCodec = (0x01L & resetRequirementMask) != 0;
				boolean requireResetWideBandBluetoothStreaming = (0x02L & resetRequirementMask) != 0;
				boolean requireResetANC = (0x04L & resetRequirementMask) != 0;
				boolean requireResetRestoreDefault = (0x08L & resetRequirementMask) != 0;
				boolean requireResetSiren = (0x10L & resetRequirementMask) != 0;
				boolean requireResetDirectMode = (0x20L & resetRequirementMask) != 0;
				boolean requireResetHeadphoneHighGain = (0x40L & resetRequirementMask) != 0;

				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] supportedFeatureMask : " + Long.toHexString(supportedFeatureMask));
				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] resetRequirementMask : " + Long.toHexString(resetRequirementMask));

				if(m_FeatureControl == null)
				{
					m_FeatureControl = new stFeatureControl();
				}
				if(supportAACCodec)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.AAC_CODEC, stFeatureControl.Permission.READ_WRITE, requireResetAACCodec);
				}
				if(supportWideBandBluetoothStreaming)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.WIDE_BAND_BLUETOOTH_STREAMING, stFeatureControl.Permission.READ_WRITE, requireResetWideBandBluetoothStreaming);
				}
				if(supportANC)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.ANC, stFeatureControl.Permission.READ_WRITE, requireResetANC);
				}
				if(supportRestoreDefault)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.RESTORE_DEFAULT, stFeatureControl.Permission.READ_WRITE, requireResetRestoreDefault);
				}
				if(supportSiren)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.SIREN, stFeatureControl.Permission.READ_WRITE, requireResetSiren);
				}
				if(supportDirectMode)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.DIRECT_MODE, stFeatureControl.Permission.READ_WRITE, requireResetDirectMode);
				}
				if(supportHeadphoneHighGain)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.HEADPHONE_HIGH_GAIN, stFeatureControl.Permission.READ_WRITE, requireResetHeadphoneHighGain);
				}

				m_FeatureControlReadWriteInitComplete = true;
				final boolean isFeatureCtrlQueried = m_FeatureControlReadWriteInitComplete && m_FeatureControlReadOnlyInitComplete && m_FeatureControlWriteOnlyInitComplete;
				m_featurectrl_subfeatureQueried = isFeatureCtrlQueried;
				notifyQueryFeatureComplete();

				Object[] objects = new Object[2];
				objects[0] = cmdID;
				objects[1] = operation;							
				giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
			}
			if(operation == 3)
			{
				//Read-Only Access
				long supportedFeatureMask = signToUnsigned(readBuf[4]) | signToUnsigned(readBuf[5]) << 8 | signToUnsigned(readBuf[6]) << 16 | signToUnsigned(readBuf[7]) << 24;

				boolean supportAACCodec = (0x01L & supportedFeatureMask) != 0;
				boolean supportWideBandBluetoothStreaming = (0x02L & supportedFeatureMask) != 0;
				boolean supportANC = (0x04L & supportedFeatureMask) != 0;
				boolean supportRestoreDefault = (0x08L & supportedFeatureMask) != 0;
				boolean supportSiren = (0x10L & supportedFeatureMask) != 0;
				boolean supportDirectMode = (0x20L & supportedFeatureMask) != 0;
				boolean supportHeadphoneHighGain = (0x40L & supportedFeatureMask) != 0;

				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] supportedFeatureMask_ReadOnly : " + Long.toHexString(supportedFeatureMask));

				if(m_FeatureControl == null)
				{
					m_FeatureControl = new stFeatureControl();
				}
				if(supportAACCodec)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.AAC_CODEC, stFeatureControl.Permission.READ_ONLY);
				}
				if(supportWideBandBluetoothStreaming)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.WIDE_BAND_BLUETOOTH_STREAMING, stFeatureControl.Permission.READ_ONLY);
				}
				if(supportANC)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.ANC, stFeatureControl.Permission.READ_ONLY);
				}
				if(supportRestoreDefault)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.RESTORE_DEFAULT, stFeatureControl.Permission.READ_ONLY);
				}
				if(supportSiren)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.SIREN, stFeatureControl.Permission.READ_ONLY);
				}
				if(supportDirectMode)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.DIRECT_MODE, stFeatureControl.Permission.READ_ONLY);
				}
				if(supportHeadphoneHighGain)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.HEADPHONE_HIGH_GAIN, stFeatureControl.Permission.READ_ONLY);
				}
				
				m_FeatureControlReadOnlyInitComplete = true;
				final boolean isFeatureCtrlQueried = m_FeatureControlReadWriteInitComplete && m_FeatureControlReadOnlyInitComplete && m_FeatureControlWriteOnlyInitComplete;
				m_featurectrl_subfeatureQueried = isFeatureCtrlQueried;
				notifyQueryFeatureComplete();

				Object[] objects = new Object[2];
				objects[0] = cmdID;
				objects[1] = operation;							
				giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
			}
			if(operation == 4)
			{
				//Write-Only Access
				long supportedFeatureMask = signToUnsigned(readBuf[4]) | signToUnsigned(readBuf[5]) << 8 | signToUnsigned(readBuf[6]) << 16 | signToUnsigned(readBuf[7]) << 24;

				boolean supportAACCodec = (0x01L & supportedFeatureMask) != 0;
				boolean supportWideBandBluetoothStreaming = (0x02L & supportedFeatureMask) != 0;
				boolean supportANC = (0x04L & supportedFeatureMask) != 0;
				boolean supportRestoreDefault = (0x08L & supportedFeatureMask) != 0;
				boolean supportSiren = (0x10L & supportedFeatureMask) != 0;
				boolean supportDirectMode = (0x20L & supportedFeatureMask) != 0;
				boolean supportHeadphoneHighGain = (0x40L & supportedFeatureMask) != 0;

				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] supportedFeatureMask_ReadOnly : " + Long.toHexString(supportedFeatureMask));

				if(m_FeatureControl == null)
				{
					m_FeatureControl = new stFeatureControl();
				}
				if(supportAACCodec)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.AAC_CODEC, stFeatureControl.Permission.WRITE_ONLY);
				}
				if(supportWideBandBluetoothStreaming)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.WIDE_BAND_BLUETOOTH_STREAMING, stFeatureControl.Permission.WRITE_ONLY);
				}
				if(supportANC)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.ANC, stFeatureControl.Permission.WRITE_ONLY);
				}
				if(supportRestoreDefault)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.RESTORE_DEFAULT, stFeatureControl.Permission.WRITE_ONLY);
				}
				if(supportSiren)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.SIREN, stFeatureControl.Permission.WRITE_ONLY);
				}
				if(supportDirectMode)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.DIRECT_MODE, stFeatureControl.Permission.WRITE_ONLY);
				}
				if(supportHeadphoneHighGain)
				{
					m_FeatureControl.addFeatureSupport(stFeatureControl.Feature.HEADPHONE_HIGH_GAIN, stFeatureControl.Permission.WRITE_ONLY);
				}
								
				m_FeatureControlWriteOnlyInitComplete = true;
				final boolean isFeatureCtrlQueried = m_FeatureControlReadWriteInitComplete && m_FeatureControlReadOnlyInitComplete && m_FeatureControlWriteOnlyInitComplete;
				m_featurectrl_subfeatureQueried = isFeatureCtrlQueried;
				notifyQueryFeatureComplete();

				Object[] objects = new Object[2];
				objects[0] = cmdID;
				objects[1] = operation;							
				giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
			}
			else if(operation == 1)
			{
				final long featureMask = signToUnsigned(readBuf[4]) | signToUnsigned(readBuf[5]) << 8 | signToUnsigned(readBuf[6]) << 16 | signToUnsigned(readBuf[7]) << 24;

				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] featureMask : " + Long.toHexString(featureMask));

				//Event
				Object[] objects = new Object[3];
				objects[0] = cmdID;
				objects[1] = operation;
				objects[2] = featureMask;							
				giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				return;
			}
		}
		else if(cmdID == SOUNDCORE_COMMAND_LEDCONTROL)
		{
			final int operation = signToUnsigned(readBuf[3]);

			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] SOUNDCORE_COMMAND_LEDCONTROL opResponse : " + Integer.toHexString(operation));

			// Operation 2 stores the supported LED controls and completes advanced control;
			// operation 1 forwards the 32-bit mask and data.
			if(operation == 2)
			{
				m_supportedLEDControlMask = signToUnsigned(readBuf[4]) | signToUnsigned(readBuf[5]) << 8 | signToUnsigned(readBuf[6]) << 16 | signToUnsigned(readBuf[7]) << 24;

				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] m_supportedLLEDControlMask : " + Long.toHexString(m_supportedLEDControlMask));

				m_LEDControlInitComplete = true;
				notifyQueryFeatureComplete();
				return;
			}
			else if(operation == 1)
			{
				final long ledControlMask = signToUnsigned(readBuf[4]) | signToUnsigned(readBuf[5]) << 8 | signToUnsigned(readBuf[6]) << 16 | signToUnsigned(readBuf[7]) << 24;			
				final long ledControlData = signToUnsigned(readBuf[8]) | signToUnsigned(readBuf[9]) << 8 | signToUnsigned(readBuf[10]) << 16 | signToUnsigned(readBuf[11]) << 24;

				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] ledControlMask : " + Long.toHexString(ledControlMask));
				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] ledControlData : " + Long.toHexString(ledControlData));

				//Event
				Object[] objects = new Object[4];
				objects[0] = cmdID;
				objects[1] = operation;
				objects[2] = ledControlMask;
				objects[3] = ledControlData;
				giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				return;
			}
		}
		else if(cmdID == SOUNDCORE_COMMAND_MSS_DEVICESTATUS)
		{
			// Bar status change
			final int deviceID = signToUnsigned(readBuf[4]) | signToUnsigned(readBuf[5]) << 8;
			final int statusMask = signToUnsigned(readBuf[7]);
			final int errorInfo = signToUnsigned(readBuf[8]);
			final int numPairedSatellite = signToUnsigned(readBuf[9]);
			final int numPairedSubwoofer = signToUnsigned(readBuf[10]);
			final int stsLinkStatus = signToUnsigned(readBuf[12]);
			final int linkingMode = signToUnsigned(readBuf[13]);
			final int eMasterASlaveMode;
			// Byte 14 is read only when the payload is longer than 14 bytes; otherwise the slot is
			// -1 so observers can tell it was absent.
			if(payloadLen > 14)
			{
				eMasterASlaveMode = signToUnsigned(readBuf[14]);
			}
			else
			{
				eMasterASlaveMode = -1;
			}

			//Event
			Object[] objects = new Object[9];
			objects[0] = cmdID;
			objects[1] = deviceID;
			objects[2] = statusMask;
			objects[3] = errorInfo;
			objects[4] = numPairedSatellite;
			objects[5] = numPairedSubwoofer;
			objects[6] = stsLinkStatus;
			objects[7] = linkingMode;
			objects[8] = eMasterASlaveMode;
			giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);

			return;
		}
		else if(cmdID == SOUNDCORE_COMMAND_MSS_SUBFEATURESUPPORT)
		{
			// Modular system setup sub feature mask
			final long subFeatureMask = signToUnsigned(readBuf[3]) | signToUnsigned(readBuf[4]) << 8 | signToUnsigned(readBuf[5]) << 16 | signToUnsigned(readBuf[6]) << 24;
			// Only bit 1 is used; the reply completes setup init and raises its event every time
			// it arrives.
			m_IsSubFeature_MSS_UIAckSupported = ((1 & subFeatureMask) == 1);

			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] MSS Sub Feature - UIAckSupported:" + m_IsSubFeature_MSS_UIAckSupported);

			m_ModularSystemSetupIsInit = true;
			giveNotification(EVENT.INIT_MODULAR_SYSTEM_SETUP_COMPLETE);
		}
		else if(cmdID == SOUNDCORE_COMMAND_MSS_DEVICEADDRESSID)
		{
			// Modular system setup device address
			final int deviceRole = signToUnsigned(readBuf[4]);
			final int deviceID = signToUnsigned(readBuf[5]) | signToUnsigned(readBuf[6]) << 8;
			// The address is 8 bytes little-endian read through the long form so high bytes are
			// not sign-extended; the STS address is 3 bytes.
			final long btAddress = signToUnsignedLong(readBuf[7]) | signToUnsignedLong(readBuf[8]) << 8 | signToUnsignedLong(readBuf[9]) << 16
					| signToUnsignedLong(readBuf[10]) << 24 | signToUnsignedLong(readBuf[11]) << 32 | signToUnsignedLong(readBuf[12]) << 40 
					| signToUnsignedLong(readBuf[13]) << 48 | signToUnsignedLong(readBuf[14]) << 56;
			final int stsAddress = signToUnsigned(readBuf[15]) | signToUnsigned(readBuf[16]) << 8 | signToUnsigned(readBuf[17]) << 16;

			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] MSS Device Address - Device Role:" +  deviceRole + " DeviceID:" + Integer.toHexString(deviceID) + " BT Address:" + Long.toHexString(btAddress)
					+ " STS Address:" + Integer.toHexString(stsAddress));

			//Event
			Object[] objects = new Object[5];
			objects[0] = cmdID;
			objects[1] = deviceRole;
			objects[2] = deviceID;
			objects[3] = btAddress;
			objects[4] = stsAddress;
			giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);

			return;			
		}		
		else if(cmdID == SOUNDCORE_COMMAND_MSS_MUDEVICEINFO)
		{
			// Modular system setup MU device info
			final int deviceID = signToUnsigned(readBuf[3]) | signToUnsigned(readBuf[4]) << 8;
			final int numMUFound = signToUnsigned(readBuf[5]);
			final int deviceState = signToUnsigned(readBuf[6]);
			final long btAddress = signToUnsignedLong(readBuf[7]) | signToUnsignedLong(readBuf[8]) << 8 | signToUnsignedLong(readBuf[9]) << 16
					| signToUnsignedLong(readBuf[10]) << 24 | signToUnsignedLong(readBuf[11]) << 32 | signToUnsignedLong(readBuf[12]) << 40 
					| signToUnsignedLong(readBuf[13]) << 48 | signToUnsignedLong(readBuf[14]) << 56;
			final int stsAddress = signToUnsigned(readBuf[15]) | signToUnsigned(readBuf[16]) << 8 | signToUnsigned(readBuf[17]) << 16;


			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] MSS MU Device Info - DeviceID:" +  Integer.toHexString(deviceID) + " NumMUFound:" + numMUFound + " DeviceState:" + deviceState
					+ " BT Address:" + Long.toHexString(btAddress) + " STS Address:" + Integer.toHexString(stsAddress));

			//Event
			Object[] objects = new Object[6];
			objects[0] = cmdID;
			objects[1] = deviceID;
			objects[2] = numMUFound;
			objects[3] = deviceState;
			objects[4] = btAddress;
			objects[5] = stsAddress;					
			giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);

			return;
		}
		else if(cmdID == SOUNDCORE_COMMAND_MSS_STOPAPPSLINKING)
		{
			// Acknowledge the request
			sendAcknowledge(SOUNDCORE_COMMAND_MSS_STOPAPPSLINKING, 0);

			//Event
			Object[] objects = new Object[1];
			objects[0] = cmdID;
			giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
			return;
		}
		else if(cmdID == SOUNDCORE_COMMAND_DATASTORE)
		{
			// Data store: index 1 holds a UUID, index 2 a single status byte
			int index = signToUnsigned(readBuf[5]);
			switch(index)
			{
			case 1:
			{
				long UUID_MSB = signToUnsignedLong(readBuf[7]) << 56 | signToUnsignedLong(readBuf[8]) << 48
				| signToUnsignedLong(readBuf[9]) << 40 | signToUnsignedLong(readBuf[10]) << 32 
				| signToUnsignedLong(readBuf[11]) << 24 | signToUnsignedLong(readBuf[12]) << 16
				| signToUnsignedLong(readBuf[13]) << 8 | signToUnsignedLong(readBuf[14]);
				long UUID_LSB = signToUnsignedLong(readBuf[15]) << 56 | signToUnsignedLong(readBuf[16]) << 48
				| signToUnsignedLong(readBuf[17]) << 40 | signToUnsignedLong(readBuf[18]) << 32 
				| signToUnsignedLong(readBuf[19]) << 24 | signToUnsignedLong(readBuf[20]) << 16
				| signToUnsignedLong(readBuf[21]) << 8 | signToUnsignedLong(readBuf[22]);

				UUID data = new UUID(UUID_MSB, UUID_LSB);

				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Data Store [index:" + index + " data:" + data.toString() + "]");

				Object[] objects = new Object[3];
				objects[0] = cmdID;
				objects[1] = index;
				objects[2] = data;
				giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);						
			}
			break;
			case 2:
			{
				int data = signToUnsigned(readBuf[7]);

				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Data Store [index:" + index + " data:" + data + "]");

				Object[] objects = new Object[3];
				objects[0] = cmdID;
				objects[1] = index;
				objects[2] = data;
				giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);						
			}
			break;
			default:
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Data Store [Unknown index:" + index + "]");
			break;
			}

			return;
		}
		else
		{
			CtUtilityLogger.e("CtSoundCoreManager","[RFCOMM_IN] data invalid/unhandled");
		}
	}

    /**
     * Decodes 6-byte entries from byte 5, stopping at numParam, at the end of the buffer or when
     * the arrays are full. VFX and MicEQ values are cached as they pass, and matching then runs at
     * once for each kind seen.
     */
    private void handleParamsVIP(stParamsVIP arrayParam, byte[] readBuf) {
        final int BYTE_PACKET_NUM = 6;
        int paramIndex = 0;
        boolean paramVFX = false;
        boolean paramMicEQ = false;
        int numberOfBytes = BYTE_PACKET_NUM * arrayParam.numParam + 5;
        int maxParams = Math.min(arrayParam.value.length,
                Math.min(arrayParam.param.length, arrayParam.feature.length));

        //Parsing GET_PARAM payload
        for (int byteIndex = 5;
             byteIndex < numberOfBytes && byteIndex + BYTE_PACKET_NUM <= readBuf.length && paramIndex < maxParams;
             byteIndex += BYTE_PACKET_NUM) {
            int moduleID = signToUnsigned(readBuf[byteIndex]);
            int cmdID = signToUnsigned(readBuf[byteIndex + 1]);
            arrayParam.feature[paramIndex] = getFeatureID(moduleID, cmdID);
            arrayParam.param[paramIndex] = getParamVIPID(moduleID, cmdID);

            //Convert 4 bytes of data into integer value
            int nValue = signToUnsigned(readBuf[byteIndex + 2])
                    | (signToUnsigned(readBuf[byteIndex + 3]) << 8)
                    | (signToUnsigned(readBuf[byteIndex + 4]) << 16)
                    | (signToUnsigned(readBuf[byteIndex + 5]) << 24);

            arrayParam.value[paramIndex] = Float.intBitsToFloat(nValue);

            //Store value into preset array if the param returned is one of the VFX parameters
            if (arrayParam.param[paramIndex].compareTo(etParamVIP.eParamVIPVFX_Format1Freq) == 0) {
                m_vfxPresets[0] = arrayParam.value[paramIndex];
                paramVFX = true;
            } else if (arrayParam.param[paramIndex].compareTo(etParamVIP.eParamVIPVFX_Format2Freq) == 0) {
                m_vfxPresets[1] = arrayParam.value[paramIndex];
                paramVFX = true;
            } else if (arrayParam.param[paramIndex].compareTo(etParamVIP.eParamVIPVFX_Format3Freq) == 0) {
                m_vfxPresets[2] = arrayParam.value[paramIndex];
                paramVFX = true;
            } else if (arrayParam.param[paramIndex].compareTo(etParamVIP.eParamVIPVFX_PitchModulation) == 0) {
                m_vfxPresets[3] = arrayParam.value[paramIndex];
                paramVFX = true;
            } else if (arrayParam.param[paramIndex].compareTo(etParamVIP.eParamVIPVFX_EnvelopeModulation) == 0) {
                m_vfxPresets[4] = arrayParam.value[paramIndex];
                paramVFX = true;
            } else if (arrayParam.param[paramIndex].compareTo(etParamVIP.eParamVIPVFX_PitchVariability) == 0) {
                m_vfxPresets[5] = arrayParam.value[paramIndex];
                paramVFX = true;
            } else if (arrayParam.param[paramIndex].compareTo(etParamVIP.eParamVIPVFX_QuiverDepth) == 0) {
                m_vfxPresets[6] = arrayParam.value[paramIndex];
                paramVFX = true;
            } else if (arrayParam.param[paramIndex].compareTo(etParamVIP.eParamVIPVFX_ContourDepth) == 0) {
                m_vfxPresets[7] = arrayParam.value[paramIndex];
                paramVFX = true;
            }
            paramMicEQ |= handleParamsVIP_MicEQ(arrayParam, paramIndex);
            CtUtilityLogger.i("CtSoundCoreManager", "[cmdID:" + cmdID + "][Value:" + arrayParam.value[paramIndex] + "]");
            paramIndex += 1;
        }
        CtUtilityLogger.d("CtSoundCoreManager", "handleParamsVIP : paramVFX " + paramVFX);
        CtUtilityLogger.d("CtSoundCoreManager", "handleParamsVIP : paramMicEQ " + paramMicEQ);
        if (paramVFX) //If any VFX parameter is returned, handle it as the current active VFX preset
            handleCurrentActiveVFXPreset(m_vfxPresets);

        if (paramMicEQ) //If any MicEQ parameter is returned, handle it as the current active MicEQ preset
            handleCurrentActiveMicEQPreset(m_miceqPresets);
    }

    /**
     * Stores a MicEQ gain in its slot and reports whether the entry was a gain, so the caller
     * knows to rematch.
     */
    private boolean handleParamsVIP_MicEQ(stParamsVIP arrayParam, int paramIndex) {
        boolean paramMicEQ = false;
        if (arrayParam.param[paramIndex].compareTo(etParamVIP.eParamVIPMicEQ_Gain0) == 0) {
            m_miceqPresets[0] = arrayParam.value[paramIndex];
            paramMicEQ = true;
        } else if (arrayParam.param[paramIndex].compareTo(etParamVIP.eParamVIPMicEQ_Gain1) == 0) {
            m_miceqPresets[1] = arrayParam.value[paramIndex];
            paramMicEQ = true;
        } else if (arrayParam.param[paramIndex].compareTo(etParamVIP.eParamVIPMicEQ_Gain2) == 0) {
            m_miceqPresets[2] = arrayParam.value[paramIndex];
            paramMicEQ = true;
        } else if (arrayParam.param[paramIndex].compareTo(etParamVIP.eParamVIPMicEQ_Gain3) == 0) {
            m_miceqPresets[3] = arrayParam.value[paramIndex];
            paramMicEQ = true;
        } else if (arrayParam.param[paramIndex].compareTo(etParamVIP.eParamVIPMicEQ_Gain4) == 0) {
            m_miceqPresets[4] = arrayParam.value[paramIndex];
            paramMicEQ = true;
        } else if (arrayParam.param[paramIndex].compareTo(etParamVIP.eParamVIPMicEQ_Gain5) == 0) {
            m_miceqPresets[5] = arrayParam.value[paramIndex];
            paramMicEQ = true;
        } else if (arrayParam.param[paramIndex].compareTo(etParamVIP.eParamVIPMicEQ_Gain6) == 0) {
            m_miceqPresets[6] = arrayParam.value[paramIndex];
            paramMicEQ = true;
        } else if (arrayParam.param[paramIndex].compareTo(etParamVIP.eParamVIPMicEQ_Gain7) == 0) {
            m_miceqPresets[7] = arrayParam.value[paramIndex];
            paramMicEQ = true;
        }
        return paramMicEQ;
    }

    /**
     * Same bounded decoding as handleParamsVIP, with DDD enums and no caching.
     */
    private void handleParamsDDD(stParamDDD arrayParam, byte[] readBuf) {
        final int BYTE_PACKET_NUM = 6;
        int paramIndex = 0;
        int numberOfBytes = BYTE_PACKET_NUM * arrayParam.numParam + 5;
        int maxParams = Math.min(arrayParam.value.length,
                Math.min(arrayParam.param.length, arrayParam.feature.length));

        //Parsing GET_PARAM payload
        for (int byteIndex = 5;
             byteIndex < numberOfBytes && byteIndex + BYTE_PACKET_NUM <= readBuf.length && paramIndex < maxParams;
             byteIndex += BYTE_PACKET_NUM) {
            int moduleID = signToUnsigned(readBuf[byteIndex]);
            int cmdID = signToUnsigned(readBuf[byteIndex + 1]);
            arrayParam.feature[paramIndex] = getFeatureID(moduleID, cmdID);
            arrayParam.param[paramIndex] = getParamDDDID(moduleID, cmdID);

            //Convert 4 bytes of data into integer value
            int nValue = signToUnsigned(readBuf[byteIndex + 2])
                    | (signToUnsigned(readBuf[byteIndex + 3]) << 8)
                    | (signToUnsigned(readBuf[byteIndex + 4]) << 16)
                    | (signToUnsigned(readBuf[byteIndex + 5]) << 24);

            arrayParam.value[paramIndex] = Float.intBitsToFloat(nValue);
            CtUtilityLogger.i("CtSoundCoreManager", "[cmdID:" + cmdID + "][Value:" + arrayParam.value[paramIndex] + "]");
            paramIndex += 1;
        }
    }

    /**
     * Unknown features give 0, which is still sent as the module byte by the request builders.
     */
    private int getMalcolmModuleID(etFeature feature) {
        int ret = 0;

        if ((feature.compareTo(etFeature.eFeature_Effects_Crystalizer) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_CMSS3D) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_DialogPlus) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_SmartVolume) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_XBass) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_BassManagement) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_GraphicEQ) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_LineNoiseReduction) == 0)
                || (feature.compareTo(etFeature.eFeature_Calibrator) == 0)
                ) {

            ret = MALCOLM_MODULE_ID_PLAYBACK_MGR;   // all effects and calibrator module

        } else if ((feature.compareTo(etFeature.eFeature_Effects_AEC) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_MicSmartVolume) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_NoiseReduction) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_VoiceFocus) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_VoiceFX) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_DualMicEndFiring) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_MicEQ) == 0)) {

            ret = MALCOLM_MODULE_ID_VOICEINPUT_MGR;   // VIP (AEC) module

        } else if ((feature.compareTo(etFeature.eFeature_DolbyDigital) == 0)
                || (feature.compareTo(etFeature.eFeature_DynamicRangeCompression) == 0)) {

            ret = MALCOLM_MODULE_ID_DOLBYDIGITALDECODER_MGR;   // DDD module

        } else if (feature.compareTo(etFeature.eFeature_SweepTone) == 0) {
            ret = MALCOLM_MODULE_ID_SWEEPTONE_MGR;    // sweep tone module

        } else if (feature.compareTo(etFeature.eFeature_RoomCalibration) == 0) {
            ret = MALCOLM_MODULE_ID_ROOMCALIBRATION_MGR;   // room calibration module

        } else if (feature.compareTo(etFeature.eFeature_MasterControl) == 0) {
            ret = MALCOLM_MODULE_ID_MASTER_CONTROL_MGR;   // master control module

        } else {
            CtUtilityLogger.e("CtSoundCoreManager", "Unknown Malcolm feature : " + feature);
        }

        return ret;
    }

    /**
     * Reverse of getMalcolmModuleID for replies. Only the listed IDs map to a feature; any other
     * ID of a known module gives eFeature_Invalid. Of the VoiceFX parameters only the enable does,
     * so the VFX frequencies come back as eFeature_Invalid.
     */
    private etFeature getFeatureID(int moduleID, int param) {
        etFeature featureID = etFeature.eFeature_Invalid;

        if (moduleID == MALCOLM_MODULE_ID_SWEEPTONE_MGR) {
            if (param == etParamSweepTone.eParamSweepTone_Duration.ordinal()) {
                featureID = etFeature.eFeature_SweepTone;
            }
        } else if (moduleID == MALCOLM_MODULE_ID_ROOMCALIBRATION_MGR) {
            if (param == etParamRoomCalibration.eParamSpkEq_Enable.ordinal()) {
                featureID = etFeature.eFeature_RoomCalibration;
            }
        } else if (moduleID == MALCOLM_MODULE_ID_PLAYBACK_MGR) {
            if ((param == etParam.eParamCMSS3D_Enable.ordinal()) ||
                    (param == etParam.eParamCMSS3D_Immersionlevel.ordinal())) {
                featureID = etFeature.eFeature_Effects_CMSS3D;
            } else if ((param == etParam.eParamCrystalizer_Enable.ordinal()) ||
                    (param == etParam.eParamCrystalizer_Level.ordinal())) {
                featureID = etFeature.eFeature_Effects_Crystalizer;
            } else if ((param == etParam.eParamDialogPlus_Enable.ordinal()) ||
                    (param == etParam.eParamDialogPlus_Strength.ordinal())) {
                featureID = etFeature.eFeature_Effects_DialogPlus;
            } else if ((param == etParam.eParamSmartVolume_Enable.ordinal()) ||
                    (param == etParam.eParamSmartVolume_Mode.ordinal()) ||
                    (param == etParam.eParamSmartVolume_Strength.ordinal())) {
                featureID = etFeature.eFeature_Effects_SmartVolume;
            } else if ((param == etParam.eParamXBass_Enable.ordinal()) ||
                    (param == etParam.eParamXBass_Freq_Hz.ordinal()) ||
                    (param == etParam.eParamXBass_Strength.ordinal())) {
                featureID = etFeature.eFeature_Effects_XBass;
            } else if ((param == etParam.eParamBassMgt_Enable.ordinal()) ||
                    (param == etParam.eParamBassMgt_Freq_Hz.ordinal()) ||
                    (param == etParam.eParamBassMgt_SpeakerSizeFCLFE.ordinal()) ||
                    (param == etParam.eParamBassMgt_SpeakerSizeFLFR.ordinal()) ||
                    (param == etParam.eParamBassMgt_SpeakerSizeRLRR.ordinal()) ||
                    (param == etParam.eParamBassMgt_SpeakerSizeSLSR.ordinal()) ||
                    (param == etParam.eParamSubwoofer_Boost.ordinal())) {
                featureID = etFeature.eFeature_Effects_BassManagement;
            } else if ((param >= etParam.eParamEQ_Enable.ordinal()) && (param <= etParam.eParamEQ_Band9_Gain.ordinal())) {
                featureID = etFeature.eFeature_Effects_GraphicEQ;
            } else if ((param >= etParam.eParamCalibrator_CenterEQEnable.ordinal())
                    && (param <= etParam.eParamCalibrator_ChannelDelaySideRight.ordinal())) {
                featureID = etFeature.eFeature_Calibrator;
            }
        } else if (moduleID == MALCOLM_MODULE_ID_VOICEINPUT_MGR) {
            if (param == etParamVIP.eParamVIPACE_Enable.ordinal()) {
                featureID = etFeature.eFeature_Effects_AEC;
            } else if (param == etParamVIP.eParamVIPNoiseReduction_Enable.ordinal()) {
                featureID = etFeature.eFeature_Effects_NoiseReduction;
            } else if (param == etParamVIP.eParamVIPVFX_Enable.ordinal()) {
                featureID = etFeature.eFeature_Effects_VoiceFX;
            } else if ((param == etParamVIP.eParamVIPVoiceFocus_Enable.ordinal()) ||
                    (param == etParamVIP.eParamVIPVoiceFocusWedgeAngle.ordinal())) {
                featureID = etFeature.eFeature_Effects_VoiceFocus;
            } else if ((param == etParamVIP.eParamVIPMicSVM_Enable.ordinal())
                    || (param == etParamVIP.eParamVIPMicSVM_Strength.ordinal())) {
                featureID = etFeature.eFeature_Effects_MicSmartVolume;
            } else if ((param >= etParamVIP.eParamVIPMicEQ_Enable.ordinal())
                    && (param <= etParamVIP.eParamVIPMicEQ_Gain7.ordinal())) {
                featureID = etFeature.eFeature_Effects_MicEQ;
            }
        } else if (moduleID == MALCOLM_MODULE_ID_DOLBYDIGITALDECODER_MGR) {
            if ((param == etParamDDD.eParamDDDDecoder_Enable.ordinal()) ||
                    (param == etParamDDD.eParamDDDPrologic_Enable.ordinal()) ||
                    (param == etParamDDD.eParamDDDOutput_Config.ordinal()) ||
                    (param == etParamDDD.eParamDDDLFE_Enable.ordinal()) ||
                    (param == etParamDDD.eParamDDDDual_Mono_Mode.ordinal()) ||
                    (param == etParamDDD.eParamDDDSteroe_DownMix_Mode.ordinal())) {
                featureID = etFeature.eFeature_DolbyDigital;
            } else if ((param == etParamDDD.eParamDDDDynamicRange.ordinal()) ||
                    (param == etParamDDD.eParamDDDDynamicRange_Scale_Hi.ordinal()) ||
                    (param == etParamDDD.eParamDDDDynamicRange_Scale_Lo.ordinal())) {
                featureID = etFeature.eFeature_DynamicRangeCompression;
            }
        } else {
            CtUtilityLogger.e("CtSoundCoreManager", "Malcolm module id not handled :" + moduleID);
        }
        return featureID;
    }

    /**
     * Finds the enum whose ordinal equals the wire ID. IDs at or past eParam_Last, and any module
     * other than playback, give eParam_Invalid; only a missing ID below eParam_Last is logged.
     */
    private etParam getParamID(int moduleID, int paramID) {
        etParam param = etParam.eParam_Invalid;

        if (moduleID == MALCOLM_MODULE_ID_PLAYBACK_MGR) {
            if (etParam.eParam_Last.ordinal() > paramID) {
                for (etParam e : etParam.values()) {
                    if (e.ordinal() == paramID) {
                        return e;
                    }
                }
                CtUtilityLogger.e("CtSoundCoreManager", "GetParamID() Param ID not handled :" + paramID);
            }
        }

        return param;
    }

    private etParamVIP getParamVIPID(int moduleID, int paramID) {
        etParamVIP paramVIP = etParamVIP.eParamVIP_Invalid;

        if (moduleID == MALCOLM_MODULE_ID_VOICEINPUT_MGR) {
            if (etParamVIP.eParamVIP_Last.ordinal() > paramID) {
                for (etParamVIP e : etParamVIP.values()) {
                    if (e.ordinal() == paramID) {
                        return e;
                    }
                }
                CtUtilityLogger.e("CtSoundCoreManager", "GetParamVIPID() Param ID not handled :" + paramID);
            }
        }

        return paramVIP;
    }

    private etParamDDD getParamDDDID(int moduleID, int paramID) {
        etParamDDD paramDDD = etParamDDD.eParam_Invalid;

        if (moduleID == MALCOLM_MODULE_ID_DOLBYDIGITALDECODER_MGR) {
            if (etParamDDD.eParam_Last.ordinal() > paramID) {
                for (etParamDDD e : etParamDDD.values()) {
                    if (e.ordinal() == paramID) {
                        return e;
                    }
                }
                CtUtilityLogger.e("CtSoundCoreManager", "GetParamDDDID() Param ID not handled :" + paramID);
            }
        }

        return paramDDD;
    }

    /**
     * Only the duration parameter is known; anything else gives eParamSweepTone_Undefined.
     */
    private etParamSweepTone getParamSweepToneID(int moduleID, int paramID) {
        etParamSweepTone paramSweepTone = etParamSweepTone.eParamSweepTone_Undefined;
        if (moduleID == MALCOLM_MODULE_ID_SWEEPTONE_MGR) {
            if (etParamSweepTone.eParamSweepTone_Duration.ordinal() == paramID) {
                paramSweepTone = etParamSweepTone.eParamSweepTone_Duration;
            }
        }
        return paramSweepTone;
    }

    private etParamRoomCalibration getParamRoomCalibrationID(int moduleID, int paramID) {
        etParamRoomCalibration paramRoomCalibration = etParamRoomCalibration.eParam_Invalid;
        if (moduleID == MALCOLM_MODULE_ID_ROOMCALIBRATION_MGR) {
            if (etParamRoomCalibration.eParamSpkEq_Enable.ordinal() == paramID) {
                paramRoomCalibration = etParamRoomCalibration.eParamSpkEq_Enable;
            }
        }
        return paramRoomCalibration;
    }

    /**
     * Get current EQ band settings. Refer to m_geqParams[] for details.
     */
    public void getCurrentEQBandSettings() {
        stParamEx paramEx = new stParamEx(MALCOLM_GEQPRESETS_NUMPARAM);

        for (int i = 0; i < MALCOLM_GEQPRESETS_NUMPARAM; i += 1) {
            paramEx.feature[i] = etFeature.eFeature_Effects_GraphicEQ;
            paramEx.param[i] = m_geqParams[i];
        }
        GetParamValues(etContext.eContext_Standard, paramEx);
    }

    /**
     * Get VFX preset settings. Refer to m_vfxParams[] for details.
     */
    public void getCurrentVFXSettings() {
        stParamsVIP paramEx = new stParamsVIP(MALCOLM_VFXPRESETS_NUMPARAM);

        for (int i = 0; i < MALCOLM_VFXPRESETS_NUMPARAM; i += 1) {
            paramEx.feature[i] = etFeature.eFeature_Effects_VoiceFX;
            paramEx.param[i] = m_vfxParams[i];
        }
        GetParamValues_VIP(etContext.eContext_Standard, paramEx);
    }

    /**
     * Reads the 8 MicEQ gains; MIC_EQ_PRESET_READY is raised only if they match a preset.
     */
    public void getCurrentMicEQSettings() {
        stParamsVIP paramMicEQ = new stParamsVIP(MALCOLM_MICEQPRESETS_NUMPARAM);

        for (int i = 0; i < MALCOLM_MICEQPRESETS_NUMPARAM; i += 1) {
            paramMicEQ.feature[i] = etFeature.eFeature_Effects_MicEQ;
            paramMicEQ.param[i] = m_miceqParams[i];
        }
        GetParamValues_VIP(etContext.eContext_Standard, paramMicEQ);
    }

    /**
     * To send command profile with default retry : 3 times
     */
    public void sendCommandRfcomm(int cmdID, byte[] payload, int size) {
        sendCommandRfcomm(cmdID, payload, size, 3);
    }

	/**************************************************************************
	 * Name				: sendCommandRfcomm
	 *
	 * Description	: Queues a command for the active device. Payloads that
	 *					  exceed the maximum payload size are split into several
	 *					  packets, each with its own header.
	 *
	 * Arguments		: cmdID, payload, payload size, retry count
	 *					
	 * Return			: NONE
	 **************************************************************************/
	private void sendCommandRfcomm(int cmdID, byte[] payload, int size, int retry)
	{
		if(m_BTDev==null) {
			CtUtilityLogger.w("CtSoundCoreManager", "sendCommandRfcomm() - no device to send! - cmdID:"+CtUtilityString.hexConvert((byte)cmdID));
		}
		else if(connectRFComm()==false) {
			CtUtilityLogger.w("CtSoundCoreManager", "sendCommandRfcomm() - RFComm not connected and cannot be connected! - cmdID:"+CtUtilityString.hexConvert((byte)cmdID));
		}
		else {
			if (size == 0)
				CtUtilityLogger.i("CtSoundCoreManager", "sendCommandRfcomm - cmdID:"+CtUtilityString.hexConvert((byte)cmdID));
			else
				CtUtilityLogger.i("CtSoundCoreManager", "sendCommandRfcomm - cmdID:"+CtUtilityString.hexConvert((byte)cmdID)+" payloadlen:"+size+" payload:"+CtUtilityString.hexConvert(payload));

			int maxParamsPerPkt = 0;
			int multiParamCnt = 0;

			// multi-parameter commands are also limited by their parameter count
			if (cmdID == SOUNDCORE_COMMAND_GETPARAM || cmdID == SOUNDCORE_COMMAND_GETPARAMDEFAULT || cmdID == SOUNDCORE_COMMAND_SETPARAM) {
				// Parameter commands are also capped by count, at (limit - 5) / 6 entries, the
				// size of one GETPARAM reply entry. With 16 bytes that is 1; with 64 it is 9, so
				// 11 EQ values go out as packets of 9 and 2.
				maxParamsPerPkt = (m_MaxPayLoadSize - 5) / 6;
				switch(cmdID)
				{
					case SOUNDCORE_COMMAND_GETPARAM:
					case SOUNDCORE_COMMAND_GETPARAMDEFAULT:
						// A GET entry takes 2 bytes and a SET entry 6, after the 1-byte count: a
						// 67-byte SET payload is 11 parameters.
						multiParamCnt=(size-1)/2;
						break;
					case SOUNDCORE_COMMAND_SETPARAM:
						multiParamCnt=(size-1)/6;
						break;
					default:
						break;
				}
			}

			// Both the byte limit and the parameter cap must hold for a single packet; otherwise
			// only the command IDs listed below can be split, and any other oversized command is
			// dropped with an error.
			if (size <= m_MaxPayLoadSize && multiParamCnt <= maxParamsPerPkt) {
				addCommandRfcomm(cmdID, payload, size, retry);
				return;
			}

			int payloadHeaderLen;
			int payloadParamLen;

			switch (cmdID) {
				// I2C passthrough
				case SOUNDCORE_COMMAND_I2CPASSTHROUGH:
				{
					// Split only when the top two bits of the first byte are both clear (3-byte
					// header) or both set (4-byte header); mixed bits are rejected.
					if ((payload[0] | 0x3F) == 0x3F)
					{
						payloadHeaderLen = 3;
						payloadParamLen = 1;
					}
					else if ((payload[0] & 0xC0) == 0xC0)
					{
						payloadHeaderLen = 4;
						payloadParamLen = 1;
					}
					else {
						CtUtilityLogger.e("CtSoundCoreManager", "Payload for command exceeded max payload length for unknown I2C Passthrough operation");
						return;
					}
					break;
				}
					
				// data store
				case SOUNDCORE_COMMAND_DATASTORE:
				{
					// Only operation 0, the write, is split; a fragmented read is rejected.
					if (payload[0] == 0x00)
					{
						payloadHeaderLen = 4;
						payloadParamLen = 1;
					}
					else {
						CtUtilityLogger.e("CtSoundCoreManager", "Payload for command exceeded max payload length for unknown DATASTORE operation");
						return;
					}
					break;
				}
					
				case SOUNDCORE_COMMAND_GETPARAM:
				case SOUNDCORE_COMMAND_GETPARAMDEFAULT:
				{
					payloadHeaderLen = 1;
					payloadParamLen = 2;
					break;
				}
					
				case SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPACKET:
				{
					payloadHeaderLen = 3;
					payloadParamLen = 1;
					break;
				}
					
				case SOUNDCORE_COMMAND_SETPARAM:
				{
					payloadHeaderLen = 1;
					payloadParamLen = 6;
					break;
				}
					
				case SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPRESETNAME:
				{
					payloadHeaderLen = 6;
					payloadParamLen = 1;
					break;
				}
					
				default: {
					CtUtilityLogger.e("CtSoundCoreManager", "Payload for command exceeded max payload length for unhandled command ID: "+cmdID);
					return;
				}
			}
			
			// Parameter commands use the count cap; byte commands fit as many units as remain
			// after the header, such as (16 - 3) / 1 = 13 coefficient bytes.
			int maxParamCountInSingleCmd;
			if (cmdID == SOUNDCORE_COMMAND_GETPARAM || cmdID == SOUNDCORE_COMMAND_GETPARAMDEFAULT || cmdID == SOUNDCORE_COMMAND_SETPARAM) {
				maxParamCountInSingleCmd=maxParamsPerPkt;
			}  
			else {
				maxParamCountInSingleCmd=(m_MaxPayLoadSize-payloadHeaderLen)/payloadParamLen;
			}
			
			// Units after the header: a 20-byte data store payload has 16 units with a 4-byte
			// header.
			int numOfParams=	(size-payloadHeaderLen)/payloadParamLen;
			int currPos = payloadHeaderLen;
			int fotaPktCounter = 0;
			
			// Each loop builds one packet with a rewritten header and the next slice of units;
			// every packet but the last is full.
			while (numOfParams>0) {
				boolean isFragmented = false;
				int currentPktParamsCnt = 0;
				if (numOfParams>maxParamCountInSingleCmd) {
					currentPktParamsCnt = maxParamCountInSingleCmd;
					isFragmented = true;	
				} else {
					isFragmented = false;
					currentPktParamsCnt = numOfParams;
				}
				int currentPktSize = (currentPktParamsCnt*payloadParamLen)+payloadHeaderLen;
				byte[] nPayload = new byte[currentPktSize];
				switch (cmdID) {
					case SOUNDCORE_COMMAND_I2CPASSTHROUGH:
					{
						nPayload[0] = payload[0];
						nPayload[1] = payload[1];
						if ((payload[0] | 0x3F) == 0x3F) {
							if (isFragmented) nPayload[2] = (byte) (currentPktParamsCnt | 0x80);
							else nPayload[2] = (byte)currentPktParamsCnt;
						}
						else if ((payload[0] & 0xC0) == 0xC0) {
							nPayload[2] = payload[2];
							if (isFragmented) nPayload[3] = (byte) (currentPktParamsCnt | 0x80);
							else nPayload[3] = (byte)currentPktParamsCnt;
						}
						break;
					}
						
					case SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPRESETNAME:
					{
						nPayload[0] = payload[0];
						nPayload[1] = payload[1];
						if (isFragmented) nPayload[2] = (byte)1;
						else nPayload[2] = (byte)0;
						nPayload[3] = payload[3];
						nPayload[4] = (byte)currentPktParamsCnt;
						// offset of this packet's data
						nPayload[5] = (byte)(fotaPktCounter*maxParamCountInSingleCmd);
						break;
					}
						
					case SOUNDCORE_COMMAND_SETPARAM:
					case SOUNDCORE_COMMAND_GETPARAM:
					case SOUNDCORE_COMMAND_GETPARAMDEFAULT:
					{
						nPayload[0] = (byte)currentPktParamsCnt;
						break;
					}
					
					case SOUNDCORE_COMMAND_DATASTORE:
					{
						nPayload[0] = payload[0];
						if (isFragmented) nPayload[1] = (byte)1;
						else nPayload[1] = (byte)0;
						nPayload[2] = payload[2];
						nPayload[3] = payload[3];
						break;
					}
					
					case SOUNDCORE_COMMAND_ROOMCALIBRATIONCOEFFICIENTPACKET:
					{
						// packet counter (little endian) and data length
						nPayload[0] = (byte) (fotaPktCounter&0xFF);
						nPayload[1] = (byte) (fotaPktCounter>>8&0xFF);
						nPayload[2] = (byte) (nPayload.length-payloadHeaderLen);
						break;
					}
									
					default:
						break;
				}
				
				// Copies this packet's units in order, continuing from where the previous packet
				// stopped.
				for (int i = 0; i < currentPktParamsCnt*payloadParamLen; i+=payloadParamLen) {
					for (int j = 0; j < payloadParamLen; j++)
					{
						nPayload[payloadHeaderLen + i + j] = payload[currPos];
						currPos++;
					}
				}
				
				numOfParams-=currentPktParamsCnt;
				fotaPktCounter+=1;
				
				// Every packet of a split command gets the same retry value.
				addCommandRfcomm(cmdID, nPayload, currentPktSize, retry);
			}
		}
	}
	
	/**
	 * Frames the packet as [retry, 0x5a, command, size, payload] and queues it. It is dropped
	 * without a log when the link is closed or CommandThread is missing. The size is one byte.
	 */
	private void addCommandRfcomm(int cmdID, byte[] payload, int size, int retry)
	{
		if(m_BTDev!=null && m_BTDev.isRFCommOpen() && m_CommandThread!=null)
		{
			byte [] sendbuffer=new byte[size+4];
			
			sendbuffer[0]=(byte) retry;
			sendbuffer[1]=(byte) 0x5a;
			sendbuffer[2]=(byte) cmdID;
			sendbuffer[3]=(byte) size;
			
			if(size!=0) System.arraycopy(payload, 0, sendbuffer, 4, size);
			
			m_CommandThread.put(sendbuffer);
		}
	}
	
	/**
	 * Byte to 0-255 without sign extension: -1 becomes 255.
	 */
	private static int signToUnsigned(byte b)
	{
		return (b & 0xff);
	}

	/**
	 * Long version, needed before shifting a byte past bit 31, as in the 8-byte addresses and
	 * UUIDs.
	 */
	private static long signToUnsignedLong(byte b)
	{
		return ((long)b & 0xff);
	}

	
	/**
	 * Accepts only callback wrappers from the device manager and posts them as message 1, so
	 * handleEvent runs on the looper thread.
	 */
	public void update(Observable SourceObj, Object Data) 
	{
		if(m_BTDevManager.equals(SourceObj) && CtBluetoothDeviceManagerCallbackWrapper.class.isInstance(Data)) {
			Message msg=Message.obtain(s_NotificationHandler, 1, Data);
			s_NotificationHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Runs on the looper thread. Device list and profile events look for a device only when none
	 * is active; Bluetooth state and device state events may drop the active device or schedule
	 * the connect handling.
	 */
	private void handleEvent(CtBluetoothDeviceManagerCallbackWrapper PlgrmEvent) {
		switch(PlgrmEvent.getEvent())
		{
			case DEVICE_LIST_INITIALIZED:
			case DEVICE_PROFILE_UPDATE:
				
				if(m_BTDev==null)
				{
					checkAndQueryDeviceFeature();
				}
				break;
			
			case BT_STATE_CHANGED:
				// Bluetooth turned off: drop the active device
				{
					CtUtilityLogger.v("CtSoundCoreManager", "BT_STATE_CHANGED event");
					// notify uplevel first
					Object[] intpdata={PlgrmEvent};
					// Observers hear the raw state change before any device is dropped.
					giveNotification(CtBluetoothDeviceManagerEvents.BT_STATE_CHANGED, intpdata);
					
					// The state arrives as an object and is compared through its string form.
					if( Integer.parseInt( PlgrmEvent.getParam(0).toString() ) == 10 )
					{
						if(m_BTDev!=null)
						{
							CtUtilityLogger.v("CtSoundCoreManager", "BT_STATE_CHANGED event: STATE_OFF: DEVICE_DISCONNECTED");

							Object[] intpdata2={m_BTDev};
							giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_STATE_CHANGED, intpdata2);
							
							setActiveBTDevice(null);
						}
					}
				}
				
				break;
				
			case DEVICE_STATE_CHANGED:
				{
					CtUtilityLogger.v("CtSoundCoreManager", "DEVICE_STATE_CHANGED event");
					
					CtBluetoothDevice dev=(CtBluetoothDevice)PlgrmEvent.getParam(0);
					
					CtUtilityLogger.v("CtSoundCoreManager", "DEVICE_STATE_CHANGED event: device="+dev.getName());
					CtUtilityLogger.v("CtSoundCoreManager", "DEVICE_STATE_CHANGED event: state="+dev.getDeviceState());
					
					// The active device losing its connection is reported and dropped; another
					// device becoming connected is handled after a delay.
					if(dev.equals(m_BTDev))
					{
						CtUtilityLogger.v("CtSoundCoreManager", "DEVICE_STATE_CHANGED event: current device="+m_BTDev.getName());
						CtUtilityLogger.v("CtSoundCoreManager", "DEVICE_STATE_CHANGED event: current state="+m_BTDev.getDeviceState());
						
						int devstate=m_BTDev.getDeviceState();

						// 6: connected
						if(devstate!=6)
						{
							CtUtilityLogger.v("CtSoundCoreManager", "DEVICE_STATE_CHANGED event : DISCONNECTED");
							
							// device is no longer connected
							Object[] intpdata={m_BTDev};
							giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_STATE_CHANGED, intpdata);
							
							setActiveBTDevice(null);
						}
					}
					else if(dev.getDeviceState()==6)
					{
						CtUtilityLogger.v("CtSoundCoreManager", "DEVICE_STATE_CHANGED event : CONNECTED");
						// delayed device connected notification
						Message msg=new Message();
						msg.what=4;
						msg.obj=dev;
						s_NotificationHandler.removeMessages(msg.what, msg.obj);
						s_NotificationHandler.sendMessageDelayed(msg, 2000L);
					}
				}
				
				break;
				
		    default:
		    	break;
		}
	}
	
	
	/**
	 * See m_TestMode: replies are then ignored entirely.
	 */
	public void setTestMode(boolean testmode)
	{
		m_TestMode=testmode;
	}
	
	
	/**
	 * Values at or below 20 ms are clamped to 20 and larger ones are used as given: 15 gives 20,
	 * 50 gives 50. It always returns true.
	 */
	public boolean setCommandInterval(int interval)
	{
		boolean ret=true;
		
		if(interval>m_DefaultCommandInterval) {
			m_CommandInterval=interval;
		}
		else if(interval<=m_DefaultCommandInterval) {
			m_CommandInterval=m_DefaultCommandInterval;
		}
		else {
			ret=false;
		}
		
		return ret;
	}

	/**
	 * Decodes replies one at a time in arrival order, so processResponse never runs on two threads
	 * at once.
	 */
	private class ResponseThread extends Thread {
		/**
		 * Holds up to 100 packets; put blocks the caller while it is full.
		 */
		private ArrayBlockingQueue<byte[]> mResponseQueue = new ArrayBlockingQueue<byte[]>(100);
		public void put(byte[] response) {
			try {
				mResponseQueue.put(response);
			} catch (InterruptedException e) {}
		}
		public void resetQueue() {
			mResponseQueue.clear();
		}
		@Override
		public void run() {
			CtUtilityLogger.i("CtSoundCoreManager", "BEGIN ResponseThread");
			setName("ResponseThread");
			while (true) {
				try {
					// Blocks until a reply arrives; an interrupt ends the thread.
					byte[] response = mResponseQueue.take();
					CtUtilityLogger.i("CtSoundCoreManager", "ResponseThread - process... "
							+ "datalen:"+response.length+" data:"+CtUtilityString.hexConvert(response));
					processResponse(response, response.length);
				} catch (InterruptedException e) {
					CtUtilityLogger.v("CtSoundCoreManager", "ResponseThread - Interrupted");
					break;
				} catch (NoSuchElementException e) {
					CtUtilityLogger.e("CtSoundCoreManager", "ResponseThread - NoSuchElement: " + e.getMessage());
					break;
				}
			}
		}
	}
	/**
	 * Sends queued packets one at a time, sleeping first, so packets are always at least
	 * m_CommandInterval apart.
	 */
	private class CommandThread extends Thread {
		/**
		 * Same 100-packet bound as the reply queue; a full queue blocks the thread that calls
		 * sendCommandRfcomm.
		 */
		private ArrayBlockingQueue<byte[]> mCommandQueue = new ArrayBlockingQueue<byte[]>(100);
		public void put(byte[] command) {
			try {
				mCommandQueue.put(command);
			} catch (InterruptedException e) {
			}
		}
		public void resetQueue() {
			mCommandQueue.clear();
		}
		@Override
		public void run() {
			CtUtilityLogger.i("CtSoundCoreManager", "BEGIN CommandThread");
			setName("CommandThread");
			while (true) {
				try {
					byte[] command = mCommandQueue.take();
					// The sleep comes before the lock, so the interval also separates the first
					// packet from the moment it was queued.
					sleep(m_CommandInterval);
					// check if device is connected before sending command
					synchronized(m_BTDeviceLock)
					{
						// A packet taken while no device is active is dropped without being sent.
						if(m_BTDev!=null) {
							CtUtilityLogger.i("CtSoundCoreManager", "CommandThread - Send... "
									+ "datalen:"+command.length+" data:"+CtUtilityString.hexConvert(command));

							m_BTDev.sendCommandRfcomm(command);
						}
					}
				} catch (InterruptedException e) {
					CtUtilityLogger.v("CtSoundCoreManager", "CommandThread - Interrupted");
					break;
				} catch (NoSuchElementException e) {
					CtUtilityLogger.e("CtSoundCoreManager", "CommandThread - NoSuchElement: " + e.getMessage());
					break;
				}
			}
		}
	}
	
	/**
	 * Runs on HandlerCreationThread's looper. It holds the manager weakly, and a message that
	 * arrives after the manager is gone is dropped.
	 */
	static class StaticNotificationHandler extends Handler{
		private final WeakReference<CtSoundCoreManager> mTarget;

		StaticNotificationHandler(CtSoundCoreManager soundcore) {
			CtUtilityLogger.i("CtSoundCoreManager", "StaticNotificationHandler()");
			CtUtilityLogger.i("CtSoundCoreManager", "StaticNotificationHandler Thread: " + Thread.currentThread().getName());
			mTarget = new WeakReference<CtSoundCoreManager>(soundcore);
		}

		@Override
		public void handleMessage(Message msg){  
			CtSoundCoreManager soundcore = mTarget.get();
			if (soundcore != null) {

				if(msg.what==1) {
					CtUtilityLogger.i("CtSoundCoreManager", "handleMessage, SERVICES_CALLBACK");

					soundcore.handleEvent((CtBluetoothDeviceManagerCallbackWrapper)msg.obj);
				}
				else if(msg.what==2) {
					CtUtilityLogger.i("CtSoundCoreManager", "handleMessage, TRIGGER_CALLBACK");
					soundcore.notifyObservers(msg.obj);
				}
				else if(msg.what==3) {
					CtUtilityLogger.i("CtSoundCoreManager", "handleMessage, EVENT_CALLBACK");
					soundcore.notifyObservers(msg.obj);
				}
				else if(msg.what==4) {
					CtUtilityLogger.i("CtSoundCoreManager", "handleMessage, SERVICES_DELAYED_DEVICE_CONNECTED_NOTIFICATION");

					// The delayed connect: the device becomes active, discovery starts only for a
					// listed device offering the SPP UUID, and DEVICE_STATE_CHANGED is raised for
					// any device.
					CtBluetoothDevice dev=(CtBluetoothDevice)msg.obj;
					
	                soundcore.setActiveBTDevice(dev);
					
					if(theConfig.isDeviceSupported(dev.getName())) {
		                if(dev.supportSPPUuid(SBAXX_UUID_SPP)==true)
		                {
							CtUtilityLogger.v("CtSoundCoreManager", "DEVICE_STATE_CHANGED event : SUPPORTED DEVICE CONNECTED");

		                	// query feature and read out feature
			                soundcore.queryFeature();
		                }
		                else
		                {
		                	soundcore.giveNotification(EVENT.RFCOMM_CONNECT_FAILURE);
		                }
					}
					Object[] ary={dev};
					soundcore.giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_STATE_CHANGED, ary);
				}
			} 
		}  
	}

	/**
	 * Runs the debounced actions: commit (1) and preset rematching for EQ (2), VFX (3) and MicEQ
	 * (4).
	 */
	static class StaticDelayActionHandler extends Handler{
		private final WeakReference<CtSoundCoreManager> mTarget;

		StaticDelayActionHandler(CtSoundCoreManager soundcore) {
			CtUtilityLogger.i("CtSoundCoreManager", "StaticDelayActionHandler()");
			CtUtilityLogger.i("CtSoundCoreManager", "StaticDelayActionHandler Thread: " + Thread.currentThread().getName());
			mTarget = new WeakReference<CtSoundCoreManager>(soundcore);
		}

		// Only the last of several queued messages of one kind is acted upon.
		@Override
		public void handleMessage(Message msg){  
			CtSoundCoreManager soundcore = mTarget.get();
			if (soundcore != null) {
				switch (msg.what) {
					case 1:
						if (!this.hasMessages(1)) {
							soundcore.commitSettingsToDevice();
						}
						break;
					case 2:
						if (!this.hasMessages(2)) {
							soundcore.handleCurrentActiveGEQPreset(soundcore.m_eqPresets);
						}
						break;
					case 3:
						if (!this.hasMessages(3)) {
							soundcore.handleCurrentActiveVFXPreset(soundcore.m_vfxPresets);
						}
						break;
					case 4:
						if (!this.hasMessages(4)) {
							soundcore.handleCurrentActiveMicEQPreset(soundcore.m_miceqPresets);
						}
						break;
				}
			} 
		}  
	}
	/**
	 * Every message is first forwarded as raw traffic to observers; only what 1 is parsed as a
	 * reply, with arg1 as its valid length.
	 */
	static class StaticRFCommHandler extends Handler{
		private final WeakReference<CtSoundCoreManager> mTarget;

		StaticRFCommHandler(CtSoundCoreManager soundcore) {
			CtUtilityLogger.i("CtSoundCoreManager", "StaticRFCommHandler()");
			CtUtilityLogger.i("CtSoundCoreManager", "StaticRFCommHandler Thread: " + Thread.currentThread().getName());
			mTarget = new WeakReference<CtSoundCoreManager>(soundcore);
		}

		@Override
		public void handleMessage(Message msg){
			CtSoundCoreManager soundcore = mTarget.get();
			if (soundcore != null) {

	    		Object[] ary = { msg.what, (byte[])msg.obj, msg.arg1 };
	    		soundcore.giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_RAW_IOSTREAM, ary);

				switch (msg.what) {
					case 1:
						soundcore.handleIncomingCommands((byte[]) msg.obj, msg.arg1);
						break;
				}
			} 
		}  
	}
	// Looper thread on which the shared handlers are created.
	class HandlerCreationThread extends Thread {
		/**
		 * Held strongly by the thread, while the handlers it creates hold the manager weakly.
		 */
		CtSoundCoreManager soundcore;
	    public Boolean isRunning = true;
	    Looper myLooper;
	    
		HandlerCreationThread(CtSoundCoreManager soundcore) {
			CtUtilityLogger.i("CtSoundCoreManager", "HandlerCreationThread Thread: " + Thread.currentThread().getName());
			this.soundcore= soundcore;
		}

		// create the handlers on this thread's looper and run it
		public void run() {
			// The handlers are created inside the synchronized block and notifyAll wakes
			// getLooper, so a caller never sees the looper before the three handlers exist.
			Looper.prepare();
	        synchronized (this) {
				CtSoundCoreManager.s_RFCommHandler = new StaticRFCommHandler(this.soundcore);
				CtSoundCoreManager.s_DelayActionHandler = new StaticDelayActionHandler(this.soundcore);
				CtSoundCoreManager.s_NotificationHandler = new StaticNotificationHandler(this.soundcore);
	            myLooper = Looper.myLooper();
	            notifyAll();
	        }
	        Looper.loop();
	    }

		/**
		 * Waits until run has stored the looper; an interrupt is logged and the wait goes on.
		 */
		public Looper getLooper() {
			CtUtilityLogger.i("CtSoundCoreManager", "getLooper()");
	    	synchronized (this) {
	            // wait until the looper has been created
	            while ( myLooper == null) {
	            	try {
	            		CtUtilityLogger.w("CtSoundCoreManager", "waiting for looper not to null");
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	            }
	        }
	        return myLooper;
		}
		/**
		 * Quits the looper, after which the handlers no longer run messages; it must be called
		 * only after the looper exists.
		 */
		public void cancel() {
	        myLooper.quit();
	    }
	}
}
