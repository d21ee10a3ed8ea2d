/*
 * Records microphone audio into a PCM WAV file with Android's AudioRecord and reports state
 * changes and failures to observers as CallbackWrapper payloads. getInstance() builds a recorder
 * at the highest sample rate the device accepts. The caller then sets the output path, and
 * prepare() writes a header with zero sizes. start() begins capture, a periodic position listener
 * appends each buffer to the file, and stop() writes the real sizes into the header. Each method
 * checks the state before acting and falls to ERROR on a wrong call or failed I/O; reset() is
 * needed to record again.
 */
package com.fennolor.logic.roomcalibration;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.fennolor.lib.utility.CallbackWrapper;
import com.fennolor.lib.utility.CtUtilityLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Observable;

public class CustomAudioRecorder extends Observable
{
    /**
     * INITIALIZING : recorder is initializing; READY : recorder has been
     * initialized, recorder not yet started RECORDING : recording ERROR :
     * reconstruction needed STOPPED: reset needed
     */
    public enum State {
        INITIALIZING, READY, RECORDING, ERROR, STOPPED
    };

    // Error codes:
    public enum Error {
        NO_ERROR, GENERAL_ERROR, READ_BUFFER_ERROR, FILE_IO_ERROR
    };

    private static final String TAG = "CustomAudioRecoder";

    // Sample rates tried in order by getInstance()
    private static final int[] sampleRates = { 48000, 44100, 22050, 16000, 11025, 8000 };

    // Configuration Values
    private int mSource; // Recording audio source
    private int mRate; // Sample Rate
    private int mChannelConfig; // Channel Configration
    private int mFormat; // Audio format
    private short mChannels;
    private short mSamples; // number of bits per sample
    private int mBufferSize; // size of audio buffers
    private int mFramePeriod; // number of frames in buffer

    /**
     * Also sets how often the listener drains the buffer, because the constructor derives the
     * notification period in frames from it.
     */
    private static final int TIMER_INTERVAL = 120; // notification interval in ms
    /**
     * Static, so it is shared by every instance: constructing another recorder overwrites the
     * state that earlier ones report through getState().
     */
    private static CustomAudioRecorder.State mState;
    private static CustomAudioRecorder.Error mError;
    private AudioRecord mAudioRecorder = null;
    private String mFilePath = null;
    private RandomAccessFile randomAccessWriter; // File writer
    private byte[] mBuffer; // Buffer for output
    /**
     * Counts audio bytes written since start(); stop() uses it for both size fields of the header.
     */
    private int mPayloadSize; // Number of bytes written to file

    /**
     * AudioRecord calls this every mFramePeriod frames while recording. Each call reads up to one
     * buffer and appends it to the file, so the buffer must hold a full period.
     */
    private AudioRecord.OnRecordPositionUpdateListener updateListener = new AudioRecord.OnRecordPositionUpdateListener()
    {
        public void onPeriodicNotification(AudioRecord recorder) {
            int numOfBytes = mAudioRecorder.read(mBuffer, 0, mBuffer.length);

            // A read of zero or a negative error code aborts the recording: the AudioRecord is
            // released and the partial file deleted before ERROR is reported.
            if (numOfBytes > 0) {
                try {
                    randomAccessWriter.write(mBuffer, 0, numOfBytes);
                    mPayloadSize += numOfBytes;
                } catch (IOException e) {
                    // A failed write gets the same cleanup but is reported as FILE_IO_ERROR
                    // instead.
                    CtUtilityLogger.e(TAG, "Error occured while writing file, recording is aborted");
                    errorCleanup();
                    mState = State.ERROR;
                    mError = Error.FILE_IO_ERROR;
                    giveNotification(CUSTOMAUDIORECORDER_EVENT_ERROR);
                }
            } else {
                CtUtilityLogger.e(TAG, "Error occured during recording, recording is aborted");
                errorCleanup();
                mState = State.ERROR;
                mError = Error.READ_BUFFER_ERROR;
                giveNotification(CUSTOMAUDIORECORDER_EVENT_ERROR);
            }

        }

        public void onMarkerReached(AudioRecord recorder) {
            // NOT USED
        }
    };
    
    private CustomAudioRecorder(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
        try {
            mSource = audioSource;
            mRate = sampleRate;
            mChannelConfig = channelConfig;
            mFormat = audioFormat;

            // Get number of channels and sample size in bits from the configuration
            mChannels = (short)((mChannelConfig == AudioFormat.CHANNEL_IN_MONO)?1:2);

            // Any channel config other than CHANNEL_IN_MONO counts as two channels, and any format
            // other than ENCODING_PCM_16BIT as 8-bit samples.
            mSamples = (short)((mFormat == AudioFormat.ENCODING_PCM_16BIT) ? 16 : 8);

            // Number of frames per notification interval
            mFramePeriod = mRate * TIMER_INTERVAL / 1000;

            // One period's worth of bytes: at 48000 Hz the period is 48000*120/1000 = 5760 frames,
            // and 16-bit mono gives 5760*16*1/8 = 11520 bytes.
            mBufferSize = mFramePeriod * mSamples * mChannels / 8;

            int minBufferSize = AudioRecord.getMinBufferSize(mRate, mChannelConfig, mFormat);
            CtUtilityLogger.i(TAG,"BufferSize:"+mBufferSize+" MinBufferSize:"+minBufferSize);

            // If the device needs more, the buffer grows to the minimum and the period is
            // recomputed so that one notification still equals one buffer; a minimum of 16384
            // bytes for 16-bit mono gives 8192 frames. A negative error code from getMinBufferSize
            // never wins this comparison, so the getState() check below decides.
            if (mBufferSize < minBufferSize) {
                // Set frame period and buffer size to correspond to minimum
                // buffer size.
                mBufferSize = minBufferSize;
                mFramePeriod = mBufferSize / ((mSamples * mChannels) / 8);
                CtUtilityLogger.w(TAG,"Settign buffer size to " + Integer.toString(mBufferSize));
            }

            mAudioRecorder = new AudioRecord(mSource, mRate, mChannelConfig, mFormat, mBufferSize);

            // An AudioRecord that cannot open the hardware is built without throwing but left
            // uninitialized; throwing here sends it through the same cleanup as any other
            // constructor failure.
            if (mAudioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new Exception("AudioRecord initialization failed");
            }

            mAudioRecorder.setRecordPositionUpdateListener(updateListener);
            mAudioRecorder.setPositionNotificationPeriod(mFramePeriod);
            mFilePath = null;
            // INITIALIZING marks a usable recorder, and getInstance() stops trying sample rates as
            // soon as it sees it.
            mState = State.INITIALIZING;
            mError = Error.NO_ERROR;
        } catch (Exception e) {
            if (e.getMessage() != null) {
                CtUtilityLogger.e(TAG, e.getMessage());
            } else {
                CtUtilityLogger.e(TAG, "Unknown error occured while initializing recorder");
            }
            // On failure the native recorder is freed and the object stays in ERROR; nothing is
            // notified, since no observer can be registered during construction.
            if (mAudioRecorder != null) {
                mAudioRecorder.release();
                mAudioRecorder = null;
            }
            mState = State.ERROR;
            mError = Error.GENERAL_ERROR;
        }
    }
    public CustomAudioRecorder.State getState() {
        return mState;
    }
    
    public CustomAudioRecorder.Error getError() {
        return mError;
    }
    
	/**
	 * Marks the object changed on every call, so each notification reaches observers; the base
	 * Observable would ignore calls without a prior setChanged().
	 */
	@Override
	public void notifyObservers(Object data)
	{
		setChanged();
		super.notifyObservers(data);
	}

	public static final int CUSTOMAUDIORECORDER_EVENT_STATE_CHANGED = 0x0001;
	public static final int CUSTOMAUDIORECORDER_EVENT_ERROR = 0x0002; 
	
 
    /**
     * Wraps the event code with a one-element array holding the current state or error. An unknown
     * code still notifies observers, with a null payload.
     */
    public void giveNotification(int eventCode) {
        CallbackWrapper data = null;
     	switch ( eventCode )
        {
        case CUSTOMAUDIORECORDER_EVENT_STATE_CHANGED:
        	Object[] argsStateChanged = { mState };
            data = new CallbackWrapper(eventCode, argsStateChanged);
            break;
    	case CUSTOMAUDIORECORDER_EVENT_ERROR:
        	Object[] argsError = { mError };
            data = new CallbackWrapper(eventCode, argsError);
            break;	
        default:
            break;
        }
        notifyObservers(data);
    }

   
    /**
     * Shared abort path: it stops capture if running and detaches the listener so no more writes
     * happen. It then frees the AudioRecord, closes the writer and deletes the partial output
     * file; callers set ERROR afterwards.
     */
    private void errorCleanup() {
        // Stops the recording activity
        if (mAudioRecorder != null) {
            if (mAudioRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecorder.stop();
            }
            mAudioRecorder.setRecordPositionUpdateListener(null);
            mAudioRecorder.release();
            mAudioRecorder = null;
            CtUtilityLogger.d(TAG,"AudioRecord Released!");
        }
        try {
            randomAccessWriter.close(); // Close prepared file
        } catch (IOException e) {
            CtUtilityLogger.e(TAG, "I/O exception occured while closing output file");
        }
        
        if(mFilePath != null){
        	(new File(mFilePath)).delete();
       	}
    }
   
    /**
     * Sets output file path, call directly after construction/reset.
     * 
     * @param argPath
     *            output file path
     * 
     */
    public void setOutputFile(String argPath) {
        try {
            // The path is taken only in INITIALIZING and is ignored in any other state, so this
            // must follow construction or reset().
            if (mState == State.INITIALIZING) {
                mFilePath = argPath;
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                CtUtilityLogger.e(TAG, e.getMessage());
            } else {
                CtUtilityLogger.e(TAG, "Unknown error occured while setting output file");
            }
            mState = State.ERROR;
            mError = Error.GENERAL_ERROR;
            giveNotification(CUSTOMAUDIORECORDER_EVENT_ERROR);
        }
    }

    /**
     * 
     * Prepares the recorder for recording, in case the recorder is not in the
     * INITIALIZING state and the file path was not set the recorder is set to
     * the ERROR state, which makes a reconstruction necessary. The header of
     * the wave file is written.
     */
    public void prepare() {
        try {
            if (mState == State.INITIALIZING) {
                // Both conditions are required. A missing path, as when setOutputFile() was
                // skipped, puts the recorder in ERROR without creating a file.
                if ((mAudioRecorder.getState() == AudioRecord.STATE_INITIALIZED)
                        & (mFilePath != null)) {
                    // write file header

                    randomAccessWriter = new RandomAccessFile(mFilePath, "rw");

                    randomAccessWriter.setLength(0); // Set file length to 0, to
                                                    // prevent unexpected
                                                    // behavior in case the file
                                                    // already existed
                    randomAccessWriter.writeBytes("RIFF");
                    randomAccessWriter.writeInt(0); // Final file size not known
                                                    // yet, write 0
                    randomAccessWriter.writeBytes("WAVE");
                    // For 48000 Hz 16-bit mono the fields below are 16, 1, 1, 48000, byte rate
                    // 48000*16*1/8 = 96000 and block align 2.
                    randomAccessWriter.writeBytes("fmt ");
                    // RandomAccessFile writes numbers big-endian while WAV fields are
                    // little-endian, hence reverseBytes on each field; the two zero size fields
                    // need no swap.
                    randomAccessWriter.writeInt(Integer.reverseBytes(16)); // Sub-chunk
                                                                            // size,
                                                                            // 16
                                                                            // for
                                                                            // PCM
                    randomAccessWriter.writeShort(Short.reverseBytes((short) 1)); // AudioFormat,
                                                                                // 1
                                                                                // for
                                                                                // PCM
                    randomAccessWriter.writeShort(Short.reverseBytes(mChannels));// Number
                                                                                    // of
                                                                                    // channels,
                                                                                    // 1
                                                                                    // for
                                                                                    // mono,
                                                                                    // 2
                                                                                    // for
                                                                                    // stereo
                    randomAccessWriter.writeInt(Integer.reverseBytes(mRate)); // Sample
                                                                                // rate
                    randomAccessWriter
                            .writeInt(Integer.reverseBytes(mRate * mSamples * mChannels / 8)); // Byte
                                                                                            // rate,
                                                                                            // SampleRate*NumberOfChannels*BitsPerSample/8
                    randomAccessWriter.writeShort(Short
                            .reverseBytes((short) (mChannels * mSamples / 8))); // Block
                                                                                // align,
                                                                                // NumberOfChannels*BitsPerSample/8
                    randomAccessWriter.writeShort(Short.reverseBytes(mSamples)); // Bits
                                                                                    // per
                                                                                    // sample
                    randomAccessWriter.writeBytes("data");
                    // The header is 44 bytes, with the RIFF size at offset 4 and this data size at
                    // offset 40, the two places stop() patches. Sample data starts at offset 44.
                    randomAccessWriter.writeInt(0); // Data chunk size not known
                                                    // yet, write 0
                    mBuffer = new byte[mBufferSize];

                    // READY depends on the buffer allocated just above, which start() and the
                    // listener read into.
                    mState = State.READY;
                    mError = Error.NO_ERROR;
                    giveNotification(CUSTOMAUDIORECORDER_EVENT_STATE_CHANGED);

                } else {
                	CtUtilityLogger.e(TAG, "prepare() method called on uninitialized recorder");
                    mState = State.ERROR;
                    mError = Error.GENERAL_ERROR;
                    giveNotification(CUSTOMAUDIORECORDER_EVENT_ERROR);
                }
            } else {
                CtUtilityLogger.e(TAG, "prepare() method called on illegal state");
                // Calling prepare() in a wrong state also frees the recorder; if it was recording,
                // release() first finalizes the file through stop().
                release();
                mState = State.ERROR;
                mError = Error.GENERAL_ERROR;
                giveNotification(CUSTOMAUDIORECORDER_EVENT_ERROR);
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                CtUtilityLogger.e(TAG, e.getMessage());
            } else {
                CtUtilityLogger.e(TAG, "Unknown error occured in prepare()");
            }
            // On an exception the file handle is closed if it was opened before ERROR is reported.
            try {
                if (randomAccessWriter != null) {
                    randomAccessWriter.close();
                }
            } catch (IOException ce) {
                CtUtilityLogger.e(TAG, "I/O exception occured while closing output file");
            }
            mState = State.ERROR;
            mError = Error.GENERAL_ERROR;
            giveNotification(CUSTOMAUDIORECORDER_EVENT_ERROR);
        }
    }

    /**
     * 
     * 
     * Releases the resources associated with this class, and removes the
     * unnecessary files, when necessary
     * 
     */
    public void release() {

        // A recording is finalized and kept, while a prepared but unstarted file holding only the
        // header is closed and deleted. In other states the file is left alone, and the state
        // field changes only through stop().
        if (mState == State.RECORDING) {
            stop();
        } else {
            if (mState == State.READY) {
                try {
                    randomAccessWriter.close(); // Close prepared file
                } catch (IOException e) {
                    CtUtilityLogger.e(TAG, "I/O exception occured while closing output file");
                }
                
                if(mFilePath != null){
                	(new File(mFilePath)).delete();
               	}
            }
        }

        // The native recorder is freed in every state, so reset() or a new instance is needed
        // before recording again.
        if (mAudioRecorder != null) {
            mAudioRecorder.setRecordPositionUpdateListener(null);
            mAudioRecorder.release();
            mAudioRecorder = null;
            CtUtilityLogger.d(TAG,"AudioRecord Released!");
        }

        
    }

    /**
     * 
     * 
     * Resets the recorder to the INITIALIZING state, as if it was just created.
     * In case the class was in RECORDING state, the recording is stopped. In
     * case of exceptions the class is set to the ERROR state.
     * 
     */
    public void reset() {
        try {
            release();
            // With the path cleared, setOutputFile() must be called again before prepare().
            mFilePath = null; // Reset file path
            // Reuses the configuration and buffer size settled by the constructor, including any
            // enlargement to the device minimum.
            mAudioRecorder = new AudioRecord(mSource, mRate, mChannelConfig, mFormat, mBufferSize);
            if (mAudioRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new Exception("AudioRecord initialization failed");
            }
            mAudioRecorder.setRecordPositionUpdateListener(updateListener);
            mAudioRecorder.setPositionNotificationPeriod(mFramePeriod);
            mState = State.INITIALIZING;
            mError = Error.NO_ERROR;
            
            giveNotification(CUSTOMAUDIORECORDER_EVENT_STATE_CHANGED);
        } catch (Exception e) {
        	CtUtilityLogger.e(TAG, e.getMessage());
            errorCleanup();
            mState = State.ERROR;
            mError = Error.GENERAL_ERROR;
            giveNotification(CUSTOMAUDIORECORDER_EVENT_ERROR);
        }
    }
   
    /**
     * 
     * 
     * Starts the recording, and sets the state to RECORDING. Call after
     * prepare().
     */
    public void start() {
        if (mState == State.READY) {           
                // The counter restarts here, so a new recording after reset() and prepare() does
                // not add to the previous file's size.
                mPayloadSize = 0;
                mAudioRecorder.startRecording();
                CtUtilityLogger.i(TAG,"start()");
                
                // A blocking first read checks that audio actually arrives. Its bytes are written
                // and counted, so they form the start of the payload.
                int numOfBytes = mAudioRecorder.read(mBuffer, 0, mBuffer.length); // To test Whether read successfully or Not!
                // If nothing can be read, the recording is aborted and the header-only file
                // deleted.
                if(numOfBytes <=0){
                	CtUtilityLogger.e(TAG, "Error occured during start recording, recording is aborted");
                    errorCleanup();
                    mState = State.ERROR;
                    mError = Error.READ_BUFFER_ERROR;
                    giveNotification(CUSTOMAUDIORECORDER_EVENT_ERROR);
                } else {
                    try {
                        randomAccessWriter.write(mBuffer, 0, numOfBytes);
                        mPayloadSize += numOfBytes;
                    } catch (IOException e) {
                        // A failed write of this first chunk is only logged, and the recorder
                        // still moves to RECORDING.
                        CtUtilityLogger.e(TAG, "Error occured while writing file");
                    }
                    mState = State.RECORDING;
                    mError = Error.NO_ERROR;
                    giveNotification(CUSTOMAUDIORECORDER_EVENT_STATE_CHANGED);
                }   
        } else {
        	// From any state but READY the call only flags ERROR and leaves the AudioRecord and
        	// file as they are.
        	CtUtilityLogger.e(TAG, "start() called on illegal state");
            mState = State.ERROR;
            mError = Error.GENERAL_ERROR;
            giveNotification(CUSTOMAUDIORECORDER_EVENT_ERROR);
        }
    }

    /**
     * 
     * 
     * Stops the recording, and sets the state to STOPPED. In case of further
     * usage, a reset is needed. Also finalizes the wave file.
     */
    public void stop() {
    	
        if (mState == State.RECORDING) {  
                mAudioRecorder.stop();
                // Detaching the listener stops periodic writes before the header is patched and
                // the file closed.
                mAudioRecorder.setRecordPositionUpdateListener(null);
                try {
                    randomAccessWriter.seek(4); // Write size to RIFF header
                    // The RIFF size is the file length minus the 8-byte RIFF header, so 36 header
                    // bytes plus the payload. One second of 48000 Hz 16-bit mono is 96000 payload
                    // bytes, giving 96036.
                    randomAccessWriter.writeInt(Integer.reverseBytes(36 + mPayloadSize));

                    randomAccessWriter.seek(40); // Write size to Subchunk2Size
                                                // field
                    randomAccessWriter.writeInt(Integer.reverseBytes(mPayloadSize));

                    randomAccessWriter.close();
                    // The AudioRecord is stopped but not released, so reset() is needed before
                    // another recording.
                    mState = State.STOPPED;
                    mError = Error.NO_ERROR;
                    giveNotification(CUSTOMAUDIORECORDER_EVENT_STATE_CHANGED);
                } catch (IOException e) {
                	CtUtilityLogger.e(TAG, "I/O exception occured while closing output file");
                    errorCleanup();
                    mState = State.ERROR;
                    mError = Error.FILE_IO_ERROR;
                    giveNotification(CUSTOMAUDIORECORDER_EVENT_ERROR);
                }
          
        } else {
            CtUtilityLogger.e(TAG, "stop() called on illegal state");
            mState = State.ERROR;
            mError = Error.GENERAL_ERROR;
            giveNotification(CUSTOMAUDIORECORDER_EVENT_ERROR);
        }
    }
    
    /**
     * Tries the MIC source at each rate in sampleRates, highest first, and keeps the first
     * recorder that reaches INITIALIZING.
     */
    public static CustomAudioRecorder getInstance(int channelConfig, int audioFormat) {
    	
    	int sampleRateIndex = 0;
    	
    	CustomAudioRecorder recorder = null;
    	
		do {
			recorder = new CustomAudioRecorder(
					MediaRecorder.AudioSource.MIC,
					sampleRates[sampleRateIndex],
					channelConfig,
					audioFormat);

			// The loop also ends after the last rate, so the returned recorder may be in ERROR and
			// callers must check getState().
			sampleRateIndex++;
		} while ((sampleRateIndex < sampleRates.length)
				& (recorder.getState() != State.INITIALIZING));
    	
    	return recorder;
    }
    
}
