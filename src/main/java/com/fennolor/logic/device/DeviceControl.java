/*
 * Exposes device-control operations (audio levels, effect parameters, presets, profiles, buttons,
 * LEDs, speaker layout, data store, auto-connect and feature control) as thin calls on the
 * CtSoundCoreManager singleton, and turns that manager's asynchronous replies into typed callback
 * objects for this class's own Observers. Many get methods return nothing: they only send a
 * request, and the answer arrives later when the manager notifies mObserver. mObserver routes
 * RFComm input-stream events by command code to a process method, and routes manager events to
 * processSoundCoreMgrEvent. Each process method parses the wrapper's parameters from their string
 * form, builds one callback object, then calls setChanged and notifyObservers. The constructor
 * starts a looper thread and blocks until the static handler exists, because setProperty with a
 * boolean posts its echo callback to that handler.
 */
package com.fennolor.logic.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fennolor.lib.soundcoreMgr.CtSoundCoreManager;
import com.fennolor.lib.soundcoreMgr.config.SoundCoreManagerConfig;
import com.fennolor.lib.soundcoreMgr.etContext;
import com.fennolor.lib.soundcoreMgr.etFeature;
import com.fennolor.lib.soundcoreMgr.etParam;
import com.fennolor.lib.soundcoreMgr.etParamDDD;
import com.fennolor.lib.soundcoreMgr.etParamRoomCalibration;
import com.fennolor.lib.soundcoreMgr.etParamSweepTone;
import com.fennolor.lib.soundcoreMgr.etParamVIP;
import com.fennolor.lib.soundcoreMgr.stAudioControl;
import com.fennolor.lib.soundcoreMgr.stFeatureControl;
import com.fennolor.lib.soundcoreMgr.stParamDDD;
import com.fennolor.lib.soundcoreMgr.stParamEx;
import com.fennolor.lib.soundcoreMgr.stParamRange;
import com.fennolor.lib.soundcoreMgr.stParamsVIP;
import com.fennolor.lib.soundcoreMgr.stProfileInfo;
import com.fennolor.lib.usereqpresetsMgr.CtUserEqPresetItem;
import com.fennolor.lib.usereqpresetsMgr.CtUserEqPresetsManager;
import com.fennolor.lib.utility.CtUtilityErrorSim;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.ossrv.bluetooth.CtBluetoothDevice;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManagerCallbackWrapper;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManagerEvents;
import com.fennolor.protocol.definitions.CtSoundCoreCommands;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Extends Observable so every reply reaches listeners added with addObserver, always through
 * setChanged followed by notifyObservers.
 */
public class DeviceControl extends Observable {
    private static final String TAG = "DeviceControl";

    /**
     * Each configuration is sent and decoded as one bit: 1, 2 and 4 in declaration order.
     */
    public enum SPEAKER_CONFIGURATION {
        HEADPHONES,
        STEREO_2_0,
        MULTI_CHANNEL_5_1
    }

    /**
     * Each LED control is sent and decoded as one bit, 1, 2, 4, 8, 16 and 32 in declaration order.
     */
    public enum LED_CONTROL {
        ONOFF,
        PULSATION,
        INTENSITY,
        COLOUR,
        DURATION,
        COLOUR_CYCLE_MODE
    }

    /**
     * Single-bit flags from bit 0 to bit 6, so several can be combined with | into one mask value.
     */
    public static final int FEATURE_CONTROL_MASK_AAC_CODEC 								= 1 << 0;
    public static final int FEATURE_CONTROL_MASK_WIDE_BAND_BLUETOOTH_STREAMING 	    = 1 << 1;
    public static final int FEATURE_CONTROL_MASK_ANC                                = 1 << 2;
    public static final int FEATURE_CONTROL_MASK_RESTORE_DEFAULT 						= 1 << 3;
    public static final int FEATURE_CONTROL_MASK_SIREN                                  = 1 << 4;
    public static final int FEATURE_CONTROL_MASK_DIRECT_MODE                            = 1 << 5;
    public static final int FEATURE_CONTROL_MASK_HP_HIGH_GAIN                           = 1 << 6;

    /**
     * The only message code StaticHandler acts on; a message with any other what value posted to
     * sHandler is ignored.
     */
    private static final int MSG_PARAM_CALLBACK                                         = 0x01;

    /**
     * Decoded from the low two bits of a parameter's config value by the private
     * getMalcolmParamPermission.
     */
    public enum MalcolmParamPermission {
        READ_WRITE,
        READ_ONLY,
        NO_ACCESS
    }

    /**
     * Button ids and button masks are mixed here. An id is what isButtonSupported and setButton
     * take, while a mask is the bit 1 << (id - 1) that isButtonSupported tests. So
     * BUTTON_MASK_MIC_MUTE (1 << 4) is the bit for id 5, and BUTTON_MASK_NOISE_REDUCTION (1 << 8)
     * is the bit for id 9. The masks present match ids 1, 4, 5, 7, 8 and 9.
     */
    public static final int BUTTON_MASK_SBX 												= (1 << 0);
    public static final int BUTTON_SBX														= 1;
    public static final int BUTTON_SCOUT													= 2;
    public static final int BUTTON_DIALOG_PLUS												= 3;
    public static final int BUTTON_VOICE_FOCUS 											= 4;
    public static final int BUTTON_MIC_MUTE												= 5;
    public static final int BUTTON_MASK_MIC_MUTE 	                                        = (1 << 4);
    public static final int BUTTON_SPK_MUTE												= 8;
    public static final int BUTTON_CALL_PICKUP												= 7;
    public static final int BUTTON_MASK_VOICE_FOCUS                                         = (1 << 3);
    public static final int BUTTON_NOISE_REDUCTION                                          = 9;
    public static final int BUTTON_MASK_NOISE_REDUCTION                                     = (1 << 8);
    public static final int BUTTON_PLAY_PAUSE												= 10;
    public static final int BUTTON_PREVIOUS_TRACK											= 11;
    public static final int BUTTON_NEXT_TRACK												= 12;
    public static final int BUTTON_PREVIOUS_FOLDER                                          = 13;
    public static final int BUTTON_NEXT_FOLDER                                              = 14;
    public static final int BUTTON_VOICE_PLAYBACK_START_STOP                                = 15;
    public static final int BUTTON_VOICE_RECORD_START_STOP                                  = 16;
    public static final int BUTTON_MASK_BT_CALL_PICKUP                                      = (1 << 6);
    public static final int BUTTON_MASK_MASTER_MUTE                                         = (1 << 7);

    /**
     * Sub-feature bits from bit 0 to bit 18, tested against the manager's supported mask by
     * supportMalcolmSubFeature; getActiveProfile depends on the PROFILES bit.
     */
    public static final int MALCOLM_SUBFEATURE_SURROUND 									= (1 << 0);
    public static final int MALCOLM_SUBFEATURE_CRYSTALIZER									= (1 << 1);
    public static final int MALCOLM_SUBFEATURE_SVM											= (1 << 2);
    public static final int MALCOLM_SUBFEATURE_XBASS										= (1 << 3);
    public static final int MALCOLM_SUBFEATURE_BASS_MGMT									= (1 << 4);
    public static final int MALCOLM_SUBFEATURE_DIALOG_PLUS									= (1 << 5);
    public static final int MALCOLM_SUBFEATURE_GRAPHIC_EQ									= (1 << 6);
    public static final int MALCOLM_SUBFEATURE_VOICE_FX										= (1 << 7);
    public static final int MALCOLM_SUBFEATURE_MIC_SVM										= (1 << 8);
    public static final int MALCOLM_SUBFEATURE_NOISE_CANCELLATION							= (1 << 9);
    public static final int MALCOLM_SUBFEATURE_AEC											= (1 << 10);
    public static final int MALCOLM_SUBFEATURE_VOICE_FOCUS									= (1 << 11);
    public static final int MALCOLM_SUBFEATURE_PROFILES										= (1 << 12);
    public static final int MALCOLM_SUBFEATURE_DD											= (1 << 13);
    public static final int MALCOLM_SUBFEATURE_DD_DRC										= (1 << 14);
    public static final int MALCOLM_SUBFEATURE_BT_FAREND_NOISE_REDUCTION					= (1 << 15);
    public static final int MALCOLM_SUBFEATURE_DUALMIC_END_FIRING							= (1 << 16);
    public static final int MALCOLM_SUBFEATURE_SPEAKER_CALIBRATION                          = (1 << 17);
    public static final int MALCOLM_SUBFEATURE_MIC_EQ                                       = (1 << 18);

    /**
     * Set once in the constructor to the standard context and passed unchanged to every property
     * get and set call.
     */
    private etContext mContext;
    /**
     * Singleton obtained from CtSoundCoreManager.instance(), so any other holder of the instance
     * shares its state; nearly every device call in this class goes through it.
     */
    private CtSoundCoreManager mServices;
    private CtUserEqPresetsManager mUserEqPresetsManager;

    /**
     * Static, so each new DeviceControl replaces the handler built for the one before. The handler
     * holds only a weak reference to its owner.
     */
    private static StaticHandler sHandler;

    public DeviceControl(Context context, SoundCoreManagerConfig config) {
        // The handler thread is started and awaited before anything else, because
        // setProperty(Property, boolean) posts to sHandler and needs it assigned.
        HandlerCreationThread handlerThread = new HandlerCreationThread(this);
        handlerThread.start();
        try {
            // Blocks until run() calls countDown, which comes after sHandler is assigned. The
            // latch makes that assignment visible to this thread once await returns.
            handlerThread.mHandlerCreated.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and goes on with construction without
            // waiting further.
            Thread.currentThread().interrupt();
        }
        // mObserver is a field initializer, so it already exists when addObserver is called; init
        // runs before the observer is attached.
        this.mServices = CtSoundCoreManager.instance();
        this.mContext = etContext.eContext_Standard;
        this.mServices.init(context, config);
        this.mServices.addObserver(mObserver);
        this.mUserEqPresetsManager = new CtUserEqPresetsManager(context);
    }

    public boolean isCreativeSPPSupported() {
        return mServices.supportCreativeSPP();
    }

    public boolean isDeviceReady() {return mServices.isDeviceReady(); }

    public void doSupportedDeviceCheck() {mServices.doSupportedDeviceCheck(); }

    // Only forwarded when error simulation is enabled
    public void simulateError(CtUtilityErrorSim.SIMULATED_ERROR_EVENT error) {
        if (CtUtilityErrorSim.isErrorSimulationEnabled()) {
            mServices.simulateError(error);
        }
    }

    public void registerClientForDeviceCallback(Object client) {
        mServices.registerClientForDeviceCallback(client);
    }

    public void unRegisterClientForDeviceCallback(Object client) {
        mServices.unRegisterClientForDeviceCallback(client);
    }

    /**
     * The deprecated connection calls map directly onto the manager's RFComm open, close and reset
     * operations.
     */
    @Deprecated
    public boolean isOpen() {
        return mServices.isRFCommConnectionOpen();
    }

    @Deprecated
    public boolean open(Object client) {
        boolean success = mServices.openRFCommConnection(client);
        return success;
    }

    @Deprecated
    public void close(Object client) {
        mServices.closeRFCommConnection(client);
    }

    @Deprecated
    public void forceClose() {
        mServices.resetRFComm();
    }

    public boolean connectRFComm() {
        return mServices.connectRFComm();
    }

    // Audio Level
    public ArrayList<stAudioControl> getAudioControl() {
        return mServices.getAllAudioControls();
    }

    public boolean isAudioControlReady() {
        return mServices.isAudioControlReady();
    }

    /**
     * Sends the request only; the level arrives later as a GetAudioLevelCallback built in
     * processAudioLevel from the id and target in the reply.
     */
    public void getAudioLevel(byte pID) {
        mServices.getAudioLevel(pID);
    }

    public void setAudioLevel(byte pID, short nTarget) {
        mServices.setAudioLevel(pID, nTarget);
    }

    /**
     * Request only; the state comes back through processAudioMute as a GetAudioMuteCallback.
     */
    public void getAudioMute(byte pID) {
        mServices.getAudioMute(pID);
    }

    public void setAudioMute(byte pID, boolean bMute) {
        mServices.setAudioMute(pID, bMute);
    }

    // Bluetooth Device
    public CtBluetoothDevice getBluetoothDevice() {
        return mServices.getActiveBTDevice();
    }

    public void setBluetoothDevice(CtBluetoothDevice btDevice) {
        mServices.setActiveBTDevice(btDevice);
    }

    public int getDeviceId() {
        return mServices.getM_DeviceID();
    }

    // Request Control
    public void requestControl() {
        mServices.requestControl();
    }

    public void reset() { mServices.reset(); }

    public void retryQueryDeviceFeatures() { mServices.retryCheckAndQueryDeviceFeature(); }

    // Release Control
    public void releaseControl() {
        mServices.releaseControl();
    }

    // IsInControl
    public boolean isInControl() {
        return mServices.isInControl();
    }

    // Malcolm
    public boolean supportMalcolmEffects() {
        return mServices.supportMalcolmEffects();
    }

    /**
     * Any overlap counts as support. Passing SURROUND | SVM (value 5) against a supported mask of
     * 4 returns true, so test one bit at a time for a strict check.
     */
    public boolean supportMalcolmSubFeature(int feature) {
        int supportedMask = mServices.getSupportedMalcolmSubFeatures();
        return (supportedMask & feature) != 0;
    }

    /**
     * Only the low two bits of the config value matter; a value of 6 becomes 2 and decodes as
     * NO_ACCESS.
     */
    public MalcolmParamPermission getMalcolmParamPermission(etParam type) {
        int permissionValue = mServices.getMalcolmParamConfig(type);
        permissionValue = permissionValue & 3;
        return getMalcolmParamPermission(permissionValue);
    }

    /**
     * Same two-bit decoding as the etParam overload, applied to etParamVIP parameters.
     */
    public MalcolmParamPermission getMalcolmParamPermission(etParamVIP type) {
    	int permissionValue = mServices.getMalcolmParamConfig(type);
        permissionValue = permissionValue & 3;
        return getMalcolmParamPermission(permissionValue);
    }

    public stParamRange getMalcolmParamCustomRange(etParam type) {
    	return mServices.getMalcolmParamCustomRange(type);
    }

    public stParamRange getMalcolmParamCustomRange(etParamVIP type) {
    	return mServices.getMalcolmParamCustomRange(type);
    }

    // bit 1: no access, bit 0: read only
    private MalcolmParamPermission getMalcolmParamPermission(int permissionValue){
        // Bit 1 is tested first, so when both bits are set (value 3) the result is NO_ACCESS
        // rather than READ_ONLY.
        if ((permissionValue & 2) != 0)
            return MalcolmParamPermission.NO_ACCESS;
        else if ((permissionValue & 1) != 0)
            return MalcolmParamPermission.READ_ONLY;
        else
            return MalcolmParamPermission.READ_WRITE;
    }

    public boolean supportHardwareButtons() { return mServices.isHardwareButtonSupported(); }

    /**
     * Button id n maps to bit n - 1: id 1 tests bit 0 (value 1) and id 10 tests bit 9 (0x200). The
     * int shift result is widened to long before the AND.
     */
    public boolean isButtonSupported(int id) {
        long supportedMask = mServices.getSupportedHardwareButtons();
        CtUtilityLogger.d(TAG, "ButtonMask : " + Long.toHexString(supportedMask) + " id : " +  id);
        return (supportedMask & (1 << (id - 1))) != 0;
    }

    /**
     * Request only; the states arrive as a GetHardwareButtonCallback when the reply carries mode
     * 1.
     */
    public void getButtonStates() {
        mServices.getHardwareButtonStates();
    }

    public void setButton(int id, boolean enable) {
        mServices.setHardwareButtonState(id, enable);
    }


    // MixerSettings
    public boolean supportMixerSettings() {
        // Constant false, whatever the connected device supports.
        return false;
    }

    public boolean supportRoomCalibration() {
        return mServices.supportRoomCalibration();
    }

    public boolean supportBluetoothModularSystemSetup() {
        return mServices.supportBluetoothModularSystemSetup();
    }

    // Feature Control
    public boolean isFeatureControlSupported(stFeatureControl.Feature feature) {
        // When the manager has no feature-control record, this query and the two below return a
        // neutral default: false, UNDEFINED or false.
        stFeatureControl stControl = mServices.getFeatureControl();

        if (stControl != null)
            return stControl.isFeatureSupported(feature);
        else
            return false;
    }

    public stFeatureControl.Permission getFeatureControlPermission(stFeatureControl.Feature feature) {
        stFeatureControl stControl = mServices.getFeatureControl();

        if (stControl != null)
            return stControl.getFeaturePermision(feature);
        else
            return stFeatureControl.Permission.UNDEFINED;
    }

    public boolean getFeatureControlRequireReset(stFeatureControl.Feature feature) {
        stFeatureControl stControl = mServices.getFeatureControl();

        if (stControl != null)
            return stControl.getFeatureRequireReset(feature);
        else
            return false;
    }

    /**
     * Sends the status query and returns the manager's boolean; the status bits themselves arrive
     * through processFeatureControl as a GetFeatureControlStatusCallback.
     */
    public boolean getFeatureControlStatus() {
        return mServices.queryFeatureControlStatus();
    }

    public boolean setFeatureControlState(stFeatureControl.Feature feature, boolean enable)
    {
        return mServices.setFeatureControlStatus(feature, enable);
    }

    // properties
    public void getProperty(Property cmd) {
        // The Property object decides what to send; this class only supplies the manager and the
        // fixed context.
        cmd.get(mServices, mContext);
    }

    public void setProperty(Property cmd, float value) {
        cmd.set(mServices, mContext, value);
    }

    public void setProperty(Property cmd, int value) {
        cmd.set(mServices, mContext, value);
    }

    public void setProperty(Property cmd, boolean isChecked) {
        // A checked state is sent as 1.0 and an unchecked one as 0.0 through the float setter.
        float value;
        if (isChecked)
            value = 1.0f;
        else
            value = 0.0f;

        cmd.set(mServices, mContext, value);


        // After the write, an echo of the written value is posted to sHandler, so observers get a
        // GetParamCallback as if the value had been read back. Only SpkProperty and MicProperty
        // get this echo; other Property kinds are written without one.
        GetParamCallback result = null;
        if (cmd instanceof SpkProperty) {
            SpkProperty spkProperty = (SpkProperty)cmd;
            result = new GetParamCallback(cmd.feature(), spkProperty.param(), value);
        }
        else if (cmd instanceof MicProperty) {
            MicProperty micProperty = (MicProperty)cmd;
            result = new GetParamCallback(cmd.feature(), micProperty.param(), value);
        }

        if (result != null) {
            // Posting instead of notifying inline makes observers run on the looper thread started
            // in the constructor, not on the caller's thread.
            Message msg = new Message();
            msg.what = MSG_PARAM_CALLBACK;
            msg.obj = result;
            sHandler.sendMessage(msg);
        }
    }

    /**
     * Builds a request whose feature and param arrays are parallel, with entry i describing
     * cmds[i]; an empty array sends a request of size zero. No values are returned here, so
     * results reach callers only through observer notifications.
     */
    public void getProperties(SpkProperty[] cmds) {
        int nParams = cmds.length;
        stParamEx arrayParam = new stParamEx(nParams);
        for (int i = 0; i < nParams; ++i) {
            arrayParam.feature[i] = cmds[i].feature();
            arrayParam.param[i] = cmds[i].param();
        }

        mServices.GetParamValues(mContext, arrayParam);
    }

    /**
     * Same parallel-array layout as the SpkProperty overload, carried in an stParamsVIP and sent
     * with GetParamValues_VIP.
     */
    public void getProperties(MicProperty[] cmds) {
        int nParams = cmds.length;
        stParamsVIP arrayParam = new stParamsVIP(nParams);
        for (int i = 0; i < nParams; ++i) {
            arrayParam.feature[i] = cmds[i].feature();
            arrayParam.param[i] = cmds[i].param();
        }

        mServices.GetParamValues_VIP(mContext, arrayParam);
    }

    /**
     * Same layout again for the DDD parameter set, sent with GetParamValues_DDD.
     */
    public void getProperties(DDDProperty[] cmds) {
        int nParams = cmds.length;
        stParamDDD arrayParam = new stParamDDD(nParams);
        for (int i = 0; i < nParams; ++i) {
            arrayParam.feature[i] = cmds[i].feature();
            arrayParam.param[i] = cmds[i].param();
        }

        mServices.GetParamValues_DDD(mContext, arrayParam);
    }

    public void setProperties(SpkProperty[] cmds, float[] values) {
        // A length mismatch sends and reports nothing; with three cmds and two values the call
        // does nothing at all.
        if (cmds.length == values.length) {
            int nParams = cmds.length;
            stParamEx arrayParam = new stParamEx(nParams);

            for (int i = 0; i < nParams; ++i) {
                arrayParam.feature[i] = cmds[i].feature();
                arrayParam.param[i] = cmds[i].param();
                arrayParam.value[i] = values[i];
            }

            mServices.SetParamValues(mContext, arrayParam);
        }
    }

    // Voice FX presets
    public String[] fxNames() {
        return mServices.GetVoiceFXPresetsList();
    }

    public void setFxPreset(int fxNo) {
        CtUtilityLogger.i(TAG, "SetFxPreset:" + fxNo);
        mServices.SetActivePresetVoiceFX(fxNo);
    }

    /**
     * Request only; no result is returned here.
     */
    public void getFxSettings() {
        mServices.getCurrentVFXSettings();
    }

    // Graphic EQ presets
    public String[] eqNames() {
        return mServices.GetGraphicEQPresetsList();
    }

    public int getEqPreset() {
        return mServices.GetCurrentActiveGraphicEQPresetIndex();
    }

    public void setEqPreset(int nPreset) {
        mServices.SetActivePresetGraphicEQ(nPreset);
    }

    /**
     * Request only; the band values are not returned by this call.
     */
    public void getEqBands() {
        mServices.getCurrentEQBandSettings();
    }

    /**
     * Sends the caller's prepared stParamEx as is, through the same manager call that
     * setProperties uses.
     */
    public void setEqBands(stParamEx arrayParam) {
        mServices.SetParamValues(mContext, arrayParam);
    }

    // Mic EQ presets
    public String[] miceqNames() {
        return mServices.GetMicEQPresetsList();
    }

    public void setNumOfMicEQNames(int nCount) {
        mServices.SetMicEQPresetAmount(nCount);
    }

    public void setMicEQPreset(int miceqNo) {
        mServices.SetActivePresetMicEQ(miceqNo);
    }

    public void getMicEQSettings() {
        mServices.getCurrentMicEQSettings();
    }

    // User Eq Presets Manager
    public ArrayList<CtUserEqPresetItem> getAllUserEqPresets() {
        // User presets live in the CtUserEqPresetsManager created in the constructor; none of
        // these preset calls touches mServices.
        return mUserEqPresetsManager.getAllPresets();
    }

    public ArrayList<CtUserEqPresetItem> getDeviceUserEqPresets(String deviceId) {
        return mUserEqPresetsManager.getDevicePresets(deviceId);
    }

    public ArrayList<CtUserEqPresetItem> getDeviceUserEqPresetsByEqBands(
            String deviceId,
            int pre,
            int band1,
            int band2,
            int band3,
            int band4,
            int band5,
            int band6,
            int band7,
            int band8,
            int band9,
            int band10) {
        // The pre value and the ten band values are passed through in order to the preset
        // manager's band lookup.
        return mUserEqPresetsManager.
                getDevicePresetsByEqBands(
                        deviceId,
                        pre,
                        band1,
                        band2,
                        band3,
                        band4,
                        band5,
                        band6,
                        band7,
                        band8,
                        band9,
                        band10);
    }

    public CtUserEqPresetItem getUserEqPreset(int presetId) {
        return mUserEqPresetsManager.getPreset(presetId);
    }

    public int addUserEqPreset(CtUserEqPresetItem item) {
        return mUserEqPresetsManager.addPreset(item);
    }

    public boolean updateUserEqPreset(int presetId, CtUserEqPresetItem item) {
        return mUserEqPresetsManager.updatePreset(presetId, item);
    }

    public boolean removeUserEqPreset(int presetId) {
        return mUserEqPresetsManager.removePreset(presetId);
    }

    // Factory Eq Presets
    public stParamEx getFactoryEqPreset(int index) {
        return mServices.GetFactoryPresetGraphicEQ(index);
    }

    // Profile
    public void initProfile(byte id) {
        mServices.initMalcolmProfile(id);
    }

    public stProfileInfo getProfileInfo(byte id, int slot) {
        return mServices.getMalcolmProfileInfo(id, slot);
    }

    public int getNumProfile(byte id) {
        return mServices.getNumMalcolmProfile(id);
    }

    public void loadProfile(byte id, int slot) {
        mServices.loadMalcolmProfile(id, slot);
    }

    public void saveProfile(byte id, int slot) {
        mServices.saveMalcolmProfile(id, slot);
    }

    public void restoreProfile(byte id, int slot) {
        mServices.restoreMalcolmProfile(id, slot);
    }

    public void getActiveProfile(byte id) {
        // Skipped silently when the device lacks the profiles sub-feature (bit 12), so no callback
        // follows in that case.
        if (supportMalcolmSubFeature(MALCOLM_SUBFEATURE_PROFILES)) {
            mServices.getActiveMalcolmProfile(id);
        }
    }

    // Speaker Configuration
    public boolean supportSpeakerConfiguration() {
        return mServices.supportSpeakerConfiguration();
    }

    public boolean isSpeakerConfigurationSupported(SPEAKER_CONFIGURATION mask) {
        boolean bSupported = true;
        // The manager's value is narrowed to int, keeping its low 32 bits. Each configuration is
        // one bit: a mask of 5 supports HEADPHONES and MULTI_CHANNEL_5_1 but not STEREO_2_0.
        int supportedMask = (int)mServices.getSupportedSpeakerConfiguration();
        switch (mask) {
            case HEADPHONES:
                if((supportedMask & 1) != 1) {
                    bSupported = false;
                }
                break;
            case STEREO_2_0:
                if((supportedMask & 2) != 2) {
                    bSupported = false;
                }
                break;
            case MULTI_CHANNEL_5_1:
                if((supportedMask & 4) != 4) {
                    bSupported = false;
                }
                break;
            default:
                bSupported = false;
                break;
        }
        return bSupported;
    }

    public void getSpeakerConfiguration() {
        mServices.getSpeakerConfiguration();
    }

    public void setSpeakerConfiguration(SPEAKER_CONFIGURATION mask) {
        // Sends the same bit values that isSpeakerConfigurationSupported tests and
        // processSpeakerConfiguration decodes, so a reported value maps back to the same enum
        // constant.
        switch (mask) {
            case HEADPHONES:
                mServices.setSpeakerConfiguration(1);
                break;
            case STEREO_2_0:
                mServices.setSpeakerConfiguration(2);
                break;
            case MULTI_CHANNEL_5_1:
                mServices.setSpeakerConfiguration(4);
                break;
            default:
                break;
        }
    }

    // LED Controls
    public boolean supportLEDControls() {
        return mServices.supportLEDControls();
    }

    public boolean isLEDControlSupported(LED_CONTROL mask) {
        boolean bSupported = true;
        // Each control is tested as its own bit; a mask of 0x0C supports INTENSITY and COLOUR
        // only.
        int supportedMask = (int)mServices.getSupportedLEDControls();
        switch (mask) {
            case ONOFF:
                if((supportedMask & 1) != 1) {
                    bSupported = false;
                }
                break;
            case PULSATION:
                if((supportedMask & 2) != 2) {
                    bSupported = false;
                }
                break;
            case INTENSITY:
                if((supportedMask & 4) != 4) {
                    bSupported = false;
                }
                break;
            case COLOUR:
                if((supportedMask & 8) != 8) {
                    bSupported = false;
                }
                break;
            case DURATION:
                if((supportedMask & 16) != 16) {
                    bSupported = false;
                }
                break;
            case COLOUR_CYCLE_MODE:
                if((supportedMask & 32) != 32) {
                    bSupported = false;
                }
                break;
            default:
                bSupported = false;
                break;
        }
        return bSupported;
    }

    public void getLEDControlData(LED_CONTROL mask) {
        // Selects one LED control by its single-bit value; the reply comes back through
        // processLEDControl.
        switch(mask) {
            case ONOFF:
                mServices.getLEDControlData(1);
                break;
            case PULSATION:
                mServices.getLEDControlData(2);
                break;
            case INTENSITY:
                mServices.getLEDControlData(4);
                break;
            case COLOUR:
                mServices.getLEDControlData(8);
                break;
            case DURATION:
                mServices.getLEDControlData(16);
                break;
            case COLOUR_CYCLE_MODE:
                mServices.getLEDControlData(32);
                break;
            default:
                break;
        }
    }

    public void setLEDControlData(LED_CONTROL mask, int data) {
        // Uses the same bit per control as the getter, and passes data through unchanged.
        switch(mask) {
            case ONOFF:
                mServices.setLEDControlData(1, data);
                break;
            case PULSATION:
                mServices.setLEDControlData(2, data);
                break;
            case INTENSITY:
                mServices.setLEDControlData(4, data);
                break;
            case COLOUR:
                mServices.setLEDControlData(8, data);
                break;
            case DURATION:
                mServices.setLEDControlData(16, data);
                break;
            case COLOUR_CYCLE_MODE:
                mServices.setLEDControlData(32, data);
                break;
            default:
                break;
        }
    }

    public void getDataStore(short id) {
        // Request only; the answer is decoded by id in processDataStore.
        mServices.getDataStore(id);
    }

    public void setDataStore(short id, UUID data) {
        mServices.setDataStore(id, data);
    }

    public void setDataStore(short id, int data) {
        // Narrowed to a byte before sending, so only the low 8 bits survive: 300 is sent as 44 and
        // 255 as -1.
        mServices.setDataStore(id, (byte)data);
    }

    // Connection Control
    public boolean supportAutoConnect() {
        return mServices.supportBluetoothAutoConnect();
    }

    public void getAutoConnect() {
        // Request only; the state arrives later as an AutoConnectCallback.
        mServices.getBluetoothAutoConnectState();
    }

    public void setAutoConnect(boolean enable) {
        mServices.setBluetoothAutoConnectState(enable);
    }

    //Handling data callback from Observable
    private Observer mObserver = new Observer() {
        @Override
        public void update(Observable obj, Object data) {
            CtUtilityLogger.i(TAG, "update()");
            if (obj.equals(mServices)) {
                if (data instanceof CtBluetoothDeviceManagerCallbackWrapper) { // Bluetooth Device Event
                    CtBluetoothDeviceManagerCallbackWrapper deviceWrapper = (CtBluetoothDeviceManagerCallbackWrapper)data;
                    handleEvent(deviceWrapper);
                }
                else if (data instanceof CtSoundCoreManager.EVENT) {
                    CtSoundCoreManager.EVENT sdrEvent = (CtSoundCoreManager.EVENT)data;
                    processSoundCoreMgrEvent(sdrEvent);
                }
            }
        }
    };

    private void handleEvent(CtBluetoothDeviceManagerCallbackWrapper deviceWrapper) {
        // Callback for Processing RFComm Byte Stream
        if  (deviceWrapper.getEvent() == CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM) {
            // Param 0 of an input-stream event holds the command code, read through toString and
            // parsed, so a non-numeric value throws NumberFormatException.
            int nCommand = Integer.parseInt(deviceWrapper.getParam(0).toString());
            switch(nCommand) {
                case CtSoundCoreCommands.SOUNDCORE_COMMAND_ACKNOWLEDGE:
                    CtUtilityLogger.i(TAG, "handleEvent() - Acknowledge");
                    break;
                case CtSoundCoreCommands.SOUNDCORE_COMMAND_GETPARAM:
                    processGetParam(deviceWrapper);
                    break;
                case CtSoundCoreCommands.SOUNDCORE_COMMAND_GETAUDIOLEVELRANGES:
                    CtUtilityLogger.i(TAG, "handleEvent() - Get Audio Level Ranges");
                    processAudioLevel(nCommand, deviceWrapper);
                    break;
                case CtSoundCoreCommands.SOUNDCORE_COMMAND_AUDIOLEVEL:
                    CtUtilityLogger.i(TAG, "handleEvent() - Get Audio Level");
                    processAudioLevel(nCommand, deviceWrapper);
                    break;
                case CtSoundCoreCommands.SOUNDCORE_COMMAND_AUDIOMUTE:
                    CtUtilityLogger.i(TAG, "handleEvent() - Get Audio Mute");
                    processAudioMute(nCommand, deviceWrapper);
                    break;
                case CtSoundCoreCommands.SOUNDCORE_COMMAND_HARDWAREBUTTON:
                    CtUtilityLogger.i(TAG, "handleEvent() - Get Hardware Button");
                    processGetHardwareButtonState(deviceWrapper);
                    break;
                case CtSoundCoreCommands.SOUNDCORE_COMMAND_DATASTORE:
                    processDataStore(deviceWrapper);
                    break;
                case CtSoundCoreCommands.SOUNDCORE_COMMAND_SPEAKERCONFIGURATION:
                    processSpeakerConfiguration(deviceWrapper);
                    break;
                case CtSoundCoreCommands.SOUNDCORE_COMMAND_LEDCONTROL:
                    processLEDControl(deviceWrapper);
                    break;
                case CtSoundCoreCommands.SOUNDCORE_COMMAND_BLUETOOTHAUTOCONNECT:
                    processAutoConnect(deviceWrapper);
                    break;
                case CtSoundCoreCommands.SOUNDCORE_COMMAND_ACTIVEMALCOLMPROFILE:
                    CtUtilityLogger.i(TAG, "handleEvent() - ACTIVEMALCOLMPROFILE");
                    processGetActiveProfile(deviceWrapper);
                    break;
                case CtSoundCoreCommands.SOUNDCORE_COMMAND_FEATURECONTROL:
                    processFeatureControl(deviceWrapper);
                    break;
                default:
                    CtUtilityLogger.i(TAG, "handleEvent() - unhandled command: " + nCommand);
                    break;
            }
        }

        // Callback for Bluetooth Device State Changed
        if  (deviceWrapper.getEvent() == CtBluetoothDeviceManagerEvents.DEVICE_STATE_CHANGED) {
            CtUtilityLogger.i(TAG, "handleEvent() - Get Device State Changed");
            // Any state other than STATE_CONNECTED is reported as disconnected, so every
            // non-connected state produces eDeviceEvent_Disconnected.
            CtBluetoothDevice btDev = (CtBluetoothDevice)deviceWrapper.getParam(0);
            if (btDev.getDeviceState() == CtBluetoothDevice.STATE_CONNECTED) {
                CtUtilityLogger.v(TAG, "handleEvent() - Device State Changed: Connected");
                DeviceEventCallback deviceEventCallback = new DeviceEventCallback(DeviceEvent.eDeviceEvent_Connected);
                // setChanged is needed before each notifyObservers call; without it Observable
                // skips the notification.
                this.setChanged();
                this.notifyObservers(deviceEventCallback);
            }
            else {
                CtUtilityLogger.v(TAG, "handleEvent() - Device State Changed: Disconnected");
                DeviceEventCallback deviceEventCallback = new DeviceEventCallback(DeviceEvent.eDeviceEvent_Disconnected);
                this.setChanged();
                this.notifyObservers(deviceEventCallback);
            }
        }
    }

    private void processGetParam(CtBluetoothDeviceManagerCallbackWrapper deviceWrapper) {

        Object callback = null;
        // Param 1 is the parameter count and selects the layout. A count of 1 means params 2 to 4
        // are feature, parameter enum and value. A count above 1 means param 2 is a whole
        // structure and param 3 a module id.
        int nParams = Integer.parseInt(deviceWrapper.getParam(1).toString());

        if (nParams == 1) {
            etFeature feature = (etFeature)deviceWrapper.getParam(2);
            Object param = deviceWrapper.getParam(3);
            float value = Float.parseFloat(deviceWrapper.getParam(4).toString());

            // The runtime type of the parameter enum picks the GetParamCallback constructor; if
            // none matches, callback stays null.
            if (param instanceof etParam)
                callback = new GetParamCallback(feature, (etParam)param, value);
            else if (param instanceof etParamVIP)
                callback = new GetParamCallback(feature, (etParamVIP)param, value);
            else if (param instanceof etParamDDD)
                callback = new GetParamCallback(feature, (etParamDDD)param, value);
            else if (param instanceof etParamSweepTone)
                callback = new GetParamCallback(feature, (etParamSweepTone)param, value);
            else if (param instanceof etParamRoomCalibration)
                callback = new GetParamCallback(feature, (etParamRoomCalibration)param, value);
        }
        else if (nParams > 1) {
            // The structure is wrapped only when its type matches the module id; a mismatch or an
            // unknown module leaves callback null.
            int moduleId = Integer.parseInt(deviceWrapper.getParam(3).toString());
            if (moduleId == CtSoundCoreManager.MALCOLM_MODULE_ID_PLAYBACK_MGR) {
                if (deviceWrapper.getParam(2) instanceof stParamEx)
                    callback = new GetParamCallback((stParamEx)deviceWrapper.getParam(2));
            }
            else if (moduleId == CtSoundCoreManager.MALCOLM_MODULE_ID_VOICEINPUT_MGR) {
                if (deviceWrapper.getParam(2) instanceof stParamsVIP)
                    callback = new GetParamCallback((stParamsVIP)deviceWrapper.getParam(2));
            }
            else if (moduleId == CtSoundCoreManager.MALCOLM_MODULE_ID_DOLBYDIGITALDECODER_MGR) {
                if (deviceWrapper.getParam(2) instanceof stParamDDD)
                    callback = new GetParamCallback((stParamDDD)deviceWrapper.getParam(2));
            }
        }
        else {
            // Zero or negative counts return without notifying anyone.
            CtUtilityLogger.i(TAG, "processGetParam() - invalid number of params: " + nParams);
            return;
        }

        // Observers are notified even when callback is still null, and then receive null as the
        // data.
        this.setChanged();
        this.notifyObservers(callback);
    }

    private void processGetActiveProfile(CtBluetoothDeviceManagerCallbackWrapper deviceWrapper) {
        // Params 1 and 2 are the id and the profile number, both as decimal strings.
        byte uID = Byte.parseByte(deviceWrapper.getParam(1).toString());
        byte currentProfile = Byte.parseByte(deviceWrapper.getParam(2).toString());
        // Clears the top bit, and the compound assignment casts back to byte, so -127 (0x81)
        // becomes 1 and -1 becomes 127.
        currentProfile &= 0x7F;

        GetProfileCallback callback = new GetProfileCallback(uID, currentProfile);
        this.setChanged();
        this.notifyObservers(callback);
    }

    private void processAudioLevel(int nCommand, CtBluetoothDeviceManagerCallbackWrapper deviceWrapper) {
        // The ranges reply carries no values here; it only tells observers that audio-level
        // support is ready.
        if (nCommand == CtSoundCoreCommands.SOUNDCORE_COMMAND_GETAUDIOLEVELRANGES) {
            DeviceEventCallback deviceEventCallback = new DeviceEventCallback(DeviceEvent.eDeviceEvent_AudioLevelSupportReady);
            this.setChanged();
            this.notifyObservers(deviceEventCallback);
        }
        else if (nCommand == CtSoundCoreCommands.SOUNDCORE_COMMAND_AUDIOLEVEL) {
            // Param 1 is the control id and param 2 the level, parsed as byte and short; text
            // outside those ranges throws NumberFormatException.
            byte uID = Byte.parseByte(deviceWrapper.getParam(1).toString());
            short nTarget = Short.parseShort(deviceWrapper.getParam(2).toString());

            GetAudioLevelCallback callback = new GetAudioLevelCallback(uID, nTarget);
            this.setChanged();
            this.notifyObservers(callback);
        }
    }

    private void processAudioMute(int nCommand, CtBluetoothDeviceManagerCallbackWrapper deviceWrapper) {
        byte uID = Byte.parseByte(deviceWrapper.getParam(1).toString());
        // Boolean.parseBoolean returns true only for "true" in any letter case, so a reply of "1"
        // reads as false.
        boolean bMute = Boolean.parseBoolean(deviceWrapper.getParam(2).toString());

        GetAudioMuteCallback callback = new GetAudioMuteCallback(uID, bMute);
        this.setChanged();
        this.notifyObservers(callback);
    }

    private void processGetHardwareButtonState(CtBluetoothDeviceManagerCallbackWrapper deviceWrapper) {
        // Mode 2 reports that the supported-button list is ready, and mode 1 carries the state
        // bits in param 2; any other mode is ignored.
        int cmdMode = Integer.parseInt(deviceWrapper.getParam(1).toString());
        if (cmdMode == 2) {
            DeviceEventCallback deviceEventCallback = new DeviceEventCallback(DeviceEvent.eDeviceEvent_ButtonSupportedReady);
            this.setChanged();
            this.notifyObservers(deviceEventCallback);
        }
        else if (cmdMode == 1) {
            long uState = Long.parseLong(deviceWrapper.getParam(2).toString());

            GetHardwareButtonCallback callback = new GetHardwareButtonCallback(uState);
            this.setChanged();
            this.notifyObservers(callback);
        }
    }

    private void processSoundCoreMgrEvent(com.fennolor.lib.soundcoreMgr.CtSoundCoreManager.EVENT sdrEvent) {
        // Maps manager events one to one onto callbacks; an event without a case produces no
        // notification.
        switch(sdrEvent) {
            case CONTROL_STATE_REVOKED:
                DeviceEventCallback callback = new DeviceEventCallback(DeviceEvent.eDeviceEvent_ControlRevoke);
                this.setChanged();
                this.notifyObservers(callback);
                break;
            case RFCOMM_DEVICE_SWITCH:
                DeviceEventCallback deviceSwitched = new DeviceEventCallback(DeviceEvent.eDeviceEvent_DeviceSwitched);
                this.setChanged();
                this.notifyObservers(deviceSwitched);
                break;
            case INIT_SPEAKER_PROFILES_COMPLETE:
                // Speaker profiles are reported with id 0 and microphone profiles with id 1.
                ProfileReadyCallback spkcallback = new ProfileReadyCallback((byte) 0);
                this.setChanged();
                this.notifyObservers(spkcallback);
                break;
            case INIT_MICROPHONE_PROFILES_COMPLETE:
                ProfileReadyCallback miccallback = new ProfileReadyCallback((byte) 1);
                this.setChanged();
                this.notifyObservers(miccallback);
                break;
            case QUERY_FEATURE_COMPLETE:
                DeviceEventCallback deviceEventCallback = new DeviceEventCallback(DeviceEvent.eDeviceEvent_DeviceReady);
                this.setChanged();
                this.notifyObservers(deviceEventCallback);
                break;
            case VFX_PRESET_READY:
                // The preset index is read from the manager when the event arrives, not carried by
                // the event; the same holds for the EQ and mic EQ cases below.
                VFXPresetCallback vfxcallback = new VFXPresetCallback(mServices.GetCurrentActiveVoiceFXPresetIndex());
                this.setChanged();
                this.notifyObservers(vfxcallback);
                break;
            case RFCOMM_CONNECT_FAILURE:
                DeviceEventCallback deviceConnectFailure = new DeviceEventCallback(DeviceEvent.eDeviceEvent_RFCommConnectFailure);
                this.setChanged();
                this.notifyObservers(deviceConnectFailure);
                break;
            case CONTROL_STATE_ERROR:
                DeviceEventCallback deviceControlStateError = new DeviceEventCallback(DeviceEvent.eDeviceEvent_ControlStateError);
                this.setChanged();
                this.notifyObservers(deviceControlStateError);
                break;
            case EQ_PRESET_UPDATED:
                EQPresetCallback eqcallback = new EQPresetCallback(mServices.GetCurrentActiveGraphicEQPresetIndex());
                this.setChanged();
                this.notifyObservers(eqcallback);
                break;
            case MIC_EQ_PRESET_READY:
                MicEQPresetCallback miceqcallback = new MicEQPresetCallback(mServices.GetCurrentActiveMicEQPresetIndex());
                this.setChanged();
                this.notifyObservers(miceqcallback);
                break;
            default:
                break;
        }
    }

    private void processAutoConnect(CtBluetoothDeviceManagerCallbackWrapper deviceWrapper) {
        // Only a byte value of exactly 1 counts as active; 0, 2 or -1 all give false.
        boolean isActive = (1 == Byte.parseByte(deviceWrapper.getParam(1).toString()));
        AutoConnectCallback callback = new AutoConnectCallback(isActive);
        this.setChanged();
        this.notifyObservers(callback);
    }

    private void processFeatureControl(CtBluetoothDeviceManagerCallbackWrapper deviceWrapper) {
        // Only operation 1 is forwarded, with its status as a long parsed from param 2; other
        // operations produce no callback.
        int nOperation = Byte.parseByte(deviceWrapper.getParam(1).toString());
        if (nOperation == 1) {
            long status = Long.parseLong(deviceWrapper.getParam(2).toString());
            GetFeatureControlStatusCallback callback = new GetFeatureControlStatusCallback(status);
            this.setChanged();
            this.notifyObservers(callback);
        }
    }

    private void processLEDControl(CtBluetoothDeviceManagerCallbackWrapper deviceWrapper){
        // Param 2 is a single LED control bit and param 3 its data; param 1 is not read here.
        int LEDMask = Integer.parseInt(deviceWrapper.getParam(2).toString());
        int ledData = Integer.parseInt(deviceWrapper.getParam(3).toString());
        LED_CONTROL mask;
        switch (LEDMask) {
            case 1:
                mask = LED_CONTROL.ONOFF;
                break;
            case 2:
                mask = LED_CONTROL.PULSATION;
                break;
            case 4:
                mask = LED_CONTROL.INTENSITY;
                break;
            case 8:
                mask = LED_CONTROL.COLOUR;
                break;
            case 16:
                mask = LED_CONTROL.DURATION;
                break;
            case 32:
                mask = LED_CONTROL.COLOUR_CYCLE_MODE;
                break;
            default:
                // A value that is not exactly one of the six bits, such as 3, returns without
                // notifying anyone.
                return;
        }
        LEDControlCallback callback = new LEDControlCallback(mask, ledData);
        this.setChanged();
        this.notifyObservers(callback);
    }

    private void processSpeakerConfiguration(CtBluetoothDeviceManagerCallbackWrapper deviceWrapper) {
        // Param 2 holds a single configuration bit; a combined value such as 3 is dropped without
        // notifying anyone.
        int snData = Integer.parseInt(deviceWrapper.getParam(2).toString());
        SPEAKER_CONFIGURATION speakerConfiguration;
        switch (snData) {
            case 1:
                speakerConfiguration = SPEAKER_CONFIGURATION.HEADPHONES;
                break;
            case 2:
                speakerConfiguration = SPEAKER_CONFIGURATION.STEREO_2_0;
                break;
            case 4:
                speakerConfiguration = SPEAKER_CONFIGURATION.MULTI_CHANNEL_5_1;
                break;
            default:
                return;
        }
        SpeakerConfigurationCallback callback = new SpeakerConfigurationCallback(speakerConfiguration);
        this.setChanged();
        this.notifyObservers(callback);
    }

    private void processDataStore(CtBluetoothDeviceManagerCallbackWrapper deviceWrapper){
        // Param 1 selects how param 2 is parsed: id 1 as a UUID string and id 2 as a decimal int;
        // other ids are dropped.
        int snID = Integer.parseInt(deviceWrapper.getParam(1).toString());
        DataStoreCallback callback;
        switch (snID) {
            case 1: // UUID data
                UUID uuidData = UUID.fromString(deviceWrapper.getParam(2).toString());
                callback = new DataStoreCallback(snID, uuidData);
                break;
            case 2: // integer data
                int intData = Integer.parseInt(deviceWrapper.getParam(2).toString());
                callback = new DataStoreCallback(snID, intData);
                break;
            default:
                return;
        }
        this.setChanged();
        this.notifyObservers(callback);
    }

    /**
     * Inner thread that owns the looper serving sHandler; it runs until cancel quits that looper.
     */
    class HandlerCreationThread extends Thread {
        Looper myLooper;
        DeviceControl deviceControl;
        final CountDownLatch mHandlerCreated = new CountDownLatch(1);

        HandlerCreationThread(DeviceControl deviceControl) {
            this.deviceControl = deviceControl;
        }

        @Override
        public void run() {
            // prepare must come before the Handler is created, because Handler's no-argument
            // constructor binds to the current thread's Looper and throws if there is none.
            Looper.prepare();
            // Stored before the latch is counted down, so cancel can reach the looper once the
            // constructor has returned.
            myLooper = Looper.myLooper();
            sHandler = new StaticHandler(deviceControl);
            // Counted down before loop(), because loop() blocks for the thread's whole life and
            // the constructor would otherwise wait forever.
            mHandlerCreated.countDown();
            Looper.loop();
        }

        public void cancel() {
            // Quitting ends loop() and with it the thread; messages still queued are not
            // processed.
            myLooper.quit();
        }
    }

    /**
     * Static, with only a weak reference, so queued messages do not keep a DeviceControl
     * reachable; once the target is collected, messages are dropped.
     */
    static class StaticHandler extends Handler {
        private WeakReference<DeviceControl> mTarget = null;

        StaticHandler(DeviceControl target) {
            mTarget = new WeakReference<DeviceControl>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceControl target = mTarget.get();
            if (null != target) {
                switch (msg.what) {
                    case MSG_PARAM_CALLBACK: {
                        // Runs on the looper thread, so observers of setProperty's echo are called
                        // there rather than on the thread that called setProperty.
                        GetParamCallback result = (GetParamCallback) msg.obj;
                        target.setChanged();
                        target.notifyObservers(result);
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }
}
