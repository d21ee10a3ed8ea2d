package com.fennolor.lib.soundcoreMgr;

import android.util.SparseArray;
import android.util.SparseIntArray;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.ossrv.bluetooth.CtBluetoothDevice;
import com.fennolor.ossrv.bluetooth.CtBluetoothDeviceManager;
import java.util.Observable;
import java.util.Observer;

public class CtSoundCoreManager extends Observable implements Observer
{
	private static StaticDelayActionHandler s_DelayActionHandler  = null;

	private boolean m_featureQueried        				      = false;
	private boolean m_IsInControl           			          = false;

	private int                m_supportedMalcolmSubFeatureMask   = 0;
    private SparseIntArray     m_MalcolmParamConfig          	  = new SparseIntArray(); // per-parameter configs
    private SparseIntArray     m_MalcolmParamConfigVIP          = new SparseIntArray(); // per-parameter configs
    private SparseIntArray     m_MalcolmParamConfigDDD          = new SparseIntArray(); // per-parameter configs
    private SparseArray<stParamRange> m_MalcolmParamCustomRange = new SparseArray<stParamRange>(); // per-parameter valid ranges
    private SparseArray<stParamRange> m_MalcolmParamCustomRangeVIP = new SparseArray<stParamRange>(); // per-parameter valid ranges
    private SparseArray<stParamRange> m_MalcolmParamCustomRangeDDD = new SparseArray<stParamRange>(); // per-parameter valid ranges

	private CtBluetoothDevice          m_BTDev                    = null;
	private CtBluetoothDeviceManager   m_BTDevManager             = null;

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

	public void requestControl()
	{
		if (false == m_IsInControl)
		{
			byte[] arr = new byte[1];
			arr[0] = 1;
			sendCommandRfcomm(6, arr, arr.length);
		}
	}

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
			sendCommandRfcomm(6, arr, arr.length);
			m_IsInControl = false;
		}
	}

	private void commitSettings()
	{
		if (m_IsInControl)
		{
			s_DelayActionHandler.sendEmptyMessageDelayed(1, 3000L);
		}
	}
	
	private void commitSettingsToDevice()
	{
		if (m_IsInControl)
		{
			sendCommandRfcomm(8, null, 0);
			CtUtilityLogger.i("CtSoundCoreManager", "Commit Settings To Device");
		}
	}

	public etContext EnumContexts(int index)
	{
		// only one context exists
		return etContext.eContext_Standard;
	}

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

    public int getSupportedMalcolmSubFeatures()
    {
        return m_supportedMalcolmSubFeatureMask;
    }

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

	private void getMalcolmParameter(int moduleID, int paramID)
	{
		byte[] data = new byte[3];
		data[0] = 0x01;
		data[1] = (byte)moduleID;
		data[2] = (byte)paramID;

		sendCommandRfcomm(17, data, data.length);
	}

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
			sendCommandRfcomm(17, data, data.length);
		}
		return ret;
	}
}
