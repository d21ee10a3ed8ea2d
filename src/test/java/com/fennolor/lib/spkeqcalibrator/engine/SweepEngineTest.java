/*
 * Exercises the parts of the sweep engine. It covers the streaming generator's playback through
 * AudioTrack, CSweepGenerator's interleaved output, AudioTrackStream when stopped before playing
 * and when reopened, and CWav writing and reading. It also checks CError classification and
 * CFreqResponse reading FRD text. Played audio is captured by a ShadowAudioTrack listener.
 */
package com.fennolor.lib.spkeqcalibrator.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import com.fennolor.host.Host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class SweepEngineTest {

	/** What the app plays from now on. */
	private static ByteArrayOutputStream played() {
		// The listener may write from the player's thread while the test reads, so both sides lock
		// on the same stream.
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (played) {
				played.write(data, 0, data.length);
			}
		});
		return played;
	}

	@Test
	public void theSweepPlaysOnTheLeftThenOnTheRight() throws InterruptedException {
		ByteArrayOutputStream played = played();
		// Play runs on its own daemon thread, so join can bound it at 60 s and a player that never
		// ends cannot keep the JVM alive.
		Thread player = new Thread(() -> new CStreamingSweepGenerator(Host.app(), 48000).Play());
		player.setDaemon(true);
		player.start();
		player.join(60000);
		assertFalse(player.isAlive());

		boolean left = false, right = false;
		synchronized (played) {
			// Frames are 16-bit little-endian stereo, 4 bytes each: the left short, then the
			// right. Any nonzero sample on a side marks that side as played.
			ByteBuffer frames = ByteBuffer.wrap(played.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
			while (frames.remaining() >= 4) {
				left |= frames.getShort() != 0;
				right |= frames.getShort() != 0;
			}
		}
		assertTrue(left);
		assertTrue(right);
	}

	@Test
	public void theBeepSoundsOnItsSideOfTheInterleavedFrames() {
		short[] shorts = new short[2 * 20000];
		float[] floats = new float[2 * 20000];
		CSweepGenerator generator = new CSweepGenerator(48000);
		generator.Start(CSweepGenerator.Side.kLeft);
		generator.Fill(shorts, 20000);
		// Start is called again before the float fill, so both buffers hold the same output from
		// its beginning.
		generator.Start(CSweepGenerator.Side.kLeft);
		generator.Fill(floats, 20000);

		// the first beep follows a gap of 12800 frames and lasts 4224
		boolean beep = false;
		// With 20000 stereo frames each array holds 40000 values, and frame i has left at 2i and
		// right at 2i+1; frames 12800 to 17023 are checked.
		for (int i = 12800; i < 12800 + 4224; i++) {
			beep |= shorts[2 * i] != 0 && floats[2 * i] != 0;
			assertEquals(0, shorts[2 * i + 1]);
			assertEquals(0f, floats[2 * i + 1], 0f);
		}
		assertTrue(beep);
	}

	@Test
	public void aStreamStoppedBeforeItPlaysStaysSilentAndOpensAgainEmpty() throws InterruptedException {
		ByteArrayOutputStream played = played();
		AudioTrackStream stream = new AudioTrackStream();
		// The last argument is 5 here and 3 when reopening; both opens must succeed.
		assertTrue(stream.openStream(AudioManager.STREAM_MUSIC, 48000, 2, 16, 5));
		short[] buffer = new short[stream.getBufSizeInBytes() / 2];
		stream.startStream();
		stream.stopStream();
		// These buffers are queued after stopStream and must not reach the track.
		for (int i = 0; i < 4; i++)
			stream.queueBuffer(buffer, buffer.length);
		// the player looks for its first buffers every 500 ms
		Thread.sleep(1500);
		synchronized (played) {
			assertEquals(0, played.size());
		}

		stream.closeStream();
		// After close, a fresh open must start with a free buffer, so nothing queued earlier
		// carries over.
		assertTrue(stream.openStream(AudioManager.STREAM_MUSIC, 48000, 2, 16, 3));
		assertTrue(stream.hasFreeBuffer());
		stream.closeStream();
	}

	@Test
	public void aWavWrittenWithoutItsLengthOrReadWithALongerFormatChunkKeepsItsSamples() throws IOException {
		File file = new File(Host.app().getCacheDir(), "sweep.wav");
		CWav written = new CWav();
		// The length argument is 0, so Finish has to write the real sizes.
		written.Create(file.getPath(), 48000, 2, 1, 16, 0);
		written.WriteSamples(new short[] { 1000, 2000 }, new short[] { -1000, -2000 }, 2);
		written.Finish();
		byte[] bytes = Files.readAllBytes(file.toPath());
		ByteBuffer wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		// 44-byte header plus 2 frames × 2 channels × 2 bytes gives 8 data bytes; offset 40 holds
		// the data chunk size and offset 44 the first left sample.
		assertEquals(44 + 8, bytes.length);
		assertEquals(8, wav.getInt(40));
		assertEquals(1000, wav.getShort(44));

		// the same file with an 18-byte format chunk
		ByteBuffer longer = ByteBuffer.allocate(bytes.length + 2).order(ByteOrder.LITTLE_ENDIAN);
		// Copies the RIFF header and fmt id (bytes 0–15), writes chunk size 18, copies the 16
		// format bytes (20–35) and adds a 2-byte zero. It then copies the data id, size and
		// samples (36–51), for 54 bytes in all.
		longer.put(bytes, 0, 16).putInt(18).put(bytes, 20, 16).putShort((short) 0).put(bytes, 36, 16);
		// The RIFF size is the total minus 8: 54 − 8 = 46.
		longer.putInt(4, longer.capacity() - 8);
		Files.write(file.toPath(), longer.array());
		CWav read = new CWav();
		read.Open(file.getPath());
		// The data now starts 2 bytes later, at 46; LengthInSamples counts frames, so it stays 2.
		assertEquals(46, read.OffsetToData());
		assertEquals(2, read.LengthInSamples());
		read.close();
	}

	@Test
	public void errorsAreClassifiedAndShortResponsesAreRead() {
		assertTrue(CError.IsGeneratorError(CError.kStreamingSweepGenErrWav));
		assertTrue(CError.IsResponseError(CError.kSweepRespLength));
		assertFalse(CError.IsResponseError(CError.kStreamingSweepGenErrWav));

		CFreqResponse response = new CFreqResponse(48000, 512);
		assertEquals(512, response.NumBins());
		// files with fewer lines than bins: the lines are read, the other bins filled in
		String lines = "100\t3\n1000\t-2\n";
		assertEquals(0, response.ReadFRD(new ByteArrayInputStream(lines.getBytes())));
		// The 1000 Hz line, with gain -2, must land in the bin that binidx gives for 1000; the
		// stream and CharBuffer readers must agree.
		assertEquals(-2f, response.mPair[response.binidx(1000)].gain, 0f);
		assertEquals(0, response.ReadFRD(CharBuffer.wrap(lines)));
		assertEquals(-2f, response.mPair[response.binidx(1000)].gain, 0f);
	}
}
