package com.fennolor.lib.soundcoreMgr;

import android.util.SparseArray;
import android.util.SparseIntArray;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.lib.utility.CtUtilityString;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManagerEvents;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

public class CtSoundCoreManager extends Observable implements Observer
{
	private static StaticDelayActionHandler s_DelayActionHandler = null;
	private static boolean m_TestMode = false;

	private int m_DeviceID = 0;

	private ArrayList<stProfileInfo> m_malcolmProfilePlayback = null;
	private ArrayList<stProfileInfo> m_malcolmProfileRecord = null;
	private byte[] m_profileTotal = {0,0};
	private byte m_isCurrInfoQueryType = (byte)0;

	private boolean m_malcolm_subfeatureQueried = false;
	private boolean m_hardware_subfeatureQueried = false;
	private boolean m_hardware_subfeatureDetailsQueried = false;
	private boolean m_advanced_subfeatureQueried = false;
	private boolean m_featurectrl_subfeatureQueried = false;
	private boolean m_IsInControl = false;
	private boolean m_IsFeature_GeneralSupported = false;	
	private boolean m_IsFeature_MalcolmEfxSupported = false;		
	private boolean m_IsFeature_HwCtrlSupported = false;
	private boolean m_IsFeature_AdvCtrlSupported = false;
	private boolean m_IsFeature_FeatureCtrlSupported = false;	
	private boolean m_IsFeature_MalcolmProfileSupported = false;
	private boolean m_MalcolmParamInitComplete = false;
	private boolean m_SpkProfileInitComplete = false;
	private boolean m_MicProfileInitComplete = false;
	private int m_supportedMalcolmSubFeatureMask = 0;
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
	private long m_supportedHardwareSubFeatureMask = 0;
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
	private boolean m_FeatureControlReadWriteInitComplete = false;
	private boolean m_FeatureControlReadOnlyInitComplete = false;
	private boolean m_FeatureControlWriteOnlyInitComplete = false;

	private boolean m_CalibrationIsInit = false;
	private int m_CalibrationNumPackets = 0;
	private int m_CalibrationNumPresets = 0;
	private stRoomCalibrationInfo m_CalibrationSetupParam = null;
	private ArrayList<stRoomCalibrationPresetInfo> m_CalibrationPresets = new ArrayList<stRoomCalibrationPresetInfo>();

	private boolean m_IsSubFeature_MSS_UIAckSupported = false;		
	private boolean m_ModularSystemSetupIsInit = false;

	private stBatteryControl m_BatteryControl = null;
	private stFeatureControl m_FeatureControl = null;
	private ArrayList<stAudioControl> m_audioControlList = null;

	private int m_MaxPayLoadSize = 16;
	private float[] m_eqPresets = new float[MALCOLM_GEQPRESETS_NUMPARAM];
	private float[] m_vfxPresets = new float[MALCOLM_VFXPRESETS_NUMPARAM];
	private float[] m_miceqPresets = new float[MALCOLM_MICEQPRESETS_NUMPARAM];

	private boolean m_eqPresetsCached = false;
	private boolean m_vfxPresetsCached = false;
	private boolean m_miceqPresetsCached = false;

	/**
	 * Decodes one RFCOMM response packet, updates the cached device state and notifies observers.
	 * 
	 * @param readBuf			Received packet; byte 1 is the command ID, byte 2 the payload length
	 * @param length			Number of valid bytes in readBuf
	 */
	private void processResponse(byte[] readBuf, int length)
	{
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
		else if(cmdID == 1 && payloadLen == 2)
		{
			int ver = signToUnsigned(readBuf[4]);
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Protocol Version :" + ver);
		}
		else if(cmdID == 3 && payloadLen == 2)
		{
			m_MaxPayLoadSize = signToUnsigned(readBuf[3]) | signToUnsigned(readBuf[4]) << 8;
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] MaxPayLoad Size :" + m_MaxPayLoadSize);
		}
		else if(cmdID == 2)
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
					case 6:
					{
						// control state changed
						if(m_IsInControl && ack == 0)
						{
							m_IsInControl = false;
							giveNotification(EVENT.CONTROL_STATE_CHANGED);
						}
					}
					break;
					case 21:
					{
						if(!m_MalcolmParamInitComplete)
						{
							m_MalcolmParamInitComplete = true;
							notifyQueryFeatureComplete();
						}
					}
					break;
					case 48:
					{
						// Send Response for Subfeature Request
						m_advanced_subfeatureQueried = true;
						notifyQueryFeatureComplete();
					}
					break;
					case 52:
					{
						if(ack == 0)
						{
							setRoomCalibrationCoefficientPacket();
						}
					}
					break;
					case 57:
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
					case 69:
					case 71:
					case 73:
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
		else if(cmdID == 5 && payloadLen == 4)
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
		else if(cmdID == 6 && payloadLen == 1 )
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
		else if(16 == cmdID && payloadLen == 4)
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
		else if(17 == cmdID)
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

				int cmdID2 = signToUnsigned(readBuf[6]);
				int nValue = signToUnsigned(readBuf[7]) | signToUnsigned(readBuf[8]) << 8 | signToUnsigned(readBuf[9]) << 16 | signToUnsigned(readBuf[10]) << 24;
				float fValue = Float.intBitsToFloat(nValue);
				CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] get param " + "[cmdID:" + cmdID2 + "] [val:" + fValue + "]");


				if(149 == moduleID)
				{
					boolean paramVFX = false;
					if (m_vfxPresetsCached)
					{
						etParamVIP param2 = getParamVIPID(moduleID, cmdID2);
						if (param2.compareTo(etParamVIP.eParamVIPVFX_Format1Freq) == 0)
						{
							m_vfxPresets[0] = fValue;
							paramVFX = true;
						}
						else if (param2.compareTo(etParamVIP.eParamVIPVFX_Format2Freq) == 0)
						{
							m_vfxPresets[1] = fValue;
							paramVFX = true;
						}
						else if (param2.compareTo(etParamVIP.eParamVIPVFX_Format3Freq) == 0)
						{
							m_vfxPresets[2] = fValue;
							paramVFX = true;
						}
						else if (param2.compareTo(etParamVIP.eParamVIPVFX_PitchModulation) == 0)
						{
							m_vfxPresets[3] = fValue;
							paramVFX = true;
						}
						else if (param2.compareTo(etParamVIP.eParamVIPVFX_EnvelopeModulation) == 0)
						{
							m_vfxPresets[4] = fValue;
							paramVFX = true;
						}
						else if (param2.compareTo(etParamVIP.eParamVIPVFX_PitchVariability) == 0)
						{
							m_vfxPresets[5] = fValue;
							paramVFX = true;
						}
						else if (param2.compareTo(etParamVIP.eParamVIPVFX_QuiverDepth) == 0)
						{
							m_vfxPresets[6] = fValue;
							paramVFX = true;
						}
						else if (param2.compareTo(etParamVIP.eParamVIPVFX_ContourDepth) == 0)
						{
							m_vfxPresets[7] = fValue;
							paramVFX = true;
						}

						if (paramVFX)
						{
							s_DelayActionHandler.sendEmptyMessageDelayed(3, 3000L);
						}
					}
					if (m_miceqPresetsCached)
					{
						boolean paramMicEQ = false;
						etParamVIP param2 = getParamVIPID(moduleID, cmdID2);
						if (param2.compareTo(etParamVIP.eParamVIPMicEQ_Gain0) == 0)
						{
							m_miceqPresets[0] = fValue;
							paramMicEQ = true;
						}
						else if (param2.compareTo(etParamVIP.eParamVIPMicEQ_Gain1) == 0)
						{
							m_miceqPresets[1] = fValue;
							paramMicEQ = true;
						}
						else if (param2.compareTo(etParamVIP.eParamVIPMicEQ_Gain2) == 0)
						{
							m_miceqPresets[2] = fValue;
							paramMicEQ = true;
						}
						else if (param2.compareTo(etParamVIP.eParamVIPMicEQ_Gain3) == 0)
						{
							m_miceqPresets[3] = fValue;
							paramMicEQ = true;
						}
						else if (param2.compareTo(etParamVIP.eParamVIPMicEQ_Gain4) == 0)
						{
							m_miceqPresets[4] = fValue;
							paramMicEQ = true;
						}
						else if (param2.compareTo(etParamVIP.eParamVIPMicEQ_Gain5) == 0)
						{
							m_miceqPresets[5] = fValue;
							paramMicEQ = true;
						}
						else if (param2.compareTo(etParamVIP.eParamVIPMicEQ_Gain6) == 0)
						{
							m_miceqPresets[6] = fValue;
							paramMicEQ = true;
						}
						else if (param2.compareTo(etParamVIP.eParamVIPMicEQ_Gain7) == 0)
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
					objects[2] = getFeatureID(moduleID, cmdID2);
					objects[3] = getParamVIPID(moduleID, cmdID2);
					objects[4] = fValue;						
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}
				// Parameter is GEQ
				else if(150 == moduleID)
				{
					boolean paramGEQ = false;
					if (m_eqPresetsCached)
					{
						etParam param2 = getParamID(moduleID, cmdID2);							
						if(param2.compareTo(etParam.eParamEQ_Preamp_Gain) == 0)
						{
							m_eqPresets[0] = fValue;
							paramGEQ = true;
						}
						else if(param2.compareTo(etParam.eParamEQ_Band0_Gain) == 0)
						{
							m_eqPresets[1] = fValue;
							paramGEQ = true;
						}
						else if(param2.compareTo(etParam.eParamEQ_Band1_Gain) == 0)
						{
							m_eqPresets[2] = fValue;
							paramGEQ = true;
						}
						else if(param2.compareTo(etParam.eParamEQ_Band2_Gain) == 0)
						{
							m_eqPresets[3] = fValue;
							paramGEQ = true;
						}
						else if(param2.compareTo(etParam.eParamEQ_Band3_Gain) == 0)
						{
							m_eqPresets[4] = fValue;
							paramGEQ = true;
						}					
						else if(param2.compareTo(etParam.eParamEQ_Band4_Gain) == 0)
						{
							m_eqPresets[5] = fValue;
							paramGEQ = true;
						}
						else if(param2.compareTo(etParam.eParamEQ_Band5_Gain) == 0)
						{
							m_eqPresets[6] = fValue;
							paramGEQ = true;
						}
						else if(param2.compareTo(etParam.eParamEQ_Band6_Gain) == 0)
						{
							m_eqPresets[7] = fValue;
							paramGEQ = true;
						}
						else if(param2.compareTo(etParam.eParamEQ_Band7_Gain) == 0)
						{
							m_eqPresets[8] = fValue;
							paramGEQ = true;
						}
						else if(param2.compareTo(etParam.eParamEQ_Band8_Gain) == 0)
						{
							m_eqPresets[9] = fValue;
							paramGEQ = true;
						}
						else if(param2.compareTo(etParam.eParamEQ_Band9_Gain) == 0)
						{
							m_eqPresets[10] = fValue;
							paramGEQ = true;
						}

						if (paramGEQ)
						{
							s_DelayActionHandler.sendEmptyMessageDelayed(2, 3000L);
						}
					}
					Object[] objects = new Object[5];
					objects[0] = cmdID;
					objects[1] = 1;
					objects[2] = getFeatureID(moduleID, cmdID2);
					objects[3] = getParamID(moduleID, cmdID2);
					objects[4] = fValue;							
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}
				else if(151 == moduleID)
				{
					// Parameter is DDD, pass to upper layer					
					Object[] objects = new Object[5];
					objects[0] = cmdID;
					objects[1] = 1;
					objects[2] = getFeatureID(moduleID, cmdID2);
					objects[3] = getParamDDDID(moduleID, cmdID2);
					objects[4] = fValue;							
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}
				else if(73 == moduleID)
				{
					// Parameter is Sweep Tone, pass to upper layer					
					Object[] objects = new Object[5];
					objects[0] = cmdID;
					objects[1] = 1;
					objects[2] = getFeatureID(moduleID, cmdID2);
					objects[3] = getParamSweepToneID(moduleID, cmdID2);
					objects[4] = fValue;							
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}
				else if(143 == moduleID)
				{
					// Parameter is Room Calibration, pass to upper layer					
					Object[] objects = new Object[5];
					objects[0] = cmdID;
					objects[1] = 1;
					objects[2] = getFeatureID(moduleID, cmdID2);
					objects[3] = getParamRoomCalibrationID(moduleID, cmdID2);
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

				if(signToUnsigned(readBuf[nData]) == 149)
				{
					// VIP module
					stParamsVIP pExParam_VIP = new stParamsVIP(numOfParam);
					handleParamsVIP(pExParam_VIP, readBuf);
					m_vfxPresetsCached = true;
					m_miceqPresetsCached = true;
					Object[] objects = new Object[4];
					objects[0] = cmdID;
					objects[1] = numOfParam;
					objects[2] = pExParam_VIP;							
					objects[3] = 149;						
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}				
				else if(signToUnsigned(readBuf[nData]) == 150)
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
					objects[3] = 150;						
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}
				else if(signToUnsigned(readBuf[nData]) == 151)
				{
					// DDD module
					stParamDDD pExParam_DDD = new stParamDDD(numOfParam);
					handleParamsDDD(pExParam_DDD, readBuf);
					Object[] objects = new Object[4];
					objects[0] = cmdID;
					objects[1] = numOfParam;
					objects[2] = pExParam_DDD;							
					objects[3] = 151;						
					giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
				}					
			}					
		}
		else if(20 == cmdID)
		{
			// Malcolm parameter config: 3 bytes per entry, entry count in byte 4
			int nData = 6;
			int nSize = signToUnsigned(readBuf[4]) * 3 + nData;

			for(int i = nData; i < nSize && i + 2 < length; i += 3)
			{
				int moduleID = signToUnsigned(readBuf[i]);
				int commandID = signToUnsigned(readBuf[i+1]);
				int configValue = signToUnsigned(readBuf[i+2]);

				if(moduleID == 149)
					m_MalcolmParamConfigVIP.put(commandID, configValue);
				else if(moduleID == 150)
					m_MalcolmParamConfig.put(commandID, configValue);
				else if(moduleID == 151)
					m_MalcolmParamConfigDDD.put(commandID, configValue);
			}			
		}
		else if(cmdID == 21)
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

				if(moduleID == 149)
					m_MalcolmParamCustomRangeVIP.put(commandID, pRange);
				else if(moduleID == 150)
					m_MalcolmParamCustomRange.put(commandID, pRange);
				else if(moduleID == 151)
					m_MalcolmParamCustomRangeDDD.put(commandID, pRange);
			}
			m_MalcolmParamInitComplete = true;
			notifyQueryFeatureComplete();
		}			
		else if(cmdID == 25)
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
		else if(cmdID == 26)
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
		else if(cmdID == 30)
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
		else if(cmdID == 31)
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
		else if(cmdID == 32)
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
		else if(cmdID == 33)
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
		else if(cmdID == 34)
		{
			CtUtilityLogger.i("CtSoundCoreManager","[SOUNDCORE_COMMAND_GETAUDIOLEVELRANGES]");
			if(m_audioControlList != null)
			{
				for(int i = 0; i < readBuf[3] && (i * 7 + 2) < payloadLen && (i * 7) + 11 < length; ++i)
				{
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
		else if(cmdID == 35 && payloadLen == 3)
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
		else if(cmdID == 36 && payloadLen == 2)
		{
			// Audio mute
			final byte index = (byte)signToUnsigned(readBuf[3]);
			final boolean value = (signToUnsigned(readBuf[4]) & 2) != 0;
			//Event
			Object[] objects = new Object[3];
			objects[0] = cmdID;
			objects[1] = index;
			objects[2] = value;
			giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
		}
		else if(cmdID == 38)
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
		else if(cmdID == 39)
		{
			int operationResponse = signToUnsigned(readBuf[3]);
			
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] SOUNDCORE_COMMAND_BATTERYLEVEL opResponse : " + Integer.toHexString(operationResponse));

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
		else if(cmdID == 40)
		{
			int operationResponse = signToUnsigned(readBuf[3]);

			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] SOUNDCORE_COMMAND_BATTERYSTATUS opResponse : " + Integer.toHexString(operationResponse));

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
		else if(cmdID == 41)
		{
			int operationResponse = signToUnsigned(readBuf[3]);
			
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] SOUNDCORE_COMMAND_SPEAKERCONFIGURATION opResponse : " + Integer.toHexString(operationResponse));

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
		else if(cmdID == 48)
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
		else if(cmdID == 49)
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
		else if(cmdID == 7 && payloadLen == 4)
		{
			m_DeviceID = signToUnsigned(readBuf[3]) | signToUnsigned(readBuf[4]) << 8;
			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] Device Information " + "[DeviceID:0x" + Integer.toHexString(m_DeviceID) + " HWRev:" + readBuf[5] + " NumFirmware:" + readBuf[6] + "]");
			return;
		}
		else if(cmdID == 50)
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
		else if(cmdID == 51)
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
		else if(cmdID == 52)
		{
			final int operation = signToUnsigned(readBuf[3]);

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
		else if(cmdID == 53)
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
		else if(cmdID == 54)
		{
			final int operation = signToUnsigned(readBuf[3]);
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
		else if(cmdID == 56)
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
		else if(cmdID == 57)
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
		else if(cmdID == 58)
		{
			final int operation = signToUnsigned(readBuf[3]);

			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] SOUNDCORE_COMMAND_LEDCONTROL opResponse : " + Integer.toHexString(operation));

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
		else if(cmdID == 65)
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
		else if(cmdID == 66)
		{
			// Modular system setup sub feature mask
			final long subFeatureMask = signToUnsigned(readBuf[3]) | signToUnsigned(readBuf[4]) << 8 | signToUnsigned(readBuf[5]) << 16 | signToUnsigned(readBuf[6]) << 24;
			m_IsSubFeature_MSS_UIAckSupported = ((1 & subFeatureMask) == 1);

			CtUtilityLogger.i("CtSoundCoreManager","[RFCOMM_IN] MSS Sub Feature - UIAckSupported:" + m_IsSubFeature_MSS_UIAckSupported);

			m_ModularSystemSetupIsInit = true;
			giveNotification(EVENT.INIT_MODULAR_SYSTEM_SETUP_COMPLETE);
		}
		else if(cmdID == 68)
		{
			// Modular system setup device address
			final int deviceRole = signToUnsigned(readBuf[4]);
			final int deviceID = signToUnsigned(readBuf[5]) | signToUnsigned(readBuf[6]) << 8;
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
		else if(cmdID == 70)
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
		else if(cmdID == 73)
		{
			// Acknowledge the request
			sendAcknowledge(73, 0);

			//Event
			Object[] objects = new Object[1];
			objects[0] = cmdID;
			giveNotification(CtBluetoothDeviceManagerEvents.DEVICE_RFCOMM_INPUTSTREAM, objects);
			return;
		}
		else if(cmdID == 81)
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
}
