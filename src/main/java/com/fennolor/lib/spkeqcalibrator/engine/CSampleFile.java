/*
 * Holds an open random-access sample file with its length in samples and the byte offset where
 * sample data begins.
 */
package com.fennolor.lib.spkeqcalibrator.engine;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CSampleFile {
	RandomAccessFile mFile = null;
	long mLenSamples = 0;
	long mOffsetToData = 0;
	
	CSampleFile() {
	}

	/**
	 * Skips closing when no file is held; a failed close is printed, not thrown.
	 */
	void close() {
		try {
			if(null!=mFile) {
				mFile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	RandomAccessFile File() {
		return mFile;
	}

	long OffsetToData() {
		return mOffsetToData;
	}

	long LengthInSamples() {
		return mLenSamples;
	}

	long TotalBytes() {
		long l = 0;
		// Returns 0 when the length query throws.
		try {
			l = mFile.length();
		} catch (IOException e) {
		}
		return l;
	}
	
	long CurrentPos() {
		long l = 0;
		try {
			l = mFile.getFilePointer();
		} catch (IOException e) {
		}
		return l;
	}
}
