package com.fennolor.lib.spkeqcalibrator.engine;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.util.Observable;

/**
 * Ring of mNumBuffers fixed-size buffers: queueBuffer fills them on the caller's thread, and run
 * drains them into the AudioTrack on its own thread.
 */
public class AudioTrackStream extends Observable implements Runnable {

	private static final String TAG = "AudioTrackStream"; 
	private static final int MIN_NUM_BUFFERS = 3;
	/* Wait time when audio buffers are busy(full) */
     /* Buffer may become available after this period of time */	
	public static final int BUFFER_BUSY_WAIT_TIME = 50;
	/* Wait time when audio buffers are empty */
     /* Buffer may become available after this period of time */ 	
	public static final int BUFFER_EMTPY_WAIT_TIME = 10;

	private AudioTrack mAudioTrack = null;
	private volatile boolean mStreamOpen = false;
	private int mBufSizeInBytes = 0;
	private int mSampleSizeInBytes = 0;
	private int mNumBuffers = 0;
	private volatile boolean mPlaying = false;
	private short[][] mShortBuffers = null;
	private byte[][] mByteBuffers = null;
	/**
	 * Count of filled, unplayed buffers, changed by both threads, each change under the lock on
	 * this. Only the producer uses the write index, only the playback thread the read index.
	 */
	private volatile int mRemainingBuffers = 0;
	private int mCurrWriteBuffer = 0;
	private int mCurrReadBuffer = 0;
	private volatile boolean mPendingClose = false;

	/**
     * openStream()
     *
     * streamType - Streaming type
     * sampleRate - Playback sampling rate in Hz
     * numChannel - 1 (Mono), 2 (Stereo)
     * numBits - 8 (8bit), 16 (16bit)
     * numBuffers - Number of frame size buffers to be used (>= 3)
     * 
     * Note: must be stopped or paused state when closeStream call
     */
	public boolean openStream(int streamType, int sampleRate, 
							  int numChannel, int numBits, int numBuffers) {
		boolean result = false;
		if (mStreamOpen) return result;
		if (numChannel != 1 && numChannel != 2) return result;
		if (numBits != 8 && numBits != 16) return result;
		
		int channelConfig = (numChannel == 1) ? 
				AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
		int audioFormat = (numBits == 8) ?
				AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT; 

		mSampleSizeInBytes = numBits/8;
		
		// Setup AudioTrack
		mBufSizeInBytes = 4 * AudioTrack.getMinBufferSize(
				sampleRate,channelConfig,audioFormat); 
		// The size above is four times the platform minimum, e.g. 3528 becomes 14112 bytes; every
		// ring buffer and every playback write uses it.
		mAudioTrack = new AudioTrack(
				streamType,
				sampleRate,
				channelConfig,
				audioFormat,
				mBufSizeInBytes,
				AudioTrack.MODE_STREAM);
		// Frames are bytes / (sample bytes × channels), e.g. 14112 / (2 × 2) = 3528.
		CtUtilityLogger.e(TAG,"openStream - mBufSizeInBytes:" + mBufSizeInBytes +
				       " Samples:" + (mBufSizeInBytes/mSampleSizeInBytes) +
				       " Frames:" + (mBufSizeInBytes/(mSampleSizeInBytes*numChannel)));
		// Any value up to 3 gives 3; run waits for MIN_NUM_BUFFERS filled buffers before it plays.
		mNumBuffers = (numBuffers > 3) ? numBuffers : MIN_NUM_BUFFERS;
		if (mSampleSizeInBytes == 2) {
			// Make sure short buffer size         
			mShortBuffers = new short[mNumBuffers][]; 
			for (int buf = 0; buf < mNumBuffers; buf++) {
				// One short holds one 16-bit sample, so each buffer holds half the byte size.
				mShortBuffers[buf] = new short[mBufSizeInBytes/2];
			}
		}
		else {
			// Make sure byte buffer size
			mByteBuffers = new byte[mNumBuffers][];
			for (int buf = 0; buf < mNumBuffers; buf++) {
				mByteBuffers[buf] = new byte[mBufSizeInBytes];
			}			
		}
		
		
		// The stream counts as open only if the track initialised.
		if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
			mStreamOpen = true;
			result = true;
		}
		else
			mAudioTrack.release();
		
		return result;
	}
	
	/**
	 * closeStream 
	 * 
	 * Free the resource allocated to this AudioTrackStream
	 *  
	 */
	public void closeStream() {
		if (mStreamOpen) {
			// While playing, the close is deferred; run performs it after its loop ends.
			if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
				mPendingClose = true;
			else 
				internalCloseStream();
		}
	}

	private void internalCloseStream() {
		// stopStream still reads mAudioTrack, so it must run before release and null. mStreamOpen
		// is cleared last.
		stopStream();
		mAudioTrack.release();
		mAudioTrack = null;
		if (mSampleSizeInBytes == 2) {
			for (int i = 0; i < mNumBuffers; i++)
				mShortBuffers[i] = null;
			mShortBuffers = null;
		}
		else {
			for (int i = 0; i < mNumBuffers; i++)
				mByteBuffers[i] = null;
			mByteBuffers = null;
		}
		mSampleSizeInBytes = 0;
		mNumBuffers = 0;
		mRemainingBuffers = 0;
		mCurrWriteBuffer = 0;
		mCurrReadBuffer = 0;
		mStreamOpen = false;
		mPendingClose = false;
	}
	
	/**
	 * startStream
	 * 
	 * Start/resume playback. Starts the thread. 
	 * 
	 */
	public void startStream() {
		if (mStreamOpen) {
			// mPlaying is set before the thread starts so run does not exit at once. It also stops
			// a second call from starting another thread during pre-queue, when the track is not
			// yet playing.
			if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING && !mPlaying) {
				mPlaying = true;
				// Start thread
				Thread thread = new Thread(this);
				thread.start();
			}
		}
	}
	
	/**
	 * stopStream
	 * 
	 * Stop playback
	 * 
	 */
	public void stopStream() {
		if (mStreamOpen) {
			// This only clears the flag; the playback thread finishes its current write and then
			// stops the track.
			if (mPlaying || mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
				mPlaying = false;				
		}
	}
	
	/**
	 * getBufSizeInBytes
	 * 
	 * Return the buffer size set at open stream in Bytes
	 * Useful for determining how many bytes to queue
	 * 
	 */
	public int getBufSizeInBytes() {
		return mBufSizeInBytes;
	}
	
	// Private write to stream call with byte array
	private void writeBuffer(byte[] buffer, int sizeInBytes) {
		if (mStreamOpen)
			if (mSampleSizeInBytes == 1) {
				int bytesWritten = 0;
				while (bytesWritten < sizeInBytes) {
					// A streaming write may accept fewer samples than asked, so it loops until all
					// are written.
					int newBytesWritten = 
						mAudioTrack.write(buffer, bytesWritten, sizeInBytes-bytesWritten);
					bytesWritten += newBytesWritten;
				}
			}
	}

	// Private write to stream call with short array
	private void writeBuffer(short[] buffer, int sizeInShort) {
		if (mStreamOpen) {
			if (mSampleSizeInBytes == 2) {
				int shortsWritten = 0; 
				while (shortsWritten < sizeInShort) {
					int newShortsWritten = 
						mAudioTrack.write(buffer, shortsWritten, sizeInShort - shortsWritten);
					shortsWritten += newShortsWritten;
				}
			}
		}
	}

	/**
	 * queueBuffer
	 * 
	 * Queue up buffer byte array, it is assumed that the operation is blocking 
	 * and the array can be reused after this call. 
	 * 
	 * buffer
	 * numSamples
	 * 
	 */
	public void queueBuffer(byte[] buffer, int numSamples) {
		if (mStreamOpen)
			if (mSampleSizeInBytes == 1)
				if (mRemainingBuffers < mNumBuffers) {
					// numSamples must not exceed getBufSizeInBytes(). run always plays a whole
					// buffer, so queue a full buffer each time.
					for (int sample = 0; sample < numSamples; sample++)
						mByteBuffers[mCurrWriteBuffer][sample] = buffer[sample];
					// Move current write buffer index
					mCurrWriteBuffer++;
					// Rollover
					if (mCurrWriteBuffer == mNumBuffers)
						mCurrWriteBuffer = 0;
					synchronized (this) { mRemainingBuffers++; }
				}
	}
	
	/**
	 * hasFreeBuffer
	 * 
	 * Check if free buffers are available for queuing
	 * 
	 */
	public boolean hasFreeBuffer() {
		return (mRemainingBuffers < mNumBuffers);
	}
	
	/**
	 * queueBuffer
	 * 
	 * Queue up buffer short array, it is assumed that the operation is blocking 
	 * and the array can be reused after this call.
	 * 
	 * buffer
	 * numSamples
	 * 
	 */
	public void queueBuffer(short[] buffer, int numSamples) {
		if (mStreamOpen)
			if (mSampleSizeInBytes == 2)
				if (mRemainingBuffers < mNumBuffers) {
					// For 16-bit the limit is getBufSizeInBytes()/2 shorts.
					for (int sample = 0; sample < numSamples; sample++)
						mShortBuffers[mCurrWriteBuffer][sample] = buffer[sample];
					// Move current write buffer index
					mCurrWriteBuffer++;
					// Rollover
					if (mCurrWriteBuffer == mNumBuffers)
						mCurrWriteBuffer = 0;
					synchronized (this) { mRemainingBuffers++; }
				}
	}

	public void run() {
		// Pre-queue buffers before play
		while (mPlaying && (mRemainingBuffers <= (MIN_NUM_BUFFERS - 1))) {
			try {
				Thread.sleep(500); 
			} catch (InterruptedException e) {
				/* ignore */
			}
		}
		// If stopped while waiting, it returns without touching the track.
		if (!mPlaying) return;

		// Start AudioTrack
		mAudioTrack.play();
					
		// Calculate playback size in samples
		int playbackSizeInSamples = (mBufSizeInBytes/mSampleSizeInBytes);
		if (mSampleSizeInBytes == 1) {
			while (mPlaying) {
				if (mRemainingBuffers > 0) {
					writeBuffer(mByteBuffers[mCurrReadBuffer++], playbackSizeInSamples);
					// Rollover
					if (mCurrReadBuffer == mNumBuffers)
						mCurrReadBuffer = 0;
					// Decrement remaining buffers
					synchronized (this) { mRemainingBuffers--; }
				}
				else
					try {
						// Pause playback to wait for new buffers
						Thread.sleep(BUFFER_EMTPY_WAIT_TIME);
					} catch (InterruptedException e) { /* ignore */ }
			}
		}
		else {
			while (mPlaying) {
				if (mRemainingBuffers > 0) {
					writeBuffer(mShortBuffers[mCurrReadBuffer++], playbackSizeInSamples);
					// Rollover
					if (mCurrReadBuffer == mNumBuffers)
						mCurrReadBuffer = 0;
					// Decrement remaining buffers
					synchronized (this) { mRemainingBuffers--; }
				}
				else
					try {
						// Pause playback to wait for new buffers
						Thread.sleep(BUFFER_EMTPY_WAIT_TIME);
					} catch (InterruptedException e) {/* ignore */ }
			}
		}
		// Stop the AudioTrack
		mAudioTrack.stop();
	
		// A close deferred by closeStream runs here, on the playback thread, after the track has
		// stopped.
		if (mPendingClose)
			// Close the AudioTrack
			internalCloseStream();
	}
}
