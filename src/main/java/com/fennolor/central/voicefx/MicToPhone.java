/*
 * Runs a loopback thread that captures mono 16-bit PCM from the microphone and plays it straight
 * out through a music-stream AudioTrack until cancel() is called. run() builds both ends at the
 * alarm stream's native output rate, then copies chunks in a loop. cancel() clears the volatile
 * flag that the loop checks, then stops and releases both audio objects.
 */
package com.fennolor.central.voicefx;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

public class MicToPhone extends Thread {

	final static int bufferSize = 32;
	AudioRecord arec;
	AudioTrack atrack;
	final short[] mBuffer = new short[bufferSize];

	short[] readBuffer = new short[bufferSize];

	volatile boolean mIsRecording = true;

	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		// Record and playback buffers are both sized at ten times this minimum, while each read
		// moves only one minimum-sized chunk.
		int buffersize = AudioRecord.getMinBufferSize(AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_ALARM),
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

		arec = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_ALARM),
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize * 10);

		atrack = new AudioTrack(AudioManager.STREAM_MUSIC, AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_ALARM),
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize * 10,
				AudioTrack.MODE_STREAM);

		atrack.setPlaybackRate(AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_ALARM));

		byte[] buffer = new byte[buffersize];

		arec.startRecording();
		atrack.play();

		while (mIsRecording) {
			int read = arec.read(buffer, 0, buffersize);
			if (read > 0) {
				atrack.write(buffer, 0, read);
			}
		}
	}

	public void cancel() {
		mIsRecording = false;
		if (arec != null) {
			arec.stop();
			arec.release();
		}
		if (atrack != null) {
			atrack.stop();
			atrack.release();
		}
	}
}
