package com.fennolor.lib.soundcoreMgr;

import com.fennolor.lib.utility.CtUtilityLogger;
import java.util.Observable;
import java.util.Observer;

/**
 * Handling of incoming VIP and DDD parameter packets, the Malcolm module and feature lookups,
 * and the helpers that request the current EQ, VFX and mic EQ settings.
 */
public class CtSoundCoreManager extends Observable implements Observer {

    private static final int MALCOLM_VFXPRESETS_NUMPARAM = CtSoundCoreManager.m_vfxParams.length;
    private static final int MALCOLM_GEQPRESETS_NUMPARAM = CtSoundCoreManager.m_geqParams.length;
    private static final int MALCOLM_MICEQPRESETS_NUMPARAM = CtSoundCoreManager.m_miceqParams.length;

    private float m_vfxPresets[] = new float[MALCOLM_VFXPRESETS_NUMPARAM];
    private float m_miceqPresets[] = new float[MALCOLM_MICEQPRESETS_NUMPARAM];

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
            paramMicEQ = handleParamsVIP_MicEQ(arrayParam, paramIndex);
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

            ret = 150;   // all effects and calibrator module

        } else if ((feature.compareTo(etFeature.eFeature_Effects_AEC) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_MicSmartVolume) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_NoiseReduction) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_VoiceFocus) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_VoiceFX) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_DualMicEndFiring) == 0)
                || (feature.compareTo(etFeature.eFeature_Effects_MicEQ) == 0)) {

            ret = 149;   // VIP (AEC) module

        } else if ((feature.compareTo(etFeature.eFeature_DolbyDigital) == 0)
                || (feature.compareTo(etFeature.eFeature_DynamicRangeCompression) == 0)) {

            ret = 151;   // DDD module

        } else if (feature.compareTo(etFeature.eFeature_SweepTone) == 0) {
            ret = 73;    // sweep tone module

        } else if (feature.compareTo(etFeature.eFeature_RoomCalibration) == 0) {
            ret = 143;   // room calibration module

        } else if (feature.compareTo(etFeature.eFeature_MasterControl) == 0) {
            ret = 141;   // master control module

        } else {
            CtUtilityLogger.e("CtSoundCoreManager", "Unknown Malcolm feature : " + feature);
        }

        return ret;
    }

    private etFeature getFeatureID(int moduleID, int param) {
        etFeature featureID = etFeature.eFeature_Invalid;

        if (moduleID == 73) {
            if (param == etParamSweepTone.eParamSweepTone_Duration.ordinal()) {
                featureID = etFeature.eFeature_SweepTone;
            }
        } else if (moduleID == 143) {
            if (param == etParamRoomCalibration.eParamSpkEq_Enable.ordinal()) {
                featureID = etFeature.eFeature_RoomCalibration;
            }
        } else if (moduleID == 150) {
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
        } else if (moduleID == 149) {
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
        } else if (moduleID == 151) {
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

    private etParam getParamID(int moduleID, int paramID) {
        etParam param = etParam.eParam_Invalid;

        if (moduleID == 150) {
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

        if (moduleID == 149) {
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

        if (moduleID == 151) {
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

    private etParamSweepTone getParamSweepToneID(int moduleID, int paramID) {
        etParamSweepTone paramSweepTone = etParamSweepTone.eParamSweepTone_Undefined;
        if (moduleID == 73) {
            if (etParamSweepTone.eParamSweepTone_Duration.ordinal() == paramID) {
                paramSweepTone = etParamSweepTone.eParamSweepTone_Duration;
            }
        }
        return paramSweepTone;
    }

    private etParamRoomCalibration getParamRoomCalibrationID(int moduleID, int paramID) {
        etParamRoomCalibration paramRoomCalibration = etParamRoomCalibration.eParam_Invalid;
        if (moduleID == 143) {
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

}
