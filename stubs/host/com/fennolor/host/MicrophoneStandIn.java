/*
 * STAND-IN for the phone's microphone (the host's hardware): what it hears while the speaker plays
 * the room-calibration sweep, that is the beep and sweep that the engine's own generator makes,
 * shaped by a known room response. It feeds that to the app's AudioRecord (through Robolectric's
 * AudioRecord shadow, with the position notifications that the audio driver would send) while the
 * speaker stand-in plays its sweep, or writes it as a recording (16-bit WAV); and it writes a flat
 * microphone calibration file.
 */
package com.fennolor.host;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import com.fennolor.lib.spkeqcalibrator.engine.CSweepGenerator;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.shadows.ShadowAudioRecord;

import svc.creative.aidlservice.SpeakerStandIn;

public class MicrophoneStandIn {
	/** A room's response: its gain in dB at a frequency. */
	public interface Room {
		double gainDb(double frequency);
	}

	/** A room that lifts the bass: +9 dB well below 150 Hz, falling to 0 dB above. */
	public static final Room BASS_ROOM = f -> 9.0 / (1.0 + (f / 150.0) * (f / 150.0));

	private static final int LEAD_IN_SAMPLES = 4800;

	/** The samples that the microphone hears: lead-in silence, the beep and the sweep scaled by level and shaped by the room. */
	public static float[] hear(int sampleRate, Room room, float level) {
		CSweepGenerator generator = new CSweepGenerator(sampleRate);
		int beepAndGap = (generator.TotalSampleFramesOutput() / 2) - generator.SweepLength();
		int length = LEAD_IN_SAMPLES + beepAndGap + generator.SweepLength() + sampleRate;
		float[] left = new float[length - LEAD_IN_SAMPLES];
		float[] right = new float[length - LEAD_IN_SAMPLES];
		generator.Start(1);
		generator.Fill(left, right, left.length);

		float[] heard = new float[length];
		for (int i = 0; i < left.length; i++) {
			double gain = 1.0;
			if (i >= beepAndGap)
				gain = Math.pow(10.0, room.gainDb(generator.Frequency(i - beepAndGap)) / 20.0);
			heard[LEAD_IN_SAMPLES + i] = (float) Math.max(-1.0, Math.min(1.0, left[i] * level * gain));
		}
		return heard;
	}

	private static final int NOTIFICATION_PERIOD_MS = 120;

	/**
	 * Plugs the microphone in: each AudioRecord that the app opens hears silence, and, while the speaker
	 * plays its sweep, the sweep (at the given level) shaped by the room; the driver's periodic
	 * notifications come every 120 ms while it records.
	 */
	public static void plugIn(SpeakerStandIn speaker, Room room, float level) {
		Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = new WeakHashMap<AudioRecord, ShadowAudioRecord.AudioRecordSource>();
		ShadowAudioRecord.setSourceProvider(record -> {
			synchronized (sources) {
				ShadowAudioRecord.AudioRecordSource source = sources.get(record);
				if (source == null) {
					source = new Sound(speaker, hear(record.getSampleRate(), room, level));
					sources.put(record, source);
					notifyPositions(record);
				}
				return source;
			}
		});
	}

	/* What one AudioRecord hears: silence, then the sweep from when the speaker starts playing it. */
	private static class Sound implements ShadowAudioRecord.AudioRecordSource {
		private final SpeakerStandIn m_speaker;
		private final float[] m_heard;
		private int m_position = -1;

		Sound(SpeakerStandIn speaker, float[] heard) {
			m_speaker = speaker;
			m_heard = heard;
		}

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			if (m_position < 0 && m_speaker.isPlayingSweep())
				m_position = 0;
			for (int i = 0; i + 1 < size; i += 2) {
				float sample = m_position >= 0 && m_position < m_heard.length ? m_heard[m_position++] : 0f;
				short value = (short) Math.round(sample * 32767);
				data[offset + i] = (byte) value;
				data[offset + i + 1] = (byte) (value >> 8);
			}
			return size;
		}
	}

	/* The driver's periodic notifications, delivered on the main thread as AudioRecord's handler would. */
	private static void notifyPositions(AudioRecord record) {
		Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
					return;
				try {
					Field field = AudioRecord.class.getDeclaredField("mPositionListener");
					field.setAccessible(true);
					AudioRecord.OnRecordPositionUpdateListener listener = (AudioRecord.OnRecordPositionUpdateListener) field.get(record);
					if (listener != null)
						listener.onPeriodicNotification(record);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				main.postDelayed(this, NOTIFICATION_PERIOD_MS);
			}
		});
	}

	public static void writeWav(File file, float[] samples, int sampleRate) throws IOException {
		file.getParentFile().mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			int dataSize = samples.length * 2;
			out.writeBytes("RIFF");
			out.writeInt(Integer.reverseBytes(36 + dataSize));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeInt(Integer.reverseBytes(sampleRate));
			out.writeInt(Integer.reverseBytes(sampleRate * 2));
			out.writeShort(Short.reverseBytes((short) 2));
			out.writeShort(Short.reverseBytes((short) 16));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(dataSize));
			for (float sample : samples)
				out.writeShort(Short.reverseBytes((short) Math.round(sample * 32767)));
		}
	}

	/** A microphone calibration file (frequency, gain in dB, one line a bin) of a flat microphone. */
	public static void writeFlatCalibration(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (PrintStream out = new PrintStream(new FileOutputStream(file))) {
			float binWidth = 24000f / 1024;
			for (int bin = 0; bin < 1024; bin++)
				out.print(String.format(Locale.US, "%.2f\t0.0\n", bin * binWidth + binWidth / 2));
		}
	}
}
