/*
 * Plays the sweep through a streaming audio output on the left channel and then on the right, each
 * on its own freshly opened stream. For each side it calls Start and then keeps polling the
 * stream. Whenever a buffer slot is free, it asks the inherited Fill for one buffer of interleaved
 * 16-bit stereo frames and queues it; otherwise it sleeps. Each loop ends once Running reports
 * that the sweep samples are used up. When dumpOutput is set, the same buffers are also appended
 * to a wav file and finished after the right side.
 */
package com.fennolor.lib.spkeqcalibrator.engine;

import android.content.Context;
import android.media.AudioManager;

import java.io.IOException;

public class CStreamingSweepGenerator extends CSweepGenerator
{
    protected static CStreamingSweepGenerator mThis = null;
    protected boolean mEOF;

    private Context	mContext = null;

    //--------------------
    // c'tor
    //--------------------
    public CStreamingSweepGenerator(Context context, int samplerate)
    {
        super(samplerate);
        mContext = context;
        mThis = this;
    }

    //-----------------
    // Play
    //-----------------
    int Play()
    {
        boolean dumpOutput = false;

        CWav sweepFile = new CWav();
        AudioTrackStream audioTrack = new AudioTrackStream();
        audioTrack.openStream(AudioManager.STREAM_MUSIC, 48000, 2, 16, 10);

        int bufSizeInBytes = audioTrack.getBufSizeInBytes();
        // At 16 bits per sample, bytes/2 gives samples, and stereo samples/2 gives frames. For
        // example, 4096 bytes are 2048 shorts, or 1024 frames. Fill takes a frame count, while the
        // short array and queueBuffer use the sample count.
        int bufSizeInSamples = bufSizeInBytes / 2;
        int bufSizeInFrames = bufSizeInSamples / 2;
        short[] buffer = new short[bufSizeInBytes/2];

        if (dumpOutput)
        {
            String filename = Filename.SweepFilename(mContext, 0);
            sweepFile.Create(filename, 48000, 2, 1, 16, 0);
        }

        // Start rewinds the generator's position to zero, so Running turns true and the loop below
        // runs until the left sweep has been consumed.
        Start(Side.kLeft);
        audioTrack.startStream();

        while(Running())
        {
            // Only fill when the stream can take a buffer, so Fill never advances the sweep
            // position for data that would not be queued.
            if (audioTrack.hasFreeBuffer())
            {
                Fill(buffer, bufSizeInFrames);
                audioTrack.queueBuffer(buffer, bufSizeInSamples);
                if (dumpOutput)
                {
                    long stat = bufSizeInSamples;
                    try {
                        sweepFile.WriteSamples(buffer, stat);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                try {
                    // With no free buffer, wait 50 ms before polling again instead of
                    // busy-looping.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }
        }
        audioTrack.stopStream();
        audioTrack.closeStream();



        //
        // REPEAT FOR RIGHT !!! (on a stream of its own: the left one is closed)
        //
        audioTrack = new AudioTrackStream();
        audioTrack.openStream(AudioManager.STREAM_MUSIC, 48000, 2, 16, 10);
        // The left loop leaves the position at the end of the sweep, so the generator must be
        // restarted for the right side before this loop can run.
        Start(Side.kRight);
        audioTrack.startStream();

        while(Running())
        {
            if (audioTrack.hasFreeBuffer())
            {
                Fill(buffer, bufSizeInFrames);
                audioTrack.queueBuffer(buffer, bufSizeInSamples);
                if (dumpOutput)
                {
                    long stat = bufSizeInSamples;
                    try {
                        sweepFile.WriteSamples(buffer, stat);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }
        }
        audioTrack.stopStream();
        audioTrack.closeStream();


        if (dumpOutput)
        {
            sweepFile.Finish();
            sweepFile.close();
        }

        return 0;
    }
}
