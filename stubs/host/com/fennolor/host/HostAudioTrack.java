/*
 * HOST STAND-IN for the phone's audio output: it reports its native output sample rate as a phone
 * does (48000 Hz), which Robolectric's shadow of AudioTrack leaves at 0, and plays 16-bit samples
 * written as shorts, which that shadow leaves out (robolectric.properties names it).
 */
package com.fennolor.host;

import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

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

	/* Shorts go out as their little-endian bytes, as byte writes do. */
	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
		ByteBuffer bytes = ByteBuffer.allocate(sizeInShorts * 2).order(ByteOrder.LITTLE_ENDIAN);
		bytes.asShortBuffer().put(audioData, offsetInShorts, sizeInShorts);
		return native_write_byte(bytes.array(), 0, bytes.capacity(), format, isBlocking) / 2;
	}
}
