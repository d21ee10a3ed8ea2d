/*
 * Wraps DeviceControl for a device's voice-processing features. It checks which features are
 * supported and with what permission, requests their current values, writes new values, and passes
 * device callbacks on to registered Listener objects. Reads are asynchronous: the get methods only
 * ask DeviceControl for properties, and the answers arrive through mObserver, which turns each
 * callback type into Listener updates. Smart-volume levels and voice-focus angles are converted
 * between UI and device scales in both directions. After cleanup() both fields are null, so no
 * other method may be called.
 */
package com.fennolor.central.voicefx.device;

import android.util.SparseArray;

import com.fennolor.lib.soundcoreMgr.etParam;
import com.fennolor.lib.soundcoreMgr.etParamVIP;
import com.fennolor.lib.soundcoreMgr.stFeatureControl;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.logic.device.DeviceControl;
import com.fennolor.logic.device.GetFeatureControlStatusCallback;
import com.fennolor.logic.device.GetHardwareButtonCallback;
import com.fennolor.logic.device.GetParamCallback;
import com.fennolor.logic.device.MicProperty;
import com.fennolor.logic.device.Property;
import com.fennolor.logic.device.SpkProperty;
import com.fennolor.logic.device.VFXPresetCallback;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class CrystalVoice {
    private static final String TAG = "CrystalVoice";

	/**
	 * Receives decoded values, mostly from mObserver; setFxEnable also calls updateFxEnable itself
	 * right after writing.
	 */
	public interface Listener 
	{
		public void updateFxEnable(boolean enabled);
		public void updateFxSelection(int index);
        public void updateSmartVolEnable(boolean enabled);
        public void updateSmartVolLevel(int level);
        public void updateAecEnable(boolean enabled);
        public void updateBTFarEndNoiseReductionEnable(boolean enabled);
        public void updateVoiceFocusEnable(boolean enabled);
        public void updateVoiceFocusAngle(int angle);
        public void updateNoiseReductionEnable(boolean enabled);
        public void updateAncEnable(boolean enabled);
	}

    private DeviceControl mServices;
    /**
     * Built from mServices and mObserver; the observer reaches listeners only through this object.
     */
    private SharedObserverListeners<Listener> mListeners;

    public CrystalVoice(DeviceControl services){
        mServices = services;
        mListeners = new SharedObserverListeners<Listener>(mServices, mObserver);
    }
    
    /**
     * Package-private; drops the listeners but keeps the service, whereas cleanup() also nulls
     * both fields.
     */
    void cleanupListeners()
    {
        CtUtilityLogger.v(TAG, "cleanupListeners()");

    	mListeners.cleanupListeners();
    }
    
    void cleanup()
    {
        CtUtilityLogger.v(TAG, "cleanup()");

    	cleanupListeners();
    	mListeners = null;
    	mServices = null;
    }
    
    public void addListener(Listener aListener)
    {
        mListeners.addListener(aListener);
    }
    public void removeListener(Listener aListener)
    {
        mListeners.removeListener(aListener);
    }
    
    /**
     * Each support check passes a fixed sub-feature value to DeviceControl; the getters below use
     * these checks to avoid requesting properties the device does not offer.
     */
    public boolean supportVoiceFX()
    {
    	return mServices.supportMalcolmSubFeature(128);
	}
    public boolean supportMicSVM()
    {
    	return mServices.supportMalcolmSubFeature(256);
	}
    public boolean supportNoiseReduction()
    {
    	return mServices.supportMalcolmSubFeature(512);
	}
    public boolean supportAEC()
    {
    	return mServices.supportMalcolmSubFeature(1024);
	}
    public boolean supportVoiceFocus()
    {
    	return mServices.supportMalcolmSubFeature(2048);
	}    
    public boolean supportBTFarEndNoiseReduction()
    {
        return mServices.supportMalcolmSubFeature(32768);
    }    
    public boolean supportDualMicEndFiring()
    {
        return mServices.supportMalcolmSubFeature(65536);
    }
    public boolean supportANC()
    {
        return mServices.isFeatureControlSupported(stFeatureControl.Feature.ANC);
    }

    /**
     * Branding-only means the parameter has NO_ACCESS permission, and read-only means READ_ONLY.
     * The getters leave out AEC and far-end noise reduction entirely when they are branding-only.
     */
    public boolean isBTFarEndNoiseReductionEnableBrandingOnly()
    {
        return (mServices.getMalcolmParamPermission(etParam.eParamLineNoiseReduction_Enable) == DeviceControl.MalcolmParamPermission.NO_ACCESS);
    }
    public boolean isBTFarEndNoiseReductionEnableReadOnly()
    {
        return (mServices.getMalcolmParamPermission(etParam.eParamLineNoiseReduction_Enable) == DeviceControl.MalcolmParamPermission.READ_ONLY);
    }
    public boolean isAECEnableBrandingOnly()
    {
        return (mServices.getMalcolmParamPermission(etParamVIP.eParamVIPACE_Enable) == DeviceControl.MalcolmParamPermission.NO_ACCESS);
    }
    public boolean isAECEnableReadOnly()
    {
        return (mServices.getMalcolmParamPermission(etParamVIP.eParamVIPACE_Enable) == DeviceControl.MalcolmParamPermission.READ_ONLY);
    }
    public boolean isANCEnableReadOnly()
    {
        return (mServices.getFeatureControlPermission(stFeatureControl.Feature.ANC) == stFeatureControl.Permission.READ_ONLY);
    }

	/**
	 * Builds the mic and speaker property lists from the support and permission checks and sends
	 * at most one request per list. Results come back later through mObserver. Example: a device
	 * supporting only VoiceFX and voice focus gets one mic request for VoiceFx.Enable,
	 * VoiceFocus.Enable and VoiceFocus.Angle, and no speaker request.
	 */
	public void getCrystalVoiceSettings()
	{
        ArrayList<MicProperty> pMic = new ArrayList<MicProperty>();
        ArrayList<SpkProperty> pSpk = new ArrayList<SpkProperty>();

        if (supportVoiceFX())
        {
            pMic.add(MicProperty.VoiceFx.Enable);
        }

        if (supportMicSVM())
        {
            pMic.add(MicProperty.SmartVol.Enable);
            pMic.add(MicProperty.SmartVol.Level);
        }

        if (supportNoiseReduction())
        {
            pMic.add(MicProperty.NoiseReduction.Enable);
        }

        if (supportAEC() && !isAECEnableBrandingOnly())
        {
            pMic.add(MicProperty.Aec.Enable);
        }

        if (supportBTFarEndNoiseReduction() && !isBTFarEndNoiseReductionEnableBrandingOnly())
        {
            pSpk.add(SpkProperty.BTFarEndNoiseReduction.Enable);
        }

        if(supportVoiceFocus())
        {
            pMic.add(MicProperty.VoiceFocus.Enable);
            pMic.add(MicProperty.VoiceFocus.Angle);
        }

        // An empty list sends nothing, so a device with none of these features triggers no
        // request.
        if (pMic.size() > 0) {
            MicProperty[] properties = new MicProperty[pMic.size()];
            properties = pMic.toArray(properties);
            mServices.getProperties(properties);
        }

        if (pSpk.size() > 0) {
            SpkProperty[] properties = new SpkProperty[pSpk.size()];
            properties = pSpk.toArray(properties);
            mServices.getProperties(properties);
        }
	}

    /**
     * Same selection as getCrystalVoiceSettings, but only the enable flags are read; the
     * smart-volume level and voice-focus angle are left out.
     */
    public void getCrystalVoiceSettingsEnable()
    {
        ArrayList<MicProperty> pMic = new ArrayList<MicProperty>();
        ArrayList<SpkProperty> pSpk = new ArrayList<SpkProperty>();

        if (supportVoiceFX())
        {
            pMic.add(MicProperty.VoiceFx.Enable);
        }

        if (supportMicSVM())
        {
            pMic.add(MicProperty.SmartVol.Enable);
        }

        if (supportNoiseReduction())
        {
            pMic.add(MicProperty.NoiseReduction.Enable);
        }

        if (supportAEC() && !isAECEnableBrandingOnly())
        {
            pMic.add(MicProperty.Aec.Enable);
        }

        if (supportBTFarEndNoiseReduction() && !isBTFarEndNoiseReductionEnableBrandingOnly())
        {
            pSpk.add(SpkProperty.BTFarEndNoiseReduction.Enable);
        }

        if(supportVoiceFocus())
        {
            pMic.add(MicProperty.VoiceFocus.Enable);
        }

        if (pMic.size() > 0) {
            MicProperty[] properties = new MicProperty[pMic.size()];
            properties = pMic.toArray(properties);
            mServices.getProperties(properties);
        }

        if (pSpk.size() > 0) {
            SpkProperty[] properties = new SpkProperty[pSpk.size()];
            properties = pSpk.toArray(properties);
            mServices.getProperties(properties);
        }
    }

	/**
	 * Sends no request when VoiceFX is unsupported.
	 */
	public void getVoiceFxSettings()
	{
        if (supportVoiceFX()) {
            mServices.getFxSettings();
        }
    }

	/**
	 * Sends no request when ANC is unsupported.
	 */
	public void getFeatureControlSettings()
	{
        if (supportANC())
        {
            mServices.getFeatureControlStatus();
        }
    }

	/**
	 * Writes the flag and then notifies every listener at once, without waiting for the device to
	 * report; setQCFxEnable writes the same property but notifies no listener.
	 */
	public void setFxEnable(boolean state)
	{
		mServices.setProperty(MicProperty.VoiceFx.Enable, state);

        for (Listener l : mListeners.get()) {
       		l.updateFxEnable(state);
		}
	}

    public void setQCFxEnable(boolean state)
    {
        mServices.setProperty(MicProperty.VoiceFx.Enable, state);
    }

	public String[] fxNames()
	{
		return mServices.fxNames();
	}

    public void setFxPreset(int index)
    {
        mServices.setFxPreset(index);
    }

	public void setSmartVolEnable(boolean state)
	{
        mServices.setProperty(MicProperty.SmartVol.Enable, state);
	}

	/**
	 * Maps the UI's whole-number percent to a fraction, e.g. 75 becomes 0.75f; the reverse comes
	 * back through percentValue() in handleParam.
	 */
	public void setSmartVolLevel(int level)
	{
        float f = level / 100f;
        mServices.setProperty(MicProperty.SmartVol.Level, f);
	}
	
	public void setAecEnable(boolean state)
	{
        mServices.setProperty(MicProperty.Aec.Enable, state);
	}

    public void setBTFarEndNoiseReductionEnable(boolean state)
    {
        mServices.setProperty(SpkProperty.BTFarEndNoiseReduction.Enable, state);
    }

    public void setVoiceFocusEnable(boolean state)
    {
        mServices.setProperty(MicProperty.VoiceFocus.Enable, state);
    }

	/**
	 * The UI angle is counted from VOICE_FOCUS_ANGLE_MIN: with these bounds, UI value 0 is sent as
	 * 20 and UI value 160 as 180.
	 */
	public static final int VOICE_FOCUS_ANGLE_MAX = 180;
	public static final int VOICE_FOCUS_ANGLE_MIN = 20;
	
    /**
     * Example: a UI value of 40 is written as 60, and handleParam subtracts the same 20 when the
     * device reports 60.
     */
    public void setVoiceFocusAngle(int level)
    {
        // the device expects the angle offset by the minimum
        int v = level + CrystalVoice.VOICE_FOCUS_ANGLE_MIN;
        mServices.setProperty(MicProperty.VoiceFocus.Angle, v);
    }

	public void setNoiseReductionEnable(boolean state)
	{
        mServices.setProperty(MicProperty.NoiseReduction.Enable, state);
	}

	/**
	 * ANC goes through the feature-control path rather than a mic property, like supportANC and
	 * isANCEnableReadOnly.
	 */
	public void setAncEnable(boolean state)
	{
        mServices.setFeatureControlState(stFeatureControl.Feature.ANC, state);
	}


	/**
	 * Dispatches each notification by payload type; payloads of any other type are ignored.
	 */
	private Observer mObserver = new Observer() {
        public void update(Observable o, Object arg)
        {
            if (arg instanceof GetParamCallback) {
                handleData((GetParamCallback)arg);
            } else if (arg instanceof GetHardwareButtonCallback) {
                handleHardwareButton((GetHardwareButtonCallback)arg);
            } else if (arg instanceof VFXPresetCallback) {
                handleVFXPreset((VFXPresetCallback)arg);
            } else if (arg instanceof GetFeatureControlStatusCallback) {
                handleFeatureControlStatus((GetFeatureControlStatusCallback)arg);
            }
        }

		// Applies every param in the callback to each listener in turn, so two listeners and three
		// params mean six handleParam calls.
		private void handleData(GetParamCallback data)
		{
			for (Listener l : mListeners.getCopy()) {
                for (GetParamCallback.ParamData param : data.params()) {
                    handleParam(l, param);
                }
			}
		}

		private void handleParam(Listener listener, GetParamCallback.ParamData data)
		{
            Property p = data.property();

            // A null property skips only this param; the remaining params and listeners are still
            // processed.
            if (p == null) {
                CtUtilityLogger.d(TAG, "handleParam() - null property in callback");
                return;
            }

            // Properties with no branch here are ignored.
            if (p.equals(MicProperty.VoiceFx.Enable)) {
                listener.updateFxEnable(data.boolValue());
            } else if (p.equals(MicProperty.SmartVol.Enable)) {
                listener.updateSmartVolEnable(data.boolValue());
            } else if (p.equals(MicProperty.SmartVol.Level)) {
                listener.updateSmartVolLevel(data.percentValue());
            } else if (p.equals(MicProperty.Aec.Enable)) {
                listener.updateAecEnable(data.boolValue());
            } else if (p.equals(MicProperty.VoiceFocus.Enable)) {
                listener.updateVoiceFocusEnable(data.boolValue());
            } else if (p.equals(MicProperty.VoiceFocus.Angle)) {
                // the device reports the angle offset by the minimum
                int level = data.intValue() - VOICE_FOCUS_ANGLE_MIN;
                listener.updateVoiceFocusAngle(level);
            } else if (p.equals(MicProperty.NoiseReduction.Enable)) {
                listener.updateNoiseReductionEnable(data.boolValue());
            } else if (p.equals(SpkProperty.BTFarEndNoiseReduction.Enable)) {
                listener.updateBTFarEndNoiseReductionEnable(data.boolValue());
            }
        }

        private void handleVFXPreset(VFXPresetCallback data)
        {
            CtUtilityLogger.v(TAG, "handleVFXPreset()");

            for (Listener listener : mListeners.getCopy()) {
                listener.updateFxSelection(data.preset());
            }
        }

        private void handleHardwareButton(GetHardwareButtonCallback data)
        {
            // button state bits: voice focus and noise reduction
            boolean voiceFocusEnable = (data.state() & 8L) != 0;
            // Example: state 0x108 sets both flags, while 0x100 alone enables noise reduction and
            // disables voice focus. Both values are pushed on every callback, so listeners always
            // get an explicit on or off.
            boolean noiseReductionEnable = (data.state() & 0x100L) != 0;

            for (Listener l : mListeners.getCopy()) {
                l.updateVoiceFocusEnable(voiceFocusEnable);
                l.updateNoiseReductionEnable(noiseReductionEnable);
            }
        }

        private void handleFeatureControlStatus(GetFeatureControlStatusCallback data)
        {
            for (Listener l : mListeners.getCopy()) {
                // ANC enabled bit
                boolean ancEnable = (data.status() & 4L) != 0;
                l.updateAncEnable(ancEnable);
            }
        }
	};

	/**
	 * Maps each feature to a small integer key and back, using a SparseArray filled once when the
	 * enum class initialises.
	 */
	public enum Setting {
		MALCOLM_SUBFEATURE_VOICE_FX(0),
		MALCOLM_SUBFEATURE_MIC_SVM(1),
		MALCOLM_SUBFEATURE_NOISE_CANCELLATION(2),
		MALCOLM_SUBFEATURE_AEC(3),
		MALCOLM_SUBFEATURE_VOICE_FOCUS(4),
        MALCOLM_SUBFEATURE_BT_FAREND_NOISE_REDUCTION(5),
		MALCOLM_SUBFEATURE_DUALMIC_END_FIRING(6),
		FEATURE_CONTROL_MASK_ANC(7);


		/**
		 * Keys are the constructor values 0 to 7, each distinct, so every key maps to exactly one
		 * Setting.
		 */
		static final SparseArray<Setting> LOOKUP = new SparseArray<Setting>();

		static {
			for (Setting i : Setting.values()) {
				LOOKUP.put(i.mSetting, i);
			}
		}

		int mSetting;
		private Setting(int setting) {
			mSetting = setting;
		}

		/**
		 * Returns null for a key with no Setting, such as 8.
		 */
		public static Setting lookup(int state) {
			return LOOKUP.get(state);
		}

		/**
		 * Finds the entry holding this setting and returns its key, e.g. 7 for
		 * FEATURE_CONTROL_MASK_ANC; indexOfValue compares by identity, which works for enum
		 * constants.
		 */
		public static int lookupKey(Setting setting) {
			int index = LOOKUP.indexOfValue(setting);
			return LOOKUP.keyAt(index);
		}
	}

}
