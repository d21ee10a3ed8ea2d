package com.fennolor.lib.soundcoreMgr;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.fennolor.lib.soundcoreMgr.config.SoundCoreManagerConfig;
import com.fennolor.lib.utility.CtUtilityErrorSim;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.ossrv.bluetooth.CtBluetoothDevice;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManager;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class CtSoundCoreManager extends Observable implements Observer
{    
    public static enum EVENT
    {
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
        MIC_EQ_PRESET_READY
    }
    
    private static final UUID      SBAXX_UUID_SPP                          = UUID.fromString("C1ABBDD7-6B68-4B3E-846C-98987A4CA639"); // SPP UUID
    private static SoundCoreManagerConfig theConfig = null;

    private int m_DeviceID = 0;
    private ArrayList<stProfileInfo> m_malcolmProfilePlayback = null;
    private ArrayList<stProfileInfo> m_malcolmProfileRecord = null;
    private byte m_profileTotal[] = { 0, 0 };
    private byte m_isCurrInfoQueryType = 0;

    private boolean m_featureQueried = false;
    private boolean m_malcolm_subfeatureQueried = false;
    private boolean m_hardware_subfeatureQueried = false;
    private boolean m_hardware_subfeatureDetailsQueried = false;
    private boolean m_advanced_subfeatureQueried = false;
    private boolean m_featurectrl_subfeatureQueried = false;
    private boolean m_IsInControl = false;

    // Feature Status Check
    private boolean m_IsFeature_GeneralSupported = false;
    private boolean m_IsFeature_MalcolmEfxSupported = false;
    private boolean m_IsFeature_HwCtrlSupported = false;
    private boolean m_IsFeature_AdvCtrlSupported = false;
    private boolean m_IsFeature_FeatureCtrlSupported = false;
    private boolean m_IsFeature_MalcolmProfileSupported = false;
    private boolean m_MalcolmParamInitComplete = false;
    private boolean m_SpkProfileInitComplete = false;
    private boolean m_MicProfileInitComplete = false;
    private int m_supportedMalcolmSubFeatureMask = 0x0000;
    private SparseIntArray m_MalcolmParamConfig = new SparseIntArray();
    private SparseIntArray m_MalcolmParamConfigVIP = new SparseIntArray();
    private SparseIntArray m_MalcolmParamConfigDDD = new SparseIntArray();
    private SparseArray<stParamRange> m_MalcolmParamCustomRange = new SparseArray<stParamRange>();
    private SparseArray<stParamRange> m_MalcolmParamCustomRangeVIP = new SparseArray<stParamRange>();
    private SparseArray<stParamRange> m_MalcolmParamCustomRangeDDD = new SparseArray<stParamRange>();

    private boolean m_IsFeature_AudioControlSupported = false;
    private boolean m_IsFeature_HwButtonSupported = false;
    private boolean m_IsFeature_BatteryControlSupported = false;
    private boolean m_IsFeature_SpeakerConfigurationSupported = false;

    private boolean m_AudioLevelInitComplete = false;
    private boolean m_HardwareButtonInitComplete = false;
    private boolean m_BatteryControlInitComplete = false;
    private boolean m_SpeakerConfigurationInitComplete = false;
    private long m_supportedHardwareSubFeatureMask = 0x00000000L;
    private long m_supportedHardwareButtonMask = 0x00000000L;
    private long m_supportedHardwareButtonStatusSupportMask = 0x00000000L;
    private long m_supportedSpeakerConfigurationMask = 0x00000000L;

    private boolean m_IsSubFeature_BTAutoConnectSupported = false;
    private boolean m_IsSubFeature_RoomCalibrationSupported = false;
    private boolean m_IsSubFeature_BTModularSystemSetupSupported = false;
    private boolean m_IsSubFeature_I2CPassthroughSupported = false;
    private boolean m_IsSubFeature_LEDControlSupported = false;
    private boolean m_LEDControlInitComplete = false;
    private long m_supportedLEDControlMask = 0x00000000L;

    private boolean m_FeatureControlReadWriteInitComplete = false;
    private boolean m_FeatureControlReadOnlyInitComplete = false;
    private boolean m_FeatureControlWriteOnlyInitComplete = false;

    private boolean m_AudioControlTypeSpeaker = false;
    private boolean m_AudioControlTypeHeadPhone = false;
    private boolean m_AudioControlTypeMic = false;

    private boolean m_IsSubFeature_MSS_UIAckSupported = false;
    private boolean m_ModularSystemSetupIsInit = false;

    private stBatteryControl m_BatteryControl = null;
    private stFeatureControl m_FeatureControl = null;
    private ArrayList<stAudioControl> m_audioControlList = null;
    
    private CommandThread m_CommandThread = null;
    private ResponseThread m_ResponseThread = null;

    private CtBluetoothDevice m_BTDev = null;
    private CtBluetoothDeviceManager m_BTDevManager = null;
    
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
    

    private void checkAndQueryDeviceFeature() {
        String deviceName;
        CtBluetoothDevice btDev = m_BTDevManager.getConnectedMediaBluetoothDevice();
        
        if (btDev != null) {
            if (m_BTDev == null || !m_BTDev.equals(btDev)) {
                setActiveBTDevice(btDev);
            }
            
            deviceName = m_BTDev.getName();
            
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
        
        if (m_CommandThread != null) {
            m_CommandThread.resetQueue();
        }
        
        if (m_ResponseThread != null) {
            m_ResponseThread.resetQueue();
        }
    }

    public void setActiveBTDevice(CtBluetoothDevice btDev) {
        synchronized (m_BTDeviceLock) {
            if (m_BTDev == null) {
                reset(); // Reset to ensure all data is reset before pointing to new device
                m_BTDev = btDev;
            } else if (!m_BTDev.equals(btDev)) {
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
    
    public boolean supportCreativeSPP() {
        return m_BTDev.supportSPPUuid(SBAXX_UUID_SPP);
    }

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

    private void queryFeature() {
        if (m_BTDev != null) {

            if (!m_featureQueried) {
                if (connectRFComm()) {
                    // Initial command sequence sent once the RFCOMM link is open
                    byte[] writeRequest = {(byte)0, (byte)1};
                    sendCommandRfcomm (1, writeRequest, writeRequest.length);
                    byte[] data = {0};
                    sendCommandRfcomm(7, data, data.length);
                    sendCommandRfcomm (3, null, 0);
                    sendCommandRfcomm(5, null, 0);
                }
            } else {
                CtUtilityLogger.w("CtSoundCoreManager", "Feature already queried!");
            }

        } else {
            CtUtilityLogger.w("CtSoundCoreManager", "No connected device to query feature!");
        }
    }

    private void querySubFeatures() {
        if (m_IsFeature_MalcolmEfxSupported) {
            if (!m_malcolm_subfeatureQueried) {
                // Query Malcolm effect sub-features
                sendCommandRfcomm(16, null, 0);
            } else {
                m_MalcolmParamInitComplete = m_malcolm_subfeatureQueried;
            }
        }

        if (m_IsFeature_HwCtrlSupported) {
            if (!m_hardware_subfeatureQueried) {
                // Query hardware control sub-features
                sendCommandRfcomm(32, null, 0);

            } else {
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
                sendCommandRfcomm(48, null, 0);
            } else {
                m_LEDControlInitComplete = m_IsSubFeature_LEDControlSupported;
            }
        }

        if (m_IsFeature_FeatureCtrlSupported) {
            if (!m_featurectrl_subfeatureQueried) {
                // Query feature control for each operation type (2, 3, 4)
                byte[] data = {(byte) 0x02};
                sendCommandRfcomm(57, data, data.length);

                data = new byte[] {(byte) 0x03};
                sendCommandRfcomm(57, data, data.length);

                data = new byte[] {(byte) 0x04};
                sendCommandRfcomm(57, data, data.length);
            }
        }

        notifyQueryFeatureComplete();
    }
    
    private void notifyQueryFeatureComplete() {
        if (!m_featureQueried) {
            boolean feature_MalcolmEfxInitComplete = (!m_IsFeature_MalcolmEfxSupported);
            boolean feature_HwCtrlInitComplete = (!m_IsFeature_HwCtrlSupported);
            boolean feature_AdvCtrlInitComplete = (!m_IsFeature_AdvCtrlSupported);
            boolean feature_FeatureCtrlInitComplete = (!m_IsFeature_FeatureCtrlSupported);
            
            if (m_IsFeature_MalcolmEfxSupported) {
                feature_MalcolmEfxInitComplete = m_malcolm_subfeatureQueried && m_MalcolmParamInitComplete;
                if (m_IsFeature_MalcolmProfileSupported) {
                    feature_MalcolmEfxInitComplete = feature_MalcolmEfxInitComplete && m_SpkProfileInitComplete && m_MicProfileInitComplete;
                }
            }
            
            if (m_IsFeature_HwCtrlSupported) {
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
    
    public boolean isDeviceReady() {
        return m_BTDev != null ? m_featureQueried : false;
    }
}
