/*
 * Feeds the shadow microphone a known byte sequence and records everything the shadow audio track
 * plays. It checks that MicToPhone plays those bytes in order and that its thread ends after
 * cancel.
 */
package com.fennolor.central.voicefx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennolor.host.Host;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class MicToPhoneTest {

	/** The n-th byte that the microphone hears. */
	private static byte heard(long n) {
		// Each byte depends only on its position, so the played bytes can be compared with an
		// exact expected sequence.
		return (byte) (n * 7 + n / 251);
	}

	@Test
	public void whatTheMicrophoneHearsIsPlayedInOrderUntilCancelled() throws InterruptedException {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Counts bytes across reads, so each read continues where the last one stopped.
			private long m_position = 0;

			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				for (int i = 0; i < sizeInBytes; i++)
					audioData[offsetInBytes + i] = heard(m_position++);
				// Every read fills the whole request.
				return sizeInBytes;
			}
		});
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			// The playback listener and the test's final check may run on different threads, so
			// both lock played.
			synchronized (played) {
				played.write(data, 0, data.length);
			}
		});

		MicToPhone loop = new MicToPhone();
		loop.start();
		byte[] expected = new byte[16000];
		for (int i = 0; i < expected.length; i++)
			expected[i] = heard(i);
		assertTrue(Host.waitFor(() -> played.size() >= expected.length, 10000));
		synchronized (played) {
			// More than 16000 bytes may have been played by now, so only the first 16000 are
			// compared.
			assertArrayEquals(expected, Arrays.copyOf(played.toByteArray(), expected.length));
		}

		loop.cancel();
		// Waits at most 10 s for the thread to end after cancel.
		loop.join(10000);
		assertFalse(loop.isAlive());
	}
}
