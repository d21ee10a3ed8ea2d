/*
 * HOST STAND-IN for the phone's audio output: it reports its native output sample rate as a phone
 * does (48000 Hz), which Robolectric's shadow of AudioTrack leaves at 0 (robolectric.properties names it).
 */
package com.fennolor.host;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class HostAudioTrack extends ShadowAudioTrack {
	public static final int OUTPUT_SAMPLE_RATE = 48000;

	@Implementation
	protected static int native_get_output_sample_rate(int streamType) {
		return OUTPUT_SAMPLE_RATE;
	}
}
