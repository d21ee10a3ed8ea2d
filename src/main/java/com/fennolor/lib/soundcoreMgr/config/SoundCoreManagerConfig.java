/*
 * Lets a configuration decide whether a named device is supported.
 */
package com.fennolor.lib.soundcoreMgr.config;

public interface SoundCoreManagerConfig {
	
	public boolean isDeviceSupported(String devName);
	
}
