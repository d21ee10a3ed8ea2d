/*
 * Singleton configuration that reports every device name as supported; it is reached through
 * instance() because its constructor is private.
 */
package com.fennolor.lib.soundcoreMgr.config;

public class DefaultConfig implements SoundCoreManagerConfig {
	
	private final static DefaultConfig theConfig = new DefaultConfig();

	public static DefaultConfig instance() {
		return theConfig;
	}
	
	private DefaultConfig() {
	}
	
	@Override
	public boolean isDeviceSupported(String devName) {
		return true;
	}

}
