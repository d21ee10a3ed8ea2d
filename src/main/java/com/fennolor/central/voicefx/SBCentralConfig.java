/*
 * Gives the sound-core manager one shared configuration object. Its only rule accepts a device
 * when either of two Bluetooth name checks in the utility library matches the device name.
 */
package com.fennolor.central.voicefx;

import com.fennolor.lib.soundcoreMgr.config.SoundCoreManagerConfig;
import com.fennolor.lib.utility.CtUtilityBTDeviceCheck;

public class SBCentralConfig implements SoundCoreManagerConfig {
	private final static SBCentralConfig theConfig = new SBCentralConfig();
	public static SBCentralConfig instance() {
		return theConfig;
	}
	private SBCentralConfig() {
	}

    public boolean isDeviceSupported(String deviceName) {
        return CtUtilityBTDeviceCheck.isSoundBlasterAxx(deviceName)
                || CtUtilityBTDeviceCheck.isSBEvo(deviceName);
    }
}
