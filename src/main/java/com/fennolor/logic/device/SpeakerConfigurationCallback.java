/*
 * Immutable holder for one DeviceControl.SPEAKER_CONFIGURATION value. It is set at construction
 * and read back through speakerConfiguration(); the field is final.
 */
package com.fennolor.logic.device;

public class SpeakerConfigurationCallback {
	private final DeviceControl.SPEAKER_CONFIGURATION mSpeakerConfiguration;
	
	public SpeakerConfigurationCallback(DeviceControl.SPEAKER_CONFIGURATION speakerConfiguration) {
		mSpeakerConfiguration = speakerConfiguration;
	}
	
	public DeviceControl.SPEAKER_CONFIGURATION speakerConfiguration() {
		return mSpeakerConfiguration;
	}
}
