package com.fennolor.lib.soundcoreMgr;
import com.fennolor.lib.utility.CtUtilityChecksum;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManagerEvents;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class CtSoundCoreManager extends Observable implements Observer {

    /** Malcolm profile **/
    private ArrayList<stProfileInfo> m_malcolmProfilePlayback;
    private ArrayList<stProfileInfo> m_malcolmProfileRecord;

    private boolean m_IsInControl = false;
    private boolean m_IsFeature_MalcolmEfxSupported = false;
    private boolean m_IsFeature_HwCtrlSupported = false;

    private boolean m_IsFeature_AdvCtrlSupported = false;
    private boolean m_IsFeature_FeatureCtrlSupported = false;
    private boolean m_IsFeature_MalcolmProfileSupported = false;
    private boolean m_IsFeature_AudioControlSupported = false;
    private boolean m_IsFeature_HwButtonSupported = false;
    private boolean m_IsFeature_BatteryControlSupported = false;
    private boolean m_IsFeature_SpeakerConfigurationSupported = false;


    private boolean m_AudioLevelInitComplete = false;
    private boolean m_HardwareButtonInitComplete = false;
    private boolean m_SpeakerConfigurationInitComplete = false;
    private long m_supportedHardwareButtonMask = 0;
    private long m_supportedHardwareButtonStatusSupportMask = 0;
    private long m_supportedSpeakerConfigurationMask = 0;

    private boolean m_IsSubFeature_BTAutoConnectSupported = false;
    private boolean m_IsSubFeature_RoomCalibrationSupported = false;
    private boolean m_IsSubFeature_BTModularSystemSetupSupported = false;
    private boolean m_IsSubFeature_I2CPassthroughSupported = false;
    private boolean m_IsSubFeature_LEDControlSupported = false;


    private boolean m_LEDControlInitComplete = false;
    private long m_supportedLEDControlMask = 0;
    private boolean m_CalibrationIsInit = false;
    private byte m_CalibrationCoeffient[] = null;
    private int m_CalibrationOperation = -1;
    private int m_CalibrationNumPresets = 0;
    private stRoomCalibrationInfo m_CalibrationSetupParam = null;
    private ArrayList<stRoomCalibrationPresetInfo> m_CalibrationPresets = new ArrayList<stRoomCalibrationPresetInfo>();

    private stBatteryControl m_BatteryControl = null;
    private stFeatureControl m_FeatureControl = null;

    private ArrayList<stAudioControl> m_audioControlList = null;
    private int m_MaxPayLoadSize = 16;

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
        MIC_EQ_PRESET_READY
    }


    private void initMalcolmSubFeatures() {
        initMalcolmParam();
        if (m_IsFeature_MalcolmProfileSupported) {
            initMalcolmProfile();
        }

    }

    private void initMalcolmParam() {
        byte[] opType = {(byte) 0};
        sendCommandRfcomm(20, opType, opType.length);

        opType = new byte[]{(byte) 0};
        sendCommandRfcomm(21, opType, opType.length);

    }

    private void initMalcolmProfile() {
        initMalcolmProfile((byte) 0);
        initMalcolmProfile((byte) 1);
    }

    public void initMalcolmProfile(byte type) {

        if (m_IsFeature_MalcolmProfileSupported) {
            switch (type) {
                case 0:    // Playback profiles
                    if (m_malcolmProfilePlayback == null) {
                        byte[] opType = {0};
                        sendCommandRfcomm(25, opType,
                                opType.length);
                    } else {
                        giveNotification(EVENT.INIT_SPEAKER_PROFILES_COMPLETE);
                    }
                    break;
                case 1:    // Record profiles
                    if (m_malcolmProfileRecord == null) {
                        byte[] opType = {1};
                        sendCommandRfcomm(25, opType,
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

    public void getActiveMalcolmProfile(byte type) {
        byte[] opType = new byte[]{1, type};
        sendCommandRfcomm(26, opType,
                opType.length);
    }

    public void getDefaultMalcolmProfile(byte type) {
        byte[] opType = new byte[]{type};
        sendCommandRfcomm(30, opType,
                opType.length);
    }

    public void loadMalcolmProfile(byte type, int index) {
        if (index < getNumMalcolmProfile(type)) {
            byte[] opType = new byte[]{0, type, (byte) index};
            sendCommandRfcomm(26, opType,
                    opType.length);
            commitSettings();
        }
    }

    public void saveMalcolmProfile(byte type, int index) {
        if (index < getNumMalcolmProfile(type)) {
            byte[] opType = new byte[]{0, type, (byte) index};
            sendCommandRfcomm(28, opType, opType.length);

        }
    }

    public void restoreMalcolmProfile(byte type, int index) {

        if (index < getNumMalcolmProfile(type)) {
            byte[] opType = new byte[]{1, type, (byte) index};
            sendCommandRfcomm(28, opType, opType.length);
        }

    }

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

    private boolean initSupportedHardwareButtons() {
        boolean ret = true;

        if (m_IsFeature_HwButtonSupported) {
            if (!m_HardwareButtonInitComplete) {

                byte[] opType = new byte[]{3};
                sendCommandRfcomm(38, opType, opType.length);

                opType = new byte[]{2};
                sendCommandRfcomm(38, opType, opType.length);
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

    public boolean getHardwareButtonStates() {
        boolean ret = true;

        if (m_IsFeature_HwButtonSupported) {
            byte[] opType = new byte[]{1};
            sendCommandRfcomm(38, opType, opType.length);
        } else {
            ret = false;
        }

        return ret;
    }

    public boolean setHardwareButtonState(int id, boolean state) {
        boolean ret = true;

        if (m_IsFeature_HwButtonSupported) {
            CtUtilityLogger.i("CtSoundCoreManager", "setHardwareButtonState, id:" + id + " state : " + state);

            byte[] opType = new byte[3];
            opType[0] = 0;
            opType[1] = (byte) id;
            opType[2] = (byte) (state ? 0x01 : 0x00);

            sendCommandRfcomm(38, opType, opType.length);
            //Button without status support, commit the setting
            if ((getHardwareButtonStatusSupportMask(id) & m_supportedHardwareButtonStatusSupportMask) == 0)
                commitSettings();
        } else {
            ret = false;
        }

        return ret;
    }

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

    private boolean initSupportedLEDControls() {
        boolean ret = true;
        if (m_IsSubFeature_LEDControlSupported) {
            if (!m_LEDControlInitComplete) {

                byte[] opType = new byte[]{2};
                sendCommandRfcomm(58, opType, opType.length);
            }
        } else {
            ret = false;
        }

        return ret;
    }

    public long getSupportedLEDControls() {
        return m_supportedLEDControlMask;
    }

    public boolean getLEDControlData(int controlMask) {

        boolean ret = true;

        if (m_IsSubFeature_LEDControlSupported) {
            byte[] opType = new byte[]{1, (byte) (controlMask & 0xFF), (byte) ((controlMask >> 8) & 0xFF),
                    (byte) ((controlMask >> 16) & 0xFF), (byte) ((controlMask >> 24) & 0xFF)};
            sendCommandRfcomm(58, opType, opType.length);
        } else {
            ret = false;
        }

        return ret;
    }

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

            sendCommandRfcomm(58, opType, opType.length);
            commitSettings();
        } else {
            ret = false;
        }

        return ret;
    }


    public boolean supportBatteryControl() {
        return m_IsFeature_BatteryControlSupported;
    }

    private boolean initSupportedBatteryControl() {
        boolean ret = true;

        if (m_IsFeature_BatteryControlSupported) {
            m_BatteryControl = new stBatteryControl();
            byte[] opType = new byte[]{2};
            sendCommandRfcomm(39, opType, opType.length);
            sendCommandRfcomm(40, opType, opType.length);
        } else {
            ret = false;
        }


        return ret;

    }

    public stBatteryControl getBatteryControl() {
        return m_BatteryControl;
    }

    public boolean getBatteryLevel() {
        boolean ret = true;
        if (m_IsFeature_BatteryControlSupported) {
            byte[] opType = new byte[]{1};
            sendCommandRfcomm(39, opType, opType.length);
        } else {
            ret = false;
        }

        return ret;
    }

    public boolean getBatteryStatus() {
        boolean ret = true;
        if (m_IsFeature_BatteryControlSupported) {
            byte[] opType = new byte[]{1};
            sendCommandRfcomm(40, opType, opType.length);
        } else {
            ret = false;
        }

        return ret;
    }


    public boolean supportSpeakerConfiguration() {
        return m_IsFeature_SpeakerConfigurationSupported;
    }


    private boolean initSupportedSpeakerConfiguration() {
        boolean ret = true;
        if (m_IsFeature_SpeakerConfigurationSupported) {

            if (!m_SpeakerConfigurationInitComplete) {
                byte[] opType = new byte[]{2};
                sendCommandRfcomm(41, opType, opType.length);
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


    public boolean getSpeakerConfiguration() {

        byte[] opType = new byte[]{1};
        sendCommandRfcomm(41, opType, opType.length);

        return true;
    }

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

            sendCommandRfcomm(41, opType, opType.length);
            commitSettings();
        } else {
            ret = false;
        }
        return ret;
    }


    private boolean initSupportedAudioControls() {

        sendCommandRfcomm(33, null, 0);

        return true;
    }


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
            sendCommandRfcomm(34, cmdData, cmdData.length);
        }
        return requestSend;
    }

    public ArrayList<stAudioControl> getAllAudioControls() {
        return isAudioControlReady() ? m_audioControlList : null;
    }


    public boolean getAudioLevel(byte index) {
        byte[] opType = new byte[]{1, index};
        sendCommandRfcomm(35, opType, opType.length);
        return true;
    }

    public boolean setAudioLevel(byte index, short level) {
        boolean ret = true;
        if ((m_audioControlList != null) && (index >= 0) && (index < m_audioControlList.size())) {
            stAudioControl audioControl = m_audioControlList.get(index);
            if (audioControl.isDBLevel() || ((level >= audioControl.getMinLevel()) && (level <= audioControl.getMaxLevel()))) {
                byte[] opType = new byte[]{0, index, (byte) (level & 0x00FF), (byte) ((level >> 8) & 0x00FF)};
                sendCommandRfcomm(35, opType, opType.length);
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
        sendCommandRfcomm(36, opType, opType.length);
    }

    public void setAudioMute(byte idx, boolean state) {
        CtUtilityLogger.i("CtSoundCoreManager", "setAudioMute, id: " + idx + " state: " + state);
        byte[] opType = new byte[3];
        opType[0] = 0;
        opType[1] = idx;
        opType[2] = (byte) (state == false ? 0x00 : 0x01);
        sendCommandRfcomm(36, opType, opType.length);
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
            sendCommandRfcomm(49, opType,
                    opType.length);
        } else {
            ret = false;
        }

        return ret;
    }

    public void setBluetoothAutoConnectState(boolean state) {
        if (supportBluetoothAutoConnect()) {
            byte[] opType = new byte[2];
            opType[0] = 0;
            opType[1] = (byte) (state ? 0x01 : 0x00);
            sendCommandRfcomm(49, opType,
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
            sendCommandRfcomm(57, opType,
                    opType.length);
        } else {
            ret = false;
        }


        return ret;
    }

    public boolean setFeatureControlStatus(stFeatureControl.Feature feature, boolean status) {

        byte[] opType = new byte[3];
        opType[0] = 0;
        opType[1] = (byte) feature.ordinal();
        opType[2] = (byte) (status ? 1 : 0);
        sendCommandRfcomm(57, opType,
                opType.length);
        commitSettings();
        return true;
    }


    public void initRoomCalibration() {
        if (m_IsSubFeature_RoomCalibrationSupported) {

            if (!m_CalibrationIsInit) {
                byte[] opType = null;
                sendCommandRfcomm(50, opType, 0);
                queryPresetsInfo();
            } else {
                giveNotification(EVENT.INIT_ROOM_CALIBRATION_COMPLETE);
            }
        } else {
            CtUtilityLogger.e("CtSoundCoreManager", "Room Calibration feature not supported.");
        }
    }

    private void queryPresetsInfo() {
        byte[] opType = new byte[]{2};
        sendCommandRfcomm(54,
                opType, opType.length);
    }

    public void startRoomCalibrationSweepTone(int channel) {
        int op = 1;    // Start sweep tone.

        byte[] opType = new byte[]{(byte) op, (byte) channel};
        sendCommandRfcomm(51,
                opType, opType.length);

    }

    public void stopRoomCalibrationSweepTone(int channel) {
        int op = 2;    // Stop sweep tone.

        byte[] opType = new byte[]{(byte) op, (byte) channel};
        sendCommandRfcomm(51,
                opType, opType.length);

    }

    public void setRoomCalibrationCoefficient(int presetIndex, byte data[]) {
        setRoomCalibrationCoefficient(presetIndex, -1, data);
    }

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
            sendCommandRfcomm(52,
                    opType, opType.length);
        } else {
            m_CalibrationOperation = -1;
            m_CalibrationCoeffient = null;
        }

    }

    private void setRoomCalibrationCoefficientPacket() {
        if (m_CalibrationCoeffient != null) {
            byte[] opType = new byte[3 + m_CalibrationCoeffient.length];
            // Packet info
            opType[0] = 0;
            opType[1] = 0;
            opType[2] = (byte) (m_CalibrationCoeffient.length);
            // Copy coefficient
            System.arraycopy(m_CalibrationCoeffient, 0, opType, 3, m_CalibrationCoeffient.length);

            sendCommandRfcomm(53,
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

    public void getRoomCalibrationCoefficient(int presetIndex, int channel) {
        if (m_CalibrationSetupParam.supportGetCoefficient()) {
            m_CalibrationOperation = 1;        // Get operation
            byte[] opType = new byte[]{(byte) m_CalibrationOperation, (byte) presetIndex,
                    (byte) channel};
            sendCommandRfcomm(52,
                    opType, opType.length);
        } else {
            CtUtilityLogger.e("CtSoundCoreManager", "Get room calibration coefficient operation not supported for "
                    + "this device.");
        }

    }

    private void getRoomCalibrationCoefficientPacket() {
        byte[] opType = null;
        sendCommandRfcomm(53,
                opType, 0);
    }

    public int getRoomCalibrationNumPresets() {
        return m_CalibrationNumPresets;
    }

    public stRoomCalibrationInfo getRoomCalibrationSetupParam() {
        return m_CalibrationSetupParam;
    }

    public stRoomCalibrationPresetInfo getRoomCalibrationPresetInfo(int presetIndex) {
        stRoomCalibrationPresetInfo preset = m_CalibrationPresets.get(presetIndex);

        return preset;
    }

    private void getRoomCalibrationPresetName(int presetIndex) {
        byte id = (byte) presetIndex;
        byte opType[] = new byte[]{1, id};

        sendCommandRfcomm(56,
                opType, opType.length);
    }

}
